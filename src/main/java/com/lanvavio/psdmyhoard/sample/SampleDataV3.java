/*
 * Seeds a database with a container tree, dated stock, shopping lists and expired-item records.
 * loadItemTypes fills three static per-category type lists that pickItemType reads, so it must run
 * before pickItemType; populate calls it right after saving the configuration. Each pass over the
 * four leaf containers adds two definitions and advances a shared counter twice. After each cycle
 * an expiry query turns the stock items it returns into saved ExpiredItem rows linked to their
 * definition and container.
 */
package com.lanvavio.psdmyhoard.sample;

import android.content.Context;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdmyhoard.tasks.ExpiryQueriesV3;
import com.lanvavio.psdstoremanagerentities.v3.Container;
import com.lanvavio.psdstoremanagerentities.v3.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.v3.ShoppingList;
import com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.v3.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v3.StockItem;
import com.lanvavio.psdstoremanagerentities.v3.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;

import java.util.ArrayList;
import java.util.Calendar;

public class SampleDataV3 {
	/**
	 * These are static state read by pickItemType. They are null until loadItemTypes runs, and
	 * each populate call replaces them.
	 */
	private static ArrayList<StockItemType> beverageTypes;
	private static ArrayList<StockItemType> foodTypes;
	private static ArrayList<StockItemType> nonFoodTypes;

	private static int typeCount = 3;
	/**
	 * itemCount and price are indexed by counter modulo their length; itemCount2 sizes the second
	 * definition of each pass.
	 */
	private static long itemCount [] = new long [] {5,10,12};
	private static long itemCount2 [] = new long [] {7,12};
	private static long price [] = new long [] {1000,500,2000};

	/**
	 * For counter 4: 4 % 3 = 1, so the definition declares 10 items at price 500.
	 */
	public static StockDefinition createDefinition(int counter, StockItemType itemType) {
		return new StockDefinition(itemCount[counter % itemCount.length], price[counter % price.length], itemType);
	}

	public static StockItemType pickItemType(int counter) {
		StockItemType itemType;

		// The category follows counter % 3 (0 beverage, 1 food, 2 non-food) and the type within it
		// counter % size(); an empty list makes that modulo throw ArithmeticException.
		switch (counter % typeCount) {
			case 0:
				itemType = beverageTypes.get(counter % beverageTypes.size());
				break;
			case 1:
				itemType = foodTypes.get(counter % foodTypes.size());
				break;
			case 2:
			default:
				itemType = nonFoodTypes.get(counter % nonFoodTypes.size());
		}
		return itemType;
	}

	private static void loadItemTypes(PersistenceManager database) {
		Query myQuery = database.getQuery("stockitemtype_by_detail");
		myQuery.setParameter("details", BeverageStockItemDetails.class);
		beverageTypes = database.loadAll(StockItemType.class, myQuery.run());
		myQuery.setParameter("details", FoodStockItemDetails.class);
		foodTypes = database.loadAll(StockItemType.class, myQuery.run());
		myQuery.setParameter("details", NonFoodStockItemDetails.class);
		nonFoodTypes = database.loadAll(StockItemType.class, myQuery.run());
	}

	public static void populate(PersistenceManager database, Context context) {
		// Ten cycles give 80 definitions across the leaves, twenty shopping lists and ten expiry
		// passes.
		populate(database, context, 10);
	}

