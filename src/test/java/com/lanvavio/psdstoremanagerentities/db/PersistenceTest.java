/*
 * Robolectric tests that open the current database description through DbFactory before each test
 * and close it after each one. They cover saving and reloading the container graph, named and
 * builder-made queries, shopping-list counts, and equality and hash rules. makeStock saves three
 * item types and a root container holding "Pantry" with a rice and a juice definition. It also
 * fills the shared fields that later assertions read, so each test that uses those fields calls
 * makeStock first. Used-by dates are set relative to the current time, so expected values are read
 * back from the saved items rather than written as fixed numbers.
 */
package com.lanvavio.psdstoremanagerentities.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLengthMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.USWeightAvoirdupoisMeasurementSystem;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ContainerNameView;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000. The long literal makes days * DAY in
     * daysFromNow a long product; in int arithmetic 25 days (2,160,000,000) would already
     * overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The fields from context to pm are set per test by openFreshDatabase; the fields after them
     * stay null until makeStock runs.
     */
    private Context context;
    private PersistenceManager pm;
    private StockItemType rice;
    private StockItemType juice;
    private StockItemType knife;
    private Container pantry;
    private StockDefinition riceDef;
    private StockDefinition juiceDef;

    @Before
    public void openFreshDatabase() {
        context = RuntimeEnvironment.getApplication();
        // Every test gets its manager from the same DbFactory call for the current description,
        // using the Robolectric application as context.
        pm = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());
    }

    @After
    public void close() {
        // Releases the manager that openFreshDatabase obtained, after every test.
        pm.close();
    }

    private static MeasurementValue grams(double value) {
        // Builds a metric weight value whose unit id is GRAMM; tests compare units of account
        // against these values with equals.
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT,
                MetricWeightMeasurementSystem.Units.GRAMM.val(), value);
    }

    private static MeasurementValue mm(double value) {
        // Same as grams, but a metric length in millimetres; it is used only for the knife's
        // dimensions.
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LENGTH,
                MetricLengthMeasurementSystem.Units.MILLIMETER.val(), value);
    }

    private static Date daysFromNow(int days) {
        // Negative days give a past date: daysFromNow(-1) is now minus 86,400,000 ms.
        return new Date(System.currentTimeMillis() + days * DAY);
    }

    /** Root "/" with "Pantry": rice (two items, expired yesterday and in ten days) and juice (one item in five days). */
    private Container makeStock() {
        rice = new StockItemType("Rice", new FoodStockItemDetails(350, 77, 1, 7, 0));
        juice = new StockItemType("Juice", new BeverageStockItemDetails(44, 9, 0.2, 0.7, 0.01));
        // The knife gets non-food details of three lengths and a weight, and it is not placed in
        // any definition.
        knife = new StockItemType("Knife", new NonFoodStockItemDetails(mm(199), mm(35), mm(18), grams(360)));
        // The three types are saved on their own before the container graph that refers to them.
        pm.save(rice);
        pm.save(juice);
        pm.save(knife);
        Container root = new Container("/");
        pantry = new Container("Pantry");
        root.addSubContainer(pantry);
        riceDef = new StockDefinition(4, grams(500), rice);
        // The next two lines read items 0 and 1 after addItem(2). Item 0 is already expired, and
        // item 1 is ten days ahead; the expiry tests depend on this split.
        riceDef.addItem(2);
        riceDef.getItems().get(0).setUsedByDate(daysFromNow(-1));
        riceDef.getItems().get(1).setUsedByDate(daysFromNow(10));
        // Juice is counted in US ounces while rice is in grams, so one pantry mixes measurement
        // systems.
        juiceDef = new StockDefinition(6, new MeasurementValue(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.WEIGHT,
                USWeightAvoirdupoisMeasurementSystem.Units.OUNCE.val(), 12), juice);
        juiceDef.addItem(1);
        juiceDef.getItems().get(0).setUsedByDate(daysFromNow(5));
        pantry.addStockDefinition(riceDef);
        pantry.addStockDefinition(juiceDef);
        // Only the root is saved; containerGraphComesBackEqual loads the pantry, definitions and
        // items back, so this one save reaches the whole graph.
        pm.save(root);
        return root;
    }

    private int count(Class<?> type) {
        // try-with-resources closes the cursor once the row count has been read.
        try (Cursor cursor = pm.getCursor(type)) {
            return cursor.getCount();
        }
    }

    private static List<String> typeNames(List<StockItem> items) {
        List<String> names = new ArrayList<>();
        for (StockItem item : items) {
            // Each entry is "Name@millis", so one list equality checks both which items came back
            // and their order.
            names.add(item.getType().getName() + "@" + item.getUsedByDate().getTime());
        }
        return names;
    }

    @Test
    public void initializeDatabaseSeedsTheTypesOnce() {
        // initializeDatabase runs twice. The count stays at 45, so the second run adds no
        // duplicate types; 5 of the 45 carry beverage details.
        new StoreManagerConfiguration().initializeDatabase(pm, context);
        assertEquals(45, count(StockItemType.class));

        new StoreManagerConfiguration().initializeDatabase(pm, context);
        assertEquals(45, count(StockItemType.class));
        int beverages = 0;
        for (StockItemType type : pm.loadAll(StockItemType.class, pm.getCursor(StockItemType.class))) {
            beverages += type.getDetails() instanceof BeverageStockItemDetails ? 1 : 0;
        }
        assertEquals(5, beverages);
    }

    @Test
    public void containerGraphComesBackEqual() {
        Container root = makeStock();

        Container loaded = pm.loadFirst(Container.class);
        assertEquals(root, loaded);
        Container loadedPantry = loaded.getSubContainers().get(0);
        assertEquals(pantry, loadedPantry);
        StockDefinition loadedRice = loadedPantry.getStockDefinitions().get(0);
        assertEquals(riceDef.getItems(), loadedRice.getItems());
        assertEquals(grams(500), loadedRice.getUnitOfAccount());
        // the definition and its items share one unit of account, as StockDefinition.addItem made them
        assertSame(loadedRice.getUnitOfAccount(), loadedRice.getItems().get(0).getWeight());
        assertEquals(juiceDef.getUnitOfAccount(), loadedPantry.getStockDefinitions().get(1).getUnitOfAccount());
        assertEquals(juice.getDetails(), loadedPantry.getStockDefinitions().get(1).getType().getDetails());
        // The knife is in no definition, so it is loaded directly by its database id to check that
        // its non-food details survive.
        assertEquals(knife.getDetails(), pm.load(StockItemType.class, knife.getDbId().getId()).getDetails());
        // loadParent on a definition yields its container; on the root it yields null.
        assertEquals("Pantry", pm.loadParent(Container.class, loadedRice).getName());
        assertNull(pm.loadParent(Container.class, loaded));
    }

    @Test
    public void expiryQueryFindsItemsUsedByTheDateInDateOrder() {
        makeStock();
        Query query = pm.getQuery(StockItem.QUERY_STOCKITEMEXPIRY);
        // Cutoff six days ahead: rice item 0 (−1 day) and the juice item (+5) qualify, but rice
        // item 1 (+10) does not. The expected order, rice then juice, is by ascending date.
        query.setParameter("usedByDate", daysFromNow(6));
        assertEquals(List.of("Rice@" + riceDef.getItems().get(0).getUsedByDate().getTime(),
                "Juice@" + juiceDef.getItems().get(0).getUsedByDate().getTime()), typeNames(pm.query(StockItem.class, query)));
    }

    @Test
    public void typeByDetailsQueryMatchesTheDetailsClass() {
        makeStock();
        Query query = pm.getQuery("stockitemtype_by_detail");
        // The parameter is a details class rather than an instance; only the juice type is
        // expected to match.
        query.setParameter("details", BeverageStockItemDetails.class);
        List<StockItemType> beverages = pm.query(StockItemType.class, query);
        assertEquals(1, beverages.size());
        assertEquals("Juice", beverages.get(0).getName());
    }

    @Test
    public void expiredItemsOfOneDefinitionQuery() {
        makeStock();
        // With now as the cutoff, only rice item 0 (yesterday) is expired; the juice definition's
        // single item, five days ahead, yields an empty result.
        Query query = new AllExpiredStockItemsInCertainStockDefinitionQueryBuilder().createQuery(pm, riceDef, new Date());
        assertEquals(List.of(riceDef.getItems().get(0)), pm.query(StockItem.class, query));
        assertEquals(0, pm.query(StockItem.class,
                new AllExpiredStockItemsInCertainStockDefinitionQueryBuilder().createQuery(pm, juiceDef, new Date())).size());
    }

    @Test
    public void sameTypeAndWeightQueryFindsOnlyTheMatchingDefinition() {
        makeStock();
        // A second rice definition of 1000 g sits in the same pantry, so the query must tell
        // definitions apart by weight and not just by type.
        StockDefinition kilo = new StockDefinition(1, grams(1000), rice);
        pantry.addStockDefinition(kilo);
        pm.save(pantry);
        // wanted is never saved and serves only as the pattern; the match is checked by database
        // id against riceDef.
        StockDefinition wanted = new StockDefinition(1, grams(500), rice);
        Query query = new SameTypeAndWeightStockDefinitionQueryBuilder().createQuery(pm, pantry, wanted);
        List<StockDefinition> found = pm.query(StockDefinition.class, query);
        assertEquals(1, found.size());
        assertEquals(riceDef.getDbId(), found.get(0).getDbId());
    }

    @Test
    public void expiredItemsOrderedQuerySortsByTypeName() {
        makeStock();
        // ExpiredItem rows are saved rice first, but the query returns juice first, showing that
        // it sorts by type name rather than by save order.
        pm.save(new ExpiredItem(pantry, riceDef, riceDef.getItems().get(0)));
        pm.save(new ExpiredItem(pantry, juiceDef, juiceDef.getItems().get(0)));
        List<ExpiredItem> expired = pm.query(ExpiredItem.class, pm.getQuery(ExpiredStockItemsOrderedQueryBuilder.QUERY_ID));
        assertEquals("Juice", expired.get(0).getParentStockDef().getType().getName());
        assertEquals("Rice", expired.get(1).getParentStockDef().getType().getName());
    }

    @Test
    public void shoppingListQueriesSplitTheItemsByDetails() {
        makeStock();
        ShoppingList list = new ShoppingList();
        list.setName("Weekly");
        // Four items are added: two rice (food), one juice (beverage) and one knife (non-food),
        // which gives the counts 2, 1 and 1 checked after reloading.
        list.addItem(new ShoppingListItem(pantry, new StockDefinition(2, grams(500), rice)));
        list.addItem(new ShoppingListItem(new StockDefinition(3, grams(750), juice)));
        list.addItem(new ShoppingListItem(new StockDefinition(1, grams(360), knife)));
        list.addItem(new ShoppingListItem(new StockDefinition(1, grams(1000), rice)));
        pm.save(list);

        ShoppingList loaded = pm.load(ShoppingList.class, list.getDbId().getId());
        assertEquals(2, loaded.getFoodItemsCount());
        assertEquals(1, loaded.getBeverageItemsCount());
        assertEquals(1, loaded.getNonFoodItemsCount());
        Query beverages = pm.getQuery(AllBeverageStockItemsOfShoppingListQueryBuilder.QUERY_ID);
        // The beverage query is bound to this list as its parent; a quota of 3 identifies the
        // juice item in the result.
        beverages.setParent(list);
        assertEquals(3, pm.query(ShoppingListItem.class, beverages).get(0).getStockDef().getQuota());
    }

    @Test
    public void equalItemsAndDefinitionsHashAlikeAndPrintWithoutDestination() {
        makeStock();
        ShoppingListItem item = new ShoppingListItem(pantry, new StockDefinition(2, grams(500), rice));
        // The two items differ only in unit (500 g and 1000 g), yet they compare and hash alike.
        // Likewise noIds has no items but equals riceDef, which holds two.
        ShoppingListItem otherUnit = new ShoppingListItem(pantry, new StockDefinition(2, grams(1000), rice));
        assertEquals(item, otherUnit);
        assertEquals(item.hashCode(), otherUnit.hashCode());
        StockDefinition noItems = new StockDefinition(4, grams(500), rice);
        assertEquals(riceDef, noItems);
        assertEquals(riceDef.hashCode(), noItems.hashCode());
        // An item built without a container prints its missing destination as null.
        assertTrue(new ShoppingListItem(riceDef).toString().contains("destinationPath=null"));
    }

    @Test
    public void typeQueryOfAShoppingListLeavesOtherListsOut() {
        makeStock();
        ShoppingList weekly = new ShoppingList();
        // Both lists hold a rice item and differ only in quota (2 and 5), so a quota of 2 in the
        // result shows that other's item was left out.
        weekly.addItem(new ShoppingListItem(new StockDefinition(2, grams(500), rice)));
        ShoppingList other = new ShoppingList();
        other.addItem(new ShoppingListItem(new StockDefinition(5, grams(500), rice)));
        pm.save(weekly);
        pm.save(other);
        Query food = new ShoppingListAllItemsOfCertainTypeQueryBuilder().createQuery(pm, weekly, FoodStockItemDetails.class);
        List<ShoppingListItem> found = pm.query(ShoppingListItem.class, food);
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).getStockDef().getQuota());
    }

    @Test
    public void configurationAndNameViewReadWhatIsStored() {
        // A new configuration reports MIXED as its measurement system without touching the
        // database.
        assertEquals(MeasurementSysFactory.System.MIXED, new StoreManagerConfiguration().getMeasurementSystem());
        Container cellar = new Container("Cellar");
        cellar.setDescription("Dry goods");
        // The cellar is saved alone, and its description is read back through ContainerNameView
        // using the same id.
        pm.save(cellar);
        assertEquals("Dry goods", pm.load(ContainerNameView.class, cellar.getDbId().getId()).getDescription());
    }

}
