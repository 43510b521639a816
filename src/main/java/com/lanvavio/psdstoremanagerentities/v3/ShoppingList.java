/*
 * Models a shopping list, which may be a template, whose items are kept in three lists by kind:
 * food, beverage and non-food. addItem picks the list from the v4 details type of the item's stock
 * item type. Each list is bound to its own named query and shown through ShoppingListItemVM. The
 * count getters report the sizes of the lists, and the FLD_ constants name the mapped fields.
 */
package com.lanvavio.psdstoremanagerentities.v3;

import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelList;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListVM;

import java.util.ArrayList;
import java.util.List;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = ShoppingList.DbFactory.class)
@a_2(
        a = ShoppingListVM.class,
        b = ShoppingListVM.VmFactory.class
)
public class ShoppingList implements s {
    public static final String FLD_NAME = "name";
    public static final String FLD_ISTEMPLATE = "isTemplate";
    public static final String FLD_LST_FOODITEMS = "lstFoodItems";
    public static final String FLD_LST_BEVERAGEITEMS = "lstBeverageItems";
    public static final String FLD_LST_NONFOODITEMS = "lstNonFoodItems";

    @DbField(id=FLD_NAME)
    @ViewModelValue
    private String name;

    @DbField(id=FLD_ISTEMPLATE)
    @ViewModelValue
    private boolean isTemplate = false;

    /**
     * All three lists hold ShoppingListItem, so the query id is what keeps them apart when they
     * are loaded.
     */
    @DbThisToMany(referencedType = ShoppingListItem.class, queryId = "query_all_food_stockitems_of_shoppinglist")
    @ViewModelList(
            ownerClass = ShoppingList.class,
            modelClass = ShoppingListItem.class,
            vmClass = ShoppingListItemVM.class
    )
    private List<ShoppingListItem> lstFoodItems= new ArrayList<ShoppingListItem>();

    @DbThisToMany(referencedType = ShoppingListItem.class, queryId = "query_all_beverage_stockitems_of_shoppinglist")
    @ViewModelList(
            ownerClass = ShoppingList.class,
            modelClass = ShoppingListItem.class,
            vmClass = ShoppingListItemVM.class
    )
    private List<ShoppingListItem> lstBeverageItems= new ArrayList<ShoppingListItem>();

    @DbThisToMany(referencedType = ShoppingListItem.class, queryId = "query_all_nonfood_stockitems_of_shoppinglist")
    @ViewModelList(
            ownerClass = ShoppingList.class,
            modelClass = ShoppingListItem.class,
            vmClass = ShoppingListItemVM.class
    )
    private List<ShoppingListItem> lstNonFoodItems= new ArrayList<ShoppingListItem>();

    private i<ShoppingList> dbId;

    // Sorts the item into the list matching the details type of its stock item type
    public void addItem(ShoppingListItem item)
    {
        // The item's stock definition, its type and the type's details must all be non-null, or
        // this throws NullPointerException.
        StockItemDetails details = item.getStockDef().getType().getDetails();
        String typeName = details.getTypeName();

        // Matches on the fully qualified class name. For example,
        // "com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails" goes to lstFoodItems. A
        // name that matches none of the three classes leaves the item in no list, with no error.
        if (typeName.equals(BeverageStockItemDetails.class.getName())) {
            lstBeverageItems.add(item);
        } else if (typeName.equals(FoodStockItemDetails.class.getName())) {
            lstFoodItems.add(item);
        } else if (typeName.equals(NonFoodStockItemDetails.class.getName())) {
            lstNonFoodItems.add(item);
        }
    }

    /**
     * The counts come straight from the list sizes.
     */
    public int getBeverageItemsCount() {
        return lstBeverageItems.size();
    }

    @Override
    public i<ShoppingList> getDbId() {
        return dbId;
    }

    public int getFoodItemsCount() {
        return lstFoodItems.size();
    }

    public boolean getIsTemplate() {
        // Delegates to isTemplate, so both accessor styles read the same field.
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

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // Unchecked cast: the id is stored as given.
        this.dbId = (i<ShoppingList>)id;
    }

    public void setIsTemplate(boolean isTemplate)
    {
        this.isTemplate = isTemplate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class DbFactory implements t<ShoppingList> {

        @Override
        public ShoppingList create() {
            // Builds an empty, non-template list with no name.
            return new ShoppingList();
        }
    }


}
