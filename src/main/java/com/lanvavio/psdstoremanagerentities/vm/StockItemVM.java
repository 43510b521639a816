/*
 * Presents one StockItem with display strings for its purchase and use-by dates, price and weight
 * next to the raw values. doMappings reads the raw children, then wraps the dates in
 * locale-formatted date view models, the price in a currency text, and the weight in a text that
 * falls back to an unspecified-piece label. For non-food types the weight comes from the type's
 * details view model, so the type child is mapped before weightVM is chosen.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.FormattedDateVM;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.DependentValueVM;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.mvvm.vm.StringFormatVM;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.R;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.TypeHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public class StockItemVM extends ComplexViewModel<StockItem> {
    private SimpleValueVM<String> dateOfPurchaseFormattedVM;
    private SimpleValueVM<Date> dateOfPurchaseVM;
    private SimpleValueVM<String> formattedPriceVM;
    private SimpleValueVM<Double> priceVM;
    private StockItemTypeVM stockItemTypeVM;
    private DependentValueVM<String> txtWeightVM;
    private SimpleValueVM<String> usedByDateFormattedVM;
    private SimpleValueVM<Date> usedByDateVM;
    private MeasurementValueVM weightVM;

    public static class VmFactory implements ComplexViewModel.ViewModelFactory<StockItemVM, StockItem> {
        public StockItemVM create(MVVM mvvm, StockItem model) {
            return new StockItemVM(mvvm, model);
        }
    }

    public StockItemVM(MVVM mvvm, StockItem model) {
        super(mvvm, model);
    }

    protected void doMappings(HashMap<String, IViewModel<?>> childModels) {
        this.stockItemTypeVM = (StockItemTypeVM) childModels.get("type");
        // Uses the device's date format setting through Android's DateFormat; one formatter serves
        // both date texts.
        DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
        this.dateOfPurchaseVM = (SimpleValueVM) childModels.get("dateOfPurchase");
        this.dateOfPurchaseFormattedVM = new FormattedDateVM(df, getDateOfPurchaseVM());
        // Shared by both date texts: a null formatted value is replaced by the unset text.
        SimpleValueVM.Filter<String> unsetFilter = new SimpleValueVM.Filter<String>() {
            public String filter(String oldVal) {
                return oldVal == null ? StockItemVM.this.getResources().getString(R.string.unset) : oldVal;
            }
        };
        this.dateOfPurchaseFormattedVM.addFilter(unsetFilter);
        this.usedByDateVM = (SimpleValueVM) childModels.get("usedByDate");
        this.usedByDateFormattedVM = new FormattedDateVM(df, getUsedByDateVM());
        this.usedByDateFormattedVM.addFilter(unsetFilter);
        this.priceVM = (SimpleValueVM) childModels.get("price");
        // A price of 2.5 gives "2.50 " followed by the currency text.
        this.formattedPriceVM = new StringFormatVM("%.2f %s", getPriceVM(), new SimpleValueVM(getResources().getString(R.string.currency)));
        // Any text starting with -1 shows as unset, so -1 (formatted "-1.00") reads unset, and so
        // does a value such as -15.
        this.formattedPriceVM.addFilter(new SimpleValueVM.Filter<String>() {
            public String filter(String text) {
                return text.startsWith("-1") ? StockItemVM.this.getResources().getString(R.string.unset) : text;
            }
        });
        // Non-food items use their type details' weight; all other types use the item's own weight
        // child.
        this.weightVM = TypeHelper.isNonFood(this.stockItemTypeVM) ? ((NonFoodStockItemDetailsVM) this.stockItemTypeVM.getDetailsVM()).getWeightVM() : (MeasurementValueVM) childModels.get("weight");
        // Recomputed when either the value or the unit text changes.
        this.txtWeightVM = new DependentValueVM("", this.weightVM.getValueVM(), this.weightVM.getTxtUnitVM());
        this.txtWeightVM.setTransformation(null, new DependentValueVM.Transformation<String>() {
            public String get(String s) {
                // A value of 0.5 with unit text kg gives "0.50 kg"; zero or below falls back to
                // the volume text for beverages and the weight text for every other type.
                if (StockItemVM.this.weightVM.getValueVM().get() > 0.0d) {
                    return String.format("%.2f %s", StockItemVM.this.weightVM.getValueVM().get(), StockItemVM.this.weightVM.getTxtUnitVM().get());
                } else if (TypeHelper.isBeverage(StockItemVM.this.stockItemTypeVM)) {
                    return StockItemVM.this.getResources().getString(R.string.piece_of_unspec_volume);
                } else {
                    return StockItemVM.this.getResources().getString(R.string.piece_of_unspec_weight);
                }
            }
        });
    }

    public StockItemTypeVM getStockItemTypeVM() {
        return this.stockItemTypeVM;
    }

    public SimpleValueVM<Date> getDateOfPurchaseVM() {
        return this.dateOfPurchaseVM;
    }

    public SimpleValueVM<String> getDateOfPurchaseFormattedVM() {
        return this.dateOfPurchaseFormattedVM;
    }

    public SimpleValueVM<Date> getUsedByDateVM() {
        return this.usedByDateVM;
    }

    public SimpleValueVM<String> getUsedByDateFormattedVM() {
        return this.usedByDateFormattedVM;
    }

    public SimpleValueVM<Double> getPriceVM() {
        return this.priceVM;
    }

    public SimpleValueVM<String> getFormattedPriceVM() {
        return this.formattedPriceVM;
    }

    public MeasurementValueVM getWeightVM() {
        return this.weightVM;
    }

    public SimpleValueVM<String> getTxtWeightVM() {
        return this.txtWeightVM;
    }

    /**
     * Replaces only the field; usedByDateFormattedVM, built in doMappings from the earlier view
     * model, is not rebuilt.
     */
    public void setUsedByDateVM(SimpleValueVM<Date> usedByDateVM) {
        this.usedByDateVM = usedByDateVM;
    }
}
