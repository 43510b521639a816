/*
 * Converts a version 1 database to version 2 through a ConversionManager. The configuration is
 * converted from its v1 class, and stock item types and the first container are copied from source
 * to target. The converted configuration then creates the non-food stock item details in the
 * target. getEntityMappings pairs the v2 types with their v1 counterparts for the conversion.
 */
package com.lanvavio.psdstoremanagerentities.v2.db;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.ConversionManager;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.psdstoremanagerentities.v2.Container;
import com.lanvavio.psdstoremanagerentities.v2.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.StockItemType;
import com.lanvavio.psdstoremanagerentities.v2.StoreManagerConfiguration;

public class V2DbConversionDescription implements IDbConversionDescription {
    IConverter converterStrategy;

    @Override
    public void convert(final ConversionManager conversion) {
        // loadFirst reads a single object, so only the first v1 configuration is converted.
        conversion.convertObject(StoreManagerConfiguration.class,
                conversion.getSourcePM()
                        .loadFirst(com.lanvavio.psdstoremanagerentities.v1.StoreManagerConfiguration.class));

        // The cursor walks every StockItemType row in the source, not just the first.
        conversion.convertRows(StockItemType.class,
                conversion.getSourcePM().getCursor(StockItemType.class));

        // Only the first Container in the source is converted.
        conversion.convertObject(Container.class,
                conversion.getSourcePM()
                        .loadFirst(Container.class));

        // Keep this after the configuration step above, because it reads a v2
        // StoreManagerConfiguration from target.
        PersistenceManager target = conversion.getTargetPM();
        StoreManagerConfiguration configuration = target.loadFirst(StoreManagerConfiguration.class);
        configuration.initializeNonFoodStockItemDetails(target, target.getContext());
    }

    @Override
    public Class[][] getEntityMappings() {
        // Each row pairs a v2 class with the v1 class of the same simple name.
        return new Class[][]{
                {NonFoodStockItemDetails.class, com.lanvavio.psdstoremanagerentities.v1.NonFoodStockItemDetails.class},
                {StoreManagerConfiguration.class, com.lanvavio.psdstoremanagerentities.v1.StoreManagerConfiguration.class}
        };
    }

    @Override
    public Class[][] getObjectConverters() {
        // An empty array: this step registers no object converters.
        return new Class[0][];
    }

    public interface IConverter {
        void convert(ConversionManager conversion);
    }

    public void setConverterStrategy(IConverter converterStrategy) {
        this.converterStrategy = converterStrategy;
    }
}
