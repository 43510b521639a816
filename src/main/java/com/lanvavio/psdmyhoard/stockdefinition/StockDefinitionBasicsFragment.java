/*
 * Edits the basic figures of a stock definition (quota, stock, unit of account, perishable flag
 * and type name), which it gets from its host activity through StockDefinitionProvider. onCreate
 * fetches the VM. After recreation, onCreate writes back the stock, quota and unit values that
 * onSaveInstanceState stored under the same three keys. Each time the definition is set,
 * doViewToVMMapping builds a fresh ViewModelBinder over the fragment's root view.
 */
package com.lanvavio.psdmyhoard.stockdefinition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.android.MVVMFragment;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

public class StockDefinitionBasicsFragment extends MVVMFragment {
    /**
     * Set only through setStockDefinition, which also rebinds; onSaveInstanceState reads it and
     * needs it to be non-null.
     */
    private StockDefinitionVM stockDefinitionVM;
    private ViewModelBinder<StockDefinitionVM> binder;

    // --------------------------------------------------------
    // Returns the stockdefinition which is edited in this fragment
    // --------------------------------------------------------
    public StockDefinitionVM getStockDefinition() {
        return (stockDefinitionVM);
    }

    // --------------------------------------------------------
    // Sets the stockdefinition which is edited in this fragment
    // --------------------------------------------------------
    public void setStockDefinition(StockDefinitionVM stockDefinitionVM) {
        this.stockDefinitionVM = stockDefinitionVM;
        doViewToVMMapping();
    }

    // --------------------------------------------------------
    // Binds the views of this fragment to the stockdefinition
    // --------------------------------------------------------
    @Override
    protected void doViewToVMMapping()
    {
        // get main frame view
        View frameView = getView();

        // getView() is null until onCreateView has returned, so the call made from onCreate binds
        // nothing.
        if (frameView!=null) {
            // Unbinds the previous binder so the views are no longer tied to the old definition
            // before the new one is bound.
            if (binder != null)
                binder.unbind();

            binder = new ViewModelBinder<StockDefinitionVM>(getMVVMActivity(), frameView, stockDefinitionVM);
            binder.bindView(Long.class, R.id.stockitem_basics_quota,
                    vm -> vm.getQuotaVM());
            binder.bindView(Long.class, R.id.stockitem_basics_stock,
                    vm -> vm.getStockVM());
            // Unlike the getter lambdas, this passes the measurement VM of the current definition
            // directly.
            binder.bindMeasurement(R.id.stockitem_basics_unit_of_account, stockDefinitionVM.getUnitOfAccountVM());

            binder.bindBoolean(R.id.unitOfAccount, vm -> vm.containsPerishableItems());

            binder.bindView(String.class, R.id.edit_stockitem_basics_title,
                    vm -> vm.getTypeVM().getNameVM());
        }
    }

    // --------------------------------------------------------
    // Initialization of this fragment
    // --------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The host activity must implement StockDefinitionProvider or this cast fails; the saved
        // state is passed on so the provider can tell first creation (null) from recreation.
        setStockDefinition(((StockDefinitionProvider)getActivity()).getStockDefinitionVM(savedInstanceState));

        if (savedInstanceState!=null) {
            StockDefinitionVM stockdef = getStockDefinition();
            // Saved values overwrite whatever the VM holds; a missing key yields 0 for the two
            // longs and null for the unit.
            if (stockdef!=null) {
                stockdef.getStockVM().set(savedInstanceState.getLong("STOCKDEFBASICSTABFRAG_STOCK"));
                stockdef.getQuotaVM().set(savedInstanceState.getLong("STOCKDEFBASICSTABFRAG_QUOTA"));
                stockdef.getUnitOfAccountVM().set( (MeasurementValue)savedInstanceState.getParcelable("STOCKDEFBASICSTABFRAG_UNITOFACCOUNT"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stockdefinition_edit, container, false);

        // The super result is ignored; the inflated layout is what gets returned.
        super.onCreateView(inflater,container,savedInstanceState);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("STOCKDEFBASICSTABFRAG_STOCK",
                stockDefinitionVM.getStockVM().get());
        outState.putLong("STOCKDEFBASICSTABFRAG_QUOTA",
                stockDefinitionVM.getQuotaVM().get());
        outState.putParcelable("STOCKDEFBASICSTABFRAG_UNITOFACCOUNT",
                stockDefinitionVM.getUnitOfAccountVM().get());
    }

}
