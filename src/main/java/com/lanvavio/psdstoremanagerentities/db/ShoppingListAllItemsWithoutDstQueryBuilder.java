/*
 * Narrows the inherited shopping-list item query to items whose destinationContainer reference is
 * null, and ties each built query to one shopping list. configure() runs the parent's
 * configuration first and then appends the null check, so the parent's conditions stay in place.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.QueryCondition;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.EntityDescription;
import com.lanvavio.arch.db.ColumnNames;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;

public class ShoppingListAllItemsWithoutDstQueryBuilder extends ShoppingListAllItemsQueryBuilder {

    public static final String QUERY_ID="query_all_shoppinglist_items_without_dst";

    @Override
    public Class<ShoppingListItem> configure() {
        
        Class<ShoppingListItem> type = super.configure();
        
        // The condition targets the column derived for the object-reference field
        // destinationContainer, not a plain value column.
        QueryCondition cond = new QueryCondition(ColumnNames.forField("destinationContainer", EntityDescription.FieldKind.OBJECT_REFERENCE));
        // A NULL test compares against no value, so the condition is marked as taking no
        // parameter.
        cond.setNoParameter();
        cond.setOperator(QueryCondition.Operator.NULL);
        
        addCondition(cond);
        
        return type;
    }



    @Override
    public Query createQuery(PersistenceManager dbAdapter, ShoppingList list) {
        // Reuses the one-argument builder for the conditions, then attaches the given list as the
        // query's parent.
        Query q = createQuery(dbAdapter);
        q.setParent(list);
        return q;
    }

    
    @Override
    public String id() {
        return QUERY_ID;
    }

    
}
