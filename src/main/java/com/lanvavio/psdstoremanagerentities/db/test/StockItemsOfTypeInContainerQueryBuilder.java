/*
 * Builds a query for StockItem rows that belong to a given Container and have a given
 * StockItemType. configure joins StockItem to StockDefinition and StockDefinition to Container,
 * then conditions on the StockDefinition-to-Container foreign key and on a matching "type"
 * reference. createQuery fills both conditions. No method here runs the query, so callers receive
 * the Query and run it themselves.
 */
package com.lanvavio.psdstoremanagerentities.db.test;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.AbstractQueryBuilder;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class StockItemsOfTypeInContainerQueryBuilder extends AbstractQueryBuilder<StockItem>
{
    public static final String QUERY_ID = "query_stockitems_in_container";

    @Override
    public Class<StockItem> configure() {
        joinByForeingkey(StockDefinition.class);
        joinByForeingkey(StockDefinition.class, Container.class);

        addForeignKeyCondition(StockDefinition.class, Container.class);
        addMatchingObjRefCondition("type");

        return StockItem.class;
    }

    public Query createQuery(PersistenceManager adbHelper, Container container, StockItemType stockItemType)
    {
        Query q = super.createQuery(adbHelper);
        // The container is bound as the parent of StockDefinition, which matches the foreign-key
        // condition declared in configure.
        q.setParent(StockDefinition.class, container);
        q.setReference("type", stockItemType);
        return q;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
