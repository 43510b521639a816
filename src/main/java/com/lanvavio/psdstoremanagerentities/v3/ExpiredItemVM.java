/*
 * View model for an ExpiredItem. doMappings receives the child view models keyed by field name and
 * keeps typed references to those for the container path, the parent container, the parent stock
 * definition and the expired stock item. Two view models are equal when they share the model
 * object or their models have equal database ids. VmFactory builds one for a given model.
 */
package com.lanvavio.psdstoremanagerentities.v3;

import com.google.common.base.Objects;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.HashMap;

public class ExpiredItemVM<T extends ExpiredItem> extends ComplexViewModel<T> {

    private SimpleValueVM<String> containerPathVM;
    private ContainerVM parentContainerVM;
    private StockDefinitionVM parentStockDefVM;
    private StockItemVM expiredStockItemVM;

    public ExpiredItemVM() {}

    public ExpiredItemVM(MVVM mvvm, T expiredItem) {
        super(mvvm, expiredItem);
    }

    @Override
    protected void doMappings(HashMap<String, IViewModel<?>> hm) {
        // The keys are the ExpiredItem FLD_ constants. A missing key leaves the field null, and a
        // view model of another type throws ClassCastException.
        containerPathVM = (SimpleValueVM<String>)hm.get(ExpiredItem.FLD_CONTAINER_PATH);
        parentContainerVM = (ContainerVM) hm.get(ExpiredItem.FLD_PARENT_CONTAINER);
        parentStockDefVM = (StockDefinitionVM)hm.get(ExpiredItem.FLD_PARENT_STOCKDEF);
        expiredStockItemVM = (StockItemVM)hm.get(ExpiredItem.FLD_EXPIRED_STOCKITEM);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            result = true;
        }
        else if (o instanceof ExpiredItemVM) {
            ExpiredItemVM that = (ExpiredItemVM) o;
            // The same model object makes the view models equal without a look at the ids.
            if (this.getModel() == that.getModel()) {
                result = true;
            }
            else {
                // This side's model is an ExpiredItem by its type. The other side's model only needs
                // to be an s.
                result = Objects.equal(this.getModel().getDbId(), ((com.lanvavio.arch.db.s)that.getModel()).getDbId());
            }
        }
        return result;
    }

    /**
     * These getters return null until doMappings has run.
     */
    public SimpleValueVM<String> getContainerPathVM() {
        return containerPathVM;
    }

    public StockItemVM getExpiredStockItemVM() {
        return expiredStockItemVM;
    }

    public ContainerVM getParentContainerVM() {
        return parentContainerVM;
    }

    public StockDefinitionVM getParentStockDefVM() {
        return parentStockDefVM;
    }

    public static class VmFactory implements ComplexViewModel.ViewModelFactory<ExpiredItemVM, ExpiredItem> {
        @Override
        public ExpiredItemVM create(MVVM mvvm, ExpiredItem m) {
            // Passes the MVVM and the model straight to the two-argument constructor.
            return new ExpiredItemVM<>(mvvm, m);
        }
    }

}
