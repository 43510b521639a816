/*
 * Keeps settings (household size, daily calorie and litre intake, measurement system, warning
 * days, backup schedule, rating status and an expiry-alarm time) in @DbField-annotated fields with
 * defaults, and seeds the catalogue of StockItemType records. initializeDatabase is the entry
 * point for seeding. It opens a cursor over existing types and, only when there are none, saves
 * the food, beverage and non-food presets in that order, then raises typesInitialized. Enum and
 * calendar values are held as plain int and Date fields and converted in their accessors.
 */
package com.lanvavio.psdstoremanagerentities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.lanvavio.arch.exceptions.ValidationException;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLengthMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The annotation names the nested DbFactory as factoryType; its create() yields an instance
 * holding only the field defaults declared below.
 */
@com.lanvavio.arch.db.annotations.DbFactory(factoryType=StoreManagerConfiguration.DbFactory.class)
public class StoreManagerConfiguration implements s
{
	public static final String FLD_PERSONCOUNT = "personCount";
	public static final String FLD_CONSUMEDCALORIES = "consumedCaloriesPerDay";
	public static final String FLD_CONSUMEDLITRES = "consumedLitresPerDay";
	public static final String FLD_MEASUREMENTSYSTEM = "measurementSystem";
	public static final String FLD_PREWARNDAYS = "preWarnDays";
	public static final String FLD_DATEOFLASTBACKUP = "dateOfLastBackup";
	public static final String FLD_BACKUPINTERVALL = "backupIntervall";
	public static final String FLD_KEEPBACKUPSCOUNT = "keepBackupsCount";
	public static final String FLD_TYPES_INITIALIZED = "typesInitialized";
	public static final String FLD_RATINGSTATUS = "ratingStatus";
	public static final String FLD_RUNEXPIRYSERVICEALARM = "runExpiryServiceAlarm";
	
	/**
	 * val() returns the codes 0, 1 and 2; the class keeps rating status as a plain int through
	 * getRatingStatus/setRatingStatus, and neither of them checks against these codes.
	 */
	public enum RatingStatus
	{
		LATER(0), DONOTASK(1), RATED(2);

		private int _val;

		RatingStatus(int v)
		{
			_val = v;
		}

		public int val() { return _val; }
	};
	
	/**
	 * Assigned only through setDbId; it stays null on a freshly created instance until something
	 * sets it.
	 */
	i<StoreManagerConfiguration> dbId;
	
	@DbField(id=FLD_PERSONCOUNT)
	private long personCount = 1;
	
	@DbField(id=FLD_CONSUMEDCALORIES)
	private long consumedCaloriesPerday = 2600;
	
	@DbField(id=FLD_CONSUMEDLITRES)
	private double consumedLitresPerday = 1.8;
	
	@DbField(id=FLD_MEASUREMENTSYSTEM)
	private int measurementSystem = MeasurementSysFactory.System.MIXED.val();
	
	@DbField(id=FLD_PREWARNDAYS)
	private int preWarnDays = 0;
	
	@DbField(id=FLD_DATEOFLASTBACKUP)
	private Date dateOfLastBackup = null;
	
	@DbField(id=FLD_BACKUPINTERVALL)
	private int backupIntervall = 1;
	
	@DbField(id=FLD_KEEPBACKUPSCOUNT)
	private int keepBackupsCount = RatingStatus.LATER.val();
	
	@DbField(id=FLD_TYPES_INITIALIZED)
	private boolean typesInitialized;
	
	@DbField(id=FLD_RATINGSTATUS)
	private int ratingStatus = 3;
	
	@DbField(id=FLD_RUNEXPIRYSERVICEALARM)
	private Date runExpiryServiceAlarm;
	
	@Override
	public i<StoreManagerConfiguration> getDbId() {
		return dbId;
	}

	@Override
	public <T extends s> void setDbId(i<T> dbId) {
		// The cast is unchecked because of generic erasure, so an id typed for another entity is
		// stored here without an error.
		this.dbId = (i<StoreManagerConfiguration>)dbId;
	}

	public long getPersonCount()
	{
		return personCount;
	}

	public void setPersonCount(long personCount)
	{
		this.personCount = personCount;
	}

