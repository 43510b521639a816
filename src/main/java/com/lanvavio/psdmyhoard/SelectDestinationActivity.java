/*
 * Lets the user browse containers to pick a destination for a set of shopping-list items and then
 * moves them there. onCreate receives or restores the items, an ItemCountVM and a start container,
 * walks parents up to the root path to seed the breadcrumb fragment, and shows that container.
 * onContainerSelected swaps the main area between a container list and a stock definition list and
 * rechecks whether moving is allowed. The move button runs StockMover in the background and
 * streams planned pairs into an ItemsMovedDialog. Objects survive recreation through
 * ObjectRegistry keys.
 */
package com.lanvavio.psdmyhoard;

import io.reactivex.Observer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.View;


import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.psdmyhoard.container.ContainerListFragment;
import com.lanvavio.psdmyhoard.container.ContainerPathFragment;
import com.lanvavio.psdmyhoard.shoppingList.SimpleShoppingListItemsFragment;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionListFragment;
import com.lanvavio.psdmyhoard.tasks.StockMover;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.ItemCountVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import java.util.LinkedList;
import java.util.List;

public class SelectDestinationActivity extends MVVMActivity
        implements ContainerPathFragment.ContainerSelectListener,
                    ContainerListFragment.ContainerOpenListener,
                    StockDefinitionListFragment.OnStockDefinitionSelectedListener
{
    /**
     * Items handed over through the ObjectRegistry or restored after recreation; the same list
     * view model feeds the items fragment, the mover and the moved dialog.
     */
    private ListViewModel<ShoppingListItem> itemsToMove;
    /**
     * Type counts for the items to move; its canMove value drives the move button's enabled state.
     */
    private ItemCountVM itemCount;
    /**
     * Currently selected container; it is the start point in onCreate and is saved in
     * onSaveInstanceState.
     */
    private ContainerVM destination;
    private ViewModelBinder<ItemCountVM> itemCountBinder;

    /**
     * Selecting a stock definition while choosing a destination has no effect.
     */
    @Override
    public void onStockDefinitionSelected(StockDefinitionVM item)
    {
    }

    @Override
    public void onContainerSelected(ContainerVM container)
    {
        // Stored directly, outside the UI-thread runnable below.
        this.destination = container;

        // Fragment work goes to the UI thread; runOnUiThread runs it at once when already on that
        // thread.
        runOnUiThread(() ->
        {
            // Both lists are found by tag and the path fragment by id, so existing instances are
            // reused across selections.
            StockDefinitionListFragment itemListFragment = (StockDefinitionListFragment) getSupportFragmentManager().findFragmentByTag("item_list_fragment");
            ContainerPathFragment pathFragment = (ContainerPathFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
            ContainerListFragment containerListFragment = (ContainerListFragment)
                    getSupportFragmentManager().findFragmentByTag("container_list_fragment");

            // A leaf container that holds items shows its stock definitions; a null container, an
            // empty leaf or one with sub-containers shows the container list instead.
            if (container != null && !container.hasSubContainers() && !container.isEmpty())
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (itemListFragment == null)
                {
                    itemListFragment = new StockDefinitionListFragment();
                }

                // The container list's removal goes into the same transaction as the item list's
                // add, so Back can bring it back.
                if (containerListFragment != null && containerListFragment.isAdded())
                {
                    transaction.remove(containerListFragment);
                }

                if (!itemListFragment.isAdded())
                {
                    transaction.add(R.id.main_content, itemListFragment, "item_list_fragment").addToBackStack(null).commit();
                }

                // The definition list gets the container's item view models and the container is
                // appended to the breadcrumb path.
                itemListFragment.updateItems(container.getItemVMs());

                pathFragment.pushContainer(container.getModel());
            }
            else
            {
                if (containerListFragment == null)
                {
                    containerListFragment = new ContainerListFragment();
                }

                // setContainer is called even with a null container; the path only grows when it
                // returns true and the container is non-null.
                if (containerListFragment.setContainer(container) && container != null)
                {
                    pathFragment.pushContainer(container.getModel());
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (itemListFragment != null && itemListFragment.isAdded())
                {
                    transaction.remove(itemListFragment);
                }

                if (!containerListFragment.isAdded())
                {
                    transaction.add(R.id.main_content, containerListFragment, "container_list_fragment").addToBackStack(null).commit();
                }
            }

            // Whichever branch ran, move permission is checked against the path's last container,
            // which is not the selected one when the path was not extended.
            itemCount.checkCanMove(pathFragment.getLastContainer());

        });
    }

    @Override
    protected void doViewToVMMapping()
    {
        super.doViewToVMMapping();

        // Bind view model to activity view.
        View v = findViewById(R.id.activity_select_destination);

        // Count views and the move button are bound only when both the root view and itemCount
        // exist.
        if ((v != null) && (itemCount != null))
        {
            itemCountBinder = new ViewModelBinder<>(this, v, itemCount);
            itemCountBinder.bindView(Integer.class, R.id.txt_item_food_cnt, vm ->
            {
                return vm.getFoodItemsCount();
            });
            itemCountBinder.bindView(Integer.class, R.id.txt_item_beverage_cnt, vm ->
            {
                return vm.getBeverageItemsCount();
            });
            itemCountBinder.bindView(Integer.class, R.id.txt_item_nonfood_cnt, vm ->
            {
                return vm.getNonFoodItemCount();
            });

            // The move button is enabled only while the count view model's canMove value is true.
            itemCountBinder.bindEnabled(R.id.btn_move_items, vm ->
            {
                return vm.getCanMove();
            });

            SimpleShoppingListItemsFragment fragment = (SimpleShoppingListItemsFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_simple_shopping_list_items);

            // The embedded list fragment shows the same items view model that the mover and dialog
            // later receive.
            fragment.setItems(itemsToMove);
        }
    }

    @Override
    public void openContainer(ContainerVM container)
    {
        // Opening a container from the list takes the same route as selecting it in the path
        // fragment.
        onContainerSelected(container);
    }

    public void onButtonClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_move_items:
            {
                // Retrieve current destination container
                ContainerPathFragment pathFragment = (ContainerPathFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);
                // The destination is the last container on the breadcrumb path, not the
                // destination field.
                Container container = pathFragment.getLastContainer();

                // The button is disabled at once so a second tap cannot start another plan while
                // this one runs.
                v.setEnabled(false);

                // Plan moves in the background and report them in the moved dialog
                StockMover.planMoves(getPersistenceManager(), container, itemsToMove)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer()
                        {
                            // Created in onSubscribe, which RxJava calls before onNext, onError or
                            // onComplete; planMoves runs on the io scheduler and those callbacks
                            // arrive on the main thread.
                            ItemsMovedDialog movedDialog;

                            @Override
                            public void onError(Throwable e)
                            {
                                // After logging, the dialog closes without marking the move done;
                                // the expiry alarm and the configuration stay as they were.
                                e.printStackTrace();

                                movedDialog.dismiss();
                            }

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d)
                            {
                                // Cancel notification of Expiry service
                                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                                // The expiry notification is cleared as soon as the move starts.
                                nm.cancel(ExpiryService.notificationId);

                                // Create moved dialog
                                movedDialog = ItemsMovedDialog.newInstance(SelectDestinationActivity.this, container, itemsToMove);

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                                movedDialog.show(ft, "dialog");
                            }

                            @Override
                            public void onComplete()
                            {
                                StockDefinitionListFragment listFragment = (StockDefinitionListFragment)getSupportFragmentManager().findFragmentByTag("item_list_fragment");

                                // Once every batch has arrived, the dialog's model is marked as
                                // moved.
                                movedDialog.getModel().getMoved().set(true);

                                StoreManagerConfiguration config = getPersistenceManager().loadFirst(StoreManagerConfiguration.class);

                                // The stored alarm is cleared and the configuration flagged dirty
                                // before it is saved.
                                config.setExpiryServiceAlarm(null);

                                config.getDbId().setDirty();

                                getPersistenceManager().save(config);
                            }

                            public void addDefinitions(List<Pair<StockItem, StockDefinition>> definitions)
                            {
                                movedDialog.addDefinitions(definitions);
                            }

                            @Override
                            public void onNext(Object value)
                            {
                                // The observer is untyped, so each emitted value is cast to a list
                                // of stock item and definition pairs and forwarded to the dialog
                                // as it arrives.
                                addDefinitions((List<Pair<StockItem, StockDefinition>>)value);
                            }
                        });

                break;
            }

            case R.id.psdarch_btn_cancel:
            {
                // The caller gets RESULT_CANCELED from Cancel and RESULT_OK with an empty Intent
                // from OK. No other data is returned.
                setResult(RESULT_CANCELED);
                finish();
                break;
            }

            case R.id.psdarch_btn_ok:
            {
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Show layout
        setContentView(R.layout.activity_select_destination);

        MVVM mvvm = getPersistenceManager().getMVVM();

        Bundle extras = getIntent().getExtras();

        // Extras are read only on a fresh start; after recreation the saved-state branch supplies
        // the same three objects.
        if ((savedInstanceState == null) && (extras != null))
        {
            List<ShoppingListItem> items;

            // The items list is passed as an ObjectRegistry key, not parcelled, and is looked up
            // here.
            items = (List<ShoppingListItem>)ObjectRegistry.getInstance().lookup(extras.getString("tag_items_to_move"));

            String destinationModelId = extras.getString("tag_selected_dst");

            // Without a destination key, destination stays null and the first stored container is
            // used further down.
            destination = (destinationModelId != null) ? mvvm.createVM(ObjectRegistry.getInstance().lookup(destinationModelId)) : null;

            itemCount = new ItemCountVM(items);

            itemsToMove = new ListViewModel<>(mvvm, ShoppingListItem.class, ShoppingListItemVM.class, items);
        }

        if (savedInstanceState != null)
        {
            // Keys written in onSaveInstanceState map back to the same container, count and items
            // objects.
            String containerKey = savedInstanceState.getString("key_select_dst_activity_container");
            destination = mvvm.createVM(ObjectRegistry.getInstance().lookup(containerKey));

            String itemCountKey = savedInstanceState.getString("key_select_dst_activity_dst_vm");
            itemCount = (ItemCountVM)ObjectRegistry.getInstance().lookup(itemCountKey);

            String itemsToMoveKey = savedInstanceState.getString("key_select_dst_activity_items_to_move_vm");
            itemsToMove = (ListViewModel<ShoppingListItem>)ObjectRegistry.getInstance().lookup(itemsToMoveKey);
        }

        // Load container to select from database
        ContainerPathFragment pathFragment = (ContainerPathFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_path);

        LinkedList<Container> containerPath = new LinkedList<>();

        // With no destination from extras or saved state, the first container loaded from
        // persistence becomes the start.
        if (destination == null)
        {
            destination = getPersistenceManager().getMVVM().createVM(getPersistenceManager().loadFirst(Container.class));
        }

        containerPath.addLast(destination.getModel());

        Container container = destination.getModel();

        // Parents are prepended until the first element's path is "/", so a container two levels
        // deep yields root, parent, container.
        while (!containerPath.get(0).getPath().equals("/"))
        {
            container = getPersistenceManager().loadParent(Container.class, container);
            containerPath.addFirst(container);
        }

        // The path fragment gets the front of the list as root and the whole list as breadcrumb.
        pathFragment.setRootContainer(containerPath.getFirst());
        pathFragment.setPath(containerPath);

        // Init container list
        onContainerSelected(destination);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Each object is registered and only its key string is stored; onCreate looks the objects
        // up again by these keys.
        outState.putString("key_select_dst_activity_container", ObjectRegistry.getInstance().register(destination.getModel()));
        outState.putString("key_select_dst_activity_dst_vm", ObjectRegistry.getInstance().register(itemCount));
        outState.putString("key_select_dst_activity_items_to_move_vm", ObjectRegistry.getInstance().register(itemsToMove));
    }
}
