/*
 * Holds one persisted flag, typesInitialized, and seeds the database with the built-in stock item
 * types. initializeDatabase saves every food type and then every beverage type through the
 * PersistenceManager, reading each name from Android string resources, and only afterwards sets
 * the flag in memory. The flag reaches the database only when the caller saves this object.
 * initializeDatabase never reads the flag, so the caller must check it to avoid seeding again. The
 * details and type classes come from the v2 package although this class is in v1.
 */
package com.lanvavio.psdstoremanagerentities.v1;

import android.content.Context;
import android.content.res.Resources;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.psdstoremanagerentities.R;
import com.lanvavio.psdstoremanagerentities.v2.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.StockItemType;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StoreManagerConfiguration.DbFactory.class)
public class StoreManagerConfiguration implements s {
	/**
	 * Returns a fresh instance with typesInitialized false and no id.
	 */
	public static class DbFactory implements t<StoreManagerConfiguration>
	{
		@Override
		public StoreManagerConfiguration create() {
            return new StoreManagerConfiguration();
        }
	}

	@DbField(id = "typesInitialized")
	private boolean typesInitialized = false;
	
	/**
	 * Unlike the flag, this field is package-private and not a DbField. It is reached through
	 * getDbId and setDbId.
	 */
	i<StoreManagerConfiguration> dbId;
	
	
	/** Getters/Setters **/
	public boolean isTypesInitialized() {
        return typesInitialized;
    }

	/**
	 * This changes only the in-memory field. Persisting the new value needs a separate save of
	 * this object.
	 */
	public void setTypesInitialized(boolean typesInitialized) {
        this.typesInitialized = typesInitialized;
    }
	
	@Override
	public i<StoreManagerConfiguration> getDbId() {
        return dbId;
    }

	@Override
	public <T extends s> void setDbId(i<T> dbId) {
        this.dbId = (i<StoreManagerConfiguration>) dbId;
    }

	/**
	 * The flag is set last. An exception from any save or resource lookup propagates before that
	 * point and leaves the flag false.
	 */
	public void initializeDatabase(PersistenceManager adbHelper, Context context)
	{
        initializeFoodStockItemDetails(adbHelper, context);
        initializeBeverageStockItemDetails(adbHelper, context);

        // Mark database as initialized
        setTypesInitialized(true);
    }

