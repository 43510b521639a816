/*
 * Presents a StockDefinition: its stock items, a stock count kept in step with their number, a
 * non-negative quota, its item type and a unit of account, plus display strings derived from them.
 * doMappings does all the wiring, first looking up mapped children and then building derived view
 * models on top of them. The stock count can be edited on its own; setStock decides which edits
 * are accepted, and replenishStockItems then grows or shrinks the item list to match the count.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.CallbackVM;
import com.lanvavio.arch.mvvm.vm.OrderBy;
import com.lanvavio.arch.mvvm.vm.DependentValueVM;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.mvvm.vm.StringFormatVM;
import com.lanvavio.arch.mvvm.ViewModelListener;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.R;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.TypeHelper;

import java.util.Date;
import java.util.HashMap;

public class StockDefinitionVM extends ComplexViewModel<StockDefinition> {
    private DependentValueVM<Boolean> containsPerishableItemVM;
    private SimpleValueVM<Long> quotaVM;
    private ListViewModel<StockItem> stockItems;
    private StringFormatVM stockQuotaText;
    private SimpleValueVM<Long> stockVM;
    private StockItemTypeVM typeVM;
    private MeasurementValueVM unitOfAccount;
    private DependentValueVM unitOfAccountText;
    private StringFormatVM unitOfAccountTextgtZero;
    private long initialStock = 0;

    public static class VmFactory implements ComplexViewModel.ViewModelFactory<StockDefinitionVM, StockDefinition> {
        public StockDefinitionVM create(MVVM mvvm, StockDefinition model) {
            return new StockDefinitionVM(mvvm, model);
        }
    }

    public StockDefinitionVM(MVVM mvvm, StockDefinition model) {
        super(mvvm, model);
    }

    protected void doMappings(HashMap<String, IViewModel<?>> childModels) {
        this.stockItems = (ListViewModel) childModels.get("stockItems");
        // Without a sorter the list keeps whatever order it already has.
        if (this.stockItems.getSorter() != null) {
            this.stockItems.getSorter().sortBy(new OrderBy("usedByDate", false));
        }
        // The count starts at the current number of items, and every set goes through setStock,
        // which decides whether the new value is accepted.
        this.stockVM = new CallbackVM((long) this.stockItems.size(), new CallbackVM.SetCallback<Long>() {
            public boolean setCB(Long oldval, Long newval) {
                return StockDefinitionVM.this.setStock(oldval, newval);
            }
        }, null);
        // Keeps the count equal to the list size whenever this list reports itself dirty.
        this.stockItems.addViewModelListener(new ViewModelListener() {
            public void notifyViewModelDirty(IViewModel<?> viewmodel, ViewModelListener emitterListener) {
                if (viewmodel == StockDefinitionVM.this.stockItems) {
                    StockDefinitionVM.this.stockVM.set((long) StockDefinitionVM.this.stockItems.size());
                }
            }
        });
        this.initialStock = this.stockVM.get();
        this.quotaVM = (SimpleValueVM) childModels.get("quota");
        // A quota of 0 is accepted, while -1 or any other negative value is refused.
        this.quotaVM.addValidator(new SimpleValueVM.Validator<Long>() {
            public boolean validate(Long lastValid, Long newValue) {
                return newValue >= 0;
            }
        });
        this.unitOfAccount = (MeasurementValueVM) childModels.get("unitOfAccount");
        // Weight is the default measurement type; beverages switch their measuring view model to
        // liquid volume further down.
        this.unitOfAccount.getTypeVM().set(MeasurementSysFactory.Type.WEIGHT.val());
        this.typeVM = (StockItemTypeVM) childModels.get("type");
        // No source view models are given; the transformation ignores its input and recomputes
        // from the type, giving false only for non-food types.
        this.containsPerishableItemVM = new DependentValueVM(true, (SimpleValueVM[]) null);
        this.containsPerishableItemVM.setTransformation(null, new DependentValueVM.Transformation() {
            public Object get(Object value) {
                return !TypeHelper.isNonFood(StockDefinitionVM.this.typeVM);
            }
        });
        // Non-food types keep their weight on the type's details view model, so the texts bind to
        // that one instead of the unit of account; typeVM is mapped above because getTypeVM() is
        // cast here.
        MeasurementValueVM weightvm = this.unitOfAccount;
        if (TypeHelper.isNonFood(this)) {
            weightvm = ((NonFoodStockItemDetailsVM) getTypeVM().getDetailsVM()).getWeightVM();
        }
        // The grams-per-piece postfix is written first and then overwritten for beverages, which
        // also switch the measurement type to liquid volume.
        weightvm.getUnitPostfixVM().set(getResources().getString(R.string.g_per_piece));
        if (TypeHelper.isBeverage(this)) {
            weightvm.getUnitPostfixVM().set(getResources().getString(R.string.ml_per_piece));
            weightvm.getTypeVM().set(MeasurementSysFactory.Type.LIQUIDVOLUME.val());
        }
        // A value of 250 with a unit text of g gives "250.00 g".
        this.unitOfAccountTextgtZero = new StringFormatVM("%.2f %s", weightvm.getValueVM(), weightvm.getUnitVM());
        // Depends only on the value view model: positive values show the formatted text, and 0 or
        // below shows the unspecified weight text, or the unspecified volume text for beverages.
        this.unitOfAccountText = new DependentValueVM("", weightvm.getValueVM());
        final MeasurementValueVM measurementValueVM = weightvm;
        this.unitOfAccountText.setTransformation(null, new DependentValueVM.Transformation<String>() {
            public String get(String s) {
                if (measurementValueVM.getValueVM().get() > 0.0d) {
                    return StockDefinitionVM.this.unitOfAccountTextgtZero.get();
                }
                if (!TypeHelper.isBeverage(StockDefinitionVM.this)) {
                    return StockDefinitionVM.this.getResources().getString(R.string.piece_of_unspec_weight);
                }
                return StockDefinitionVM.this.getResources().getString(R.string.piece_of_unspec_volume);
            }
        });
        // With 3 items and a quota of 5 this renders "3 / 5 " followed by the items_in_stock text.
        this.stockQuotaText = new StringFormatVM("%d / %d %s", this.stockVM, this.quotaVM, new SimpleValueVM(getResources().getString(R.string.items_in_stock)));
        // Also sets the count to the list size on every notification, without checking which view
        // model sent it.
        this.stockItems.addViewModelListener(new ViewModelListener() {
            public void notifyViewModelDirty(IViewModel<?> viewmodel, ViewModelListener emitterListener) {
                int stock = StockDefinitionVM.this.stockItems.size();
                StockDefinitionVM.this.getStockVM().set((long) stock);
            }
        });
    }

    // Accepts increases and decreases that stay at or above the number of units held.
    public boolean setStock(long oldval, long newval) {
        // With 4 items and an old value of 6: 8 and 5 are accepted, 3 is refused because it falls
        // below the item count, and 6 is refused because it equals the old value.
        if (newval >= oldval || newval < this.stockItems.size()) {
            return newval > oldval;
        }
        return true;
    }

    public SimpleValueVM<Long> getStockVM() {
        return this.stockVM;
    }

    public SimpleValueVM<Long> getQuotaVM() {
        return this.quotaVM;
    }

    public ListViewModel<StockItem> getStockItems() {
        return this.stockItems;
    }

    public void setType(StockItemType type) {
        this.typeVM.replaceModel(type);
    }

    public StockItemTypeVM getTypeVM() {
        return this.typeVM;
    }

    public MeasurementValueVM getUnitOfAccountVM() {
        return this.unitOfAccount;
    }

    public SimpleValueVM<String> getStockQuotaTextVM() {
        return this.stockQuotaText;
    }

    public SimpleValueVM<String> getUnitOfAccountTextVM() {
        return this.unitOfAccountText;
    }

    public SimpleValueVM<Boolean> containsPerishableItems() {
        return this.containsPerishableItemVM;
    }

    /**
     * Makes the item list match the stock count; synchronized so two calls on one instance cannot
     * interleave.
     */
    public synchronized void replenishStockItems() {
        int curItems = getStockItems().size();
        int newItems = getStockVM().get().intValue();
        int i;
        if (newItems > curItems) {
            // Each new item takes the current type model, the unit-of-account value and the
            // current time as purchase date; for example, 2 items and a count of 5 add 3.
            for (i = curItems; i < newItems; i++) {
                StockItem newStockItem = new StockItem(getTypeVM().getModel(), getUnitOfAccountVM().get());
                newStockItem.setDateOfPurchase(new Date());
                getStockItems().add(newStockItem);
            }
        } else {
            // When the count is lower, one removal is attempted per surplus unit, and the size
            // check skips removal once the list is empty; equal counts remove nothing.
            i = 0;
            while (curItems > newItems) {
                if (getStockItems().size() > 0) {
                    getStockItems().remove(i);
                    i++;
                }
                curItems--;
            }
        }
    }
}
