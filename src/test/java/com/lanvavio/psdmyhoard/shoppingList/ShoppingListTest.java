/*
 * Robolectric tests that drive the shopping-list screens the way a user does. Each test first
 * stores lists, containers and stock directly through the persistence manager and opens the list
 * activity from the main-menu intent. It then clicks rows, the floating action button, toolbar
 * menu entries and contextual action mode entries. Rows are reached by scrolling the RecyclerView
 * and idling the main looper. Because much of the work completes asynchronously, idle() and
 * waitForRows() wait before assertions. Results are checked both on screen and by reloading
 * entities from the database. Activities started for a result are built by hand from the recorded
 * intent, and their result is passed back through AppTestSupport.
 */
package com.lanvavio.psdmyhoard.shoppingList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.os.Looper;
import android.util.SparseArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.ui.widget.CheckableFab;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionEditActivity;
import com.lanvavio.psdmyhoard.ItemsMovedDialog;
import com.lanvavio.psdmyhoard.SelectDestinationActivity;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.MissingItem;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs 20–34: the shopping lists, run from the main menu's shopping-list entry. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    /**
     * Started before each test. Its persistence manager is the one that every data helper below
     * reads and writes.
     */
    private MainActivity main;
    private PersistenceManager pm;
    /**
     * Set by openShoppingLists. Every view lookup in the helpers goes through it, so those helpers
     * only work after that call.
     */
    private ShoppingListActivity activity;
    /**
     * Kept so that a test can pause, stop, restart and resume the list activity around the
     * lifecycle of another activity.
     */
    private ActivityController<ShoppingListActivity> controller;

    @Before
    public void startApp() throws Exception {
        main = AppTestSupport.startMain();
        pm = main.getPersistenceManager();
    }

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    // ---- data the user made before (stored directly) ----

    private StockItemType type(String name) {
        // Scans all stored item types for an exact name match. The tests never store types
        // themselves, so these types must already exist after start-up. An unknown name fails the
        // test with that name as the message.
        for (StockItemType t : pm.loadAll(StockItemType.class, pm.getCursor(StockItemType.class))) {
            if (t.getName().equals(name)) return t;
        }
        throw new AssertionError(name);
    }

    private static MeasurementValue grams(double val) {
        // Every definition in these tests uses a 500 g unit of account built here, which is why
        // rows read "piece of 500 g".
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT,
                MetricWeightMeasurementSystem.Units.GRAMM.val(), val);
    }

    private void storedList(String name, ShoppingListItem... items) {
        // The items are added before the single save, and they are stored with the list, as the
        // ShoppingListItem counts in the tests show. A call without items stores an empty list.
        ShoppingList list = new ShoppingList();
        list.setName(name);
        for (ShoppingListItem item : items) list.addItem(item);
        pm.save(list);
    }

    private ShoppingListItem item(Container destination, String typeName, long quota, int bought) {
        // The quota is the number of units wanted and bought is the number already recorded
        // through addItem(int). Together they form a row's "bought/quota" text: for example, quota
        // 6 with 2 bought shows "2/6". A null destination shows as "Unknown destination".
        StockDefinition def = new StockDefinition(quota, grams(500), type(typeName));
        def.addItem(bought);
        return new ShoppingListItem(destination, def);
    }

    private Container container(String name) {
        // New containers hang under the first root container loaded. Saving the root also stores
        // the new child, which is returned so it can serve as a destination or a stock location.
        Container root = pm.loadAll(Container.class, pm.getRootCursor(Container.class, Container.class)).get(0);
        Container c = new Container(name);
        root.addSubContainer(c);
        pm.save(root);
        return c;
    }

    /** A definition in the container with one unit per given used-by day (relative to today). */
    private StockDefinition stock(Container c, String typeName, long quota, int... usedByDays) {
        // A negative day count gives a unit already past its used-by date. For example, stock(c,
        // "Rice", 3, -3, 30) makes one unit that expired three days ago and one that is good for
        // thirty more days.
        StockDefinition def = new StockDefinition(quota, grams(500), type(typeName));
        for (int days : usedByDays) {
            StockItem unit = new StockItem(def.getType());
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, days);
            unit.setUsedByDate(date);
            def.addItem(unit);
        }
        // The definition is attached to the container and stored by saving the container. Later
        // tests load it by its own database id.
        c.addStockDefinition(def);
        pm.save(c);
        return def;
    }

    private <T> List<T> stored(Class<T> type) {
        // Loads every stored row of the type, whichever list or container owns it.
        return pm.loadAll(type, pm.getCursor(type));
    }

    /** Long-presses the first row, taps the others: the selection of the contextual action mode. */
    private ActionMode select(int first, int... more) throws Exception {
        // The long click starts the contextual action mode on the first row, and later plain
        // clicks toggle further rows into the selection. The mode is read from the adapter, and
        // the test fails if no mode was started.
        assertTrue(row(first).performLongClick());
        for (int position : more) row(position).performClick();
        idle();
        ActionMode mode = ((ViewModelListAdapter<?, ?>) list().getAdapter()).getActionMode();
        assertNotNull(mode);
        return mode;
    }

    /** Opens the stored list at this overview position. */
    private void openList(int position) throws Exception {
        // A plain click outside action mode replaces the overview with that list's contents.
        row(position).performClick();
        idle();
    }

    private void optionsMenu(int id) throws Exception {
        Toolbar bar = activity.findViewById(R.id.headerbar);
        // The menu item must be enabled. Clean-up mode disables both searches, so this helper
        // suits edit mode only.
        assertTrue(bar.getMenu().findItem(id).isEnabled());
        bar.getMenu().performIdentifierAction(id, 0);   // the fragment handles it, but answers false
        idle();
    }

    // ---- the user's steps ----

    /** The main menu's shopping-list entry, as the user taps it. */
    private void openShoppingLists() throws Exception {
        // Uses the intent the main menu produces for its shopping-list entry. setup() runs the
        // activity through create, start and resume before the controller and the activity are
        // kept.
        Intent intent = AppTestSupport.mainMenu(main, R.id.menu_shopping_list);
        controller = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void idle() throws Exception {
        // Waits a fixed 600 ms of wall-clock time through AppTestSupport.waitFor so that pending
        // work can finish before the next step. It checks no state of the app.
        long end = System.currentTimeMillis() + 600;
        AppTestSupport.waitFor("time passed", () -> System.currentTimeMillis() > end);
    }

    /** Runs the expired or missing search of the open list and waits for its rows. */
    private void search(int menuId, int rows) throws Exception {
        // A search shows a dialog while it runs. Waiting first for the latest dialog to close and
        // then for the expected row count ensures the assertions read the search's results.
        optionsMenu(menuId);
        AppTestSupport.waitFor("the searching dialog is gone", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
        waitForRows(rows);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.psdarch_recyclerview);
    }

    private View row(int position) {
        return row(list(), position);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first and idling the main looper makes the RecyclerView bind a holder at that
        // position. Without this, findViewHolderForAdapterPosition returns null for rows that were
        // never laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void waitForRows(int count) throws Exception {
        // Waits until the current list has an adapter with exactly this many items and no pending
        // layout, so that row() then finds laid-out holders. The list is looked up again on every
        // poll, so a list that another fragment put in place is picked up.
        AppTestSupport.waitFor(count + " rows", () -> list() != null && list().getAdapter() != null
                && list().getAdapter().getItemCount() == count && !list().isLayoutRequested());
    }

    private void clickFab() throws Exception {
        // The button's job depends on the screen. On the overview it creates a new list, inside a
        // list it starts adding an item, and on the expired results it adds them to the open list.
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    private String title() {
        // The header bar's title shows "Shopping lists" on the overview and the list's name inside
        // a list.
        return text(activity.findViewById(R.id.headerbar), R.id.psdarch_dialog_titlebar_txt_title);
    }

    // ---- jobs ----

    @Test
    public void job20_browseListsWithTheirCounts() throws Exception {
        // Weekly holds two food items (Rice and Flour), one beverage (Water) and one non-food item
        // (Torch). The overview row counts them per category.
        storedList("Weekly", item(null, "Rice", 2, 0), item(null, "Flour", 1, 0), item(null, "Water", 6, 0),
                item(null, "Torch", 1, 0));
        storedList("Camping");

        openShoppingLists();
        waitForRows(2);

        assertEquals("Shopping lists", title());
        assertEquals("Weekly", text(row(0), R.id.shopping_list_item_name));
        assertEquals("2", text(row(0), R.id.txt_item_food_cnt));
        assertEquals("1", text(row(0), R.id.txt_item_beverage_cnt));
        assertEquals("1", text(row(0), R.id.txt_item_nonfood_cnt));
        assertEquals("Camping", text(row(1), R.id.shopping_list_item_name));
        assertEquals("0", text(row(1), R.id.txt_item_food_cnt));

        // Cancel on the overview finishes the activity.
        activity.findViewById(R.id.psdarch_btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job21_createListNamedWithToday() throws Exception {
        openShoppingLists();
        waitForRows(0);

        clickFab();

        // A new list is named with today's date in the device's date format, so the expected title
        // is built with the same formatter.
        String today = android.text.format.DateFormat.getDateFormat(activity).format(new Date());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shopping_list_content_fragment"));
        assertEquals(today, title());
        // Inside a list, the mode switch and the header with category counts appear, and a new
        // list counts zero in each category.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mode_switch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shopping_list_content_extra_header).getVisibility());
        assertEquals("0", text(activity.findViewById(R.id.shopping_list_content_extra_header), R.id.txt_item_food_cnt));
        waitForRows(0);
    }

    @Test
    public void job22_openListShowsCountsAndRowsByCategory() throws Exception {
        storedList("Weekly", item(null, "Water", 6, 2), item(null, "Rice", 2, 0), item(null, "Torch", 1, 0),
                item(null, "Flour", 3, 1));
        openShoppingLists();
        waitForRows(1);

        row(0).performClick();
        idle();
        waitForRows(4);

        assertEquals("Weekly", title());
        View header = activity.findViewById(R.id.shopping_list_content_extra_header);
        assertEquals("2", text(header, R.id.txt_item_food_cnt));
        assertEquals("1", text(header, R.id.txt_item_beverage_cnt));
        assertEquals("1", text(header, R.id.txt_item_nonfood_cnt));
        // food first, then beverages, then non-food
        assertEquals("Rice", text(row(0), R.id.shopping_list_txt_stocktype));
        // Rice was stored with quota 2 and none bought, so its row shows "0/2", no destination and
        // the 500 g unit of account.
        assertEquals("0/2", text(row(0), R.id.shopping_list_number_of_items));
        assertEquals("Unknown destination", text(row(0), R.id.shopping_list_txt_destination));
        assertEquals("piece of 500 g", text(row(0), R.id.shopping_list_txt_unit_of_account));
        assertEquals("Flour", text(row(1), R.id.shopping_list_txt_stocktype));
        assertEquals("1/3", text(row(1), R.id.shopping_list_number_of_items));
        assertEquals("Water", text(row(2), R.id.shopping_list_txt_stocktype));
        assertEquals("2/6", text(row(2), R.id.shopping_list_number_of_items));
        assertEquals("Torch", text(row(3), R.id.shopping_list_txt_stocktype));

        // Going back from a list returns to the overview of stored lists.
        activity.onBackPressed();
        idle();
        waitForRows(1);
        assertEquals("Shopping lists", title());
    }

    @Test
    public void job23_renameList() throws Exception {
        storedList("Weekly", item(null, "Rice", 2, 0));
        openShoppingLists();
        waitForRows(1);
        row(0).performClick();
        idle();

        // Tapping the title opens a rename dialog filled with the current name. The positive
        // button applies the new name to both the header and the database.
        activity.findViewById(R.id.psdarch_dialog_titlebar_txt_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        assertEquals("Weekly", input.getText().toString());
        input.setText("Monthly");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Monthly", title());
        assertEquals("Monthly", stored(ShoppingList.class).get(0).getName());
        // Renaming keeps the list's items, so the food count is still 1.
        assertEquals(1, stored(ShoppingList.class).get(0).getFoodItemsCount());
    }

    @Test
    public void job24_deleteSelectedLists() throws Exception {
        storedList("One");
        storedList("Two", item(null, "Rice", 2, 0));
        storedList("Three");
        openShoppingLists();
        waitForRows(3);

        // Rows 0 and 1 are "One" and "Two" in stored order, so deleting them leaves only "Three".
        ActionMode mode = select(0, 1);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_del_shopping_list, 0));
        idle();

        waitForRows(1);
        assertEquals("Three", text(row(0), R.id.shopping_list_item_name));
        assertEquals(1, stored(ShoppingList.class).size());
        assertEquals("Three", stored(ShoppingList.class).get(0).getName());
        // The single item of list "Two" was deleted together with its list.
        assertEquals(0, stored(ShoppingListItem.class).size());
    }

    @Test
    public void job25_addItemThroughTypeChooserAndDefinitionEditor() throws Exception {
        openShoppingLists();
        waitForRows(0);
        clickFab();     // a new list
        clickFab();     // add an item

        // Picks Rice in the type chooser and confirms the definition editor. The stored definition
        // below must then show quota 5 and a 500 g unit of account.
        AppTestSupport.confirmDefinition(activity, AppTestSupport.chooseType(activity, "Rice"), "5", "0", "500");
        idle();

        waitForRows(1);
        assertEquals("Rice", text(row(0), R.id.shopping_list_txt_stocktype));
        assertEquals("0/5", text(row(0), R.id.shopping_list_number_of_items));
        assertEquals("1", text(activity.findViewById(R.id.shopping_list_content_extra_header), R.id.txt_item_food_cnt));

        assertEquals(1, stored(ShoppingList.class).size());
        assertEquals(1, stored(ShoppingList.class).get(0).getFoodItemsCount());
        StockDefinition def = stored(ShoppingListItem.class).get(0).getStockDef();
        assertEquals(5, def.getQuota());
        // The unit of account is a double, compared here with zero tolerance.
        assertEquals(500, def.getUnitOfAccount().getVal(), 0);
    }

    @Test
    public void job26_editDefinitionBehindItem() throws Exception {
        storedList("Weekly", item(null, "Rice", 2, 1));
        openShoppingLists();
        waitForRows(1);
        openList(0);
        waitForRows(1);

        // With one row selected, the edit action starts the definition editor for that item's
        // definition.
        ActionMode mode = select(0);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_edit_shopping_list_content, 0));
        idle();

        // The editor is started for a result. The test builds it from the recorded intent and
        // later feeds its result back to the list activity.
        Intent request = AppTestSupport.nextStarted(activity, StockDefinitionEditActivity.class);
        StockDefinitionEditActivity edit = Robolectric.buildActivity(StockDefinitionEditActivity.class, request).setup().get();
        idle();
        EditText quota = edit.findViewById(R.id.stockitem_basics_quota);
        assertEquals("2", quota.getText().toString());
        quota.setText("4");
        // a new unit of account also goes into the units already bought
        ViewGroup unit = edit.findViewById(R.id.stockitem_basics_unit_of_account);
        ((EditText) unit.getChildAt(0)).setText("750");
        edit.findViewById(R.id.psdarch_btn_ok).performClick();
        // Only when this result is handed back does the list update the item and store it.
        AppTestSupport.returnResult(activity, request, edit);
        idle();

        waitForRows(1);
        // Rice had 1 unit bought, so raising the quota to 4 makes the row show "1/4". The update
        // arrives asynchronously and is polled.
        AppTestSupport.waitFor("1/4 shown", () -> text(row(0), R.id.shopping_list_number_of_items).equals("1/4"));
        assertEquals("piece of 750 g", text(row(0), R.id.shopping_list_txt_unit_of_account));
        AppTestSupport.waitFor("quota 4 stored", () -> stored(StockDefinition.class).get(0).getQuota() == 4);
        StockDefinition def = stored(StockDefinition.class).get(0);
        assertEquals(750, def.getUnitOfAccount().getVal(), 0);
        // The only StockItem is the unit bought before the edit, and it now weighs 750.
        assertEquals(750, stored(StockItem.class).get(0).getWeight().getVal(), 0);
    }

    @Test
    public void job27_deleteSelectedItems() throws Exception {
        storedList("Weekly", item(null, "Rice", 2, 0), item(null, "Flour", 1, 0), item(null, "Water", 6, 0));
        openShoppingLists();
        waitForRows(1);
        openList(0);
        waitForRows(3);

        // Rows 0 and 2 are Rice and Water, so Flour remains. The food count drops from 2 to 1 and
        // the beverage count drops to 0.
        ActionMode mode = select(0, 2);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_del_shopping_list_content, 0));
        idle();

        waitForRows(1);
        assertEquals("Flour", text(row(0), R.id.shopping_list_txt_stocktype));
        View header = activity.findViewById(R.id.shopping_list_content_extra_header);
        // The header counts update asynchronously, so the food count is polled.
        AppTestSupport.waitFor("food count 1", () -> text(header, R.id.txt_item_food_cnt).equals("1"));
        assertEquals("0", text(header, R.id.txt_item_beverage_cnt));
        ShoppingList list = stored(ShoppingList.class).get(0);
        assertEquals(1, list.getFoodItemsCount());
        assertEquals(0, list.getBeverageItemsCount());
        assertEquals(1, stored(ShoppingListItem.class).size());
    }

    @Test
    public void job27_selectionKeyedByRowTakesEveryItem() throws Exception {
        storedList("Weekly", item(null, "Rice", 2, 0), item(null, "Flour", 1, 0));
        // Builds the list's view model without any UI. The SparseArray passed to addSelectedItems
        // is keyed by adapter positions 1 and 3 rather than 0 and 1.
        ShoppingListVM vm = pm.getMVVM().createVM(stored(ShoppingList.class).get(0));
        SparseArray<ShoppingListItem> selected = new SparseArray<>();
        selected.put(1, vm.getFoodItemsVM().get(0));
        selected.put(3, vm.getFoodItemsVM().get(1));
        vm.addSelectedItems(selected);
        // Both entries come through in ascending key order despite the gap between keys 1 and 3.
        assertEquals(2, vm.getSelecetedItemsVM().size());
        assertEquals(selected.get(1), vm.getSelecetedItemsVM().get(0));
        assertEquals(selected.get(3), vm.getSelecetedItemsVM().get(1));
    }

    @Test
    public void job28_tapCountRecordsBoughtUnits() throws Exception {
        // Rice with quota 5 and 2 units bought.
        storedList("Weekly", item(null, "Rice", 5, 2));
        openShoppingLists();
        waitForRows(1);
        row(0).performClick();
        idle();
        waitForRows(1);

        // Each tap on the count records one bought unit, so two taps take "2/5" to "4/5". The
        // stored StockItem rows reach four.
        row(0).findViewById(R.id.shopping_list_number_of_items).performClick();
        row(0).findViewById(R.id.shopping_list_number_of_items).performClick();
        idle();
        assertEquals("4/5", text(row(0), R.id.shopping_list_number_of_items));

        AppTestSupport.waitFor("stored", () -> stored(StockItem.class).size() == 4);
    }

    @Test
    public void job29_switchBetweenEditAndCleanupMode() throws Exception {
        Container cellar = container("Cellar");
        Container pantry = container("Pantry");
        storedList("Weekly", item(pantry, "Rice", 5, 2), item(null, "Flour", 1, 0), item(cellar, "Water", 6, 1));
        openShoppingLists();
        waitForRows(1);
        openList(0);
        waitForRows(3);

        CheckableFab modeSwitch = activity.findViewById(R.id.btn_mode_switch);
        // Switching to clean-up mode hides the add button and disables both searches.
        modeSwitch.performClick();
        idle();
        assertEquals("Clean-up mode", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        Toolbar bar = activity.findViewById(R.id.headerbar);
        assertFalse(bar.getMenu().findItem(R.id.menu_add_expired_items_shopping_list_content).isEnabled());
        assertFalse(bar.getMenu().findItem(R.id.menu_add_missing_items_shopping_list_content).isEnabled());
        // by destination path, those without destination last
        waitForRows(3);
        // Cellar sorts before Pantry by path, and Flour, which has no destination, comes last.
        assertEquals("Water", text(row(0), R.id.shopping_list_txt_stocktype));
        assertEquals("Cellar", text(row(0), R.id.shopping_list_txt_destination));
        assertEquals("Rice", text(row(1), R.id.shopping_list_txt_stocktype));
        assertEquals("Flour", text(row(2), R.id.shopping_list_txt_stocktype));

        // Back in edit mode the category order returns, with Rice first and Water last.
        modeSwitch.performClick();
        idle();
        assertEquals("Edit mode", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertTrue(bar.getMenu().findItem(R.id.menu_add_expired_items_shopping_list_content).isEnabled());
        waitForRows(3);
        assertEquals("Rice", text(row(0), R.id.shopping_list_txt_stocktype));
        assertEquals("Water", text(row(2), R.id.shopping_list_txt_stocktype));
    }

    @Test
    public void job29_newListInCleanupModeIsEmpty() throws Exception {
        openShoppingLists();
        waitForRows(0);
        // Creates a new, unstored list and then switches to clean-up mode. The list still shows no
        // rows.
        clickFab();

        activity.findViewById(R.id.btn_mode_switch).performClick();
        idle();

        assertEquals("Clean-up mode", ShadowToast.getTextOfLatestToast());
        waitForRows(0);
    }

    @Test
    public void job30_findExpiredStock() throws Exception {
        Container cellar = container("Cellar");
        // Rice with quota 3 has one unit that expired three days ago and one good for 30 days, so
        // only the first is found.
        stock(cellar, "Rice", 3, -3, 30);
        storedList("Weekly");
        openShoppingLists();
        waitForRows(1);
        openList(0);

        search(R.id.menu_add_expired_items_shopping_list_content, 1);
        // The results take the place of the list content fragment in the activity's content
        // container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sl_activity_content) instanceof ExpiredItemListFragment);

        assertEquals("Expired items", title());
        assertEquals("Rice", text(row(0), R.id.lst_expireditem_type_name));
        assertEquals("Cellar", text(row(0), R.id.lst_expireditem_path));
        assertEquals("expired for 3 days", text(row(0), R.id.lst_days_expired));
        // Each result is also stored as an ExpiredItem row.
        assertEquals(1, stored(ExpiredItem.class).size());

        // a second search replaces the first one's results
        activity.onBackPressed();
        idle();
        search(R.id.menu_add_expired_items_shopping_list_content, 1);
        assertEquals("Rice", text(row(0), R.id.lst_expireditem_type_name));
        assertEquals(1, stored(ExpiredItem.class).size());
    }

    @Test
    public void job31_findMissingStock() throws Exception {
        Container cellar = container("Cellar");
        // Rice, with quota 5 and 2 units, is short by 3 and yields 3 rows without expiry text.
        // Flour, with quota 1 and 1 unit, is complete. The Water entry of the open list adds no
        // row.
        StockDefinition rice = stock(cellar, "Rice", 5, 30, 60);
        stock(cellar, "Flour", 1, 30);
        storedList("Weekly", item(null, "Water", 9, 0));
        openShoppingLists();
        waitForRows(1);
        openList(0);

        search(R.id.menu_add_missing_items_shopping_list_content, 3);

        assertEquals("Missing items", title());
        for (int i = 0; i < 3; i++) {
            assertEquals("Rice", text(row(i), R.id.lst_expireditem_type_name));
            assertEquals("Cellar", text(row(i), R.id.lst_expireditem_path));
            assertEquals("", text(row(i), R.id.lst_days_expired));
        }
        assertEquals(3, stored(MissingItem.class).size());

        // stocked up meanwhile, a second search finds only what is missing now
        rice.addItem(1);
        // With one more unit saved, Rice is short by 2, and the second search stores 2 MissingItem
        // rows in place of the earlier 3.
        pm.save(rice);
        activity.onBackPressed();
        idle();
        search(R.id.menu_add_missing_items_shopping_list_content, 2);
        assertEquals(2, stored(MissingItem.class).size());
    }

    @Test
    public void job32_removeEntriesOfTheExpiredList() throws Exception {
        Container cellar = container("Cellar");
        // The three units expired three, two and one days ago and are listed in that order.
        // Deleting rows 0 and 1 therefore leaves the unit that expired 1 day ago.
        stock(cellar, "Rice", 3, -3, -2, -1);
        storedList("Weekly");
        openShoppingLists();
        waitForRows(1);
        openList(0);
        search(R.id.menu_add_expired_items_shopping_list_content, 3);

        ActionMode mode = select(0, 1);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_del_expired_item, 0));
        idle();

        waitForRows(1);
        assertEquals("expired for 1 days", text(row(0), R.id.lst_days_expired));
        assertEquals(1, stored(ExpiredItem.class).size());
        // Removing entries from the expired list keeps the stock units themselves: all three
        // StockItems remain.
        assertEquals(3, stored(StockItem.class).size());
    }

    @Test
    public void job33_addExpiredEntriesToTheOpenList() throws Exception {
        Container cellar = container("Cellar");
        // Two expired units and one good for 40 days, so the search finds two.
        stock(cellar, "Rice", 3, -3, -2, 40);
        storedList("Weekly", item(null, "Flour", 1, 0));
        openShoppingLists();
        waitForRows(1);
        openList(0);
        search(R.id.menu_add_expired_items_shopping_list_content, 2);

        // On the expired results, the button adds them to the open list and returns to the list's
        // contents.
        clickFab();

        AppTestSupport.waitFor("the list is shown again",
                () -> activity.getSupportFragmentManager().findFragmentById(R.id.sl_activity_content) instanceof ShoppingListContentFragment);
        waitForRows(2);
        assertEquals("Weekly", title());
        assertEquals("Flour", text(row(0), R.id.shopping_list_txt_stocktype));
        assertEquals("Rice", text(row(1), R.id.shopping_list_txt_stocktype));
        assertEquals("Cellar", text(row(1), R.id.shopping_list_txt_destination));
        // The two expired Rice units become one entry for the Cellar with quota 2 and none bought.
        assertEquals("0/2", text(row(1), R.id.shopping_list_number_of_items));

        ShoppingList list = stored(ShoppingList.class).get(0);
        assertEquals(2, list.getFoodItemsCount());
        ShoppingListItem added = stored(ShoppingListItem.class).get(1);
        assertEquals("Cellar", added.getDestinationContainer().getName());
        assertEquals(2, added.getStockDef().getQuota());
        // the expiry alarm goes to the next used-by date after the merged ones
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 40);
        // Only the day of the year is compared, since the test does not fix the alarm's time of
        // day.
        Calendar alarm = pm.loadFirst(StoreManagerConfiguration.class).getExpiryServiceAlarm();
        assertEquals(next.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void job34_moveBoughtItemsIntoStockReplacingExpiredUnits() throws Exception {
        Container cellar = container("Cellar");
        Container pantry = container("Pantry");
        // Rice in the Cellar has one unit that expired three days ago and one good for 40 days.
        StockDefinition rice = stock(cellar, "Rice", 3, -3, 40);
        // Rice (quota 2, 2 bought) and Sugar (none bought) go to the Cellar, and Flour (1 bought)
        // goes to the Pantry.
        storedList("Weekly", item(cellar, "Rice", 2, 2), item(pantry, "Flour", 1, 1), item(cellar, "Sugar", 1, 0));
        openShoppingLists();
        waitForRows(1);
        openList(0);

        activity.findViewById(R.id.btn_mode_switch).performClick();
        idle();
        waitForRows(3);
        // by destination path: Cellar (Rice, Sugar), then Pantry
        assertEquals("Rice", text(row(0), R.id.shopping_list_txt_stocktype));
        assertEquals("Flour", text(row(2), R.id.shopping_list_txt_stocktype));

        // Row 2 (Pantry) cannot join row 0 (Cellar). A toast refuses it and only one row stays
        // selected.
        select(0, 2);
        assertEquals("Only items for the same destination can be selected together", ShadowToast.getTextOfLatestToast());
        ViewModelListAdapter<?, ?> adapter = (ViewModelListAdapter<?, ?>) list().getAdapter();
        assertEquals(1, adapter.getSelectedItemCount());
        assertFalse(row(1).isEnabled());        // Sugar: none bought
        // In clean-up mode with a selection, the list's own button appears and starts choosing a
        // destination.
        View moveFab = activity.findViewById(R.id.psdarch_list_fab);
        assertEquals(View.VISIBLE, moveFab.getVisibility());
        moveFab.performClick();
        idle();

        Intent request = AppTestSupport.nextStarted(activity, SelectDestinationActivity.class);
        SelectDestinationActivity select = Robolectric.buildActivity(SelectDestinationActivity.class, request).setup().get();
        idle();
        View moveButton = select.findViewById(R.id.btn_move_items);
        // The selected items already have a destination, so the move button is enabled right away.
        assertTrue(moveButton.isEnabled());
        moveButton.performClick();
        idle();

        // The status dialog is a fragment that the destination activity shows under the tag
        // "dialog".
        ItemsMovedDialog dialog = (ItemsMovedDialog) select.getSupportFragmentManager().findFragmentByTag("dialog");
        View content = dialog.getDialog().findViewById(R.id.txt_items_moved_status).getRootView();
        AppTestSupport.waitFor("moved", () -> text(content, R.id.txt_items_moved_status).equals("2 items moved"));
        RecyclerView replaced = content.findViewById(R.id.lst_expired_items);
        // The expired Rice unit in the Cellar was replaced by one of the two bought units.
        AppTestSupport.waitFor("one replaced unit", () -> replaced.getAdapter().getItemCount() == 1);
        assertEquals("Replace item:", text(content, R.id.lbl_items_replaced));
        assertEquals("Rice", text(row(replaced, 0), R.id.replaced_item_txt_stocktype));
        content.findViewById(R.id.btn_dialog_status_ok).performClick();
        assertTrue(select.isFinishing());

        // Reloaded from the database, the stock is 3: two units, less the replaced expired one,
        // plus the two bought units. None of them is past its date.
        StockDefinition stocked = pm.load(StockDefinition.class, rice.getDbId().getId());
        assertEquals(3, stocked.getStock());
        int expired = 0;
        for (StockItem unit : stocked.getItems()) if (unit.getUsedByDate() != null && unit.getUsedByDate().before(new Date())) expired++;
        assertEquals(0, expired);
        // The bought Rice joined the existing Cellar definition instead of creating a second one.
        assertEquals(1, pm.loadAll(StockDefinition.class, pm.getChildCursor(cellar.getDbId(), Container.class, StockDefinition.class)).size());
        // the replaced unit is gone; the bought ones left the list's entry
        assertEquals(4, stored(StockItem.class).size());
        // The first stored list entry has no bought units left.
        assertEquals(0, stored(ShoppingListItem.class).get(0).getStockDef().getStock());
    }

    @Test
    public void job34_moveNeedsALeafContainer() throws Exception {
        // House lies under the root and Kitchen under House, so only Kitchen has no
        // sub-containers.
        Container house = container("House");
        Container kitchen = new Container("Kitchen");
        house.addSubContainer(kitchen);
        pm.save(house);
        storedList("Weekly", item(null, "Rice", 3, 1));
        openShoppingLists();
        waitForRows(1);
        openList(0);
        activity.findViewById(R.id.btn_mode_switch).performClick();
        idle();
        waitForRows(1);
        // One more tap takes Rice from 1 to 2 units bought, and these two are moved later.
        row(0).findViewById(R.id.shopping_list_number_of_items).performClick();
        idle();
        select(0);
        activity.findViewById(R.id.psdarch_list_fab).performClick();
        idle();
        Intent request = AppTestSupport.nextStarted(activity, SelectDestinationActivity.class);
        SelectDestinationActivity ok = Robolectric.buildActivity(SelectDestinationActivity.class, request).setup().get();
        ok.findViewById(R.id.psdarch_btn_ok).performClick();     // OK leaves the list as it was
        AppTestSupport.returnResult(activity, request, ok);
        // The first round trip ended without moving anything, so the row is selected again.
        select(0);
        activity.findViewById(R.id.psdarch_list_fab).performClick();
        idle();

        request = AppTestSupport.nextStarted(activity, SelectDestinationActivity.class);
        controller.pause().stop();      // the list is stopped while the destination is chosen
        ActivityController<SelectDestinationActivity> selectController = Robolectric.buildActivity(SelectDestinationActivity.class, request).setup();
        SelectDestinationActivity select = selectController.get();
        idle();
        ViewGroup path = select.findViewById(R.id.pathLayout);
        // The path bar starts with a single root entry, and moving stays disabled until a
        // container is picked.
        assertEquals(1, path.getChildCount());
        assertEquals("/", ((TextView) path.getChildAt(0)).getText().toString());
        View moveButton = select.findViewById(R.id.btn_move_items);
        assertFalse(moveButton.isEnabled());

        RecyclerView containers = select.getSupportFragmentManager().findFragmentByTag("container_list_fragment")
                .getView().findViewById(R.id.psdarch_recyclerview);
        // The container list fills asynchronously, and House is its only entry.
        AppTestSupport.waitFor("House listed", () -> containers.getChildCount() == 1);
        assertEquals("House", text(row(containers, 0), R.id.container_list_txt_name));
        row(containers, 0).performClick();
        idle();
        // House has a sub-container, so moving stays disabled, and opening House lists Kitchen.
        assertFalse(moveButton.isEnabled());
        AppTestSupport.waitFor("Kitchen listed", () -> text(row(containers, 0), R.id.container_list_txt_name).equals("Kitchen"));
        row(containers, 0).performClick();
        idle();
        assertTrue(moveButton.isEnabled());
        // Kitchen has no sub-containers, so moving is enabled and the path now shows three
        // entries.
        assertEquals(3, path.getChildCount());

        moveButton.performClick();
        idle();
        select = selectController.recreate().get();     // the device is turned while the dialog shows
        idle();
        ItemsMovedDialog dialog = (ItemsMovedDialog) select.getSupportFragmentManager().findFragmentByTag("dialog");
        View content = dialog.getDialog().findViewById(R.id.txt_items_moved_status).getRootView();
        AppTestSupport.waitFor("moved", () -> text(content, R.id.txt_items_moved_status).equals("2 items moved"));
        // Nothing in the Kitchen had expired, so the replaced-items label is hidden.
        assertEquals(View.GONE, content.findViewById(R.id.lbl_items_replaced).getVisibility());
        content.findViewById(R.id.btn_dialog_status_ok).performClick();
        // The list activity is restarted and resumed before it receives the result, as it would be
        // on coming back into view.
        controller.restart().resume();
        AppTestSupport.returnResult(activity, request, select);
        idle();

        // Kitchen now holds one Rice definition with the list entry's quota of 3 and the 2 bought
        // units.
        List<StockDefinition> inKitchen = pm.loadAll(StockDefinition.class,
                pm.getChildCursor(kitchen.getDbId(), Container.class, StockDefinition.class));
        assertEquals(1, inKitchen.size());
        assertEquals("Rice", inKitchen.get(0).getType().getName());
        assertEquals(3, inKitchen.get(0).getQuota());
        assertEquals(2, inKitchen.get(0).getStock());
        assertEquals(0, stored(ShoppingListItem.class).get(0).getStockDef().getStock());
    }

    // ---- helpers of single jobs ----

    private static EditText findEditText(View v) {
        // Searches depth-first and returns the first EditText under the view, or null if there is
        // none. The rename dialog's input is found this way, without an id.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A list just made (not stored yet) has nothing to clean up. */

    /** Items without destination: the choice starts at the root; only a container without sub-containers takes them. */
}
