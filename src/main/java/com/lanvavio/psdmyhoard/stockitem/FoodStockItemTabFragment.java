/*
 * Shows a food stock item type's name, description, calories and four nutrient measurements,
 * either as editable fields or as read-only labels. The editable flag decides which set of views
 * is visible and whether bindEditors or bindLabels runs; it is saved in the instance state bundle
 * and restored in onCreate. Two binders link the views to the type view model and to its food
 * details view model, and every rebind unbinds the previous pair first. The view model comes from
 * the host activity on a fresh start, and after recreation from the view models this fragment
 * remembered.
 */
package com.lanvavio.psdmyhoard.stockitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavio.arch.mvvm.VMGetter;
import com.lanvavio.arch.mvvm.android.MVVMFragment;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.binding.CustomBinding;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.ui.widget.MeasurementValueControl;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockItemTypeProvider;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.vm.BeverageStockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.FoodStockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.NonFoodStockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

public class FoodStockItemTabFragment extends MVVMFragment implements MVVMFragment.ViewModelSource {

	/**
	 * Null until onCreateView; the bind methods and mode setters check it, but
	 * setMeasurementsEditable does not.
	 */
	private View rootView;
	
	private StockItemTypeVM stockItemType;
	
	/**
	 * Both binders are replaced on every rebind, so only the current view model updates the views.
	 */
	private ViewModelBinder<StockItemTypeVM> typeBinder;
	private ViewModelBinder<FoodStockItemDetailsVM> detailsBinder;
	
	
	/**
	 * Shown in edit mode and hidden in read-only mode; labelIds works the other way round.
	 */
	private Integer[] editIds = new Integer[]{
			R.id.edit_stockitem_nutrients_title,
			R.id.edit_stockitem_details_description,
			R.id.edit_stockitem_nutrients_calories};

	private Integer[] labelIds = new Integer[]{
			R.id.lbl_stockitem_nutrients_title,
			R.id.lbl_stockitem_details_description,
			R.id.lbl_stockitem_nutrients_calories};
	
	/**
	 * Switched between full editing and read-only by setMeasurementsEditable.
	 */
	private Integer[] measurementIds = new Integer[]{
			R.id.meas_stockitem_carbs,
			R.id.meas_stockitem_fat,
			R.id.meas_stockitem_proteins,
			R.id.meas_stockitem_salt};
	
	/**
	 * Starts as true, so a fresh fragment opens in edit mode.
	 */
	private Boolean editable = true;
	
	/**
	 * Binds the label views. The old binders are unbound first so the previous view model stops
	 * updating these views. The method does nothing before the view exists or without a type. The
	 * details view model must be a FoodStockItemDetailsVM, or the cast throws.
	 */
	private void bindLabels(View rootView, StockItemTypeVM stockItemType) {
		
		if (rootView == null || stockItemType == null)
			return;
		
		if (typeBinder != null)
			typeBinder.unbind();
		
		typeBinder =new ViewModelBinder<StockItemTypeVM>(getMVVMActivity(), rootView, stockItemType);
		
		if (detailsBinder != null)
			detailsBinder.unbind();		
		
		detailsBinder = new ViewModelBinder<FoodStockItemDetailsVM>(getMVVMActivity(), rootView, (FoodStockItemDetailsVM)stockItemType.getDetailsVM());
		
		typeBinder.bindView(String.class,R.id.lbl_stockitem_nutrients_title,
				new VMGetter<String>() {
					@Override
					public SimpleValueVM<String> getVM(IViewModel<?> vm) {
						StockItemTypeVM t = (StockItemTypeVM)vm;
						
						return t.getNameVM();
					}}
				);
		
		typeBinder.bindView(String.class,R.id.lbl_stockitem_details_description,
				new VMGetter<String>() {
					@Override
					public SimpleValueVM<String> getVM(IViewModel<?> vm) {
						StockItemTypeVM t = (StockItemTypeVM)vm;
						
						return t.getDescriptionVM();
					}}
				);	
		
		detailsBinder.bindView(
				Integer.class,R.id.lbl_stockitem_nutrients_calories,
				new VMGetter<Integer>() {
					@Override
					public SimpleValueVM<Integer> getVM(IViewModel<?> vm) {
						FoodStockItemDetailsVM t = (FoodStockItemDetailsVM)vm;
						
						return t.getCaloriesVM();
					}});
		
		bindMeasurements(rootView, stockItemType);
	}
	
	/**
	 * A null control is ignored. The method is static so the non-food fragment can reuse it.
	 */
	public static void setMeasurementEditMode(MeasurementValueControl mc, boolean editMode) {
		if (mc != null)
			if (editMode) 
				mc.setEditMode(MeasurementValueControl.EditMode.FULL);
			else
				mc.setEditMode(MeasurementValueControl.EditMode.READONLY);		
	}

	
	/**
	 * Same steps as bindLabels but on the edit views, with the same null checks and the same cast
	 * that needs food details.
	 */
	private void bindEditors(View rootView, StockItemTypeVM stockItemType) {
		
		if (rootView == null || stockItemType == null)
			return;
		
		if (typeBinder != null)
			typeBinder.unbind();
		
		typeBinder =new ViewModelBinder<StockItemTypeVM>(getMVVMActivity(), rootView, stockItemType);
		
		if (detailsBinder != null)
			detailsBinder.unbind();
		
		detailsBinder = new ViewModelBinder<FoodStockItemDetailsVM>(getMVVMActivity(), rootView, (FoodStockItemDetailsVM)stockItemType.getDetailsVM());			
		
		typeBinder.bindView(String.class,R.id.edit_stockitem_nutrients_title,
				new VMGetter<String>() {
					@Override
					public SimpleValueVM<String> getVM(IViewModel<?> vm) {
						StockItemTypeVM t = (StockItemTypeVM)vm;
						
						return t.getNameVM();
					}}
				);
		
		typeBinder.bindView(String.class,R.id.edit_stockitem_details_description,
				new VMGetter<String>() {
					@Override
					public SimpleValueVM<String> getVM(IViewModel<?> vm) {
						StockItemTypeVM t = (StockItemTypeVM)vm;
						
						return t.getDescriptionVM();
					}}
				);	
		
		detailsBinder.bindView(
				Integer.class,R.id.edit_stockitem_nutrients_calories,
				new VMGetter<Integer>() {
					@Override
					public SimpleValueVM<Integer> getVM(IViewModel<?> vm) {
						FoodStockItemDetailsVM t = (FoodStockItemDetailsVM)vm;
						
						return t.getCaloriesVM();
					}});
		
		bindMeasurements(rootView, stockItemType);
	}	
	
