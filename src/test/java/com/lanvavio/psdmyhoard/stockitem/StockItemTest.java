/*
 * Drives the stock definition screen through Robolectric to add, edit, delete and move the units
 * of one definition, and checks both what the screen shows and what the PersistenceManager stores.
 * Each test starts MainActivity and creates a container holding a Rice definition through
 * AppTestSupport. It then taps the definition's row and builds StockDefinitionActivity from the
 * intent that the tap started, keeping the controller so that a test can recreate the screen. The
 * dialog helpers open a date or price dialog with a click, wait for it to show, fill it, confirm
 * it and idle the main looper so that the result reaches the screen before the next step.
 * storedItems reads the units back per container, and the After hook closes the database through
 * main.
 */
package com.lanvavio.psdmyhoard.stockitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionActivity;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 14-17: the units of a stock definition, in the definition's screen. */
@RunWith(RobolectricTestRunner.class)
public class StockItemTest {

    /**
     * Fragment tag under which the definition screen holds its unit list; AppTestSupport.row and
     * findFragmentByTag both find the list by it.
     */
    private static final String LIST = "tag_stockitemlist_fragment";

    private MainActivity main;
    private StockDefinitionActivity screen;
    /**
     * Kept so that a test can recreate the screen; after recreate, screen must be reassigned,
     * because the earlier instance no longer is the one shown.
     */
    private ActivityController<StockDefinitionActivity> controller;

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    /**
     * The cast assumes the id names a TextView under parent; a missing view ends in a
     * NullPointerException rather than a failed assertion.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Rice (250 g) in a new container, opened in its definition screen (the first row of the container). */
    private void openRice(String container, String quota, String stock) throws InterruptedException {
        // The new definition becomes the container's first row, which openDefinition relies on
        // when it clicks row 0; its weight of 250 is the value job14 later reads back from a new
        // unit as 250.0.
        AppTestSupport.addContainer(main, container);
        AppTestSupport.openContainer(main, container);
        AppTestSupport.addFirstDefinition(main, "Rice", quota, stock, "250");
        openDefinition();
    }

    /**
     * Clicks row 0 of the main screen's item list, so the definition to open must be first in the
     * container shown.
     */
    private void openDefinition() throws InterruptedException {
        AppTestSupport.row(main, "item_list_fragment", 0).performClick();
        // Robolectric records the intent but launches nothing, so the intent is replayed into a
        // freshly built activity; setup takes it through create, start and resume.
        Intent request = AppTestSupport.nextStarted(main, StockDefinitionActivity.class);
        controller = Robolectric.buildActivity(StockDefinitionActivity.class, request).setup();
        screen = controller.get();
    }

    /**
     * Loads every stored definition on each call and keeps the units of those whose parent
     * container has this name, so that two definitions named Rice in different containers stay
     * apart, as job17 needs.
     */
    private List<StockItem> storedItems(String container) {
        PersistenceManager pm = main.getPersistenceManager();
        List<StockItem> items = new ArrayList<>();
        for (StockDefinition def : pm.loadAll(StockDefinition.class, pm.getCursor(StockDefinition.class))) {
            if (pm.loadParent(Container.class, def).getName().equals(container)) items.addAll(def.getItems());
        }
        return items;
    }

