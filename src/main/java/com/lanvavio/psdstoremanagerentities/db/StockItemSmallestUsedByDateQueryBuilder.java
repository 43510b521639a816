package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.a.j;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class StockItemSmallestUsedByDateQueryBuilder extends j<StockItemType> {

    public StockItemSmallestUsedByDateQueryBuilder() {
        
        super(StockItem.class, "query_stockitem_expiry");
                
        // This constructor adds no condition of its own, only the ordering by usedByDate.
        appendOrderByTerm("usedByDate");
        
    }

}
