/*
 * Shopping-list item query restricted to beverage entries; it keeps every join and condition of
 * its parent and fixes only the details value.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.v2.BeverageStockItemDetails;

public class AllBeverageStockItemsOfShoppingListQueryBuilder extends ShoppingListAllItemsOfCertainTypeQueryBuilder {

    public static final String QUERY_ID = "query_all_beverage_stockitems_of_shoppinglist";

    @Override
    public Class<ShoppingListItem> configure() {
        Class<ShoppingListItem> retClass = super.configure();

        // This runs after super.configure(), so the details condition it fills has already been
        // added.
        setParameter("details",BeverageStockItemDetails.class);

        return retClass;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
