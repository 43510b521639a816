/*
 * Holds a persisted configuration record with two stored values: a flag saying whether the default
 * stock item types have been seeded, and an optional alarm time for an expiry service.
 * initializeDatabase seeds the store by building StockItemType objects from localized string
 * resources and fixed-argument detail objects, passing each one to PersistenceManager.save in a
 * set order. The nested DbFactory is named by the class annotation and produces empty instances.
 * The get/set pair for the id lets the persistence layer attach and read back the record's
 * identity.
 */
package com.lanvavio.psdstoremanagerentities.v3;

import android.content.Context;
import android.content.res.Resources;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.psdstoremanagerentities.R;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The annotation points at the nested DbFactory, so a newly created instance starts with
 * typesInitialized false, a null alarm and a null dbId.
 */
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StoreManagerConfiguration.DbFactory.class)
public class StoreManagerConfiguration implements s {

	/**
	 * These strings are the ids passed to the DbField annotations below, so changing one changes
	 * the id under which that field is declared.
	 */
	public final static String FLD_TYPES_INITIALIZED           = "typesInitialized";
	public final static String FLD_RUNEXPIRYSERVICEALARM       = "runExpiryServiceAlarm";

	/**
	 * Stays false until setTypesInitialized(true) is called, either directly or at the end of
	 * initializeDatabase.
	 */
	@DbField(id = FLD_TYPES_INITIALIZED)
	private boolean typesInitialized;

	/**
	 * Kept as a Date, so only an instant is stored; the Calendar accessors convert on the way in
	 * and out, and null means no alarm.
	 */
	@DbField(id = FLD_RUNEXPIRYSERVICEALARM)
	private Date runExpiryServiceAlarm;

	@Override
	public <T extends s> void setDbId(i<T> id) {
		// The cast is unchecked, and erasure means the type argument is not verified at runtime,
		// so the id is stored exactly as given.
		this.dbId   = (i<StoreManagerConfiguration>) id;
	}
	
	public void setTypesInitialized(boolean typesInitialized) {
		this.typesInitialized = typesInitialized;
	}
	
	public boolean isTypesInitialized() {
		return typesInitialized;
	}
	
	/**
	 * Only the instant from getTime() is kept, so the argument's time zone and calendar type are
	 * lost. A null argument clears the alarm.
	 */
	public void setExpiryServiceAlarm(Calendar runExpiryServiceAlaram) {
		if (runExpiryServiceAlaram==null) {
			this.runExpiryServiceAlarm = null;
		} else {
			this.runExpiryServiceAlarm = runExpiryServiceAlaram.getTime();
		}
	}
	
	/**
	 * Each call returns a new GregorianCalendar in the default time zone and locale. setTime
	 * copies the milliseconds, so changing the returned calendar does not change the stored Date.
	 * For example, an alarm set from a UTC calendar at 12:00 comes back as the same instant
	 * expressed in the device zone.
	 */
	public Calendar getExpiryServiceAlarm() {
		Calendar retval = null;
		if (runExpiryServiceAlarm != null) {
			retval = new GregorianCalendar();
			retval.setTime(runExpiryServiceAlarm);
		}
		return retval;
	}
	
	/**
	 * Food, then beverage, then non-food types are passed to db.save in that order. The flag is set
	 * only after all three return, so if one of them throws, it stays false. Nothing here reads
	 * the flag first, so deciding whether to run this again is left to the caller. This method
	 * only changes the field on this object.
	 */
	public void initializeDatabase(PersistenceManager db, Context context) {
		initializeFoodStockItemDetails(db, context);
		initializeBeverageStockItemDetails(db, context);
		initializeNonFoodStockItemDetails(db, context);
		setTypesInitialized(true);

	}

	/**
	 * Five beverage types are passed to save, in the order written. Each entry gets a new detail
	 * object and a new StockItemType; the local variables are only reused as references. If a
	 * resource lookup or a save throws, every earlier entry has already been passed to save and
	 * the rest are skipped.
	 */
	public void initializeBeverageStockItemDetails(PersistenceManager db, Context context) {
		Resources res = context.getResources();
		StockItemType type = null;
		BeverageStockItemDetails beverage = null;

		// Apple Juice
		beverage = new BeverageStockItemDetails(44, 9, 0.2, 0.7, 0.01);

		// getString throws Resources.NotFoundException if the resource id is missing, which aborts
		// the remaining entries in this method.
		type = new StockItemType(res.getString(R.string.type_apple_juice), beverage);
		db.save(type);

		// Water
		beverage = new BeverageStockItemDetails(0, 0.0, 0, 0.0, 0.0);

		type = new StockItemType(res.getString(R.string.type_water), beverage);
		db.save(type);

		// Mineral Water
		beverage = new BeverageStockItemDetails(0, 0.0, 0, 0.0, 0.0);

		type = new StockItemType(res.getString(R.string.type_mineral_water), beverage);
		db.save(type);

		// Orange Juice
		beverage = new BeverageStockItemDetails(44, 9, 0.2, 0.7, 0.01);

		type = new StockItemType(res.getString(R.string.type_orange_juice), beverage);
		db.save(type);

		// Alchohol
		beverage = new BeverageStockItemDetails(0, 0.0, 0, 0.0, 0.0);

		// context.getString returns the same string as res.getString for this id, so mixing the
		// two calls does not change the result.
		type = new StockItemType(context.getString(R.string.type_alcohol), beverage);
		db.save(type);

	}

