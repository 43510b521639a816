/*
 * Marks an expired-item record as missing. It adds no state or behaviour of its own and passes its
 * container, stock definition and stock item straight to ExpiredItem. It is registered with its
 * own nested factory and with ExpiredItemVM's VmFactoryMissingItem, so it can be stored and shown
 * as a separate type.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.ExpiredItemVM;

@DbExtends(extendedType = ExpiredItem.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = MissingItem.DbFactory.class)
@a_2(a = ExpiredItemVM.class, b = ExpiredItemVM.VmFactoryMissingItem.class)
public class MissingItem extends ExpiredItem {

	public MissingItem() {
		super();
	}

	public MissingItem(Container container, StockDefinition stockDef,
			StockItem stockItem) {
		super(container, stockDef, stockItem);
	}

	/**
	 * create() returns an instance built by the no-argument constructor.
	 */
	public static class DbFactory implements t<MissingItem> {

		@Override
		public MissingItem create() {
			return new MissingItem();
		}

	}

}
