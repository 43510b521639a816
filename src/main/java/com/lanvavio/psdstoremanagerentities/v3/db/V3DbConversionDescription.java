/*
 * Describes the upgrade from the version-2 database to version 3. convert copies the first store
 * configuration, every stock item type row and the first container from the source store.
 * getEntityMappings pairs each new class with the old class it is filled from. getObjectConverters
 * attaches ContainerConverter, so the version-3 container's path is rebuilt from the old parent
 * chain. MyHoardDbHistory registers this class under key 3.
 */
package com.lanvavio.psdstoremanagerentities.v3.db;

import com.lanvavio.arch.db.ConversionManager;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.psdstoremanagerentities.v2.Container;
import com.lanvavio.psdstoremanagerentities.v2.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.v3.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v3.StockItem;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;

public class V3DbConversionDescription implements IDbConversionDescription {

    public interface IConverter {
        void convert(ConversionManager conversion);    
    }
    
    IConverter converterStrategy;
    
    @Override
    public void convert(ConversionManager conversion) {        
        // Only the first configuration row is read. If the source has none, loadFirst returns null
        // and no configuration is converted.
        StoreManagerConfiguration storeManager_v2 = 
                conversion.getSourcePM().loadFirst(StoreManagerConfiguration.class);
        
        if (storeManager_v2 != null) {
            conversion.convertObject(com.lanvavio.psdstoremanagerentities.v3.StoreManagerConfiguration.class, storeManager_v2);
        }
        
        // Type rows are converted in bulk: convertRows gets a cursor over all version-2 rows,
        // where the configuration and the container are loaded as single objects.
        conversion.convertRows(StockItemType.class, conversion.getSourcePM().getCursor(com.lanvavio.psdstoremanagerentities.v2.StockItemType.class));
        
        // Again only the first container row is taken; a null result means no container is
        // converted.
        Container store_v2 = 
                conversion.getSourcePM().loadFirst(Container.class);

        if (store_v2 != null) {
            conversion.convertObject(com.lanvavio.psdstoremanagerentities.v3.Container.class, store_v2);
        }
    }

    @Override
    public Class[][] getEntityMappings() {
        // Each row lists the target class first and the version-2 source class second. For
        // example, the version-3 Container is filled from the version-2 Container imported above.
        return new Class[][] {
                { BeverageStockItemDetails.class, com.lanvavio.psdstoremanagerentities.v2.BeverageStockItemDetails.class },
                { com.lanvavio.psdstoremanagerentities.v3.Container.class, Container.class },
                { FoodStockItemDetails.class, com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails.class },
                { NonFoodStockItemDetails.class, com.lanvavio.psdstoremanagerentities.v2.NonFoodStockItemDetails.class },
                { StockDefinition.class, com.lanvavio.psdstoremanagerentities.v2.StockDefinition.class },
                { StockItem.class, com.lanvavio.psdstoremanagerentities.v2.StockItem.class },
                { StockItemDetails.class, com.lanvavio.psdstoremanagerentities.v2.StockItemDetails.class },
                { StockItemType.class, com.lanvavio.psdstoremanagerentities.v2.StockItemType.class },
                { com.lanvavio.psdstoremanagerentities.v3.StoreManagerConfiguration.class, StoreManagerConfiguration.class }
        };
    }

    @Override
    public Class[][] getObjectConverters() {
        // Uses the same target-first order: the version-3 Container is handled by
        // ContainerConverter, which registers a converter for its path field.
        return new Class[][] {
                {com.lanvavio.psdstoremanagerentities.v3.Container.class, ContainerConverter.class}
        };
    }
    
    // Inject the strategy from outside the class
    public void setConverterStrategy(IConverter theStrategy) {
        converterStrategy = theStrategy;
    }    
   
}