	/**
	 * Six non-food types are saved in the written order, each with four numeric arguments to
	 * NonFoodStockItemDetails. As in the other seeding methods, each call builds new objects, and
	 * whether repeated calls create duplicates depends on what save does with equal names.
	 */
	public void initializeNonFoodStockItemDetails(PersistenceManager db, Context context) {
		Resources res = context.getResources();
		StockItemType type = null;
		NonFoodStockItemDetails NonFood = null;

		// Spade
		NonFood = new NonFoodStockItemDetails(1250, 195, 190, 2000);
		type = new StockItemType(context.getString(R.string.type_spade), NonFood);
		db.save(type);

		// Military Folding Shovel || Сгладна лопата
		NonFood = new NonFoodStockItemDetails(480, 120, 30, 650);
		type = new StockItemType(context.getString(R.string.type_military_folding_shovel), NonFood);
		db.save(type);

		// Knife
		NonFood = new NonFoodStockItemDetails(199, 35, 18, 360);
		type = new StockItemType(context.getString(R.string.type_knife), NonFood);
		db.save(type);

		// Torch
		NonFood = new NonFoodStockItemDetails(130, 37, 37,100);
		type = new StockItemType(context.getString(R.string.type_torch), NonFood);
		db.save(type);

		// Paracord || Стреха (шнур)
		NonFood = new NonFoodStockItemDetails(1000, 4, 4, 6);
		type = new StockItemType(context.getString(R.string.type_paracord), NonFood);
		db.save(type);

		// Climbing Rope || Въже за катерене Dynamic
		NonFood = new NonFoodStockItemDetails(1000, 10, 10, 64);
		type = new StockItemType(context.getString(R.string.type_climbing_rope), NonFood);
		db.save(type);

	}

	/**
	 * Thirty-four food types are saved one after another, each with five numeric arguments to
	 * FoodStockItemDetails. Several entries use all-zero arguments, for example baking powder,
	 * coffee, dry yeast and tea. A failure partway leaves the earlier entries already passed to
	 * save and the later ones unsaved.
	 */
	public void initializeFoodStockItemDetails(PersistenceManager db, Context context) {
		Resources res = context.getResources();
		StockItemType type = null;
		FoodStockItemDetails food = null;

		// Apple Puree
		food = new FoodStockItemDetails(72, 17, 0.1, 0.2, 0);

		// res is looked up once above, and every food entry resolves its name through it, so the
		// saved names follow the context's current locale.
		type = new StockItemType(res.getString(R.string.type_apple_puree), food);
		db.save(type);

		// Baking powder
		food = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0);

		type = new StockItemType(res.getString(R.string.type_baking_powder), food);
		db.save(type);

		// Bacon
		food = new FoodStockItemDetails(785, 0.0, 85, 5.0, 0);

		type = new StockItemType(res.getString(R.string.type_bacon), food);
		db.save(type);

		// Beans
		food = new FoodStockItemDetails(19, 2.8, 0.2, 1.6, 0);

		type = new StockItemType(res.getString(R.string.type_beans), food);
		db.save(type);

		// Beef Jerky
		food = new FoodStockItemDetails(410, 11, 25.6, 33.2, 2.7);

		type = new StockItemType(res.getString(R.string.type_beef_jerky), food);
		db.save(type);

		// Turkey Jerky
		food = new FoodStockItemDetails(286, 11, 1.8, 53.6, 2.5);

		type = new StockItemType(res.getString(R.string.type_turkey_jerky), food);
		db.save(type);

		// BP5
		food = new FoodStockItemDetails(404, 61.5, 17, 14.7, 0);

		type = new StockItemType(res.getString(R.string.type_bp5), food);
		db.save(type);

		// Canned Chicken
		food = new FoodStockItemDetails(184, 0.8, 8.1, 25.3, 0);

		type = new StockItemType(res.getString(R.string.type_canned_chicken), food);
		db.save(type);

		// Canned Tuna
		food = new FoodStockItemDetails(100, 0, 0.5, 24, 0);

		type = new StockItemType(res.getString(R.string.type_canned_tuna), food);
		db.save(type);

		// Canned Tuna in oil
		food = new FoodStockItemDetails(189, 0.1, 9, 27, 0.4);

		type = new StockItemType(res.getString(R.string.type_canned_tuna_in_oil), food);
		db.save(type);

		// Canned Salmon
		food = new FoodStockItemDetails(144, 0, 6.28, 20.6, 0);

		type = new StockItemType(res.getString(R.string.type_canned_salmon), food);
		db.save(type);

		// Chockolate
		food = new FoodStockItemDetails(542, 55, 32, 8, 0);

