/*
 * Binds one shopping list item row: destination name, stock type, unit text and a stock/quota
 * counter, with the row's enabled state copied to each text view. While the adapter is in
 * selection mode and the fragment is not in edit mode, rows may only be selected together when
 * they share a destination. The reference destination is kept in a static field shared by all
 * holders. Tapping the counter adds one unit to the item's stock definition, updates its view
 * model, rebinds the row and pushes the definition's view model to the fragment's subject.
 */
package com.lanvavio.psdmyhoard.shoppingList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.TypeHelper;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

public class ShoppingListItemHolder extends ViewModelListAdapter.ViewHolder<ShoppingListItem> {
    private ShoppingListContentFragment fragment;

    private TextView stockTypeText;
    private TextView unitText;
    private TextView countText;
    private TextView destinationText;

    /**
     * Static, so one value is shared by every holder and fragment instance. It is set from the
     * single selected row and cleared whenever a row binds outside selection mode.
     */
    private static Container currentDestination;

    public ShoppingListItemHolder(ShoppingListContentFragment frag, ViewGroup parent, int layoutId)
    {
        super(parent,layoutId);

        fragment = frag;

        View view = getView();

        destinationText = (TextView) view.findViewById(R.id.shopping_list_txt_destination);
        stockTypeText = (TextView) view.findViewById(R.id.shopping_list_txt_stocktype);
        unitText = (TextView) view.findViewById(R.id.shopping_list_txt_unit_of_account);
        countText = (TextView) view.findViewById(R.id.shopping_list_number_of_items);

        // Clicks on the counter reach this holder's onClick.
        countText.setOnClickListener(this);
    }

    public static void setCurrentDestination(Container d)
    {
        ShoppingListItemHolder.currentDestination = d;
    }

    public static Container getCurrentDestination()
    {
        return ShoppingListItemHolder.currentDestination;
    }

    @Override
    public void bind(ViewModelListAdapter adapter, ShoppingListItem item) {
        super.bind(adapter,item);

        if ( item != null ) {
            if ( adapter.isSelectionMode() ) {


                int position = getAdapterPosition();
                boolean selected = adapter.isSelected(position);
                int count = adapter.getSelectedItemCount();

                // With exactly one row selected, that row's destination becomes the reference for
                // later selections.
                if ( selected && count == 1 )
                    setCurrentDestination(item.getDestinationContainer());

                if (!fragment.isEditMode()) {

                    View rootView = getView();
                    if ( selected ) {
                        Container current = getCurrentDestination();
                        Container other = item.getDestinationContainer();

                        // Rows differ when both destinations exist with different database ids, or
                        // when only one of them is null. A reference id 4 and a row id 7 deselect
                        // the row and show a toast, while two null destinations match.
                        if ( (current != null && other != null && !other.getDbId().equals(current.getDbId())) ||
                             (current == null && other != null) ||
                             (current != null && other == null) ) {
                            rootView.setActivated(false);
                            adapter.setSelected(position, false);
                            Toast.makeText(fragment.getActivity(), R.string.toast_different_destination, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Outside edit mode, rows with zero stock are disabled.
                    if (item.getStockDef().getStock() == 0)
                        rootView.setEnabled(false);
                    else
                        rootView.setEnabled(true);
                }
            } else {
                // Outside selection mode the row is re-enabled and the reference destination is
                // cleared.
                View rootView = getView();
                rootView.setEnabled(true);
                setCurrentDestination(null);
            }

            // Edit mode always re-enables the row, overriding the zero-stock rule.
            if ( fragment.isEditMode() )
                getView().setEnabled(true);


            Container destination = item.getDestinationContainer();

            destinationText.setText( (destination == null ? fragment.getString(R.string.unknown_destination) :
                                                            item.getDestinationContainer().getName()) );
            destinationText.setEnabled(getView().isEnabled());

            stockTypeText.setText(item.getStockDef().getType().getName());
            stockTypeText.setEnabled(getView().isEnabled());

            String uoaTxt;
            // Uses exact class comparison, so only BeverageStockItemDetails itself selects the
            // bottles format; any other details class, subclasses included, gets the pieces
            // format.
            if (item.getStockDef().getType().getDetails().getClass().equals(BeverageStockItemDetails.class)) {
                uoaTxt = String.format(fragment.getResources().getString(R.string.bottles_a_x_ml), item.getStockDef().getUnitOfAccount().getVal(), item.getStockDef().getUnitOfAccount().getUnitString());
            } else
                uoaTxt = String.format(fragment.getResources().getString(R.string.pieces_a_x_gr), item.getStockDef().getUnitOfAccount().getVal(), item.getStockDef().getUnitOfAccount().getUnitString());

            // Non-food types replace that text with the weight from their details. Other types
            // whose unit value is not above zero show the unspecified-weight text instead.
            if ( TypeHelper.isNonFood(item.getStockDef().getType()) ) {
                NonFoodStockItemDetails details = (NonFoodStockItemDetails) item.getStockDef().getType().getDetails();
                uoaTxt = String.format(fragment.getResources().getString(R.string.pieces_a_x_gr), details.getWeight().getVal(), details.getWeight().getUnitString());
            } else {
                if (!(item.getStockDef().getUnitOfAccount().getVal() > 0)) {
                    uoaTxt = fragment.getResources().getString(R.string.unspecified_weight);
                }
            }

            unitText.setText(uoaTxt);
            unitText.setEnabled(getView().isEnabled());

            stockTypeText.setText(item.getStockDef().getType().getName());
            stockTypeText.setEnabled(getView().isEnabled());

            int position = getAdapterPosition();
            String cntTxt;

            // Prefers the view model's stock and quota, which onClick increments, and falls back
            // to the entity when no view model exists at this position; stock 2 and quota 5 show
            // "2/5".
            if (fragment.getAdapter().getItems().hasViewModel(position) ) {
                ShoppingListItemVM vm = fragment.getAdapter().getItems().getViewModel(position);
                StockDefinitionVM stockDefVM = vm.getStockDefVM();
                cntTxt = String.format("%d/%d", stockDefVM.getStockVM().get(), stockDefVM.getQuotaVM().get());
            } else {
                cntTxt = String.format("%d/%d", item.getStockDef().getStock(), item.getStockDef().getQuota());
            }

            countText.setText(cntTxt);
            countText.setEnabled(getView().isEnabled());
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        int id = v.getId();
        if ( id == R.id.shopping_list_number_of_items ) {
            int position = getAdapterPosition();
            // getAdapterPosition() returns -1 (NO_POSITION) while the holder has no position, and
            // clicks then do nothing.
            if ( position >= 0 ) {
                ShoppingListItem item = (ShoppingListItem)fragment.getAdapter().getItems().get(position);
                // Both the entity and the view model are incremented, then notifyItemChanged
                // rebinds the row so the counter shows the new value.
                item.getStockDef().addItem();

                ShoppingListItemVM vm = fragment.getAdapter().getItems().getViewModel(position);
                vm.getStockDefVM().getStockVM().set(vm.getStockDefVM().getStockVM().get() + 1);
                fragment.getAdapter().notifyItemChanged(position);

                // Pass the changed stock definition on to the fragment's observer
                fragment.getStockDefSubject().onNext(vm.getStockDefVM());
            }
        }
    }
}
