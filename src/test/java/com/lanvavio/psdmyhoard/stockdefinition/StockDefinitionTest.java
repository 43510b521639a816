/*
 * Robolectric tests that drive MainActivity through adding, opening, editing, deleting and moving
 * stock definitions, then check both the visible list rows and what the PersistenceManager stored.
 * Each test starts the app through AppTestSupport into the shared main field, and the small
 * helpers read from that field to find definition rows, read their text and load the stored
 * definitions. Checks that follow a save, delete or move go through AppTestSupport.waitFor, so
 * they are judged only once the condition holds. The limit tests store definitions directly and
 * restart the app; one of them replaces the store connection's purchase check with a shadow.
 */
package com.lanvavio.psdmyhoard.stockdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.billing.PlayStoreConnection;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdmyhoard.AddSwitchActivity;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 9-13: stock definitions, added, opened, edited, deleted and moved from MainActivity's screens. */
@RunWith(RobolectricTestRunner.class)
public class StockDefinitionTest {

    /**
     * The activity under test. Every helper reads it, so each test assigns it before calling any
     * of them, and tests that restart the app reassign it.
     */
    private MainActivity main;

    /**
     * Runs after each test and hands the activity last held in main to AppTestSupport.close; an
     * activity replaced by a restart has already been closed where it was replaced.
     */
    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    /**
     * Casts the view with this id in the row to TextView; an id missing from the row gives null
     * and a NullPointerException on getText.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The definition list is the fragment tagged "item_list_fragment" inside an opened container;
     * position is the adapter position, and rows are sorted by type name.
     */
    private View definitionRow(int position) {
        return AppTestSupport.row(main, "item_list_fragment", position);
    }

    /**
     * Loads every stored definition across all containers, not only the open one; job13 relies on
     * this to see both Rice definitions.
     */
    private List<StockDefinition> stored() {
        PersistenceManager pm = main.getPersistenceManager();
        return pm.loadAll(StockDefinition.class, pm.getCursor(StockDefinition.class));
    }

    /** A container in the root, opened, with a definition of this type added with the FAB. */
    private void containerWithDefinition(String container, String type, String quota, String stock, String unit)
            throws InterruptedException {
        // Order matters: the container must exist before it can be opened, and the definition is
        // added from inside it.
        AppTestSupport.addContainer(main, container);
        AppTestSupport.openContainer(main, container);
        AppTestSupport.addFirstDefinition(main, type, quota, stock, unit);
    }

    /**
     * For a container that already holds definitions: here the FAB leads straight to the type
     * chooser, whereas in an empty container it first starts AddSwitchActivity, as job9 shows.
     */
    private void addDefinition(String type, String quota, String stock, String unit) throws InterruptedException {
        main.findViewById(R.id.fab).performClick();
        AppTestSupport.confirmDefinition(main, AppTestSupport.chooseType(main, type), quota, stock, unit);
    }

    @Test
    public void job9_addStockDefinition() throws Exception {
        main = AppTestSupport.startMain();
        AppTestSupport.addContainer(main, "Pantry");
        AppTestSupport.openContainer(main, "Pantry");
        main.findViewById(R.id.fab).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // AddSwitchActivity from that intent, presses "add item" and hands its result back to
        // main.
        Intent request = AppTestSupport.nextStarted(main, AddSwitchActivity.class);
        AddSwitchActivity addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, request).setup().get();
        addSwitch.findViewById(R.id.btn_add_item).performClick();
        AppTestSupport.returnResult(main, request, addSwitch);

        StockDefinitionEditActivity edit = AppTestSupport.chooseType(main, "Rice");
        assertEquals("Rice", ((TextView) edit.findViewById(R.id.edit_stockitem_basics_title)).getText().toString());
        // A negative quota is refused: the value stays what it was.
        ((EditText) edit.findViewById(R.id.stockitem_basics_quota)).setText("-3");
        // The quota was 0 before the input and stays 0. What the null argument selects is not
        // shown here.
        assertEquals(0L, (long) edit.getStockDefinitionVM(null).getQuotaVM().get());
        AppTestSupport.confirmDefinition(main, edit, "4", "2", "250");

