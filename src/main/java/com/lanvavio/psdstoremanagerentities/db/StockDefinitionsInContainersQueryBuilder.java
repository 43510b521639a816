/*
 * Builds a StockDefinition query, registered under QUERY_ID, that keeps only definitions whose
 * foreign key to Container is not null.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.arch.db.query.QueryCondition;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;

public class StockDefinitionsInContainersQueryBuilder extends QueryBuilder<StockDefinition> {

	public static final String QUERY_ID = "query_all_stockdefinitions_which_have_containers";
	
	public StockDefinitionsInContainersQueryBuilder() {
		
		super(StockDefinition.class, QUERY_ID);

		addForeignKeyCondition(Container.class, QueryCondition.Operator.NOTNULL);
	}
	
}
