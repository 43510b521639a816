/*
 * Holds one persisted flag telling whether the built-in stock item types were seeded, and performs
 * the seeding. initializeDatabase calls the food, beverage and non-food methods, each of which
 * builds a StockItemType from a string-resource name and a details object and passes it to
 * dbCtx.save: 45 saves in all, 34 food, 5 beverage and 6 non-food. It then sets typesInitialized
 * on this object only; nothing here saves the configuration itself, so the caller must store it
 * for the persisted flag to change. The nested DbFactory supplies empty instances.
 */
package com.lanvavio.psdstoremanagerentities.v2;

import android.content.Context;
import android.content.res.Resources;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.psdstoremanagerentities.R;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType=StoreManagerConfiguration.DbFactory.class)
public class StoreManagerConfiguration implements s
{
	/**
	 * False on any instance from the constructor or DbFactory; only setTypesInitialized changes
	 * it.
	 */
	@DbField(
	   id = "typesInitialized"
	)
	private boolean typesInitialized;
	
	// Main DB ID
	i<StoreManagerConfiguration> dbId;


	/**
	 * Null until setDbId runs, since no constructor assigns an id.
	 */
	@Override
	public i<StoreManagerConfiguration> getDbId()
	{
		return dbId;
	}


	public boolean isTypesInitialized()
	{
		return typesInitialized;
	}

	public void setTypesInitialized(boolean typesInitialized)
	{
		this.typesInitialized = typesInitialized;
	}


	/**
	 * Saves six types, each with details and a null description; names come from context.getString
	 * and so follow the locale of the Context at call time.
	 */
	public void initializeNonFoodStockItemDetails(PersistenceManager dbCtx, Context context)
	{
		Resources resources = context.getResources();
		
		// Each type is built with its own details instance and passed to dbCtx.save at once. No
		// instance is shared between types.
		NonFoodStockItemDetails nsdSpade = new NonFoodStockItemDetails(1250, 195, 190, 2000);
		// The four numbers are passed by position, so their meaning is fixed by the order the
		// NonFoodStockItemDetails constructor declares; swapping two stores wrong values without
		// any error.
		dbCtx.save(new StockItemType(context.getString(R.string.type_spade), nsdSpade));
		
		NonFoodStockItemDetails nsdSpadeShovel = new NonFoodStockItemDetails(480, 120, 30, 650);
		dbCtx.save(new StockItemType(context.getString(R.string.type_military_folding_shovel), nsdSpadeShovel));

		NonFoodStockItemDetails nsdKnife = new NonFoodStockItemDetails(199, 35, 18, 360);
		dbCtx.save(new StockItemType(context.getString(R.string.type_knife), nsdKnife));
		
		NonFoodStockItemDetails nsdTorch = new NonFoodStockItemDetails(130, 37, 37, 100);
		dbCtx.save(new StockItemType(context.getString(R.string.type_torch), nsdTorch));
		
		NonFoodStockItemDetails nsdParacord = new NonFoodStockItemDetails(1000, 4, 4, 6);
		dbCtx.save(new StockItemType(context.getString(R.string.type_paracord), nsdParacord));
		
		NonFoodStockItemDetails nsdClimbRope = new NonFoodStockItemDetails(1000, 10, 10, 64);
		dbCtx.save(new StockItemType(context.getString(R.string.type_climbing_rope), nsdClimbRope));
	}
	
