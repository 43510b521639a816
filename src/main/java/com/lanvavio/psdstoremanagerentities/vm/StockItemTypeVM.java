package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.d.a_2;
import com.lanvavio.arch.mvvm.d.k;
import com.lanvavio.arch.mvvm.d.q;
import com.lanvavio.arch.mvvm.d.s;
import com.lanvavio.psdstoremanagerentities.StockItemType;

import java.util.HashMap;

/**
 * View model for a stock item type: name, description and a details view model whose concrete type
 * depends on the model.
 */
public class StockItemTypeVM extends a_2<StockItemType> {
    private s<String> descriptionVM;
    private q detailsTypeVM;
    private a_2<?> detailsVM;
    private s<String> nameVM;

    public static class VmFactory implements a_2.a_3<StockItemTypeVM, StockItemType> {
        public StockItemTypeVM create(MVVM mvvm, StockItemType model) {
            return new StockItemTypeVM(mvvm, model);
        }
    }

    public StockItemTypeVM(MVVM mvvm, StockItemType model) {
        super(mvvm, model);
    }

    protected void doMappings(HashMap<String, k<?>> childModels) {
        this.nameVM = (s) childModels.get("name");
        this.descriptionVM = (s) childModels.get("description");
        this.detailsVM = (a_2) childModels.get("details");
        // detailsTypeVM wraps detailsVM, so it has to be built after detailsVM is mapped.
        this.detailsTypeVM = new q(this.detailsVM);
    }

    public s<String> getNameVM() {
        return this.nameVM;
    }

    public s<String> getDescriptionVM() {
        return this.descriptionVM;
    }

    /**
     * This and the other plain getters and setters read and write through the mapped child view
     * models, so they only work after doMappings.
     */
    public String getName() {
        return (String) this.nameVM.b();
    }

    public String getDescription() {
        return (String) this.descriptionVM.b();
    }

    public void setName(String val) {
        this.nameVM.a(val);
    }

    public void setDescription(String val) {
        this.descriptionVM.a(val);
    }

    public a_2<?> getDetailsVM() {
        return this.detailsVM;
    }

    public q getDetailsTypeVM() {
        return this.detailsTypeVM;
    }
}
