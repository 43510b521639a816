/*
 * Shows a non-food stock item type's name and description, either as editable fields or as labels,
 * together with four measurements (length, width, height, weight). One bind method handles both
 * modes, picking the edit or label views by the editable flag and unbinding the previous binders
 * first. The flag is saved in the instance state bundle, while the view model is always requested
 * from the host activity in onCreate. Mode switches reuse the food fragment's static helper for
 * the measurement controls.
 */
package com.lanvavio.psdmyhoard.stockitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.VMGetter;
import com.lanvavio.arch.mvvm.android.MVVMFragment;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.ui.widget.MeasurementValueControl;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockItemTypeProvider;
import com.lanvavio.psdstoremanagerentities.vm.NonFoodStockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

public class NonFoodStockItemTabFragment extends MVVMFragment implements MVVMFragment.ViewModelSource {

	private View rootView;
	
	private StockItemTypeVM stockItemType;
	
	private ViewModelBinder<StockItemTypeVM> typeBinder;
	private ViewModelBinder<NonFoodStockItemDetailsVM> detailsBinder;
	
	/**
	 * Shown in edit mode and hidden in read-only mode; labelIds works the other way round.
	 */
	private Integer[] editIds = new Integer[]{
			R.id.edit_nonfooditem_details_title,
			R.id.edit_nonfooditem_details_description
			};

	private Integer[] labelIds = new Integer[]{
			R.id.lbl_nonfooditem_details_title,
			R.id.lbl_nonfooditem_details_description
			};
	
	private Integer[] measurementIds = new Integer[]{
			R.id.nonfooditem_details_length,
			R.id.nonfooditem_details_width,
			R.id.nonfooditem_details_height,
			R.id.nonfooditem_details_weight};
	
	/**
	 * Starts as true, so a fresh fragment opens in edit mode.
	 */
	private Boolean editable = true;
	
	

	/**
	 * Does nothing before the view exists or without a type. The details view model must be a
	 * NonFoodStockItemDetailsVM, or the cast throws. The measurements are bound in both modes.
	 */
	private void bindAll(View rootView, StockItemTypeVM stockItemType) {
		
		if (rootView == null || stockItemType == null)
			return;
		
		if (typeBinder != null)
			typeBinder.unbind();
		
		typeBinder =new ViewModelBinder<StockItemTypeVM>(getMVVMActivity(), rootView, stockItemType);		
		
		if (detailsBinder != null)
			detailsBinder.unbind();		
		
		detailsBinder = new ViewModelBinder<NonFoodStockItemDetailsVM>(getMVVMActivity(), rootView, (NonFoodStockItemDetailsVM)stockItemType.getDetailsVM());			
		
		if (editable) {
			typeBinder.bindView(String.class,R.id.edit_nonfooditem_details_title,
					new VMGetter<String>() {
						@Override
						public SimpleValueVM<String> getVM(IViewModel<?> vm) {
							StockItemTypeVM t = (StockItemTypeVM)vm;
							
							return t.getNameVM();
						}}
					);
			
			typeBinder.bindView(String.class,R.id.edit_nonfooditem_details_description,
					new VMGetter<String>() {
						@Override
						public SimpleValueVM<String> getVM(IViewModel<?> vm) {
							StockItemTypeVM t = (StockItemTypeVM)vm;
							
							return t.getDescriptionVM();
						}}
					);	
		} else {
			typeBinder.bindView(String.class,R.id.lbl_nonfooditem_details_title,
					new VMGetter<String>() {
						@Override
						public SimpleValueVM<String> getVM(IViewModel<?> vm) {
							StockItemTypeVM t = (StockItemTypeVM)vm;
							
							return t.getNameVM();
						}}
					);
			
			typeBinder.bindView(String.class,R.id.lbl_nonfooditem_details_description,
					new VMGetter<String>() {
						@Override
						public SimpleValueVM<String> getVM(IViewModel<?> vm) {
							StockItemTypeVM t = (StockItemTypeVM)vm;
							
							return t.getDescriptionVM();
						}}
					);			
		}
		
		detailsBinder.bindMeasurement(R.id.nonfooditem_details_length, ((NonFoodStockItemDetailsVM)stockItemType.getDetailsVM()).getLengthVM());
		detailsBinder.bindMeasurement(R.id.nonfooditem_details_width, ((NonFoodStockItemDetailsVM)stockItemType.getDetailsVM()).getWidthVM());
		detailsBinder.bindMeasurement(R.id.nonfooditem_details_height, ((NonFoodStockItemDetailsVM)stockItemType.getDetailsVM()).getHeightVM());
		detailsBinder.bindMeasurement(R.id.nonfooditem_details_weight, ((NonFoodStockItemDetailsVM)stockItemType.getDetailsVM()).getWeightVM());
	}

