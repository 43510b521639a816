package com.lanvavio.psdmyhoard.stockdefinition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.lanvavio.arch.exceptions.ArgumentException;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.VMGetter;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.tools.fragments.ItemMoverFragment;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockitem.DatePickerFragment;
import com.lanvavio.psdmyhoard.stockitem.PriceDialogFragment;
import com.lanvavio.psdmyhoard.stockitem.StockItemEditFragment;
import com.lanvavio.psdmyhoard.stockitem.StockItemListFragment;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

/**
 * Screen for one stock definition. It shows the definition's item list and swaps an item edit
 * fragment ("dialog mode") into the same content area. The definition VM comes from the
 * ObjectRegistry on first creation and from the MVVM registration after recreation.
 */
public class StockDefinitionActivity extends MVVMActivity
    implements DatePickerFragment.DateChosenListener,
               PriceDialogFragment.PriceChosenListener,
               StockItemListFragment.StockItemSelectedListener,
               StockDefinitionProvider
{
    private StockDefinitionVM stockDefinitionVM     = null;
    private StockItemVM stockItemVM                 = null;
    private StockItemEditFragment stockItemFragment = null;
    private StockItemListFragment itemListFragment  = null;


    private ViewModelBinder<StockDefinitionVM> headerBinding = null;
    private ViewModelBinder<SimpleValueVM<String>> dialogTitleBinding = null;
    private SimpleValueVM<String> titleVM = null;
    /**
     * True only between a click on the used-by-date button and the next chosen date. It tells
     * onDateChosen which of the two date fields the picker fills.
     */
    private boolean usedByDateSelected = false;

    // -------------------------------------------------------------
    // Switch to "stockitem-edit-fragment" mode
    // -------------------------------------------------------------
    private void enterDialogMode() {
        // Hides the action bar and header and shows the dialog title bar. Only exitDialogMode
        // undoes this.
        findViewById(R.id.actionbar).setVisibility(View.GONE);
        findViewById(R.id.stockdefinition_header).setVisibility(View.GONE);
        findViewById(R.id.stockdefinition_dialogtitlebar).setVisibility(View.VISIBLE);
    }

    // -------------------------------------------------------------
    // Creates a stockitem-edit-fragment and switches to the
    // "stockitem-edit-fragment" mode
    // -------------------------------------------------------------
    private StockItemEditFragment createStockItemFragment() {
        StockItemEditFragment frag = new StockItemEditFragment();
        // Every edit fragment created here also switches the screen into dialog mode, so each one
        // must later be left through onBackPressed.
        enterDialogMode();
        return frag;
    }

    // -------------------------------------------------------------
    // Switch back from the "stockitem-edit-fragment" mode
    // -------------------------------------------------------------
    private void exitDialogMode() {
        // Acts only while an edit fragment is set, so a back press from the plain list leaves the
        // visibility alone.
        if (stockItemFragment!=null) {
            findViewById(R.id.actionbar).setVisibility(View.VISIBLE);
            findViewById(R.id.stockdefinition_header).setVisibility(View.VISIBLE);
            findViewById(R.id.stockdefinition_dialogtitlebar).setVisibility(View.GONE);
            stockItemFragment = null;
        }
    }

    // -------------------------------------------------------------
    // Grant access to the stock-definition to all fragments by
    // implementing the StockDefinitionProvider-interface
    // -------------------------------------------------------------
    @Override
    public StockDefinitionVM getStockDefinitionVM(Bundle state) {
        // The bundle is ignored; the VM is fixed once in onCreate and is the same for every
        // fragment asking.
        return (stockDefinitionVM);
    }

    // -------------------------------------------------------------
    // Handler for a chosen price
    // -------------------------------------------------------------
    @Override
    public void onPriceChosen(double price) {
        // Requires an active edit fragment; stockItemFragment is only set while in dialog mode.
        stockItemFragment.onPriceChosen(price);
    }

    // -------------------------------------------------------------
    // Handler for a chosen date
    // -------------------------------------------------------------
    @Override
    public void onDateChosen(int year, int month, int day) {
        // The flag is cleared on use, so the next date goes to the purchase date unless the
        // used-by button is pressed again.
        if (usedByDateSelected) {
            usedByDateSelected = false;
            stockItemFragment.setUsedByDate(year,month,day);
        } else {
            stockItemFragment.setDateOfPurchase(year, month, day);
        }
    }

    // -------------------------------------------------------------
    // Handler for a selected stock-item
    // -------------------------------------------------------------
    @Override
    public void onItemSelected(StockItemVM stockitem) {
        // If we have a current stockitemVM, unregister it..
        if (stockItemVM != null)
            unregisterVM(stockItemVM);

        // Store the stockitem-vm and tell the mvvm-framework that its
        // an object taking part in the common UI process
        stockItemVM = stockitem;
        // A null item stands for a new item. Nothing is registered for it, and the edit fragment
        // is initialised with null.
        if (stockitem!=null)
            registerVMs(new IViewModel[]{stockItemVM});

        stockItemFragment = createStockItemFragment();
        stockItemFragment.init(this, stockItemVM, stockDefinitionVM);

        if (stockitem==null)
            titleVM.set(getResources().getString(R.string.new_item));
        else
            titleVM.set(getResources().getString(R.string.edit_item__big));

        // Replaces the list with the editor and pushes the change onto the back stack, so back
        // restores the list; onBackPressed also leaves dialog mode.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .replace(R.id.stockdefinition_content, stockItemFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    // -------------------------------------------------------------
    // Grant access to the stockitem-type to all fragments by
    // implementing the StockItemTypeProvider-interface
    // -------------------------------------------------------------
    @Override
    public StockItemTypeVM getStockItemTypeVM(Bundle state) {
        return(stockDefinitionVM.getTypeVM());
    }


    // -------------------------------------------------------------
    // Initialises the header- and dialogtitle-bindings
    // -------------------------------------------------------------
    @Override
    protected void doViewToVMMapping() {
        View headerView = findViewById(R.id.stockdefinition_header);
        // The header shows the type name, unit-of-account text and stock quota of the definition.
        headerBinding = new ViewModelBinder<StockDefinitionVM>(this,headerView,stockDefinitionVM);

        headerBinding.bindView(String.class, R.id.header_item_name,
                vm -> vm.getTypeVM().getNameVM() );
        headerBinding.bindView(String.class,R.id.header_item_weight,
                vm -> vm.getUnitOfAccountTextVM() );
        headerBinding.bindView(String.class,R.id.header_item_stock,
                vm -> vm.getStockQuotaTextVM() );

        // Init VM for titlebar
        titleVM = new SimpleValueVM<>(getResources().getString(R.string.title_of_item));

        View dialogTitleView = findViewById(R.id.stockdefinition_dialogtitlebar);
        // The title bar is bound to titleVM only. onItemSelected switches its text between the
        // new-item and edit-item strings.
        dialogTitleBinding = new ViewModelBinder(this, dialogTitleView, titleVM);
        dialogTitleBinding.bindView(String.class, R.id.psdarch_dialog_titlebar_txt_title, new VMGetter<String>() {
            @Override
            public SimpleValueVM<String> getVM(IViewModel<?> instance) {
                return titleVM;
            }
        });
    }

    // --------------------------------------------------------------------------
    // Called whenever our activity is left (finishing itself or anything else)
    // --------------------------------------------------------------------------
    @Override
    public void finish() {
        // If there is an active mover fragment we should remember it!
        ItemMoverFragment mover =
                (ItemMoverFragment) getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
        // A result is returned only while a mover fragment is open. Its VM is parked in the
        // ObjectRegistry, and the caller gets the uuid under "tag_stockdef_itemmover_uuid", the
        // same extra onCreate reads to reopen a mover.
        if (mover != null) {
            ItemMoverVM vm = mover.getItemMoverVM();
            // Register the mover-VM globally so it can be found again via its uuid
            String uuid = ObjectRegistry.getInstance().register(vm);

            Intent intentData = new Intent();
            intentData.putExtra("tag_stockdef_itemmover_uuid", uuid);

            setResult(Activity.RESULT_OK, intentData);
        }
        super.finish();
    }


    // -------------------------------------------------------------
    // Handler for pressing the 'back' button
    // -------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Must run before super.onBackPressed, while stockItemFragment still marks dialog mode;
        // the flag reset keeps a dismissed picker from carrying the used-by choice over.
        exitDialogMode();   // Switch Header/Footer-Handling back to normal...
        usedByDateSelected = false;
        super.onBackPressed();
    }


    // -------------------------------------------------------------
    // Handler for pressing of a button which was attached to
    // the onClick-XML attribute in a view
    // -------------------------------------------------------------
    public void onButtonClick(View v) {
        int buttonID = v.getId();
        // Reset on every click, so only a used-by-date click leaves it set.
        usedByDateSelected = false;

        switch (buttonID) {
            // --- new stockitem button ---------------------------------------------------
            case R.id.btn_add_item:
                Toast.makeText(this, "Add Item", Toast.LENGTH_LONG).show();
                break;

            // --- usedby-date-button -----------------------------------------------------
            case R.id.usedByDate:
                // No break: falls through to the purchase-date case to open the same date picker,
                // with the flag now set.
                usedByDateSelected = true;
            // --- dateofpurchase-button --------------------------------------------------
            case R.id.dateOfPurchase:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Any earlier dialog tagged "dialog" is removed first, so only one date or price
                // dialog exists at a time; the back stack entry lets back dismiss it.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);

                // Create and show the dialog.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.show(transaction, "dialog");
                break;

            // --- price-button -----------------------------------------------------------
            case R.id.price:
                FragmentTransaction pricetransaction = getSupportFragmentManager().beginTransaction();
                Fragment pricePrev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (pricePrev != null) {
                    pricetransaction.remove(pricePrev);
                }
                pricetransaction.addToBackStack(null);

                // Create and show the dialog.
                PriceDialogFragment priceFrag = new PriceDialogFragment();
                priceFrag.show(pricetransaction, "dialog");
                break;

            // --- Cancel-Button for the mover -------------------------------------------
            case R.id.psdarch_btn_action_move_cancel: {
                ItemMoverFragment moverFrag = (ItemMoverFragment)
                        getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");

                // Clears the mover's picked items before its fragment is removed; the list is then
                // redrawn to show them in place again.
                moverFrag.getItemMoverVM().clear();

                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(moverFrag)
                        .commit();

                // Tell the item-list to reload...
                StockItemListFragment listFrag = (StockItemListFragment )
                        getSupportFragmentManager().findFragmentByTag("tag_stockitemlist_fragment");
                listFrag.getAdapter().notifyDataSetChanged();

                break;
            }

            // --- Ok-Button for the mover ----------------------------------------------
            case R.id.psdarch_btn_action_move_ok: {
                ItemMoverFragment moverFrag = (ItemMoverFragment)
                        getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");

                StockDefinitionVM stockDef = getStockDefinitionVM(null);
                // Commits only when items were actually moved and the definition has pending
                // changes.
                boolean moved = moverFrag.moveItems(stockDef);

                if (moved) {
                    if (stockDef.isDirty())
                        stockDef.commit();
                    moverFrag.finishMove(stockDef);
                }
                break;
            }

            // --- OK for editfragment ---------------------------------------------------
            case R.id.psdarch_btn_ok: {
                StockItemVM sv = stockItemFragment.getStockItemVM();

                // If this is a new item, it was never persisted....
                // -> make sure that the item is registered in the definition
                if (stockItemFragment.isNewItem()) {
                    StockDefinitionVM stockDef = stockDefinitionVM;
                    stockDef.getStockItems().add(sv);
                    stockDef.commitAsync().start();

                } else {
                    sv.commitAsync().start();
                }

                // return back...
                onBackPressed();
                break;
            }

            // --- Cancel for editfragment ---------------------------------------------------
            case R.id.psdarch_btn_cancel:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    // -------------------------------------------------------------
    // Trigger the Creation of the activity
    // -------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockdefinition);


        Bundle extras = getIntent().getExtras();
        // Initial creation; get parameter uuid and find the related object
        if (savedInstanceState==null) {
            // Get the stockdefinition-uuid from the intention-extras...
            String stockDefUUID = (String) extras.get("tag_stockdefinition_uuid");
            if (stockDefUUID != null)
                stockDefinitionVM = (StockDefinitionVM) ObjectRegistry.getInstance().lookup(stockDefUUID);

            String uuid = (String) extras.get("tag_stockdef_itemmover_uuid");
            if (uuid != null) {
                // Look up the globally registered mover-VM via its uuid
                ItemMoverVM itemMoverVM = (ItemMoverVM) ObjectRegistry.getInstance().lookup(uuid);
                // Reopens a mover handed in by uuid, the form produced by finish().
                ItemMoverFragment.addToActivity(this, R.id.psdarch_action_fragment, itemMoverVM);
            }

            // Put the items into the listfragment...
            itemListFragment = new StockItemListFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.stockdefinition_content, itemListFragment, "tag_stockitemlist_fragment")
                    .commit();
            itemListFragment.updateItems(stockDefinitionVM.getStockItems());

            // Call subtransition, ie. if the StockItemEdit-Dialog was actually
            // visible before the view was recreated...
        } else {
            // Activity is recreated, look, if the user was inside the
            // Stockitem-dialog and call it again...
            stockDefinitionVM = (StockDefinitionVM) getRegisteredVM(StockDefinition.class);
            usedByDateSelected = savedInstanceState.getBoolean("state_usedby_date_selected");

            // Flag written in onSaveInstanceState. The fragment manager has already restored the
            // editor into the content container, so it is fetched rather than recreated.
            if (savedInstanceState.getBoolean("state_stockitem_frag_visible")) {
                enterDialogMode();
                stockItemFragment = (StockItemEditFragment) getSupportFragmentManager().findFragmentById(R.id.stockdefinition_content);
            }
        }

        // If we still don't have a VM object -> EXCEPTION!
        if (stockDefinitionVM==null)
            throw new ArgumentException("No stockdefinition-VM-object found!!!");

        // Register our base objects with the mvvm-engine
        registerVMs(new IViewModel[]{stockDefinitionVM});

        // Use the toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        // The logo and support action bar are set only if the layout contains the toolbar.
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.logo_with_bg_and_margin);
            setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dialog mode is recorded as stockItemFragment being non-null, which exitDialogMode
        // resets.
        outState.putBoolean("state_stockitem_frag_visible", (stockItemFragment!=null));
        outState.putBoolean("state_usedby_date_selected", usedByDateSelected);
    }

}
