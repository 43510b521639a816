/*
 * Builds the beverage stock item query. Each StockItem is joined to its StockItemType through the
 * type field, then filtered by that type's details class and by the key of its owning
 * StockDefinition.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.v2.BeverageStockItemDetails;

public class AllBeverageStockItemsOfStockDefQueryBuilder extends QueryBuilder<StockItem> {

    public static final String QUERY_ID = "query_all_beverage_stockitems";

    public AllBeverageStockItemsOfStockDefQueryBuilder() {
        super(StockItem.class,QUERY_ID);
        join(StockItemType.class,"type");
        addTypeCondition(StockItemType.class,"details");
        addForeignKeyCondition(StockDefinition.class);

        // This fixes the details condition to beverages for every query this builder makes.
        setParameter("details",BeverageStockItemDetails.class);
    }
}
