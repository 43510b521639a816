package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;

/**
 * Adds a "details" type condition on the joined StockItemType. Subclasses fix its value in
 * configure(), while createQuery(dbAdapter, shoppingList, type) sets it per call.
 */
public class ShoppingListAllItemsOfCertainTypeQueryBuilder extends ShoppingListAllItemsQueryBuilder {
    public static final String QUERY_ID = "query_all_stockdefinitions_of_certain_type_of_shoppinglist";

    @Override
    public Class<ShoppingListItem> configure() {
        Class<ShoppingListItem> cls = super.configure();
        addTypeCondition(StockItemType.class,"details");
        return cls;
    }

    public Query createQuery(PersistenceManager dbAdapter, ShoppingList shoppingList, Class type) {
        Query retQuery = super.createQuery(dbAdapter, shoppingList);

        retQuery.setParameter("details",type);

        return retQuery;
    }

    @Override
    public String id() {
        return QUERY_ID;
    }
}
