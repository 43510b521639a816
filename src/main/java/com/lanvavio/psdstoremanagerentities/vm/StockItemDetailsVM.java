/*
 * Wraps a StockItemDetails model in a complex view model that adds no child mappings or accessors
 * of its own.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;

public class StockItemDetailsVM extends ComplexViewModel<StockItemDetails> {
    public StockItemDetailsVM(MVVM mvvm, StockItemDetails model) {
        super(mvvm, model);
    }
}
