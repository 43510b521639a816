/*
 * Fills a persistence store with sample stock. It initialises and saves a configuration, builds a
 * fixed container tree, then repeatedly adds stock definitions to the four leaf containers. Item
 * types are loaded once per category through one query. A running counter picks the category and
 * type, and it also picks the item count and price.
 */
package com.lanvavio.psdmyhoard.sample;

import android.content.Context;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.v2.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.Container;
import com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v2.StockItem;
import com.lanvavio.psdstoremanagerentities.v2.StockItemType;
import com.lanvavio.psdstoremanagerentities.v2.StoreManagerConfiguration;

import java.util.ArrayList;
import java.util.Calendar;

public class SampleDataV2 {

	public static void populate(PersistenceManager database, Context context) {
		// With 10 cycles, each of the four leaf containers gets ten definitions, forty in all.
		populate(database, context, 10);
	}
	
	public static void populate(PersistenceManager database, Context context, int cycles) {
		// Both tables are indexed by counter % 3, the same index that picks the category: beverage
		// gets 5 items at 1000, food 10 at 500, non-food 12 at 2000.
		long [] count = new long [] {5,10,12};
		long [] price = new long [] {1000,500,2000};
		
		StoreManagerConfiguration config = new StoreManagerConfiguration();
		config.initializeDatabase(database, context);
		database.save(config);
		
		Container rootContainer = new Container("/");
		Container container1 = new Container("C1");
		Container container2 = new Container("C2");
		Container container3 = new Container("C3");
		
		rootContainer.addSubContainer(container1);
		rootContainer.addSubContainer(container2);
		rootContainer.addSubContainer(container3);
		
		Container container11 = new Container("C1.1");
		container1.addSubContainer(container11);
		Container container12 = new Container("C1.2");
		container1.addSubContainer(container12);
		
		ArrayList<Container> list = new ArrayList<Container>();
		list.add(container11);
		list.add(container12);
		list.add(container2);
		list.add(container3);
		
		// The root is saved before any stock exists; each leaf is saved again in the loop after it
		// gains a definition.
		database.save(rootContainer);
		
		int counter = 0;
		int items = 0;

		// The query is reused by swapping its details parameter, which gives one type list per
		// category.
		Query myQuery = database.getQuery("stockitemtype_by_detail");
		
		myQuery.setParameter("details", BeverageStockItemDetails.class);
		ArrayList<StockItemType> typeBeverageCollection = database.loadAll(StockItemType.class, myQuery.run());
		myQuery.setParameter("details", FoodStockItemDetails.class);
		ArrayList<StockItemType> typeFoodCollection = database.loadAll(StockItemType.class, myQuery.run());
		myQuery.setParameter("details", NonFoodStockItemDetails.class);
		ArrayList<StockItemType> typeNonFoodCollection = database.loadAll(StockItemType.class, myQuery.run());

		for(int i = 0; i < cycles; i++) {
			for (Container container : list) {
				// Create a stock definition
			    
			    StockItemType itemType;
			    
			    // counter keeps running across containers and cycles, so categories rotate over
			    // the leaves: C1.1 beverage (0), C1.2 food (1), C2 non-food (2), C3 beverage (3).
			    // Inside a category the index is counter % size(), so an empty list throws
			    // ArithmeticException.
			    switch (counter % 3) {
				case 0:
					itemType = typeBeverageCollection.get(counter % typeBeverageCollection.size());
					break;
				case 1:
					itemType = typeFoodCollection.get(counter % typeFoodCollection.size());
					break;
				case 2:
				default:
					itemType = typeNonFoodCollection.get(counter % typeNonFoodCollection.size());
			}
				
				StockDefinition def = new StockDefinition(count[counter % 3], price[counter % 3], itemType);
				Calendar calendar = Calendar.getInstance();
				// Midnight today, then five days back, giving a used-by date already in the past.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				calendar.add(Calendar.DATE, -5);
				
				for(long c = 0; c < count[counter % 3]; c++) {
					StockItem item = new StockItem(itemType);
					// Only every fourth item (c = 0, 4, 8) gets the date, e.g. 3 of the 10 items
					// in a food definition.
					if ((c % 4) == 0) {
						item.setUsedByDate(calendar);
					}
					def.addItem(item);
					items++;
				}
				// Add to container
				container.addStockDefinition(def);
				// Save to db
				container.getDbId().setDirty();
				// The dirty flag set just above marks the stored container as changed before it is
				// saved again.
				database.save(container);
				counter++;
			}
		}
	}

}
