/*
 * Adds access to the current stock definition's VM to the item-type access it extends.
 */
package com.lanvavio.psdmyhoard.stockdefinition;

import android.os.Bundle;

import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

public interface StockDefinitionProvider extends StockItemTypeProvider
{
    public StockDefinitionVM getStockDefinitionVM(Bundle state);
}
