/*
 * Moves stored data from the V3 schema into the V4 schema through a ConversionManager, reading
 * from its source persistence manager. convert first copies StockItemType rows, then the first V3
 * Container as a V4 Container object, then ShoppingList rows. getEntityMappings tells the manager
 * which V4 class corresponds to which V3 class. Any exception is logged and then rethrown, so the
 * caller still sees the failure.
 */
package com.lanvavio.psdstoremanagerentities.v4.db;

import android.database.Cursor;
import android.util.Log;

import com.lanvavio.arch.db.ConversionManager;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.psdstoremanagerentities.v3.Container;
import com.lanvavio.psdstoremanagerentities.v4.ShoppingList;
import com.lanvavio.psdstoremanagerentities.v4.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.v4.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v4.StockItem;
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;
import com.lanvavio.psdstoremanagerentities.v4.StoreManagerConfiguration;

public class V4DbConversionDescription implements IDbConversionDescription {

    public interface IConverter
    {
        public void convert(ConversionManager conversion);
    }

    IConverter converterStrategy;

    @Override
    public void convert(ConversionManager conversion) {

        try {

            Class<?> entityClass = StockItemType.class;

            Cursor cursor = conversion.getSourcePM().getCursor(entityClass);

            conversion.convertRows(entityClass, cursor);

            // Closed only after convertRows has used it; the next read opens a new cursor.
            cursor.close();

            // The V3 root container is carried over as the V4 container
            Container container = conversion.getSourcePM().loadFirst(Container.class);

            // If the source has no Container, loadFirst yields null, this step is skipped and
            // conversion goes on with the shopping lists.
            if (container != null) {
                conversion.convertObject(com.lanvavio.psdstoremanagerentities.v4.Container.class, container);
            }

            // Entities copied row by row after the container, in array order; adding a class here
            // converts its rows the same way.
            Class<?>[] entityClasses = new Class<?>[]
                    {
                            ShoppingList.class,
                    };

            for (Class<?> listedEntityClass : entityClasses) {
                Cursor cr = conversion.getSourcePM().getCursor(listedEntityClass);

                conversion.convertRows(listedEntityClass, cr);

                cr.close();

            }

        } catch (Exception ex) {
            // The log line holds a fixed message and the exception's toString, not the stack
            // trace.
            Log.e(getClass().getName(), String.format("%s:\n%s",
                    "Error converting data from V3 to V4",
                    ex.toString()));
            throw ex;
        }
    }

    @Override
    public Class[][] getEntityMappings() {
        // Each row pairs a V4 class, listed first, with the V3 class it corresponds to.
        return new Class[][]
        {
            {com.lanvavio.psdstoremanagerentities.v4.Container.class, Container.class},
            {StockDefinition.class, com.lanvavio.psdstoremanagerentities.v3.StockDefinition.class},
            {StockItem.class, com.lanvavio.psdstoremanagerentities.v3.StockItem.class},
            {StoreManagerConfiguration.class, com.lanvavio.psdstoremanagerentities.v3.StoreManagerConfiguration.class},
            {ShoppingListItem.class, com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem.class},
            {ShoppingList.class, com.lanvavio.psdstoremanagerentities.v3.ShoppingList.class},
            {StoreManagerConfiguration.class, com.lanvavio.psdstoremanagerentities.v3.StoreManagerConfiguration.class},
        };
    }

    @Override
    public Class[][] getObjectConverters() {
        // No object converters take part in this step.
        return new Class[][] {};
    }

    public void setConverterStrategy(IConverter converterStrategy) {
        this.converterStrategy = converterStrategy;
    }
}
