/*
 * Shows, after shopping, how much stock went into a container and which stored items were
 * replaced. newInstance totals the stock counts of the shopping list items and wraps that total,
 * with the container name, in a MoveItemsViewModel; callers then pass replaced items to
 * addDefinitions, which adds one single-item StockDefinition row each. refreshBindings wires the
 * model to the inflated content view, and does nothing until both the model and that view exist,
 * so it is retried from onResume. onCreate builds the list adapter, onCreateDialog inflates
 * contentView, and onCreateView attaches the adapter to it. The model outlives recreation through
 * an ObjectRegistry key kept in the saved bundle.
 */
package com.lanvavio.psdmyhoard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.command.CommandBinding;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.TypeHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ItemsMovedDialog extends DialogFragment {

    private MoveItemsViewModel model;
    private ViewModelListAdapter adapter;
    private View contentView;
    private ViewModelBinder<MoveItemsViewModel> binder;

    /**
     * The amount is the sum of getStock over every item's stock definition: stocks of 2 and 3 give
     * 5, and an empty list gives 0.
     */
    static ItemsMovedDialog newInstance(Context context, Container to, ListViewModel<ShoppingListItem> shoppingListItems) {
        ItemsMovedDialog dialog = new ItemsMovedDialog();


        long amount = 0;

        for (ShoppingListItem shoppingListItem : shoppingListItems) {
            amount += shoppingListItem.getStockDef().getStock();
        }
        dialog.setModel(new MoveItemsViewModel(context, to.getName(), amount));

        return dialog;
    }

    protected void refreshBindings() {

        // setModel runs from newInstance before any view is inflated, so that first call returns
        // here and the bindings are made on onResume.
        if (model == null || contentView == null) {
            return;
        }

        // The binder is built once and reused by later refreshes; the host activity must be an
        // MVVMActivity for this cast to succeed.
        if (binder == null) {
            binder = new ViewModelBinder<>(
                    (MVVMActivity) getActivity(),
                    contentView,
                    model
            );
        }

        binder.bindView(String.class, R.id.txt_items_moved_status, (s) -> s.getStatusText());

        binder.bindVisibility(R.id.lbl_items_replaced, (s) -> s.getHasItems());

        binder.bindView(String.class, R.id.lbl_items_replaced, (s) -> s.getReplaceLabel());

        binder.bindVisibility(R.id.lst_expired_items, (s) -> s.getHasItems());

        // The OK button runs the model's moved command; onCreateDialog also gives the same button
        // a click listener.
        binder.bindCommand(R.id.btn_dialog_status_ok, new CommandBinding((s) -> ((MoveItemsViewModel) s).getMoved()));

        binder.bindVisibility(R.id.status_progress, (s) -> s.getCanConfirm());

        // Reloads the list rows from the model on every refresh, so rows added by addDefinitions
        // show up.
        adapter.setItems(model.getStockDefinitions());
    }

    public void setModel(MoveItemsViewModel model) {
        this.model = model;
        refreshBindings();
    }

    /**
     * Calls model.getStockDefinitions(), so the model must already be set, as newInstance does.
     */
    public void addDefinitions(List<Pair<StockItem,StockDefinition>> stockDefinitions) {

        for(Pair<StockItem,StockDefinition> stockDefinition : stockDefinitions) {

            // The copy takes quota, unit of account and type from the target definition but holds
            // only the one replaced item, so each list row shows a single item with its own expiry
            // date.
            StockDefinition stockDef = new StockDefinition(stockDefinition.second.getQuota(), stockDefinition.second.getUnitOfAccount(), stockDefinition.second.getType());
            stockDef.addItem(stockDefinition.first);
            model.getStockDefinitions().add(stockDef);
            // Commits after each addition, so the list grows one row at a time rather than once at
            // the end.
            model.getStockDefinitions().commit();
        }
    }

    public MoveItemsViewModel getModel() {
        return model;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every row is drawn by a ReplacedItemHolder using the simple_replaced_stockitem layout;
        // the row adapter is keyed on the definition's type.
        adapter = new ViewModelListAdapter<>(getActivity(), parent -> new ReplacedItemHolder(getActivity(), parent, R.layout.simple_replaced_stockitem));
        adapter.addRowAdapter(new TypedItemAdapter<StockDefinition>(R.id.replaced_stockitem_content_row, r -> r.getType()));

        // A dialog recreated by the framework gets its model back from the registry.
        if (savedInstanceState != null) {
            model = (MoveItemsViewModel) ObjectRegistry.getInstance().lookup(savedInstanceState.getString("key_items_moved_dialog_vm"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Registers the model and stores the key it returns, which onCreate uses to look the model
        // up after recreation.
        outState.putString("key_items_moved_dialog_vm", ObjectRegistry.getInstance().register(model));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog builder hosts it through setView;
        // onCreateView and refreshBindings both read this view afterwards.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_items_moved, null);

        // OK closes the dialog and also finishes the host activity, ending that screen.
        contentView.findViewById(R.id.btn_dialog_status_ok).setOnClickListener((v)-> {
            dismiss();
            getActivity().finish();
        });

        // The title fills the string resource's placeholder with the model's title value, so the
        // model must be set or restored before this runs.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(
                        String.format(
                                getActivity().getResources().getString(R.string.title_movedItems_dialog),
                                model.getTitle().get()
                        )
                )
                .setView(contentView)
                .create();

        // Only touches outside the dialog are kept from cancelling it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState){

        View view = super.onCreateView(inflater, viewGroup, savedInstanceState);
        // The list is taken from contentView, which onCreateDialog inflated, not from the view
        // returned by super.
        RecyclerView itemView = contentView.findViewById(R.id.lst_expired_items);
        itemView.setAdapter(adapter);

        // The model is null when the fragment was neither given one nor restored one, and then the
        // list stays empty.
        if(model != null) {
            adapter.setItems(model.getStockDefinitions());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBindings();
    }

    public class ReplacedItemHolder extends ViewModelListAdapter.ViewHolder<StockDefinition> {

        private DateFormat dateFormat;
        private Resources resources;

        private TextView stockTypeView;
        private TextView unitOfAccountView;
        private TextView expiryView;

        public ReplacedItemHolder(Context context, ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            // Expiry dates follow the device's locale date format.
            dateFormat = android.text.format.DateFormat.getDateFormat(context);

            View refs = this.getView();
            resources = context.getResources();
            stockTypeView = refs.findViewById(R.id.replaced_item_txt_stocktype);
            unitOfAccountView = refs.findViewById(R.id.replaced_item_txt_unit_of_account);
            expiryView = refs.findViewById(R.id.replaced_item_txt_expired_on);
        }

        @Override
        public void bind(ViewModelListAdapter listAdapter, StockDefinition stockDefinition) {
            super.bind(listAdapter, stockDefinition);

            stockTypeView.setText(stockDefinition.getType().getName());

            // Beverages get the bottles string and everything else the pieces string, both filled
            // with the unit-of-account value and unit, e.g. 500 and ml for a bottle.
            String uoa = TypeHelper.isBeverage(stockDefinition.getType())?
                    String.format(resources.getString(R.string.bottles_a_x_ml), stockDefinition.getUnitOfAccount().getVal(), stockDefinition.getUnitOfAccount().getUnit().getUnit()) :
                    String.format(resources.getString(R.string.pieces_a_x_gr), stockDefinition.getUnitOfAccount().getVal(), stockDefinition.getUnitOfAccount().getUnit().getUnit());

            // Non-food items replace that text with the weight from their details; this branch
            // comes first, so their unit-of-account value is ignored.
            if(TypeHelper.isNonFood(stockDefinition.getType())) {
                NonFoodStockItemDetails details = (NonFoodStockItemDetails) stockDefinition.getType().getDetails();
                uoa = String.format(resources.getString(R.string.pieces_a_x_gr), details.getWeight().getVal(), details.getWeight().getUnit().getUnit());
            }
            else if(!(stockDefinition.getUnitOfAccount().getVal() > 0)) {
                uoa = resources.getString(R.string.unspecified_weight);
            }

            unitOfAccountView.setText(uoa);
            // Takes the date from the first item, so the definition needs at least one item; those
            // built by addDefinitions hold exactly one.
            Date expiryDate = stockDefinition.getItems().get(0).getUsedByDate();

            // A missing used-by date shows the unset text after the expired label.
            String filling = (expiryDate == null? resources.getString(R.string.unset) : dateFormat.format(expiryDate));
            expiryView.setText(String.format("%s: %s", resources.getString(R.string.expired), filling));
        }

    }
}
