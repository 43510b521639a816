/*
 * Lists StockItem rows ordered by usedByDate, with no filter at all. It is registered under the
 * same id string as StockItemExpiryQueryBuilder.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class StockItemSmallestUsedByDateQueryBuilder extends QueryBuilder<StockItemType> {

    public StockItemSmallestUsedByDateQueryBuilder() {
        
        super(StockItem.class, "query_stockitem_expiry");
                
        appendOrderByTerm("usedByDate");
        
    }

}
