/*
 * Marks a stock item as missing by reusing every field and method of the expired-item record,
 * differing only in its view-model and persistence factories. Since equals tests instanceof
 * ExpiredItem, a missing and an expired record with the same container path, definition and item
 * compare equal.
 */
package com.lanvavio.psdstoremanagerentities;

import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.ExpiredItemVM;

@a_2(a=ExpiredItemVM.class, b=ExpiredItemVM.VmFactoryMissingItem.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType=MissingItem.DbFactory.class)
@DbExtends(extendedType=ExpiredItem.class)
public class MissingItem extends ExpiredItem
{

    public static class DbFactory implements t<MissingItem> {
        public MissingItem create() {
            return new MissingItem();
        }
    }

    public MissingItem() {
    }

    public MissingItem(Container parentContainer,
                       StockDefinition parentStockDef,
                       StockItem missingStockItem) {
        super(parentContainer, parentStockDef, missingStockItem);
    }
}
