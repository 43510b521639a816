package com.lanvavio.arch.mvvm.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * An extension of the list adapter's rows: after a row is bound, the adapter hands it the row's
 * position, model and view, and the extension updates its part of the row using its own view model.
 */
public interface RowAdapter<M, VM> {

    void setViewModel(VM viewModel);

    void updateView(int position, M model, View row, ViewGroup parent);
}
