/*
 * Reads only the name and description of a container. The partial-class annotation points at
 * Container, and both field ids reuse Container's column constants, so the view holds those two
 * columns and no path or children.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbPartialClass;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;

@DbPartialClass(type = Container.class)
public class ContainerNameView implements s {

    @DbField(id = Container.FLD_NAME)
    private String name;

    @DbField(id = Container.FLD_DESC)
    private String description;
    
    i<ContainerNameView> dbId;
    
    @Override
    public i<ContainerNameView> getDbId() {
        return dbId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // This is an unchecked cast, so the id is stored whatever entity type it was made for.
        this.dbId = (i<ContainerNameView>)id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }
    
}
