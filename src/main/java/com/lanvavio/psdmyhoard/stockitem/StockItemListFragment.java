/*
 * Lists the stock items of one stock definition. The adapter pads the list with placeholder rows
 * up to the definition's quota, or adds one extra add-item row once the quota is met. Row taps and
 * the edit action hand the selected StockItemVM to the hosting activity. Long-press selection
 * opens an action mode with delete, edit and move. Move gathers the selected persistables into a
 * ContainerItemMoverVM and shows an ItemMoverFragment. updateItems and updateParent swap the item
 * list and move instance-state tracking from the old parent definition to the new one.
 */
package com.lanvavio.psdmyhoard.stockitem;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.db.Persistable;
import com.lanvavio.arch.mvvm.adapter.RowAdapter;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.OrderBy;
import com.lanvavio.arch.tools.fragments.ItemMoverFragment;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.arch.ui.widget.SimpleDivider;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.ItemMoverAdapter;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.vm.ContainerItemMoverVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.ArrayList;
import java.util.List;

public class StockItemListFragment extends AbstractGenericListFragment<StockItem, StockItemVM> {
	
	/**
	 * The host activity is cast to this interface without a check, so a host that does not
	 * implement it fails with a ClassCastException.
	 */
	public interface StockItemSelectedListener {
		public void onItemSelected(StockItemVM stockitem);
	}
	
	public class StockItemListAdapter extends ViewModelListAdapter<StockItem, StockItemVM> {

		public StockItemListAdapter (Activity activity, ViewModelListAdapter.ViewHolderFactory<StockItem> vhFactory ) {
			super(activity,vhFactory);
		}

		@Override
		public int getItemCount() {
			
			// The parent may be null when no definition is attached. Quota and stock then stay 0.
			StockDefinitionVM defVM = (StockDefinitionVM)(getItems().getParentViewModel());
			
			int quota = 0;
			if (defVM != null) {
				// The boxed value is unboxed to long and then narrowed to int.
				quota = (int)(long)(defVM.getQuotaVM().get());
			}
			
			int count = 0;
			
			if (defVM != null) {
				count = (int)(long)(defVM.getStockVM().get());
			}

			// The empty view takes priority over the quota padding.
			if (getAdapter().isShowingEmptyView()) {
				return 1;
			}
			
			// Empty rows until the quota is reached, otherwise one extra row for adding an item
			if ( count < quota ) {
				// Example: quota 5, stock 2 and 2 loaded items give 5 + 2 - 2 = 5 rows, meaning 2
				// item rows and 3 placeholders. The count comes from the stock value, not from the
				// loaded list.
				return quota + super.getItemCount() - count;
			}
			
			// Example: quota 3, stock 4 and 4 items give 5 rows, meaning 4 item rows and one
			// add-item row.
			return 1 + super.getItemCount();
		}

	}
	
	public class StockItemViewHolder extends ViewModelListAdapter.ViewHolder<StockItem>  {
		
		private TextView usedByDateText;
		private TextView dateOfPurchaseText;
		private TextView priceText;
		private View standardItemView;
		private View addItemView;
		
		/**
		 * The date format follows the device's locale and date settings.
		 */
		private java.text.DateFormat dateFormat = DateFormat.getDateFormat(getActivity());

		public StockItemViewHolder(ViewGroup parent, int layout) {
			super(parent, layout);
			View v = getView();
			usedByDateText = (TextView)v.findViewById(R.id.stockitem_list_item_usedbydate);
			dateOfPurchaseText = (TextView)v.findViewById(R.id.stockitem_list_item_dateofpurchase);
			priceText = (TextView)v.findViewById(R.id.stockitem_list_item_price);
			standardItemView = v.findViewById(R.id.list_item_standard);
			addItemView = v.findViewById(R.id.list_item_add_item);
		}

		@Override
		public boolean isDraggable() {
			return false;
		}

