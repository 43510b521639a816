/*
 * View model for beverage stock item details that adds nothing to FoodStockItemDetailsVM and
 * passes the beverage model straight to it.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;

public class BeverageStockItemDetailsVM extends FoodStockItemDetailsVM {
	
	public BeverageStockItemDetailsVM()
	{
	}
	
	public BeverageStockItemDetailsVM(MVVM mvvm, BeverageStockItemDetails details)
	{
		super(mvvm, details);
	}

	/**
	 * Lets ComplexViewModel create this view model for a BeverageStockItemDetails model.
	 */
	public static class VmFactory implements ComplexViewModel.ViewModelFactory<BeverageStockItemDetailsVM, BeverageStockItemDetails>
	{

		@Override
		public BeverageStockItemDetailsVM create(MVVM mvvm, BeverageStockItemDetails model) {
			return new BeverageStockItemDetailsVM(mvvm, model);
		}
		
	}

}
