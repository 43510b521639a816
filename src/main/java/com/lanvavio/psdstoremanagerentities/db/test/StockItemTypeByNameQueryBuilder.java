/*
 * Finds one StockItemType by its name field. configure adds a "name" condition and declares
 * StockItemType as the result class. createQuery supplies the value for that condition, and get
 * executes the query, turns the first row into an object through the StockItemType persister and
 * releases the cursor.
 */
package com.lanvavio.psdstoremanagerentities.db.test;

import android.database.Cursor;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.AbstractQueryBuilder;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class StockItemTypeByNameQueryBuilder extends AbstractQueryBuilder<StockItemType>
{
    public static final String QUERY_ID = "query_stockitemtype_by_name";

    @Override
    public Class<StockItemType> configure() {
        addCondition("name");
        return StockItemType.class;
    }

    public Query createQuery(PersistenceManager adbHelper, String name)
    {
        Query q = super.createQuery(adbHelper);
        q.setParameter("name", name);
        return q;
    }

    public StockItemType get(PersistenceManager adbHelper, String name) {
        Cursor cursor = null;
        try
        {
            cursor = createQuery(adbHelper, name).run();

            // With no matching row the method returns null. With several matches only the one at
            // position 0 is returned, and its order depends on how the query sorts.
            if(cursor.getCount() > 0)
            {
                return (StockItemType) adbHelper.getPersister(StockItemType.class).rowToObject(0, cursor);
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Closing happens in finally so the cursor is released whether a result, null or an
            // exception leaves the try block.
            if(cursor != null)
                cursor.close();
        }
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
