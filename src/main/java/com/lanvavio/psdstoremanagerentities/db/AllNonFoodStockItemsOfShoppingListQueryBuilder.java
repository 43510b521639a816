/*
 * Shopping-list item query limited to non-food entries, reusing all of the parent's joins and
 * conditions.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;

public class AllNonFoodStockItemsOfShoppingListQueryBuilder extends ShoppingListAllItemsOfCertainTypeQueryBuilder{
    public static final String QUERY_ID = "query_all_nonfood_stockitems_of_shoppinglist";

    @Override
    public Class<ShoppingListItem> configure() {
        Class<ShoppingListItem> cls = super.configure();
        // This sets the details condition from the parent to the non-food details class.
        setParameter("details", NonFoodStockItemDetails.class);
        return cls;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
