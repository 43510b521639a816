package com.lanvavio.psdmyhoard.stockitemtype;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.ui.widget.EditableTitleDialogTitlebar;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockItemTypeProvider;
import com.lanvavio.psdmyhoard.stockitem.FoodStockItemTabFragment;
import com.lanvavio.psdmyhoard.stockitem.NonFoodStockItemTabFragment;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.vm.NonFoodStockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

/**
 * Manages the item types (request 21): lists them, and creates, edits and deletes one. A type is
 * edited in the edit mode of its details fragment, which takes the list's place until OK or
 * cancel.
 */
public class ManageItemTypesActivity extends MVVMActivity
        implements StockItemTypeListFragment.ItemSelectListener, StockItemTypeProvider {

    // The type being edited, null while the list shows. It is registered, so it survives a
    // recreation.
    private StockItemTypeVM stockItemTypeVM;

    @Override
    public StockItemTypeVM getStockItemTypeVM(Bundle state) {
        if (stockItemTypeVM == null) {
            stockItemTypeVM = (StockItemTypeVM) getRegisteredVM(StockItemType.class);
        }
        return stockItemTypeVM;
    }

    @Override
    public void onItemSelected(StockItemTypeVM itemType) {
        editItemType(itemType);
    }

    private void createItemType(StockItemDetails details) {
        StockItemType itemType = new StockItemType("", details);
        editItemType((StockItemTypeVM) getMVVM().createVM(itemType));
    }

    /**
     * Shows the type's details fragment in edit mode: the non-food one for non-food details, the
     * food one for food and beverages (as StockItemPagerAdapter decides).
     */
    private void editItemType(StockItemTypeVM itemType) {
        stockItemTypeVM = itemType;
        registerVM(stockItemTypeVM);

        Fragment detailsFragment;
        if (itemType.getDetailsVM().getClass().equals(NonFoodStockItemDetailsVM.class)) {
            NonFoodStockItemTabFragment nonFoodFragment = new NonFoodStockItemTabFragment();
            nonFoodFragment.setEditMode();
            detailsFragment = nonFoodFragment;
        } else {
            FoodStockItemTabFragment foodFragment = new FoodStockItemTabFragment();
            foodFragment.setEditMode();
            detailsFragment = foodFragment;
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stockitemtype_content, detailsFragment)
                .addToBackStack(null)
                .commit();
        updateTitlebar();
    }

    /**
     * Saves the edited type (OK) or drops its edits, then shows the list again.
     */
    private void finishEdit(boolean save) {
        if (save) {
            // The type's view model writes the details into the model but does not save them, so
            // edited details are committed on their own first.
            if (stockItemTypeVM.getDetailsVM().isDirty()) {
                stockItemTypeVM.getDetailsVM().commit();
            }
            stockItemTypeVM.commit();
        } else {
            stockItemTypeVM.reload();
        }

        unregisterVM(stockItemTypeVM);
        stockItemTypeVM = null;

        getSupportFragmentManager().popBackStack();
        updateTitlebar();
    }

    private void updateTitlebar() {
        boolean editing = stockItemTypeVM != null;

        EditableTitleDialogTitlebar titleBar = (EditableTitleDialogTitlebar) findViewById(R.id.headerbar);
        if (!editing) {
            titleBar.setTitle(getString(R.string.menu_manage_item_types));
        } else if (stockItemTypeVM.getModel().getDbId() == null) {
            titleBar.setTitle(getString(R.string.new_item_type));
        } else {
            titleBar.setTitle(getString(R.string.edit_item_type));
        }
        titleBar.setTitleIconVisibility(View.GONE);
        titleBar.setCancelVisibility(View.VISIBLE);
        titleBar.setOKVisibility(editing ? View.VISIBLE : View.GONE);

        findViewById(R.id.fab).setVisibility(editing ? View.GONE : View.VISIBLE);
    }

    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // The kind of the new type decides its details.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.new_item_type)
                        .setItems(new CharSequence[]{getString(R.string.food), getString(R.string.beverages), getString(R.string.non_food)},
                                (dialog, which) -> {
                                    switch (which) {
                                        case 0:
                                            createItemType(new FoodStockItemDetails());
                                            break;
                                        case 1:
                                            createItemType(new BeverageStockItemDetails());
                                            break;
                                        default:
                                            createItemType(new NonFoodStockItemDetails());
                                            break;
                                    }
                                })
                        .show();
                break;
            case R.id.psdarch_btn_ok:
                finishEdit(true);
                break;
            case R.id.psdarch_btn_cancel:
                if (stockItemTypeVM != null) {
                    finishEdit(false);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (stockItemTypeVM != null) {
            finishEdit(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockitemtype);

        EditableTitleDialogTitlebar titleBar = (EditableTitleDialogTitlebar) findViewById(R.id.headerbar);
        setSupportActionBar(titleBar);

        // After a recreation the edited type comes back among the registered view models.
        getStockItemTypeVM(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stockitemtype_content, new StockItemTypeListFragment(), "stockitemtype_list_fragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateTitlebar();
    }
}