	@Override
	public IViewModel provideViewModel() {
		return getStockItemType();
	}		
	
	/**
	 * Unlike the food fragment, this does not remember the view model in the instance state.
	 */
	public void setStockItemType(StockItemTypeVM stockitemtype) {
		
		stockItemType = stockitemtype;
		
		bindAll(rootView, stockItemType);
	}
	
	/**
	 * rootView must already exist; the mode setters only call this after their null check.
	 */
	public void setMeasurementsEditable(boolean editMode) {
		for (Integer id : measurementIds) {
			MeasurementValueControl mc = (MeasurementValueControl)rootView.findViewById(id);
			FoodStockItemTabFragment.setMeasurementEditMode(mc, editMode);
		}
	}	
	
	/**
	 * The flag is set before the view check, so onCreateView applies it later.
	 */
	public void setReadOnlyMode() {
		
		editable = false;
		
		if (rootView == null)
			return;		
		
		for (Integer id : editIds) {
			View w = rootView.findViewById(id);
			if (w != null)
				w.setVisibility(View.GONE);
		}
		
		for (Integer id : labelIds) {
			View w = rootView.findViewById(id);
			if (w != null)
				w.setVisibility(View.VISIBLE);
		}		
		
		
		setMeasurementsEditable(editable);
		bindAll(rootView, stockItemType);		
		
	}	
	
	/**
	 * Mirrors setReadOnlyMode: the flag is set first, then labels are hidden, editors shown and
	 * everything rebound.
	 */
	public void setEditMode() {
		
		editable = true;
		
		if (rootView == null)
			return;
		
		for (Integer id : labelIds) {
			View w = rootView.findViewById(id);
			if (w != null)
				w.setVisibility(View.GONE);
		}				
		
		for (Integer id : editIds) {
			View w = rootView.findViewById(id);
			if (w != null)
				w.setVisibility(View.VISIBLE);
		}

		setMeasurementsEditable(editable);
		bindAll(rootView, stockItemType);
	}		
	
	public StockItemTypeVM getStockItemType() {
		
		return stockItemType;
	}	

	@Override
	protected void doViewToVMMapping() {
		
		bindAll(rootView, stockItemType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The flag is restored before binding so bindAll picks the right views.
		if (savedInstanceState != null)
			editable = savedInstanceState.getBoolean("NONFOODSTOCKITEMTABFRAG_EDITABLE");
		
		// The activity is asked even after recreation and gets the saved bundle, so it must
		// implement StockItemTypeProvider.
		StockItemTypeProvider provider = (StockItemTypeProvider)getActivity();
		setStockItemType(provider.getStockItemTypeVM(savedInstanceState));
	}	
				
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The view is inflated before the mode is applied, because both mode setters return early
		// while rootView is null.
		rootView = inflater.inflate(R.layout.fragment_nonfoodstockitem_details, container, false);
		
		if (editable)
			setEditMode();
		else
			setReadOnlyMode();		
		
		return rootView;
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Read back by onCreate when the fragment is recreated.
		outState.putBoolean("NONFOODSTOCKITEMTABFRAG_EDITABLE", editable);
	}		
}
