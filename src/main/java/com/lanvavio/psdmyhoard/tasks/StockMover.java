/*
 * Moves each shopping list item's stock items into a target container and records which expired
 * stored items they replaced. For each item it queries definitions in the container with the same
 * type and weight. If there are none, it creates a copy of the item's definition in the container
 * and moves the items there. For each match it swaps expired items in that definition for items
 * from the cart, adding each swapped-out expired item and its definition to the plan, then moves
 * any remaining cart items. One plan list is emitted per shopping list item, and commits write
 * each change through the view models.
 */
package com.lanvavio.psdmyhoard.tasks;

import io.reactivex.Observable;

import android.support.v4.util.Pair;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.QueryListViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.db.AllExpiredStockItemsInCertainStockDefinitionQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.SameTypeAndWeightStockDefinitionQueryBuilder;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class StockMover {

    public static Observable<List<Pair<StockItem,StockDefinition>>> planMoves(PersistenceManager database, Container to, ListViewModel<ShoppingListItem> shoppingListItems) {

        MVVM mvvm = database.getMVVM();

        // Each shopping list item is handled in its own map call, and the queries it needs are
        // opened there.
        return Observable.fromIterable(shoppingListItems).map(shoppingListItem -> {
            ShoppingListItemVM vm = mvvm.createVM(shoppingListItem);
            Query sameDefinitionsQuery = new SameTypeAndWeightStockDefinitionQueryBuilder().createQuery(database, to, shoppingListItem.getStockDef());
            QueryListViewModel<StockDefinition,StockDefinitionVM> similarTypesWithSameWeight = new QueryListViewModel<>(database, sameDefinitionsQuery, StockDefinition.class, StockDefinitionVM.class);

            List<Pair<StockItem,StockDefinition>> plan = new ArrayList<>();

            AllExpiredStockItemsInCertainStockDefinitionQueryBuilder expiredItemBuilder = new AllExpiredStockItemsInCertainStockDefinitionQueryBuilder();
            // Items whose used-by date falls before this moment count as expired in the
            // per-definition query.
            Date today = new GregorianCalendar().getTime();

            // With no matching definition in the target container there is nothing to replace, so
            // the plan stays empty for this item.
            if(similarTypesWithSameWeight.size() == 0) {
                long totalAmount = vm.getStockDefVM().getStockVM().get();

                StockDefinition origin = vm.getStockDefVM().getModel();
                // The new definition copies stock count, unit of account, type and quota from the
                // shopping item's definition.
                StockDefinition targetDef = new StockDefinition(origin.getStock(), origin.getUnitOfAccount(), origin.getType());
                targetDef.setQuota(vm.getStockDefVM().getQuotaVM().get());
                StockDefinitionVM targetDefVm = mvvm.createVM(targetDef);
                ContainerVM containerVM = mvvm.createVM(to);
                // The container is committed with the new definition before any items are moved
                // onto it.
                containerVM.getItemVMs().add(targetDefVm);
                containerVM.commit();

                // A stock of zero or less leaves the items where they are.
                if(totalAmount > 0) {
                    for(int j = 0; j < vm.getStockDefVM().getStockItems().size(); j++) {
                        StockItem elem = vm.getStockDefVM().getStockItems().remove(j);
                        targetDefVm.getStockItems().add(elem);
                    }

                    vm.commit();
                    targetDefVm.commit();
                }
            }
            // Runs for each matching definition; the remaining stock is read again from the view
            // model each time.
            for(int i = 0; i < similarTypesWithSameWeight.size(); i++) {
                StockDefinitionVM targetDef = mvvm.createVM(similarTypesWithSameWeight.get(i));
                Query expiredItemsQuery = expiredItemBuilder.createQuery(database, targetDef.getModel(), today);
                QueryListViewModel<StockItem, StockItemVM> expiredItems = new QueryListViewModel<>(database, expiredItemsQuery, StockItem.class, StockItemVM.class);
                long totalAmount = vm.getStockDefVM().getStockVM().get();

                // Bounded by both the expired items found and the cart's stock count: 3 expired
                // items and a stock of 2 give two swaps.
                for (int j = 0; j < expiredItems.size() && totalAmount > 0; totalAmount--, j++) {
                    // The expired item leaves the target definition, goes into the plan, and the
                    // cart item at the same index takes its place.
                    StockItem item = expiredItems.remove(j);
                    plan.add(new Pair<>(item, targetDef.getModel()));
                    StockItem cartItem = vm.getStockDefVM().getStockItems().remove(j);
                    targetDef.getStockItems().remove(item);
                    targetDef.getStockItems().add(cartItem);
                }

                // Both sides are committed before the remaining stock is checked again.
                vm.commit();
                targetDef.commit();

                // If stock is still left after the swaps, the rest of the cart items are added to
                // this definition.
                if (vm.getStockDefVM().getStockVM().get() > 0) {
                    for (int j = 0; j < vm.getStockDefVM().getStockItems().size(); j++) {
                        StockItem elem = vm.getStockDefVM().getStockItems().remove(j);
                        targetDef.getStockItems().add(elem);
                    }

                    vm.commit();
                    targetDef.commit();
                }

                // Each query list is disposed once its definition is done; the outer list is
                // disposed after the loop.
                expiredItems.dispose();
            }

            similarTypesWithSameWeight.dispose();

            return plan;
        });
    }
}