		type = new StockItemType(res.getString(R.string.type_chockolate), food);
		db.save(type);

		// Coffee
		food = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0);

		type = new StockItemType(res.getString(R.string.type_coffee), food);
		db.save(type);

		// Corn
		food = new FoodStockItemDetails(91, 12.2, 2.4, 2.9, 0);

		type = new StockItemType(res.getString(R.string.type_corn), food);
		db.save(type);

		// Corn flakes
		food = new FoodStockItemDetails(360, 86.7, 0.1, 6.7, 0.9);

		type = new StockItemType(res.getString(R.string.type_corn_flakes), food);
		db.save(type);

		// Corned beef
		food = new FoodStockItemDetails(242, 0.5, 16.0, 24.0, 1.6);

		type = new StockItemType(res.getString(R.string.type_corned_beef), food);
		db.save(type);

		// Dry yeast
		food = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0);

		type = new StockItemType(res.getString(R.string.type_dry_yeast), food);
		db.save(type);

		// Flour
		food = new FoodStockItemDetails(347, 71.8, 10, 10.6, 0);

		type = new StockItemType(res.getString(R.string.type_flour), food);
		db.save(type);

		// Honey
		food = new FoodStockItemDetails(327, 81, 0, 0.3, 0);

		type = new StockItemType(res.getString(R.string.type_honey), food);
		db.save(type);

		// Liverwurst (Liver sausage)
		food = new FoodStockItemDetails(355, 0.4, 30.7, 14.2, 0);

		type = new StockItemType(res.getString(R.string.type_liver_sausage), food);
		db.save(type);

		// Noodles
		food = new FoodStockItemDetails(352, 71, 1, 13.5, 0);

		type = new StockItemType(res.getString(R.string.type_noodles), food);
		db.save(type);

		// Oat flakes
		food = new FoodStockItemDetails(372, 58.7, 7.0, 13.5, 0);

		type = new StockItemType(res.getString(R.string.type_oat_flakes), food);
		db.save(type);

		// Peas
		food = new FoodStockItemDetails(70, 9, 1, 6.2, 0);

		type = new StockItemType(res.getString(R.string.type_peas), food);
		db.save(type);

		// Rice
		food = new FoodStockItemDetails(351, 78, 0.8, 7.2, 0);

		type = new StockItemType(res.getString(R.string.type_rice), food);
		db.save(type);

		// Rice pudding
		food = new FoodStockItemDetails(348, 78.0, 1.1, 7.3, 0);

		type = new StockItemType(res.getString(R.string.type_rice_pudding), food);
		db.save(type);

		// Salt
		food = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 100);

		// Salt is the only food entry here whose first four arguments are zero and whose last
		// argument is 100.
		type = new StockItemType(res.getString(R.string.type_salt), food);
		db.save(type);

		// Sauerkraut
		food = new FoodStockItemDetails(17, 0.8, 0.3, 1.5, 100);

		type = new StockItemType(res.getString(R.string.type_sauerkraut), food);
		db.save(type);

		// Shredded wheat
		food = new FoodStockItemDetails(340, 80, 1, 6.1, 0.2);

		type = new StockItemType(res.getString(R.string.type_shredded_wheat), food);
		db.save(type);

		// Sunflower oil
		food = new FoodStockItemDetails(891, 0, 99, 0, 100);

		type = new StockItemType(res.getString(R.string.type_sunflower_oil), food);
		// The last argument of 100 is shared with salt and sauerkraut; the other food entries use
		// 0 or a small value in that position.
		db.save(type);

		// Sugar
		food = new FoodStockItemDetails(400, 100, 0, 0, 0);

		type = new StockItemType(res.getString(R.string.type_sugar), food);
		db.save(type);

		// Tea
		food = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0);

		type = new StockItemType(res.getString(R.string.type_tea), food);
		db.save(type);

		// Tomato Paste
		food = new FoodStockItemDetails(104, 17.5, 0.4, 5.9, 0);

		type = new StockItemType(res.getString(R.string.type_tomato_paste), food);
		db.save(type);

		// Tuna
		food = new FoodStockItemDetails(226, 0, 15.5, 21.5, 0);

		type = new StockItemType(res.getString(R.string.type_tuna), food);
		db.save(type);

		// Vegetable stock
		food = new FoodStockItemDetails(2, 0.3, 0.1, 0.1, 0);

		type = new StockItemType(res.getString(R.string.type_vegetable_stock), food);
		db.save(type);

	}


	@Override
	public i<StoreManagerConfiguration> getDbId() {
		// Returns whatever setDbId last stored; for an instance fresh from DbFactory this is null.
		return dbId;
	}

	/**
	 * Declared with no access modifier, so code in the same package can read or write it directly,
	 * bypassing setDbId.
	 */
	i<StoreManagerConfiguration> dbId;



	/**
	 * create() must return a new instance each time, since callers receive the object and then
	 * populate or identify it.
	 */
	public static class DbFactory implements t<StoreManagerConfiguration>{
		@Override
		public StoreManagerConfiguration create() {
			return new StoreManagerConfiguration();
		}
	}

}
