/*
 * View model of one shopping list entry that exposes its destination container, its stock
 * definition and an itemMoved flag as child view models read from the mapping tree. The stock
 * definition child can be swapped afterwards through setStockDefVM.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;

import java.util.HashMap;

public class ShoppingListItemVM extends ComplexViewModel<ShoppingListItem> {
	private SimpleValueVM<Boolean> itemMoved;

	private ContainerVM destinationContainerVM;
	private StockDefinitionVM stockDefVM;

	public ShoppingListItemVM() {
		super();
	}

	public ShoppingListItemVM(MVVM mvvm, ShoppingListItem model) {
		super(mvvm, model);
	}

	@Override
	protected void doMappings(HashMap<String, IViewModel<?>> vmTree) {
		destinationContainerVM = (ContainerVM) vmTree.get("destinationContainer");
		stockDefVM = (StockDefinitionVM) vmTree.get("stockDef");
		itemMoved = (SimpleValueVM<Boolean>) vmTree.get("itemMoved");
	}

	public ContainerVM getDestinationContainerVM() {
		return destinationContainerVM;
	}

	public SimpleValueVM<Boolean> getItemMoved() {
		return itemMoved;
	}

	public StockDefinitionVM getStockDefVM() {
		return stockDefVM;
	}

	public void setStockDefVM(StockDefinitionVM stockDefVM) {
		// The field takes the result of replaceVM for the old and new child, rather than the
		// argument directly.
		this.stockDefVM = replaceVM(this.stockDefVM, stockDefVM);
	}

	public static class VmFactory implements ViewModelFactory<ShoppingListItemVM, ShoppingListItem> {

		@Override
		public ShoppingListItemVM create(MVVM mvvm, ShoppingListItem model) {
			return new ShoppingListItemVM(mvvm, model);
		}

	}
}
