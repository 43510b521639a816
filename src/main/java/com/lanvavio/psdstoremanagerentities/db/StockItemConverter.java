/*
 * Turns a v4 StockItem's weight into a metric MeasurementValue during data conversion. Items whose
 * type details are exactly BeverageStockItemDetails get milliliters of liquid volume, and every
 * other item gets grams of weight. Unlike the stock definition converter, there is no length case
 * here, so non-food items also come out in grams.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.FieldDescription;
import com.lanvavio.arch.db.ObjectConverter;
import com.lanvavio.arch.db.IObjectConverter;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.IConversionManager;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;

public class StockItemConverter extends ObjectConverter<StockItem> {

    public StockItemConverter() {
        
        registerOneToOneConverter("weight", new IObjectConverter.OneToOneConverter<StockItem>() {

            @SuppressWarnings("rawtypes")
            @Override
            public s convertObjectRelation(IConversionManager cdb,
                    FieldDescription columnDescription, Object value) {
              
                // The value must be a v4 StockItem whose type and details are non-null. Otherwise
                // the cast throws ClassCastException or the getters throw NullPointerException.
                com.lanvavio.psdstoremanagerentities.v4.StockItem siEntity = (com.lanvavio.psdstoremanagerentities.v4.StockItem)value;
                    
                
                // Set sensible SI Units for measurements
                int unit = MetricWeightMeasurementSystem.Units.GRAMM.val();
                MeasurementSysFactory.Type type = MeasurementSysFactory.Type.WEIGHT;
                
                        
                // Matching is by exact class, so subclasses of the beverage details keep the gram
                // default.
                if (siEntity.getType().getDetails().getClass().equals(BeverageStockItemDetails.class)) {
                    unit = MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val();
                    type = MeasurementSysFactory.Type.LIQUIDVOLUME;

                } 
                
                // The weight is widened through Long to double. For example, a beverage item with
                // weight 750 gives LIQUIDVOLUME, MILLILITER, 750.0.
                return new MeasurementValue(MeasurementSysFactory.System.METRIC, type, unit, new Long(siEntity.getWeight()).doubleValue());
            }
        });
        
    }
}
