/*
 * Fills a database with demo data: it saves a new configuration, loads the stock item types of
 * each detail category, builds a small container tree and then runs a number of rounds that add
 * stock, shopping lists and expired-item records. Each round gives every leaf container two new
 * stock definitions, a primary one with mixed used-by dates and a secondary one whose items all
 * share one date. A running counter picks the item type, measurement unit, amount and item count
 * for each definition by taking it modulo the length of each static table. The static type lists
 * are shared state that loadTypeLists fills, and pickItemType can only be called after that.
 */
package com.lanvavio.psdmyhoard.sample;

import android.content.Context;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.USLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.USWeightAvoirdupoisMeasurementSystem;
import com.lanvavio.psdmyhoard.tasks.ExpiredItemLoader;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.TypeHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SampleDataGenerator {

	/**
	 * Number of branches in pickItemType: remainder 0 picks a beverage type, 1 a food type and
	 * anything else a non-food type.
	 */
	private static int categoryCount = 3;
	/**
	 * Cycled by counter and passed as the first StockDefinition argument; it is also the primary
	 * item count, e.g. counter 4 gives 4 % 3 = 1, so 10.
	 */
	private static long[] itemsPerDefinition = new long[]{5, 10, 12};
	/**
	 * Secondary definitions get three items fewer than the value picked here, so 7 gives 4 items
	 * and 12 gives 9.
	 */
	private static long[] secondaryItemCounts = new long[]{7, 12};
	private static double[] amounts = new double[]{1000, 500, 2000};
	/**
	 * Units for every type that is not a beverage, chosen by counter modulo 3.
	 */
	private static MeasurementValue.ValueSpec[] weightSpecs = new MeasurementValue.ValueSpec[]{
		new MeasurementValue.ValueSpec(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val()),		
		new MeasurementValue.ValueSpec(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.KILOGRAMM.val()),
		new MeasurementValue.ValueSpec(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.WEIGHT, USWeightAvoirdupoisMeasurementSystem.Units.OUNCE.val()),	
	};

	/**
	 * Units for beverage types, chosen in the same way as weightSpecs.
	 */
	private static MeasurementValue.ValueSpec[] volumeSpecs = new MeasurementValue.ValueSpec[]{
		new MeasurementValue.ValueSpec(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LIQUIDVOLUME, MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val()),		
		new MeasurementValue.ValueSpec(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.LIQUIDVOLUME, USLiquidVolumeMeasurementSystem.Units.PINT.val()),
		new MeasurementValue.ValueSpec(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LIQUIDVOLUME, MetricLiquidVolumeMeasurementSystem.Units.LITER.val()),	
	};
	
	/**
	 * Null until loadTypeLists runs; pickItemType reads all three lists.
	 */
	private static ArrayList<StockItemType> beverageTypes;
	private static ArrayList<StockItemType> foodTypes;
	private static ArrayList<StockItemType> nonFoodTypes;
	
	/**
	 * The unit and the amount are picked from the same counter but separately, e.g. counter 4 on a
	 * beverage gives volumeSpecs[1] (pint) and amounts[1] = 500, so 500 pints; on food it gives
	 * 500 kilograms.
	 */
	public static MeasurementValue createMeasurement(int counter, StockItemType type) {
		MeasurementValue.ValueSpec spec;
		
		if (TypeHelper.isBeverage(type)) {
			spec = volumeSpecs[counter % volumeSpecs.length];
		}
		else {
			spec = weightSpecs[counter % weightSpecs.length];
		}
		
		return (new MeasurementSysFactory(spec)).val(amounts[counter % amounts.length]);
	}
	
	
	/**
	 * counter % 3 picks the category and counter modulo the list size picks the entry, e.g.
	 * counter 4 with two food types gives foodTypes.get(0). The chosen list must not be empty, or
	 * the modulo by zero throws.
	 */
	public static StockItemType pickItemType(int counter) {
		StockItemType t;
		
		switch (counter % categoryCount) {
			case 0: t = beverageTypes.get(counter % beverageTypes.size());
			break;
			case 1: t = foodTypes.get(counter % foodTypes.size());
			break;
			default: t = nonFoodTypes.get(counter % nonFoodTypes.size());
		}
		
		return t;
	}
	
	// Loads the stock item types of each detail category
	private static void loadTypeLists(PersistenceManager db) {
		
		Query qb;
		
		// One query object is reused; its parameter is replaced before each build.
		qb = db.getQuery("stockitemtype_by_detail");
		qb.setParameter("details", BeverageStockItemDetails.class);
		beverageTypes = db.query(StockItemType.class, qb.build());
		
		qb.setParameter("details", FoodStockItemDetails.class);
		foodTypes = db.query(StockItemType.class, qb.build());

		qb.setParameter("details", NonFoodStockItemDetails.class);
		nonFoodTypes = db.query(StockItemType.class, qb.build());
	}
	
	public static void populate(PersistenceManager database, Context context) {
		populate(database, context, 10);
	}
	
	/**
	 * Each round adds definitions to the same four leaf containers, so their stock grows with
	 * count, and saves two new shopping lists, so count rounds give count lists named "List 1".
	 */
	public static void populate(PersistenceManager database, Context context, int count) {
		
		StoreManagerConfiguration configuration;
		Calendar now;
		int counter = 0;
		
		configuration = new StoreManagerConfiguration();
		configuration.initializeDatabase(database, context);
		database.save(configuration);
		
		// Must run before the first pickItemType call below; it reloads the static lists on every
		// populate call.
		loadTypeLists(database);

		Container root = new Container("/","/");
		Container c1 = new Container("C1");
		Container c2 = new Container("C2");
		Container c3 = new Container("C3");
		
		root.addSubContainer(c1);
		root.addSubContainer(c2);		
		root.addSubContainer(c3);
		
		Container c1_1 = new Container("C1.1");
		c1.addSubContainer(c1_1);
		Container c1_2 = new Container("C1.2");
		c1.addSubContainer(c1_2);
		
		// Only these containers without sub containers get stock.
		ArrayList<Container> leavecontainers = new ArrayList<Container>();
		leavecontainers.add(c1_1);
		leavecontainers.add(c1_2);
		leavecontainers.add(c2);
		leavecontainers.add(c3);
		
		// Saves the whole tree once; each leaf is saved again below after each definition is
		// added.
		database.save(root);
		
			
		for (int i=0;i<count;++i) {
			
			for (Container c : leavecontainers) {

				// Generate for container primary stock
				StockItemType t1 = pickItemType(counter);
				StockDefinition def1 = createStockDefinition(counter, t1);
			
				now= Calendar.getInstance();
				// Today at midnight, with hour, minute and second set to zero; milliseconds are
				// not reset.
				now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0,0);			
				
				// The shared date moves back 5 days when y % 3 is 0, otherwise forward 100,
				// cumulatively: for 5 items that gives today -5, +95, +195, +190, +290.
				for (int y=0; y < itemsPerDefinition[counter % itemsPerDefinition.length]; ++y) {
					StockItem item = new StockItem(t1);				
							
					if (y%3 == 0) {
						now.add(Calendar.DATE, -5);					
					} else {
						now.add(Calendar.DATE, 100);
					}
					item.setUsedByDate(now);
					def1.addItem(item);		
				}
				
				// One expired item
				Calendar toexpire = Calendar.getInstance();
				toexpire.set(toexpire.get(Calendar.YEAR), toexpire.get(Calendar.MONTH), toexpire.get(Calendar.DATE), 0, 0,0);					
				
				StockItem item = def1.getItems().get(0);
				toexpire.add(Calendar.DATE, -5);					
				item.setUsedByDate(toexpire);
				
				c.addStockDefinition(def1);
				// Flags the already saved container as changed before it is saved again with the
				// new definition.
				c.getDbId().setDirty();
				database.save(c);
				
				// The counter advances once per definition, so primary definitions get even values
				// and secondary ones odd values: the first leaf uses 0 (beverage) and then 1
				// (food).
				++counter;
				
				// Generate for container secondary stock
				StockItemType t2 = pickItemType(counter);
				// Built the same way as createStockDefinition(counter, t2).
				StockDefinition def2 = new StockDefinition(itemsPerDefinition[counter % itemsPerDefinition.length], createMeasurement(counter, t2), t2);
			
				// Reads the fields of toexpire itself, so the date stays five days before today
				// and every secondary item gets that date.
				toexpire.set(toexpire.get(Calendar.YEAR), toexpire.get(Calendar.MONTH), toexpire.get(Calendar.DATE), 0, 0,0);					
				
				// Example: counter 1 gives secondaryItemCounts[1] = 12, so 9 items.
				for (int y=0; y < (secondaryItemCounts[counter % secondaryItemCounts.length]) - 3; ++y) {
					item = new StockItem(t2);				

					item.setUsedByDate(toexpire);
					def2.addItem(item);		
				}
				
				c.addStockDefinition(def2);
				c.getDbId().setDirty();
				database.save(c);
				
				++counter;
				
			}

			// Shopping list 1
			ShoppingList slist1 = new ShoppingList();
			slist1.setName("List 1");
			
	
			// Uses i1 rather than counter, so every round builds the same list contents.
			for (int i1 = 0; i1 < 5; ++i1) {
				StockItemType t = pickItemType(i1);
				ShoppingListItem item = new ShoppingListItem(createStockDefinition(i1, t));

				 slist1.addItem(item);
			}
			database.save(slist1);
			
			// Shopping list 2	
			ShoppingList slist2 = new ShoppingList();
			slist2.setName("List 2");
			for (int i1 = 0; i1 < 7; ++i1) {
				StockItemType t = pickItemType(i1);
				ShoppingListItem item = new ShoppingListItem(createStockDefinition(i1, t));

				slist2.addItem(item);
			}
			database.save(slist2);	
			
			
			// Store an ExpiredItem for every expired stock item, in place of the earlier rounds' ones
			database.deleteAll(ExpiredItem.class);
			// The chain runs when subscribe is called; for each loaded stock item it looks up the
			// parent definition and that definition's parent container to build the record.
			ExpiredItemLoader.queryExpiringItems(context, database)
				.flatMap(cur ->{
					return ExpiredItemLoader.loadStockItems(context, cur, database); })
				.map(sa -> {
					
					StockDefinition sd = database.loadParent(StockDefinition.class, sa);
					Container cc = database.loadParent(Container.class, sd);
							
					ExpiredItem ei = new ExpiredItem(cc, sd, sa);
					database.save(ei);		
					
					return ei;
				})
				.subscribe();
		}		
	}
	
	
	/**
	 * Example: counter 5 gives itemsPerDefinition[2] = 12 and, through createMeasurement,
	 * amounts[2] = 2000 in the unit for index 2.
	 */
	public static StockDefinition createStockDefinition(int counter, StockItemType t) {
		
		return new StockDefinition(itemsPerDefinition[counter % itemsPerDefinition.length], createMeasurement(counter, t), t);
	}	
	
}
