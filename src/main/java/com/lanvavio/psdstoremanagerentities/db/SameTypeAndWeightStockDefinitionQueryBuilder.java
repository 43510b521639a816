package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItemType;

/**
 * This query gets all StockDefinitions of a given Container that are of the same
 * Type and have the same unit of account as a given StockDefinition.
 */
public class SameTypeAndWeightStockDefinitionQueryBuilder extends QueryBuilder<StockDefinition> {
    public static final String QUERY_ID = "query_stockdefinitions_by_type_weight";

    public SameTypeAndWeightStockDefinitionQueryBuilder() {
        super(StockDefinition.class,QUERY_ID);
        join(StockItemType.class, "type");
        // sys, type, unit and val are each checked against the given definition's unit of account,
        // so the same amount in another unit, such as 500 g against 0.5 kg, does not match.
        addCondition("unitOfAccount",MeasurementValue.class,"sys");
        addCondition("unitOfAccount",MeasurementValue.class,"type");
        addCondition("unitOfAccount",MeasurementValue.class,"unit");
        addCondition("unitOfAccount",MeasurementValue.class,"val");
        addForeignKeyCondition(Container.class);
        addMatchingObjRefCondition("type");
    }

    /**
     * stockDef and its unit of account must be non-null, or the getters below throw
     * NullPointerException. sys, type and unit go in as Integer codes, val as a Double.
     */
    public Query createQuery(PersistenceManager dbAdapter, Container container, StockDefinition stockDef) {
        Query retQuery = super.createQuery(dbAdapter);

        retQuery.setParameter("sys",Integer.valueOf(stockDef.getUnitOfAccount().getSys().val()));
        retQuery.setParameter("type",Integer.valueOf(stockDef.getUnitOfAccount().getType().val()));
        retQuery.setParameter("val",Double.valueOf(stockDef.getUnitOfAccount().getVal()));
        retQuery.setParameter("unit",Integer.valueOf(stockDef.getUnitOfAccount().getUnitVal()));
        retQuery.setParent(container);
        // b() fills the matching-object-reference "type" condition. This is separate from the
        // MeasurementValue "type" column set through setParameter above.
        retQuery.setReference("type",stockDef.getType());

        return retQuery;
    }
}
