/*
 * Shows either expired items or items missing from stock quotas, chosen in onResume from the item
 * type class name that newInstance stores in the arguments. Each resume installs a fresh
 * QueryListViewModel for that type and, when the load flag is set, starts a load. Expired items
 * come from ExpiredItemLoader.observeExpiredItems, and missing items come from an Rx chain built
 * here. Each load shows a non-cancelable searching dialog and keeps its Disposable, and onPause
 * disposes the load and dismisses the dialog. Selected rows can be deleted through the contextual
 * action bar.
 */
package com.lanvavio.psdmyhoard.shoppingList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.tools.DateTools;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.arch.ui.widget.CheckableFab;
import com.lanvavio.arch.ui.widget.EditableTitleDialogTitlebar;
import com.lanvavio.arch.ui.widget.SimpleDivider;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.TypedItemAdapter;
import com.lanvavio.psdmyhoard.tasks.ExpiredItemLoader;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.MissingItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.vm.ExpiredItemVM;

import java.util.Calendar;
import java.util.Date;

public class ExpiredItemListFragment<T extends ExpiredItem> extends AbstractGenericListFragment<T, ExpiredItemVM<T>> {
    /**
     * Set only when a load was started; onPause calls dispose() on it to stop a load still running.
     */
    Disposable subscription;
    /**
     * Searching dialog of the current load; each load method replaces it, and it is dismissed by
     * the load's completion handling and again in onPause.
     */
    AlertDialog loadingDialog;
    private View rootView;
    /**
     * Floating button owned by the host activity, looked up in onCreateView only so it can be
     * hidden while this list is shown.
     */
    private CheckableFab modeSwitchFab;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.expireditemlist_context, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean retVal = false;
            switch (item.getItemId()) {
                case R.id.menu_del_expired_item: {
                    // getSelectedPositions maps adapter positions to selection flags, and only
                    // entries whose flag is true are removed; commit() runs once after the loop,
                    // not once per removed row.
                    SparseBooleanArray elements = getAdapter().getSelectedPositions();
                    for(int i=0;i<elements.size();i++)
                    {
                        int pos = elements.keyAt(i);
                        if(elements.valueAt(i)) {
                            getItems().remove(pos);
                        }
                    }
                    getItems().commit();


                    mode.finish(); // Action picked, so close the CAB
                    retVal = true;
                    break;
                    }
                default:
                    retVal = false;
                }
            return retVal;
            }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            }
    };

    /**
     * Stores the load flag and the item type's class name. onResume acts only on the MissingItem
     * or ExpiredItem names, so for any other class it installs no list and starts no load.
     */
    public static ExpiredItemListFragment newInstance(boolean loadItems, Class itemType) {
        /*newInstance factory for creating fragment with arguments*/
        ExpiredItemListFragment fInfo = new ExpiredItemListFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_load_items", loadItems);
        args.putString("arg_item_type",itemType.getName());
        fInfo.setArguments(args);
        return fInfo;
    }

    /**
     * setCancelable(false) keeps the back button from closing the dialog. findViewById is called
     * after show(), because an AlertDialog's content views exist only once it is shown; the status
     * text view is then hidden.
     */
    private AlertDialog showSearchingDialog()
    {
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.psdarch_searching)
                .setView(R.layout.dialog_status)
                .setCancelable(false)
                .show();

        View statusText = dlg.findViewById(R.id.txt_status_message);
        statusText.setVisibility(View.GONE);

        return dlg;
    }

    /**
     * The dialog is shown before the load starts so the dismiss callback always has a dialog to
     * close. The loader gets the list to fill and that callback, and the returned Disposable is
     * kept for onPause.
     */
    private void loadExpiredItems()
    {
        loadingDialog = showSearchingDialog();

        subscription = ExpiredItemLoader
                .observeExpiredItems(getActivity(),getDefaultPM(),getItems(), () -> loadingDialog.dismiss());
    }

    /**
     * The query runs on the io scheduler, and each cursor is expanded into stock definitions.
     * Definitions at or above quota are dropped, and each remaining one becomes one MissingItem
     * per missing unit. Each item is added to the list, the list's commit transformer is applied,
     * and completion is handled on the main thread.
     */
    private void loadMissingItems()
    {
        loadingDialog = showSearchingDialog();

        subscription = ExpiredItemLoader.queryMissingItems(getContext(), getDefaultPM())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((Function) ((Function<Cursor, ObservableSource>) (cursor) -> {
                    return ExpiredItemLoader.loadStockDefinitions(cursor, getDefaultPM());
                }))
                .filter((Predicate<StockDefinition>) (StockDefinition definition) -> {
                    // Keeps only definitions below quota: quota 5 and stock 5 gives 0 and is
                    // dropped, while quota 5 and stock 2 gives 3 and passes.
                    return definition.getQuota() - definition.getStock() > 0;
                })
                .flatMap((Function) ((Function<StockDefinition, ObservableSource>) (StockDefinition definition) -> {
                    MissingItem[] missingItems = new MissingItem[0];
                    // count truncates quota and stock to int before subtracting, while the filter
                    // compared the raw values; when count is not positive, the zero-length array
                    // stays and fromArray emits nothing. With quota 5 and stock 2, three
                    // MissingItems are built, each with the parent container and a new StockItem
                    // of the definition's type and unit.
                    int count = ((int)definition.getQuota()) - ((int)definition.getStock());
                    if ( count > 0 ) missingItems = new MissingItem[count];

                    for(int i=0;i<missingItems.length;i++)
                    {
                        Container c = getDefaultPM().loadParent(Container.class,definition);
                        StockItem missing = new StockItem(definition.getType(),definition.getUnitOfAccount());
                        missingItems[i] = new MissingItem(c, definition, missing);
                    }

                    return Observable.fromArray(missingItems);
                }))
                .map(item -> {
                    // Adds each item to the shared list and passes the list itself downstream,
                    // which is what the applyCommit transformer receives.
                    getItems().add(item);
                    return getItems();
                })
                .compose(getItems().applyCommit())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    loadingDialog.dismiss();
                })
                .doOnError((Consumer<Throwable>) t -> {
                    Log.e(ExpiredItemListFragment.class.getName(),t.toString());
                })
                .subscribe();
    }

    /**
     * The two Calendars belong to the holder and are reset with setTime on each bind instead of
     * being allocated per row.
     */
    public class ExpiredItemHolder extends ViewModelListAdapter.ViewHolder<T>{
        TextView pathText;
        TextView typeNameText;
        TextView daysExpiredText;
        Calendar usedByCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();

        public ExpiredItemHolder(ViewGroup parent, int layoutId)
        {
            super(parent,layoutId);
            View itemView = getView();

            pathText = (TextView) itemView.findViewById(R.id.lst_expireditem_path);
            typeNameText = (TextView) itemView.findViewById(R.id.lst_expireditem_type_name);
            daysExpiredText = (TextView) itemView.findViewById(R.id.lst_days_expired);
        }

        @Override
        public void bind(ViewModelListAdapter adapter, T item)
        {
            super.bind(adapter,item);

            if ( item != null ) {
                pathText.setText(item.getContainerPath());
                StockItem stockItem = item.getExpiredStockItem();
                // Without an expired stock item the type name is empty, and the use-by date falls
                // back to the current time.
                typeNameText.setText((stockItem != null ? stockItem.getType().getName() : ""));

                Date usedByDate = (stockItem != null ? stockItem.getUsedByDate() : new Date() );

                // A stock item without a use-by date clears the days text. Otherwise
                // DateTools.daysBetween gets the use-by date first and now second, and its result
                // fills the expired-for-days format.
                if ( usedByDate != null ) {
                    usedByCalendar.setTime(usedByDate);
                    nowCalendar.setTime(new Date());

                    int days = DateTools.daysBetween(usedByCalendar, nowCalendar);
                    daysExpiredText.setText(String.format(getString(R.string.xyz_expired_for_x_days), days));
                } else {
                    daysExpiredText.setText("");
                }
            }
        }
    }

    @Override
    public void updateParent(ComplexViewModel<?> parentObservable)
    {
    }

    @Override
    public void configureAdapter(ViewModelListAdapter<T,ExpiredItemVM<T>> adapter, Bundle savedInstanceState) {
        adapter.setOnItemClickListener((view,position) -> {
            getAdapter().getItems().getViewModel(position);
        });
        // Rows are keyed by the expired stock item's type; the key is null when the item or its
        // expired stock item is null.
        adapter.addRowAdapter(new TypedItemAdapter<T>(R.id.expireditem_row, item ->
        {
            if ( item != null && item.getExpiredStockItem() != null )
                return item.getExpiredStockItem().getType();
            else
                return null;
        }));
        adapter.setActionModeCallback(actionModeCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_expired_items_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater,container,savedInstanceState);

        getListView().addItemDecoration(new SimpleDivider(getActivity(), R.drawable.psdarch_simple_divider, R.dimen.keyline2));

        // The host activity must contain a CheckableFab with id btn_mode_switch, because the
        // result is used without a null check.
        modeSwitchFab = (CheckableFab) getActivity().findViewById(R.id.btn_mode_switch);
        modeSwitchFab.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public ViewModelListAdapter.ViewHolderFactory<T> getVhFactory()
    {
        return new ViewModelListAdapter.ViewHolderFactory<T>() {
            @Override
            public ViewModelListAdapter.ViewHolder createViewHolder(ViewGroup parent) {
                return new ExpiredItemHolder(parent, R.layout.expired_stockitem_list_item);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lookups into the host activity are null-checked. The header bar shows only the
        // cancel button, and its title click listener is cleared.
        EditableTitleDialogTitlebar titleBar = (EditableTitleDialogTitlebar) getActivity().findViewById(R.id.headerbar);
        if ( titleBar != null ) {
            titleBar.setTitleIconVisibility(View.GONE);
            titleBar.setOnTitleClickListener(null);
            titleBar.setCancelVisibility(View.VISIBLE);
            titleBar.setOKVisibility(View.GONE);
        }

        View extraFiller = getActivity().findViewById(R.id.shopping_list_content_extra_header);
        if ( extraFiller != null )
            extraFiller.setVisibility(View.GONE);

        boolean load = getArguments().getBoolean("arg_load_items",false);
        String t = getArguments().getString("arg_item_type");
        com.lanvavio.arch.db.ItemLoader itemLoader = new com.lanvavio.arch.db.ItemLoader<>(getDefaultPM());

        // A new list view model and, when flagged, a new load are started on every resume,
        // matching the dispose and dismiss in onPause; equals requires the item type argument to
        // be present.
        if ( t.equals(MissingItem.class.getName()) ) {
            updateItems(new com.lanvavio.arch.mvvm.vm.QueryListViewModel<>(getDefaultPM(), MissingItem.class, ExpiredItemVM.class, itemLoader));

            if (titleBar != null)
                titleBar.setTitle(getString(R.string.title_activity_missing_items));

            if (load)
                loadMissingItems();

        } else if ( t.equals(ExpiredItem.class.getName()) ) {
            updateItems(new com.lanvavio.arch.mvvm.vm.QueryListViewModel<>(getDefaultPM(), ExpiredItem.class, ExpiredItemVM.class, itemLoader));

            if (titleBar != null)
                titleBar.setTitle(getString(R.string.title_activity_expired_items));

            if (load)
                loadExpiredItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Nothing was loaded if the fragment was created without loading items
        if (subscription != null)
            subscription.dispose();
        // This also covers loads that ended in an error or were disposed before their completion
        // handling ran.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

}
