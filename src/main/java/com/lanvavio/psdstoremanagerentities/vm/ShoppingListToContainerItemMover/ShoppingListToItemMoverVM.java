/*
 * Moves shopping-list items the caller has selected out of a source shopping list and into a
 * destination container. Callers register items with addItem, keyed by index, then call move,
 * which removes each selected item from the source, passes its stock definition and the container
 * to merge, and commits both sides. The source list's model becomes this view model's model, and
 * the source, the counters and an initially empty item list are registered as children.
 */
package com.lanvavio.psdstoremanagerentities.vm.ShoppingListToContainerItemMover;

import android.util.SparseArray;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.mvvm.vm.TextVM;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListVM;

import java.util.ArrayList;

public class ShoppingListToItemMoverVM extends ComplexViewModel<ShoppingList>
{
    private SimpleValueVM<Integer> itemCount = new SimpleValueVM<Integer>(Integer.class,0);
    private SimpleValueVM<Boolean> actionValid = new SimpleValueVM<Boolean>(false);
    private TextVM itemsCountTxt;
    private ListViewModel<ShoppingListItem> items;
    private PersistenceManager persistenceManager;
    private SparseArray<ShoppingListItem> selectedItems = new SparseArray<>();
    private ShoppingListVM src;

    public ShoppingListToItemMoverVM(PersistenceManager persistenceManager, ShoppingListVM src)
    {
        super(persistenceManager.getMVVM());

        registerChildVM(itemCount);
        registerChildVM(actionValid);
        this.src = src;
        setModel(this.src.getModel());
        registerChildVM(this.src);

        // Bind item list
        items = new ListViewModel<>(persistenceManager.getMVVM(),ShoppingListItem.class,ShoppingListItemVM.class);
        items.init(new ArrayList());
        registerChildVM(items);
    }

    private void merge(StockDefinition def, ContainerVM container)
    {

    }

    public void addItem(int idx, ShoppingListItem item)
    {
        // append is fastest when idx is larger than every key already stored, and a repeated idx
        // replaces the earlier item.
        selectedItems.append(idx, item);
    }

    public boolean move(ContainerVM dst)
    {
        boolean res = false;

        // The instanceof check is false only for a null dst, so a null destination returns false
        // without touching the source.
        if (dst instanceof ContainerVM)
        {
            // Move selected items
            for (int idx = 0; idx < selectedItems.size(); idx++)
            {
                // Keys are visited in ascending order, so items leave the source in index order.
                int key = selectedItems.keyAt(idx);
                ShoppingListItem item = selectedItems.get(key);
                src.remove(item);
                merge(item.getStockDef(), dst);
            }

            // Persist changes on both sides
            src.commit();
            dst.commit();

            res = true;
        }

        return res;
    }
}
