package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.d.a_2;
import com.lanvavio.arch.mvvm.d.h;
import com.lanvavio.arch.mvvm.d.j;
import com.lanvavio.arch.mvvm.d.k;
import com.lanvavio.arch.mvvm.d.s;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;

import java.util.List;

/**
 * Counts beverage, food and non-food items, and holds the flag that says whether the items may be
 * moved.
 */
public class ItemCountVM extends a_2 {
	private s<Integer> beverageItemCount = new s<Integer>(0);
	private s<Integer> foodItemCount = new s<Integer>(0);
	private s<Integer> nonFoodItemCount = new s<Integer>(0);
	private s<Boolean> canMove = new s<Boolean>(false);

	public ItemCountVM(ShoppingListVM model) {
		super();
		setModel(model);

		// The listeners refresh the counts whenever a category list model changes. The list
		// constructor sets no listeners, so its counts stay fixed.
		model.getFoodItemsVM().addModelListener(new j() {

			@Override
			public void notifyModelChanged(k<?> newModelVM, k<?> oldModelVM) {
				foodItemCount.a(((h) newModelVM).size());
			}
		});

		model.getBeverageItemsVM().addModelListener(new j() {

			@Override
			public void notifyModelChanged(k<?> newModelVM, k<?> oldModelVM) {
				beverageItemCount.a(((h) newModelVM).size());
			}
		});

		model.getNonfoodItemsVM().addModelListener(new j() {

			@Override
			public void notifyModelChanged(k<?> newModelVM, k<?> oldModelVM) {
				nonFoodItemCount.a(((h) newModelVM).size());
			}
		});

		// The counters are registered as children before their first values are set.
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
		beverageItemCount.a(model.getBeverageItemsVM().size());
		foodItemCount.a(model.getFoodItemsVM().size());
		nonFoodItemCount.a(model.getNonfoodItemsVM().size());
	}

	/**
	 * Counts go up from the initial 0. Items whose details are none of the three types are not
	 * counted at all.
	 */
	private void setValues(List<ShoppingListItem> model) {
		for (ShoppingListItem item : model) {
			if (item.getStockDef().getType().getDetails() instanceof BeverageStockItemDetails) {
				beverageItemCount.a(beverageItemCount.b() + 1);
			} else if (item.getStockDef().getType().getDetails() instanceof FoodStockItemDetails) {
				foodItemCount.a(foodItemCount.b() + 1);
			} else if (item.getStockDef().getType().getDetails() instanceof NonFoodStockItemDetails) {
				nonFoodItemCount.a(nonFoodItemCount.b() + 1);
			}
		}
	}

	public void checkCanMove(Container container) {
		// Moving is allowed only into a container with no sub-containers whose name is not "/".
		boolean etf = !container.hasSubContainers() && !container.getName().equals("/");
		canMove.a(etf);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public s<Integer> getBeverageItemsCount() {
		return beverageItemCount;
	}

	public s<Boolean> getCanMove() {
		return canMove;
	}

	public s<Integer> getFoodItemsCount() {
		return foodItemCount;
	}

	public s<Integer> getNonFoodItemCount() {
		return nonFoodItemCount;
	}

}
