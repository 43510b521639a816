/*
 * Shows the stock definitions of one container and lets the user open one, or use a contextual
 * action bar to edit one, delete several, or hand several to a mover panel. Items come from a
 * ListViewModel whose parent view model is the container. The adapter sorts them by type name and
 * unit-of-account value and filters on name. Editing runs in a separate activity started with
 * request code 20; the edited view model travels as a registry key and is read back in
 * onActivityResult. The mover fragment is found by the tag "psdarch_mover_fragment" in the move
 * action, the long-click handler and doViewToVMMapping, so that tag must stay the same everywhere.
 */
package com.lanvavio.psdmyhoard.stockdefinition;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.db.Persistable;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.adapter.RowAdapter;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter.ViewHolder;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter.ViewHolderFactory;
import com.lanvavio.arch.mvvm.vm.OrderBy;
import com.lanvavio.arch.mvvm.vm.GenericVM;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.tools.fragments.ItemMoverFragment;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.arch.ui.widget.SimpleDivider;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.container.ContainerProvider;
import com.lanvavio.psdmyhoard.TypedItemAdapter;
import com.lanvavio.psdmyhoard.ItemMoverAdapter;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.TypeHelper;
import com.lanvavio.psdstoremanagerentities.vm.ContainerItemMoverVM;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import java.util.ArrayList;
import java.util.List;

public class StockDefinitionListFragment extends AbstractGenericListFragment<StockDefinition, StockDefinitionVM> implements View.OnCreateContextMenuListener, ContainerProvider {
    /**
     * Created in configureAdapter and given the mover view model by the move action, so
     * configureAdapter must run before any move action.
     */
    private RowAdapter<Object, ItemMoverVM> itemMover;

    /**
     * The item click casts the hosting activity to this interface, so an activity that does not
     * implement it gets a ClassCastException on the first tap.
     */
    public static interface OnStockDefinitionSelectedListener {
        void onStockDefinitionSelected(StockDefinitionVM stockdefinition);
    }


