/*
 * View model for the food details of a stock item type: calories, carbs, fat, proteins, salt and
 * expiration date. Each value is held as a child view model picked out of the mapping tree. The
 * nutrient amounts are MeasurementValueVM children while calories is a plain integer value, and
 * every getter returns null until doMappings has run.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;

import java.util.Date;
import java.util.HashMap;

public class FoodStockItemDetailsVM extends ComplexViewModel<FoodStockItemDetails> {
	private SimpleValueVM<Integer> caloriesVM;
	private MeasurementValueVM carbsVM;
	private SimpleValueVM<Date> expirationDateVM;
	private MeasurementValueVM fatVM;
	private MeasurementValueVM proteinsVM;
	private MeasurementValueVM saltVM;

	public FoodStockItemDetailsVM() {
		super();
	}

	public FoodStockItemDetailsVM(MVVM mvvm, FoodStockItemDetails model) {
		super(mvvm, model);
	}

	@Override
	protected void doMappings(HashMap<String, IViewModel<?>> vmTree) {
		caloriesVM = (SimpleValueVM<Integer>) vmTree.get("calories");
		carbsVM = (MeasurementValueVM) vmTree.get("carbs");
		fatVM = (MeasurementValueVM) vmTree.get("fat");
		proteinsVM = (MeasurementValueVM) vmTree.get("proteins");
		saltVM = (MeasurementValueVM) vmTree.get("salt");
		expirationDateVM = (SimpleValueVM<Date>) vmTree.get("expirationDate");
	}

	public SimpleValueVM<Integer> getCaloriesVM() {
		return caloriesVM;
	}

	public MeasurementValueVM getCarbsVM() {
		return carbsVM;
	}

	public SimpleValueVM<Date> getExpirationDateVM() {
		return expirationDateVM;
	}

	public MeasurementValueVM getFatVM() {
		return fatVM;
	}

	public MeasurementValueVM getProteinsVM() {
		return proteinsVM;
	}

	public MeasurementValueVM getSaltVM() {
		return saltVM;
	}

	public static class VmFactory implements ViewModelFactory<FoodStockItemDetailsVM, FoodStockItemDetails> {

		@Override
		public FoodStockItemDetailsVM create(MVVM mvvm, FoodStockItemDetails model) {
			return new FoodStockItemDetailsVM(mvvm, model);
		}

	}

}
