package com.lanvavio.arch.mvvm.android;

import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.adapter.RowAdapter;

/**
 * Row extension that updates one view of a row: the view with the id {@link #layoutId} (the row
 * itself when it has that id) is handed to the item binder with the row's model and this
 * extension's view model.
 */
public class ModelViewAdapter<M, VM> implements RowAdapter<M, VM> {

    public interface ItemBinder<M, VM> {
        void bind(int position, M model, VM viewModel, View view, ViewGroup parent);
    }

    /** Id of the view inside the row that the binder updates. */
    protected Integer layoutId;

    protected ItemBinder<M, VM> itemBinder;

    private VM viewModel;

    public ModelViewAdapter() {
    }

    public ModelViewAdapter(int viewId, ItemBinder<M, VM> itemBinder) {
        this.layoutId = viewId;
        this.itemBinder = itemBinder;
    }

    @Override
    public void setViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void updateView(int position, M model, View row, ViewGroup parent) {
        if (row == null || layoutId == null || itemBinder == null) {
            return;
        }
        View target = row.findViewById(layoutId);
        if (target != null) {
            itemBinder.bind(position, model, viewModel, target, parent);
        }
    }
}
