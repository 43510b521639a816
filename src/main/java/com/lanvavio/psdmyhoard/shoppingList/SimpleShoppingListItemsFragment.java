/*
 * Shows shopping-list items read-only. Each row gets the stock type name, the unit of account and
 * the stock count. Beverages and other items fill different format strings, and each row is handed
 * to a TypedItemAdapter keyed by its stock type. Item clicks and long clicks are ignored.
 */
package com.lanvavio.psdmyhoard.shoppingList;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.TypedItemAdapter;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.TypeHelper;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;

public class SimpleShoppingListItemsFragment extends AbstractGenericListFragment<ShoppingListItem, ShoppingListItemVM> {

    /**
     * Holds the three text views of one row. Resources are passed in so bind can load the format
     * strings.
     */
    public class ItemViewHolder extends ViewModelListAdapter.ViewHolder<ShoppingListItem> {
        private TextView stockTypeText;
        private TextView unitOfAccountText;
        private TextView numberOfItemsText;
        private Resources resources;

        public ItemViewHolder(Resources resources, ViewGroup parent, int itemLayout) {
            super(parent, itemLayout);

            View baseView = getView();
            this.resources = resources;

            stockTypeText      = (TextView) baseView.findViewById(R.id.shopping_list_txt_stocktype);
            unitOfAccountText  = (TextView) baseView.findViewById(R.id.shopping_list_txt_unit_of_account);
            numberOfItemsText  = (TextView) baseView.findViewById(R.id.shopping_list_number_of_items);

            // The count view registers the holder itself as its click listener.
            numberOfItemsText.setOnClickListener(this);
        }

        @Override
        public void bind(ViewModelListAdapter adapter, ShoppingListItem item) {
            super.bind(adapter, item);
            String uoaText = null;
            stockTypeText.setText(item.getStockDef().getType().getName());
            MeasurementValue unitOfAccount = item.getStockDef().getUnitOfAccount();
            // getVal and a unit text fill the format's two placeholders: beverages use
            // getUnit().getUnit(), other items getUnit().getName().
            uoaText = TypeHelper.isBeverage(item.getStockDef().getType())?
                    String.format(resources.getString(R.string.bottles_a_x_ml), unitOfAccount.getVal(),
                            unitOfAccount.getUnit().getUnit()) :
                    String.format(resources.getString(R.string.pieces_a_x_gr), unitOfAccount.getVal(),
                            unitOfAccount.getUnit().getName());

            // Shows the definition's getStock value as decimal text.
            numberOfItemsText.setText(new Long(item.getStockDef().getStock()).toString());
        }
    }

    /**
     * Empty, so a parent change does not affect this list.
     */
    @Override
    public void updateParent(ComplexViewModel<?> parent) {
    }

    @Override
    public ViewModelListAdapter.ViewHolderFactory<ShoppingListItem> getVhFactory() {
        return new ViewModelListAdapter.ViewHolderFactory<ShoppingListItem>() {
            @Override
            public ViewModelListAdapter.ViewHolder createViewHolder(ViewGroup parent) {
                return new ItemViewHolder(getActivity().getResources(), parent, R.layout.simple_shopping_list_item);
            }
        };
    }

    @Override
    public void configureAdapter(ViewModelListAdapter<ShoppingListItem, ShoppingListItemVM> adapter, Bundle savedInstanceState) {
        // The row id and each item's stock type go to TypedItemAdapter. The empty click listener
        // makes taps do nothing, and returning false leaves long presses unconsumed.
        adapter.addRowAdapter(new TypedItemAdapter<>(
                R.id.shopping_list_content_row,
                (TypedItemAdapter.ItemTypeProvider<ShoppingListItem>) item ->  item.getStockDef().getType()
        ));
        adapter.setOnItemClickListener((view, position) -> {} );
        adapter.setOnItemLongClickListener((view, position) -> { return false; });    }
}
