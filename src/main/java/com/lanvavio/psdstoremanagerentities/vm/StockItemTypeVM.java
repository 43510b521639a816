/*
 * Presents a StockItemType as name and description values plus the view model of its type-specific
 * details, with a ViewModelClassVM built over those details. All fields are set in doMappings, and
 * the getters and the name and description shortcuts read them directly. The shortcuts dereference
 * nameVM and descriptionVM, so they need doMappings to have run first.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.ViewModelClassVM;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.psdstoremanagerentities.StockItemType;

import java.util.HashMap;

public class StockItemTypeVM extends ComplexViewModel<StockItemType> {
    private SimpleValueVM<String> descriptionVM;
    private ViewModelClassVM detailsTypeVM;
    private ComplexViewModel<?> detailsVM;
    private SimpleValueVM<String> nameVM;

    public static class VmFactory implements ComplexViewModel.ViewModelFactory<StockItemTypeVM, StockItemType> {
        public StockItemTypeVM create(MVVM mvvm, StockItemType model) {
            return new StockItemTypeVM(mvvm, model);
        }
    }

    public StockItemTypeVM(MVVM mvvm, StockItemType model) {
        super(mvvm, model);
    }

    protected void doMappings(HashMap<String, IViewModel<?>> childModels) {
        this.nameVM = (SimpleValueVM) childModels.get("name");
        this.descriptionVM = (SimpleValueVM) childModels.get("description");
        // Typed only as ComplexViewModel; callers cast it to the concrete details view model, as
        // StockDefinitionVM and StockItemVM do for non-food types.
        this.detailsVM = (ComplexViewModel) childModels.get("details");
        // Built from the details view model just mapped, so it has to come after that lookup.
        this.detailsTypeVM = new ViewModelClassVM(this.detailsVM);
    }

    public SimpleValueVM<String> getNameVM() {
        return this.nameVM;
    }

    public SimpleValueVM<String> getDescriptionVM() {
        return this.descriptionVM;
    }

    public String getName() {
        return this.nameVM.get();
    }

    public String getDescription() {
        return this.descriptionVM.get();
    }

    public void setName(String val) {
        this.nameVM.set(val);
    }

    public void setDescription(String val) {
        this.descriptionVM.set(val);
    }

    public ComplexViewModel<?> getDetailsVM() {
        return this.detailsVM;
    }

    public ViewModelClassVM getDetailsTypeVM() {
        return this.detailsTypeVM;
    }
}
