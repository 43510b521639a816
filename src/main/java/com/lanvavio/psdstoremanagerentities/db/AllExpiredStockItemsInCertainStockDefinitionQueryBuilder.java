/*
 * Finds the stock items of one StockDefinition whose usedByDate falls on or before a given date.
 * The constructor adds the date condition and the StockDefinition key condition, and createQuery
 * fills both for each call.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.arch.db.query.QueryCondition;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;

import java.util.Date;

public class AllExpiredStockItemsInCertainStockDefinitionQueryBuilder extends QueryBuilder<StockItem> {
    public static final String QUERY_ID = "query_all_expired_stockitems_in_certain_stockdef";

    public AllExpiredStockItemsInCertainStockDefinitionQueryBuilder() {
        super(StockItem.class,QUERY_ID);
        QueryCondition condition = new QueryCondition("usedByDate");
        // SMALLEROREQUAL makes the cutoff inclusive: with the date set to the 10th, an item used
        // by the 10th matches and one used by the 11th does not.
        condition.setOperator(QueryCondition.Operator.SMALLEROREQUAL);
        addCondition(condition);
        addForeignKeyCondition(StockDefinition.class);
    }

    public Query createQuery(PersistenceManager dbAdapter, StockDefinition stockDef, Date date) {
        Query retQuery = super.createQuery(dbAdapter);

        // The parent pairs with the StockDefinition key condition and the date with usedByDate;
        // the builder keeps neither between calls.
        retQuery.setParent(stockDef);
        retQuery.setParameter("usedByDate",date);

        return retQuery;
    }
}
