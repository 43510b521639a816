package com.lanvavio.arch.ui.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.ModelListener;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.android.MVVMFragment;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.GenericVM;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.psdmyhoard.R;

/**
 * A fragment showing a list view model in a RecyclerView. onCreateView makes the list view (from
 * {@link #getLayoutId()}), the adapter ({@link #createAdapter()}, rows from {@link #getVhFactory()})
 * and lets the subclass configure it. The list may be given before the view exists. When the
 * list's parent view model reports a new model, {@link #updateParent} gets the parent.
 */
public abstract class AbstractGenericListFragment<M, VM> extends MVVMFragment {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ModelListener parentListener = (newModelVM, oldModelVM) -> onParentChanged();

    private ListViewModel<M> items;
    private IViewModel<?> watchedParent;
    private ViewModelListAdapter<M, VM> adapter;
    private RecyclerView listView;

    /** Sets the click listeners, action mode, row adapters etc. of a new adapter. */
    public abstract void configureAdapter(ViewModelListAdapter<M, VM> adapter, Bundle savedInstanceState);

    public abstract ViewModelListAdapter.ViewHolderFactory<M> getVhFactory();

    /** Called on the UI thread when the parent of the shown list reports a new, reloaded or committed model. */
    public abstract void updateParent(ComplexViewModel<?> parent);

    public int getLayoutId() {
        return R.layout.psdarch_fragment_generic_list;
    }

    protected ViewModelListAdapter<M, VM> createAdapter() {
        return new ViewModelListAdapter<>(getActivity(), getVhFactory());
    }

    /** The adapter; null until the view exists. */
    public ViewModelListAdapter<M, VM> getAdapter() {
        return adapter;
    }

    public RecyclerView getListView() {
        return listView;
    }

    public ListViewModel<M> getItems() {
        return items;
    }

    /** Shows this list (also before the view exists). */
    public void setItems(ListViewModel<M> list) {
        items = list;
        watchParent(list != null ? list.getParentViewModel() : null);
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    /** Shows a new list and, once the view exists, binds the views again. */
    public void updateItems(ListViewModel<M> list) {
        setItems(list);
        mapViewsAgain();
    }

    private void mapViewsAgain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(this::mapViewsAgain);
        } else if (getView() != null) {
            doViewToVMMapping();
        }
    }

    private void watchParent(IViewModel<?> parent) {
        if (parent == watchedParent) {
            return;
        }
        if (watchedParent instanceof GenericVM) {
            ((GenericVM<?>) watchedParent).removeModelListener(parentListener);
        }
        watchedParent = parent;
        if (parent != null) {
            parent.addModelListener(parentListener);
        }
    }

    private void onParentChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(this::onParentChanged);
            return;
        }
        if (isAdded() && watchedParent instanceof ComplexViewModel) {
            updateParent((ComplexViewModel<?>) watchedParent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        listView = view instanceof RecyclerView ? (RecyclerView) view
                : (RecyclerView) view.findViewById(R.id.psdarch_recyclerview);
        if (listView.getLayoutManager() == null) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        adapter = createAdapter();
        adapter.setItems(items);
        configureAdapter(adapter, savedInstanceState);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The list stays with the fragment; only the adapter lets go of it.
            adapter.setItems(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        watchParent(null);
        super.onDestroy();
    }
}
