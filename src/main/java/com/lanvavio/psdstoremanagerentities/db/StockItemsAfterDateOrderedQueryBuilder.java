/*
 * Selects StockItem rows whose usedByDate is strictly greater than the compared value, ordered by
 * that date. Paired with the smaller-or-equal expiry query on the same date, each item falls into
 * exactly one of the two results.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.arch.db.query.QueryCondition;
import com.lanvavio.psdstoremanagerentities.StockItem;

public class StockItemsAfterDateOrderedQueryBuilder extends QueryBuilder<StockItem> {
	
	public static final String QUERY_ID = "query_stockitems_after_date_ordered";

	public StockItemsAfterDateOrderedQueryBuilder() {
		
		super(StockItem.class, QUERY_ID);
				
		QueryCondition cond = new QueryCondition("usedByDate");
		cond.setOperator(QueryCondition.Operator.GREATER);
		
		addCondition(cond);

		appendOrderByTerm("usedByDate");
		
	}

}