    /**
     * Drives the contextual action bar for selected rows, and fades the path fragment out while
     * the bar is shown.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Respond to clicks on the actions in the CAB
            boolean processed = false;

            switch (item.getItemId()) {

                case R.id.menu_edit_stockdefinition: {
                    Intent intent = new Intent(getActivity(), StockDefinitionEditActivity.class);
                    SparseBooleanArray selected = getAdapter().getSelectedPositions();

                    // Uses the first selected key; the long-click handler enables edit only when
                    // exactly one row is selected.
                    StockDefinitionVM stockDefinitionVM = getItems().getViewModel(selected.keyAt(0));
                    // A view model cannot be put into an Intent, so it is registered and only the
                    // returned key is passed; onActivityResult looks it up under the same extra
                    // name.
                    String uuid = ObjectRegistry.getInstance().register(stockDefinitionVM);

                    intent.putExtra("mvvm_pm", getPMUUID());
                    intent.putExtra("tag_stockdefinition_uuid", uuid);
                    // Request code 20 must match the case in onActivityResult, or the edit result
                    // is ignored.
                    startActivityForResult(intent, 20);
                    mode.finish();
                    processed = true;
                    break;
                }

                case R.id.menu_del_stockdefinition: {
                    SparseBooleanArray selected = getAdapter().getSelectedPositions();

                    // Only entries whose value is true are removed, and the activity's count drops
                    // by one for each, so three removed rows lower it by three.
                    for (int i = 0; i < selected.size(); i++) {
                        int posi = selected.keyAt(i);
                        if (selected.valueAt(i)) {
                            getItems().remove(posi);
                            ((MainActivity) getActivity()).adjustStockDefinitionCount(-1);
                        }
                    }
                    // Commit is called once, after all removals.
                    getItems().commit();

                    mode.finish();
                    // With nothing left to list, this screen is popped and the activity is sent
                    // back to the container itself; getContainerVM still works because the list
                    // keeps its parent.
                    if(getItems().size()==0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((MainActivity) getActivity()).onContainerSelected(getContainerVM());
                    }
                    processed = true;
                    break;
                }

                case R.id.menu_move_stockdefinition: {
                    SparseBooleanArray selected = getAdapter().getSelectedPositions();

                    // The mover takes the persistence manager and the current container as the
                    // source; each selected row is added as a pair of its position and its
                    // persistable record.
                    ContainerItemMoverVM mover = new ContainerItemMoverVM(getDefaultPM(), getItems().getParentViewModel());
                    List<Pair<Integer, Persistable>> list = new ArrayList<>();

                    for (int i = 0; i < selected.size(); i++) {
                        int posi = selected.keyAt(i);
                        if (selected.valueAt(i)) {
                            Persistable persistable = getItems().getPersistable(posi);
                            list.add(new Pair<>(posi, persistable));
                        }
                    }
                    // The row adapter gets the mover before items are added, so rows can reflect
                    // the pending move.
                    itemMover.setViewModel(mover);

                    mover.addItems(list);
                    // The status line shows the mover's own text for the number of items
                    // collected.
                    getAdapter().setStatusText(mover.getNumberOfItemsText());

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    ItemMoverFragment af = (ItemMoverFragment) fm.findFragmentByTag("psdarch_mover_fragment");

                    // A mover fragment is created only when none is present yet.
                    // disallowAddToBackStack keeps the back key from undoing this transaction.
                    if (af == null) {
                        af = new ItemMoverFragment();
                        fm.beginTransaction()
                                .add(R.id.psdarch_action_fragment, af, "psdarch_mover_fragment")
                                .disallowAddToBackStack()
                                .commit();
                    }

                    // Either the existing or the new fragment receives this mover.
                    af.setItemMover(mover);

                    mode.finish();
                    processed = true;
                    break;
                }
            }

            return processed;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.stockdefinitionlist_context, menu);

            // Looked up through the framework fragment manager, unlike the mover fragment, which
            // is found through the support manager.
            Fragment path = getActivity().getFragmentManager().findFragmentById(R.id.fragment_container_path);

            if (path != null) {
                path.getView().animate().alpha(0.0f);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu as it is here; the enabled states are set in the
            // long-click handler instead.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Fragment path = getActivity().getFragmentManager().findFragmentById(R.id.fragment_container_path);

            if (path != null) {
                path.getView().animate().alpha(1.0f);
            }
        }

    };

    @Override
    public ContainerVM getContainerVM() {
        // The cast assumes the list's parent view model is a ContainerVM.
        return (ContainerVM) getItems().getParentViewModel();
    }

    @Override
    public void configureAdapter(final ViewModelListAdapter<StockDefinition, StockDefinitionVM> adapter, Bundle savedInstanceState) {
        // Sorts first by StockItemType name, then by the column named "unitOfAccount_val", which
        // the format call builds.
        adapter.setSortOrder(new OrderBy[] { new OrderBy(StockItemType.class, "name"),
                // column of the unit of account's value
                new OrderBy(String.format("%s_%s", "unitOfAccount", "val"))
        });

        adapter.setOnItemClickListener(new ViewModelListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                StockDefinitionVM stockDefinition = getItems().getViewModel(position);
                ((OnStockDefinitionSelectedListener) getActivity()).onStockDefinitionSelected(stockDefinition);
            }
        });

        adapter.setActionModeCallback(actionModeCallback);

        adapter.setOnItemLongClickListener(new ViewModelListAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                ActionMode mode = adapter.getActionMode();
                if(mode != null) {
                    // Edit is enabled only for exactly one selection; move is disabled while a
                    // mover fragment exists, so only one move runs at a time.
                    mode.getMenu().findItem(R.id.menu_edit_stockdefinition).setEnabled(adapter.getSelectedItemCount()==1);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    ItemMoverFragment af = (ItemMoverFragment) fm.findFragmentByTag("psdarch_mover_fragment");
                    mode.getMenu().findItem(R.id.menu_move_stockdefinition).setEnabled(af==null);
                }
                return true;
            }
        });

        // The reference is kept in a field so the move action can later give this row adapter its
        // view model.
        itemMover = new ItemMoverAdapter(getActivity(), getItems(), R.id.container_row);
        adapter.addRowAdapter(itemMover);
        
        // Rows are typed by each definition's StockItemType.
        adapter.addRowAdapter(new TypedItemAdapter<StockDefinition>(R.id.stockdefinition_row, definition -> definition.getType()));

        adapter.setItems(getItems());

        adapter.setFilterField("name");

        // After a restore, the container view model is fetched again and the list is rebuilt from
        // its item view models.
        if (savedInstanceState != null) {
            ContainerVM cvm = (ContainerVM) getViewModel(Container.class);

            if(cvm!=null) {
                updateItems(cvm.getItemVMs());
            }
        }
    }

    @Override
    protected void doViewToVMMapping() {
        super.doViewToVMMapping();

        ItemMoverFragment mover = null;
        if(getActivity()!=null) {
            mover = (ItemMoverFragment) getActivity().getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
        }
        // While a mover panel is open, the container currently shown becomes the move destination.
        // Going to another container's list therefore retargets the move.
        if(mover!=null) {
            mover.setDestination(getContainerVM());
        }
    }

    @Override
    public ViewHolderFactory<StockDefinition> getVhFactory() {
        return new ViewHolderFactory<StockDefinition>() {

            @Override
            public ViewHolder createViewHolder(ViewGroup view) {
                return new StockDefinitionViewHolder(view, R.layout.stockdefinition_list_item);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, and among them only request code 20; other codes
        // fall through without effect.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();

            switch (requestCode) {
                case 20: {
                    String uuid = extras.getString("tag_stockdefinition_uuid");
                    StockDefinitionVM item = (StockDefinitionVM) ObjectRegistry.getInstance().lookup(uuid);
                    // A null lookup, such as an unknown key, skips the update.
                    if (item != null) {

                        // Only when the unit of account changed is it committed and copied as the
                        // weight of each stock item. Each item is then saved on its own;
                        // item.commit below runs in either case.
                        if(item.getUnitOfAccountVM().isDirty()) {
                            item.getUnitOfAccountVM().commit();

                            ListViewModel<StockItem> items = item.getStockItems();
                            for(int i = 0; i < items.size(); i++) {
                                StockItem stockItem = items.get(i);
                                stockItem.setWeight(item.getUnitOfAccountVM().getModel());
                                // mark the item dirty so that the new weight gets saved
                                if (stockItem.getDbId() != null) stockItem.getDbId().setDirty();

                                getDefaultPM().save(stockItem);
                            }
                        }
                        item.commit();

                    }
                }
                break;
            }
        }
    }

    @Override
    public void updateItems(ListViewModel<StockDefinition> items) {
        // The old container's instance state is forgotten before the list is replaced and the new
        // one is remembered afterwards, so the saved state follows the container shown. Both calls
        // are guarded against a missing list or parent.
        if(getItems()!=null && getItems().getParentViewModel()!=null)
            forgetInstanceState(getItems().getParentViewModel());

        super.updateItems(items);

        if(getItems()!=null)
            rememberInstanceState(getItems().getParentViewModel());
    }

    /**
     * Parent updates are deliberately ignored here.
     */
    @Override
    public void updateParent(com.lanvavio.arch.mvvm.vm.ComplexViewModel<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The divider is added after the base class creates the list view, since getListView needs
        // that view.
        getListView().addItemDecoration(new SimpleDivider(getActivity(), R.drawable.psdarch_simple_divider, R.dimen.keyline2));
        return v;
    }