	/**
	 * Relies on the caller having created both binders and checked stockItemType for null, which
	 * both bind methods do before calling it.
	 */
	private void bindMeasurements(View rootView, StockItemTypeVM stockItemType) {
		
			if (rootView == null)
				return;
			
			detailsBinder.bindMeasurement(R.id.meas_stockitem_carbs, ((FoodStockItemDetailsVM)stockItemType.getDetailsVM()).getCarbsVM());
			detailsBinder.bindMeasurement(R.id.meas_stockitem_fat, ((FoodStockItemDetailsVM)stockItemType.getDetailsVM()).getFatVM());
			detailsBinder.bindMeasurement(R.id.meas_stockitem_proteins, ((FoodStockItemDetailsVM)stockItemType.getDetailsVM()).getProteinsVM());
			detailsBinder.bindMeasurement(R.id.meas_stockitem_salt, ((FoodStockItemDetailsVM)stockItemType.getDetailsVM()).getSaltVM());
			
			// Show an image depending on the details type
			typeBinder.bindCustom(R.id.image_stockitemdetails,													
					new CustomBinding(Class.class, 
							new VMGetter<Class>() {
								@Override
								public SimpleValueVM<Class> getVM(IViewModel<?> vm) {
									StockItemTypeVM t = (StockItemTypeVM)vm;
									return t.getDetailsTypeVM();
								}								
							}, new CustomBinding.ViewUpdater<Class>(){
							@Override
							public void update(View view, Class detailsType) {
								ImageView imageView = (ImageView)view;
								
								if (detailsType.equals(BeverageStockItemDetailsVM.class))
									imageView.setImageResource(R.drawable.beverage);
								else
									if (detailsType.equals(FoodStockItemDetailsVM.class))
											imageView.setImageResource(R.drawable.food);
								else
									if (detailsType.equals(NonFoodStockItemDetailsVM.class))
											imageView.setImageResource(R.drawable.nonfood);									
							}}));
	}	

	/**
	 * The current type view model, or null if none has been set.
	 */
	@Override
	public IViewModel provideViewModel() {
		return getStockItemType();
	}	
	
	/**
	 * Drops the old view model from the remembered instance state and remembers the new one, which
	 * onCreate reads back through getViewModel after recreation. Binding does nothing until the
	 * view exists.
	 */
	public void setStockItemType(StockItemTypeVM stockitemtype) {
		if (this.stockItemType != null)
			this.forgetInstanceState(stockItemType);
		
		stockItemType = stockitemtype;
		if (stockItemType != null)
			this.rememberInstanceState(stockItemType);
			
		if (isEditable())
			bindEditors(rootView, stockItemType);
		else
			bindLabels(rootView, stockItemType);		
	}
	
	/**
	 * rootView must already exist; the mode setters only call this after their null check.
	 */
	public void setMeasurementsEditable(boolean editMode) {
		
		for (Integer id : measurementIds) {
			MeasurementValueControl mc = (MeasurementValueControl)rootView.findViewById(id);
			setMeasurementEditMode(mc, editMode);
		}
	}
	
	/**
	 * The flag is set before the view check, so a call made before onCreateView still applies when
	 * onCreateView reads it.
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
		bindLabels(rootView, stockItemType);
	}
	
	/**
	 * Mirrors setReadOnlyMode: the flag is set first, then labels are hidden, editors shown and
	 * the editors bound.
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
		bindEditors(rootView, stockItemType);		
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * Rebinds in the current mode.
	 */
	@Override
	protected void doViewToVMMapping() {
		
		if (editable)
			bindEditors(rootView, stockItemType);
		else
			bindLabels(rootView, stockItemType);
	}	
	
	public StockItemTypeVM getStockItemType() {
		return stockItemType;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the flag before setting the view model. rootView is still null here, so the
		// real binding happens in onCreateView.
		if (savedInstanceState != null) {
			editable = savedInstanceState.getBoolean("FOODSTOCKITEMTABFRAG_EDITABLE");
			setStockItemType((StockItemTypeVM)getViewModel(StockItemType.class));
		} else {
			// On a fresh start the host activity must implement StockItemTypeProvider.
			StockItemTypeProvider provider = (StockItemTypeProvider)getActivity();		
			setStockItemType(provider.getStockItemTypeVM(savedInstanceState));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Applying the mode after inflating sets visibility and measurement modes and binds the
		// views.
		rootView = inflater.inflate(R.layout.fragment_foodstockitem_details, container, false);
		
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
		outState.putBoolean("FOODSTOCKITEMTABFRAG_EDITABLE", editable);		
	}		
}
