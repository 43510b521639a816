/*
 * Selects StockItem rows whose usedByDate is smaller than or equal to the compared value and
 * orders them by usedByDate. Rows dated exactly on that value are included.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.arch.db.query.QueryCondition;
import com.lanvavio.psdstoremanagerentities.StockItem;

public class StockItemExpiryQueryBuilder extends QueryBuilder<StockItem> {

	public StockItemExpiryQueryBuilder() {
		
		super(StockItem.class, "query_stockitem_expiry");
				
		QueryCondition cond = new QueryCondition("usedByDate");
		cond.setOperator(QueryCondition.Operator.SMALLEROREQUAL);
		
		addCondition(cond);

		appendOrderByTerm("usedByDate");
		
	}

}