		@Override
		public void bind(ViewModelListAdapter adapter, StockItem item) {
			super.bind(adapter,item);
			// A null item is what a padding position binds to. That row shows the add-item layout
			// instead of the standard one.
			if ( item != null ) {
				standardItemView.setVisibility(View.VISIBLE);
				addItemView.setVisibility(View.GONE);

				usedByDateText.setText(item.getUsedByDate()==null?getResources().getString(R.string.unset):dateFormat.format(item.getUsedByDate()));
				dateOfPurchaseText.setText(item.getDateOfPurchase()==null?getResources().getString(R.string.unset):dateFormat.format(item.getDateOfPurchase()));
				// A negative price counts as unset. Otherwise the price gets two decimals plus the
				// currency string: 3.5 becomes "3.50 " followed by the currency. String.format
				// uses the default locale, so the decimal separator may be a comma.
				priceText.setText(item.getPrice()<0?getResources().getString(R.string.unset):String.format("%.2f %s",item.getPrice(),getResources().getString(R.string.currency)));
				
			} else {
				standardItemView.setVisibility(View.GONE);
				addItemView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			boolean rc = true;
			
			switch (item.getItemId()) {
			case R.id.menu_del_stockitem: {
				
				// Only entries whose value is true are removed. All removals are applied by a
				// single commit after the loop.
				final SparseBooleanArray selectedItems = getAdapter().getSelectedPositions();
	        	for ( int i =0; i < selectedItems.size(); i++ ) {
	        		
	        		int position = selectedItems.keyAt(i);
	        		boolean isSelected = selectedItems.valueAt(i);
	        		if ( isSelected ) {
	        			getItems().remove(position);
	        		}
	        	}
				getItems().commit();
				mode.finish();
				break;
			}	
			case R.id.menu_edit_stockitem: {
				
				final SparseBooleanArray selectedItems = getAdapter().getSelectedPositions();
	        	// keyAt(0) takes the lowest selected position. The long-click listener enables
	        	// edit only when exactly one row is selected.
	        	int position = selectedItems.keyAt(0);
	        	StockItemVM stockItemVM = (StockItemVM)getItems().getViewModel(position);
	        	if ( getActivity() != null ) {
		        	((StockItemSelectedListener)getActivity()).onItemSelected(stockItemVM);
	        	}
	        	mode.finish();
				break;
			}
			case R.id.menu_move_stockitem: {

				final SparseBooleanArray selectedItems = getAdapter().getSelectedPositions();
	        	// The mover VM is created with this list's parent definition as its source.
	        	ContainerItemMoverVM containerItemMoverVM = new ContainerItemMoverVM(getDefaultPM(), getItems().getParentViewModel());
				List<Pair<Integer, Persistable>> stockitems = new ArrayList<>();
		        for ( int i =0; i < selectedItems.size(); i++ ) {
	        		int position = selectedItems.keyAt(i);
		        	if (selectedItems.valueAt(i)) {
						Persistable dbItem = getItems().getPersistable(position);
						stockitems.add(new Pair<Integer, Persistable>(position, dbItem));
	        		}
	        	}
		        // The row adapter receives the mover VM before the selected items are added to it.
		        itemMover.setViewModel(containerItemMoverVM);
	        	containerItemMoverVM.addItems(stockitems);
	        	// The status text shows the number of items being moved.
	        	getAdapter().setStatusText(containerItemMoverVM.getNumberOfItemsText());

	        	ItemMoverFragment.addToActivity(getActivity(), R.id.psdarch_action_fragment, containerItemMoverVM );
	        	
	        	mode.finish();
				break;
			}
			
			default: {
				rc = false;
			}

			}
			
			return rc;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.stockitemlist_context, menu);
			
			// The fragment in the path container fades out while the action mode is open and fades
			// back in when it is destroyed.
			Fragment f = getActivity().getFragmentManager().findFragmentById(R.id.fragment_container_path);
			if ( f != null ) {
				f.getView().animate().alpha(0.0f);
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Fragment f = getActivity().getFragmentManager().findFragmentById(R.id.fragment_container_path);
			if ( f != null ) {
				f.getView().animate().alpha( 1.0f );
			}			
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}};
		
		private RowAdapter<Object,ItemMoverVM>itemMover;
		
