package com.lanvavio.psdstoremanagerentities.vm;

import android.content.Context;
import android.support.v4.os.ConfigurationCompat;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.d.a_2;
import com.lanvavio.arch.mvvm.d.k;
import com.lanvavio.arch.mvvm.d.r;
import com.lanvavio.arch.mvvm.d.s;
import com.lanvavio.arch.mvvm.d.t;
import com.lanvavio.arch.mvvm.g;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Works out how long the stock lasts. Food is calories in stock / (calories per person * persons),
 * and fluid is litres in stock / (persons * litres per person).
 */
public class CalculateReachVM extends a_2 {
    private s<Double> resultFood;
    private t resultFoodTxt;
    private s<Boolean> resultValid;
    private s<Double> caloriesInStock;
    private r<String> caloriesInStockTxt;
    private s<Long> caloriesPerPerson;
    private s<Double> litresInStock;
    private r<String> litresInStockTxt;
    private s<Double> litresPerPerson;
    private s<Double> resultFluid;
    private t resultFluidTxt;
    private s<Long> persons;

    public CalculateReachVM(Context context) {
        super(MVVM.a());

        getMVVM().a(context);

        // The first locale of the current configuration decides the decimal separator used in the
        // stock texts.
        Locale currentLocale = ConfigurationCompat.getLocales(getMVVM().d().getConfiguration()).get(0);

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(currentLocale);
        // Always two decimals and no grouping, e.g. 1234.5 becomes "1234.50".
        df.applyPattern("#.00");
        DecimalFormat dfText = (DecimalFormat) NumberFormat.getInstance(currentLocale);
        dfText.applyPattern("#.0");

        // This view model acts as its own model.
        this.setModel(this);

        caloriesInStock = new s<>(0.0);
        this.registerChildVM(caloriesInStock);

        caloriesPerPerson = new s<>(2600L);
        this.registerChildVM(caloriesPerPerson);

        persons = new s<>(1L);
        this.registerChildVM(persons);

        persons.a(
            new s.b<Long>() {
                @Override
                public boolean validate(Long previousValue, Long nextValue) {
                    return nextValue >= 0;
                }
            }
        );

        resultFood = new s<>(0.0);
        this.registerChildVM(resultFood);
        resultFoodTxt = new t("%.1f", resultFood);
        this.registerChildVM(resultFoodTxt);

        resultValid = new s<>(true);
        this.registerChildVM(resultValid);

        litresInStock = new s<>(0.0);
        this.registerChildVM(litresInStock);

        resultFluid = new s<>(0.0);
        this.registerChildVM(resultFluid);
        resultFluidTxt = new t("%.1f", resultFluid);
        this.registerChildVM(resultFluidTxt);

        litresPerPerson = new s<>(1.8);
        this.registerChildVM(litresPerPerson);

        litresInStockTxt = new r<>("", litresInStock);
        // The text is recomputed from the current litresInStock value with df.
        litresInStockTxt.a(null,(o) -> { return df.format(litresInStock.b()); });
        this.registerChildVM(litresInStockTxt);

        caloriesInStockTxt = new r<>("", caloriesInStock);
        caloriesInStockTxt.a(null,(o) -> { return df.format(caloriesInStock.b()); });
        this.registerChildVM(caloriesInStockTxt);

        // Only per-person values and persons trigger a recalculation. After changing a stock
        // amount, call calculate yourself.
        caloriesPerPerson.addListeners(
                new g() {
                    @Override
                    public void notifyViewModelDirty(k<?> vm, g prop) {
                        calculate();
                    }
                },
                null
        );

        litresPerPerson.addListeners(
                new g() {
                    @Override
                    public void notifyViewModelDirty(k<?> vm, g prop) {
                        calculate();
                    }
                },
                null
        );

        persons.addListeners(
                new g() {
                    @Override
                    public void notifyViewModelDirty(k<?> vm, g prop) {
                        calculate();
                    }
                },
                null
        );

        // Runs once so the results match the defaults: 0 in stock gives 0.0 for both.
        calculate();
    }

    public void calculate() {
        // Guards against calls made before these fields have been assigned.
        if (
                caloriesPerPerson == null
                        || litresPerPerson == null
                        || persons == null
        ) {
            return;
        }

        long caloriesPerPersonLong = caloriesPerPerson.b();
        long personsLong = persons.b();
        double litresPerPersonDouble = litresPerPerson.b();

        // A zero here would make the food divisor zero. Both results are set to 0.0 and flagged
        // invalid instead.
        if (
                caloriesPerPersonLong == 0
                        || personsLong == 0
        ) {
            resultFood.a(0.0);
            resultFluid.a(0.0);
            resultValid.a(false);
        } else {
            resultValid.a(true);
            // Example: 26000 calories, 2600 per person, 2 persons gives 5.0. 18 litres, 1.8 per
            // person, 2 persons gives 5.0.
            resultFood.a(
                    caloriesInStock.b() / (caloriesPerPersonLong * personsLong)
            );
            resultFluid.a(
                    litresInStock.b() / (personsLong * litresPerPersonDouble)
            );
        }
    }

    public s<Double> getCaloriesInStock() {
        return caloriesInStock;
    }

    public s<String> getCaloriesInStockTxt() {
        return caloriesInStockTxt;
    }

    public s<Long> getCaloriesPerPersons() {
        return caloriesPerPerson;
    }

    public s<Double> getFluidInStock() {
        return litresInStock;
    }

    public s<String> getFluidInStockTxt() {
        return litresInStockTxt;
    }

    public s<Double> getFluidPerPersons() {
        return litresPerPerson;
    }

    public s<Long> getPersons() {
        return persons;
    }

    public s<Double> getResultFluid() {
        return resultFluid;
    }

    public s<String> getResultFluidTxt() {
        return resultFluidTxt;
    }

    public s<Double> getResultFood() {
        return resultFood;
    }

    public s<String> getResultFoodTxt() {
        return resultFoodTxt;
    }

    public s<Boolean> getResultValid() {
        return resultValid;
    }
}
