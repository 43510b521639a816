/*
 * Fills the four dimension fields of NonFoodStockItemDetails (length, width, height and weight)
 * during conversion. The constructor registers one one-to-one converter per field. Each converter
 * casts the stored object to the v4 NonFoodStockItemDetails, reads that field and passes it, with
 * the object's class, to a StockDefinitionConverter factory method.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.FieldDescription;
import com.lanvavio.arch.db.ObjectConverter;
import com.lanvavio.arch.db.IObjectConverter;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.IConversionManager;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;

public class NonFoodStockItemDetailsConverter extends ObjectConverter<NonFoodStockItemDetails> {
    public NonFoodStockItemDetailsConverter() {
        // Registration runs in the constructor, so every converter instance holds all four field
        // converters once it is built.
        registerOneToOneConverter("length",new IObjectConverter.OneToOneConverter<NonFoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                // Any object that is not a v4 NonFoodStockItemDetails fails this cast with
                // ClassCastException.
                com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails)obj;
                // getClass() gives the runtime class, the v4 type or a subclass of it, and goes
                // with the length value to createMeasurementValue.
                return StockDefinitionConverter.createMeasurementValue(details.getClass(),details.getLength());
            }
        });
        registerOneToOneConverter("width",new IObjectConverter.OneToOneConverter<NonFoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails)obj;
                return StockDefinitionConverter.createMeasurementValue(details.getClass(),details.getWidth());
            }
        });
        registerOneToOneConverter("height",new IObjectConverter.OneToOneConverter<NonFoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails)obj;
                return StockDefinitionConverter.createMeasurementValue(details.getClass(),details.getHeight());
            }
        });
        registerOneToOneConverter("weight",new IObjectConverter.OneToOneConverter<NonFoodStockItemDetails>() {
            @Override
            public s convertObjectRelation(IConversionManager cdb, FieldDescription columnDescription, Object obj) {
                com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails details = (com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails)obj;
                // Weight alone goes through createMeasurementValueWeight, while length, width and
                // height all use createMeasurementValue.
                return StockDefinitionConverter.createMeasurementValueWeight(details.getClass(),details.getWeight());
            }
        });
    }
}
