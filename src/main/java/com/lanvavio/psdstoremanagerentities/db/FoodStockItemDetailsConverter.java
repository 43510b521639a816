/*
 * Fills the four nutrient fields of FoodStockItemDetails (carbs, fat, proteins and salt) during
 * conversion by registering a one-to-one converter for each of them. Each converter receives the
 * stored object, reads the matching value from it as a v4 FoodStockItemDetails and hands that
 * value, together with the object's class, to StockDefinitionConverter.createMeasurementValue. All
 * four fields follow the same path; only the getter differs.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.FieldDescription;
import com.lanvavio.arch.db.ObjectConverter;
import com.lanvavio.arch.db.IObjectConverter;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.IConversionManager;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;

public class FoodStockItemDetailsConverter extends ObjectConverter<FoodStockItemDetails> {

    public FoodStockItemDetailsConverter() {
        // Registration happens in the constructor, so every new converter carries all four field
        // converters before any conversion runs.
        registerOneToOneConverter("carbs",new IObjectConverter.OneToOneConverter<FoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                // The cast assumes the incoming object is the v4 FoodStockItemDetails; any other
                // type throws ClassCastException here.
                com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails)obj;
                // getClass() yields the runtime class, the v4 type or a subclass of it, and this
                // class is passed along with the raw carbs value.
                return StockDefinitionConverter.createMeasurementValue(details.getClass(),details.getCarbs());
            }
        });
        registerOneToOneConverter("fat",new IObjectConverter.OneToOneConverter<FoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails)obj;
                return StockDefinitionConverter.createMeasurementValue(details.getClass(),details.getFat());
            }
        });
        registerOneToOneConverter("proteins",new IObjectConverter.OneToOneConverter<FoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails)obj;
                return StockDefinitionConverter.createMeasurementValue(details.getClass(),details.getProteins());
            }
        });
        // Salt goes through the same createMeasurementValue call as the other nutrients, unlike
        // weight in the non-food converter.
        registerOneToOneConverter("salt",new IObjectConverter.OneToOneConverter<FoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails)obj;
                return StockDefinitionConverter.createMeasurementValue(details.getClass(),details.getSalt());
            }
        });
    }

}
