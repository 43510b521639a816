package com.lanvavio.psdmyhoard.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 4–8: containers on the main screen, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ContainerJobsTest {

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
        addContainer("Cellar");
        addContainer("Kitchen");

        row("Cellar").performClick();
        AppTestSupport.waitFor("Cellar is shown", () -> rowNames().isEmpty() && pathNames().size() == 2);
        assertEquals("Cellar", currentName());
        assertEquals("[/, Cellar]", pathNames().toString());

        main.onBackPressed();
        AppTestSupport.waitFor("the root is shown", () -> rowNames().size() == 2);
        assertEquals("[Cellar, Kitchen]", rowNames().toString());
        assertEquals("/", currentName());
        // Cellar stays in the path bar as an inactive element: tapping it goes forward again.
        View inactive = pathElement("Cellar");
        assertNotEquals(R.id.path_element_active, inactive.getId());
        inactive.performClick();
        AppTestSupport.waitFor("Cellar is shown again", () -> rowNames().isEmpty());
        assertEquals("Cellar", currentName());

        // Tapping the active root element collapses the path to it.
        pathElement("/").performClick();
        AppTestSupport.waitFor("the root is shown again", () -> rowNames().size() == 2);
        assertNotEquals(R.id.path_element_active, pathElement("Cellar").getId());
    }

    @Test
    public void job5_addContainersWithTheFab() throws Exception {
        main.findViewById(R.id.fab).performClick();
        Intent request = nextStarted(ContainerEditActivity.class);
        ContainerEditActivity edit = Robolectric.buildActivity(ContainerEditActivity.class, request).setup().get();
        View ok = edit.findViewById(R.id.psdarch_btn_ok);
        EditText name = edit.findViewById(R.id.editTextName);
        assertFalse("OK is disabled while the name is empty", ok.isEnabled());
        name.setText("Cellar");
        assertTrue(ok.isEnabled());
        name.setText("");
        assertFalse(ok.isEnabled());
        name.setText("Cellar");
        ((EditText) edit.findViewById(R.id.editTextDescription)).setText("under the house");
        ok.performClick();
        returnResult(request, edit);

        AppTestSupport.waitFor("Cellar is listed", () -> rowNames().contains("Cellar"));
        assertEquals(main.getString(R.string.empty_container), subtitle("Cellar"));
        Container cellar = stored("/Cellar");
        assertEquals("Cellar", cellar.getName());
        assertEquals("under the house", cellar.getDescription());

        // An empty container: the FAB asks what to add; a container goes into it.
        row("Cellar").performClick();
        AppTestSupport.waitFor("Cellar is shown", () -> "Cellar".equals(currentName()));
        main.findViewById(R.id.fab).performClick();
        Intent switchRequest = nextStarted(AddSwitchActivity.class);
        AddSwitchActivity addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, switchRequest).setup().get();
        assertEquals(main.getString(R.string.add_item),
                ((TextView) addSwitch.findViewById(R.id.btn_add_item)).getText().toString());
        addSwitch.findViewById(R.id.btn_add_container).performClick();
        returnResult(switchRequest, addSwitch);
        addNamed(nextStarted(ContainerEditActivity.class), "Shelf");

        AppTestSupport.waitFor("Shelf is listed", () -> rowNames().contains("Shelf"));
        assertEquals(1, stored("/Cellar").getSubContainers().size());
        assertEquals("Shelf", stored("/Cellar/Shelf").getName());

        // In the empty Shelf the other choice goes on to choosing an item type.
        row("Shelf").performClick();
        AppTestSupport.waitFor("Shelf is shown", () -> "Shelf".equals(currentName()));
        main.findViewById(R.id.fab).performClick();
        switchRequest = nextStarted(AddSwitchActivity.class);
        addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, switchRequest).setup().get();
        addSwitch.findViewById(R.id.btn_add_item).performClick();
        returnResult(switchRequest, addSwitch);
        nextStarted(StockItemTypeChooseActivity.class);
    }

    // ---- helpers ----

    private ContainerListFragment list() {
        return (ContainerListFragment) main.getSupportFragmentManager().findFragmentByTag("container_list_fragment");
    }

    private ContainerPathFragment path() {
        return (ContainerPathFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
    }

    private String currentName() {
        return ((Container) list().getContainerVM().getModel()).getName();
    }

    /** The names the shown rows display. */
    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        RecyclerView view = list().getListView();
        for (int n = 0; n < view.getChildCount(); n++) {
            names.add(((TextView) view.getChildAt(n).findViewById(R.id.container_list_txt_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) throws InterruptedException {
        AppTestSupport.waitFor(name + " is listed", () -> rowNames().contains(name));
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
            names.add(((TextView) bar.getChildAt(n)).getText().toString());
        }
        return names;
    }

    private View pathElement(String name) {
        ViewGroup bar = main.findViewById(R.id.pathLayout);
        return bar.getChildAt(pathNames().indexOf(name));
    }

    /** The intent of the activity MainActivity started next (for a result), of the given class. */
    private Intent nextStarted(Class<? extends Activity> cls) throws InterruptedException {
        ShadowActivity shadow = shadowOf(main);
        AppTestSupport.waitFor(cls.getSimpleName() + " is started", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void returnResult(Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Names a container in the editor MainActivity started and confirms it. */
    private void addNamed(Intent request, String name) {
        ContainerEditActivity edit = Robolectric.buildActivity(ContainerEditActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.editTextName)).setText(name);
        edit.findViewById(R.id.psdarch_btn_ok).performClick();
        returnResult(request, edit);
    }

    /** Adds a container to the shown one with the FAB. */
    private void addContainer(String name) throws InterruptedException {
        main.findViewById(R.id.fab).performClick();
        addNamed(nextStarted(ContainerEditActivity.class), name);
        row(name);
    }

    /** The stored container with this path, read again from the database. */
    private Container stored(String containerPath) {
        PersistenceManager pm = main.getPersistenceManager();
        for (Container c : pm.loadAll(Container.class, pm.getCursor(Container.class))) {
            if (containerPath.equals(c.getPath())) {
                return c;
            }
        }
        return null;
    }
}
