/*
 * Finds StockItemType rows by a type condition on the details field and a LIKE match on name, and
 * returns them ordered by name.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class StockItemTypeByDetailsQueryBuilder extends QueryBuilder<StockItemType> {

	public StockItemTypeByDetailsQueryBuilder() {
		
		super(StockItemType.class, "stockitemtype_by_detail");
		
		addTypeCondition("details");
		addLikeCondition("name");
		
		appendOrderByTerm("name");
		
	}
	
}
