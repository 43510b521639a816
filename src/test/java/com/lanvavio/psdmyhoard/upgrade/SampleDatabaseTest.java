/*
 * Tests how the app handles databases of older, current and newer schema versions, and the export
 * and import commands. Sample databases are written by CommandService, run directly as an intent
 * service with string extras. They are opened through DbFactory with the description of their
 * version to count the rows of each entity. Opening the file with the current
 * MyHoardDBDescription, or starting MainActivity, upgrades it; the tests then compare row counts
 * and check measurement types and units on the upgraded data. The After hook resets RxJavaPlugins,
 * because one test installs an error handler there, and closes the activity's database.
 */
package com.lanvavio.psdmyhoard.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.google.common.io.Files;
import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLengthMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.CommandService;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.container.ContainerListFragment;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.TypeHelper;
import com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

/** Jobs 41 (sample databases), 1 (their upgrade at start), 3 (weight repair), 42 and 43 (export, import). */
@RunWith(RobolectricTestRunner.class)
public class SampleDatabaseTest {

    /**
     * The application context that CommandService, DbFactory and the file paths all share, so
     * every step works on the same database file.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start MainActivity; the others close their own PersistenceManagers.
     */
    private MainActivity activity;

    @After
    public void closeDatabases() {
        // Resets the Rx error handler set by the unknown-version test, so that handler does not
        // carry into later tests.
        RxJavaPlugins.reset();
        AppTestSupport.close(activity);
    }

    /** CommandService started with these extras, as `am startservice` starts it. */
    private void command(String... extras) {
        // extras are read as alternating key and value; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(context, CommandService.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // handleIntent runs the command on the test thread, so the database is written by the time
        // command returns.
        Robolectric.buildIntentService(CommandService.class, intent).create().handleIntent();
    }

