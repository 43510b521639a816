/*
 * Holds a named shopping list, optionally marked as a template, whose items sit in three lists
 * split by the class of each item's stock item details. addItem routes an item into the food,
 * beverage or non-food list, and the count getters report the size of each list. The nested
 * factory and the annotations tie the class to the persistence and view-model layers, where each
 * list is loaded by its own query id.
 */
package com.lanvavio.psdstoremanagerentities;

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
@a_2(
		a=ShoppingListVM.class,
		b=ShoppingListVM.VmFactory.class
)
public class ShoppingList implements s {

	/**
	 * FLD_NAME and FLD_ISTEMPLATE are the ids used by the DbField annotations below; the three
	 * list ids are not referenced inside this class.
	 */
	public static final String FLD_NAME ="name";
	public static final String FLD_ISTEMPLATE = "isTemplate";
	public static final String FLD_LST_FOODITEMS = "lstFoodItems";
	public static final String FLD_LST_BEVERAGEITEMS = "lstBeverageItems";
	public static final String FLD_LST_NONFOODITEMS = "lstNonFoodItems";
	
	/**
	 * Returns a list with its declared defaults: no name, not a template and three empty item
	 * lists.
	 */
	public static class DbFactory implements t<ShoppingList> {

		@Override
		public ShoppingList create() {
			return new ShoppingList();
		}
		
	}
	
	private i<ShoppingList> dbId;
	
	@DbField(id=FLD_NAME)
	@ViewModelValue
	private String name;
	
	@DbField(id=FLD_ISTEMPLATE)
	@ViewModelValue
	private boolean isTemplate = false;
	
	/**
	 * All three lists hold ShoppingListItem and differ only in the query that loads them; they
	 * start empty, so the counts return 0 before any item is added.
	 */
	@DbThisToMany(
			queryId = "query_all_food_stockitems_of_shoppinglist",
			referencedType = ShoppingListItem.class
	)
	@ViewModelList(
			ownerClass=ShoppingList.class,
			modelClass=ShoppingListItem.class,
			vmClass=ShoppingListItemVM.class
	)
	private List<ShoppingListItem> lstFoodItems = new ArrayList<ShoppingListItem>( );
	
	@DbThisToMany(
			queryId = "query_all_beverage_stockitems_of_shoppinglist",
			referencedType = ShoppingListItem.class
	)
	@ViewModelList(
			ownerClass=ShoppingList.class,
			modelClass=ShoppingListItem.class,
			vmClass=ShoppingListItemVM.class
	)
	private List<ShoppingListItem> lstBeverageItems = new ArrayList<ShoppingListItem>( );
	
	@DbThisToMany(
			queryId = "query_all_nonfood_stockitems_of_shoppinglist",
			referencedType = ShoppingListItem.class
	)
	@ViewModelList(
			ownerClass=ShoppingList.class,
			modelClass=ShoppingListItem.class,
			vmClass=ShoppingListItemVM.class
	)
	private List<ShoppingListItem> lstNonFoodItems = new ArrayList<ShoppingListItem>( );
	
	@Override
	public i<ShoppingList> getDbId() {
		return dbId;
	}

	@Override
	public <T extends s> void setDbId(i<T> pDbId) {
		dbId = (i<ShoppingList>) pDbId;
	}
	
	
	public String getName( ) {
		return name;
	}
	
	public void setName( String name ) {
		this.name = name;
	}

	public void setIsTemplate( boolean isTemplate ) {
		this.isTemplate = isTemplate;
	}

	/**
	 * Delegates to isTemplate() so both getter styles report the same flag.
	 */
	public boolean getIsTemplate( ) {
		return isTemplate( );
	}
	
	public boolean isTemplate( ) {
		return isTemplate;
	}

	public int getFoodItemsCount ( ) {
		return lstFoodItems.size( );
	}
	
	public int getBeverageItemsCount ( ) {
		return lstBeverageItems.size( );
	}
	public int getNonFoodItemsCount ( ) {
		return lstNonFoodItems.size( );
	}
	
	
	/**
	 * Requires the item's stock definition, that definition's type and the type's details to be
	 * non-null. The details' type name picks the list; with the default getTypeName, which returns
	 * the runtime class name, only exact FoodStockItemDetails, BeverageStockItemDetails or
	 * NonFoodStockItemDetails instances match. Details of any other class leave the item in no
	 * list, and a duplicate item is appended again.
	 */
	public void addItem( ShoppingListItem item ) {
		StockItemDetails details = item.getStockDef( ).getType( ).getDetails( );
		if( details.getTypeName( ).equals( BeverageStockItemDetails.class.getName( ) ) ) {
			lstBeverageItems.add( item );
		}
		else if( details.getTypeName( ).equals( FoodStockItemDetails.class.getName( ) ) ) {
			lstFoodItems.add( item );
		}
		else if( details.getTypeName( ).equals( NonFoodStockItemDetails.class.getName( ) ) ) {
			lstNonFoodItems.add( item );
		}
	}
	
}