	/**
	 * Saves five types in this order: apple juice, water, mineral water, orange juice, alcohol.
	 * Alcohol's name uses context.getString and the rest resources.getString; both resolve the
	 * same resource id to the same string.
	 */
	public void initializeBeverageStockItemDetails(PersistenceManager dbCtx, Context context)
	{
		Resources resources = context.getResources();

		BeverageStockItemDetails bsd_apple_juice = new BeverageStockItemDetails(44, 9.0, 0.2, 0.7, 0.01);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_apple_juice), bsd_apple_juice));
		
		// Water, mineral water and alcohol get all-zero values and the two juices identical ones;
		// if BeverageStockItemDetails keeps the base equals, these details compare equal and the
		// saved types differ by name only.
		BeverageStockItemDetails bsd_water = new BeverageStockItemDetails(0, 0, 0, 0, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_water), bsd_water));

		BeverageStockItemDetails bsd_mineral_water = new BeverageStockItemDetails(0, 0, 0, 0, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_mineral_water), bsd_mineral_water));

		// The same as apple juice
		BeverageStockItemDetails bsd_orange_juice = new BeverageStockItemDetails(44, 9.0, 0.2, 0.7, 0.01);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_orange_juice), bsd_orange_juice));

		BeverageStockItemDetails bsd_alcohol = new BeverageStockItemDetails(0, 0, 0, 0, 0);
		dbCtx.save(new StockItemType(context.getString(R.string.type_alcohol), bsd_alcohol));
	}
	
	
	/**
	 * Registers the food types with one dbCtx.save call per type. Several entries, such as baking
	 * powder, coffee, tea and dry yeast, carry all-zero values.
	 */
	public void initializeFoodStockItemDetails(PersistenceManager dbCtx, Context context)
	{
		// Looked up once and reused for all thirty-four names below, each resolved in the locale
		// active when this runs.
		Resources resources = context.getResources();
		
		// Every row passes five numbers by position in the order the FoodStockItemDetails
		// constructor declares, so adding a type means copying that order exactly.
		FoodStockItemDetails fsd_apple_puree = new FoodStockItemDetails(72, 17.0, 0.1, 0.2, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_apple_puree), fsd_apple_puree));

		FoodStockItemDetails fsd_baking_powder = new FoodStockItemDetails(0, 0, 0, 0, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_baking_powder), fsd_baking_powder));

		FoodStockItemDetails fsd_bacon = new FoodStockItemDetails(785, 0, 85, 5, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_bacon), fsd_bacon));

		FoodStockItemDetails fsd_beans = new FoodStockItemDetails(19, 2.8, 0.2, 1.6, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_beans), fsd_beans));

		FoodStockItemDetails fsd_beef_jerky = new FoodStockItemDetails(410, 11, 25.6, 33.2, 2.7);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_beef_jerky), fsd_beef_jerky));

		FoodStockItemDetails fsd_turkey_jerky = new FoodStockItemDetails(286, 11, 1.8, 53.6, 2.5);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_turkey_jerky), fsd_turkey_jerky));

		FoodStockItemDetails fsd_bp5 = new FoodStockItemDetails(404, 61.5, 17.0, 14.7, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_bp5), fsd_bp5));

		FoodStockItemDetails fsd_canned_chicken = new FoodStockItemDetails(184, 0.8, 8.1, 25.3, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_canned_chicken), fsd_canned_chicken));

		FoodStockItemDetails fsd_canned_tuna = new FoodStockItemDetails(100, 0, 0.5, 24, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_canned_tuna), fsd_canned_tuna));

		FoodStockItemDetails fsd_canned_tuna_in_oil = new FoodStockItemDetails(189, 0.1, 9.0, 27.0, 0.4);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_canned_tuna_in_oil), fsd_canned_tuna_in_oil));

		FoodStockItemDetails fsd_canned_salmon = new FoodStockItemDetails(144, 0.0, 6.28, 20.6, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_canned_salmon), fsd_canned_salmon));

		FoodStockItemDetails fsd_chockolate = new FoodStockItemDetails(542, 55.0, 32.0, 8.0, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_chockolate), fsd_chockolate));

		FoodStockItemDetails fsd_coffee = new FoodStockItemDetails(0, 0, 0, 0, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_coffee), fsd_coffee));

		FoodStockItemDetails fsd_corn = new FoodStockItemDetails(91, 12.2, 2.4, 2.9, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_corn), fsd_corn));

		FoodStockItemDetails fsd_corn_flakes = new FoodStockItemDetails(360, 86.7, 0.1, 6.7, 0.9);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_corn_flakes), fsd_corn_flakes));

		FoodStockItemDetails fsd_corned_beef = new FoodStockItemDetails(242, 0.5,  16.0, 24.0,  1.6);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_corned_beef), fsd_corned_beef));

		FoodStockItemDetails fsd_dry_yeast = new FoodStockItemDetails(0, 0, 0, 0, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_dry_yeast), fsd_dry_yeast));

		FoodStockItemDetails fsd_flour = new FoodStockItemDetails(347, 71.8, 10.0, 10.6, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_flour), fsd_flour));

		FoodStockItemDetails fsd_honey = new FoodStockItemDetails(327, 81.0, 0.0, 0.3, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_honey), fsd_honey));

		FoodStockItemDetails fsd_liver_sausage = new FoodStockItemDetails(355, 0.4, 30.7, 14.2, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_liver_sausage), fsd_liver_sausage));

		FoodStockItemDetails fsd_noodles = new FoodStockItemDetails(352, 71.0, 1.0, 13.5, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_noodles), fsd_noodles));

		FoodStockItemDetails fsd_oat_flakes = new FoodStockItemDetails(372, 58.7, 7.0, 13.5, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_oat_flakes), fsd_oat_flakes));

		FoodStockItemDetails fsd_peas = new FoodStockItemDetails(70, 9.0, 1.0, 6.2, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_peas), fsd_peas));

		FoodStockItemDetails fsd_rice = new FoodStockItemDetails(351, 78.0, 0.8, 7.2, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_rice), fsd_rice));

		FoodStockItemDetails fsd_rice_pudding = new FoodStockItemDetails(348, 78.0, 1.1, 7.3, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_rice_pudding), fsd_rice_pudding));

		FoodStockItemDetails fsd_salt = new FoodStockItemDetails(0, 0, 0, 0, 100.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_salt), fsd_salt));

		FoodStockItemDetails fsd_sauerkraut = new FoodStockItemDetails(17, 0.8, 0.3, 1.5, 100);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_sauerkraut), fsd_sauerkraut));

		FoodStockItemDetails fsd_shredded_wheat = new FoodStockItemDetails(340, 80.0, 1.0, 6.1, 0.2);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_shredded_wheat), fsd_shredded_wheat));

		FoodStockItemDetails fsd_sunflower_oil = new FoodStockItemDetails(891, 0.0, 99.0, 0.0, 100.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_sunflower_oil), fsd_sunflower_oil));

		FoodStockItemDetails fsd_sugar = new FoodStockItemDetails(400, 100.0, 0.0, 0.0, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_sugar), fsd_sugar));

		FoodStockItemDetails fsd_tea = new FoodStockItemDetails(0, 0, 0, 0, 0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_tea), fsd_tea));

		FoodStockItemDetails fsd_tomato_paste = new FoodStockItemDetails(104, 17.5, 0.4, 5.9, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_tomato_paste), fsd_tomato_paste));

		FoodStockItemDetails fsd_tuna = new FoodStockItemDetails(226, 0, 15.5, 21.5, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_tuna), fsd_tuna));

		FoodStockItemDetails fsd_vegetable_stock = new FoodStockItemDetails(2, 0.3, 0.1, 0.1, 0.0);
		dbCtx.save(new StockItemType(resources.getString(R.string.type_vegetable_stock), fsd_vegetable_stock));
	}

	
	/**
	 * Runs food, beverage and non-food setup in that order, then sets the flag last. The flag
	 * turns true only after every dbCtx.save call has returned; if one throws, it stays false.
	 */
	public void initializeDatabase(PersistenceManager dbCtx, Context context)
	{
		// Nothing here checks typesInitialized first, so a second call passes every built-in type
		// to dbCtx.save again. Callers need to check isTypesInitialized before calling.
		this.initializeFoodStockItemDetails(dbCtx, context);
        // Beverages follow all food types and precede non-food; the three methods share no state,
        // so reordering these calls changes only the order of the saves.
        this.initializeBeverageStockItemDetails(dbCtx, context);
        this.initializeNonFoodStockItemDetails(dbCtx, context);

		// An exception from any save skips this line, and nothing in this class removes the types
		// saved before it.
		this.setTypesInitialized(true);
	}


	/*********************************************************
	 *                   Factory
	 ********************************************************/
	public static class DbFactory implements t<StoreManagerConfiguration>
	{
		public DbFactory()
		{
		}
		
		@Override
		public StoreManagerConfiguration create()
		{
			// A fresh instance has a null id and typesInitialized false, so a configuration
			// created here reads as not yet seeded.
			return new StoreManagerConfiguration();
		}
	}


	@Override
	public <T extends s> void setDbId(i<T> dbId)
	{
		// The cast is unchecked under erasure, so the id's type parameter is not verified here.
		this.dbId = (i<StoreManagerConfiguration>)dbId;
	}
}
