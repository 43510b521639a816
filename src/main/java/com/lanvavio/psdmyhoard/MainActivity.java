/*
 * Runs the app's main screen: it builds the persistence model off the UI thread, keeps a status
 * dialog up until the database reports it is operational, and then shows containers, or the stock
 * definitions of a leaf container. onCreate builds a cached Flowable that runs initializeModel and
 * a buffered, replayed status stream fed by a PublishSubject. onStart subscribes to both, onStop
 * disposes of them, and onSaveInstanceState parks unfinished streams in ObjectRegistry so a
 * recreated activity picks them up. Listeners registered in initializeModel keep the
 * configuration's expiry alarm in step with saved and deleted stock items. Child activities are
 * chained through request codes 17 to 23, and view models travel between them as ObjectRegistry
 * UUIDs.
 */
package com.lanvavio.psdmyhoard;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import android.animation.Animator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanvavio.arch.billing.PlayStoreConnection;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.ObjectPersister;
import com.lanvavio.arch.db.StatusInfo;
import com.lanvavio.arch.exceptions.ArgumentException;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.shop.ShopActivity;
import com.lanvavio.arch.tools.BuildFlavor;
import com.lanvavio.arch.tools.KeyDecoder;
import com.lanvavio.arch.tools.fragments.ItemMoverFragment;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.arch.tools.vm.PlayStoreVM;
import com.lanvavio.arch.ui.widget.Fab;
import com.lanvavio.psdmyhoard.container.ContainerEditActivity;
import com.lanvavio.psdmyhoard.container.ContainerPathFragment;
import com.lanvavio.psdmyhoard.container.ContainerListFragment;
import com.lanvavio.psdmyhoard.container.ContainerProvider;
import com.lanvavio.psdmyhoard.shoppingList.ShoppingListActivity;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionActivity;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionEditActivity;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionListFragment;
import com.lanvavio.psdmyhoard.stockitemtype.ManageItemTypesActivity;
import com.lanvavio.psdmyhoard.stockitemtype.StockItemTypeChooseActivity;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.TypeHelper;
import com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for the path fragment (a container picked in the path), the container list
 * (a container opened) and the stock-definition list (a definition picked); the first two both
 * route to showContainer.
 */
