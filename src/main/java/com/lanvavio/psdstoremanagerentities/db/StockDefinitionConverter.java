/*
 * Turns a v4 StockDefinition's unitOfAccount into a metric MeasurementValue during data
 * conversion. The unit and kind of measurement depend on the class of the definition's type
 * details. Beverage details give milliliters of liquid volume, non-food details give millimeters
 * of length, and any other class gives grams of weight. The static helpers are public, so other
 * code can build values that match what the converter produces.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.FieldDescription;
import com.lanvavio.arch.db.ObjectConverter;
import com.lanvavio.arch.db.IObjectConverter;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.IConversionManager;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLengthMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails;

public class StockDefinitionConverter extends ObjectConverter<StockDefinition> {

    public StockDefinitionConverter() {
        
        // Hooked to the "unitOfAccount" field. The incoming value must be a v4 StockDefinition, or
        // the cast throws ClassCastException. Its type and that type's details must be non-null,
        // or the chained getters throw NullPointerException.
        registerOneToOneConverter("unitOfAccount", new IObjectConverter.OneToOneConverter<StockDefinition>() {

            
            @Override
            public s convertObjectRelation(IConversionManager cdb,
                    FieldDescription columnDescription, Object value) {
                
                com.lanvavio.psdstoremanagerentities.v4.StockDefinition sdEntity = (com.lanvavio.psdstoremanagerentities.v4.StockDefinition)value;
                return createMeasurementValue(sdEntity.getType().getDetails().getClass(), sdEntity.getUnitOfAccount());
            }
        });
        
    }
    
    /**
     * Grams and WEIGHT are the defaults and hold for any class not matched below. For example,
     * BeverageStockItemDetails with 500 gives METRIC, LIQUIDVOLUME, MILLILITER, 500.0.
     */
    public static MeasurementValue createMeasurementValue(Class clazz, double unitOfAccount) {

        // Set sensible SI Units for measurements
        int unit = MetricWeightMeasurementSystem.Units.GRAMM.val();
        MeasurementSysFactory.Type type = MeasurementSysFactory.Type.WEIGHT;
        
                
        // Classes are compared by exact equality, so a subclass of a details class falls through
        // to the grams default.
        if (clazz.equals(BeverageStockItemDetails.class)) {
            unit = MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val();
            type = MeasurementSysFactory.Type.LIQUIDVOLUME;

        } else if (clazz.equals(NonFoodStockItemDetails.class)) {
            unit = MetricLengthMeasurementSystem.Units.MILLIMETER.val();
            type = MeasurementSysFactory.Type.LENGTH;
        }
        
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, type, unit, unitOfAccount);
    }

    /**
     * Widens the long to double and delegates, so 250L becomes 250.0. Values above 2^53 can lose
     * precision.
     */
    public static MeasurementValue createMeasurementValue(Class clazz, long unitOfAccount) {
        return createMeasurementValue(clazz, new Long(unitOfAccount).doubleValue());
    }

    /**
     * Always yields metric grams of weight. For example, 1200 gives WEIGHT, GRAMM, 1200.
     */
    public static MeasurementValue createMeasurementValueWeight(Class<? extends NonFoodStockItemDetails> clazz, long weightOfAccount) {

        // Set sensible SI Units for measurements
        int unit = MetricWeightMeasurementSystem.Units.GRAMM.val();
        MeasurementSysFactory.Type type = MeasurementSysFactory.Type.WEIGHT;
        
                
        
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, type, unit, weightOfAccount);
    }
}
