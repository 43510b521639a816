/*
 * Sets the path field when a version-2 container is turned into a version-3 container. The root
 * named "/" keeps the path "/". Any other container gets a path rebuilt by climbing its version-2
 * parents through the source persistence manager.
 */
package com.lanvavio.psdstoremanagerentities.v3.db;

import com.lanvavio.arch.db.FieldDescription;
import com.lanvavio.arch.db.EntityDescription;
import com.lanvavio.arch.db.ObjectConverter;
import com.lanvavio.arch.db.IObjectConverter;
import com.lanvavio.psdstoremanagerentities.v3.Container;

public class ContainerConverter extends ObjectConverter<Container> {

    public ContainerConverter() {
        registerFieldConverter("path", new IObjectConverter.FieldConverter<Container>() {

            @Override
            public void convertField(EntityDescription context, Container entity, FieldDescription fieldType, Object oldDbEntity) {
                // The cast assumes the source row is a version-2 container; any other type throws
                // ClassCastException. A null name fails at the check below.
                com.lanvavio.psdstoremanagerentities.v2.Container store_v2 =
                        (com.lanvavio.psdstoremanagerentities.v2.Container) oldDbEntity;

                if (store_v2.getName().equals("/")) {
                    entity.setPath("/");
                } else {
                    // Build the full path by walking up the parent containers of the old entity
                    StringBuilder fullPath = new StringBuilder(store_v2.getName());
                    com.lanvavio.psdstoremanagerentities.v2.Container searchedStore_v2 = store_v2;
                    // Each step prepends a slash and then the parent's name, and stops at a parent
                    // named "/". For c under b under "/", the text goes c, /c, b/c, /b/c. If the
                    // chain ends with no "/" parent, there is no leading slash: c under b gives
                    // b/c.
                    while ((searchedStore_v2 = getConversionManager().getSourcePM().loadParent(
                            com.lanvavio.psdstoremanagerentities.v2.Container.class, searchedStore_v2)) != null) {
                        fullPath.insert(0, "/");
                        if (searchedStore_v2.getName().equals("/")) {
                            break;
                        }
                        fullPath.insert(0, searchedStore_v2.getName());
                    }
                    entity.setPath(fullPath.toString());
                }
            }
        });
    }

}
