/*
 * Beverage stock-item details that add no fields to the food details they extend. The class still
 * stands as its own persistent and view-model type, with its own factory class named in the
 * DbFactory annotation.
 */
package com.lanvavio.psdstoremanagerentities.v2;

import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.BeverageStockItemDetailsVM;

import java.util.Date;

@DbExtends(extendedType = FoodStockItemDetails.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = BeverageStockItemDetails.DbFactory.class)
@a_2(a=BeverageStockItemDetailsVM.class, b=BeverageStockItemDetailsVM.VmFactory.class)
public class BeverageStockItemDetails extends FoodStockItemDetails
{

    /**
     * Zero nutrients and an expiry of today, cut to midnight by the inherited setter; the
     * five-argument form instead leaves the expiry null.
     */
    public BeverageStockItemDetails()                                                           { this(0, 0, 0, 0, 0, new Date()); }
    public BeverageStockItemDetails(int cal, double crbs, double fat, double prot, double salt) { this(cal, crbs, fat, prot, salt, null); }

    public BeverageStockItemDetails(int cal, double crbs, double fat, double prot, double salt, Date expDate)
    {
        super(cal, crbs, fat, prot, salt, expDate);
    }

    public static class DbFactory implements t<BeverageStockItemDetails>
    {
        @Override
        public BeverageStockItemDetails create() {
            return new BeverageStockItemDetails();
        }
    }


}
