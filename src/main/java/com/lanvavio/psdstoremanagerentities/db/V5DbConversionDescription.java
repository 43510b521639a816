/*
 * Describes the v4 to v5 database conversion for the ConversionManager. getEntityMappings pairs
 * each v5 entity class with its v4 source class. getObjectConverters attaches field converters
 * such as the stock item and stock definition converters. convert() drives the row copy in a fixed
 * order: stock item types first, then the single v4 container if one exists, then shopping lists.
 * Any exception is logged and rethrown, so the caller sees the failure.
 */
package com.lanvavio.psdstoremanagerentities.db;

import android.database.Cursor;
import android.util.Log;

import com.lanvavio.arch.db.ConversionManager;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.v4.Container;

public class V5DbConversionDescription implements IDbConversionDescription {

	
    /**
     * A pluggable conversion step that receives the ConversionManager to work on.
     */
    public interface IConverter {
    	
    	void convert(com.lanvavio.arch.db.ConversionManager db);
    	
    }
    
    
	/**
	 * Holds whatever was passed to setConverterStrategy, and stays null until that is called.
	 */
	IConverter converterStrategy;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void convert(ConversionManager db) {

	    
		// Rethrowing e needs no throws clause because the try body throws only unchecked
		// exceptions, which Java's precise rethrow allows.
		try {
		    
		    
    		// Convert StockItemType first
		    Class<StockItemType> clazz = StockItemType.class;
		    // Reads from the source side of the conversion through a cursor. The cursor must be
		    // closed once convertRows has consumed it.
		    Cursor c = db.getSourcePM().getCursor(clazz);
    		
    		db.convertRows(clazz, c);
    		
    		c.close();
    		
    		// Now convert the singleton V4 container, if there is one
    		Container cont = db.getSourcePM().loadFirst(Container.class);
    		// loadFirst yields null when the v4 database holds no container. In that case no
    		// container is created in the target.
    		if (cont != null) {
    		    // The v4 object is converted into the v5 Container class named here.
    		    db.convertObject(com.lanvavio.psdstoremanagerentities.Container.class, cont);
    		}

    		
    		// Entities copied row by row after the types and the container. Adding a class to this
    		// array migrates it the same way.
    		Class[] convert = new Class[] {
    		        ShoppingList.class
    		};


    		for (Class enClass : convert) {
    			
    			// The same cursor variable is reused for each class, and each cursor is closed
    			// before the next one opens.
    			c = db.getSourcePM().getCursor(enClass);
    			
    			db.convertRows(enClass, c);
    			
    			c.close();
    		}
		
		} catch (Exception e) {
		  
		  // The log entry uses the class name as its tag, followed by a fixed message and the
		  // exception's toString.
		  Log.e(this.getClass().getName(), 
                  String.format("%s:\n%s", 
                          "Error converting data from V4 to V5",
                          e.toString()));
          throw e;  
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[][] getEntityMappings() {
		// Each pair is {v5 class, v4 source class}. The Container row has the same order: the
		// fully qualified v5 class first, then the imported v4 class.
		return new Class[][] {
				{BeverageStockItemDetails.class,com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails.class},
				{com.lanvavio.psdstoremanagerentities.Container.class, Container.class},
				{FoodStockItemDetails.class, com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails.class},
				{NonFoodStockItemDetails.class, com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails.class},
				{StockDefinition.class, com.lanvavio.psdstoremanagerentities.v4.StockDefinition.class},
				{StockItem.class, com.lanvavio.psdstoremanagerentities.v4.StockItem.class},
				{StockItemDetails.class, com.lanvavio.psdstoremanagerentities.v4.StockItemDetails.class},
				{StockItemType.class, com.lanvavio.psdstoremanagerentities.v4.StockItemType.class},
				{StoreManagerConfiguration.class, com.lanvavio.psdstoremanagerentities.v4.StoreManagerConfiguration.class},
			};
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Class[][] getObjectConverters() {
		// Each pair is {entity class, converter class} and attaches that converter's field
		// handlers while the entity is converted.
		return new Class[][] {
				{StockItem.class, StockItemConverter.class},
				{StockDefinition.class, StockDefinitionConverter.class},
				{FoodStockItemDetails.class, FoodStockItemDetailsConverter.class},
				{BeverageStockItemDetails.class, FoodStockItemDetailsConverter.class},
				{NonFoodStockItemDetails.class, NonFoodStockItemDetailsConverter.class},
			};
	}
	
	/**
	 * Only stores the strategy, replacing any earlier one.
	 */
	public void setConverterStrategy(IConverter converterStrategy) {
		this.converterStrategy = converterStrategy;
	}

}
