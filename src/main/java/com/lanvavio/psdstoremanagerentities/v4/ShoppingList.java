/*
 * Models a named shopping list, which can be flagged as a template. Its items are kept in three
 * separate lists for beverage, food and non-food types. addItem sorts each item by following its
 * stock definition to the item type's details and matching their type name against class names.
 * Each list is also tied by a DbThisToMany annotation to its own query id. Per-category counts are
 * the list sizes, and the database id arrives through setDbId.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelList;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListVM;

import java.util.ArrayList;
import java.util.List;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = ShoppingList.DbFactory.class)
@a_2(a = ShoppingListVM.class, b = ShoppingListVM.VmFactory.class)
public class ShoppingList implements s {
	
	/**
	 * FLD_NAME and FLD_ISTEMPLATE are the ids used by the DbField annotations below, so renaming a
	 * constant changes the stored field id.
	 */
	public static final String FLD_ISTEMPLATE = "isTemplate";
	public static final String FLD_LST_BEVERAGEITEMS = "lstBeverageItems";
	public static final String FLD_LST_FOODITEMS = "lstFoodItems";
	public static final String FLD_LST_NONFOODITEMS = "lstNonFoodItems";
	public static final String FLD_NAME = "name";

	/**
	 * Stays null until setDbId is called, for example on a list created through the factory.
	 */
	private i<ShoppingList> dbId;
	
	@DbField(id = FLD_NAME)
	@ViewModelValue
	private String name;
		
	@DbField(id = FLD_ISTEMPLATE)
	@ViewModelValue
	private boolean isTemplate = false;
	
	@DbThisToMany(referencedType = ShoppingListItem.class, queryId = "query_all_food_stockitems_of_shoppinglist")
	@ViewModelList(ownerClass = ShoppingList.class, modelClass = ShoppingListItem.class, vmClass = ShoppingListItemVM.class)
	private List<ShoppingListItem> lstFoodItems = new ArrayList<>();
	
	@DbThisToMany(referencedType = ShoppingListItem.class, queryId = "query_all_beverage_stockitems_of_shoppinglist")
	@ViewModelList(ownerClass = ShoppingList.class, modelClass = ShoppingListItem.class, vmClass = ShoppingListItemVM.class)
	private List<ShoppingListItem> lstBeverageItems = new ArrayList<>();
	
	@DbThisToMany(referencedType = ShoppingListItem.class, queryId = "query_all_nonfood_stockitems_of_shoppinglist")
	@ViewModelList(ownerClass = ShoppingList.class, modelClass = ShoppingListItem.class, vmClass = ShoppingListItemVM.class)
	private List<ShoppingListItem> lstNonFoodItems = new ArrayList<>();
	
	public ShoppingList() {
		super();
	}
	
	/**
	 * The chain from stock definition through type to details must be non-null at every step, or a
	 * NullPointerException is thrown. An item whose details' type name matches none of the three
	 * class names is not added to any list. Adding the same item twice puts it in a list twice.
	 */
	public void addItem(ShoppingListItem item) {
		StockDefinition stockDef = item.getStockDef();
		StockItemType type = stockDef.getType();
		StockItemDetails details = type.getDetails();
		
		if (details.getTypeName().equals(
				BeverageStockItemDetails.class.getName())) {
			lstBeverageItems.add(item);
			return;
		}
		if (details.getTypeName().equals(FoodStockItemDetails.class.getName())) {
			lstFoodItems.add(item);
			return;
		}

		if (details.getTypeName().equals(
				NonFoodStockItemDetails.class.getName())) {
			lstNonFoodItems.add(item);
			return;
		}
	}
	public int getBeverageItemsCount() {
		return lstBeverageItems.size();
	}
	public i<ShoppingList> getDbId() {
		return dbId;
	}
	public int getFoodItemsCount() {
		return lstFoodItems.size();
	}
	public boolean getIsTemplate() {
		return isTemplate();
	}
	public String getName() {
		return name;
	}
	public int getNonFoodItemsCount() {
		return lstNonFoodItems.size();
	}
	public boolean isTemplate() {
		return isTemplate;
	}
	/**
	 * The cast is unchecked, so an id of another entity type is not rejected here.
	 */
	@Override
	public <T extends s> void setDbId(i<T> id) {
		this.dbId = (i<ShoppingList>)id;
	}
	public void setIsTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public static class DbFactory implements t<ShoppingList> {

		@Override
		public ShoppingList create() {
			return new ShoppingList();
		}

	}
}
