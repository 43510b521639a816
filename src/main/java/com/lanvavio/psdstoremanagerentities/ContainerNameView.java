/*
 * Reads a stored Container partially, mapping only its name and description through the same field
 * ids Container declares, so it can be loaded without the lists or the path. setDbId stores the
 * given identifier under this view's type through an unchecked cast.
 */
package com.lanvavio.psdstoremanagerentities;

import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbPartialClass;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;

@DbPartialClass(type=Container.class)
public class ContainerNameView implements s {

    @DbField(id=Container.FLD_NAME)
    private String name;

    @DbField(id=Container.FLD_DESC)
    private String description;

    i<ContainerNameView> dbId;

    public ContainerNameView() {
    }

    @Override
    public i<ContainerNameView> getDbId() {
        return dbId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        dbId = (i<ContainerNameView>) (i) id;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public void setName(String s) {
        this.name = s;
    }
}
