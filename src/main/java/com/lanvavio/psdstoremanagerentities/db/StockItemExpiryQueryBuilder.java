package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.a.j;
import com.lanvavio.arch.db.a.k;
import com.lanvavio.psdstoremanagerentities.StockItem;

public class StockItemExpiryQueryBuilder extends j<StockItem> {

	public StockItemExpiryQueryBuilder() {
		
		super(StockItem.class, "query_stockitem_expiry");
				
		// usedByDate is used both to filter, with SMALLEROREQUAL, and to sort, so matches come
		// back in date order.
		k cond = new k("usedByDate");
		cond.a(k.b.SMALLEROREQUAL);
		
		addCondition(cond);

		appendOrderByTerm("usedByDate");
		
	}

}