	public long  getConsumedCaloriesPerday()
	{
		return consumedCaloriesPerday;
	}

	public void setConsumedCaloriesPerday(long consumedCaloriesPerDay)
	{
		this.consumedCaloriesPerday = consumedCaloriesPerDay;
	}

	public double getConsumedLitresPerday()
	{
		return consumedLitresPerday;
	}

	public void setConsumedLitresPerday(double consumedLitresPerDay)
	{
		this.consumedLitresPerday = consumedLitresPerDay;
	}
	
	public MeasurementSysFactory.System getMeasurementSystem()
	{
		// The int is used directly as an array index: a stored 2 returns values()[2], and any
		// value below 0 or at or beyond values().length throws ArrayIndexOutOfBoundsException.
		return MeasurementSysFactory.System.values()[measurementSystem];
	}
	
	public void setMeasurementSystem(MeasurementSysFactory.System type)
	{
		// type must be non-null, since calling val() on null throws NullPointerException.
		this.measurementSystem = type.val();
	}

	public int  getPreWarnDays() {
		return preWarnDays;
	}

	/**
	 * Negative values throw ValidationException and leave the field unchanged; zero is accepted.
	 */
	public void setPreWarnDays(int preWarnDays) 
	{
		if ( preWarnDays < 0)
		{
			throw new ValidationException();
		}
		
		this.preWarnDays = preWarnDays;
	}

	public Date getDateOfLastBackup() {
		return dateOfLastBackup;
	}

	public void setDateOfLastBackup(Date dateOfLastBackup) {
		this.dateOfLastBackup = dateOfLastBackup;
	}

	public int  getBackupIntervall() {
		return backupIntervall;
	}

	/**
	 * Negative values throw ValidationException before assignment; zero is accepted.
	 */
	public void setBackupIntervall(int backupIntervall) 
	{
		if ( backupIntervall < 0 )
		{
			throw new ValidationException();
		}
		
		this.backupIntervall = backupIntervall;
	}

	public int  getKeepBackupsCount() {
		return keepBackupsCount;
	}

	/**
	 * Negative values throw ValidationException before assignment; zero is accepted.
	 */
	public void setKeepBackupsCount(int keepBackupsCount) 
	{
		if ( keepBackupsCount < 0 )
		{
			throw new ValidationException();
		}
		
		this.keepBackupsCount = keepBackupsCount;
	}
	
	/**
	 * Saves one StockItemType per food preset, taking its name from a string resource so names
	 * follow the device locale at seeding time; the five numbers go unchanged to the
	 * FoodStockItemDetails constructor. Nothing here checks for existing rows; initializeDatabase
	 * guards it with its empty-table check.
	 */
	public void initializeFoodStockItemDetails(PersistenceManager db, Context ctx)
	{
		Resources res = ctx.getResources();
		
		db.save(new StockItemType(res.getString(R.string.type_apple_puree), new FoodStockItemDetails(72, 17.0, 0.1, 0.2, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_baking_powder), new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_bacon), new FoodStockItemDetails(785, 0.0, 85.0, 5, 0)));
		
		db.save(new StockItemType(res.getString(R.string.type_beans), new FoodStockItemDetails(19, 2.8, 0.2, 1.6, 0)));
		
		db.save(new StockItemType(res.getString(R.string.type_beef_jerky), new FoodStockItemDetails(410, 11.0, 25.6, 33.2, 2.7)));
		
		db.save(new StockItemType(res.getString(R.string.type_turkey_jerky), new FoodStockItemDetails(286, 11.0, 1.8, 53.6, 2.5)));
		
		db.save(new StockItemType(res.getString(R.string.type_bp5), new FoodStockItemDetails(404, 61.5, 17.0, 14.7, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_canned_chicken), new FoodStockItemDetails(184, 0.8, 8.1, 25.3, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_canned_tuna), new FoodStockItemDetails(100, 0.0, 0.5, 24.0, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_canned_tuna_in_oil), new FoodStockItemDetails(189, 0.1, 9.0, 27.0, 0.4)));
		
