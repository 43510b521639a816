package com.lanvavio.psdstoremanagerentities.db.test;

import android.database.Cursor;

import com.lanvavio.arch.db.a.i;
import com.lanvavio.arch.db.a.o;
import com.lanvavio.arch.db.ac;
import com.lanvavio.psdstoremanagerentities.Container;

public class ContainerByNameQueryBuilder extends o<Container> {
    public static final String QUERY_ID = "query_container_by_name";

    @Override
    public Class<Container> configure() {
        // The key "name" here must match the key filled in createQuery.
        addCondition("name");
        return Container.class;
    }

    public i createQuery(ac adbHelper, String name) {
        i q = super.createQuery(adbHelper);
        q.a("name", name);
        return q;
    }

    /**
     * Returns null when nothing matches; with several matches only the first row is read. The
     * cursor is closed on every path, even if reading throws.
     */
    public Container get(ac adbHelper, String name) {
        Cursor cursor = null;
        try {
            cursor = createQuery(adbHelper, name).b();

            if (cursor.getCount() > 0) {
                return (Container) adbHelper.e(Container.class).a(0, cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