    /**
     * Binds one stock definition row: type name, unit of account, and stock against quota.
     */
    public class StockDefinitionViewHolder extends ViewHolder<StockDefinition> {

        TextView typeText;
        TextView unitOfAccountText;
        /**
         * Looked up once in the constructor from the inflated row and reused on every bind.
         */
        TextView stockText;

        public StockDefinitionViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);

            View itemView = getView();

            typeText = (TextView) itemView.findViewById(R.id.stockdefinition_list_txt_stocktype);
            unitOfAccountText = (TextView) itemView.findViewById(R.id.stockdefinition_list_txt_unit_of_account);
            stockText = (TextView) itemView.findViewById(R.id.stockdefinition_list_txt_stock);
        }

        @Override
        public void bind(ViewModelListAdapter adapter, StockDefinition stockDefinition) {
            super.bind(adapter, stockDefinition);

            // Non-food types take the weight from their type details instead of the definition's
            // own unit of account.
            MeasurementValue uoa;
            if(TypeHelper.isNonFood(stockDefinition.getType())) {
                uoa = ((NonFoodStockItemDetails)stockDefinition.getType().getDetails()).getWeight();
            } else {
                uoa = stockDefinition.getUnitOfAccount();
            }

            String uoaText;

            // Exact class comparison: only BeverageStockItemDetails itself gets the bottles
            // format; any other details class, subclasses included, or no type uses the pieces format.
            if(stockDefinition.getType() != null && stockDefinition.getType().getDetails().getClass().equals(BeverageStockItemDetails.class)) {
                // The value and unit string fill the two placeholders of the bottles format
                // resource.
                uoaText = (String.format(getResources().getString(R.string.bottles_a_x_ml), uoa.getVal(), uoa.getUnitString()));
            } else {
                uoaText = (String.format(getResources().getString(R.string.pieces_a_x_gr), uoa.getVal(), uoa.getUnitString()));
            }

            // When there is no type, the literal text "null" is shown.
            typeText.setText(stockDefinition.getType() != null ? stockDefinition.getType().getName() : "null");
            // A value of zero or below shows the unspecified-weight text instead of the formatted
            // amount.
            unitOfAccountText.setText((uoa.getVal() > 0) ? uoaText : getResources().getString(R.string.unspecified_weight));
            // With stock 3 and quota 10 this gives "3 / 10 " followed by the items-in-stock text.
            stockText.setText(String.format("%d / %d %s", stockDefinition.getStock(), stockDefinition.getQuota(), getResources().getString(R.string.items_in_stock)));

        }
    }

}