public class MainActivity extends MVVMActivity implements
        ContainerPathFragment.ContainerSelectListener, ContainerListFragment.ContainerOpenListener,
        StockDefinitionListFragment.OnStockDefinitionSelectedListener {

    /**
     * Holds -1 until initializeModel counts definitions, which it does only for restricted builds.
     * hasFullAccess treats -1 as below the limit, so an uncounted build is never blocked. The
     * value is kept across recreation through the instance-state bundle.
     */
    private int stockDefinitionCount = -1;

    /**
     * Caches the root ContainerVM produced by initializeModel; it stays non-null only while the
     * model is being built or was restored from the registry.
     */
    private Flowable<ContainerVM> containerObservable = null;
    /**
     * Delivers 80 ms batches of status reports from the persistence manager to the status dialog.
     */
    private Observable<List<StatusInfo>> statusObservable = null;
    /**
     * Held so that onStop, and the observer once the database is operational, can end both
     * subscriptions.
     */
    private io.reactivex.disposables.Disposable statusDisposable, containerDisposable;

    /**
     * Built in onResume for restricted builds only; otherwise it stays null, and the null checks
     * in hasFullAccess and onDestroy rely on that.
     */
    private PlayStoreVM playStore;

    /**
     * Background fallback that closes the status dialog: it polls until a persistence manager
     * exists and then refreshes the fragments on the UI thread.
     */
    protected class RemoveStatusDialogTask extends AsyncTask<Integer, Integer, Void> {

        /**
         * onDestroy cancels the task, so isCancelled keeps it from touching fragments of a
         * destroyed activity.
         */
        protected void onRemoveComplete(Void param) {
            super.onPostExecute(param);
            if (!isCancelled()) {
                Log.d(getClass().getName(), "removing StatusDialogFragment");
                refreshFragments();
            }
        }

        /**
         * Checks every 4 seconds. An interrupt from cancel(true) only cuts the sleep short, and
         * the following isCancelled check ends the loop.
         */
        protected Void waitForModel(Integer... unused) {
            Log.d(getClass().getName(), "AsyncTask for removing the StatusDialogFragment started");
            while (true) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    // Do nothing
                }
                if (isCancelled()) return null;
                // Stops once the model exists; refreshFragments then removes the dialog only if
                // its view model already reports operational.
                if (getPersistenceManager() != null) return null;
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return waitForModel(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onRemoveComplete(aVoid);
        }
    }

    /**
     * Created with the activity; onStart executes it only when it creates a fresh status dialog,
     * and onDestroy cancels it.
     */
    private RemoveStatusDialogTask removeStatusTask = new RemoveStatusDialogTask();

    /**
     * Runs on an io thread when containerObservable is first subscribed. It creates the
     * persistence manager, repairs stored weights, registers the listeners that manage the expiry
     * alarm, makes sure the configuration exists, and returns the root container VM. statusSubject
     * is passed to the manager so its progress reports reach the status dialog.
     */
    private ContainerVM initializeModel(final Bundle savedInstanceState, final io.reactivex.subjects.PublishSubject<StatusInfo> statusSubject) {
        // Initialize the model only if savedInstanceState is null (if MainActivity was
        // started for the first time)
        if (savedInstanceState == null) {
            super.setPersistenceManager(createPersistenceManager(new MyHoardDBDescription(), statusSubject));
        }

        // Posted to the UI thread; since the manager now exists, the container list receives the
        // root container and the FAB is shown.
        refreshFragments();

        PersistenceManager db = getPersistenceManager();

        // Runs before the listeners below are registered and uses update rather than save.
        fixWrongStockItemWeights(db);

        // On each save of a dated stock item, pulls the stored alarm earlier if this item expires
        // sooner. For example, with the alarm 10 days ahead and an item due in 3 days, the alarm
        // moves to 3 days; an item that expired yesterday sets it to now plus 30 seconds instead.
        db.registerListener(StockItem.class, new PersistenceManager.DbEventListener<StockItem>() {

            // Reassigned on every event, so it carries no state between calls.
            private StoreManagerConfiguration storeConfiguration = null;

            @Override
            public PersistenceManager.EventType getEventType() {
                return PersistenceManager.EventType.SAVE;
            }

            @Override
            public void onEvent(PersistenceManager db, StockItem entity) {
                // Items without a used-by date never affect the alarm.
                if (entity.getUsedByDate() == null) {
                    return;
                }
                // Loaded on every dated event, so it compares against, and saves over, the stored
                // configuration as other writers left it.
                storeConfiguration = db.loadFirst(StoreManagerConfiguration.class);
                Calendar stockItemAlarmTime = Calendar.getInstance();
                stockItemAlarmTime.setTime(entity.getUsedByDate());
                Calendar minAlarmTime = Calendar.getInstance();

                if (storeConfiguration.getExpiryServiceAlarm() == null ||
                        stockItemAlarmTime.before(storeConfiguration.getExpiryServiceAlarm())) {
                    // Floor of now plus 30 seconds, so an alarm is never set in the past.
                    minAlarmTime.add(Calendar.SECOND, 30);
                    if (stockItemAlarmTime.before(minAlarmTime))
                        storeConfiguration.setExpiryServiceAlarm(minAlarmTime);
                    else
                        storeConfiguration.setExpiryServiceAlarm(stockItemAlarmTime);

                    // Marks the record as changed before saving. The save raises the configuration
                    // SAVE event, and the listener registered further down then reschedules the
                    // system alarm.
                    storeConfiguration.getDbId().setDirty();
                    db.save(storeConfiguration);
                }
            }
        });
        // When a dated item is deleted, clears the alarm only if the stored alarm equals the
        // item's used-by time to the millisecond; any other alarm is left unchanged.
        db.registerListener(StockItem.class, new PersistenceManager.DbEventListener<StockItem>() {

            private StoreManagerConfiguration storeConfiguration = null;

            @Override
            public PersistenceManager.EventType getEventType() {
                return PersistenceManager.EventType.DELETE;
            }

            @Override
            public void onEvent(PersistenceManager db, StockItem entity) {
                if (entity.getUsedByDate() == null) {
                    return;
                }
                storeConfiguration = db.loadFirst(StoreManagerConfiguration.class);
                Calendar stockItemAlarmTime = Calendar.getInstance();
                stockItemAlarmTime.setTime(entity.getUsedByDate());

                if (storeConfiguration.getExpiryServiceAlarm() != null
                        && storeConfiguration.getExpiryServiceAlarm().compareTo(stockItemAlarmTime) == 0) {
                    // Saving a null alarm sends the configuration listener into its null branch.
                    storeConfiguration.setExpiryServiceAlarm(null);
                    storeConfiguration.getDbId().setDirty();
                    db.save(storeConfiguration);
                }
            }
        });

        // Turns every saved configuration into a scheduled broadcast to ExpiryAlarmReceiver. Both
        // branches use request code 0 with FLAG_CANCEL_CURRENT, so each save replaces the
        // previously pending intent instead of adding a second one.
        db.registerListener(StoreManagerConfiguration.class, new PersistenceManager.DbEventListener<StoreManagerConfiguration>() {

            @Override
            public PersistenceManager.EventType getEventType() {
                return PersistenceManager.EventType.SAVE;
            }

            @Override
            public void onEvent(PersistenceManager db, StoreManagerConfiguration entity) {
                PendingIntent pendingIntent;
                AlarmManager alarmMgr;
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(MainActivity.this);

                if (entity.getExpiryServiceAlarm() == null) {
                    Intent intent = new Intent(MainActivity.this, ExpiryAlarmReceiver.class);
                    pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
                    // With no alarm stored, schedules a non-wakeup RTC alarm with a fixed trigger
                    // value of 180000 ms.
                    alarmMgr.set(AlarmManager.RTC, 180000, pendingIntent);
                } else {
                    Calendar calendar = entity.getExpiryServiceAlarm();

                    Intent intent = new Intent(MainActivity.this, ExpiryAlarmReceiver.class);
                    pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
                    // Wakes the device at the stored alarm time.
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }

                Log.d(MainActivity.this.getClass().getName(),
                        String.format("Saving Configuration Alarm-Time is %s",
                                (entity.getExpiryServiceAlarm() != null) ?
                                        dateFormat.format(entity.getExpiryServiceAlarm().getTime()) : "null"));
            }
        });

        // On first run there is no configuration; it is created, the item types are initialised,
        // and the result is saved. The same path runs if an earlier run never finished
        // initialising the types.
        StoreManagerConfiguration config = db.loadFirst(StoreManagerConfiguration.class);
        if (config == null || !config.isTypesInitialized()) {
            if (config == null) config = new StoreManagerConfiguration();

            config.initializeDatabase(db, this);

            // Update the configuration of the storeconfiguration db
            db.save(config);
        }

        // Check if the alarm time stamp is valid, if not reset it
        Calendar now = GregorianCalendar.getInstance();

        // A stored alarm already in the past is moved to now plus 30 seconds. The save reschedules
        // the broadcast through the configuration listener.
        if (config.getExpiryServiceAlarm() != null && config.getExpiryServiceAlarm().before(now)) {
            now.add(Calendar.SECOND, 30);
            config.setExpiryServiceAlarm(now);
            config.getDbId().setDirty();
            db.save(config);
        }


        // Unrestricted builds skip the count, leaving -1, because hasFullAccess returns true for
        // them before it reads the count.
        if (!BuildFlavor.isUnrestricted()) {
            Cursor stockdefCount = getPersistenceManager().getCursor(StockDefinition.class);
            stockDefinitionCount = stockdefCount.getCount();
        }

        // Emitted by containerObservable; its subscriber in onStart calls refreshFragments.
        return getRootContainerVM();
    }

    /**
     * Fix StockItem records where the type of the StockDefinition is not the same
     * as the type of their StockItems so that all StockItems of one StockDefinition
     * have the same type and the same as the StockDefinition.
     *
     * NonFoodStockItemDetails with a weight of type length are converted to a weight in gramm.
     * @param _db the db for the model
     */
    private void fixWrongStockItemWeights(PersistenceManager _db) {
        // Both cursors are closed in the finally block, even if loading fails.
        Cursor allStockItems = null;
        Cursor allStockDefs = null;
        // Only the first stored details record is read here, as a probe.
        NonFoodStockItemDetails nonFoodDetails = _db.loadFirst(NonFoodStockItemDetails.class);

        // Without any NonFoodStockItemDetails there is nothing to fix
        if (nonFoodDetails == null) {
            // With no non-food details at all, the one-off definition pass below is also marked
            // done and skipped.
            SharedPreferences.Editor spEditor =
                    getSharedPreferences("MyHoardPrefs", MODE_PRIVATE).edit();
            spEditor.putBoolean("fixedWrongStockitemWeights", true);
            spEditor.commit();
            return;
        }

        MeasurementValue weightProto = nonFoodDetails.getWeight();

        try {
            // The LENGTH scan runs only when the probed record has a length weight, and it runs
            // again on every launch while that stays true.
            if (weightProto.getType() == MeasurementSysFactory.Type.LENGTH) {
                MeasurementValue.ValueSpec spec = new MeasurementValue.ValueSpec(
                        MeasurementSysFactory.System.METRIC,
                        MeasurementSysFactory.Type.WEIGHT,
                        MetricWeightMeasurementSystem.Units.GRAMM.val()
                );
                // Produces gram values. factory.val keeps the stored number and replaces only the
                // unit: a weight of 250 in a length unit becomes 250 g.
                MeasurementSysFactory factory = new MeasurementSysFactory(spec);

                allStockItems = _db.getCursor(NonFoodStockItemDetails.class);
                ObjectPersister mapper = _db.getPersister(NonFoodStockItemDetails.class);
                for (int i = 0; i < allStockItems.getCount(); i++) {
                    NonFoodStockItemDetails details = (NonFoodStockItemDetails)
                            _db.load(mapper, allStockItems, i);

                    if (details.getWeight().getType() == MeasurementSysFactory.Type.LENGTH) {
                        details.setWeight(factory.val(details.getWeight().getVal()));
                        _db.update(details);
                    }
                }
            }

            // The per-definition pass below runs once per install; the preference flag is set
            // after it completes.
            boolean fixedWrongStockItemWeights = getSharedPreferences("MyHoardPrefs", MODE_PRIVATE)
                    .getBoolean("fixedWrongStockitemWeights", false);

            if (!fixedWrongStockItemWeights) {
                allStockDefs = _db.getCursor(StockDefinition.class);
                ObjectPersister mapper = _db.getPersister(StockDefinition.class);
                for (int i = 0; i < allStockDefs.getCount(); i++) {
                    StockDefinition stockDef = (StockDefinition) _db.load(mapper, allStockDefs, i);
                    Cursor stockItems = _db.getChildCursor(stockDef.getDbId(), StockDefinition.class, StockItem.class);

                    ObjectPersister itemMapper = _db.getPersister(StockItem.class);
                    // The first child item is used as the sample. If its weight type differs from
                    // the definition's measure, every child item gets a fresh copy of that
                    // measure, value included. For a non-food definition with a 500 g weight, each
                    // item becomes 500 g.
                    if (stockItems.getCount() > 0) {
                        StockItem testStockItem = (StockItem) _db.load(itemMapper, stockItems, 0);
                        // Non-food definitions measure by the weight in their type details; all
                        // others use the unit of account.
                        MeasurementValue defMV = TypeHelper.isNonFood(stockDef.getType()) ?
                                ((NonFoodStockItemDetails) stockDef.getType().getDetails()).getWeight() : stockDef.getUnitOfAccount();

                        if (testStockItem.getWeight().getType() != defMV.getType()) {
                            for (int j = 0; j < stockItems.getCount(); j++) {
                                StockItem stockItem = (StockItem) _db.load(itemMapper, stockItems, j);
                                stockItem.setWeight(new MeasurementValue(defMV.getSys(), defMV.getType(), defMV.getUnitVal(), defMV.getVal()));
                                _db.update(stockItem);
                            }
                        }
                    }
                    // Each child cursor is closed per definition; only the two outer cursors are
                    // covered by the finally block.
                    stockItems.close();
                }

                SharedPreferences.Editor spEditor =
                        getSharedPreferences("MyHoardPrefs", MODE_PRIVATE).edit();
                spEditor.putBoolean("fixedWrongStockitemWeights", true);
                spEditor.commit();
            }

        } finally {
            if (allStockItems != null) allStockItems.close();
            if (allStockDefs != null) allStockDefs.close();
        }
    }

    /**
     * Returns a VM for the first stored root container. If none exists, it creates and saves one
     * that uses the slash string for both constructor arguments, so later calls find it. It is
     * called both from initializeModel on the io thread and from refreshFragments on the UI
     * thread.
     */
    private ContainerVM getRootContainerVM() {
        Container rootContainer = null;

        PersistenceManager db = getPersistenceManager();
        Cursor rootsCursor = db.getRootCursor(Container.class, Container.class);

        MVVM mvvm = db.getMVVM();
        ContainerVM containerVM;

        // A null cursor is treated the same as an empty one.
        if (rootsCursor != null && rootsCursor.getCount() > 0) {
            ObjectPersister mapper = db.getPersister(Container.class);
            rootContainer = (Container) db.load(mapper, rootsCursor,0);
            containerVM = mvvm.createVM(rootContainer);

        } else {
            rootContainer = new Container(getString(R.string.slash), getString(R.string.slash));
            db.save(rootContainer);
            containerVM = mvvm.createVM(rootContainer);
        }
        if (rootsCursor != null) rootsCursor.close();

        return containerVM;
    }

    private void showMaxQuantityDialog(MainActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(getResources().getString(R.string.maximum_quantity_exceeded))
                .setMessage(getResources().getString(R.string.msg_max_exceeded))
                .setPositiveButton(getResources().getString(R.string.ok), null)
                .show();
    }

    /**
     * The checks run in this order: unrestricted build, then the licensed main SKU, then the count
     * limit. Without a licence, 14 definitions still allows adding a 15th, while 15 or more blocks
     * it; -1 (not counted) allows it.
     */
    private boolean hasFullAccess() {
        // If it is a playstore build:
        // Check if the user has the full version or the number of items is below 15
        // Only in the case this is true the user can add more items
        if (BuildFlavor.isUnrestricted()) return true;

        if (playStore != null && playStore.isSkuLicensed("psd.myhoard.main"))
            return true;

        if (stockDefinitionCount < 15) return true;

        return false;
    }

    /**
     * Always runs on the UI thread. It attaches the root container to a container list that has
     * none yet, reveals the FAB that onCreate hid, and removes the status dialog once its view
     * model reports operational. It is called by initializeModel, the container subscription, the
     * polling task and onResume, so each step must tolerate repeats.
     */
    private void refreshFragments() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusDialogFragment statusDialog = (StatusDialogFragment)
                        (getSupportFragmentManager().findFragmentByTag("dialog"));

                ContainerListFragment containerListFragment = (ContainerListFragment)
                        getSupportFragmentManager().findFragmentByTag("container_list_fragment");

                // A list that already has a container is left alone, so repeated refreshes don't
                // reset the user's navigation.
                if (containerListFragment != null && containerListFragment.getContainerVM() == null) {
                    ContainerVM containerVM = getRootContainerVM();
                    ((ContainerPathFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container_path))
                            .setRootContainer(containerVM.getModel());

                    Fab fab = findViewById(R.id.fab);
                    fab.setVisibility(View.VISIBLE);

                    containerListFragment.setContainer(containerVM);
                }

                if (statusDialog != null && statusDialog.isAdded()) {
                    // If the dialog is not yet operational it stays up; the status observer or a
                    // later refresh closes it.
                    if (statusDialog.getStatusViewModel().getOperational().get()) {
                        getSupportFragmentManager().beginTransaction().remove(statusDialog).commit();
                    }
                }
            }
        });
    }

    /**
     * Called with 1 after a definition is added in onActivityResult; the count is kept locally and
     * not reloaded from the database.
     */
    public void adjustStockDefinitionCount(int number) {
        stockDefinitionCount += number;
    }

    /**
     * Tells an active item mover where items would be moved now that the current container has
     * changed; it is a no-op without one.
     */
    protected void notifyItemMover(ContainerVM containerVM) {
        ItemMoverFragment itemMoverFragment = (ItemMoverFragment) getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
        if (itemMoverFragment != null) itemMoverFragment.setDestination(containerVM);
    }

    /**
     * The VM itself can't go into an Intent, so it is registered in ObjectRegistry and only its
     * UUID is passed. Result code 17 returns the mover's UUID so the mover fragment can be
     * re-added here.
     */
    @Override
    public void onStockDefinitionSelected(StockDefinitionVM _stockDefinitionVM) {
        Intent intent = new Intent(this, StockDefinitionActivity.class);
        intent.putExtra("mvvm_pm", getPMDescriptor());
        intent.putExtra("tag_stockdefinition_uuid",
                ObjectRegistry.getInstance().register(_stockDefinitionVM));

        // Pass a possibly active item mover to the activity
        ItemMoverFragment itemMoverFragment = (ItemMoverFragment) getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
        if (itemMoverFragment != null) {
            intent.putExtra("tag_stockdef_itemmover_uuid",
                    ObjectRegistry.getInstance().register(itemMoverFragment.getItemMoverVM()));
        }

        startActivityForResult(intent, 17);
    }

    @Override
    public void onContainerSelected(ContainerVM _containerVM) {
        showContainer(_containerVM);
    }

    /**
     * A container with no sub-containers that holds items is shown as a stock-definition list. The
     * path bar is hidden, the container list is removed, and the item list is added on the back
     * stack, so Back returns here. Anything else, including null, goes to the container list, and
     * it is pushed onto the path only when setContainer returns true. Every call also updates the
     * item mover's destination.
     */
    protected void showContainer(final ContainerVM containerVM) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockDefinitionListFragment itemList = (StockDefinitionListFragment)
                        getSupportFragmentManager().findFragmentByTag("item_list_fragment");

                ContainerPathFragment pathView = (ContainerPathFragment)
                        getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);

                ContainerListFragment containerList = (ContainerListFragment)
                        getSupportFragmentManager().findFragmentByTag("container_list_fragment");

                if (containerVM != null && !containerVM.hasSubContainers() && !containerVM.isEmpty()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (itemList == null) {
                        itemList = new StockDefinitionListFragment();
                    }
                    transaction.hide(pathView);
                    if (containerList != null && containerList.isAdded()) {
                        transaction.remove(containerList);
                    }
                    if (!itemList.isAdded()) {
                        transaction
                                .add(R.id.main_content, itemList, "item_list_fragment")
                                .addToBackStack(null)
                                .commit();
                    }
                    // Marks the item VMs as changed before handing them over, so a reused list
                    // fragment shows the current items.
                    containerVM.getItemVMs().notifyModelChanged();
                    itemList.updateItems(containerVM.getItemVMs());
                    pathView.pushContainer(containerVM.getModel());
                } else {
                    if (containerList.setContainer(containerVM)) {
                        if (containerVM != null) {
                            pathView.pushContainer(containerVM.getModel());
                        }
                    }
                }
                notifyItemMover(containerVM);
            }
        });
    }

    @Override
    public void openContainer(ContainerVM _containerVM) {
        showContainer(_containerVM);
    }

    /**
     * Works for whichever fragment sits in main_content, container list or item list, as long as
     * it implements ContainerProvider.
     */
    protected ContainerVM getCurrentContainerVM() {
        ContainerProvider containerProvider =
                (ContainerProvider) getSupportFragmentManager().findFragmentById(R.id.main_content);
        return containerProvider.getContainerVM();
    }

    /**
     * Chains the child activities. 18 (add choice) leads to 19 (edit container) or 23 (choose item
     * type), 23 leads to 20 (edit definition), and 17 returns from a definition view. A cancelled
     * result returns before any extras are read.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        Bundle extras = data.getExtras();

        switch (requestCode) {
            case 17:
                // Get the ItemMover that was possibly passed to the StockDefinitionActivity
                String itemMoverUUID = extras.getString("tag_stockdef_itemmover_uuid");
                if (itemMoverUUID != null) {
                    ItemMoverVM itemMoverVM = (ItemMoverVM) ObjectRegistry.getInstance().lookup(itemMoverUUID);
                    if (itemMoverVM != null) {
                        // Re-attaches the mover that was passed to the definition activity, so an
                        // unfinished move continues here.
                        ItemMoverFragment.addToActivity(this, R.id.psdarch_action_fragment, itemMoverVM);
                    }
                }
                break;
            case 18:
                int addActionValue = extras.getInt("AddSwitchActivity_Result");
                if (addActionValue == AddSwitchActivity.AddAction.ADD_CONTAINER.getCode()) {
                    Intent editContainerIntent = new Intent(this, ContainerEditActivity.class);
                    editContainerIntent.putExtra("mvvm_pm", getPMDescriptor());
                    startActivityForResult(editContainerIntent, 19);
                } else if (addActionValue == AddSwitchActivity.AddAction.ADD_ITEM.getCode()) {
                    // The limit is checked before the type chooser opens, and again when the
                    // definition comes back under code 20.
                    if (hasFullAccess()) {
                        Intent chooseStockItemTypeIntent = new Intent(this, StockItemTypeChooseActivity.class);
                        chooseStockItemTypeIntent.putExtra("mvvm_pm", getPMDescriptor());
                        startActivityForResult(chooseStockItemTypeIntent, 23);
                    } else {
                        showMaxQuantityDialog(this);
                    }
                }
                break;
            case 19:
                // New or edited container added to the current container
                ContainerListFragment containerList = (ContainerListFragment)
                        getSupportFragmentManager().findFragmentById(R.id.main_content);

                if (extras != null) {
                    String vm_uuid = extras.getString("tag_container_uuid");
                    // remove rather than lookup: the registry entry is taken out, so each returned
                    // container is added only once.
                    ContainerVM containerVM = (ContainerVM) ObjectRegistry.getInstance().remove(vm_uuid);

                    if (containerVM != null) containerList.addContainer(containerVM);
                }

                ContainerVM thisContainerVM = containerList.getContainerVM();
                // Commits the current container, whether or not a new child VM was returned.
                thisContainerVM.commit();
                break;
            case 20:
                String stockDefUUID = extras.getString("tag_stockdefinition_uuid");
                StockDefinitionVM definitionVM = (StockDefinitionVM) ObjectRegistry.getInstance().lookup(stockDefUUID);
                if (definitionVM != null) {
                    ContainerVM currentConatinerVM = ((ContainerProvider)getSupportFragmentManager().findFragmentById(R.id.main_content)).getContainerVM();

                    // With access, the definition is added and committed and the local count grows
                    // by 1. Otherwise the container is reloaded from the database.
                    if (hasFullAccess()) {
                        currentConatinerVM.getItemVMs().add(definitionVM);
                        currentConatinerVM.commit();
                        adjustStockDefinitionCount(1);
                    } else {
                        currentConatinerVM.reload();
                    }

                    // Re-shows the container, so a leaf that has just received its first item
                    // switches to the item list.
                    showContainer(currentConatinerVM);
                }
                break;
            case 23:
                String stockItemTypeUUID = extras.getString("tag_stockitem_type_uuid");
                Intent editStockDefinitionIntent = new Intent(this, StockDefinitionEditActivity.class);
                editStockDefinitionIntent.putExtra("mvvm_pm", getPMDescriptor());
                // Passes the chosen type's UUID straight on to the definition editor.
                editStockDefinitionIntent.putExtra("tag_stockitemtype_uuid", stockItemTypeUUID);
                startActivityForResult(editStockDefinitionIntent, 20);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack first, for example closing the item list, before the
        // path steps back one level.
        super.onBackPressed();
        ContainerPathFragment containerPathFragment = (ContainerPathFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);

        // Remove the last container from path and make the previous container in the path the current one
        containerPathFragment.navigateBack(1);

        // Show the previous container
        showContainer(getPersistenceManager().getMVVM().createVM(containerPathFragment.getLastContainer()));
    }

    /**
     * Dispatches view clicks by id. The FAB case is empty because its action runs when its
     * animation ends (see onCreate). Cancel removes the mover fragment, OK moves the items into
     * the current container and re-shows it, and any other id throws.
     */
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                break;
            case R.id.psdarch_btn_action_move_cancel:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                break;
            case R.id.psdarch_btn_action_move_ok:
                ItemMoverFragment itemMover = (ItemMoverFragment) getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
                ContainerVM containerVM = getCurrentContainerVM();
                itemMover.moveItemsTo(containerVM);
                showContainer(containerVM);
                break;
            default:
                throw new ArgumentException("Unknown button clicked!!!!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on first creation: the FAB stays hidden until refreshFragments has a root
        // container, and the container list starts empty.
        if (savedInstanceState == null) {
            Fab fab = findViewById(R.id.fab);
            fab.setVisibility(View.GONE);

            ContainerListFragment containerListFragment = new ContainerListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_content, containerListFragment, "container_list_fragment")
                    .commit();
        }

        // Streams are needed only while the model isn't ready. After recreation they are taken out
        // of the registry with remove, so the same in-progress initialisation is reused instead of
        // started again.
        if (getPersistenceManager() == null) {
            if (savedInstanceState != null) {
                String observableUUID = savedInstanceState.getString("tag_observable_init");
                containerObservable = (Flowable<ContainerVM>) ObjectRegistry.getInstance().remove(observableUUID);

                observableUUID = savedInstanceState.getString("tag_observable_status");
                statusObservable = (Observable<List<StatusInfo>>) ObjectRegistry.getInstance().remove(observableUUID);
            } else {
                final io.reactivex.subjects.PublishSubject<StatusInfo> statusSubject = io.reactivex.subjects.PublishSubject.create();
                Log.d(getClass().getName(), "statusObservable created");
                // defer delays initializeModel until the first subscription (io thread, from
                // onStart), and cache hands its single result to later subscribers without running
                // it again.
                containerObservable = Flowable.defer(() -> Flowable.just(initializeModel(savedInstanceState, statusSubject))).cache();

                // Reports are observed on io and batched into 80 ms lists. replay(10) keeps the
                // last 10 batches for a subscriber that arrives late, for example after
                // recreation, and autoConnect starts the upstream at the first subscription.
                statusObservable = statusSubject
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .buffer(80, TimeUnit.MILLISECONDS)
                        .replay(10)
                        .autoConnect()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.trampoline());
            }
        }

        if (savedInstanceState != null) {
            // Restores the count from the bundle, so the limit isn't lost on rotation.
            stockDefinitionCount = savedInstanceState.getInt("tag_stockdefinition_count");
        }

        Toolbar toolbar = findViewById(R.id.actionbar);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.logo_with_bg_and_margin);
            setSupportActionBar(toolbar);
        }

        Fab fab = findViewById(R.id.fab);
        Animator fabAnimator = fab.getDefaultAnimator();
        // The FAB's action runs when its default animation ends.
        fabAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ContainerVM containerVM = getCurrentContainerVM();

                ContainerPathFragment pathView = (ContainerPathFragment)
                        getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
                Container c = pathView.getCurrentContainer();
                Container c2 = containerVM.getModel();

                // The decision depends on the current container. If it is the path's current
                // container or has sub-containers, a new container is created (19). If it is
                // empty, the user chooses what to add (18). Otherwise a new definition is started
                // (23) if access allows, else the limit dialog is shown.
                if (c.equals(c2) || containerVM.hasSubContainers()) {
                    Intent intent = new Intent(MainActivity.this, ContainerEditActivity.class);
                    intent.putExtra("mvvm_pm", getPMDescriptor());
                    startActivityForResult(intent, 19);
                } else if (containerVM.isEmpty()) {
                    Intent addSwitchIntent = new Intent(MainActivity.this, AddSwitchActivity.class);
                    addSwitchIntent.putExtra("mvvm_pm", getPMDescriptor());
                    startActivityForResult(addSwitchIntent, 18);
                } else if (hasFullAccess()) {
                    Intent chooseStockItemTypeIntent = new Intent(MainActivity.this, StockItemTypeChooseActivity.class);
                    chooseStockItemTypeIntent.putExtra("mvvm_pm", getPMDescriptor());
                    startActivityForResult(chooseStockItemTypeIntent, 23);
                } else {
                    showMaxQuantityDialog(MainActivity.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes the polling task skip its refresh on a destroyed activity.
        removeStatusTask.cancel(true);
        // Dispose of the store view model and drop the reference.
        if (playStore != null) {
            playStore.dispose();
            playStore = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        // Each screen receives the persistence-manager descriptor so it opens the same database.
        // Item-type management is started for a result with code 21, which onActivityResult
        // doesn't handle.
        switch (item.getItemId()) {
            case R.id.menu_calculate_reach:
                Intent intentCalc = new Intent(MainActivity.this, CalculateReachActivity.class);
                intentCalc.putExtra("mvvm_pm", getPMDescriptor());
                startActivity(intentCalc);
                break;
            case R.id.menu_shopping_list:
                Intent intent = new Intent(this, ShoppingListActivity.class);
                intent.putExtra("mvvm_pm", getPMDescriptor());
                startActivity(intent);
                break;
            case R.id.menu_manage_item_types:
                intent = new Intent(this, ManageItemTypesActivity.class);
                intent.putExtra("mvvm_pm", getPMDescriptor());
                startActivityForResult(intent, 21);
                break;
            case R.id.menu_shop:
                // The shop exists only for restricted builds and receives the store view model
                // through a registry UUID.
                if (!BuildFlavor.isUnrestricted()) {
                    intent = new Intent(this, ShopActivity.class);
                    intent.putExtra("mvvm_pm", getPMDescriptor());
                    String uuid = ObjectRegistry.getInstance().register(playStore);
                    intent.putExtra("mvvm_pm", getPMDescriptor());
                    intent.putExtra("tag_shop_uuid", uuid);

                    startActivity(intent);
                }
                break;
            case R.id.menu_info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new store connection is built on every resume, so the previous one is disposed of
        // first.
        if (playStore != null) {
            playStore.dispose();
        }

        if (!BuildFlavor.isUnrestricted()) {
            // The key is kept encoded in the source and is decoded with the second argument only
            // when the connection is built.
            PlayStoreConnection playStoreConnect =
                    new PlayStoreConnection(this, KeyDecoder.decode("DD8lEj4DIDcsBQ4QBDseLlgQdAM3PRUxKCA2LSM0WS0dPiAjJCMKNS0BMigKPzQODQI0fzIxKDUTB04lKhQcKhxbJxJRCz0SURRVLzNZASA7P1UeOy4CGCgdJjEsNBRxBT8+AzwEHx8bARQ1ITUAUhcBJDAtICUDM04+JRAwOxwYBwVRbwgSPx5BXhRAPFI1OVo9ISsKHgg7BV1lGDFZHAUDF1McFhZQGC8mcB09B04oNTgXLjYWHRIUP1cwLTUeP3tCJRNNCRdVE1gWMyMlCXYCHB8KOFoHSwhUCjcpaVxfE1cuNkUhAhQqOD0MUApVFTQDIQoxc3A9OgIOWCMqRTszOSAyIQI2VBcMGTVhBDMAHQ8LDRQoCDkaBQUFBBoPJi0kIhcmNwkrJDYdKxsIcxEFBwAmOFk1WTNVO1wdIigtF2sDMSUkPVwuKxcFDjcCMVwEET0qbgcKYVgZSkwKMBcuIgAaWCYoJSoRChcaMTctNhoDKyU6NBgbM3xqLygFNB4oPS8zJCM=",
                            "AvlPwiaynbealPwiagD"));

            playStoreConnect.enableDebugLogging(true, this.getClass().getSimpleName());
            playStore = new PlayStoreVM(playStoreConnect, new String[] {"psd.myhoard.main"});
        }

        PersistenceManager db = getPersistenceManager();
        // Before the model exists, fragments can't be filled; the subscription or the polling task
        // refreshes them later.
        if (db != null) {
            refreshFragments();
        }

        // Re-adds the container list under its tag whenever it is missing, for example if it is no
        // longer present when the activity resumes.
        if (getSupportFragmentManager().findFragmentByTag("container_list_fragment") == null) {
            ContainerListFragment containerListFragment = new ContainerListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_content, containerListFragment, "container_list_fragment")
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putInt("tag_stockdefinition_count", stockDefinitionCount);

        // The streams are parked only while initialisation is still running; onCreate takes them
        // back out with remove.
        if (getPersistenceManager() == null && containerObservable != null && statusObservable != null) {
            bundle.putString("tag_observable_init", ObjectRegistry.getInstance().register(containerObservable));
            bundle.putString("tag_observable_status", ObjectRegistry.getInstance().register(statusObservable));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up first, so a dialog restored by the fragment manager is reused and not shown
        // twice.
        StatusDialogFragment dialog = (StatusDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");

        // Once the model exists there is nothing to wait for and nothing to subscribe to.
        if (getPersistenceManager() != null) {
            return;
        }

        if (dialog == null) {
            dialog = StatusDialogFragment.newInstance();

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            dialog.setCancelable(false);

            if (getPersistenceManager() == null) {
                dialog.show(transaction, "dialog");
                // Starts the polling task as a fallback in case the status stream never reports
                // operational to this instance.
                removeStatusTask.execute();
            }
        }

        final StatusDialogFragment statusDialog = dialog;

        // Shows status batches in the dialog and closes it once the database reports operational.
        io.reactivex.observers.DisposableObserver<List<StatusInfo>> observer = new io.reactivex.observers.DisposableObserver<List<StatusInfo>>() {

            @Override
            public void onError(Throwable e) {
                Log.d(getClass().getName(), "onError");
                statusDialog.updateStatus(new StatusInfo(PersistenceManager.Status.ERROR, e));
            }

            @Override
            public void onComplete() {
                Log.d(getClass().getName(), "onComplete");
            }

            public void onNext(List<StatusInfo> values) {

                // Non-INFO entries keep their order, and only the last INFO entry is appended at
                // the end. For example, [INFO a, ERROR b, INFO c] is shown as b, then c.
                List<StatusInfo> valuesToBeShown = new ArrayList<StatusInfo>(values.size());

                Log.d(getClass().getName(), String.format("onNext: List.size() = %d", values.size()));

                // Only show an INFO status if it is the only one
                StatusInfo infoStatus = null;
                for (StatusInfo statusInfo:values) {
                    if (statusInfo.getStatus() != PersistenceManager.Status.INFO) {
                        valuesToBeShown.add(statusInfo);
                    } else {
                        infoStatus = statusInfo;
                    }
                }

                if(infoStatus != null) valuesToBeShown.add(infoStatus);

                Boolean exitDialog = false;
                // Stops at the first OPERATIONAL entry. exitDialog reflects only the last entry
                // shown, so a later non-operational status keeps the dialog open.
                for (StatusInfo statusVM:valuesToBeShown) {
                    statusDialog.updateStatus(statusVM);

                    if (statusVM.getStatus() == PersistenceManager.Status.OPERATIONAL) {
                        exitDialog = true;
                    } else {
                        exitDialog = false;
                    }

                    if (exitDialog) break;
                }

                if (exitDialog) {
                    Log.d(getClass().getName(), "onNext: Operational!!");
                    try {
                        // Blocks the main thread for half a second so the operational status is
                        // visible before the dialog closes.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        if (statusDialog.getDialog() != null) statusDialog.getDialog().dismiss();
                        // Both subscriptions end here; the model is built by then, so nothing more
                        // is expected from either stream.
                        if (statusDisposable != null) {
                            statusDisposable.dispose();
                            statusDisposable = null;
                        }

                        if (containerDisposable != null) {
                            containerDisposable.dispose();
                            containerDisposable = null;
                        }
                    }
                }
            }
        };

        // Status batches go to the main thread. The container stream starts initializeModel on io,
        // and its result triggers refreshFragments, which fills the list and removes the dialog.
        if (statusObservable != null && containerObservable != null) {

            statusObservable
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(observer);
                    statusDisposable = observer;


            containerDisposable = containerObservable
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(vm -> refreshFragments(), e -> Log.e(getClass().getName(), e.toString()));
        }
    }

    @Override
    protected void onStop() {
        // Disposing of the subscriptions does not lose the model result, because
        // containerObservable is cached.
        super.onStop();
        // Remove the subscriptions
        if (statusDisposable != null) {
            statusDisposable.dispose();
            statusDisposable = null;
        }
        if (containerDisposable != null) {
            containerDisposable.dispose();
            containerDisposable = null;
        }
    }
}
