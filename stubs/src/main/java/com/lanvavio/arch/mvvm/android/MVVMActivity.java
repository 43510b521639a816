package com.lanvavio.arch.mvvm.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewParent;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.StatusInfo;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.vm.IViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity of the MVVM framework. It knows its persistence manager (from the "mvvm_pm" extra, the
 * saved state, or set after creating it), keeps the view models registered with
 * it across recreation, and calls {@link #doViewToVMMapping()} once its views and fragments exist.
 * Binders made for it are ended when it is destroyed.
 */
public class MVVMActivity extends AppCompatActivity {

    private static final String EXTRA_PM = "mvvm_pm";
    private static final String STATE_VMS = "psdarch_mvvm_registered_vms";

    private volatile PersistenceManager persistenceManager;
    private final List<IViewModel<?>> registeredVMs = new CopyOnWriteArrayList<>();
    private final List<ViewModelBinder<?>> binders = new CopyOnWriteArrayList<>();
    private ArrayList<String> savedVMKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate: restored fragments ask for the persistence manager and the view models.
        MVVM.getInstance().setContext(getApplicationContext());

        String pmId = getIntent() != null ? getIntent().getStringExtra(EXTRA_PM) : null;
        if (pmId == null && savedInstanceState != null) {
            pmId = savedInstanceState.getString(EXTRA_PM);
        }
        persistenceManager = MVVM.getInstance().getPM(pmId);

        if (savedInstanceState != null) {
            for (Object vm : ObjectRegistry.getInstance().removeAll(savedInstanceState.getStringArrayList(STATE_VMS))) {
                if (vm instanceof IViewModel) {
                    registerVM((IViewModel<?>) vm);
                }
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        doViewToVMMapping();
    }

    /**
     * Binds the views to the view models. Called once the content view and its fragments exist;
     * subclasses make their binders here. This base shows the current values in the views bound so far.
     */
    protected void doViewToVMMapping() {
        updateBinders(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(EXTRA_PM, getPMDescriptor());

        // Only the keys of the newest state stay in the registry.
        dropSavedVMKeys();
        savedVMKeys = ObjectRegistry.getInstance().registerAll(registeredVMs);
        outState.putStringArrayList(STATE_VMS, savedVMKeys);
    }

    @Override
    protected void onDestroy() {
        for (ViewModelBinder<?> binder : binders) {
            binder.unbind();
        }
        binders.clear();
        if (isFinishing()) {
            dropSavedVMKeys();
        }
        super.onDestroy();
    }

    private void dropSavedVMKeys() {
        ObjectRegistry.getInstance().removeAll(savedVMKeys);
        savedVMKeys = null;
    }

    // ---- persistence manager ----

    /**
     * This activity's persistence manager (from the "mvvm_pm" extra, the saved state or
     * setPersistenceManager); null until it has one, so that an activity started anew (e.g. the
     * launcher's, in a process that still holds a default one) sets up its model itself.
     */
    public PersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

    /** Makes the persistence manager this activity's and the default one. */
    public void setPersistenceManager(PersistenceManager pm) {
        persistenceManager = pm;
        if (pm != null) {
            MVVM.getInstance().setDefaultPM(pm);
        }
    }

    /**
     * Opens (creating or upgrading the database as needed) the persistence manager of a database
     * description, reporting each step to the status observer. Blocks: call it off the UI thread.
     */
    public PersistenceManager createPersistenceManager(IDbDescription description, io.reactivex.Observer<StatusInfo> status) {
        return DbFactory.getInstance().getDb(getApplicationContext(), description, status);
    }

    /** Id of the persistence manager to pass to other activities as the "mvvm_pm" extra. */
    public String getPMDescriptor() {
        PersistenceManager pm = getPersistenceManager();
        return pm != null ? MVVM.getInstance().registerPM(pm) : null;
    }

    // ---- view models ----

    public MVVMActivity getMVVMContext() {
        return this;
    }

    public MVVM getMVVM() {
        return MVVM.getMVVM(getPersistenceManager());
    }

    public void registerVMs(IViewModel[] vms) {
        for (IViewModel<?> vm : vms) {
            registerVM(vm);
        }
    }

    /** Keeps the view model with this activity; it is there again after the activity is recreated. */
    public void registerVM(IViewModel<?> vm) {
        if (vm != null && !registeredVMs.contains(vm)) {
            registeredVMs.add(vm);
        }
    }

    public void unregisterVM(IViewModel<?> vm) {
        registeredVMs.remove(vm);
    }

    /** The registered view model whose model is of this class, or null. */
    public IViewModel<?> getRegisteredVM(Class<?> modelClass) {
        for (IViewModel<?> vm : registeredVMs) {
            if (modelClass.isInstance(vm.getModel())) {
                return vm;
            }
        }
        return null;
    }

    /** The model of the registered view model for this class, or null. */
    public Object getRegisteredModel(Class<?> modelClass) {
        IViewModel<?> vm = getRegisteredVM(modelClass);
        return vm != null ? vm.getModel() : null;
    }

    // ---- binders ----

    void addBinder(ViewModelBinder<?> binder) {
        binders.add(binder);
    }

    void removeBinder(ViewModelBinder<?> binder) {
        binders.remove(binder);
    }

    /** Shows the current values in the binders whose root lies in scope (null: all). */
    void updateBinders(View scope) {
        for (ViewModelBinder<?> binder : binders) {
            if (isIn(binder.getRoot(), scope)) {
                binder.updateViews();
            }
        }
    }

    /** Ends the binders whose root lies in scope (a fragment's view that goes away). */
    void unbindBinders(View scope) {
        for (ViewModelBinder<?> binder : binders) {
            if (scope != null && isIn(binder.getRoot(), scope)) {
                binder.unbind();
            }
        }
    }

    private static boolean isIn(View view, View scope) {
        if (scope == null) {
            return true;
        }
        for (View v = view; v != null; ) {
            if (v == scope) {
                return true;
            }
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return false;
    }
}
