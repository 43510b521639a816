/*
 * Counts shopping list items by kind (beverage, food and non-food) and holds a flag telling
 * whether items may be moved into a given container. Built from a ShoppingListVM, it follows the
 * three per-kind lists and resets each count to its list's size whenever that list reports a model
 * change. Built from a plain list, it counts once by the class of each item's type details. All
 * four values are registered as children.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.ModelListener;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;

import java.util.List;

public class ItemCountVM extends ComplexViewModel {
	private SimpleValueVM<Integer> beverageItemCount = new SimpleValueVM<Integer>(0);
	private SimpleValueVM<Integer> foodItemCount = new SimpleValueVM<Integer>(0);
	private SimpleValueVM<Integer> nonFoodItemCount = new SimpleValueVM<Integer>(0);
	private SimpleValueVM<Boolean> canMove = new SimpleValueVM<Boolean>(false);

	public ItemCountVM(ShoppingListVM model) {
		super();
		setModel(model);

		// The listeners set the list size outright rather than incrementing, so each count stays
		// equal to its list's size after every reported change.
		model.getFoodItemsVM().addModelListener(new ModelListener() {

			@Override
			public void notifyModelChanged(IViewModel<?> newModelVM, IViewModel<?> oldModelVM) {
				foodItemCount.set(((ListViewModel) newModelVM).size());
			}
		});

		model.getBeverageItemsVM().addModelListener(new ModelListener() {

			@Override
			public void notifyModelChanged(IViewModel<?> newModelVM, IViewModel<?> oldModelVM) {
				beverageItemCount.set(((ListViewModel) newModelVM).size());
			}
		});

		model.getNonfoodItemsVM().addModelListener(new ModelListener() {

			@Override
			public void notifyModelChanged(IViewModel<?> newModelVM, IViewModel<?> oldModelVM) {
				nonFoodItemCount.set(((ListViewModel) newModelVM).size());
			}
		});

		registerChilds();
		setValues(model);
	}

	public ItemCountVM(List<ShoppingListItem> model) {
		super();
		setModel(model);
		registerChilds();
		setValues(model);
	}

	private void registerChilds() {
		registerChildVM(beverageItemCount);
		registerChildVM(foodItemCount);
		registerChildVM(nonFoodItemCount);
		registerChildVM(canMove);
	}

	private void setValues(ShoppingListVM model) {
		beverageItemCount.set(model.getBeverageItemsVM().size());
		foodItemCount.set(model.getFoodItemsVM().size());
		nonFoodItemCount.set(model.getNonfoodItemsVM().size());
	}

	/**
	 * This adds onto the current counters, so the totals are correct only when starting from the
	 * initial zeros. An item whose details are none of the three classes is not counted. For
	 * example, two food items and one beverage give food 2, beverage 1, non-food 0.
	 */
	private void setValues(List<ShoppingListItem> model) {
		for (ShoppingListItem item : model) {
			if (item.getStockDef().getType().getDetails() instanceof BeverageStockItemDetails) {
				beverageItemCount.set(beverageItemCount.get() + 1);
			} else if (item.getStockDef().getType().getDetails() instanceof FoodStockItemDetails) {
				foodItemCount.set(foodItemCount.get() + 1);
			} else if (item.getStockDef().getType().getDetails() instanceof NonFoodStockItemDetails) {
				nonFoodItemCount.set(nonFoodItemCount.get() + 1);
			}
		}
	}

	/**
	 * Moving is allowed only into a container that has no sub containers and is not named "/". For
	 * example, a leaf container "Shelf" gives true, while "/" gives false.
	 */
	public void checkCanMove(Container container) {
		canMove.set(!container.hasSubContainers() && !container.getName().equals("/"));
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public SimpleValueVM<Integer> getBeverageItemsCount() {
		return beverageItemCount;
	}

	public SimpleValueVM<Boolean> getCanMove() {
		return canMove;
	}

	public SimpleValueVM<Integer> getFoodItemsCount() {
		return foodItemCount;
	}

	public SimpleValueVM<Integer> getNonFoodItemCount() {
		return nonFoodItemCount;
	}

}
