/*
 * Selects stock items joined to their StockDefinition through its foreign key, and keeps only
 * those whose StockDefinition has a non-null Container key, that is, definitions placed in a
 * container.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.QueryCondition;
import com.lanvavio.arch.db.query.AbstractQueryBuilder;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;

public class AllStockItemsInStock extends AbstractQueryBuilder<ExpiredItem> {

    public static final String QUERY_ID = "query_all_stockitems_in_stock";

    @Override
    public Class configure() {
        joinByForeingkey(StockDefinition.class);
        // The NOTNULL check is on the Container key of the joined StockDefinition, which is why
        // that table is joined first.
        addForeignKeyCondition(StockDefinition.class, Container.class, QueryCondition.Operator.NOTNULL);
        return StockItem.class;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
