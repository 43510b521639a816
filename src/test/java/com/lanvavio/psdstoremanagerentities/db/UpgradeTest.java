/*
 * Robolectric tests that build databases with older entity packages (v1, v2, v4), store a small
 * container graph, close them, and then open the current MyHoardDBDescription so it must convert
 * the stored data. openCurrent records every status that the open reports into statuses. The tests
 * use these entries to check that an upgrade ran and that the last status is OPERATIONAL.
 * Converted values are compared with metric MeasurementValues built by metric(). The remaining
 * tests check that the description history returns each version for a given instance, and that
 * equal entities of the older packages hash alike.
 */
package com.lanvavio.psdstoremanagerentities.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.StatusInfo;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private Context context;
    /**
     * Collects statuses from every openCurrent call in one test, in the order they arrive, so the
     * last entry is the most recent status.
     */
    private final List<PersistenceManager.Status> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static int count(PersistenceManager pm, Class<?> type) {
        try (Cursor cursor = pm.getCursor(type)) {
            return cursor.getCount();
        }
    }

    private PersistenceManager openCurrent() {
        // The subscription is made before getDb, because a PublishSubject does not replay earlier
        // events; statuses sent while opening and upgrading would otherwise be lost.
        PublishSubject<StatusInfo> status = PublishSubject.create();
        status.subscribe(info -> statuses.add(info.getStatus()));
        return DbFactory.getInstance().getDb(context, new MyHoardDBDescription(), status);
    }

    private static MeasurementValue metric(MeasurementSysFactory.Type type, int unit, double value) {
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, type, unit, value);
    }

    @Test
    public void version4DatabaseIsConvertedToVersion5() {
        // The version 4 description is used directly, so the data below is stored in the old
        // layout.
        IDbDescription v4 = new com.lanvavio.psdstoremanagerentities.v4.db.MyHoardDBDescription();
        PersistenceManager old = DbFactory.getInstance().getDb(context, v4);
        com.lanvavio.psdstoremanagerentities.v4.StoreManagerConfiguration config =
                new com.lanvavio.psdstoremanagerentities.v4.StoreManagerConfiguration();
        config.initializeDatabase(old, context);
        // The configuration is saved after seeding the types; the type count is recorded so it can
        // be compared after conversion.
        old.save(config);
        int types = count(old, com.lanvavio.psdstoremanagerentities.v4.StockItemType.class);
        Query beverages = old.getQuery("stockitemtype_by_detail");
        beverages.setParameter("details", com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails.class);
        com.lanvavio.psdstoremanagerentities.v4.StockItemType juice =
                old.query(com.lanvavio.psdstoremanagerentities.v4.StockItemType.class, beverages).get(0);
        // Version 4 containers take a name and a path, and the root gets "/" for both.
        com.lanvavio.psdstoremanagerentities.v4.Container root = new com.lanvavio.psdstoremanagerentities.v4.Container("/", "/");
        com.lanvavio.psdstoremanagerentities.v4.Container cellar = new com.lanvavio.psdstoremanagerentities.v4.Container("Cellar");
        root.addSubContainer(cellar);
        // In version 4 the unit of account is a plain number (750) rather than a MeasurementValue.
        com.lanvavio.psdstoremanagerentities.v4.StockDefinition def =
                new com.lanvavio.psdstoremanagerentities.v4.StockDefinition(3, 750, juice);
        def.addItem(2);
        cellar.addStockDefinition(def);
        old.save(root);
        // The old manager is closed before the current description is opened.
        old.close();

        PersistenceManager pm = openCurrent();
        // An upgrade must report UPGRADINGDB and INFO somewhere, and OPERATIONAL as its final
        // status.
        assertTrue(statuses.contains(PersistenceManager.Status.UPGRADINGDB));
        assertTrue(statuses.contains(PersistenceManager.Status.INFO));
        assertEquals(PersistenceManager.Status.OPERATIONAL, statuses.get(statuses.size() - 1));
        assertEquals(types, count(pm, StockItemType.class));
        Container cellarNow = pm.loadFirst(Container.class).getSubContainers().get(0);
        assertEquals("Cellar", cellarNow.getName());
        StockDefinition defNow = cellarNow.getStockDefinitions().get(0);
        // The plain 750 of a beverage definition is expected back as 750 millilitres on the
        // definition and on each of its two items.
        MeasurementValue ml750 = metric(MeasurementSysFactory.Type.LIQUIDVOLUME,
                MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(), 750);
        assertEquals(ml750, defNow.getUnitOfAccount());
        assertEquals(2, defNow.getItems().size());
        for (StockItem item : defNow.getItems()) {
            assertEquals(ml750, item.getWeight());
        }
        // After conversion, the beverage type's details are read as FoodStockItemDetails, and its
        // old carbs number becomes a millilitre value with the same number.
        FoodStockItemDetails details = (FoodStockItemDetails) defNow.getType().getDetails();
        assertEquals(metric(MeasurementSysFactory.Type.LIQUIDVOLUME,
                MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(),
                ((com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails) juice.getDetails()).getCarbs()), details.getCarbs());
        pm.close();
    }

    /**
     * Works for any old type class: it queries types by a details class and returns the first
     * match; get(0) throws if none exists.
     */
    private <T> T firstFood(PersistenceManager old, Class<T> typeClass, Class<?> foodDetails) {
        Query food = old.getQuery("stockitemtype_by_detail");
        food.setParameter("details", foodDetails);
        return old.query(typeClass, food).get(0);
    }

    /** The definition in "Cellar" holds one item of 500 g, and the cellar's path is "/Cellar". */
    private void assertOneCellarOf500Grams() {
        // Opening the current description here triggers the conversion of whatever
        // saveCellarOf500Grams stored. The path "/Cellar" was never given when the old data was
        // saved, so it is expected to come from the conversion.
        PersistenceManager pm = openCurrent();
        assertEquals(PersistenceManager.Status.OPERATIONAL, statuses.get(statuses.size() - 1));
        Container cellar = pm.loadFirst(Container.class).getSubContainers().get(0);
        assertEquals("/Cellar", cellar.getPath());
        StockDefinition def = cellar.getStockDefinitions().get(0);
        MeasurementValue g500 = metric(MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val(), 500);
        assertEquals(g500, def.getUnitOfAccount());
        assertEquals(g500, def.getItems().get(0).getWeight());
        pm.close();
    }

    @Test
    public void version2DatabaseIsConvertedStepByStepToVersion5() {
        PersistenceManager old = DbFactory.getInstance().getDb(context, new com.lanvavio.psdstoremanagerentities.v2.db.DBDescription());
        // The version 2 configuration seeds the types but is not itself saved, unlike the version
        // 1 test.
        new com.lanvavio.psdstoremanagerentities.v2.StoreManagerConfiguration().initializeDatabase(old, context);
        saveCellarOf500Grams(old);
        assertOneCellarOf500Grams();
    }

    @Test
    public void version1DatabaseIsConvertedStepByStepToVersion5() {
        PersistenceManager old = DbFactory.getInstance().getDb(context, new com.lanvavio.psdstoremanagerentities.v1.db.DBDescription());
        com.lanvavio.psdstoremanagerentities.v1.StoreManagerConfiguration config = new com.lanvavio.psdstoremanagerentities.v1.StoreManagerConfiguration();
        // The version 1 configuration is both initialized and saved before the cellar is stored.
        config.initializeDatabase(old, context);
        old.save(config);
        saveCellarOf500Grams(old);
        assertOneCellarOf500Grams();
    }

    /** Saves (and closes) a version 1 or 2 database's root with "Cellar": a definition of 500 with one item. */
    private void saveCellarOf500Grams(PersistenceManager old) {
        // The graph is built with version 2 entity classes even when old was opened with the
        // version 1 description.
        com.lanvavio.psdstoremanagerentities.v2.StockItemType food = firstFood(old,
                com.lanvavio.psdstoremanagerentities.v2.StockItemType.class, com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails.class);
        com.lanvavio.psdstoremanagerentities.v2.Container root = new com.lanvavio.psdstoremanagerentities.v2.Container("/");
        com.lanvavio.psdstoremanagerentities.v2.Container cellar = new com.lanvavio.psdstoremanagerentities.v2.Container("Cellar");
        root.addSubContainer(cellar);
        // The plain number 500 is expected to become 500 g after conversion, because the chosen
        // type has food details.
        com.lanvavio.psdstoremanagerentities.v2.StockDefinition def = new com.lanvavio.psdstoremanagerentities.v2.StockDefinition(2, 500, food);
        def.addItem(new com.lanvavio.psdstoremanagerentities.v2.StockItem(food));
        cellar.addStockDefinition(def);
        old.save(root);
        old.close();
    }

    @Test
    public void historyGivesEachVersionForTheAskedInstance() {
        // For every version from 1 to 5, asking for instance 2 yields a description with instance
        // 2 and the file name "storemanager_2.db".
        for (int version = 1; version <= 5; version++) {
            IDbDescription description = new MyHoardDBDescription().getDbHistory().getDbDescription(version, 2);
            assertEquals(Integer.valueOf(2), description.getInstance());
            assertEquals("storemanager_2.db", description.getName());
        }
    }

    private static void assertHashAlike(Object one, Object other) {
        // Equality alone is not enough; equal objects must also give equal hash codes.
        assertEquals(one, other);
        assertEquals(one.hashCode(), other.hashCode());
    }

    /** Equal entities of versions 2-4 hash alike, whatever their items, units or time of day; items without destination hash and print. */
    @Test
    public void olderEntitiesHashWhatTheyCompare() {
        com.lanvavio.psdstoremanagerentities.v2.StockItemType type2 = new com.lanvavio.psdstoremanagerentities.v2.StockItemType("Rice", "");
        // def2 holds one item and is compared with an empty definition, so items are not part of
        // equality or hashing.
        com.lanvavio.psdstoremanagerentities.v2.StockDefinition def2 = new com.lanvavio.psdstoremanagerentities.v2.StockDefinition(2, 500, type2);
        def2.addItem(new com.lanvavio.psdstoremanagerentities.v2.StockItem(type2));
        assertHashAlike(def2, new com.lanvavio.psdstoremanagerentities.v2.StockDefinition(2, 500, type2));
        Date noon = new GregorianCalendar(2024, Calendar.JANUARY, 5, 12, 0).getTime();
        // The two details differ by 1 ms in their date and must still compare and hash alike.
        assertHashAlike(new com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails(1, 0, 0, 0, 0, noon),
                new com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails(1, 0, 0, 0, 0, new Date(noon.getTime() + 1)));

        // One version 4 type is shared by the version 3 and version 4 definitions below.
        com.lanvavio.psdstoremanagerentities.v4.StockItemType rice = new com.lanvavio.psdstoremanagerentities.v4.StockItemType("Rice", "");
        com.lanvavio.psdstoremanagerentities.v3.StockDefinition def3 = new com.lanvavio.psdstoremanagerentities.v3.StockDefinition(2, 500, rice);
        def3.addItem(2);
        com.lanvavio.psdstoremanagerentities.v3.Container cellar3 = new com.lanvavio.psdstoremanagerentities.v3.Container("Cellar", "/Cellar");
        assertHashAlike(def3, new com.lanvavio.psdstoremanagerentities.v3.StockDefinition(2, 500, rice));
        // The two items differ only in their definition's unit (500 and 750), yet they must
        // compare and hash alike.
        assertHashAlike(new com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem(cellar3, def3),
                new com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem(cellar3, new com.lanvavio.psdstoremanagerentities.v3.StockDefinition(2, 750, rice)));
        com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem loose3 = new com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem(def3);
        // An item with no container must still hash, so it can be found in a HashSet, and must
        // print its destination as null.
        assertTrue(new HashSet<>(List.of(loose3)).contains(loose3));
        assertTrue(loose3.toString().contains("destinationPath=null"));

        // The same checks repeated with version 4 entities.
        com.lanvavio.psdstoremanagerentities.v4.StockDefinition def4 = new com.lanvavio.psdstoremanagerentities.v4.StockDefinition(2, 500, rice);
        def4.addItem(2);
        com.lanvavio.psdstoremanagerentities.v4.Container cellar4 = new com.lanvavio.psdstoremanagerentities.v4.Container("Cellar", "/Cellar");
        assertHashAlike(def4, new com.lanvavio.psdstoremanagerentities.v4.StockDefinition(2, 500, rice));
        assertHashAlike(new com.lanvavio.psdstoremanagerentities.v4.ShoppingListItem(cellar4, def4),
                new com.lanvavio.psdstoremanagerentities.v4.ShoppingListItem(cellar4, new com.lanvavio.psdstoremanagerentities.v4.StockDefinition(2, 750, rice)));
        com.lanvavio.psdstoremanagerentities.v4.ShoppingListItem loose4 = new com.lanvavio.psdstoremanagerentities.v4.ShoppingListItem(def4);
        assertTrue(new HashSet<>(List.of(loose4)).contains(loose4));
        assertTrue(loose4.toString().contains("destinationPath=null"));
    }
}
