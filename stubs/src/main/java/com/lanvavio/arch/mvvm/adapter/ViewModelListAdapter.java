package com.lanvavio.arch.mvvm.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.ViewModelListener;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.OrderBy;
import com.lanvavio.arch.mvvm.vm.Projection;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter showing the rows of a list view model: a row per model, made by the view
 * holder factory and bound with the model, then updated by the row adapters. A click opens a row;
 * a long click starts the action mode, in which clicks select and deselect rows. The list's
 * changes (from any thread) refresh the rows on the UI thread.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ViewModelListAdapter<M, VM> extends RecyclerView.Adapter<ViewModelListAdapter.ViewHolder> {

    public interface ViewHolderFactory<M> {
        ViewHolder createViewHolder(ViewGroup parent);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /** A row was selected or deselected in the action mode. */
    public interface OnItemCheckedListener {
        boolean onItemChecked(View view, int position);
    }

    /** A row's views; it reports clicks and long clicks of the row to its adapter. */
    public static class ViewHolder<M> extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private ViewModelListAdapter adapter;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public View getView() {
            return itemView;
        }

        /** Rows cannot be dragged in this adapter; subclasses say so for their rows. */
        public boolean isDraggable() {
            return false;
        }

        /** Shows the model (null for a row past the end of the list); the row is already activated when selected. */
        public void bind(ViewModelListAdapter adapter, M item) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Clicks on child views the holder listens to are the holder's own business.
            if (v == itemView && adapter != null) {
                adapter.onRowClick(this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return v == itemView && adapter != null && adapter.onRowLongClick(this);
        }
    }

    private final Activity activity;
    private final ViewHolderFactory<M> factory;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<RowAdapter> rowAdapters = new ArrayList<>();
    private final SparseBooleanArray selection = new SparseBooleanArray();
    private final ViewModelListener listListener = (vm, emitter) -> postRefresh();
    /** A new status (e.g. the mover's count) also redraws the rows: their row adapters show it. */
    private final ViewModelListener statusListener = (vm, emitter) -> {
        announceStatus();
        postRefresh();
    };

    private ListViewModel<M> items;
    private RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnItemCheckedListener checkedListener;
    private ActionMode.Callback actionModeCallback;
    private ActionMode actionMode;
    private OrderBy[] sortOrder;
    private SimpleValueVM<String> statusText;
    private boolean refreshPosted;
    /** The row count the RecyclerView was last told about; the list may change on other threads before that. */
    private int shownCount;

    public ViewModelListAdapter(Activity activity, ViewHolderFactory<M> factory) {
        this.activity = activity;
        this.factory = factory;
    }

    // ---- data ----

    public ListViewModel<M> getItems() {
        return items;
    }

    /** Shows this list from now on (null: nothing); a different list ends the selection. */
    public void setItems(ListViewModel<M> list) {
        if (list != items) {
            if (items != null) {
                items.removeViewModelListener(listListener);
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            selection.clear();
            items = list;
            if (items != null) {
                items.addViewModelListener(listListener);
                if (sortOrder != null) {
                    items.setSortOrder(sortOrder);
                }
            }
        }
        refresh();
    }

    /** Sorts the list itself (so adapter and list positions stay the same), also lists set later. */
    public void setSortOrder(OrderBy... order) {
        sortOrder = order;
        if (items != null) {
            items.setSortOrder(order);
        }
    }

    /** The model field a filter of the rows would look at; nothing filters the rows, so it is not kept. */
    public void setFilterField(String field) {
    }

    /** The model fields the rows show; the view holders and row adapters show the rows, so they are not kept. */
    public void setProjections(Projection[] projections) {
    }

    public void addRowAdapter(RowAdapter<?, ?> rowAdapter) {
        rowAdapters.add(rowAdapter);
        refresh();
    }

    /**
     * A status of the list (e.g. how many of its items are being moved): it becomes the list's
     * content description and is announced to accessibility services whenever it changes.
     */
    public void setStatusText(SimpleValueVM<String> text) {
        if (statusText != null) {
            statusText.removeViewModelListener(statusListener);
        }
        statusText = text;
        if (statusText != null) {
            statusText.addViewModelListener(statusListener);
        }
        announceStatus();
        refresh();
    }

    private void announceStatus() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(this::announceStatus);
            return;
        }
        String text = statusText != null ? statusText.get() : null;
        if (recyclerView != null) {
            recyclerView.setContentDescription(text);
            if (text != null) {
                recyclerView.announceForAccessibility(text);
            }
        }
    }

    /** The adapter shows its empty state while it has no list. */
    public boolean isShowingEmptyView() {
        return items == null;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return shownCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListViewModel<M> list = items;
        M model = list != null && position < list.size() ? list.get(position) : null;
        holder.itemView.setActivated(isSelected(position));
        holder.bind(this, model);
        ViewGroup parent = recyclerView != null ? recyclerView : (ViewGroup) holder.itemView.getParent();
        for (RowAdapter rowAdapter : rowAdapters) {
            rowAdapter.updateView(position, model, holder.itemView, parent);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
        announceStatus();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        if (recyclerView == view) {
            recyclerView = null;
        }
    }

    /** Redraws all rows now when that is allowed, else as soon as the UI thread is free. */
    private void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper() && (recyclerView == null || !recyclerView.isComputingLayout())) {
            showList();
        } else {
            postRefresh();
        }
    }

    private void postRefresh() {
        synchronized (uiHandler) {
            if (refreshPosted) {
                return;
            }
            refreshPosted = true;
        }
        uiHandler.post(() -> {
            synchronized (uiHandler) {
                refreshPosted = false;
            }
            showList();
        });
    }

    private void showList() {
        ListViewModel<M> list = items;
        shownCount = list != null ? list.size() : 0;
        notifyDataSetChanged();
    }

    // ---- clicks and selection ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        checkedListener = listener;
    }

    /** The contextual menu shown while rows are selected. */
    public void setActionModeCallback(ActionMode.Callback callback) {
        actionModeCallback = callback;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public boolean isSelectionMode() {
        return actionMode != null;
    }

    public boolean isSelected(int position) {
        return selection.get(position, false);
    }

    /** Selects or deselects a row (also while it is being bound: it is redrawn afterwards). */
    public void setSelected(int position, boolean selected) {
        if (selected) {
            selection.put(position, true);
        } else {
            selection.delete(position);
        }
        postRefresh();
    }

    /** The selected positions (each with value true), ascending. */
    public SparseBooleanArray getSelectedPositions() {
        return selection.clone();
    }

    public int getSelectedItemCount() {
        return selection.size();
    }

    void onRowClick(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (actionMode != null) {
            if (isSelected(position)) {
                selection.delete(position);
            } else {
                selection.put(position, true);
            }
            notifyItemChanged(position);
            if (checkedListener != null) {
                checkedListener.onItemChecked(holder.itemView, position);
            }
            if (selection.size() == 0 && actionMode != null) {
                actionMode.finish();
            }
        } else if (clickListener != null) {
            clickListener.onItemClick(holder.itemView, position);
        }
    }

    boolean onRowLongClick(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // The action mode exists before the long-click listener runs: it may change the mode's menu.
        if (actionMode == null && actionModeCallback != null && activity != null) {
            actionMode = activity.startActionMode(new SelectionCallback());
        }
        if (actionMode != null) {
            selection.put(position, true);
            notifyItemChanged(position);
            if (checkedListener != null) {
                checkedListener.onItemChecked(holder.itemView, position);
            }
        }
        if (longClickListener != null) {
            return longClickListener.onItemLongClick(holder.itemView, position);
        }
        return actionMode != null;
    }

    /** The caller's action mode callback; ending the mode ends the selection. */
    private class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return actionModeCallback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return actionModeCallback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return actionModeCallback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeCallback.onDestroyActionMode(mode);
            actionMode = null;
            selection.clear();
            refresh();
        }
    }
}