    /** The rows of each class, for comparing a database with its upgrade. */
    private static int[] count(PersistenceManager pm, Class<?>... types) {
        // Each cursor is closed by try-with-resources after its count is read; the result follows
        // the order of types.
        int[] counts = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            try (Cursor c = pm.getCursor(types[i])) {
                counts[i] = c.getCount();
            }
        }
        return counts;
    }

    /**
     * The fixed order of every V5 count: containers, definitions, units, types, shopping lists,
     * shopping list items.
     */
    private static final Class<?>[] V5 = {Container.class, StockDefinition.class, StockItem.class, StockItemType.class,
            ShoppingList.class, ShoppingListItem.class};

    /** The sample database of an older version as CommandService writes it: its row counts; the file is closed. */
    private int[] createSample(String version, IDbDescription description, Class<?>... types) {
        // The counts are taken with the old version's description, and the file is closed, so that
        // a later open with the current description, or startMain, upgrades that same file.
        command("cmd", "createDb", "version", version);
        PersistenceManager old = DbFactory.getInstance().getDb(context, description);
        int[] counts = count(old, types);
        old.close();
        return counts;
    }

    /**
     * The v4 classes are given in the same order as V5, so the arrays compare index by index.
     */
    private int[] createV4Sample() {
        return createSample("v4", new com.lanvavio.psdstoremanagerentities.v4.db.MyHoardDBDescription(),
                com.lanvavio.psdstoremanagerentities.v4.Container.class, com.lanvavio.psdstoremanagerentities.v4.StockDefinition.class,
                com.lanvavio.psdstoremanagerentities.v4.StockItem.class, com.lanvavio.psdstoremanagerentities.v4.StockItemType.class,
                com.lanvavio.psdstoremanagerentities.v4.ShoppingList.class, com.lanvavio.psdstoremanagerentities.v4.ShoppingListItem.class);
    }

    /**
     * MeasurementValue is compared with equals in these tests, so system, type, unit and number
     * must all match.
     */
    private static MeasurementValue metric(MeasurementSysFactory.Type type, int unit, double value) {
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, type, unit, value);
    }

    @Test
    public void job41_1_v4SampleDatabaseIsUpgradedAtStart() throws Exception {
        int[] before = createV4Sample();

        activity = AppTestSupport.startMain();

        // The status dialog ended ready (an upgrade's INFO count shows only when it arrives in an earlier batch than OPERATIONAL).
        Dialog status = ShadowDialog.getLatestDialog();
        // The status dialog is the latest one after start, and its text ends at the operational
        // state.
        assertEquals(activity.getString(R.string.txt_status_operational), text(status, R.id.txt_status));
        // The root's containers are shown.
        ContainerListFragment list = (ContainerListFragment)
                activity.getSupportFragmentManager().findFragmentByTag("container_list_fragment");
        // The v4 sample holds three root containers, C1 to C3, in this order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getItems().size(); i++) {
            names.add(list.getItems().get(i).getName());
        }
        assertEquals(List.of("C1", "C2", "C3"), names);

        // Everything is there, in the units the converters give: ml for beverages, g for food and for the weights of
        // non-food, mm for the non-food units of account and dimensions.
        PersistenceManager pm = activity.getPersistenceManager();
        // The upgrade keeps every row count of the six tables.
        assertArrayEquals(before, count(pm, V5));
        int nonFood = 0;
        for (StockDefinition def : pm.loadAll(StockDefinition.class, pm.getCursor(StockDefinition.class))) {
            // Beverages are found by details class, non-food by TypeHelper, and everything else is
            // treated as food.
            boolean beverage = def.getType().getDetails() instanceof BeverageStockItemDetails;
            MeasurementValue unit = def.getUnitOfAccount();
            if (beverage) {
                // The expected value reuses the actual number, so this checks only system, type
                // and unit; the number itself is checked against 500, 1000 and 2000 below.
                assertEquals(metric(MeasurementSysFactory.Type.LIQUIDVOLUME, MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(),
                        unit.getVal()), unit);
            } else if (TypeHelper.isNonFood(def.getType())) {
                nonFood++;
                assertEquals(metric(MeasurementSysFactory.Type.LENGTH, MetricLengthMeasurementSystem.Units.MILLIMETER.val(),
                        unit.getVal()), unit);
                NonFoodStockItemDetails details = (NonFoodStockItemDetails) def.getType().getDetails();
                assertEquals(MeasurementSysFactory.Type.LENGTH, details.getLength().getType());
                assertEquals(MeasurementSysFactory.Type.WEIGHT, details.getWeight().getType());
            } else {
                assertEquals(metric(MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val(),
                        unit.getVal()), unit);
                assertEquals(MeasurementSysFactory.Type.WEIGHT, ((FoodStockItemDetails) def.getType().getDetails()).getCarbs().getType());
            }
            assertTrue(List.of(500.0, 1000.0, 2000.0).contains(unit.getVal()));
            for (StockItem item : def.getItems()) {
                // Unit weights are liquid volume for beverages and weight for every other kind,
                // including non-food.
                assertEquals(beverage ? MeasurementSysFactory.Type.LIQUIDVOLUME : MeasurementSysFactory.Type.WEIGHT,
                        item.getWeight().getType());
            }
        }
        // Makes sure the sample holds non-food definitions, so the non-food branch was really
        // checked.
        assertTrue(nonFood > 0);
    }

    @Test
    public void job41_v2AndV3SampleDatabasesOpenAsV5() {
        // A v2 database has no shopping tables, so after opening with the current description its
        // four counts carry over and both shopping tables are empty.
        int[] v2 = createSample("v2", new com.lanvavio.psdstoremanagerentities.v2.db.DBDescription(),
                com.lanvavio.psdstoremanagerentities.v2.Container.class, com.lanvavio.psdstoremanagerentities.v2.StockDefinition.class,
                com.lanvavio.psdstoremanagerentities.v2.StockItem.class, com.lanvavio.psdstoremanagerentities.v2.StockItemType.class);
        PersistenceManager pm = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());
        assertArrayEquals(new int[] {v2[0], v2[1], v2[2], v2[3], 0, 0}, count(pm, V5));
        pm.close();

        // The v3 sample's type table is counted with the v4 StockItemType class, the class this
        // code passes for it.
        int[] v3 = createSample("v3", new com.lanvavio.psdstoremanagerentities.v3.db.MyHoardDBDescription(),
                com.lanvavio.psdstoremanagerentities.v3.Container.class, com.lanvavio.psdstoremanagerentities.v3.StockDefinition.class,
                com.lanvavio.psdstoremanagerentities.v3.StockItem.class, com.lanvavio.psdstoremanagerentities.v4.StockItemType.class,
                com.lanvavio.psdstoremanagerentities.v3.ShoppingList.class, com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem.class);
        pm = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());
        assertArrayEquals(v3, count(pm, V5));
        pm.close();
    }

    @Test
    public void job3_weightsOfAnUpgradedDatabaseAreRepairedAtStart() throws Exception {
        // Here the upgrade runs only by opening with the current description, not through
        // MainActivity, so the repair has not yet run when the wrong weights are written.
        createV4Sample();
        // Upgraded by a release without the repair, which then stored what it repairs: a non-food weight in mm, and
        // units added to a non-food definition with its unit of account (mm) as their weight (StockDefinition.addItem).
        PersistenceManager pm = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());
        NonFoodStockItemDetails first = pm.loadFirst(NonFoodStockItemDetails.class);
        // Stores a weight of 250 as a length in millimetres.
        first.setWeight(metric(MeasurementSysFactory.Type.LENGTH, MetricLengthMeasurementSystem.Units.MILLIMETER.val(), 250));
        pm.update(first);
        StockDefinition nonFood = null;
        // Keeps the first non-food definition that has at least one unit; later matches are
        // skipped because nonFood is no longer null.
        for (StockDefinition def : pm.loadAll(StockDefinition.class, pm.getCursor(StockDefinition.class))) {
            if (nonFood == null && TypeHelper.isNonFood(def.getType()) && !def.getItems().isEmpty()) nonFood = def;
        }
        for (StockItem item : nonFood.getItems()) {
            MeasurementValue unit = nonFood.getUnitOfAccount();
            // Each unit gets a fresh copy of the unit of account as its weight.
            item.setWeight(new MeasurementValue(unit.getSys(), unit.getType(), unit.getUnitVal(), unit.getVal()));
            pm.update(item);
        }
        pm.close();

        // Starting MainActivity runs the repair on the file written above.
        activity = AppTestSupport.startMain();
        pm = activity.getPersistenceManager();

        // The 250 mm becomes 250 g: the number is kept, and the type and unit change to weight and
        // gram.
        MeasurementValue grams250 = metric(MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val(), 250);
        assertEquals(grams250, pm.load(NonFoodStockItemDetails.class, first.getDbId().getId()).getWeight());
        StockDefinition repaired = pm.load(StockDefinition.class, nonFood.getDbId().getId());
        MeasurementValue weight = ((NonFoodStockItemDetails) repaired.getType().getDetails()).getWeight();
        assertEquals(MeasurementSysFactory.Type.WEIGHT, weight.getType());
        // Each unit of the repaired definition now weighs what its type's details give as weight.
        for (StockItem item : repaired.getItems()) {
            assertEquals(weight, item.getWeight());
        }
        // The repair is recorded in the MyHoardPrefs preferences, so it is not run again.
        assertTrue(activity.getSharedPreferences("MyHoardPrefs", Context.MODE_PRIVATE).getBoolean("fixedWrongStockitemWeights", false));
    }

    @Test
    public void job1_aDatabaseOfAnUnknownVersionShowsTheErrorInTheStatusDialog() throws Exception {
        // A database that a newer release wrote (version 6).
        File file = context.getDatabasePath(new MyHoardDBDescription().getName());
        file.getParentFile().mkdirs();
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(file, null);
        newer.setVersion(6);
        newer.close();
        List<Throwable> uncaught = new ArrayList<>();
        // Uncaught Rx errors are collected here instead of being thrown; the empty list at the end
        // shows the error was handled by the dialog.
        RxJavaPlugins.setErrorHandler(uncaught::add);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Dialog status = ShadowDialog.getLatestDialog();
        // The status dialog's OK button becomes visible only when the error is shown.
        AppTestSupport.waitFor("the error is shown", () -> status.findViewById(R.id.btn_dialog_status_ok).getVisibility() == View.VISIBLE);

        assertEquals(controller.get().getString(R.string.txt_status_error), text(status, R.id.txt_status));
        // The error text names the version it could not find.
        assertTrue(text(status, R.id.txt_error_message).contains("Unable to find a DbDescription V6 I0"));
        // With no usable database, the main screen hides the FAB.
        assertEquals(View.GONE, controller.get().findViewById(R.id.fab).getVisibility());
        status.findViewById(R.id.btn_dialog_status_ok).performClick();
        AppTestSupport.waitFor("the dialog is closed", () -> !status.isShowing());
        // The app goes on (on a device an error that nobody handles ends it).
        assertEquals(List.of(), uncaught);
        // This activity is never stored in the activity field, so the test ends its lifecycle
        // itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void job42_43_exportThenImportBringsTheDataBack() throws Exception {
        // A v5 sample is already in the current format; its counts are the ones the import must
        // restore.
        command("cmd", "createDb", "version", "v5");
        PersistenceManager pm = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());
        int[] before = count(pm, V5);

        command("cmd", "exportDb");
        // The export writes under the app's external files directory with the database's name; a
        // copy in internal storage keeps the backup apart from that path.
        File backup = new File(context.getExternalFilesDir(null), new MyHoardDBDescription().getName());
        File kept = new File(context.getFilesDir(), "kept-backup.db");
        Files.copy(backup, kept);

        // Afterwards the data is lost.
        pm.delete(pm.loadFirst(Container.class));
        // After the first container is deleted the count is zero, so the v5 sample holds a single
        // container.
        pm.deleteAll(ShoppingList.class);
        assertEquals(0, count(pm, Container.class)[0]);
        // Closed before the import runs, so no open connection is left on the file it replaces.
        pm.close();

        command("cmd", "importDb", "path", kept.getPath());

        activity = AppTestSupport.startMain();
        // Every count of the six tables matches the one taken before the export.
        assertArrayEquals(before, count(activity.getPersistenceManager(), V5));
    }

    /**
     * The cast assumes the id names a TextView inside the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