    /**
     * Month is zero based, as the Calendar constants are. Waiting for a showing DatePickerDialog
     * keeps the test from filling an older dialog, and idling the looper after the positive button
     * delivers the chosen date before the caller reads the screen.
     */
    private void pickDate(int rowId, int year, int month, int day) throws InterruptedException {
        screen.findViewById(rowId).performClick();
        AppTestSupport.waitFor("the date picker shows", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typePrice(String price) throws InterruptedException {
        screen.findViewById(R.id.price).performClick();
        // Requiring the price field as well as a showing dialog keeps an earlier alert dialog that
        // is still reported as the latest from being filled by mistake.
        AppTestSupport.waitFor("the price dialog shows", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_dialog_price) != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_price)).setText(price);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * usedBy selects the used-by date, otherwise the purchase date; the Calendar is in the default
     * zone, so the year, month and day fields match what the picker set.
     */
    private static Calendar day(StockItem item, boolean usedBy) {
        Calendar c = Calendar.getInstance();
        c.setTime(usedBy ? item.getUsedByDate() : item.getDateOfPurchase());
        return c;
    }

    @Test
    public void job14_addStockItem() throws Exception {
        main = AppTestSupport.startMain();
        // Quota 3 with stock 1: the list shows the one unit held, then placeholders up to the
        // quota, so row 1 is the first placeholder.
        openRice("Pantry", "3", "1");

        // The first placeholder row (after the one unit held) adds a unit.
        AppTestSupport.row(screen, LIST, 1).performClick();
        // While a unit is edited the editor replaces the list inside the same activity, and the
        // definition header is hidden.
        AppTestSupport.waitFor("the editor shows", () -> screen.findViewById(R.id.lbl_stockitem_title) != null);
        assertEquals(screen.getString(R.string.new_item), text(screen.getWindow().getDecorView(), R.id.psdarch_dialog_titlebar_txt_title));
        assertEquals(View.GONE, screen.findViewById(R.id.stockdefinition_header).getVisibility());
        assertEquals("Rice", text(screen.getWindow().getDecorView(), R.id.lbl_stockitem_title));
        pickDate(R.id.dateOfPurchase, 2024, Calendar.MARCH, 15);
        pickDate(R.id.usedByDate, 2027, Calendar.JUNE, 30);
        typePrice("2.49");
        // The price label is the typed number, a space and the currency string.
        assertEquals("2.49 " + screen.getString(R.string.currency), text(screen.getWindow().getDecorView(), R.id.stockitem_edit_price));
        screen.findViewById(R.id.psdarch_btn_ok).performClick();

        // Two units means the one made by addFirstDefinition plus the new one. The loop picks the
        // new unit as the one with a used-by date, which relies on the first unit having none; the
        // rotation test below also waits for that date to become non-null.
        AppTestSupport.waitFor("the unit is stored", () -> storedItems("Pantry").size() == 2);
        StockItem added = null;
        for (StockItem item : storedItems("Pantry")) {
            if (item.getUsedByDate() != null) added = item;
        }
        assertEquals(2.49, added.getPrice(), 1e-9);
        // The weight is not entered in the editor; it matches the 250 given to the definition by
        // openRice.
        assertEquals(250.0, added.getWeight().getVal(), 0);
        assertEquals(2024, day(added, false).get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day(added, false).get(Calendar.MONTH));
        assertEquals(15, day(added, false).get(Calendar.DAY_OF_MONTH));
        assertEquals(2027, day(added, true).get(Calendar.YEAR));
        assertEquals(30, day(added, true).get(Calendar.DAY_OF_MONTH));
        // Back in the list: the header and the rows show it.
        AppTestSupport.waitFor("the header shows 2 units",
                () -> text(screen.getWindow().getDecorView(), R.id.header_item_stock).equals("2 / 3 in stock"));
        // The header text reads held / quota: 2 units against a quota of 3. Once the editor
        // closes, the header becomes visible again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stockdefinition_header).getVisibility());
        List<String> prices = new ArrayList<>();
        // The price is searched in both rows, because the test does not fix which row the new unit
        // takes.
        for (int n = 0; n < 2; n++) prices.add(text(AppTestSupport.row(screen, LIST, n), R.id.stockitem_list_item_price));
        assertTrue(prices.toString(), prices.contains("2.49 " + screen.getString(R.string.currency)));
    }

    @Test
    public void job15_editStockItem() throws Exception {
        main = AppTestSupport.startMain();
        // Quota 1 with stock 1: the only row is the held unit, so clicking row 0 edits it rather
        // than adding one.
        openRice("Pantry", "1", "1");

        AppTestSupport.row(screen, LIST, 0).performClick();
        AppTestSupport.waitFor("the editor shows", () -> screen.findViewById(R.id.lbl_stockitem_title) != null);
        assertEquals(screen.getString(R.string.edit_item__big), text(screen.getWindow().getDecorView(), R.id.psdarch_dialog_titlebar_txt_title));
        // A unit made by addFirstDefinition has no price, which the label shows as the unset
        // string.
        assertEquals(screen.getString(R.string.unset), text(screen.getWindow().getDecorView(), R.id.stockitem_edit_price));
        typePrice("1.99");
        pickDate(R.id.usedByDate, 2026, Calendar.JANUARY, 2);
        screen.findViewById(R.id.psdarch_btn_ok).performClick();

        // Exact double comparison works here because parsing "1.99" yields the same double as the
        // literal 1.99.
        AppTestSupport.waitFor("the edit is stored", () -> storedItems("Pantry").get(0).getPrice() == 1.99);
        StockItem item = storedItems("Pantry").get(0);
        // Still one unit: saving an edit updates the unit in place.
        assertEquals(1, storedItems("Pantry").size());
        assertEquals(2026, day(item, true).get(Calendar.YEAR));
        AppTestSupport.waitFor("the row shows the price", () -> text(AppTestSupport.row(screen, LIST, 0),
                R.id.stockitem_list_item_price).equals("1.99 " + screen.getString(R.string.currency)));
    }

    @Test
    public void job15_noPriceFromAPointAndAUsedByDatePickedAcrossARotation() throws Exception {
        main = AppTestSupport.startMain();
        openRice("Pantry", "1", "1");
        AppTestSupport.row(screen, LIST, 0).performClick();
        AppTestSupport.waitFor("the editor shows", () -> screen.findViewById(R.id.lbl_stockitem_title) != null);
        // A lone point is not taken as a price; the label keeps the unset text.
        typePrice(".");
        assertEquals(screen.getString(R.string.unset), text(screen.getWindow().getDecorView(), R.id.stockitem_edit_price));

        // The device turns while the used-by date is being picked.
        screen.findViewById(R.id.usedByDate).performClick();
        // The picker is opened and the activity is recreated before any date is chosen. The test
        // expects the new instance to show the picker again, and later steps use the reassigned
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.recreate().get();
        AppTestSupport.waitFor("the date picker shows again", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.JUNE, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.psdarch_btn_ok).performClick();

        AppTestSupport.waitFor("the used-by date is stored", () -> storedItems("Pantry").get(0).getUsedByDate() != null);
        assertEquals(2027, day(storedItems("Pantry").get(0), true).get(Calendar.YEAR));
        // The purchase date stays before 2027, which shows that the date picked after the rotation
        // went to the used-by field only.
        assertTrue(day(storedItems("Pantry").get(0), false).get(Calendar.YEAR) < 2027);
    }

    @Test
    public void job16_deleteStockItems() throws Exception {
        main = AppTestSupport.startMain();
        // Quota 3 with stock 3: rows 0 to 2 are all held units.
        openRice("Pantry", "3", "3");

        // The long click starts the selection with row 0; the plain click on row 2 adds it, so two
        // of the three units are deleted.
        AppTestSupport.row(screen, LIST, 0).performLongClick();
        AppTestSupport.row(screen, LIST, 2).performClick();
        StockItemListFragment list = (StockItemListFragment) screen.getSupportFragmentManager().findFragmentByTag(LIST);
        // Runs the action mode's delete item as a tap on the menu would.
        list.getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_del_stockitem, 0);

        AppTestSupport.waitFor("one unit is stored", () -> storedItems("Pantry").size() == 1);
        PersistenceManager pm = main.getPersistenceManager();
        // Counting the whole StockItem table as well as the per-container count shows that the
        // deleted units are gone from storage, not only detached from their definition.
        assertEquals(1, pm.loadAll(StockItem.class, pm.getCursor(StockItem.class)).size());
        // 1 of quota 3 remains, so the adapter holds the unit plus two placeholders.
        AppTestSupport.waitFor("the header shows 1 unit", () -> text(screen.getWindow().getDecorView(), R.id.header_item_stock).equals("1 / 3 in stock"));
        // One unit and two placeholders up to the quota.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void job17_moveStockItemsToAnotherDefinition() throws Exception {
        main = AppTestSupport.startMain();
        // Cellar's Rice is made first, with quota 3 and stock 1; back then returns to the
        // container list so that openRice can add and open Pantry.
        AppTestSupport.addContainer(main, "Cellar");
        AppTestSupport.openContainer(main, "Cellar");
        AppTestSupport.addFirstDefinition(main, "Rice", "3", "1", "250");
        main.onBackPressed();
        // Pantry's Rice holds 2 units against a quota of 2.
        openRice("Pantry", "2", "2");

        // Pick one unit to move and leave: the mover goes with MainActivity.
        AppTestSupport.row(screen, LIST, 0).performLongClick();
        // Only row 0 is selected, so exactly one unit is moved.
        StockItemListFragment list = (StockItemListFragment) screen.getSupportFragmentManager().findFragmentByTag(LIST);
        list.getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_move_stockitem, 0);
        AppTestSupport.waitFor("the mover shows",
                () -> screen.getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment") != null);
        // Back: on a device the task manager then finishes this (not the task's root) with finish();
        // Robolectric's SDK 35 back path marks it finishing without calling finish(), so it is called here.
        screen.onBackPressed();
        screen.finish();
        // Hands the screen's result back to main, which is how the pending move reaches the main
        // screen.
        AppTestSupport.returnResult(main, screen.getIntent(), screen);
        AppTestSupport.waitFor("the mover shows in the main screen",
                () -> main.getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment") != null);

        // Cellar's Rice takes it.
        main.onBackPressed();
        // Cellar's Rice is the only definition there, so openDefinition's row 0 opens it.
        AppTestSupport.openContainer(main, "Cellar");
        openDefinition();
        AppTestSupport.waitFor("the mover shows in Cellar's Rice",
                () -> screen.findViewById(R.id.psdarch_btn_action_move_ok) != null);
        screen.findViewById(R.id.psdarch_btn_action_move_ok).performClick();

        // Cellar held 1 unit of quota 3; with the moved unit the header shows 2.
        AppTestSupport.waitFor("the header shows 2 units", () -> text(screen.getWindow().getDecorView(), R.id.header_item_stock).equals("2 / 3 in stock"));
        AppTestSupport.waitFor("the mover is gone",
                () -> screen.getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment") == null);
        // Pantry drops from 2 units to 1 and Cellar rises from 1 to 2, so the unit was moved and
        // not copied.
        assertEquals(1, storedItems("Pantry").size());
        assertEquals(2, storedItems("Cellar").size());
    }
}
