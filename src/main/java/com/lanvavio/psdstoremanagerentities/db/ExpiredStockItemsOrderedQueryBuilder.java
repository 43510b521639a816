/*
 * Lists ExpiredItem rows together with their StockDefinition, reached through parentStockDef, and
 * that definition's StockItemType, sorted by the type name, with no filtering condition.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.AbstractQueryBuilder;
import com.lanvavio.arch.db.OrderByTerm;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class ExpiredStockItemsOrderedQueryBuilder extends AbstractQueryBuilder<ExpiredItem> {
    public static final String QUERY_ID = "query_expired_stockitems_ordered";


    @Override
    public Class configure() {
        join(StockDefinition.class,"parentStockDef");
        // This join starts from the StockDefinition joined on the line above, so it relies on that
        // join.
        join(StockItemType.class,StockDefinition.class,"type");
        appendOrderByTerm(new OrderByTerm(StockItemType.class,"name",true));
        return ExpiredItem.class;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