        View row = definitionRow(0);
        assertEquals("Rice", text(row, R.id.stockdefinition_list_txt_stocktype));
        // The last argument to confirmDefinition, 250, is read as grams and shown as the unit of
        // account.
        assertEquals("piece of 250 g", text(row, R.id.stockdefinition_list_txt_unit_of_account));
        // Stock over quota: 2 units held out of a quota of 4.
        assertEquals("2 / 4 in stock", text(row, R.id.stockdefinition_list_txt_stock));
        List<StockDefinition> stored = stored();
        assertEquals(1, stored.size());
        StockDefinition rice = stored.get(0);
        assertEquals("Rice", rice.getType().getName());
        assertEquals(4, rice.getQuota());
        assertEquals(250.0, rice.getUnitOfAccount().getVal(), 0);
        assertEquals(2, rice.getStock());
        // Each of the 2 stored units takes its weight from the unit of account and gets a purchase
        // date when it is created.
        for (StockItem item : rice.getItems()) {
            assertEquals(250.0, item.getWeight().getVal(), 0);
            assertTrue(item.getDateOfPurchase() != null);
        }
        PersistenceManager pm = main.getPersistenceManager();
        // loadParent finds the container that owns the definition, proving it was stored inside
        // Pantry.
        Container pantry = pm.loadParent(Container.class, rice);
        assertEquals("Pantry", pantry.getName());
    }

    @Test
    public void job10_openDefinitionListsItsUnits() throws Exception {
        main = AppTestSupport.startMain();
        containerWithDefinition("Pantry", "Rice", "4", "2", "250");

        // A plain click opens the definition; a long click (job11) starts selection instead.
        definitionRow(0).performClick();
        Intent request = AppTestSupport.nextStarted(main, StockDefinitionActivity.class);
        StockDefinitionActivity open = Robolectric.buildActivity(StockDefinitionActivity.class, request).setup().get();
        assertEquals("Rice", text(open.findViewById(R.id.stockdefinition_header), R.id.header_item_name));
        assertEquals("2 / 4 in stock", text(open.findViewById(R.id.stockdefinition_header), R.id.header_item_stock));
        // Two units, then two placeholder rows up to the quota.
        ViewModelListAdapter<?, ?> adapter = ((com.lanvavio.psdmyhoard.stockitem.StockItemListFragment)
                open.getSupportFragmentManager().findFragmentByTag("tag_stockitemlist_fragment")).getAdapter();
        // 2 units plus 2 placeholder rows filling up to the quota of 4. Row 1 is the second unit
        // and row 3 the last placeholder.
        assertEquals(4, adapter.getItemCount());
        View unit = AppTestSupport.row(open, "tag_stockitemlist_fragment", 1);
        assertEquals(View.VISIBLE, unit.findViewById(R.id.list_item_standard).getVisibility());
        // The units were created without a price or a use-by date, so both show the "unset"
        // string.
        assertEquals(open.getString(R.string.unset), text(unit, R.id.stockitem_list_item_price));
        assertEquals(open.getString(R.string.unset), text(unit, R.id.stockitem_list_item_usedbydate));
        View placeholder = AppTestSupport.row(open, "tag_stockitemlist_fragment", 3);
        assertEquals(View.VISIBLE, placeholder.findViewById(R.id.list_item_add_item).getVisibility());
        assertEquals(View.GONE, placeholder.findViewById(R.id.list_item_standard).getVisibility());
    }

    @Test
    public void job11_editDefinition() throws Exception {
        main = AppTestSupport.startMain();
        containerWithDefinition("Pantry", "Rice", "4", "2", "250");

        // The long click starts action mode; the test then fires the edit item of its menu
        // directly rather than tapping it.
        definitionRow(0).performLongClick();
        StockDefinitionListFragment list = (StockDefinitionListFragment)
                main.getSupportFragmentManager().findFragmentByTag("item_list_fragment");
        list.getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_edit_stockdefinition, 0);
        Intent request = AppTestSupport.nextStarted(main, StockDefinitionEditActivity.class);
        StockDefinitionEditActivity edit = Robolectric.buildActivity(StockDefinitionEditActivity.class, request).setup().get();
        EditText stock = edit.findViewById(R.id.stockitem_basics_stock);
        assertEquals("2", stock.getText().toString());
        // The stock can't go below the units held.
        stock.setText("1");
        // Trying to set 1 leaves the stock at 2, the two units already held.
        assertEquals(2L, (long) edit.getStockDefinitionVM(null).getStockVM().get());
        // Raising the stock from 2 to 3 adds one unit, and changing 250 to 500 changes the unit of
        // account.
        AppTestSupport.confirmDefinition(main, edit, "5", "3", "500");

        AppTestSupport.waitFor("the row shows the edit",
                () -> text(definitionRow(0), R.id.stockdefinition_list_txt_stock).equals("3 / 5 in stock"));
        // Read only after the wait above, once the row already shows the edit.
        assertEquals("piece of 500 g", text(definitionRow(0), R.id.stockdefinition_list_txt_unit_of_account));
        StockDefinition rice = stored().get(0);
        assertEquals(5, rice.getQuota());
        assertEquals(500.0, rice.getUnitOfAccount().getVal(), 0);
        assertEquals(3, rice.getStock());
        // The changed unit went into every unit held.
        for (StockItem item : rice.getItems()) {
            assertEquals(500.0, item.getWeight().getVal(), 0);
        }
        PersistenceManager pm = main.getPersistenceManager();
        // Counting every stored unit gives 3: the edit added exactly one to the two it had.
        assertEquals(3, pm.loadAll(StockItem.class, pm.getCursor(StockItem.class)).size());
    }

    @Test
    public void job12_deleteDefinitions() throws Exception {
        main = AppTestSupport.startMain();
        // Three definitions with stocks 1, 1 and 2, so 4 units are stored.
        containerWithDefinition("Pantry", "Rice", "1", "1", "250");
        addDefinition("Noodles", "1", "1", "500");
        addDefinition("Sugar", "1", "2", "1000");

        // Rows are sorted by type name: Noodles, Rice, Sugar. The first and the last go.
        definitionRow(0).performLongClick();
        // While selection is active, a click adds row 2 to the selection instead of opening it.
        definitionRow(2).performClick();
        StockDefinitionListFragment list = (StockDefinitionListFragment)
                main.getSupportFragmentManager().findFragmentByTag("item_list_fragment");
        list.getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_del_stockdefinition, 0);

        // The list fragment reference stays valid here, so the wait polls its adapter until one
        // row is left.
        AppTestSupport.waitFor("one row is left", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Rice", text(definitionRow(0), R.id.stockdefinition_list_txt_stocktype));
        List<StockDefinition> stored = stored();
        assertEquals(1, stored.size());
        assertEquals("Rice", stored.get(0).getType().getName());
        PersistenceManager pm = main.getPersistenceManager();
        // Only Rice's single unit remains; the 1 and 2 units of the two deleted definitions were
        // removed with them.
        assertEquals(1, pm.loadAll(StockItem.class, pm.getCursor(StockItem.class)).size());

        // Deleting the last one goes back to the (now empty) container in the container list.
        definitionRow(0).performLongClick();
        // Same action mode flow as above, now on the one row that is left.
        list.getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_del_stockdefinition, 0);
        AppTestSupport.waitFor("the container list is back",
                () -> main.getSupportFragmentManager().findFragmentByTag("container_list_fragment") != null);
        // After the last definition is deleted, nothing is stored.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void job13_moveDefinitionMergesWithAnEqualOne() throws Exception {
        main = AppTestSupport.startMain();
        containerWithDefinition("Pantry", "Rice", "2", "2", "250");
        // Back leaves Pantry for the container list, so Cellar can be added at the root as well.
        main.onBackPressed();
        containerWithDefinition("Cellar", "Rice", "3", "1", "250");

        // Row 0 is Cellar's Rice, since Cellar is the container now open.
        definitionRow(0).performLongClick();
        StockDefinitionListFragment list = (StockDefinitionListFragment)
                main.getSupportFragmentManager().findFragmentByTag("item_list_fragment");
        list.getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_move_stockdefinition, 0);
        AppTestSupport.waitFor("the mover shows",
                () -> main.getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment") != null);
        // With the mover showing, back leaves Cellar so Pantry can be opened as the destination
        // before confirming.
        main.onBackPressed();
        AppTestSupport.openContainer(main, "Pantry");
        AppTestSupport.waitFor("Pantry's definitions show",
                () -> main.getSupportFragmentManager().findFragmentByTag("item_list_fragment") != null);
        main.findViewById(R.id.psdarch_btn_action_move_ok).performClick();

        // Cellar's 1 unit joins Pantry's 2 for 3, and Pantry's quota of 2 is kept, giving "3 / 2".
        AppTestSupport.waitFor("the merged row shows",
                () -> text(definitionRow(0), R.id.stockdefinition_list_txt_stock).equals("3 / 2 in stock"));
        // The units went into Pantry's Rice; Cellar keeps its Rice (quota 3) with none.
        PersistenceManager pm = main.getPersistenceManager();
        for (StockDefinition rice : stored()) {
            String where = pm.loadParent(Container.class, rice).getName();
            // The container name is the failure message. Pantry's Rice must hold 3 units and
            // Cellar's 0.
            assertEquals(where, where.equals("Pantry") ? 3 : 0, rice.getStock());
        }
        main.onBackPressed();
        AppTestSupport.openContainer(main, "Cellar");
        AppTestSupport.waitFor("Cellar's Rice shows no units",
                () -> "0 / 3 in stock".equals(text(definitionRow(0), R.id.stockdefinition_list_txt_stock)));
    }

    /**
     * Stores this many definitions (each in a container "<type> store"), then starts the app again: it counts the
     * stored definitions when it starts.
     */
    private void startWithStoredDefinitions(int count) throws InterruptedException {
        main = AppTestSupport.startMain();
        // Fifteen names, so a count above 15 runs past the array.
        String[] types = {"Noodles", "Sugar", "Flour", "Salt", "Honey", "Peas", "Beans", "Corn", "Coffee", "Tea", "Bacon",
                "Chocolate", "Tuna", "Water", "Knife"};
        for (int n = 0; n < count; n++) {
            // Each definition is stored straight through the persistence manager at 100 g per
            // unit, in a container named "<type> store", which is the name the tests then open.
            AppTestSupport.storeStock(main.getPersistenceManager(), types[n], new MeasurementValue(
                    MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT,
                    MetricWeightMeasurementSystem.Units.GRAMM.val(), 100));
        }
        // The app is closed and started again so that it counts the definitions it finds stored
        // when it starts.
        AppTestSupport.close(main);
        main = AppTestSupport.startMain();
    }

    @Test
    public void job10_aDefinitionWithoutTypeIsListed() throws Exception {
        main = AppTestSupport.startMain();
        // The type name is one the chooser does not offer. Its container is found by the "<type>
        // store" naming that storeStock uses.
        AppTestSupport.storeStock(main.getPersistenceManager(), "No such type", new MeasurementValue(
                MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val(), 100));
        AppTestSupport.close(main);
        main = AppTestSupport.startMain();
        AppTestSupport.openContainer(main, "No such type store");
        AppTestSupport.waitFor("the row shows", () -> definitionRow(0) != null);
        // The definition is still listed, and its type text reads the four-letter string "null".
        assertEquals("null", text(definitionRow(0), R.id.stockdefinition_list_txt_stocktype));
    }

    /** A store that reports the full version as bought (test code only: the app's store says "not purchased"). */
    @Implements(PlayStoreConnection.class)
    public static class PaidStore {
        /**
         * Replaces isPurchased on the store connection and returns true for any sku.
         */
        @Implementation
        protected boolean isPurchased(String sku) {
            return true;
        }
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so the billing package is listed
     * for PaidStore to take effect.
     */
    @Test
    @Config(shadows = PaidStore.class, instrumentedPackages = "com.lanvavio.arch.billing")
    public void job9_theBoughtFullVersionHasNoLimit() throws Exception {
        // 15 stored plus one more gives 16, past the limit checked in the next test.
        startWithStoredDefinitions(15);
        AppTestSupport.openContainer(main, "Noodles store");
        addDefinition("Rice", "1", "1", "250");
        assertEquals(16, stored().size());
    }

    @Test
    public void job9_limitOfFifteenDefinitions() throws Exception {
        // 14 stored plus one added reaches 15, which is still allowed.
        startWithStoredDefinitions(14);
        AppTestSupport.openContainer(main, "Noodles store");
        addDefinition("Rice", "1", "1", "250");
        assertEquals(15, stored().size());

        // The 16th: the FAB shows the limit dialog instead of the type chooser.
        main.findViewById(R.id.fab).performClick();
        AppTestSupport.waitFor("the limit dialog shows", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.maximum_quantity_exceeded),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No activity was started for a result, so the type chooser never opened.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // So does "add item" in an empty container.
        main.onBackPressed();
        AppTestSupport.addContainer(main, "Box");
        AppTestSupport.openContainer(main, "Box");
        main.findViewById(R.id.fab).performClick();
        Intent request = AppTestSupport.nextStarted(main, AddSwitchActivity.class);
        AddSwitchActivity addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, request).setup().get();
        addSwitch.findViewById(R.id.btn_add_item).performClick();
        AppTestSupport.returnResult(main, request, addSwitch);
        // The add switch still appears, but choosing "add item" brings up the limit dialog again.
        AppTestSupport.waitFor("the limit dialog shows again", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // No definition was added by either attempt.
        assertEquals(15, stored().size());
    }
}
