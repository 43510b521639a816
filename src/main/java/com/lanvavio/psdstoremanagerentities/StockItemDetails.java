/*
 * Abstract base for the details a StockItemType carries; it stores an id and makes equality depend
 * only on getTypeName.
 */
package com.lanvavio.psdstoremanagerentities;

import com.google.common.base.Objects;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.StockItemDetailsVM;

@a_2(
		a=StockItemDetailsVM.class
)
public abstract class StockItemDetails<T extends s> implements s {
	private i<T> _dbId;
	
	@Override
	public i<T> getDbId() {
		return _dbId;
	}

	@Override
	public <V extends s> void setDbId(i<V> pDbId) {
		_dbId = (i<T>)pDbId;
	}

	
	/**
	 * Any two details with the same type name are equal whatever their other state, such as two
	 * FoodStockItemDetails instances.
	 */
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		} else if ( obj instanceof StockItemDetails ) {
			StockItemDetails<T> sid = (StockItemDetails<T>) obj;
			return Objects.equal(getTypeName(), sid.getTypeName());
		} else {
			return false;
		}
	}
	
    /**
     * Get the type name of these details, the fully qualified class name.
     * @return the type name
     */
    public String getTypeName() {
    	return this.getClass().getName();
    }
}
