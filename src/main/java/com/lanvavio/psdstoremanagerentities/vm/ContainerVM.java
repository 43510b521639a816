/*
 * View model of a storage container that exposes its name, description, path, sub containers and
 * stock definitions as child view models. It also exposes a derived flag that tells whether the
 * name is non-empty. doMappings fills every field from the view model tree, so it must run before
 * any getter. Equality goes by model identity or db id, which the mover relies on to refuse moving
 * a container onto itself.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.google.common.base.Objects;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.CallbackVM;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.mvvm.ViewModelListener;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.StockDefinition;

import java.util.HashMap;

public class ContainerVM extends ComplexViewModel<Container> {

	// sub viewmodels
	private SimpleValueVM<String> nameVM;
	private SimpleValueVM<String> descriptionVM;
	private ListViewModel<Container> subContainersVM;
	private SimpleValueVM<String> pathVM;
	private ListViewModel<StockDefinition> itemsVM;

	/**
	 * True when the name is neither null nor empty; the callback recomputes the value when nameVM
	 * reports a change.
	 */
	private SimpleValueVM<Boolean> nameNotEmtpy;

	public ContainerVM() {
		super();
	}

	public ContainerVM(MVVM mvvm, Container model) {
		super(mvvm, model);
	}

	@Override
	protected void doMappings(HashMap<String, IViewModel<?>> vmTree) {
		// The previous flag is unregistered, so a repeated mapping leaves exactly one such child
		// registered.
		if (nameNotEmtpy != null) {
			unregisterChildVM(nameNotEmtpy);
		}

		nameVM = (SimpleValueVM<String>) vmTree.get("name");
		descriptionVM = (SimpleValueVM<String>) vmTree.get("description");
		subContainersVM = (ListViewModel<Container>) vmTree.get("subContainers");
		pathVM = (SimpleValueVM<String>) vmTree.get("path");
		itemsVM = (ListViewModel<StockDefinition>) vmTree.get("items");

		nameNotEmtpy = new CallbackVM<Boolean>(nameVM.get() != null ? !nameVM.get().isEmpty() : false, null, new CallbackVM.GetCallback() {

			@Override
			public Object getCB(Object obj) {
				return nameVM.get() != null ? !nameVM.get().isEmpty() : false;
			}
		});

		// Marking the flag dirty on each name change makes it rerun getCB instead of keeping the
		// value computed at mapping time.
		nameVM.addViewModelListener(new ViewModelListener() {

			@Override
			public void notifyViewModelDirty(IViewModel<?> object, ViewModelListener parentViewModelListener) {
				nameNotEmtpy.notifyViewModelDirty();
			}
		});

		registerChildVM(nameNotEmtpy);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ContainerVM) {
			// Two view models are equal when they hold the same model instance, or when their
			// models' db ids are equal.
			if (getModel() != ((ContainerVM) obj).getModel()) {
				// Guava's Objects.equal treats two null ids as equal, so two distinct unsaved
				// containers compare equal here.
				return Objects.equal(getModel().getDbId(), ((ContainerVM) obj).getModel().getDbId());
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public String getDescription() {
		return descriptionVM.get();
	}

	public SimpleValueVM<String> getDescriptionVM() {
		return descriptionVM;
	}

	public ListViewModel<StockDefinition> getItemVMs() {
		return itemsVM;
	}

	@Override
	public String getName() {
		return nameVM.get();
	}

	public SimpleValueVM<Boolean> getNameNotEmptyVM() {
		return nameNotEmtpy;
	}

	public SimpleValueVM<String> getNameVM() {
		return nameVM;
	}

	public String getPath() {
		return pathVM != null ? pathVM.get() : null;
	}

	public SimpleValueVM<String> getPathVM() {
		return pathVM;
	}

	public ListViewModel<Container> getSubContainerVMs() {
		return subContainersVM;
	}

	public boolean hasSubContainers() {
		return subContainersVM.size() > 0;
	}

	public boolean isEmpty() {
		return ((itemsVM.size() == 0) && (subContainersVM.size() == 0));
	}

	public void setDescription(String description) {
		descriptionVM.set(description);
	}

	public void setName(String name) {
		nameVM.set(name);
	}

	/**
	 * Builds the full path from the parent path and this container's name. For example, "/" with
	 * name "Pantry" gives "/Pantry", and "/Pantry" with name "Shelf" gives "/Pantry/Shelf". The
	 * name must be set first, or a ValidationException is thrown.
	 */
	public void setPath(String path) {
		if (getName() == null) {
			throw new com.lanvavio.arch.exceptions.ValidationException("You can only set a path if you previously set a name!");
		}
		String val;
		if (path.equals("/")) {
			val = path.concat(getName());
		} else {
			val = String.format("%s/%s", path, getName());
		}
		pathVM.set(val);
	}

	public static class VmFactory implements ViewModelFactory<ContainerVM, Container> {

		@Override
		public ContainerVM create(MVVM mvvm, Container model) {
			return new ContainerVM(mvvm, model);
		}

	}
}
