/*
 * Base query for the items of one shopping list. Each ShoppingListItem is joined through stockDef
 * to its StockDefinition and on to that definition's StockItemType, then filtered by the
 * ShoppingList key. Subclasses extend configure() to add type filters or ordering.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.AbstractQueryBuilder;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class ShoppingListAllItemsQueryBuilder extends AbstractQueryBuilder<ShoppingListItem> {
    public static final String QUERY_ID = "query_all_shoppinglist_items";

    @Override
    public Class<ShoppingListItem> configure() {
        join(StockDefinition.class,"stockDef");
        // This join starts from the StockDefinition joined above, so it has to follow that join.
        join(StockItemType.class,StockDefinition.class,"type");
        addForeignKeyCondition(ShoppingList.class);
        return ShoppingListItem.class;
    }

    public Query createQuery(PersistenceManager dbAdapter,ShoppingList shoppingList) {
        Query retQuery = super.createQuery(dbAdapter);

        // The given shopping list fills the ShoppingList key condition.
        retQuery.setParent(shoppingList);

        return retQuery;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
