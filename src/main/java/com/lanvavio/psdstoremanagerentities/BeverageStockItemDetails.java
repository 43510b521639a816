/*
 * Declares beverage stock item details as a subclass of the food details that adds no fields of
 * its own. It keeps the calories and nutrient values, equality and hashing of its parent, and
 * registers its own view-model and persistence factories.
 */
package com.lanvavio.psdstoremanagerentities;

import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.BeverageStockItemDetailsVM;

@a_2(a=BeverageStockItemDetailsVM.class, b=BeverageStockItemDetailsVM.VmFactory.class)
@DbExtends(extendedType = FoodStockItemDetails.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType=BeverageStockItemDetails.DbFactory.class)
public class BeverageStockItemDetails extends FoodStockItemDetails {

    public BeverageStockItemDetails() {
    }

    public BeverageStockItemDetails(int calories,
                                    double carbs,
                                    double fat,
                                    double proteins,
                                    double salt) {
        // Delegates to the parent's double-based constructor, which expresses each nutrient amount
        // as a metric weight in grams.
        super(calories, carbs, fat, proteins, salt);
    }

    public static class DbFactory implements t<BeverageStockItemDetails> {

        @Override
        public BeverageStockItemDetails create() {
            // Returns the no-argument instance, whose nutrients start at zero grams through the
            // parent's default constructor.
            return new BeverageStockItemDetails();
        }
    }
}
