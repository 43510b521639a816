/*
 * Hosts a shopping-list screen that swaps fragments in the sl_activity_content container: a list
 * of shopping lists, the content of one selected list, or an expired-items list. The open list's
 * view model is kept in the shoppingList field. onItemSelected sets it, backing out of the content
 * view clears it, and it survives recreation by being registered in ObjectRegistry under a uuid
 * kept in the saved state. The end of the add button's animation drives the main actions: merging
 * expired items into a list, chaining the type chooser and definition editor (requests 23 then
 * 20), or creating a new list named by today's date. A mode-switch button is revealed or hidden
 * with a circular animation as the content view comes and goes.
 */
package com.lanvavio.psdmyhoard.shoppingList;

import io.reactivex.Observable;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.common.base.Objects;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.CursorProvider;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.vm.QueryListViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.tools.mover.MoverFragment;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.ui.widget.CheckableFab;
import com.lanvavio.arch.ui.widget.Fab;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionEditActivity;
import com.lanvavio.psdmyhoard.stockitemtype.StockItemTypeChooseActivity;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Besides the fragment callback, onItemSelected is also called directly from the back-press and
 * add-button paths.
 */
public class ShoppingListActivity extends MVVMActivity
        implements ShoppingListFragment.ItemSelectListener {

    /**
     * Key identifying a shopping list item by destination path, unit of account and type.
     */
    protected class ItemKey {
        public String path;
        public MeasurementValue unitOfAccount;
        public StockItemType type;

        public ItemKey(String path, MeasurementValue unitOfAccount, StockItemType type) {
            this.path = path;
            this.unitOfAccount = unitOfAccount;
            this.type = type;
        }

        /**
         * Fields are compared with Objects.equal, so two null paths match. Items with no
         * destination container, which addItemsToMap keys with a null path, therefore still group
         * together.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof ItemKey) ||
                    !Objects.equal(path, ((ItemKey) o).path) ||
                    !Objects.equal(unitOfAccount, ((ItemKey) o).unitOfAccount) ||
                    !Objects.equal(type, ((ItemKey) o).type)
                    ) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal keys land in the same
            // map bucket.
            return Objects.hashCode(path, unitOfAccount, type.hashCode());
        }
    }

    /**
     * Set by showSavingDialog and reset to null by dismissSavingDialog.
     */
    private Dialog savingDialog = null;

    /**
     * The list whose content is open, or null while the list of lists is shown. It is registered
     * in onSaveInstanceState and taken back in onCreate.
     */
    private ShoppingListVM shoppingList = null;


    /**
     * Adds one unit of quota per expired item to the open list, or to a new list named by today's
     * date. Items that share container path, unit of account and type are grouped into one
     * shopping-list item. It then commits the list and stores the used-by date of the first stock
     * item returned for the latest expiry date as the configuration's expiry alarm. All of this
     * runs on the io scheduler, and errors are only logged.
     */
    private void createFromExpiredItems(ListViewModel<ExpiredItem> expiredItems) {
        MVVM mvvm = getPersistenceManager().getMVVM();

        // use the current shopping list or create a new one
        Observable<ShoppingListVM> listObservable = Observable.defer(() -> {
            // Inside defer, shoppingList is read at subscription time on the io thread, not when
            // createFromExpiredItems is called.
            if (shoppingList != null) {
                shoppingList.commit();
                return Observable.just(shoppingList);
            } else {
                ShoppingList newList = null;
                // A new list is only built when there are expired items. Its name is today's date
                // in the user's date format.
                if (expiredItems.size() > 0) {
                    Activity     ctx        = this;
                    DateFormat   dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
                    newList = new ShoppingList();
                    newList.setName(dateFormat.format(new Date()));
                }
                return Observable.just((ShoppingListVM) mvvm.createVM(newList));
            }
        });

        listObservable
        .map(shoppingListVM -> {
            // newDate collects the latest used-by date among the expired items. secondDate is a
            // scratch calendar reused for each comparison and later for the alarm date.
            Calendar        newDate  = GregorianCalendar.getInstance(getResources().getConfiguration().locale);
            Calendar        secondDate = GregorianCalendar.getInstance(getResources().getConfiguration().locale);
            Map<ItemKey, ShoppingListItemVM> itemsMap = new LinkedHashMap<>();

            // Only the year changes, so the floor is today's month and day in 1800, which any real
            // used-by date passes.
            newDate.set(Calendar.YEAR, 1800);

            // gather all items from the current list
            addItemsToMap(itemsMap, shoppingListVM.getFoodItemsVM());
            addItemsToMap(itemsMap, shoppingListVM.getBeverageItemsVM());
            addItemsToMap(itemsMap, shoppingListVM.getNonfoodItemsVM());

            // Existing items were keyed first, so a matching expired item raises their quota
            // instead of adding a duplicate. Example: two expired items from the same container
            // with equal unit and type give one new item whose quota is raised by 2 in total. If
            // the list already held such an item, that item's quota rises by 2 instead.
            for (int idx = 0; idx < expiredItems.size(); idx++) {
                ExpiredItem item = expiredItems.get(idx);

                Date dt = item.getExpiredStockItem().getUsedByDate();
                if (dt != null) {
                    secondDate.setTime(dt);

                    // Calendar.after compares instants, so newDate ends at the latest non-null
                    // used-by date. Items without a date leave it unchanged.
                    if (secondDate.after(newDate)) {
                        newDate.setTimeInMillis(secondDate.getTimeInMillis());
                    }
                }

                StockDefinition def = item.getParentStockDef();
                // The shopping-list item gets its own definition object, copying only unit of
                // account and type from the expired item's definition.
                StockDefinition destinationDef = new StockDefinition(0, def.getUnitOfAccount(), def.getType());
                ItemKey key = new ItemKey(item.getParentContainer().getPath(), destinationDef.getUnitOfAccount(), destinationDef.getType());
                ShoppingListItemVM slItem;

                if (!itemsMap.containsKey(key)) {
                    slItem = (ShoppingListItemVM) mvvm.createVM(new ShoppingListItem(item.getParentContainer(), destinationDef));
                    itemsMap.put(key, slItem);
                    shoppingListVM.addItem(slItem);
                } else {
                    slItem = itemsMap.get(key);
                }

                SimpleValueVM<Long> quotaVM = slItem.getStockDefVM().getQuotaVM();
                // The quota is unboxed here, so it must not be null.
                quotaVM.set(quotaVM.get() + 1);
            }

            shoppingListVM.commit();

            // With newDate as usedByDate, only the first returned row is used. If the result is
            // empty or that item has no used-by date, the alarm is left unchanged.
            Query query =  getPersistenceManager().getQuery("query_stockitems_after_date_ordered");
            query.setParameter("usedByDate", newDate.getTime());

            Cursor cursor = query.run();

            if (cursor.getCount() > 0) {
                StockItem item = getPersistenceManager().load(StockItem.class, cursor);
                Date dt = item.getUsedByDate();
                if (dt != null) {
                    secondDate.setTime(dt);

                    StoreManagerConfiguration configuration =
                            getPersistenceManager().loadFirst(StoreManagerConfiguration.class);

                    configuration.setExpiryServiceAlarm(secondDate);
                    configuration.getDbId().setDirty();
                    getPersistenceManager().save(configuration);
                }
            }

            cursor.close();
            return shoppingListVM;

        })
        .map(shoppingListVM -> {
            // A QueryListViewModel over ShoppingList is built only when no list was open, for the
            // subscriber to hand to the list-of-lists fragment.
            QueryListViewModel<ShoppingList, ShoppingListVM> itemsVM = null;

            if (shoppingList == null) {
                CursorProvider<ShoppingList, ShoppingListItem> provider = new CursorProvider<>(getPersistenceManager());
                itemsVM = new QueryListViewModel<>(getPersistenceManager(), ShoppingList.class, ShoppingListVM.class,  provider);
            }

            return itemsVM;
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(itemsVM -> {
            // The fragment is looked up by the tag showContentFragment adds it under. If it is not
            // present, nothing is refreshed.
            if (itemsVM != null) {
                ShoppingListFragment frag = (ShoppingListFragment)getSupportFragmentManager().findFragmentByTag("shopping_list_container_fragment");
                if (frag != null) {
                    frag.updateItems(itemsVM);
                }
            }
        }, e -> Log.e(getClass().getName(), e.toString()) );
    }

    /**
     * Keys each existing item the same way createFromExpiredItems keys expired ones; a null
     * destination container gives a null path. When two existing items share a key, only the first
     * is kept, so later duplicates are never incremented.
     */
    private void addItemsToMap(Map<ItemKey, ShoppingListItemVM> itemsMap, ListViewModel<ShoppingListItem> items) {
         for (int idx = 0; idx < items.size(); idx++) {
            ShoppingListItemVM item = (ShoppingListItemVM) items.getViewModel(idx);
            ItemKey key = new ItemKey(
                    item.getDestinationContainerVM() != null ? item.getDestinationContainerVM().getPath() : null,
                    item.getStockDefVM().getUnitOfAccountVM().getModel(),
                    item.getStockDefVM().getTypeVM().getModel()
            );

            if (!itemsMap.containsKey(key)) {
                itemsMap.put(key, item);
            }
        }
    }

    /**
     * On API 21 and later, the button shrinks in a circular reveal from half its height to radius
     * 0 while its elevation rises to 48 and falls back, all over 300 ms. It becomes INVISIBLE when
     * the reveal ends. Older APIs, or any exception while building or starting the animation, hide
     * it at once.
     */
    private void hideModeSwitch() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View btnModeSwitch = findViewById(R.id.btn_mode_switch);

                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        int cx = btnModeSwitch.getWidth() / 2;
                        int cy = btnModeSwitch.getHeight() / 2;
                        // Example: a 56 px tall button gives cy 28 and a starting radius of 28 px.
                        float finalRadius = btnModeSwitch.getHeight() / 2.0f;

                        View view = btnModeSwitch;
                        ObjectAnimator moveUp;
                        moveUp = ObjectAnimator.ofFloat(view, "translationZ", 0, 48.0f, 0);
                        moveUp.setInterpolator(new AccelerateDecelerateInterpolator());

                        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                btnModeSwitch.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(moveUp, anim);
                        animSet.setDuration(300);

                        // Made VISIBLE before starting so the shrinking reveal is seen even if the
                        // button was hidden.
                        btnModeSwitch.setVisibility(View.VISIBLE);
                        animSet.start();
                    } catch (Exception ex) {
                        btnModeSwitch.setVisibility(View.INVISIBLE);
                    }
                } else {
                    btnModeSwitch.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Reverse of hideModeSwitch: the reveal grows from radius 0 to half the height, and the button
     * stays VISIBLE afterwards.
     */
    private void showModeSwitch() {
        CheckableFab btnModeSwitch = findViewById(R.id.btn_mode_switch);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 21) {
                    int cx = btnModeSwitch.getWidth() / 2;
                    int cy = btnModeSwitch.getHeight() / 2;
                    float finalRadius = btnModeSwitch.getHeight() / 2.0f;

                    View view = btnModeSwitch;
                    ObjectAnimator moveUp;
                    moveUp = ObjectAnimator.ofFloat(view, "translationZ", 0, 48.0f, 0);
                    moveUp.setInterpolator(new AccelerateDecelerateInterpolator());

                    Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.playTogether(moveUp, anim);
                    animSet.setDuration(300);

                    btnModeSwitch.setVisibility(View.VISIBLE);
                    animSet.start();
                } else {
                    btnModeSwitch.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Puts the list-of-lists fragment into sl_activity_content, reusing an instance found by its
     * tag, and removes whatever fragment was there. If it is already the current content nothing
     * happens, so the mode switch is only hidden on an actual change.
     */
    private void showContentFragment() {
        Fragment shoppingListFragment;
        Fragment currentContent;
        Fragment tmp =
                getSupportFragmentManager().findFragmentByTag("shopping_list_container_fragment");

        // instanceof also rejects null, so a missing or differently typed tag match leads to a new
        // fragment.
        if (tmp instanceof ShoppingListFragment) {
            shoppingListFragment = (ShoppingListFragment)tmp;
        } else {
            shoppingListFragment = null;
        }

        if (shoppingListFragment == null) {
            shoppingListFragment = new ShoppingListFragment();
        }

        currentContent = getSupportFragmentManager().findFragmentById(R.id.sl_activity_content);
        if (currentContent != shoppingListFragment) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            if (currentContent != null) {
                trans.remove(currentContent);
            }

            hideModeSwitch();

            trans.add(R.id.sl_activity_content, shoppingListFragment, "shopping_list_container_fragment");
            trans.commit();
        }
    }

    /**
     * Back from the expired items returns to the open list if there is one, otherwise to the list
     * of lists. Back from the list of lists unchecks the mode switch and closes the activity. Back
     * from a list's content calls showSavingDialogIfPending, returns to the list of lists and
     * forgets the open list. Any other fragment, including null, is ignored.
     */
    protected void handleBackPress(Fragment topFragment) {
        // expired items control
        if (topFragment instanceof ExpiredItemListFragment) {
            if (shoppingList == null) {
                showContentFragment();
            } else {
                onItemSelected(shoppingList);
            }
            return;
        }

        if (topFragment instanceof ShoppingListFragment) {
            CheckableFab btnSwitch = findViewById(R.id.btn_mode_switch);
            btnSwitch.setChecked(false);
            finish();
        } else if (topFragment instanceof ShoppingListContentFragment) {
            ShoppingListContentFragment fragmentContent = (ShoppingListContentFragment) topFragment;

            fragmentContent.showSavingDialogIfPending();
            showContentFragment();
            // Cleared so that a later back or add from the expired items goes to the list of
            // lists.
            shoppingList = null;
        }
    }

    @Override
    public void onItemSelected(ShoppingListVM shoppingList) {
        showModeSwitch();

        this.shoppingList = shoppingList;

        ShoppingListContentFragment fragmentContent = (ShoppingListContentFragment) getSupportFragmentManager().findFragmentByTag("shopping_list_content_fragment");
        if (fragmentContent == null) {
            fragmentContent = new ShoppingListContentFragment();
        }

        Fragment shoppingListFragment = getSupportFragmentManager().findFragmentById(R.id.sl_activity_content);
        // Removes whatever fragment currently fills the container, not only the list of lists.
        getSupportFragmentManager().beginTransaction().remove(shoppingListFragment).add(R.id.sl_activity_content, fragmentContent, "shopping_list_content_fragment").commit();

        fragmentContent.setShoppingList(this.shoppingList);
    }

    /**
     * Does nothing when no dialog is showing. Resetting the field makes a second call a no-op.
     */
    public void dismissSavingDialog() {
        if (savingDialog != null) {
            savingDialog.dismiss();
            savingDialog = null;
        }
    }

    /**
     * Shows a non-cancelable dialog holding an indeterminate spinner and keeps it for
     * dismissSavingDialog. addView gives the bar FrameLayout.LayoutParams, which extend
     * MarginLayoutParams, so the cast below works.
     */
    public void showSavingDialog() {
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(progressBar);
        FrameLayout.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
        // 8 dp converted to pixels for the screen density, e.g. 16 px at density 2.0, used as the
        // top and bottom margin.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        marginParams.setMargins(0, margin, 0, margin);

        savingDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Saving to database...")
                .setView(frame)
                .show();
    }

    /**
     * Chains two activities to add a definition to the open list. Request 23 returns the chosen
     * stock item type's uuid, which is passed to the definition editor started as request 20.
     * Results other than RESULT_OK and unknown request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Bundle result = data.getExtras();

            switch(requestCode) {

                case 23:
                    String uuid = result.getString("tag_stockitem_type_uuid");

                    Intent editStockDefinitionIntent = new Intent(this, StockDefinitionEditActivity.class);
                    // The same mvvm_pm descriptor sent to the chooser is forwarded to the editor.
                    editStockDefinitionIntent.putExtra("mvvm_pm", getPMDescriptor());
                    editStockDefinitionIntent.putExtra("tag_stockitemtype_uuid", uuid);
                    startActivityForResult(editStockDefinitionIntent, 20);
                    break;

                case 20:
                    {
                        // Request 20 returns the saved definition's uuid. If ObjectRegistry holds
                        // no view model for it, nothing is added to the open list.
                        uuid = result.getString("tag_stockdefinition_uuid");
                        StockDefinitionVM stockDefVM = (StockDefinitionVM) ObjectRegistry.getInstance().lookup(uuid);

                        if (stockDefVM != null) {
                            ShoppingListContentFragment fragmentContent =
                                    (ShoppingListContentFragment)
                                            getSupportFragmentManager().
                                                    findFragmentByTag("shopping_list_content_fragment");
                            // The content fragment must be present under its tag when request 20
                            // returns.
                            fragmentContent.addStockDefinition(stockDefVM);
                        }
                        break;
                    }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only does what handleBackPress decides for the current
        // content fragment.
        handleBackPress(getSupportFragmentManager().findFragmentById(R.id.sl_activity_content));
    }

    /**
     * Dispatches on the clicked view's id; unknown ids do nothing.
     */
    public void onButtonClick(View view) {
        int id = view.getId();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sl_activity_content);

        switch(id) {
            case R.id.psdarch_btn_cancel:
                handleBackPress(fragment);
                break;
            case R.id.psdarch_btn_action_move_ok:
                {
                    MoverFragment moveFrag = (MoverFragment)getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
                    // The mover fragment must exist under its tag. move runs only when it has a
                    // selection.
                    if (moveFrag.hasSelection()) {
                        moveFrag.move();
                    }
                }
                break;
            case R.id.psdarch_btn_action_move_cancel:
                {
                    Fragment moveFragment = getSupportFragmentManager().findFragmentByTag("psdarch_mover_fragment");
                    getSupportFragmentManager().beginTransaction().remove(moveFragment).commit();
                }
                break;
            case R.id.btn_mode_switch:
                // Edit mode is the inverse of the button's checked state, matching onResume, which
                // checks the button when not in edit mode. The add button is shown only in edit
                // mode.
                boolean isEditMode = !((CheckableFab)view).isChecked();

                ShoppingListContentFragment fragmentContent = (ShoppingListContentFragment) getSupportFragmentManager().findFragmentByTag("shopping_list_content_fragment");

                fragmentContent.setEditMode(isEditMode);

                Fab btnAdd = findViewById(R.id.fab);

                btnAdd.setVisibility(!fragmentContent.isEditMode()? View.GONE : View.VISIBLE);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list);

        if (savedInstanceState == null) {
            showContentFragment();
        } else {
            String uuid = savedInstanceState.getString("state_frag_sl_selected_sl");
            if (uuid != null) {
                shoppingList = (ShoppingListVM) ObjectRegistry.getInstance().remove(uuid);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.headerbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        Fab btnAdd = findViewById(R.id.fab);

        btnAdd.getDefaultAnimator().addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ShoppingListContentFragment fragmentContent =
                        (ShoppingListContentFragment) getSupportFragmentManager().
                                findFragmentByTag("shopping_list_content_fragment");

                if ((fragmentContent != null) && !fragmentContent.isEditMode()) {
                    return;
                }

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sl_activity_content);

                if (fragment instanceof ExpiredItemListFragment) {
                    // createFromExpiredItems works asynchronously, so the navigation below runs
                    // before the merge finishes and reads shoppingList as it is now.
                    createFromExpiredItems(((ExpiredItemListFragment) fragment).getAdapter().getItems());
                    if (shoppingList == null) {
                        showContentFragment();
                    } else {
                        onItemSelected(shoppingList);
                    }
                } else {
                    if (fragment instanceof ShoppingListContentFragment) {
                        Intent chooseStockItemTypeIntent = new Intent(ShoppingListActivity.this,
                                StockItemTypeChooseActivity.class);
                        chooseStockItemTypeIntent.putExtra("mvvm_pm", getPMDescriptor());
                        startActivityForResult(chooseStockItemTypeIntent, 23);
                    } else {
                        if (fragment instanceof ShoppingListFragment) {

                            Activity     ctx        = ShoppingListActivity.this;
                            DateFormat   dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
                            ShoppingList sl         = new ShoppingList();
                            sl.setName(dateFormat.format(new Date()));
                            ShoppingListVM newListVM = (ShoppingListVM)getPersistenceManager().getMVVM().createVM(sl);

                            onItemSelected(newListVM);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        ShoppingListContentFragment fragmentContent =
                (ShoppingListContentFragment) getSupportFragmentManager().
                        findFragmentByTag("shopping_list_content_fragment");

        CheckableFab btnModeSwitch = findViewById(R.id.btn_mode_switch);

        if (btnModeSwitch != null) {
            if ((fragmentContent != null) && fragmentContent.isAdded()) {
                btnModeSwitch.setVisibility(View.VISIBLE);
                btnModeSwitch.setChecked(!fragmentContent.isEditMode());
            } else {
                btnModeSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is stored when no list is open, so onCreate leaves shoppingList null.
        if (shoppingList != null) {
            // The uuid returned by register is the key that onCreate reads back.
            outState.putString("state_frag_sl_selected_sl", ObjectRegistry.getInstance().register(shoppingList));
        }
    }
}
