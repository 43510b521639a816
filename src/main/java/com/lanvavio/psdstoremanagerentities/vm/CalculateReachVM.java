/*
 * View model that works out how far stocked food and fluid reach for a number of people. Child
 * value view models hold the inputs: stock amounts, amount per person and person count. calculate
 * divides each stock by the total per-person need and sets the results, their one-decimal text
 * forms and a validity flag. Listeners rerun calculate when the per-person amounts or the person
 * count change. Locale-formatted text forms of the stock amounts are also exposed.
 */
package com.lanvavio.psdstoremanagerentities.vm;

import android.content.Context;
import android.support.v4.os.ConfigurationCompat;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.DependentValueVM;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.mvvm.vm.StringFormatVM;
import com.lanvavio.arch.mvvm.ViewModelListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CalculateReachVM extends ComplexViewModel {
    private SimpleValueVM<Double> resultFood;
    private StringFormatVM resultFoodTxt;
    private SimpleValueVM<Boolean> resultValid;
    private SimpleValueVM<Double> caloriesInStock;
    private DependentValueVM<String> caloriesInStockTxt;
    private SimpleValueVM<Long> caloriesPerPerson;
    private SimpleValueVM<Double> litresInStock;
    private DependentValueVM<String> litresInStockTxt;
    private SimpleValueVM<Double> litresPerPerson;
    private SimpleValueVM<Double> resultFluid;
    private StringFormatVM resultFluidTxt;
    private SimpleValueVM<Long> persons;

    public CalculateReachVM(Context context) {
        super(MVVM.getInstance());

        // The context must be set before getResources is used on the next line.
        getMVVM().setContext(context);

        // Uses the first locale in the device configuration, so the formatted stock texts follow
        // that locale's decimal separator.
        Locale currentLocale = ConfigurationCompat.getLocales(getMVVM().getResources().getConfiguration()).get(0);

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(currentLocale);
        // Always two decimals, and the integer digit is optional. For example, 12.5 formats as
        // "12.50" and 0.0 as ".00".
        df.applyPattern("#.00");
        DecimalFormat dfText = (DecimalFormat) NumberFormat.getInstance(currentLocale);
        dfText.applyPattern("#.0");

        // This view model acts as its own model.
        this.setModel(this);

        caloriesInStock = new SimpleValueVM<>(0.0);
        this.registerChildVM(caloriesInStock);

        caloriesPerPerson = new SimpleValueVM<>(2600L);
        this.registerChildVM(caloriesPerPerson);

        persons = new SimpleValueVM<>(1L);
        this.registerChildVM(persons);

        // Rejects negative person counts, while zero is allowed and handled in calculate.
        persons.addValidator(
            new SimpleValueVM.Validator<Long>() {
                @Override
                public boolean validate(Long previousValue, Long nextValue) {
                    return nextValue >= 0;
                }
            }
        );

        resultFood = new SimpleValueVM<>(0.0);
        this.registerChildVM(resultFood);
        // One decimal place, e.g. a result of 3.0769 is shown as "3.1".
        resultFoodTxt = new StringFormatVM("%.1f", resultFood);
        this.registerChildVM(resultFoodTxt);

        resultValid = new SimpleValueVM<>(true);
        this.registerChildVM(resultValid);

        litresInStock = new SimpleValueVM<>(0.0);
        this.registerChildVM(litresInStock);

        resultFluid = new SimpleValueVM<>(0.0);
        this.registerChildVM(resultFluid);
        resultFluidTxt = new StringFormatVM("%.1f", resultFluid);
        this.registerChildVM(resultFluidTxt);

        litresPerPerson = new SimpleValueVM<>(1.8);
        this.registerChildVM(litresPerPerson);

        litresInStockTxt = new DependentValueVM<>("", litresInStock);
        // The lambda ignores its argument and reads litresInStock directly.
        litresInStockTxt.setTransformation(null,(o) -> { return df.format(litresInStock.get()); });
        this.registerChildVM(litresInStockTxt);

        caloriesInStockTxt = new DependentValueVM<>("", caloriesInStock);
        caloriesInStockTxt.setTransformation(null,(o) -> { return df.format(caloriesInStock.get()); });
        this.registerChildVM(caloriesInStockTxt);

        // Only the per-person amounts and the person count have listeners. Changes to the stock
        // values take effect on the next change of one of these, or on an explicit calculate call.
        caloriesPerPerson.addListeners(
                new ViewModelListener() {
                    @Override
                    public void notifyViewModelDirty(IViewModel<?> vm, ViewModelListener prop) {
                        calculate();
                    }
                },
                null
        );

        litresPerPerson.addListeners(
                new ViewModelListener() {
                    @Override
                    public void notifyViewModelDirty(IViewModel<?> vm, ViewModelListener prop) {
                        calculate();
                    }
                },
                null
        );

        persons.addListeners(
                new ViewModelListener() {
                    @Override
                    public void notifyViewModelDirty(IViewModel<?> vm, ViewModelListener prop) {
                        calculate();
                    }
                },
                null
        );

        // Sets the initial results from the defaults. With zero stock, both results are 0.0 and
        // the flag is valid.
        calculate();
    }

    public void calculate() {
        // Returns early while any of these fields is unassigned, leaving earlier results
        // unchanged.
        if (
                caloriesPerPerson == null
                        || litresPerPerson == null
                        || persons == null
        ) {
            return;
        }

        long caloriesPerPersonLong = caloriesPerPerson.get();
        long personsLong = persons.get();
        double litresPerPersonDouble = litresPerPerson.get();

        // A zero here would make a divisor zero. Both results are set to 0.0 and flagged
        // invalid instead.
        if (
                caloriesPerPersonLong == 0
                        || personsLong == 0
                        || litresPerPersonDouble == 0
        ) {
            resultFood.set(0.0);
            resultFluid.set(0.0);
            resultValid.set(false);
        } else {
            resultValid.set(true);
            // The product of the two longs is taken first, then the double stock is divided by it.
            // Example: 52000 kcal in stock, 2600 per person and 2 persons give 52000 / 5200 =
            // 10.0.
            resultFood.set(
                    caloriesInStock.get() / (caloriesPerPersonLong * personsLong)
            );
            // Example: 36 litres in stock, 2 persons and 1.8 litres each give 36 / 3.6 = 10.0.
            resultFluid.set(
                    litresInStock.get() / (personsLong * litresPerPersonDouble)
            );
        }
    }

    public SimpleValueVM<Double> getCaloriesInStock() {
        return caloriesInStock;
    }

    public SimpleValueVM<String> getCaloriesInStockTxt() {
        // DependentValueVM is returned under its SimpleValueVM<String> type; it holds the
        // formatted text of caloriesInStock.
        return caloriesInStockTxt;
    }

    /**
     * Exposes caloriesPerPerson; changing it reruns calculate through its listener.
     */
    public SimpleValueVM<Long> getCaloriesPerPersons() {
        return caloriesPerPerson;
    }

    /**
     * Exposes litresInStock; setting it does not rerun calculate by itself.
     */
    public SimpleValueVM<Double> getFluidInStock() {
        return litresInStock;
    }

    public SimpleValueVM<String> getFluidInStockTxt() {
        return litresInStockTxt;
    }

    /**
     * Exposes litresPerPerson; changing it reruns calculate.
     */
    public SimpleValueVM<Double> getFluidPerPersons() {
        return litresPerPerson;
    }

    /**
     * Exposes the person count, guarded by the non-negative validator.
     */
    public SimpleValueVM<Long> getPersons() {
        return persons;
    }

    public SimpleValueVM<Double> getResultFluid() {
        return resultFluid;
    }

    public SimpleValueVM<String> getResultFluidTxt() {
        // StringFormatVM is returned under its SimpleValueVM<String> type; it holds the
        // one-decimal text of resultFluid.
        return resultFluidTxt;
    }

    public SimpleValueVM<Double> getResultFood() {
        return resultFood;
    }

    public SimpleValueVM<String> getResultFoodTxt() {
        return resultFoodTxt;
    }

    public SimpleValueVM<Boolean> getResultValid() {
        // False after calculate sees a zero calories-per-person, person count or litres-per-person
        // value; both results are 0.0 then.
        return resultValid;
    }
}
