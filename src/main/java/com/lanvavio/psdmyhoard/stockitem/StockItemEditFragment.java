/*
 * Edits a single stock item. The fragment inflates its layout, holds the StockItemVM chosen by
 * setup, and binds labels, the price and the type icons to that VM once both the view and the VM
 * exist. setup either adopts a given VM or builds a new StockItem from a StockDefinitionVM and
 * marks it as new. Because the view and the VM can arrive in either order, setup maps at once only
 * when rootView already exists, and doViewToVMMapping returns early while either one is missing.
 * The date and price callbacks write straight into the VM's sub-VMs, so setup must have run before
 * any of them.
 */
package com.lanvavio.psdmyhoard.stockitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.android.MVVMFragment;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.TypeHelper;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.Calendar;
import java.util.Date;

public class StockItemEditFragment extends MVVMFragment implements PriceDialogFragment.PriceChosenListener {
	
	View rootView;
	private boolean newItem;
	StockItemVM stockItemVM;
	ViewModelBinder<StockItemVM> binder;
	
	public StockItemEditFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_stockitem_edit, container, false);
		return rootView;
	}

	public StockItemVM getStockItemVM() {
		return stockItemVM;
	}

	@Override
	public void onPriceChosen(double price) {
		// The price goes into the VM, so stockItemVM must already be set by setup.
		stockItemVM.getPriceVM().set(price);
	}
	
	 public void setUsedByDate(int year, int month, int day) {
		 Calendar usedByDate = Calendar.getInstance();
		 // Calendar months are zero-based (0 is January). The time of day stays that of the moment
		 // getInstance was called.
		 usedByDate.set(year, month, day);
		 stockItemVM.getUsedByDateVM().set(new Date(usedByDate.getTimeInMillis()));
	 }
 	 
	public void init( MVVMActivity mvvmActivity, StockItemVM stockItemVM, StockDefinitionVM stockDefinitionVM ) {
		setMVVMActivity (mvvmActivity);
		setup (stockItemVM, stockDefinitionVM );
	}
	
    public void setup (StockItemVM stockItemVM, StockDefinitionVM stockDefinitionVM ) {
		
		// A null VM means a new item is being created, so stockDefinitionVM must be non-null on
		// this path.
		if ( stockItemVM == null ) {
			
			StockItem stockItem = new StockItem( stockDefinitionVM.getTypeVM().getModel(), stockDefinitionVM.getUnitOfAccountVM().get() );
			// The weight starts at the same unit-of-account value that the constructor receives.
			stockItem.setWeight( stockDefinitionVM.getUnitOfAccountVM().get() );
			stockItem.setDateOfPurchase( new Date() );
			stockItemVM = new StockItemVM( MVVM.getMVVM(getDefaultPM()), stockItem );
			// Once set, newItem stays true for the rest of this fragment instance's life.
			newItem = true;
		}
		
		this.stockItemVM = stockItemVM;
		
		//If we've already created a view hierarchy
		if ( rootView != null ) {
			doViewToVMMapping ();
		}
	}
    
 
    
    public void setDateOfPurchase (int year, int month, int day) {
    	Calendar dateOfPurchase = Calendar.getInstance();
    	dateOfPurchase.set(year, month, day);
    	stockItemVM.getDateOfPurchaseVM().set(new Date(dateOfPurchase.getTimeInMillis()));
    }

	public boolean isNewItem () {
		return newItem;
	}
	
	@Override
	protected void doViewToVMMapping() {
		super.doViewToVMMapping();
		
		StockItemVM stockItemVM = getStockItemVM();
		
		// The base class may call this before setup or before onCreateView. In either case nothing
		// is bound.
		if ( rootView == null || stockItemVM == null )
			return;
		
		binder = new ViewModelBinder<StockItemVM>( getMVVMActivity(), rootView, stockItemVM );
		
		binder.bindView( String.class, R.id.lbl_stockitem_title, stockItem -> stockItem.getStockItemTypeVM().getNameVM() );
		binder.bindView( String.class, R.id.lbl_stockitem_unit_of_account, stockItem -> stockItem.getTxtWeightVM() );
		binder.bindView( String.class, R.id.stockitem_edit_date_of_purchase, stockItem -> stockItem.getDateOfPurchaseFormattedVM() );
		binder.bindView( String.class, R.id.stockitem_edit_use_by_date, stockItem -> stockItem.getUsedByDateFormattedVM() );
		// Each visibility lambda wraps a new SimpleValueVM computed from the type when it is
		// bound. Here the use-by date is hidden for non-food types.
		binder.bindVisibility( R.id.stockitem_edit_use_by_date, stockItem -> new SimpleValueVM<Boolean>( !TypeHelper.isNonFood(stockItem.getStockItemTypeVM()) ) );
		binder.bindView( String.class, R.id.stockitem_edit_price, stockItem -> stockItem.getFormattedPriceVM() );
		
		// Each type icon is shown when the matching TypeHelper check on the item's type passes.
		binder.bindVisibility( R.id.img_item_type_nonfood, stockItem -> new SimpleValueVM<Boolean>( TypeHelper.isNonFood(stockItem.getStockItemTypeVM()) ) );
		binder.bindVisibility( R.id.img_item_type_food, stockItem -> new SimpleValueVM<Boolean>( TypeHelper.isFood(stockItem.getStockItemTypeVM()) ) );
		binder.bindVisibility( R.id.img_item_type_beverage, stockItem -> new SimpleValueVM<Boolean>( TypeHelper.isBeverage(stockItem.getStockItemTypeVM()) ) );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the VMs are restored from saved state. onCreate runs before onCreateView,
		// so rootView is still null and setup only stores the VM.
		if ( savedInstanceState != null ) {
			setup ( getViewModel(StockItem.class), getViewModel(StockDefinition.class) );
		}
	}
}
