/*
 * Presents a ShoppingList as child view models: a name, a template flag and three item lists for
 * beverage, food and non-food goods. It also holds a selection list that does not come from the
 * model's mapped children. doMappings pulls the name, flag and category lists out of the child
 * map, while the constructor builds the selection list. addItem and remove send an item to the
 * category list that matches its stock type, and addSelectedItem(s) fill only the selection list.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import android.util.SparseArray;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingListVM extends ComplexViewModel<ShoppingList> {
    private ListViewModel<ShoppingListItem> beverageItemsVM;
    private ListViewModel<ShoppingListItem> foodItemsVM;
    private SimpleValueVM<Boolean> isTemplateVM;
    private SimpleValueVM<String> nameVM;
    private ListViewModel<ShoppingListItem> nonfoodItemsVM;
    private ListViewModel<ShoppingListItem> selectedItemsVM;

    public static class VmFactory implements ComplexViewModel.ViewModelFactory<ShoppingListVM, ShoppingList> {
        public ShoppingListVM create(MVVM mvvm, ShoppingList model) {
            return new ShoppingListVM(mvvm, model);
        }
    }

    public ShoppingListVM(MVVM mvvm, ShoppingList model) {
        super(mvvm, model);
        // The selection list wraps a fresh, empty ArrayList rather than a model field, so it
        // starts empty for every instance, and it is registered as a child view model next to the
        // mapped ones.
        this.selectedItemsVM = new ListViewModel(getMVVM(), this, ShoppingListItem.class, ShoppingListItemVM.class, new ArrayList());
        registerChildVM(this.selectedItemsVM);
    }

    /**
     * The selection list is created only by the two-argument constructor, so it stays null here.
     */
    public ShoppingListVM() {
    }

    protected void doMappings(HashMap<String, IViewModel<?>> childModels) {
        // Keys must match the model's child names, since HashMap.get gives null for a missing key.
        this.nameVM = (SimpleValueVM) childModels.get("name");
        this.isTemplateVM = (SimpleValueVM) childModels.get("isTemplate");
        this.foodItemsVM = (ListViewModel) childModels.get("lstFoodItems");
        this.beverageItemsVM = (ListViewModel) childModels.get("lstBeverageItems");
        this.nonfoodItemsVM = (ListViewModel) childModels.get("lstNonFoodItems");
    }

    public ListViewModel<ShoppingListItem> getFoodItemsVM() {
        return this.foodItemsVM;
    }

    public ListViewModel<ShoppingListItem> getBeverageItemsVM() {
        return this.beverageItemsVM;
    }

    public ListViewModel<ShoppingListItem> getNonfoodItemsVM() {
        return this.nonfoodItemsVM;
    }

    public SimpleValueVM<String> getNameVM() {
        return this.nameVM;
    }

    public SimpleValueVM<Boolean> getIsTemplateVM() {
        return this.isTemplateVM;
    }

    public ListViewModel<ShoppingListItem> getSelecetedItemsVM() {
        return this.selectedItemsVM;
    }

    public void addSelectedItem(ShoppingListItem shoppingListItem) {
        this.selectedItemsVM.add(shoppingListItem);
    }

    public void addSelectedItems(SparseArray<ShoppingListItem> shoppingListItems) {
        // Iterates by index with valueAt, so the array keys are ignored and items are added in
        // ascending key order.
        for (int i = 0; i < shoppingListItems.size(); i++) {
            this.selectedItemsVM.add(shoppingListItems.valueAt(i));
        }
    }

    public void addItem(ShoppingListItemVM shoppingListItem) {
        // The category comes from comparing the details type name with each details class's fully
        // qualified name; an item matching none of the three is not added anywhere.
        StockItemDetails type = shoppingListItem.getStockDefVM().getTypeVM().getModel().getDetails();
        if (type.getTypeName().equals(BeverageStockItemDetails.class.getName())) {
            this.beverageItemsVM.add(shoppingListItem);
        } else if (type.getTypeName().equals(FoodStockItemDetails.class.getName())) {
            this.foodItemsVM.add(shoppingListItem);
        } else if (type.getTypeName().equals(NonFoodStockItemDetails.class.getName())) {
            this.nonfoodItemsVM.add(shoppingListItem);
        }
    }

    public void remove(ShoppingListItem shopitem) {
        // Null is ignored; otherwise the runtime class of the type's details picks the list, and
        // an item matching none of the three is left untouched.
        if (shopitem != null) {
            if (shopitem.getStockDef().getType().getDetails() instanceof BeverageStockItemDetails) {
                this.beverageItemsVM.remove(shopitem);
            } else if (shopitem.getStockDef().getType().getDetails() instanceof FoodStockItemDetails) {
                this.foodItemsVM.remove(shopitem);
            } else if (shopitem.getStockDef().getType().getDetails() instanceof NonFoodStockItemDetails) {
                this.nonfoodItemsVM.remove(shopitem);
            }
        }
    }
}