	public static void populate(PersistenceManager database, Context context, int itemCycles) {

		StoreManagerConfiguration config = new StoreManagerConfiguration();
		config.initializeDatabase(database, context);
		database.save(config);

		loadItemTypes(database);

		Container mainContainer = new Container("/", "/");
		Container container1 = new Container("C1");
		Container container2 = new Container("C2");
		Container container3 = new Container("C3");

		mainContainer.addSubContainer(container1);
		mainContainer.addSubContainer(container2);
		mainContainer.addSubContainer(container3);

		Container container11 = new Container("C1.1");
		container1.addSubContainer(container11);
		Container container12 = new Container("C1.2");
		container1.addSubContainer(container12);

		ArrayList<Container> list = new ArrayList<Container>();
		list.add(container11);
		list.add(container12);
		list.add(container2);
		list.add(container3);

		database.save(mainContainer);

		int counter = 0;
		int items = 0;

		for(int i = 0; i < itemCycles; i++) {
			for (Container container : list) {
				// Create a stock definition
				StockItemType itemType = pickItemType(counter);
				
				StockDefinition def = createDefinition(counter, itemType);
				Calendar calendar = Calendar.getInstance();
				// The calendar starts at midnight today and is shifted cumulatively, item by item.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

				for (int c = 0; c < itemCount[counter % itemCount.length]; c++) {
					StockItem item = new StockItem(itemType);
					// The offsets add up. For a 5-item definition the dates run today -5, +95,
					// +195, +190, +290 days, so only the first is in the past.
					if ((c % 3) == 0) {
						calendar.add(Calendar.DATE, -5);
					} else {
						calendar.add(Calendar.DATE, 100);
					}
					// Non-food types get no used-by date.
					if (!itemType.getDetails().getClass().equals(NonFoodStockItemDetails.class)) {
						item.setUsedByDate(calendar);
					}
					def.addItem(item);
					items++;
				}

				Calendar calendar2 = Calendar.getInstance();
				calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				// The first item is set again to today minus five days. The list is never empty
				// here because every itemCount entry is positive.
				StockItem firstItem = def.getItems().get(0);
				calendar2.add(Calendar.DATE, -5);
				if (!itemType.getDetails().getClass().equals(NonFoodStockItemDetails.class)) {
					firstItem.setUsedByDate(calendar2);
				}

				// Add to container
				container.addStockDefinition(def);
				// Save to db
				container.getDbId().setDirty();
				database.save(container);

				// The first definition of a pass always uses an even counter, the second an odd
				// one.
				counter++;

				// Create a stock definition
				itemType = pickItemType(counter);

				StockDefinition def2 = new StockDefinition(itemCount[counter % itemCount.length], price[counter % price.length], itemType);
				// calendar2 goes back to midnight today, so these items carry today's date, not
				// the -5 offset.
				calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				// counter is odd here, so itemCount2[1] = 12 applies and 9 items are added, while
				// the definition itself declares itemCount[counter % 3].
				for (int c = 0; c < itemCount2[counter % itemCount2.length] - 3; c++) {
					StockItem item = new StockItem(itemType);
					if (!itemType.getDetails().getClass().equals(NonFoodStockItemDetails.class)) {
						item.setUsedByDate(calendar2);
					}

					def2.addItem(item);
					items++;
				}

				// Add to container
				container.addStockDefinition(def2);
				// Save to db
				container.getDbId().setDirty();
				database.save(container);

				counter++;
			}

			// The lists use counters 0..4 and 0..6, independent of counter, so every cycle saves
			// another pair with the same names and contents.
			ShoppingList list1 = new ShoppingList();
			list1.setName("List 1");

			for(int l=0;l<5;++l) {
				StockItemType type = pickItemType(l);
				list1.addItem(new ShoppingListItem(createDefinition(l,type)));
			}

			database.save(list1);

			ShoppingList list2 = new ShoppingList();
			list2.setName("List 2");

			for(int l=0;l<7;++l) {
				StockItemType type = pickItemType(l);
				list2.addItem(new ShoppingListItem(createDefinition(l,type)));
			}

			database.save(list2);

			// Each stock item the expiry query yields is traced to its StockDefinition and that
			// definition's Container, then stored as an ExpiredItem.
			ExpiryQueriesV3.queryExpiringItems(context, database)
					.flatMap(cursor -> ExpiryQueriesV3.loadStockItems(context, cursor, database))
					.map(row -> {
						StockDefinition def = database.loadParent(StockDefinition.class,row);
						Container con = database.loadParent(Container.class,def);
						ExpiredItem item = new ExpiredItem(con,def,row);
						database.save(item);
						return item;
					}).subscribe();
		}
	}

}
