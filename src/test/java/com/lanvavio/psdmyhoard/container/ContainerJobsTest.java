/*
 * Drives the container screens of MainActivity through its widgets, as a user would: tapping rows
 * and the path bar, long-pressing for the action mode, and answering the activities it starts.
 * Each test gets a fresh MainActivity in setup and closes it in teardown. Child activities are
 * handled by the test: AppTestSupport.nextStarted gives the intent MainActivity started for a
 * class, the test builds that activity with Robolectric and fills it in, and
 * AppTestSupport.returnResult hands the result back. Most checks first wait for a condition on the
 * shown rows or the path bar, then assert, and they read stored state again from the database
 * through stored.
 */
package com.lanvavio.psdmyhoard.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdmyhoard.AddSwitchActivity;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockitemtype.StockItemTypeChooseActivity;
import com.lanvavio.psdstoremanagerentities.Container;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4–8: containers on the main screen, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ContainerJobsTest {

    /**
     * The helpers below also use this field to reach the fragments and views.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = AppTestSupport.startMain();
    }

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    @Test
    public void job4_openContainerPathBarAndBack() throws Exception {
        // Two sibling containers give the root two rows, so an empty row list later means the
        // childless Cellar is shown.
        addContainer("Cellar");
        addContainer("Kitchen");

        row("Cellar").performClick();
        // Cellar has no sub-containers, so an empty list together with a two-element path means
        // the switch has finished.
        AppTestSupport.waitFor("Cellar is shown", () -> rowNames().isEmpty() && pathNames().size() == 2);
        assertEquals("Cellar", currentName());
        assertEquals("[/, Cellar]", pathNames().toString());

        // Back goes up one level, to the root, and does not leave the activity.
        main.onBackPressed();
        AppTestSupport.waitFor("the root is shown", () -> rowNames().size() == 2);
        assertEquals("[Cellar, Kitchen]", rowNames().toString());
        assertEquals("/", currentName());
        // Cellar stays in the path bar as an inactive element: tapping it goes forward again.
        View inactive = pathElement("Cellar");
        // Only the active path element carries the id path_element_active; any other id marks an
        // element that merely remembers a visited child.
        assertNotEquals(R.id.path_element_active, inactive.getId());
        inactive.performClick();
        AppTestSupport.waitFor("Cellar is shown again", () -> rowNames().isEmpty());
        assertEquals("Cellar", currentName());

        // Tapping the active root element collapses the path to it.
        pathElement("/").performClick();
        // Cellar stays in the bar after the root is tapped, but inactive again.
        AppTestSupport.waitFor("the root is shown again", () -> rowNames().size() == 2);
        assertNotEquals(R.id.path_element_active, pathElement("Cellar").getId());
    }

    @Test
    public void job5_addContainersWithTheFab() throws Exception {
        // On the root the FAB opens ContainerEditActivity directly; inside Cellar, further down,
        // it first opens AddSwitchActivity.
        main.findViewById(R.id.fab).performClick();
        Intent request = AppTestSupport.nextStarted(main, ContainerEditActivity.class);
        ContainerEditActivity edit = Robolectric.buildActivity(ContainerEditActivity.class, request).setup().get();
        View ok = edit.findViewById(R.id.psdarch_btn_ok);
        EditText name = edit.findViewById(R.id.editTextName);
        // OK follows the name field on each change: enabled with text, disabled again once the
        // field is cleared.
        assertFalse("OK is disabled while the name is empty", ok.isEnabled());
        name.setText("Cellar");
        assertTrue(ok.isEnabled());
        name.setText("");
        assertFalse(ok.isEnabled());
        name.setText("Cellar");
        ((EditText) edit.findViewById(R.id.editTextDescription)).setText("under the house");
        ok.performClick();
        // The new container reaches the database only after this result is returned to
        // MainActivity for the request it made.
        AppTestSupport.returnResult(main, request, edit);

        AppTestSupport.waitFor("Cellar is listed", () -> rowNames().contains("Cellar"));
        // A container with nothing in it shows the empty_container string as its row subtitle.
        assertEquals(main.getString(R.string.empty_container), subtitle("Cellar"));
        // Stored containers are found by path, which joins the names under "/", as in "/Cellar"
        // and "/Cellar/Shelf".
        Container cellar = stored("/Cellar");
        assertEquals("Cellar", cellar.getName());
        assertEquals("under the house", cellar.getDescription());

        // An empty container: the FAB asks what to add; a container goes into it.
        row("Cellar").performClick();
        AppTestSupport.waitFor("Cellar is shown", () -> "Cellar".equals(currentName()));
        main.findViewById(R.id.fab).performClick();
        Intent switchRequest = AppTestSupport.nextStarted(main, AddSwitchActivity.class);
        AddSwitchActivity addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, switchRequest).setup().get();
        // The add-item button's label is checked before the container option is chosen.
        assertEquals(main.getString(R.string.add_item),
                ((TextView) addSwitch.findViewById(R.id.btn_add_item)).getText().toString());
        // Choosing the container option makes MainActivity start ContainerEditActivity next, so
        // that request is picked up only after the switch result is returned.
        addSwitch.findViewById(R.id.btn_add_container).performClick();
        AppTestSupport.returnResult(main, switchRequest, addSwitch);
        Intent request2 = AppTestSupport.nextStarted(main, ContainerEditActivity.class);
        edit = Robolectric.buildActivity(ContainerEditActivity.class, request2).setup().get();
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Shelf");
        edit.findViewById(R.id.psdarch_btn_ok).performClick();
        AppTestSupport.returnResult(main, request2, edit);

        AppTestSupport.waitFor("Shelf is listed", () -> rowNames().contains("Shelf"));
        // Read again from the database: Cellar now holds exactly one sub-container, Shelf.
        assertEquals(1, stored("/Cellar").getSubContainers().size());
        assertEquals("Shelf", stored("/Cellar/Shelf").getName());

        // In the empty Shelf the other choice goes on to choosing an item type.
        row("Shelf").performClick();
        AppTestSupport.waitFor("Shelf is shown", () -> "Shelf".equals(currentName()));
        main.findViewById(R.id.fab).performClick();
        switchRequest = AppTestSupport.nextStarted(main, AddSwitchActivity.class);
        addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, switchRequest).setup().get();
        // The item option leads to StockItemTypeChooseActivity; the test checks only that it was
        // started.
        addSwitch.findViewById(R.id.btn_add_item).performClick();
        AppTestSupport.returnResult(main, switchRequest, addSwitch);
        AppTestSupport.nextStarted(main, StockItemTypeChooseActivity.class);
    }


    @Test
    public void job6_editAContainer() throws Exception {
        addContainer("Cellar");
        addContainer("Kitchen");

        // A long press starts the adapter's action mode with Cellar selected; the second long
        // press adds Kitchen to the same selection.
        row("Cellar").performLongClick();
        ActionMode mode = list().getAdapter().getActionMode();
        assertTrue("edit is offered for one selected row", mode.getMenu().findItem(R.id.menu_edit_container).isEnabled());
        row("Kitchen").performLongClick();
        assertFalse("but not for two", mode.getMenu().findItem(R.id.menu_edit_container).isEnabled());
        // Finishing the mode ends the selection, so the next long press starts a new mode, which
        // must be fetched again.
        mode.finish();
        row("Cellar").performLongClick();
        mode = list().getAdapter().getActionMode();
        // Runs the edit entry as if it had been tapped in the action bar.
        mode.getMenu().performIdentifierAction(R.id.menu_edit_container, 0);

        Intent request = AppTestSupport.nextStarted(main, ContainerEditActivity.class);
        ContainerEditActivity edit = Robolectric.buildActivity(ContainerEditActivity.class, request).setup().get();
        EditText name = edit.findViewById(R.id.editTextName);
        // The editor opens filled with the selected container's current name.
        assertEquals("Cellar", name.getText().toString());
        name.setText("");
        assertFalse("OK is disabled while the name is empty", edit.findViewById(R.id.psdarch_btn_ok).isEnabled());
        name.setText("Basement");
        edit.findViewById(R.id.psdarch_btn_ok).performClick();
        AppTestSupport.returnResult(main, request, edit);

        AppTestSupport.waitFor("Basement is listed", () -> rowNames().contains("Basement"));
        assertEquals("[Basement, Kitchen]", rowNames().toString());
        // After the rename the stored path is still "/Cellar"; only the name changes.
        assertEquals("Basement", stored("/Cellar").getName());
    }

    @Test
    public void job7_deleteSeveralContainersAtOnce() throws Exception {
        for (String name : new String[]{"A", "B", "C", "D"}) {
            addContainer(name);
        }
        // A was visited, so the path bar holds it as an inactive element.
        row("A").performClick();
        AppTestSupport.waitFor("A is shown", () -> "A".equals(currentName()));
        main.onBackPressed();
        AppTestSupport.waitFor("the root is shown", () -> pathNames().equals(Arrays.asList("/", "A")));

        // The long press selects A and opens the action mode; while the mode is open, a plain tap
        // on C adds it to the selection instead of opening it.
        row("A").performLongClick();
        row("C").performClick();
        list().getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_del_container, 0);

        AppTestSupport.waitFor("A and C are gone", () -> rowNames().size() == 2);
        assertEquals("[B, D]", rowNames().toString());
        // Deleting A also drops it from the path bar, which leaves only the root.
        assertEquals("[/]", pathNames().toString());
        assertNull(stored("/A"));
        assertNull(stored("/C"));
        // In the database the root keeps just B and D.
        assertEquals(2, stored("/").getSubContainers().size());
    }

    @Test
    public void job4_pathBarAddedIntoALayoutContainer() {
        // The path fragment is added by id into psdarch_action_fragment, and its view must sit
        // directly under that container; commitNow runs the transaction at once, so the view
        // exists when checked.
        ContainerPathFragment path = new ContainerPathFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.psdarch_action_fragment, path).commitNow();
        assertEquals(main.findViewById(R.id.psdarch_action_fragment), path.getView().getParent());
    }

    @Test
    public void job8_moveContainersWithTheMover() throws Exception {
        addContainer("Cellar");
        addContainer("Kitchen");
        addContainer("Pantry");

        // A cancelled move ends it: no bar, no move icon, the container opens again.
        row("Kitchen").performLongClick();
        // Starting a move with Kitchen selected shows the move bar and makes Kitchen's
        // container_action_item view visible.
        list().getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_move_container, 0);
        AppTestSupport.waitFor("the move bar shows", () -> main.findViewById(R.id.psdarch_btn_action_move_cancel) != null);
        assertEquals(View.VISIBLE, row("Kitchen").findViewById(R.id.container_action_item).getVisibility());
        // Cancel removes the bar and hides Kitchen's mark again.
        main.findViewById(R.id.psdarch_btn_action_move_cancel).performClick();
        AppTestSupport.waitFor("the move bar is gone", () -> main.findViewById(R.id.psdarch_btn_action_move_cancel) == null);
        assertEquals(View.GONE, row("Kitchen").findViewById(R.id.container_action_item).getVisibility());
        // Kitchen now opens normally, which shows the move really ended; back then returns to the
        // root for the second move.
        row("Kitchen").performClick();
        AppTestSupport.waitFor("Kitchen is shown", () -> "Kitchen".equals(currentName()));
        main.onBackPressed();

        row("Kitchen").performLongClick();
        row("Pantry").performClick();
        list().getAdapter().getActionMode().getMenu().performIdentifierAction(R.id.menu_move_container, 0);
        AppTestSupport.waitFor("the move bar shows", () -> main.findViewById(R.id.psdarch_mover_txt_info) != null);
        // Kitchen and Pantry are both selected this time, so the info line counts 2.
        assertEquals("2 item(s) to move", ((TextView) main.findViewById(R.id.psdarch_mover_txt_info)).getText().toString());
        assertEquals(View.VISIBLE, row("Kitchen").findViewById(R.id.container_action_item).getVisibility());
        // Cellar is not being moved, so it shows no mark and can serve as the target.
        assertEquals(View.GONE, row("Cellar").findViewById(R.id.container_action_item).getVisibility());

        // A container being moved cannot be entered: the message, and the root stays shown.
        List<String> pathBefore = pathNames();
        // A tap on a container being moved only raises a toast with error_cannot_move; the shown
        // container and the path bar stay as they were.
        row("Kitchen").performClick();
        AppTestSupport.waitFor("the refusal is shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.error_cannot_move), ShadowToast.getTextOfLatestToast());
        assertEquals("/", currentName());
        assertEquals(pathBefore, pathNames());

        row("Cellar").performClick();
        AppTestSupport.waitFor("Cellar is shown", () -> "Cellar".equals(currentName()));
        // Entering Cellar makes it the target; the OK button is enabled there and moves the
        // selection into the shown container.
        View ok = main.findViewById(R.id.psdarch_btn_action_move_ok);
        assertTrue(ok.isEnabled());
        ok.performClick();

        AppTestSupport.waitFor("Kitchen and Pantry are in Cellar", () -> rowNames().size() == 2);
        assertEquals("[Kitchen, Pantry]", rowNames().toString());
        // After OK the mover fragment, found by the tag psdarch_mover_fragment, has been removed.
        assertNull("the move bar is gone", main.getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment"));
        // Only Cellar is left under the root, and it holds both moved containers.
        assertEquals(1, stored("/").getSubContainers().size());
        assertEquals(2, stored("/Cellar").getSubContainers().size());
    }

    // ---- helpers ----

    private ContainerListFragment list() {
        // Looked up by tag on each call rather than kept in a field.
        return (ContainerListFragment) main.getSupportFragmentManager().findFragmentByTag("container_list_fragment");
    }

    private String currentName() {
        // The shown container is whatever model the list fragment's view model holds.
        return ((Container) list().getContainerVM().getModel()).getName();
    }

    /** The names the shown rows display. */
    private List<String> rowNames() {
        // Reads only the RecyclerView's attached child views, in on-screen order, so rows that are
        // not laid out are not counted.
        List<String> names = new ArrayList<>();
        RecyclerView view = list().getListView();
        for (int n = 0; n < view.getChildCount(); n++) {
            names.add(((TextView) view.getChildAt(n).findViewById(R.id.container_list_txt_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) throws InterruptedException {
        // First waits until a row with this name exists; the looper is then run 100 ms more,
        // before the view is handed out to be clicked.
        AppTestSupport.waitFor(name + " is listed", () -> rowNames().contains(name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows are laid out
        // The index from rowNames matches the child index, since both walk the same RecyclerView
        // children.
        return list().getListView().getChildAt(rowNames().indexOf(name));
    }

    private String subtitle(String name) throws InterruptedException {
        return ((TextView) row(name).findViewById(R.id.container_list_txt_subitem)).getText().toString();
    }

    /** The texts of the path bar's elements, active and inactive. */
    private List<String> pathNames() {
        List<String> names = new ArrayList<>();
        ViewGroup bar = main.findViewById(R.id.pathLayout);
        for (int n = 0; n < bar.getChildCount(); n++) {
            // Every child of pathLayout is cast to TextView.
            names.add(((TextView) bar.getChildAt(n)).getText().toString());
        }
        return names;
    }

    private View pathElement(String name) {
        ViewGroup bar = main.findViewById(R.id.pathLayout);
        // Uses the first element with this text.
        return bar.getChildAt(pathNames().indexOf(name));
    }

    /** Adds a container to the shown one with the FAB, and waits for its row. */
    private void addContainer(String name) throws InterruptedException {
        // Waiting for the row means the next step already sees the new container listed.
        AppTestSupport.addContainer(main, name);
        row(name);
    }

    /** The stored container with this path, read again from the database. */
    private Container stored(String containerPath) {
        // Scans every stored container and matches the whole path string; returns null when none
        // matches, which the delete test relies on.
        PersistenceManager pm = main.getPersistenceManager();
        for (Container c : pm.loadAll(Container.class, pm.getCursor(Container.class))) {
            if (containerPath.equals(c.getPath())) {
                return c;
            }
        }
        return null;
    }
}
