/*
 * Screen that estimates how many days the stock lasts for a given number of people, keeping its
 * inputs in the stored configuration. onCreate builds CalculateReachVM, seeds persons, calories
 * and litres per day from the configuration, and commits them. doViewToVMMapping binds those
 * inputs and the result texts to views. onResume runs ReachCalculator on an io thread and
 * recalculates on the main thread once it completes. The inputs are written back when instance
 * state is saved and, if changed, when cancel is pressed.
 */
package com.lanvavio.psdmyhoard;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.psdmyhoard.tasks.ReachCalculator;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.partialReader.StockItemCaloriesReader;
import com.lanvavio.psdstoremanagerentities.vm.CalculateReachVM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CalculateReachActivity extends MVVMActivity
{
    private double foodReachDays = 0.0;
    private double fluidReachDays = 0.0;

    private CalculateReachVM viewModel;
    private ViewModelBinder<CalculateReachVM> binding;
    private View rootView = null;

    /**
     * Needs an existing configuration row, as onCreate does; copies the three current inputs onto
     * it and saves.
     */
    private void saveConfiguration()
    {
        PersistenceManager db = getPersistenceManager();
        StoreManagerConfiguration cfg = db.loadFirst(StoreManagerConfiguration.class);
        cfg.setPersonCount(viewModel.getPersons().get());
        cfg.setConsumedCaloriesPerday(viewModel.getCaloriesPerPersons().get());
        cfg.setConsumedLitresPerday(viewModel.getFluidPerPersons().get());
        db.save(cfg);
    }

    @Override
    protected void doViewToVMMapping()
    {
        super.doViewToVMMapping();

        rootView = findViewById(R.id.activity_calculate_reach);
        if (rootView != null && viewModel != null)
        {
            binding = new ViewModelBinder<>(this, this.rootView, viewModel);

            binding.bindView(String.class, R.id.txt_calculate_reach_result, vm -> vm.getResultFoodTxt());
            binding.bindView(String.class, R.id.txt_calculate_reach_beverage_result, vm -> vm.getResultFluidTxt());

            // Persons and calories are bound as Long and fluid as Double, the same types copied to
            // and from the configuration.
            binding.bindView(Long.class, R.id.calculate_reach_number_of_persons, vm -> vm.getPersons());
            binding.bindView(Long.class, R.id.edit_calculate_reach_consumption, vm -> vm.getCaloriesPerPersons());
            binding.bindView(Double.class, R.id.edit_calculate_reach_fluid_consumption, vm -> vm.getFluidPerPersons());

            binding.bindView(String.class, R.id.lbl_calories_in_stock, vm -> vm.getCaloriesInStockTxt());
            binding.bindView(String.class, R.id.lbl_beverage_in_stock, vm -> vm.getFluidInStockTxt());

            // All four result views share the resultValid flag, so the food and fluid figures and
            // their day labels show or hide together.
            binding.bindVisibility(R.id.txt_calculate_reach_result, vm -> vm.getResultValid());
            binding.bindVisibility(R.id.txt_calculate_reach_days, vm -> vm.getResultValid());
            binding.bindVisibility(R.id.txt_calculate_reach_beverage_result, vm -> vm.getResultValid());
            binding.bindVisibility(R.id.txt_calculate_reach_beverage_days, vm -> vm.getResultValid());
        }

        // Recomputes from the current inputs, then refreshes every bound view so the first display
        // already shows results.
        viewModel.calculate();

        binding.updateViews();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        this.rootView = super.onCreateView(name, context, attrs);

        return this.rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The view model is created before super.onCreate so it already exists if superclass
        // creation reaches doViewToVMMapping.
        viewModel = new CalculateReachVM(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate_reach);


        StoreManagerConfiguration cfg = getPersistenceManager().loadFirst(StoreManagerConfiguration.class);
        viewModel.getPersons().set(cfg.getPersonCount());
        viewModel.getCaloriesPerPersons().set(cfg.getConsumedCaloriesPerday());
        viewModel.getFluidPerPersons().set(cfg.getConsumedLitresPerday());
        // Seeded values are committed before any user input; the cancel handler later saves only
        // when isDirty reports a change.
        viewModel.commit();
    }

    @Override
    protected void onResume()
    {
        PersistenceManager db = this.getPersistenceManager();

        try
        {
            // The calculation runs on an io thread, and viewModel.calculate runs on the main
            // thread when it completes.
            ReachCalculator
                    .calculateReach(db, this.viewModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> viewModel.calculate()).subscribe();
        }
        finally
        {
            // The finally block releases the reader even when setting up the calculation throws.
            db.releasePartialReader(StockItemCaloriesReader.class);
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Inputs are saved whenever the system saves state, not only when the user leaves via
        // cancel.
        saveConfiguration();
    }

    public void onButtonClick(View view)
    {
        switch (view.getId())
        {
            case R.id.psdarch_btn_cancel:
                // Unchanged inputs are not written back.
                if (viewModel.isDirty())
                {
                    saveConfiguration();
                }

                finish();
                break;

            default:
                break;
        }
    }

}
