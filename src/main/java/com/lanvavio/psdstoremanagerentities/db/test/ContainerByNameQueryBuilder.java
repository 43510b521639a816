/*
 * Looks up one Container by its name field. configure registers a "name" condition and declares
 * Container as the result type. createQuery binds the caller's name to that condition, and get
 * runs the query, maps the first row through the Container persister and closes the cursor.
 */
package com.lanvavio.psdstoremanagerentities.db.test;

import android.database.Cursor;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.AbstractQueryBuilder;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.Container;

public class ContainerByNameQueryBuilder extends AbstractQueryBuilder<Container> {
    public static final String QUERY_ID = "query_container_by_name";

    @Override
    public Class<Container> configure() {
        addCondition("name");
        return Container.class;
    }

    public Query createQuery(PersistenceManager adbHelper, String name) {
        Query q = super.createQuery(adbHelper);
        q.setParameter("name", name);
        return q;
    }

    public Container get(PersistenceManager adbHelper, String name) {
        Cursor cursor = null;
        try {
            cursor = createQuery(adbHelper, name).run();

            // Only row 0 is mapped, so when several containers share a name the rest are ignored.
            // An empty result returns null rather than throwing.
            if (cursor.getCount() > 0) {
                return (Container) adbHelper.getPersister(Container.class).rowToObject(0, cursor);
            } else {
                return null;
            }
        } finally {
            // The finally block closes the cursor on both return paths and when mapping throws.
            // The null check covers a failure in createQuery or run, before the cursor has been
            // assigned.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
