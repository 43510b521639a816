/*
 * View model for the physical details of a non-food stock item type: length, width, height and
 * weight. Each is a MeasurementValueVM child taken from the mapping tree in doMappings. The
 * getters return null until that mapping has run, and the nested factory builds instances around a
 * model.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;

import java.util.HashMap;

public class NonFoodStockItemDetailsVM extends ComplexViewModel<NonFoodStockItemDetails> {

	private MeasurementValueVM heightVM;
	private MeasurementValueVM lengthVM;
	private MeasurementValueVM weightVM;
	private MeasurementValueVM widthVM;

	public NonFoodStockItemDetailsVM(MVVM mvvm, NonFoodStockItemDetails model) {
		super(mvvm, model);
	}

	@Override
	protected void doMappings(HashMap<String, IViewModel<?>> vmTree) {
		lengthVM = (MeasurementValueVM) vmTree.get("length");
		widthVM = (MeasurementValueVM) vmTree.get("width");
		heightVM = (MeasurementValueVM) vmTree.get("height");
		weightVM = (MeasurementValueVM) vmTree.get("weight");
	}

	public MeasurementValueVM getHeightVM() {
		return heightVM;
	}

	public MeasurementValueVM getLengthVM() {
		return lengthVM;
	}

	public MeasurementValueVM getWeightVM() {
		return weightVM;
	}

	public MeasurementValueVM getWidthVM() {
		return widthVM;
	}

	public static class VmFactory implements ViewModelFactory<NonFoodStockItemDetailsVM, NonFoodStockItemDetails> {

		@Override
		public NonFoodStockItemDetailsVM create(MVVM mvvm, NonFoodStockItemDetails model) {
			return new NonFoodStockItemDetailsVM(mvvm, model);
		}

	}
}
