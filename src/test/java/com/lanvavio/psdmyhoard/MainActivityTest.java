/*
 * Drives MainActivity through a first start on a new database under Robolectric, checking both
 * what the screen shows while the model is built and what the database holds afterwards. The first
 * test swaps RxJava's io scheduler for one whose threads wait on a latch, so the status dialog and
 * the hidden FAB can be asserted before any background work runs. It then opens the latch and
 * polls for the finished screen. The teardown opens the latch, restores RxJava's default
 * schedulers and closes the activity, in that order.
 */
package com.lanvavio.psdmyhoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdmyhoard.container.ContainerListFragment;
import com.lanvavio.psdmyhoard.container.ContainerPathFragment;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.TypeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Jobs 1 and 2: MainActivity started as the launcher starts it, on a new database. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test and handed to AppTestSupport.close in the teardown.
     */
    private MainActivity activity;

    /** Holds the app's background (io) work until opened, so the screen can be seen before the model is up. */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Each task scheduled here gets its own new thread, which blocks on gate before running the
     * task, so nothing on io starts until the latch reaches zero; after that, later tasks run at
     * once.
     */
    private final Scheduler gatedIo = Schedulers.from(task -> new Thread(() -> {
        try {
            gate.await();
        } catch (InterruptedException e) {
            // A thread interrupted while waiting drops its task rather than running it.
            return;
        }
        // The task runs on the new thread, never on the thread that scheduled it.
        task.run();
    }).start());

    @After
    public void closeDatabase() {
        // Releases any threads still parked on the latch, for instance when job1 fails before its
        // own countDown; a countDown on a latch already at zero has no effect.
        gate.countDown();
        // Clears the io scheduler handler set in job1, so later tests get RxJava's normal
        // schedulers.
        RxJavaPlugins.reset();
        AppTestSupport.close(activity);
    }

    @Test
    public void job1_startOnNewDatabaseShowsStatusDialogThenRootContainer() throws Exception {
        // Must be in place before the activity is built, or the work it starts on io would bypass
        // the gate.
        RxJavaPlugins.setIoSchedulerHandler(io -> gatedIo);
        // Built as the launcher builds it, with the MAIN action and the LAUNCHER category, plus
        // the class set explicitly.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume, so the first screen is
        // drawn while every io task is still held.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // While the database is being made: the status dialog, no FAB.
        Dialog status = ShadowDialog.getLatestDialog();
        assertNotNull(status);
        assertTrue(status.isShowing());
        // The status dialog is also held by the fragment manager under the tag "dialog".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The FAB stays gone until the model is ready, which cannot happen yet because every io
        // task is parked on the latch.
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());

        // From here the model is built in the background, so the checks below poll instead of
        // asserting at once.
        gate.countDown();
        // The FAB turning visible is taken as the sign that the model is up.
        AppTestSupport.waitFor("the model came up", () -> activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        AppTestSupport.waitFor("the status dialog went", () -> !status.isShowing());

        // The dialog went through to "operational" and is gone.
        assertEquals(activity.getString(R.string.txt_status_operational),
                ((TextView) status.findViewById(R.id.txt_status)).getText().toString());
        assertFalse(status.isShowing());

        // The root container is shown: in the path and in the list (of its sub-containers: none yet).
        ContainerListFragment list = (ContainerListFragment)
                activity.getSupportFragmentManager().findFragmentByTag("container_list_fragment");
        // The list fragment's view model holds the container being shown; on a new database this
        // is the root, named "/".
        Container root = (Container) list.getContainerVM().getModel();
        assertEquals("/", root.getName());
        // A new database has no sub-containers, so the list is empty.
        assertEquals(0, list.getItems().size());
        ContainerPathFragment path = (ContainerPathFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
        // The path fragment must agree with the list on the current container.
        assertEquals(root, path.getCurrentContainer());
    }

    @Test
    public void job2_firstRunSeedsItemTypesConfigurationAndRoot() throws Exception {
        // Only the stored data is checked here, so the shared startup helper is used, with no
        // gate.
        activity = AppTestSupport.startMain();
        PersistenceManager pm = activity.getPersistenceManager();

        // Loads every stored item type through a cursor over the whole table; the three category
        // counts 34 + 5 + 6 add up to the 45 seeded types.
        List<StockItemType> types = pm.loadAll(StockItemType.class, pm.getCursor(StockItemType.class));
        assertEquals(45, types.size());
        assertEquals(34, types.stream().filter(TypeHelper::isFood).count());
        assertEquals(5, types.stream().filter(TypeHelper::isBeverage).count());
        assertEquals(6, types.stream().filter(TypeHelper::isNonFood).count());

        // loadFirst reads the first configuration row; the alarm field is still null on a new
        // database.
        StoreManagerConfiguration config = pm.loadFirst(StoreManagerConfiguration.class);
        assertTrue(config.isTypesInitialized());
        assertEquals(1, config.getPersonCount());
        assertEquals(2600, config.getConsumedCaloriesPerday());
        // A double is compared with a tolerance of 1e-9.
        assertEquals(1.8, config.getConsumedLitresPerday(), 1e-9);
        assertNull(config.getExpiryServiceAlarm());

        // Opens a cursor over the containers that have no parent; a count of exactly 1 means the
        // root was created once. The test closes the cursor itself.
        Cursor roots = pm.getRootCursor(Container.class, Container.class);
        assertEquals(1, roots.getCount());
        roots.close();
    }
}
