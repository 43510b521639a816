package com.lanvavio.arch.mvvm.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.vm.IViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment of the MVVM framework. View models it remembers are there again after recreation
 * ({@link #getViewModel(Class)}, which also finds the ones registered with the activity), and
 * {@link #doViewToVMMapping()} is called once its view exists.
 */
public class MVVMFragment extends Fragment {

    /** A fragment that stands for one view model. */
    public interface ViewModelSource {
        IViewModel provideViewModel();
    }

    private MVVMActivity mvvmActivity;
    private final List<IViewModel<?>> rememberedVMs = new CopyOnWriteArrayList<>();
    private ArrayList<String> savedVMKeys;

    public MVVMActivity getMVVMActivity() {
        if (mvvmActivity != null) {
            return mvvmActivity;
        }
        return getActivity() instanceof MVVMActivity ? (MVVMActivity) getActivity() : null;
    }

    /** The activity to work with when it is not (yet) the host. */
    public void setMVVMActivity(MVVMActivity activity) {
        mvvmActivity = activity;
    }

    /** The activity's persistence manager; before the fragment is attached, the default one. */
    public PersistenceManager getDefaultPM() {
        MVVMActivity activity = getMVVMActivity();
        PersistenceManager pm = activity != null ? activity.getPersistenceManager() : null;
        return pm != null ? pm : MVVM.getInstance().getDefaultPM();
    }

    /** Id of the persistence manager for the "mvvm_pm" extra. */
    public String getPMUUID() {
        PersistenceManager pm = getDefaultPM();
        return pm != null ? MVVM.getInstance().registerPM(pm) : null;
    }

    /** Key of the remembered view models in the saved state; null: they are not kept. */
    public String getInstanceStateTag() {
        return "psdarch_mvvm_remembered_vms";
    }

    public void rememberInstanceState(IViewModel<?> vm) {
        if (vm != null && !rememberedVMs.contains(vm)) {
            rememberedVMs.add(vm);
        }
    }

    public void forgetInstanceState(IViewModel<?> vm) {
        rememberedVMs.remove(vm);
    }

    /** The remembered (else the activity's registered) view model whose model is of this class, or null. */
    @SuppressWarnings("unchecked")
    public <V extends IViewModel> V getViewModel(Class<?> modelClass) {
        for (IViewModel<?> vm : rememberedVMs) {
            if (modelClass.isInstance(vm.getModel())) {
                return (V) vm;
            }
        }
        MVVMActivity activity = getMVVMActivity();
        return activity != null ? (V) activity.getRegisteredVM(modelClass) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String tag = getInstanceStateTag();
        if (savedInstanceState != null && tag != null) {
            for (Object vm : ObjectRegistry.getInstance().removeAll(savedInstanceState.getStringArrayList(tag))) {
                if (vm instanceof IViewModel) {
                    rememberInstanceState((IViewModel<?>) vm);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doViewToVMMapping();
    }

    /**
     * Binds the views to the view models; called once the view exists (subclasses may call it
     * again). This base shows the current values in the views of this fragment bound so far.
     */
    protected void doViewToVMMapping() {
        MVVMActivity activity = getMVVMActivity();
        if (activity != null && getView() != null) {
            activity.updateBinders(getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        dropSavedVMKeys();
        String tag = getInstanceStateTag();
        if (tag != null) {
            savedVMKeys = ObjectRegistry.getInstance().registerAll(rememberedVMs);
            outState.putStringArrayList(tag, savedVMKeys);
        }
    }

    @Override
    public void onDestroyView() {
        MVVMActivity activity = getMVVMActivity();
        if (activity != null && getView() != null) {
            activity.unbindBinders(getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null && getActivity().isFinishing()) {
            dropSavedVMKeys();
        }
        super.onDestroy();
    }

    private void dropSavedVMKeys() {
        ObjectRegistry.getInstance().removeAll(savedVMKeys);
        savedVMKeys = null;
    }
}