		db.save(new StockItemType(res.getString(R.string.type_canned_salmon), new FoodStockItemDetails(144, 0.0, 6.28, 20.6, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_chockolate), new FoodStockItemDetails(542, 55.0, 32.0, 8.0, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_coffee), new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_corn), new FoodStockItemDetails(91, 12.2, 2.4, 2.9, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_corn_flakes), new FoodStockItemDetails(360, 86.7, 0.1, 6.7, 0.9)));

		db.save(new StockItemType(res.getString(R.string.type_corned_beef), new FoodStockItemDetails(242, 0.5, 16.0, 24.0, 1.6)));
		
		db.save(new StockItemType(res.getString(R.string.type_dry_yeast), new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_flour), new FoodStockItemDetails(347, 71.8, 10.0, 10.6, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_honey), new FoodStockItemDetails(327, 81.0, 0.0, 0.3, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_liver_sausage), new FoodStockItemDetails(355, 0.4, 30.7, 14.2, 0)));
		
		db.save(new StockItemType(res.getString(R.string.type_noodles), new FoodStockItemDetails(352, 71.0, 1.0, 13.5, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_oat_flakes), new FoodStockItemDetails(372, 58.7, 7.0, 13.5, 0.0)));

		db.save(new StockItemType(res.getString(R.string.type_peas), new FoodStockItemDetails(70, 9.0, 1.0, 6.2, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_rice), new FoodStockItemDetails(351, 78.0, 0.8, 7.2, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_rice_pudding), new FoodStockItemDetails(348, 78.0, 1.1, 7.3, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_salt), new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 100.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_sauerkraut), new FoodStockItemDetails(17, 0.8, 0.3, 1.5, 100.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_shredded_wheat), new FoodStockItemDetails(340, 80.0, 1.0, 6.1, 0.2)));

		db.save(new StockItemType(res.getString(R.string.type_sunflower_oil), new FoodStockItemDetails(891, 0.0, 99.0, 0.0, 100.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_sugar), new FoodStockItemDetails(400, 100.0, 0.0, 0.0, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_tea), new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0)));

		db.save(new StockItemType(res.getString(R.string.type_tomato_paste), new FoodStockItemDetails(104, 17.5, 0.4, 5.9, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_tuna), new FoodStockItemDetails(226, 0.0, 15.5, 21.5, 0.0)));
		
		db.save(new StockItemType(res.getString(R.string.type_vegetable_stock), new FoodStockItemDetails(2, 0.3, 0.1, 0.1 , 0.0)));
	}
	
	/**
	 * Each preset gets three lengths and one weight, every figure wrapped by a factory so it
	 * carries the spec that factory was built with; as with the food presets, this method does not
	 * look for existing rows.
	 */
	public void initializeNonFoodStockItemDetails(PersistenceManager db, Context ctx)
	{
		// Some constants for unit conversion
		MeasurementValue.ValueSpec lengthSpec = new MeasurementValue.ValueSpec( MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LENGTH, MetricLengthMeasurementSystem.Units.MILLIMETER.val());
		// The length spec is METRIC / LENGTH / MILLIMETER, so the spade's 1250.0, for example, is
		// read in that unit; the weight spec below is METRIC / WEIGHT / GRAMM.
		MeasurementSysFactory lengthFact = new MeasurementSysFactory(lengthSpec);
		
		MeasurementValue.ValueSpec weightSpec = new MeasurementValue.ValueSpec( MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val());
		MeasurementSysFactory weightFact = new MeasurementSysFactory(weightSpec);
		
		// Spade
		db.save(new StockItemType(ctx.getString(R.string.type_spade), new NonFoodStockItemDetails(lengthFact.val(1250.0), lengthFact.val(195.0), lengthFact.val(190.0), weightFact.val(2000.0))));
		
		// Military folding shovel
		db.save(new StockItemType(ctx.getString(R.string.type_military_folding_shovel), new NonFoodStockItemDetails(lengthFact.val(480.0), lengthFact.val(120.0), lengthFact.val(30.0), weightFact.val(650.0))));
		
		// Knife
		db.save(new StockItemType(ctx.getString(R.string.type_knife), new NonFoodStockItemDetails(lengthFact.val(199.0), lengthFact.val(35.0), lengthFact.val(18.0), weightFact.val(360.0))));
		
		// Torch
		db.save(new StockItemType(ctx.getString(R.string.type_torch), new NonFoodStockItemDetails(lengthFact.val(130.0), lengthFact.val(37.0), lengthFact.val(37.0), weightFact.val(100.0))));
		
		// Paracord
		db.save(new StockItemType(ctx.getString(R.string.type_paracord), new NonFoodStockItemDetails(lengthFact.val(1000.0), lengthFact.val(4.0), lengthFact.val(4.0), weightFact.val(6.0))));
		
		// Climbing rope
		db.save(new StockItemType(ctx.getString(R.string.type_climbing_rope), new NonFoodStockItemDetails(lengthFact.val(1000.0), lengthFact.val(10.0), lengthFact.val(10.0), weightFact.val(64.0))));
	}

	/**
	 * Saves five beverage presets; res.getString and ctx.getString resolve the same resource ids,
	 * since Context.getString delegates to its Resources.
	 */
	public void initializeBeverageStockItemDetails(PersistenceManager db, Context ctx)
	{
		Resources res = ctx.getResources();
		
		db.save(new StockItemType(res.getString(R.string.type_apple_juice), new BeverageStockItemDetails(44, 9, 0.2, 0.7, 0.01)));
		db.save(new StockItemType(res.getString(R.string.type_water), new BeverageStockItemDetails(0, 0, 0, 0, 0)));
		db.save(new StockItemType(res.getString(R.string.type_mineral_water), new BeverageStockItemDetails(0, 0, 0, 0, 0)));
		db.save(new StockItemType(res.getString(R.string.type_orange_juice), new BeverageStockItemDetails(44, 9, 0.2, 0.7, 0.01)));
		db.save(new StockItemType(ctx.getString(R.string.type_alcohol), new BeverageStockItemDetails(0, 0, 0, 0, 0)));
	}
	
	/**
	 * Seeds only when the StockItemType cursor reports zero rows, so even one existing type skips
	 * all three preset groups. The flag is set on this object only. This method never saves the
	 * configuration, so the caller must persist it for the flag to survive.
	 */
	public void initializeDatabase(PersistenceManager db, Context ctx)
	{
		Cursor c = null;
		
		try
		{
			c = db.getCursor(StockItemType.class);
			
			if ( c.getCount() == 0 )
			{
				initializeFoodStockItemDetails(db, ctx);
				initializeBeverageStockItemDetails(db, ctx);
				initializeNonFoodStockItemDetails(db, ctx);
			}
			
			// This is set even when types already existed. If getCursor or any seed call throws, it is
			// not reached and the flag keeps its old value.
			setTypesInitialized(true);
		}
		finally
		{
			// c is still null if getCursor threw, and the finally block runs on both paths.
			if ( c != null )
			{
				c.close();
			}
		}
	}
	
	public boolean isTypesInitialized() {
		return typesInitialized;
	}

	public void setTypesInitialized(boolean typesInitialized) {
		this.typesInitialized = typesInitialized;
	}
	
	public int getRatingStatus()
	{
		return ratingStatus;
	}

	/**
	 * Accepts any int with no check against the RatingStatus codes.
	 */
	public void setRatingStatus(int ratingStatus)
	{
		this.ratingStatus = ratingStatus;
	}
	
	/**
	 * Keeps only the instant from c.getTime(), so later changes to the passed Calendar do not
	 * reach the field and its time zone is dropped; null clears the alarm.
	 */
	public void setExpiryServiceAlarm(Calendar c)
	{
		if ( c == null )
		{
			runExpiryServiceAlarm = null;
		}
		else
		{
			runExpiryServiceAlarm = c.getTime();
		}
	}
	
	/**
	 * Builds a fresh GregorianCalendar in the default time zone on each call, so callers may
	 * modify the result without touching the stored Date; returns null while no alarm is set.
	 */
	public Calendar getExpiryServiceAlarm()
	{
		Calendar ret = null;
		
		if ( runExpiryServiceAlarm != null )
		{
			ret = new GregorianCalendar();
			ret.setTime(runExpiryServiceAlarm);
		}
		
		return ret;
	}

	public static class DbFactory implements t<StoreManagerConfiguration>
	{
		@Override
		public StoreManagerConfiguration create()
		{
			return new StoreManagerConfiguration();
		}
	}
}
