/*
 * Holds beverage nutrition details as a subtype of the food details and adds no fields of its own.
 * The database extension annotation names the food class as its stored parent.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.BeverageStockItemDetailsVM;

@DbExtends(extendedType = FoodStockItemDetails.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = BeverageStockItemDetails.DbFactory.class)
@a_2(a = BeverageStockItemDetailsVM.class, b = BeverageStockItemDetailsVM.VmFactory.class)
public class BeverageStockItemDetails extends FoodStockItemDetails {


    /**
     * Builds an empty instance through the no-argument constructor, which passes zero calories and
     * zero for every nutrient to the food details.
     */
    public static class DbFactory implements t<BeverageStockItemDetails> {

        @Override
        public BeverageStockItemDetails create() {
            return new BeverageStockItemDetails();
        }
    }
    
    public BeverageStockItemDetails() {
        super(0, 0.0, 0.0, 0.0, 0.0);
    }
    
    public BeverageStockItemDetails(
    		int calories,
    		double carbs, 
    		double fat, 
    		double proteins, 
    		double salt) {
    	super(calories, carbs, fat, proteins, salt);
    }
}
