/*
 * Totals the calories and fluid of everything in stock into a CalculateReachVM. On each
 * subscription both totals are reset to zero, the all-items-in-stock query runs, and its cursor is
 * streamed as StockItem entities and closed when the stream ends. Each item adds to the totals and
 * the same model is emitted again, so the last emission holds the final sums.
 */
package com.lanvavio.psdmyhoard.tasks;

import io.reactivex.Observable;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.tools.CursorIterable;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.db.AllStockItemsInStock;
import com.lanvavio.psdstoremanagerentities.vm.CalculateReachVM;

public class ReachCalculator {

    public static Observable<CalculateReachVM> calculateReach(PersistenceManager database, CalculateReachVM model) {

        // defer makes each subscription start a fresh pass, which resets the totals before
        // counting again.
        return Observable.defer(() -> Observable.just(database))
                .map((session) -> {
                    model.getCaloriesInStock().set(0d);
                    model.getFluidInStock().set(0d);

                    return new AllStockItemsInStock()
                            .createQuery(session)
                            .run();
                })
                .flatMap((cursor) -> Observable
                        .fromIterable(CursorIterable.of(database, cursor, StockItem.class))
                        .doFinally(cursor::close)
                )
                .map(stockItem -> {
                    StockItemDetails details = stockItem.getType().getDetails();

                    // Items without details and non-food items add nothing.
                    if(details == null || details instanceof NonFoodStockItemDetails) {
                        return model;
                    }

                    if(details instanceof BeverageStockItemDetails) {
                        // The metric value is divided by 1000, so 1500 adds 1.5 to the fluid
                        // total.
                        model.getFluidInStock().set(model.getFluidInStock().get() + stockItem.getMetricValue() / 1000d);
                    }

                    double calPerHundred = details != null? ((FoodStockItemDetails)details).getCalories() : 0;
                    double val = stockItem.getMetricValue();

                    // Calories are given per hundred units of metric value: 250 per hundred with a
                    // value of 400 adds 250 × 4 = 1000; zero or negative values add nothing.
                    if(calPerHundred > 0) {
                        model.getCaloriesInStock().set(
                                model.getCaloriesInStock().get() + calPerHundred * (val / 100d)
                        );
                    }

                    return model;
                });
    }
}