		@Override
		public void configureAdapter (final ViewModelListAdapter<StockItem,StockItemVM> adapter, Bundle savedInstanceState) {
			// Items are ordered by type name, then by the weight_val field, then by used-by date.
			adapter.setSortOrder(
					new OrderBy (StockItemType.class, "name"),
					new OrderBy (String.format("%s_%s", "weight", "val")),
					new OrderBy ("usedByDate")
					);
		
			adapter.setFilterField( "name" );
			adapter.setOnItemClickListener( new ViewModelListAdapter.OnItemClickListener() {
	
				@Override
				public void onItemClick(View view, int position) {
					StockItemVM stockItemVM = (StockItemVM)getItems().getViewModel(position);
		        	if ( getActivity() != null ) {
			        	((StockItemSelectedListener)getActivity()).onItemSelected(stockItemVM);
		        	}
				}	
			});

			adapter.setActionModeCallback(actionModeCallback);
			adapter.setOnItemLongClickListener(new ViewModelListAdapter.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(View v, int position) {
					
					ActionMode actionMode = adapter.getActionMode();
					if ( actionMode != null ) {
						// Edit is enabled only when exactly one row is selected. Returning true
						// consumes the long click.
						actionMode.getMenu().findItem(R.id.menu_edit_stockitem).setEnabled(adapter.getSelectedItemCount()==1);
					}
					
					return true;
				}
			});
			
			// After recreation the list is re-bound to the definition restored from saved state.
			if ( savedInstanceState != null ) {
				//We need to figure out the parent of this list.
				StockDefinitionVM stockDefinitionVM = getViewModel(StockDefinition.class);
				if ( stockDefinitionVM != null ) {
					updateItems(stockDefinitionVM.getStockItems());
				}
			}

        	// The mover row adapter is created after the possible updateItems above, so it wraps
        	// the current item list.
        	itemMover = new ItemMoverAdapter(this.getActivity(), getItems(), R.id.stockitem_row );
        	adapter.addRowAdapter(itemMover);
		}

	@Override
	protected void doViewToVMMapping() {
		super.doViewToVMMapping();
		
		ItemMoverFragment movementFragment = null;

		if ( getActivity() != null ) {
			movementFragment =(ItemMoverFragment)getActivity().getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
		}
		
		if ( movementFragment != null ) {
			// An already open mover fragment gets this list's parent as its destination.
			movementFragment.setDestination((ComplexViewModel<?>)getItems().getParentViewModel());
		}
	}
	
	@Override
	protected ViewModelListAdapter<StockItem,StockItemVM> createAdapter() {
		return new StockItemListAdapter (getActivity(), getVhFactory());
	}
	
	@Override
	public ViewModelListAdapter.ViewHolderFactory<StockItem> getVhFactory() {
		return new ViewModelListAdapter.ViewHolderFactory<StockItem>() {


			@Override
			public ViewModelListAdapter.ViewHolder createViewHolder(ViewGroup parent) {
					return new StockItemViewHolder(parent, R.layout.stockitem_list_item);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  super.onCreateView(inflater, container, savedInstanceState);
		
		RecyclerView listView = getListView();
		// Rows are separated by a transparent divider whose spacing is the raster1 dimension.
		final SimpleDivider dividerItemDecoration = new SimpleDivider(getActivity(), R.drawable.psdarch_transparent_divider);
		dividerItemDecoration.setSpaceRes(this.getContext(), R.dimen.raster1);
		listView.addItemDecoration(dividerItemDecoration);
		
		return v;
	}

	
	@Override
	public void updateItems(ListViewModel<StockItem> items ) {
		// The old parent stops being tracked for instance state before the list is replaced. The
		// new parent is tracked afterwards, so only the current definition is remembered.
		if ( getItems() != null ) {
			if ( getItems().getParentViewModel() != null ) {
				forgetInstanceState ( getItems().getParentViewModel() );
			}
		}
		
		super.updateItems(items);

		if ( getItems() != null ) {
			rememberInstanceState ( getItems().getParentViewModel() );
		}
	}

	@Override
	public void updateParent(ComplexViewModel<?> parent) {
		// parent must be a StockDefinitionVM, or the cast throws a ClassCastException.
		StockDefinitionVM stockDefVM = (StockDefinitionVM)parent;
		updateItems(stockDefVM.getStockItems());
	}

}
