package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.a.j;
import com.lanvavio.arch.db.a.k;
import com.lanvavio.psdstoremanagerentities.StockItem;

public class StockItemsAfterDateOrderedQueryBuilder extends j<StockItem> {
	
	public static final String QUERY_ID = "query_stockitems_after_date_ordered";

	public StockItemsAfterDateOrderedQueryBuilder() {
		
		super(StockItem.class, QUERY_ID);
				
		// This has the same usedByDate ordering as the expiry query, but its comparison is GREATER
		// rather than SMALLEROREQUAL.
		k cond = new k("usedByDate");
		cond.a(k.b.GREATER);
		
		addCondition(cond);

		appendOrderByTerm("usedByDate");
		
	}

}
