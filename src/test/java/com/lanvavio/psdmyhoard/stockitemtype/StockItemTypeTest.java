/*
 * Tests the screen that manages item types, and the chooser that picks a type when a definition is
 * added. A test opens ManageItemTypesActivity from the main menu's intent and creates types
 * through the FAB and a kind dialog. It fills editor fields by id and confirms, then checks both
 * the list row and the stored StockItemType with its food or non-food details. The helpers find a
 * type's row by polling the list fragment's view model for its name, and read stored types
 * straight from main's PersistenceManager. The chooser test walks the main screen's FAB through
 * AddSwitchActivity, replaying each started intent into a built activity and returning results to
 * main by hand.
 */
package com.lanvavio.psdmyhoard.stockitemtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdmyhoard.AddSwitchActivity;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionEditActivity;
import com.lanvavio.psdmyhoard.stockitem.FoodStockItemTabFragment;
import com.lanvavio.psdmyhoard.stockitem.NonFoodStockItemTabFragment;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.TypeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 18 and 19: managing the item types, and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class StockItemTypeTest {

    /**
     * The manage screen and the chooser both hold their type list under this tag, so list() serves
     * either activity.
     */
    private static final String LIST = "stockitemtype_list_fragment";

    private MainActivity main;
    /**
     * Set only by openManageScreen; row, position, type and title all read it, so that call must
     * come first.
     */
    private ManageItemTypesActivity manage;

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    /**
     * The cast holds for both screens here, since each is a support FragmentActivity.
     */
    private StockItemTypeListFragment list(Activity activity) {
        return (StockItemTypeListFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(LIST);
    }

    /** The row of the type of this name in the manage screen's list. */
    private View row(String name) throws InterruptedException {
        // The list shows a type only after the save reaches its view model, so the index is looked
        // up again after the wait instead of being reused from before.
        AppTestSupport.waitFor(name + " is listed", () -> position(name) >= 0);
        return AppTestSupport.row(manage, LIST, position(name));
    }

    private int position(String name) {
        com.lanvavio.arch.mvvm.vm.ListViewModel<StockItemType> types = list(manage).getItems();
        // The items are null until the fragment has loaded them; that case counts as not listed
        // and gives -1.
        for (int n = 0; types != null && n < types.size(); n++) {
            if (name.equals(types.get(n).getName())) return n;
        }
        return -1;
    }

    /**
     * Returns the first stored type with this name, or null; job18 uses null to show that a
     * renamed or deleted type left no row behind.
     */
    private StockItemType stored(String name) {
        PersistenceManager pm = main.getPersistenceManager();
        for (StockItemType type : pm.loadAll(StockItemType.class, pm.getCursor(StockItemType.class))) {
            if (name.equals(type.getName())) return type;
        }
        return null;
    }

    private void openManageScreen() {
        // The menu's intent is checked to name the manage activity before the activity is built
        // from that same intent.
        Intent intent = AppTestSupport.mainMenu(main, R.id.menu_manage_item_types);
        assertEquals(ManageItemTypesActivity.class.getName(), intent.getComponent().getClassName());
        manage = Robolectric.buildActivity(ManageItemTypesActivity.class, intent).setup().get();
    }

    /**
     * kind is the item's position in the kind dialog; the tests pass 0 for a food type and 2 for a
     * non-food type, as their TypeHelper assertions confirm.
     */
    private void newType(int kind) throws InterruptedException {
        manage.findViewById(R.id.fab).performClick();
        AppTestSupport.waitFor("the kind is asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
    }

    private void type(int id, String text) throws InterruptedException {
        AppTestSupport.waitFor("the editor shows", () -> manage.findViewById(id) != null);
        View view = manage.findViewById(id);
        // Some ids name the EditText itself, others a layout whose first child is the field, as
        // for the measurement inputs; any other layout fails the cast.
        EditText edit = view instanceof EditText ? (EditText) view : (EditText) ((ViewGroup) view).getChildAt(0);
        edit.setText(text);
    }

    private String title() {
        return ((TextView) manage.findViewById(R.id.psdarch_dialog_titlebar_txt_title)).getText().toString();
    }

    @Test
    public void job18_createAndEditItemTypes() throws Exception {
        main = AppTestSupport.startMain();
        openManageScreen();
        // Before any editor opens, the title is the menu item's label.
        assertEquals(main.getString(R.string.menu_manage_item_types), title());

        // A food type with its nutrients.
        newType(0);
        // The editor of a new type shows its own title, distinct from the one shown when editing.
        assertEquals(main.getString(R.string.new_item_type), title());
        type(R.id.edit_stockitem_nutrients_title, "Lentils");
        type(R.id.edit_stockitem_details_description, "dried, red");
        type(R.id.edit_stockitem_nutrients_calories, "350");
        type(R.id.meas_stockitem_carbs, "60");
        type(R.id.meas_stockitem_proteins, "24");
        manage.findViewById(R.id.psdarch_btn_ok).performClick();
        // row() also waits for the save to reach the list before the description is read.
        assertEquals("dried, red", ((TextView) row("Lentils").findViewById(R.id.stockitemtype_list_txt_description))
                .getText().toString());
        StockItemType lentils = stored("Lentils");
        assertTrue(TypeHelper.isFood(lentils));
        FoodStockItemDetails nutrients = (FoodStockItemDetails) lentils.getDetails();
        // Calories are compared as an int; carbs and proteins are measurement values and are
        // compared by number.
        assertEquals(350, nutrients.getCalories());
        assertEquals(60.0, nutrients.getCarbs().getVal(), 0);
        assertEquals(24.0, nutrients.getProteins().getVal(), 0);

        // Edited: a new name and calories.
        row("Lentils").performClick();
        // Clicking a listed type opens the same editor, titled for editing.
        assertEquals(main.getString(R.string.edit_item_type), title());
        type(R.id.edit_stockitem_nutrients_title, "Red lentils");
        type(R.id.edit_stockitem_nutrients_calories, "340");
        manage.findViewById(R.id.psdarch_btn_ok).performClick();
        row("Red lentils");
        // Renaming replaces the stored name; no type called Lentils remains.
        assertNull(stored("Lentils"));
        assertEquals(340, ((FoodStockItemDetails) stored("Red lentils").getDetails()).getCalories());

        // A non-food type with its dimensions.
        newType(2);
        // Kind 2 opens the non-food editor, whose title field has its own id.
        type(R.id.edit_nonfooditem_details_title, "Rope");
        type(R.id.nonfooditem_details_length, "2000");
        type(R.id.nonfooditem_details_weight, "150");
        manage.findViewById(R.id.psdarch_btn_ok).performClick();
        row("Rope");
        NonFoodStockItemDetails dimensions = (NonFoodStockItemDetails) stored("Rope").getDetails();
        assertTrue(TypeHelper.isNonFood(stored("Rope")));
        assertEquals(2000.0, dimensions.getLength().getVal(), 0);
        assertEquals(150.0, dimensions.getWeight().getVal(), 0);
        PersistenceManager pm = main.getPersistenceManager();
        // A fresh start lists 45 types in job19; this test stored two more, and the rename changed
        // a row rather than adding one.
        assertEquals(45 + 2, pm.loadAll(StockItemType.class, pm.getCursor(StockItemType.class)).size());
    }

    @Test
    public void job18_deleteItemTypes() throws Exception {
        main = AppTestSupport.startMain();
        AppTestSupport.addContainer(main, "Pantry");
        AppTestSupport.openContainer(main, "Pantry");
        // The Rice definition puts the Rice type in use.
        AppTestSupport.addFirstDefinition(main, "Rice", "1", "1", "250");
        openManageScreen();

        // Honey is used by nothing and goes; Rice is used by a definition and stays.
        row("Honey").performLongClick();
        // Honey is selected by the long click and Rice is added by the click; the delete removes
        // the unused type and reports the other with a toast.
        row("Rice").performClick();
        list(manage).getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_del_stockitemtype, 0);

        assertEquals(main.getString(R.string.error_item_type_in_use), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor("Honey is gone", () -> position("Honey") < 0);
        assertTrue(position("Rice") >= 0);
        assertNull(stored("Honey"));
        assertEquals("Rice", stored("Rice").getName());
        // 45 types at start, minus Honey.
        assertEquals(44, main.getPersistenceManager().loadAll(StockItemType.class,
                main.getPersistenceManager().getCursor(StockItemType.class)).size());
    }

    @Test
    public void job18_detailsTabsWhileNoTypeIsEdited() throws Exception {
        main = AppTestSupport.startMain();
        openManageScreen();
        // The screen's provider has no type to give while none is edited.
        android.support.v4.app.Fragment[] tabs = {new FoodStockItemTabFragment(), new NonFoodStockItemTabFragment()};
        for (android.support.v4.app.Fragment tab : tabs) {
            manage.getSupportFragmentManager().beginTransaction().add(R.id.stockitemtype_content, tab).commitNow();
            assertTrue(tab.getView().isShown());
        }
    }

    /** In the empty container shown: FAB, then "add item" (MainActivity then starts the chooser). */
    private void fabAddItem() throws InterruptedException {
        // Runs in the container shown; returning the switch's result makes main start the chooser,
        // which the caller picks up with nextStarted.
        main.findViewById(R.id.fab).performClick();
        Intent request = AppTestSupport.nextStarted(main, AddSwitchActivity.class);
        AddSwitchActivity addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, request).setup().get();
        addSwitch.findViewById(R.id.btn_add_item).performClick();
        AppTestSupport.returnResult(main, request, addSwitch);
    }

    @Test
    public void job19_chooseAnItemType() throws Exception {
        main = AppTestSupport.startMain();
        AppTestSupport.addContainer(main, "Pantry");
        AppTestSupport.openContainer(main, "Pantry");
        fabAddItem();
        Intent request = AppTestSupport.nextStarted(main, StockItemTypeChooseActivity.class);
        StockItemTypeChooseActivity chooser = Robolectric.buildActivity(StockItemTypeChooseActivity.class, request).setup().get();
        assertEquals(main.getString(R.string.title_choose_item_type),
                ((TextView) chooser.findViewById(R.id.psdarch_dialog_titlebar_txt_title)).getText().toString());
        // The chooser hides the FAB, so no type can be created while one is chosen.
        assertEquals(View.GONE, chooser.findViewById(R.id.fab).getVisibility());

        // Food, then beverages, then non-food, each by name.
        AppTestSupport.waitFor("the types are listed", () -> list(chooser).getItems().size() == 45);
        // The loop records each change of kind; within a run of one kind, names must not decrease
        // under String.compareTo, which orders uppercase before lowercase. The kinds list must
        // then read food, beverage, non-food, each once, so the kinds are neither mixed nor
        // repeated.
        List<String> kinds = new ArrayList<>();
        StockItemType last = null;
        for (StockItemType type : list(chooser).getItems()) {
            // A type that is neither food nor beverage counts as non-food.
            String kind = TypeHelper.isFood(type) ? "food" : TypeHelper.isBeverage(type) ? "beverage" : "non-food";
            if (kinds.isEmpty() || !kinds.get(kinds.size() - 1).equals(kind)) {
                kinds.add(kind);
            } else {
                assertTrue(last.getName() + " before " + type.getName(), last.getName().compareTo(type.getName()) <= 0);
            }
            last = type;
        }
        assertEquals("[food, beverage, non-food]", kinds.toString());
        // Apple puree is the first food name in that order.
        assertEquals("Apple puree", ((TextView) AppTestSupport.row(chooser, LIST, 0)
                .findViewById(R.id.stockitemtype_list_txt_name)).getText().toString());

        // Cancel: nothing more is started.
        chooser.findViewById(R.id.psdarch_btn_cancel).performClick();
        // After cancel, main is handed the chooser's result and must start nothing further.
        AppTestSupport.returnResult(main, request, chooser);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // A pick hands the type itself on to the definition editor.
        fabAddItem();
        // chooseType picks Honey in a new chooser and returns the definition editor that the pick
        // leads to.
        StockDefinitionEditActivity edit = AppTestSupport.chooseType(main, "Honey");
        StockItemType honey = edit.getStockDefinitionVM(null).getTypeVM().getModel();
        assertEquals("Honey", honey.getName());
        // The same database id shows that the editor holds the stored type row, not merely a type
        // of the same name.
        assertEquals(stored("Honey").getDbId(), honey.getDbId());
        assertEquals("Honey", ((TextView) edit.findViewById(R.id.edit_stockitem_basics_title)).getText().toString());
    }
}
