/*
 * Shopping-list item query sorted by the path of each item's destination Container. It reuses the
 * parent's joins and shopping-list key, then adds the container join and the sort term.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.OrderByTerm;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;

public class ShoppingListAllItemsOrderedByDestination extends ShoppingListAllItemsQueryBuilder {
    public final static String QUERY_ID = "query_all_shoppinglist_items_ordered_by_destination";

    @Override
    public Class<ShoppingListItem> configure() {
        // The parent's return value is discarded; this method returns the same ShoppingListItem
        // class itself.
        super.configure();

        join(Container.class,"destinationContainer");
        appendOrderByTerm(new OrderByTerm(Container.class,"path"));
        return ShoppingListItem.class;
    }

    @Override
    public Query createQuery(PersistenceManager dbAdapter, ShoppingList shoppingList) {
        // This calls the one-argument createQuery, not the parent's two-argument one, and then
        // sets the shopping list itself.
        Query retQuery = super.createQuery(dbAdapter);
        retQuery.setParent(shoppingList);
        return retQuery;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
