package com.lanvavio.psdmyhoard.stockdefinition;

import android.os.Bundle;

import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

// -------------------------------------------------------------
// Defines the interface to be used by all classes which allow
// access to a StockItemType (or a VM object of this type)
// -------------------------------------------------------------
public interface StockItemTypeProvider
{
    /**
     * state is the caller's saved-instance bundle, null on first creation. The result may be null
     * when no definition is available.
     */
    public StockItemTypeVM getStockItemTypeVM(Bundle state);
}
