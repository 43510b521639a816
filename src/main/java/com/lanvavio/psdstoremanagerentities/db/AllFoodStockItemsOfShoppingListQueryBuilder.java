/*
 * Shopping-list item query limited to food entries, built on the parent's joins and details
 * condition.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails;

public class AllFoodStockItemsOfShoppingListQueryBuilder extends ShoppingListAllItemsOfCertainTypeQueryBuilder {
    public static final String QUERY_ID = "query_all_food_stockitems_of_shoppinglist";

    @Override
    public Class<ShoppingListItem> configure() {
        Class<ShoppingListItem> cls = super.configure();
        // This fills the details condition added by super.configure() with the food details class.
        setParameter("details", FoodStockItemDetails.class);
        return cls;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
