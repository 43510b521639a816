/*
 * Builds the item-type list from three queries, one per details class, and combines them in
 * onResume. The generic list fragment renders the rows through StockItemTypeHolder. A row tap goes
 * through the adapter's click listener to the hosting activity, cast to ItemSelectListener. Only
 * when ManageItemTypesActivity hosts the fragment does the adapter get the action-mode callback.
 * Its delete entry removes the selected types that are not in use and commits the list. The items
 * are rebuilt on every resume and disposed when the fragment is destroyed.
 */
package com.lanvavio.psdmyhoard.stockitemtype;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.vm.CombinedListViewModel;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.QueryListViewModel;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.arch.ui.widget.SimpleDivider;
import com.lanvavio.psdmyhoard.ItemTypeIconAdapter;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.db.SameTypeAndWeightStockDefinitionQueryBuilder;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

/**
 * Lists the item types: food, then beverages, then non-food, each ordered by name. A tap hands
 * the type to the hosting activity; in ManageItemTypesActivity a long press selects types to
 * delete.
 */
public class StockItemTypeListFragment extends AbstractGenericListFragment<StockItemType, StockItemTypeVM> {
    /**
     * The hosting activity must implement this; the click handler casts getActivity() to it.
     */
    public interface ItemSelectListener {
        public void onItemSelected(StockItemTypeVM itemType);
    }

    /**
     * Finds the two text views once for each created row, then fills them on each bind from the
     * type's name and description.
     */
    public class StockItemTypeHolder extends ViewModelListAdapter.ViewHolder<StockItemType> {
        TextView nameText;
        TextView descriptionText;

        public StockItemTypeHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            View itemView = getView();

            nameText = (TextView) itemView.findViewById(R.id.stockitemtype_list_txt_name);
            descriptionText = (TextView) itemView.findViewById(R.id.stockitemtype_list_txt_description);
        }

        @Override
        public void bind(ViewModelListAdapter adapter, StockItemType item) {
            super.bind(adapter, item);

            nameText.setText(item.getName());
            descriptionText.setText(item.getDescription());
        }
    }

    /**
     * Contextual menu for the selected rows. Only the delete entry is handled; any other entry
     * returns false, which reports it as not handled.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.stockitemtypelist_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is not changed after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.menu_del_stockitemtype) {
                return false;
            }

            // From the last position down, so the positions still to remove stay valid. A type
            // that a stock definition still uses is kept.
            SparseBooleanArray elements = getAdapter().getSelectedPositions();
            // Example: with positions 1 and 3 selected, 3 is removed first and then 1. Removing 1
            // first would shift the old position 3 to 2, and the wrong type would be removed.
            for (int i = elements.size() - 1; i >= 0; i--) {
                int pos = elements.keyAt(i);
                if (isInUse(getItems().get(pos))) {
                    Toast.makeText(getActivity(), R.string.error_item_type_in_use, Toast.LENGTH_LONG).show();
                } else {
                    getItems().remove(pos);
                }
            }

            // A single commit after the loop writes all removals. Each type that is in use shows
            // its own toast and stays, while the other selected types are still removed.
            getItems().commit();

            // Finishing the mode ends the selection once the delete has run.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    /**
     * True when a stock definition (in stock or on a shopping list) is of this type.
     */
    private boolean isInUse(StockItemType itemType) {
        // Reuses the stock-definition query and sets only its "type" reference. Any returned row
        // counts as a use. The cursor is closed before the result is returned.
        Query query = getDefaultPM().getQuery(SameTypeAndWeightStockDefinitionQueryBuilder.QUERY_ID);
        query.setReference("type", itemType);

        Cursor cursor = query.run();
        boolean inUse = cursor.getCount() > 0;
        cursor.close();

        return inUse;
    }

    /**
     * Returns one list view model per details class, from the query that filters types by their
     * details field. onResume calls this with the food, beverage and non-food details classes.
     */
    private static QueryListViewModel<StockItemType, StockItemTypeVM> loadTypes(PersistenceManager pm, Class<?> detailsType) {
        Query query = pm.getQuery(StockItemType.QUERY_STOCKITEMTYPE_BY_DETAIL);
        query.setParameter(StockItemType.FLD_DETAILS, detailsType);

        return new QueryListViewModel<>(pm, query, StockItemType.class, StockItemTypeVM.class);
    }

    @Override
    public void updateParent(ComplexViewModel<?> parentObservable) {
    }

    @Override
    public void configureAdapter(ViewModelListAdapter<StockItemType, StockItemTypeVM> adapter, Bundle savedInstanceState) {
        adapter.setOnItemClickListener((view, position) -> {
            StockItemTypeVM itemType = getItems().getViewModel(position);

            // The cast throws a ClassCastException if the hosting activity does not implement
            // ItemSelectListener.
            ItemSelectListener listener = (ItemSelectListener) getActivity();
            listener.onItemSelected(itemType);
        });

        // The row's own id is the view the icon adapter updates.
        adapter.addRowAdapter(new ItemTypeIconAdapter(R.id.stockitemtype_row));

        // Only the managing screen gets the callback, so the chooser shows no delete menu.
        if (getActivity() instanceof ManageItemTypesActivity) {
            adapter.setActionModeCallback(actionModeCallback);
        }
    }

    @Override
    public ViewModelListAdapter.ViewHolderFactory<StockItemType> getVhFactory() {
        return new ViewModelListAdapter.ViewHolderFactory<StockItemType>() {
            @Override
            public ViewModelListAdapter.ViewHolder createViewHolder(ViewGroup parent) {
                return new StockItemTypeHolder(parent, R.layout.stockitemtype_list_item);
            }
        };
    }

    @Override
    public String getInstanceStateTag() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        getListView().addItemDecoration(new SimpleDivider(getActivity(), R.drawable.psdarch_simple_divider, R.dimen.keyline1));

        return rootView;
    }

    @Override
    public void onDestroy() {
        // getItems is null if the fragment is destroyed before onResume has ever set the items.
        if (getItems() != null) {
            getItems().dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Read again on every resume, so a type saved or deleted meanwhile shows.
        PersistenceManager pm = getDefaultPM();
        // The three lists are built fresh each time and set before the superclass's onResume runs,
        // so the base class resumes with the new list.
        ListViewModel<StockItemType> types = new CombinedListViewModel<>(pm.getMVVM(),
                loadTypes(pm, FoodStockItemDetails.class),
                loadTypes(pm, BeverageStockItemDetails.class),
                loadTypes(pm, NonFoodStockItemDetails.class));
        setItems(types);

        super.onResume();
    }
}
