/*
 * Abstract base for the details object attached to a stock item type: it holds a database id and
 * defines equality by runtime class alone, so any two instances of the same concrete subclass are
 * equal whatever their field values.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.google.common.base.Objects;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.StockItemDetailsVM;

@a_2(a= StockItemDetailsVM.class)
public abstract class StockItemDetails<T extends s> implements s
{

    private i<T> _dbId;

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        else if (obj instanceof StockItemDetails) {
            StockItemDetails oDet = (StockItemDetails) obj;

            // Actual values don`t matter, just the type
            return (Objects.equal(this.getTypeName(), oDet.getTypeName()));
        }

        return false;
    }

    public i<T> getDbId() {
        return _dbId;
    }

    /**
     * Returns the fully qualified runtime class name, which equals() compares.
     */
    public String getTypeName()
    {
        return this.getClass().getName();
    }

    public <V extends s> void setDbId(i<V> vi) {
        _dbId = (i<T>)vi;
    }


}
