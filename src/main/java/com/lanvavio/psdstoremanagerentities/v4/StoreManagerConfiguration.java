/*
 * Single configuration record for household settings: person count, daily calorie and litre
 * consumption, a flag telling whether stock item types were seeded, and an optional expiry-service
 * alarm time. Besides getters and setters, it seeds the database. initializeDatabase runs the
 * food, beverage and non-food routines in that order. Each routine builds StockItemType objects
 * named from Android string resources, gives each a fresh details object and passes it to
 * PersistenceManager.save; only after all three does initializeDatabase set typesInitialized. The
 * alarm is stored as a Date and exposed as a Calendar, converted on each get and set.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import android.content.Context;
import android.content.res.Resources;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.psdstoremanagerentities.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StoreManagerConfiguration.DbFactory.class)
public class StoreManagerConfiguration implements s
{
  public final static String FLD_PERSONCOUNT = "personCount";
  public final static String FLD_CONSUMEDCALORIES = "consumedCaloriesPerDay";
  public final static String FLD_CONSUMEDLITRES = "consumedLitresPerDay";
  public final static String FLD_TYPES_INITIALIZED = "typesInitialized";
  public final static String FLD_RUNEXPIRYSERVICEALARM = "runExpiryServiceAlarm";
    
  /**
   * Package-private, unlike the other fields, and read and written through getDbId and setDbId.
   */
  i<StoreManagerConfiguration> dbId;

  /**
   * Any newly built object, including one from DbFactory, starts with 1 person, 2600 per day and
   * 1.8 per day until a setter changes them.
   */
  @DbField(id = FLD_PERSONCOUNT)
  private long personCount = 1;

  @DbField(id = FLD_CONSUMEDCALORIES)
  private long consumedCaloriesPerday = 2600;
    
  @DbField(id = FLD_CONSUMEDLITRES)
  private double consumedLitresPerday = 1.8;

  /**
   * Stays false until initializeDatabase has run all three seeding routines; if any save call
   * throws, control leaves before the flag is set.
   */
  @DbField(id = FLD_TYPES_INITIALIZED)
  private boolean typesInitialized;

  /**
   * Null means no alarm time is set, and getExpiryServiceAlarm then returns null.
   */
  @DbField(id= FLD_RUNEXPIRYSERVICEALARM)
  private Date runExpiryServiceAlarm;

  public StoreManagerConfiguration() 
  {
  }
    
  public long getConsumedCaloriesPerday()
  {
    return consumedCaloriesPerday;
  }
    
  public double getConsumedLitresPerday()
  {
    return consumedLitresPerday;
  }

  @Override
  public i<StoreManagerConfiguration> getDbId() 
  {
    return dbId;
  }

  /**
   * Builds a new GregorianCalendar in the default time zone on each call, so changes to the
   * returned object do not reach the stored Date; returns null when no alarm is stored.
   */
  public Calendar getExpiryServiceAlarm()
  {
    Calendar cExpiryServiceAlarm = null;

    if(this.runExpiryServiceAlarm != null)
    {
      cExpiryServiceAlarm = new GregorianCalendar();
      cExpiryServiceAlarm.setTime(this.runExpiryServiceAlarm);
    }

    return cExpiryServiceAlarm;
  }

  public long getPersonCount()
  {
    return personCount;
  }
    
  /**
   * Saves five beverage types, each with its own BeverageStockItemDetails; apple and orange juice
   * pass the same argument values, and water, mineral water and alcohol pass zeros.
   */
  public void initializeBeverageStockItemDetails(PersistenceManager db, Context context)
  {
      // JUICE
      Resources res = context.getResources();
      StockItemDetails appleJuicedetail = new BeverageStockItemDetails(44, 9, 0.2, 0.7, 0.01);
      db.save(new StockItemType(res.getString(R.string.type_apple_juice), appleJuicedetail));
      
      // WATER
      StockItemDetails waterDetails = new BeverageStockItemDetails(0, 0, 0.0, 0.0, 0.0);
      db.save(new StockItemType(res.getString(R.string.type_water), waterDetails));

      // MINERAL WATER
      StockItemDetails mineralwaterdetail = new BeverageStockItemDetails(0, 0, 0.0, 0.0, 0.0);
      db.save(new StockItemType(res.getString(R.string.type_mineral_water), mineralwaterdetail));
      
      // ORANGE JUICE
      StockItemDetails orangeJuicedetail = new BeverageStockItemDetails(44, 9, 0.2, 0.7, 0.01);
      db.save(new StockItemType(res.getString(R.string.type_orange_juice), orangeJuicedetail));

      // ALCOHOL
      StockItemDetails alcoholdetail = new BeverageStockItemDetails(0, 0, 0.0, 0.0, 0.0);
      // context.getString resolves the same resource as the res.getString calls above, since
      // Context.getString reads through getResources().
      db.save(new StockItemType(context.getString(R.string.type_alcohol), alcoholdetail));

  }
  
  /**
   * This method never reads typesInitialized, so calling it again runs every save again. Setting
   * the flag changes only this object; nothing here saves the configuration itself.
   */
  public void initializeDatabase(PersistenceManager db, Context context)
  {
    initializeFoodStockItemDetails(db, context);
    initializeBeverageStockItemDetails(db, context);
    initializeNonFoodStockItemDetails(db, context);
      
    setTypesInitialized(true);
  }
  
  /**
   * Saves 34 food types, each as a new StockItemType with its own new FoodStockItemDetails; no
   * details object is shared between two types.
   */
  public void initializeFoodStockItemDetails(PersistenceManager db, Context context)
  {
     
    // APPLE PUREE
    Resources res = context.getResources();
    // Resources are fetched once and reused for every name lookup in this method. Integer literals
    // such as 85 (bacon) sit in positions where other entries pass 0.2, so Java widens them to
    // double.
    StockItemDetails applePureedetail = new FoodStockItemDetails(72, 17.0, 0.1, 0.2, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_apple_puree), applePureedetail));
    
    // BAKING POWDER
    StockItemDetails bakingPowderdetail = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_baking_powder), bakingPowderdetail));
    
    // BACON
    StockItemDetails bacondetail = new FoodStockItemDetails(785, 0.0, 85, 5, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_bacon), bacondetail));
    
    // BEANS
    StockItemDetails beansdetail = new FoodStockItemDetails(19, 2.8, 0.2, 1.6, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_beans), beansdetail));
    
    // BEEF JERKY
    StockItemDetails beefJerkydetail = new FoodStockItemDetails(410, 11.0, 25.6, 33.2, 2.7);
    db.save(new StockItemType(res.getString(R.string.type_beef_jerky), beefJerkydetail));

    // TURKEY JERKY
    StockItemDetails turkeyJerkydetail = new FoodStockItemDetails(286, 11.0, 1.8, 53.6, 2.5);
    db.save(new StockItemType(res.getString(R.string.type_turkey_jerky), turkeyJerkydetail));

    //BP5
    StockItemDetails bp5detail = new FoodStockItemDetails(404, 61.5, 17.0, 14.7, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_bp5), bp5detail));
    
    // CANNED CHICKEN
    StockItemDetails cannedChickendetail = new FoodStockItemDetails(184, 0.8, 8.1, 25.3, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_canned_chicken), cannedChickendetail));
    
    // CANNED TUNA
    StockItemDetails cannedTunadetail = new FoodStockItemDetails(100, 0.0, .5, 24, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_canned_tuna), cannedTunadetail));
    
    // CANNED TUNA IN OIL
    StockItemDetails cannedTunaInOildetail = new FoodStockItemDetails(189, .1, 9, 27, 0.4);
    db.save(new StockItemType(res.getString(R.string.type_canned_tuna_in_oil), cannedTunaInOildetail));
    
    // CANNED SALMON
    StockItemDetails cannedSalmondetail = new FoodStockItemDetails(144, 0.0, 6.28, 20.6, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_canned_salmon), cannedSalmondetail));

    // CHOCKOLATE
    StockItemDetails chockolatedetail = new FoodStockItemDetails(542, 55, 32, 8, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_chockolate), chockolatedetail));

    // COFFEE
    StockItemDetails coffeedetail = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_coffee), coffeedetail));
    
    // CORN
    StockItemDetails cornDetail = new FoodStockItemDetails(91, 12.2, 2.4, 2.9, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_corn), cornDetail));
    
    // CORN FLAKES
    StockItemDetails cornFlakesdetail = new FoodStockItemDetails(360, 86.7, 0.1, 6.7, 0.9);
    db.save(new StockItemType(res.getString(R.string.type_corn_flakes), cornFlakesdetail));

    // CORNED BEEF
    StockItemDetails corndBeefdetail = new FoodStockItemDetails(242, 0.5, 16, 24, 1.6);
    db.save(new StockItemType(res.getString(R.string.type_corned_beef), corndBeefdetail));

    // DRY YEAST
    StockItemDetails dryYeastdetails = new FoodStockItemDetails(0, 0, 0, 0, 0);
    db.save(new StockItemType(res.getString(R.string.type_dry_yeast), dryYeastdetails));
    
    // FLOUR
    StockItemDetails flourdetail = new FoodStockItemDetails(347, 71.8, 10, 10.6, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_flour), flourdetail));

    // HONEY
    StockItemDetails honeydetail = new FoodStockItemDetails(327, 81, 0.0, 0.3, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_honey), honeydetail));
  
    // LIVER SAUSAGE
    StockItemDetails liverSausagedetail = new FoodStockItemDetails(355, 0.4, 30.7, 14.2, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_liver_sausage), liverSausagedetail));

    // NOODLES
    StockItemDetails noodlesdetail = new FoodStockItemDetails(352, 71, 1.0, 13.5, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_noodles), noodlesdetail));

    // OAT FLAKES
    StockItemDetails oatFlakesdetail = new FoodStockItemDetails(372, 58.7, 7, 13.5, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_oat_flakes), oatFlakesdetail));

    // PEAS
    StockItemDetails peasdetail = new FoodStockItemDetails(70, 9, 1, 6.2, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_peas), peasdetail));

    // RICE
    StockItemDetails ricedetail = new FoodStockItemDetails(351, 78, 0.8, 7.2, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_rice), ricedetail));

    // RICE PUDDING
    StockItemDetails ricePuddingdetail = new FoodStockItemDetails(348, 78, 1.1, 7.3, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_rice_pudding), ricePuddingdetail));

    // SALT
    StockItemDetails saltdetail = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 100.0);
    // Salt, sauerkraut and sunflower oil are the only food entries that pass 100.0 as the last
    // argument.
    db.save(new StockItemType(res.getString(R.string.type_salt), saltdetail));
    
    // SAUERKRAUT
    StockItemDetails sauerkrautDetail = new FoodStockItemDetails(17, .8, .3, 1.5, 100.0);
    db.save(new StockItemType(res.getString(R.string.type_sauerkraut), sauerkrautDetail));
    
    // SHREDDED WHEAT
    StockItemDetails shreddedWheatdetail = new FoodStockItemDetails(340, 80, 1.0, 6.1, 0.2);
    db.save(new StockItemType(res.getString(R.string.type_shredded_wheat), shreddedWheatdetail));

    // sunflower oil
    StockItemDetails sunflowerOildetail = new FoodStockItemDetails(891, 0, 99, 0, 100.0);
    db.save(new StockItemType(res.getString(R.string.type_sunflower_oil), sunflowerOildetail));
    
    // SUGAR
    StockItemDetails sugardetail = new FoodStockItemDetails(400, 100, 0.0, 0.0, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_sugar), sugardetail));
    
    // TEA
    StockItemDetails teadetail = new FoodStockItemDetails(0, 0.0, 0.0, 0.0, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_tea), teadetail));
    
    // TOMATO PASTE
    StockItemDetails tomatoPastedetail = new FoodStockItemDetails(104, 17.5, .4, 5.9, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_tomato_paste), tomatoPastedetail));
    
    // TUNA
    StockItemDetails tunandetail = new FoodStockItemDetails(226, 0.0, 15.5, 21.5, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_tuna), tunandetail));
    
    // VEGETABLE STOCK (LIQUID)
    StockItemDetails vegetableStockdetail = new FoodStockItemDetails(2, 0.3, 0.1, 0.1, 0.0);
    db.save(new StockItemType(res.getString(R.string.type_vegetable_stock), vegetableStockdetail));
  }
  
  /**
   * tmpStockItemDetails is reassigned, yet each type receives the distinct object created just
   * before its db.save call.
   */
  public void initializeNonFoodStockItemDetails(PersistenceManager db, Context context)
  {     
    // A single Resources lookup serves all six names below.
    Resources res = context.getResources();
      
    // Spade
    StockItemDetails tmpStockItemDetails = new NonFoodStockItemDetails(1250, 35 + 160, 35 + 155, 2000);
    // The sums in the arguments are evaluated before the call: 35 + 160 gives 195 and 35 + 155
    // gives 190.
    db.save(new StockItemType(res.getString(R.string.type_spade), tmpStockItemDetails));

    // Military folding shovel
    tmpStockItemDetails = new NonFoodStockItemDetails(480, 90 + 30, 15+15, 100 + 450 + 100);
    // Here 90 + 30 gives 120, 15 + 15 gives 30 and 100 + 450 + 100 gives 650.
    db.save(new StockItemType(res.getString(R.string.type_military_folding_shovel), tmpStockItemDetails));

    // Knife
    tmpStockItemDetails = new NonFoodStockItemDetails(199, 35, 18, 360);
    db.save(new StockItemType(res.getString(R.string.type_knife), tmpStockItemDetails));

    // Torch
    tmpStockItemDetails = new NonFoodStockItemDetails(130, 37, 37, 100);
    db.save(new StockItemType(res.getString(R.string.type_torch), tmpStockItemDetails));

    // Paracord
    tmpStockItemDetails = new NonFoodStockItemDetails(1000, 4, 4, 6);
    db.save(new StockItemType(res.getString(R.string.type_paracord), tmpStockItemDetails));

    // Climbing rope
    tmpStockItemDetails = new NonFoodStockItemDetails(1000, 10, 10, 64);
    db.save(new StockItemType(res.getString(R.string.type_climbing_rope), tmpStockItemDetails));
  }
  
  /**
   * Returns the stored flag; initializeDatabase sets it but never reads it.
   */
  public boolean isTypesInitialized() {
    return typesInitialized;
  }

  public void setConsumedCaloriesPerday(long consumedCaloriesPerday)
  {
      this.consumedCaloriesPerday = consumedCaloriesPerday;
  }
    
  public void setConsumedLitresPerday(double consumedLitresPerday)
  {
      this.consumedLitresPerday = consumedLitresPerday;
  }

  @Override
  public <T extends s> void setDbId(i<T> id) 
  {
      // Generics are erased, so this cast does no runtime check and any id passed in is stored.
      this.dbId = (i<StoreManagerConfiguration>) id;
  }

  /**
   * A null Calendar clears the alarm. Otherwise only the instant is kept as a Date, so the
   * Calendar's time zone is dropped and later edits to the passed Calendar leave the stored value
   * unchanged.
   */
  public void setExpiryServiceAlarm(Calendar cExpiryServiceAlarm)
  {
    if(cExpiryServiceAlarm == null)
      this.runExpiryServiceAlarm = null;
    else
      this.runExpiryServiceAlarm = cExpiryServiceAlarm.getTime();
  }

  /**
   * Accepts any value without a range check; zero or a negative count is stored as given, as with
   * the two consumption setters.
   */
  public void setPersonCount(long personCount)
  {
      this.personCount = personCount;
  }
  
  public void setTypesInitialized(boolean typesInitialized) {
    this.typesInitialized = typesInitialized;
  }

  /**
   * Builds a default configuration with 1 person, 2600 and 1.8 per day, the flag false and no
   * alarm; it is the factoryType named in the class's DbFactory annotation.
   */
  public static class DbFactory implements t<StoreManagerConfiguration>
  {

    @Override
    public StoreManagerConfiguration create() {
      return new StoreManagerConfiguration();
    }

  }


}
