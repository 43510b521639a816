/*
 * View model over an expired or missing stock item. It exposes the container path, the expired
 * stock item, and the parent container and stock definition as child view models taken from the
 * mapping tree. Both model kinds share this class: two constructors and two factories cast either
 * model to T. Equality follows the model instance or its db id.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.google.common.base.Objects;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.MissingItem;

import java.util.HashMap;

public class ExpiredItemVM<T extends ExpiredItem> extends ComplexViewModel<T> {
	private SimpleValueVM<String> containerPathVM;

	private StockItemVM expiredStockItemVM;

	private ContainerVM parentContainerVM;

	private StockDefinitionVM parentStockDefVM;

	public ExpiredItemVM() {
		super();
	}

	public ExpiredItemVM(MVVM mvvm, ExpiredItem model) {
		super(mvvm, (T) model);
	}

	public ExpiredItemVM(MVVM mvvm, MissingItem model) {
		super(mvvm, (T) model);
	}

	@Override
	protected void doMappings(HashMap<String, IViewModel<?>> vmTree) {
		// Each field stays null when its key is absent from the tree, since HashMap.get returns
		// null and the cast passes it through.
		containerPathVM = (SimpleValueVM<String>) vmTree.get("containerPath");
		parentContainerVM = (ContainerVM) vmTree.get("parentContainer");
		parentStockDefVM = (StockDefinitionVM) vmTree.get("parentStockDef");
		expiredStockItemVM = (StockItemVM) vmTree.get("expiredStockItem");
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Two instances are equal when they share a model or their models' db ids match, and two
		// null ids count as a match.
		if (obj instanceof ExpiredItemVM) {
			if (getModel() != ((ExpiredItemVM) obj).getModel()) {
				return Objects.equal(getModel().getDbId(), ((com.lanvavio.arch.db.s) ((ExpiredItemVM) obj).getModel()).getDbId());
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public SimpleValueVM<String> getContainerPathVM() {
		return containerPathVM;
	}

	public StockItemVM getExpiredStockItemVM() {
		return expiredStockItemVM;
	}

	public ContainerVM getParentContainerVM() {
		return parentContainerVM;
	}

	public StockDefinitionVM getParentStockDefVM() {
		return parentStockDefVM;
	}

	public static class VmFactory implements ViewModelFactory<ExpiredItemVM, ExpiredItem> {

		@Override
		public ExpiredItemVM create(MVVM mvvm, ExpiredItem model) {
			return new ExpiredItemVM(mvvm, model);
		}
	}

	/**
	 * Lets the view model layer build the same view model class for a MissingItem model.
	 */
	public static class VmFactoryMissingItem implements ViewModelFactory<ExpiredItemVM, MissingItem> {

		@Override
		public ExpiredItemVM create(MVVM mvvm, MissingItem model) {
			return new ExpiredItemVM(mvvm, model);
		}
	}
}
