package com.lanvavio.psdmyhoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.psdmyhoard.container.ContainerEditActivity;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionEditActivity;
import com.lanvavio.psdmyhoard.stockitemtype.StockItemTypeChooseActivity;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

/** Starts the app as the launcher does and lets its background work run, for the job tests. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Controllers of the activities startMain started, so that close can end them. */
    private static final Map<Activity, ActivityController<?>> started = new WeakHashMap<>();
    private static final AtomicInteger rxRunning = new AtomicInteger();

    /**
     * MainActivity from the launcher intent, once its model is up: the FAB shows and its background work
     * (initializeModel: weight repair, listeners, seeding) has ended.
     */
    public static MainActivity startMain() throws InterruptedException {
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            rxRunning.incrementAndGet();
            try {
                task.run();
            } finally {
                rxRunning.decrementAndGet();
            }
        });
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        started.put(activity, controller);
        AtomicInteger quiet = new AtomicInteger();
        waitFor("the model came up", () -> activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE
                && (rxRunning.get() == 0 ? quiet.incrementAndGet() : quiet.getAndSet(0)) >= 3);
        return activity;
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds; 30 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Ends the activity if startMain started it, and closes its database, so the next test starts on a new one. */
    public static void close(MVVMActivity activity) {
        ActivityController<?> controller = started.remove(activity);
        if (controller != null) controller.pause().stop().destroy();
        PersistenceManager pm = activity != null ? activity.getPersistenceManager() : null;
        if (pm != null) pm.close();
    }

    /** Taps this entry of MainActivity's options menu; the intent of the activity it started (null: none). */
    public static Intent mainMenu(MainActivity main, int itemId) {
        Toolbar bar = main.findViewById(R.id.actionbar);
        assertTrue(bar.getMenu().performIdentifierAction(itemId, 0));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Stores, as the editors store them, a definition of this type in a new container under the root, with one unit
     * of this weight per used-by date (a null date: none).
     */
    public static StockDefinition storeStock(PersistenceManager pm, String typeName, MeasurementValue unit, Date... usedBy) {
        StockItemType type = null;
        for (StockItemType t : pm.loadAll(StockItemType.class, pm.getCursor(StockItemType.class))) {
            if (t.getName().equals(typeName)) type = t;
        }
        StockDefinition def = new StockDefinition(usedBy.length, unit, type);
        for (Date date : usedBy) {
            StockItem item = new StockItem(type, new MeasurementValue(unit.getSys(), unit.getType(), unit.getUnitVal(), unit.getVal()));
            item.setUsedByDate(date);
            def.addItem(item);
        }
        Container root = pm.loadAll(Container.class, pm.getRootCursor(Container.class, Container.class)).get(0);
        Container container = new Container(typeName + " store");
        container.addStockDefinition(def);
        root.addSubContainer(container);
        pm.save(root);
        return def;
    }

    /** The intent of the activity that {@code from} started next for a result, of the given class. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> cls) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        waitFor(cls.getSimpleName() + " is started", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the result of the finished activity back to the one that started it. */
    public static void returnResult(Activity to, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at this position of the list fragment with this tag, scrolled to and laid out (null: no such row). */
    public static View row(FragmentActivity activity, String listTag, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((AbstractGenericListFragment<?, ?>) activity.getSupportFragmentManager()
                .findFragmentByTag(listTag)).getListView();
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    /** Adds a container to the one MainActivity shows, with the FAB and the container editor. */
    public static void addContainer(MainActivity main, String name) throws InterruptedException {
        main.findViewById(R.id.fab).performClick();
        Intent request = nextStarted(main, ContainerEditActivity.class);
        ContainerEditActivity edit = Robolectric.buildActivity(ContainerEditActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.editTextName)).setText(name);
        edit.findViewById(R.id.psdarch_btn_ok).performClick();
        returnResult(main, request, edit);
    }

    /** Opens the container of this name in MainActivity's container list. */
    public static void openContainer(MainActivity main, String name) {
        int position = 0;
        while (!((TextView) row(main, "container_list_fragment", position).findViewById(R.id.container_list_txt_name))
                .getText().toString().equals(name)) {
            position++;
        }
        row(main, "container_list_fragment", position).performClick();
    }

    /** In the empty container MainActivity shows: FAB, "add item", this type, and the definition confirmed. */
    public static void addFirstDefinition(MainActivity main, String type, String quota, String stock, String unit)
            throws InterruptedException {
        main.findViewById(R.id.fab).performClick();
        Intent request = nextStarted(main, AddSwitchActivity.class);
        AddSwitchActivity addSwitch = Robolectric.buildActivity(AddSwitchActivity.class, request).setup().get();
        addSwitch.findViewById(R.id.btn_add_item).performClick();
        returnResult(main, request, addSwitch);
        confirmDefinition(main, chooseType(main, type), quota, stock, unit);
    }

    /**
     * Chooses the item type of this name in the chooser that this activity (MainActivity, ShoppingListActivity)
     * started, and opens the definition editor with it (not yet confirmed).
     */
    public static StockDefinitionEditActivity chooseType(Activity main, String typeName) throws InterruptedException {
        Intent request = nextStarted(main, StockItemTypeChooseActivity.class);
        StockItemTypeChooseActivity chooser = Robolectric.buildActivity(StockItemTypeChooseActivity.class, request).setup().get();
        AbstractGenericListFragment<StockItemType, ?> types = (AbstractGenericListFragment<StockItemType, ?>)
                chooser.getSupportFragmentManager().findFragmentByTag("stockitemtype_list_fragment");
        int position = 0;
        while (!types.getItems().get(position).getName().equals(typeName)) position++;
        row(chooser, "stockitemtype_list_fragment", position).performClick();
        returnResult(main, request, chooser);
        return Robolectric.buildActivity(StockDefinitionEditActivity.class, nextStarted(main, StockDefinitionEditActivity.class))
                .setup().get();
    }

    /** Types quota, stock and the unit's value into the definition editor, confirms, and returns the result. */
    public static void confirmDefinition(Activity main, StockDefinitionEditActivity edit, String quota, String stock,
            String unitValue) {
        ((EditText) edit.findViewById(R.id.stockitem_basics_quota)).setText(quota);
        ((EditText) edit.findViewById(R.id.stockitem_basics_stock)).setText(stock);
        ((EditText) ((android.view.ViewGroup) edit.findViewById(R.id.stockitem_basics_unit_of_account)).getChildAt(0))
                .setText(unitValue);
        edit.findViewById(R.id.psdarch_btn_ok).performClick();
        returnResult(main, edit.getIntent(), edit);
    }
}