	/**
	 * Each entry builds a v2 FoodStockItemDetails from five numbers and saves a new StockItemType
	 * under a localized resource string. The stored names therefore follow the locale active when
	 * seeding runs.
	 */
	public void initializeFoodStockItemDetails(PersistenceManager adbHelper, Context context)
	{
			// The supplied Context must be non-null, or the getResources call throws a
			// NullPointerException.
			Resources res = context.getResources();

			// The variable d is reassigned for each entry, but each save receives a newly created
			// details object, so no two types share an instance.
			FoodStockItemDetails d = new FoodStockItemDetails(72, 17.0, 0.1, 0.2, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_apple_puree), d));

			// The integer literal in the second position is widened to the parameter's type, since
			// the other entries pass doubles there. So 0,0 here means the same as 0, 0.0.
			d = new FoodStockItemDetails(0,0, 0.0, 0.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_baking_powder), d));

			d = new FoodStockItemDetails(785, 0.0, 85.0, 5.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_bacon), d));

			d = new FoodStockItemDetails(19, 2.8, 0.2, 1.6, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_beans), d));

			d = new FoodStockItemDetails(410, 11.0, 25.6, 33.2, 2.7);
			adbHelper.save(new StockItemType(res.getString(R.string.type_beef_jerky), d));

			d = new FoodStockItemDetails(286, 11.0, 1.8, 53.6, 2.5);
			adbHelper.save(new StockItemType(res.getString(R.string.type_turkey_jerky), d));

			d = new FoodStockItemDetails(404, 61.5, 17.0, 14.7, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_bp5), d));

			d = new FoodStockItemDetails(184, 0.8, 8.1, 25.3, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_canned_chicken), d));

			d = new FoodStockItemDetails(100, 0.0, 0.5, 24.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_canned_tuna), d));

			d = new FoodStockItemDetails(189, 0.1, 9.0, 27.0, 0.4);
			adbHelper.save(new StockItemType(res.getString(R.string.type_canned_tuna_in_oil), d));

			d = new FoodStockItemDetails(144, 0.0, 6.28, 20.6, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_canned_salmon), d));

			d = new FoodStockItemDetails(542, 55.0, 32.0, 8.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_chockolate), d));

			d = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0);
			// Entries whose numbers are all zero still receive a details object rather than null.
			adbHelper.save(new StockItemType(res.getString(R.string.type_coffee), d));

			d = new FoodStockItemDetails(91, 12.2, 2.4, 2.9, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_corn), d));

			d = new FoodStockItemDetails(360, 86.7, 0.1, 6.7, 0.9);
			adbHelper.save(new StockItemType(res.getString(R.string.type_corn_flakes), d));

			d = new FoodStockItemDetails(242, 0.5, 16.0, 24.0, 1.6);
			adbHelper.save(new StockItemType(res.getString(R.string.type_corned_beef), d));

			d = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_dry_yeast), d));

			d = new FoodStockItemDetails(347, 71.8, 10.0, 10.6, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_flour), d));

			d = new FoodStockItemDetails(327, 81.0, 0.0, 0.3, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_honey), d));

			d = new FoodStockItemDetails(355, 0.4, 30.7, 14.2, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_liver_sausage), d));

			d = new FoodStockItemDetails(352, 71.0, 1.0, 13.5, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_noodles), d));

			d = new FoodStockItemDetails(372, 58.7, 7.0, 13.5, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_oat_flakes), d));

			d = new FoodStockItemDetails(70, 9.0, 1.0, 6.2, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_peas), d));

			d = new FoodStockItemDetails(351, 78.0, 0.8, 7.2, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_rice), d));

			d = new FoodStockItemDetails(348, 78.0, 1.1, 7.3, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_rice_pudding), d));

			d = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 100.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_salt), d));

			d = new FoodStockItemDetails(17, 0.8, 0.3, 1.5, 100.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_sauerkraut), d));

			d = new FoodStockItemDetails(340, 80.0, 1.0, 6.1, 0.2);
			adbHelper.save(new StockItemType(res.getString(R.string.type_shredded_wheat), d));

			d = new FoodStockItemDetails(891, 0.0, 99.0, 0.0, 100.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_sunflower_oil), d));

			d = new FoodStockItemDetails(400, 100.0, 0.0, 0.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_sugar), d));

			d = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_tea), d));

			d = new FoodStockItemDetails(104, 17.5, 0.4, 5.9, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_tomato_paste), d));

			d = new FoodStockItemDetails(226, 0.0, 15.5, 21.5, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_tuna), d));

			d = new FoodStockItemDetails(2, 0.3, 0.1, 0.1, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_vegetable_stock), d));
	}

	public void initializeNonFoodStockItemDetails(PersistenceManager adbHelper, Context context)
	{
    }

	/**
	 * Saves four beverage types with the same name-from-resources pattern as the food seeding,
	 * using v2 BeverageStockItemDetails.
	 */
	public void initializeBeverageStockItemDetails(PersistenceManager adbHelper, Context context)
	{
			Resources res = context.getResources();

			BeverageStockItemDetails d = new BeverageStockItemDetails(44, 9.0, 0.2, 0.7, 0.01);
			adbHelper.save(new StockItemType(res.getString(R.string.type_apple_juice), d));

			d = new BeverageStockItemDetails(0,0.0, 0.0, 0.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_water), d));

			d = new BeverageStockItemDetails(0,0.0, 0.0, 0.0, 0.0);
			adbHelper.save(new StockItemType(res.getString(R.string.type_mineral_water), d));

			d = new BeverageStockItemDetails(44, 9.0, 0.2, 0.7, 0.01);
			adbHelper.save(new StockItemType(res.getString(R.string.type_orange_juice), d));
	}
}
