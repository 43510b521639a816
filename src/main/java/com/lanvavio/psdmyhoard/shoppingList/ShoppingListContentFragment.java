/*
 * Shows the items of one shopping list in one of two modes. In edit mode the list is the shopping
 * list's food, beverage and non-food lists combined. In cleanup mode it comes from two queries:
 * items ordered by destination, then items with no destination. Selecting rows starts a contextual
 * action mode that can delete items, open the stock definition editor for a single item or, in
 * cleanup mode, move the selected items through a destination picker. Stock definitions pushed
 * into stockDefSubject are debounced and committed on an IO thread, with pendingLoads and
 * commitPendingSubject telling the edit action when it may proceed.
 */
package com.lanvavio.psdmyhoard.shoppingList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavio.arch.mvvm.android.ViewModelBinder;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.adapter.RowAdapter;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.arch.ui.widget.EditableTitleDialogTitlebar;
import com.lanvavio.arch.ui.widget.Fab;
import com.lanvavio.arch.ui.widget.SimpleDivider;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.SelectDestinationActivity;
import com.lanvavio.psdmyhoard.TypedItemAdapter;
import com.lanvavio.psdmyhoard.ItemMoverAdapter;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionEditActivity;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.MissingItem;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.TypeHelper;
import com.lanvavio.psdstoremanagerentities.db.ShoppingListAllItemsOrderedByDestination;
import com.lanvavio.psdstoremanagerentities.db.ShoppingListAllItemsWithoutDstQueryBuilder;
import com.lanvavio.psdstoremanagerentities.vm.ItemCountVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ShoppingListContentFragment extends
		AbstractGenericListFragment<ShoppingListItem, ShoppingListItemVM> {

	/**
	 * Current shopping list; setShoppingList replaces it and rebuilds countVM and items for it.
	 */
	private ShoppingListVM shoppingListVM;

	/**
	 * Per-type item counts shown in the extra header; disposed and recreated on every
	 * setShoppingList call and disposed again in onDestroy.
	 */
	private ItemCountVM countVM;

	private RowAdapter<Object, ItemMoverVM> itemMover;

	/**
	 * List model currently handed to the base class; every path that replaces it disposes the old
	 * one first.
	 */
	private ListViewModel items = null;

	private ViewModelBinder<ItemCountVM> countBinder;

	/**
	 * Text typed into the title dialog. Non-null means a dialog is open or must be reopened:
	 * onResume shows it again, and every close path of the dialog sets it back to null.
	 */
	private String editedName = null;

	/**
	 * Commits started by the debounced pipeline in onStart but not yet finished; the pipeline adds
	 * 1 before a commit and subtracts 1 after it, so 0 means nothing is pending.
	 */
	private AtomicInteger pendingLoads = new AtomicInteger(0);

	/**
	 * Created in onStart, disposed and set to null in onStop; onCreate also uses its null state to
	 * decide whether to create stockDefSubject.
	 */
	private Disposable debounceSubscription = null;

	/**
	 * BehaviorSubject replays its latest value to each new subscriber, so resubscribing in onStart
	 * delivers the last stock definition again.
	 */
	private io.reactivex.subjects.BehaviorSubject<StockDefinitionVM> stockDefSubject = null;

	/**
	 * True while a debounced commit runs, false once pendingLoads is back to 0; onCreate seeds it
	 * with false so subscribers always get a current value at once.
	 */
	private io.reactivex.subjects.BehaviorSubject<Boolean> commitPendingSubject = null;

	/**
	 * Serialises commitStockDefinition so two stock definition commits never overlap.
	 */
	private Object commitLock = new Object();

	/**
	 * True selects edit mode, false cleanup mode; saved and restored through the instance state.
	 */
	private boolean editMode = true;

	/**
	 * Installed on the adapter in configureAdapter; drives the contextual bar shown while rows are
	 * selected.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Kept so repeated taps on the edit item subscribe only once; disposed when the action
		// mode ends.
		Disposable editSubscription = null;

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.shoppinglistcontent_context, menu);

			// The mode switch and the main FAB are hidden while selecting; onDestroyActionMode
			// shows both again.
			getActivity().findViewById(R.id.btn_mode_switch).setVisibility(View.INVISIBLE);

			getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

			// The layout may not contain this FAB, hence the null check before it is used.
			Fab fab = (Fab)getActivity().findViewById(R.id.psdarch_list_fab);

			// Init Move-Fab
			if(!isEditMode() && fab != null) {
				// The move FAB is set up only in cleanup mode.
				Drawable image = ContextCompat.getDrawable(getActivity(), R.drawable.ic_move);
				fab.getDefaultImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);

				fab.setDefaultDrawable(image);

				fab.setOnClickListener(v -> {
					SparseBooleanArray checkedItems = getAdapter().getSelectedPositions();
					List<ShoppingListItem> itemsToMove = new ArrayList<>();

					// Each checked position adds its item; an unchecked entry removes that item
					// again.
					for (int i = 0; i < checkedItems.size(); i++) {
						int key = checkedItems.keyAt(i);
						boolean checked = checkedItems.valueAt(i);
						ShoppingListItem item = (ShoppingListItem) getItems().get(key);
						if (checked) {
							itemsToMove.add(item);
						} else {
							itemsToMove.remove(item);
						}
					}

					// The list is registered in ObjectRegistry and only its UUID travels in the
					// Intent.
					String itemsUuid = ObjectRegistry.getInstance().registerWithTag(itemsToMove, "tag_items_to_move");

					// The destination comes from static state in ShoppingListItemHolder and is
					// passed as a preselection only when one is set. It must be read here, because
					// this callback's onDestroyActionMode sets it to null.
					Container dst = ShoppingListItemHolder.getCurrentDestination();

					Intent i = new Intent(getActivity(), SelectDestinationActivity.class);
					if(dst != null) {
						i.putExtra("tag_selected_dst", ObjectRegistry.getInstance().registerWithTag(dst, "tag_selected_dst"));
					}

					// Lets the destination activity find the same persistence manager.
					i.putExtra("mvvm_pm", getPMUUID());
					i.putExtra("tag_items_to_move", itemsUuid);

					// Disable action-mode
					getAdapter().getActionMode().finish();

					// Request code 24 identifies the move request.
					startActivityForResult(i, 24);
				});

				// Show FAB!
				fab.setVisibility(View.VISIBLE);
			}

			// Returning true lets the action mode start.
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// The menu is not changed here; the item-checked listener in configureAdapter enables
			// or disables the edit item instead.
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;

			switch (item.getItemId()) {
				case R.id.menu_del_shopping_list_content:

					// Every checked position is removed from the list, then a single commit writes
					// all removals.
					SparseBooleanArray checkedItems = getAdapter().getSelectedPositions();

					for(int i = 0 ; i < checkedItems.size() ; i++) {
						int key = checkedItems.keyAt(i);

						boolean checked = checkedItems.valueAt(i);

						if(checked) {
							getItems().remove(key);
						}
					}

					getItems().commit();

					// Close the Action-Mode
					mode.finish();

					// Reload the shopping list
					shoppingListVM.reload();

					handled = true;
					break;
				case R.id.menu_edit_shopping_list_content:
					// Because commitPendingSubject is a BehaviorSubject, the subscriber gets the
					// current state at once. If false, the editor opens immediately. If true, the
					// saving dialog shows and the editor opens when the pipeline in onStart
					// publishes false.
					if(editSubscription == null) {
						editSubscription = commitPendingSubject.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(commitPending -> {
							if (commitPending) {
								// Shows the dialog only while pendingLoads is non-zero.
								showSavingDialogIfPending();
							} else {
								hideLoadingIndicator();
								// openStockDefinitionEditor reads the first selected position, so
								// it runs before mode.finish().
								openStockDefinitionEditor();
								shoppingListVM.reload();
								mode.finish();
							}
						});
					}

					handled = true;
					break;
			}
			return handled;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Disposing here keeps a later "commit finished" signal from opening the editor after
			// the action mode is gone.
			if(editSubscription != null) {
				editSubscription.dispose();
				editSubscription = null;
			}


			// Hides the move FAB again if the layout has one.
			View fab = getActivity().findViewById(R.id.psdarch_list_fab);

			if (fab != null)
				fab.setVisibility(View.GONE);

			getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.btn_mode_switch).setVisibility(View.VISIBLE);
			// Clears the destination remembered by the row holders.
			ShoppingListItemHolder.setCurrentDestination(null);
		}
	};

	/**
	 * Builds the rename dialog. The EditText starts with editedName if set, otherwise with the
	 * current list name, and writes every change back to editedName. OK stores and commits the
	 * name and updates the titlebar. OK, cancel and dismiss all reset editedName, so onResume does
	 * not reopen the dialog.
	 */
	private AlertDialog.Builder createTitleDialog(EditableTitleDialogTitlebar titlebar) {
		Activity activity = getActivity();

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		FrameLayout container = new FrameLayout(activity);
		final EditText input = new EditText(activity);

		Resources r = activity.getResources();

		// getDimension already returns pixels, and applyDimension with COMPLEX_UNIT_PX returns its
		// value unchanged. A raster2 of 16.0px gives px = 16, and fractions are cut off by the int
		// cast.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.raster2),
				r.getDisplayMetrics()
		);

		container.setPadding(px, 0, px, 0);

		// Restore edited value in the case of an orientation change
		if (editedName != null) {
			input.setText(editedName);
		}
		else {
			// Set default value
			input.setText(shoppingListVM.getNameVM().get());
		}

		// Remember edited value live so we can restore it after an orientation change
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the final text is kept; the other two watcher callbacks do nothing.
				editedName = s.toString();
			}
		});

		container.addView(input);

		alert.setTitle(R.string.shoppinglist_name);
		alert.setView(container);

		alert.setPositiveButton(R.string.psdarch_ok, (dialog, whichButton) -> {

			// The same text is written to the model, committed and shown in the titlebar.
			shoppingListVM.getNameVM().set(input.getText().toString());

			shoppingListVM.commit();

			titlebar.setTitle(input.getText().toString());

			editedName = null;

		});

		alert.setNegativeButton(R.string.psdarch_cancel, (dialog, whichButton) -> {
			editedName = null;
		});

		// Covers closing the dialog with back or by touching outside it.
		alert.setOnCancelListener(dialog -> editedName = null);

		// API 17 versions have this callback and others don't
		if (Build.VERSION.SDK_INT >= 17) {
			alert.setOnDismissListener(dialog -> editedName = null);
		}

		return alert;
	}

	/**
	 * Runs on the IO thread from the pipeline in onStart. It replenishes stock items and commits
	 * the definition under commitLock. Any exception is logged with its stack trace and turns the
	 * result into false. The pipeline decrements pendingLoads whatever this returns.
	 */
	private boolean commitStockDefinition(StockDefinitionVM vm) {
		boolean success = true;

		try {
			synchronized (commitLock) {
				Log.d(getClass().getName(), "Committing Stockdefinition!");

				vm.replenishStockItems();

				vm.commit();

				Log.d(getClass().getName(), "Committed Stockdefinition!");
			}

		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));

			Log.d(getClass().getName(), "Commiting Stockdefinition failed!");
			Log.d(getClass().getName(), errors.toString());

			success = false;
		}

		return success;
	}

	/**
	 * Opens the editor for the first selected row's stock definition. The edit item is enabled
	 * only when exactly one row is selected. The VM goes into ObjectRegistry and its UUID into the
	 * Intent; request code 20 is handled in onActivityResult.
	 */
	private void openStockDefinitionEditor() {
		Intent i = new Intent(getActivity(), StockDefinitionEditActivity.class);

		SparseBooleanArray checkedItems = getAdapter().getSelectedPositions();

		int key = checkedItems.keyAt(0);

		ShoppingListItemVM itemVM = getItems().getViewModel(key);

		StockDefinitionVM vm = itemVM.getStockDefVM();

		// Set current stockdefinition
		String uuid = ObjectRegistry.getInstance().register(vm);

		// Add the persistence-manager UUID to the Intent so we can get the PM in the target Activity
		i.putExtra("mvvm_pm", getPMUUID());

		// Add the current stockdefinition UUID to the Intent so the relevant stockdefinition can be found in the target Activity
		i.putExtra("tag_stockdefinition_uuid", uuid);

		startActivityForResult(i, 20);
	}

	/**
	 * Casts the host to ShoppingListActivity, so it needs that activity and an attached fragment.
	 */
	public void showSavingDialogIfPending() {
		if(pendingLoads.get() != 0) {

			((ShoppingListActivity) getActivity()).showSavingDialog();
		}
	}

	/**
	 * Order matters: the old list's instance state is forgotten, the list and countVM are
	 * replaced, and the new list's state is remembered. Items are rebuilt only when a default
	 * persistence manager exists. This always builds the edit-mode combined list; the cleanup-mode
	 * queries are built only in doViewToVMMapping.
	 */
	public void setShoppingList(ShoppingListVM shoppingList) {
		if (this.shoppingListVM != null)
			forgetInstanceState(this.shoppingListVM);

		this.shoppingListVM = shoppingList;

		if (countVM != null)
			countVM.dispose();

		countVM = new ItemCountVM(this.shoppingListVM);

		if(getDefaultPM() != null) {
			if (items != null) {
				items.dispose();
			}

			items = createItemsBinder();

			super.updateItems(items);
		}

		if (this.shoppingListVM != null)
			rememberInstanceState(this.shoppingListVM);
	}

	/**
	 * Wraps the stock definition in a new ShoppingListItemVM with its own fresh model. It adds the
	 * item to the beverage, food or non-food list, the first TypeHelper check that matches. If
	 * none matches, the item is added nowhere, but the list is still committed.
	 */
	public void addStockDefinition(final StockDefinitionVM stockDefVM) {
		ShoppingListItemVM itemVM = getDefaultPM().getMVVM().createVM(ShoppingListItem.class, new ShoppingListItem(new StockDefinition()));

		itemVM.setStockDefVM(stockDefVM);

		if(TypeHelper.isBeverage(stockDefVM)) {
			shoppingListVM.getBeverageItemsVM().add(itemVM);
		}
		else if(TypeHelper.isFood(stockDefVM)) {
			shoppingListVM.getFoodItemsVM().add(itemVM);
		}
		else if(TypeHelper.isNonFood(stockDefVM)) {
			shoppingListVM.getNonfoodItemsVM().add(itemVM);
		}


		shoppingListVM.commit();
	}

	/**
	 * invalidateOptionsMenu makes onPrepareOptionsMenu enable or disable the first two menu items
	 * for the new mode. The toast is posted on the main thread, and doViewToVMMapping rebuilds the
	 * item source for the mode.
	 */
	public void setEditMode(boolean edit) {
		this.editMode = edit;

		getActivity().invalidateOptionsMenu();

		Single.just(edit)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((Consumer<Boolean>) value -> {
					if(value) {
						Toast.makeText(getActivity(), R.string.toast_shopping_list_edit_mode_activated, Toast.LENGTH_LONG).show();
					} else {

						Toast.makeText(getActivity(), R.string.toast_shopping_list_cleanup_mode_activated, Toast.LENGTH_LONG).show();
					}
				});

		doViewToVMMapping();
	}

	/**
	 * Dismisses the saving dialog only when no commit is pending; the activity may be null once
	 * the fragment is detached.
	 */
	public void hideLoadingIndicator() {
		int pl = pendingLoads.get();

		if(pl == 0) {
			ShoppingListActivity activity = (ShoppingListActivity) getActivity();
			if (activity != null)
				activity.dismissSavingDialog();
		}
	}

	/**
	 * Concatenates the food, beverage and non-food lists in that order. The overrides report the
	 * shopping list's model field and the shopping list VM as parent, so the combined list is tied
	 * to that shopping list.
	 */
	protected com.lanvavio.arch.mvvm.vm.CombinedListViewModel<ShoppingListItem> createItemsBinder() {
		// Create Binder for displayed items

		return new com.lanvavio.arch.mvvm.vm.CombinedListViewModel<ShoppingListItem>(getDefaultPM().getMVVM(),
				shoppingListVM.getFoodItemsVM(),
				shoppingListVM.getBeverageItemsVM(),
				shoppingListVM.getNonfoodItemsVM()) {

			@Override
			public Field getModelField() {
				return shoppingListVM.getModelField();
			}

			@Override
			public com.lanvavio.arch.mvvm.vm.ComplexViewModel<?> getParentViewModel() {
				return shoppingListVM;
			}
		};
	}

	@Override
	public void configureAdapter(ViewModelListAdapter<ShoppingListItem, ShoppingListItemVM> adapter, Bundle savedInstanceState) {


		// The row layout is chosen by the type of each item's stock definition.
		adapter.addRowAdapter(new TypedItemAdapter<ShoppingListItem>(R.id.shopping_list_content_row, (ShoppingListItem item) -> item.getStockDef().getType()));

		// After recreation, reattaches the list VM restored by the base class, if there is one.
		if(savedInstanceState != null) {
			ShoppingListVM listVM = getViewModel(ShoppingList.class);

			if(listVM != null)
				setShoppingList(listVM);
		}

		// The edit item stays enabled only for exactly one selection; for example, two selected
		// rows disable it.
		adapter.setOnItemCheckedListener((view, position) -> {
			ActionMode mode = adapter.getActionMode();

			if (mode != null) {
				MenuItem item = mode.getMenu().findItem(R.id.menu_edit_shopping_list_content);

				// Enable edit-MenuItem only if one item is selected
				item.setEnabled(adapter.getSelectedItemCount() == 1);
			}

			return true;
		});

		adapter.setActionModeCallback(actionModeCallback);

		// Row adapter for the container row, working on the current item list.
		itemMover = new ItemMoverAdapter(getActivity(), getItems(), R.id.container_row);

		adapter.addRowAdapter(itemMover);
	}

	public io.reactivex.subjects.BehaviorSubject<StockDefinitionVM> getStockDefSubject() {
		return stockDefSubject;
	}

	/**
	 * Replaces items for the current mode, binds the count header and hands the new list to the
	 * base class before the base mapping runs.
	 */
	@Override
	protected void doViewToVMMapping() {
		if (items != null)
			items.dispose();

		if (isEditMode()) {

			items = createItemsBinder();

		} else {
			// Registers a single binder which provides the items ordered by Container-Description
			com.lanvavio.arch.db.query.Query query = new ShoppingListAllItemsOrderedByDestination().createQuery(getDefaultPM(), shoppingListVM.getModel());

			com.lanvavio.arch.mvvm.vm.QueryListViewModel itemsByDestination = new com.lanvavio.arch.mvvm.vm.QueryListViewModel<>(
					getDefaultPM(),
					query,
					ShoppingListItem.class,
					ShoppingListItemVM.class);

			// Registers a binder which provides all Items without Destination at the end of the list
			com.lanvavio.arch.db.query.Query queryWithoutDestination = new ShoppingListAllItemsWithoutDstQueryBuilder().createQuery(getDefaultPM(), shoppingListVM.getModel());

			com.lanvavio.arch.mvvm.vm.QueryListViewModel itemsBindingWithoutDestination = new com.lanvavio.arch.mvvm.vm.QueryListViewModel<>(
					getDefaultPM(),
					queryWithoutDestination,
					ShoppingListItem.class,
					ShoppingListItemVM.class);

			// Combine both binders so the items without destination come after the items with destination
			items = new com.lanvavio.arch.mvvm.vm.CombinedListViewModel<>(
					getDefaultPM().getMVVM(),
					itemsByDestination,
					itemsBindingWithoutDestination
			);
		}

		View header = getActivity().findViewById(R.id.shopping_list_content_extra_header);

		// The header is bound only when both the view and countVM exist; each TextView shows one
		// per-type count.
		if(header != null && countVM != null) {
			countBinder = new ViewModelBinder<ItemCountVM>(getMVVMActivity(), header, countVM);

			countBinder.bindView(Integer.class, R.id.txt_item_food_cnt, vm -> vm.getFoodItemsCount());
			countBinder.bindView(Integer.class, R.id.txt_item_beverage_cnt, vm -> vm.getBeverageItemsCount());
			countBinder.bindView(Integer.class, R.id.txt_item_nonfood_cnt, vm -> vm.getNonFoodItemCount());
		}

		super.setItems(items);

		super.doViewToVMMapping();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Each row is a ShoppingListItemHolder that gets this fragment, so rows can reach its subjects
	 * and mode.
	 */
	@Override
	public ViewModelListAdapter.ViewHolderFactory<ShoppingListItem> getVhFactory() {
		return new ViewModelListAdapter.ViewHolderFactory<ShoppingListItem>() {
			@Override
			public ViewModelListAdapter.ViewHolder createViewHolder(ViewGroup parent) {
				return new ShoppingListItemHolder(ShoppingListContentFragment.this, parent, R.layout.shopping_list_content_item);
			}
		};
	}

	/**
	 * Handles only RESULT_OK for request 20, and reads extras from data without a null check. If
	 * the unit of account changed, the definition is committed and every stock item gets the new
	 * weight and is saved. The shopping list is then reloaded by its id on an IO thread, and
	 * setShoppingList runs on the main thread with it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();

			switch(requestCode) {
				case 20:
					String editedStockDefUuid = extras.getString("tag_stockdefinition_uuid");

					final StockDefinitionVM editedStockDefVM = (StockDefinitionVM) ObjectRegistry.getInstance().lookup(editedStockDefUuid);

					if (editedStockDefVM != null) {

						if (editedStockDefVM.getUnitOfAccountVM().isDirty()) {
							// First, commit the changes that were made to stockdefinition

							editedStockDefVM.commit();

							ListViewModel<StockItem> stockItems = editedStockDefVM.getStockItems();

							for (int i = 0; i < stockItems.size(); i++) {
								StockItem stockItem = stockItems.get(i);

								// Every stock item of the definition gets the edited unit of
								// account as its weight.
								stockItem.setWeight(editedStockDefVM.getUnitOfAccountVM().getModel());

								stockItem.getDbId().setDirty();

								getDefaultPM().save(stockItem);
							}
						}

						RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.psdarch_recyclerview);

						// The list ignores input until the reloaded shopping list has been set.
						recyclerView.setEnabled(false);

						Observable.just(true).observeOn(io.reactivex.schedulers.Schedulers.io())
								.flatMap((Function<Boolean, ObservableSource<ShoppingListVM>>) value -> {
									editedStockDefVM.commit();

									// Reload the shopping list from the database
									ShoppingList shoppingList = getDefaultPM().load(ShoppingList.class, shoppingListVM.getModel().getDbId().getId());

									return Observable.just((ShoppingListVM)getDefaultPM().getMVVM().createVM(shoppingList));
								})
								.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(newShoppingList -> {
									setShoppingList(newShoppingList);

									recyclerView.setEnabled(true);
								});

					}
					break;


			}
		}
	}

	/**
	 * Restores the edited name and the mode, then removes their keys from the bundle. It rebuilds
	 * the list and count models from the restored list VM; setShoppingList replaces the countVM
	 * created just before it. It then makes sure both subjects exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			// Restore the edited name and the mode

			editedName = savedInstanceState.getString("key_shoppinglist_alert_dialog_value");

			editMode = savedInstanceState.getBoolean("key_shopping_mode_value");

			savedInstanceState.remove("key_shoppinglist_alert_dialog_value");

			savedInstanceState.remove("key_shopping_mode_value");

			ShoppingListVM listVM = getViewModel(ShoppingList.class);

			this.countVM = new ItemCountVM(listVM);

			setShoppingList(listVM);
		}

		// stockDefSubject is created only while no debounce subscription exists, which is the case
		// on the first onCreate.
		if (debounceSubscription == null) {
			stockDefSubject = io.reactivex.subjects.BehaviorSubject.create();
		}

		if (commitPendingSubject == null) {
			commitPendingSubject = io.reactivex.subjects.BehaviorSubject.create();
		}

		commitPendingSubject.onNext(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.shopping_list, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		getListView().addItemDecoration(new SimpleDivider(getActivity(), R.drawable.psdarch_simple_divider, R.dimen.keyline2));

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The count header stays bound to this view model until the fragment is destroyed.
		this.countVM.dispose();
	}

	/**
	 * Missing items falls through into the expired case with missingItemClass changed. Both
	 * replace the content with an ExpiredItemListFragment on the back stack, and the superclass
	 * still sees every selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class missingItemClass = ExpiredItem.class;

		switch (item.getItemId()) {
			case R.id.menu_add_missing_items_shopping_list_content:
				missingItemClass = MissingItem.class;

			case R.id.menu_add_expired_items_shopping_list_content:

				ExpiredItemListFragment newFragment = ExpiredItemListFragment.newInstance(true, missingItemClass);

				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.sl_activity_content, newFragment, "expired_items_list_fragment")
						.addToBackStack(null)
						.commit();

				break;

			// Other menu items are left to the superclass
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses item indices, so it depends on the order of the inflated menu items; both items are
	 * enabled only in edit mode.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(isEditMode()) {
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
		} else {
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Installs the titlebar as the action bar. A title tap seeds editedName with the current name
	 * and opens the rename dialog. A non-null editedName restored from saved state reopens the
	 * dialog. In cleanup mode the main FAB stays hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();

		final EditableTitleDialogTitlebar shoppingListTitleBar = (EditableTitleDialogTitlebar) getActivity().findViewById(R.id.headerbar);

		if (shoppingListTitleBar != null) {

			((AppCompatActivity)getActivity()).setSupportActionBar(shoppingListTitleBar);

			shoppingListTitleBar.setTitle(shoppingListVM.getNameVM().get());

			shoppingListTitleBar.setTitleIconVisibility(View.VISIBLE);
			shoppingListTitleBar.setCancelVisibility(View.VISIBLE);
			shoppingListTitleBar.setOKVisibility(View.GONE);

			shoppingListTitleBar.setOnTitleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editedName = shoppingListVM.getNameVM().get();

					AlertDialog.Builder alert = createTitleDialog(shoppingListTitleBar);

					alert.show();
				}
			});

			if (editedName != null) {
				AlertDialog.Builder alert = createTitleDialog(shoppingListTitleBar);

				alert.show();
			}
		}

		if(!editMode) {
			View fab = getActivity().findViewById(R.id.fab);

			if(fab != null)
				fab.setVisibility(View.GONE);
		}

		View header = getActivity().findViewById(R.id.shopping_list_content_extra_header);

		if(header != null) {
			header.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Commits a dirty shopping list, then saves the edited title and the mode under the keys
	 * onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(shoppingListVM.isDirty())
			shoppingListVM.commit();

		if (editedName != null) {
			outState.putString("key_shoppinglist_alert_dialog_value", editedName);
		}

		outState.putBoolean("key_shopping_mode_value", editMode);
	}

	/**
	 * Example: three stock definitions pushed within 250 ms yield only the last. The map step
	 * raises pendingLoads to 1, publishes true and commits. flatMap lowers the count to 0, the
	 * filter passes it, and the dialog is dismissed and false published. While the count is above
	 * 0, nothing is dismissed.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (debounceSubscription == null) {

			debounceSubscription = stockDefSubject
					.observeOn(io.reactivex.schedulers.Schedulers.io())
					.debounce(250, TimeUnit.MILLISECONDS)
					.map(stockDefinitionVM -> {
						Log.d(getClass().getName(), "debounced...");
						pendingLoads.addAndGet(1);

						commitPendingSubject.onNext(true);

						return commitStockDefinition(stockDefinitionVM);
					})
					.flatMap((Function<Boolean, ObservableSource<Integer>>) committed -> Observable.just(pendingLoads.addAndGet(-1)))
					.filter((io.reactivex.functions.Predicate<Integer>) count -> count == 0)
					.map(r -> {
						// Dismiss the saving dialog once all pending commits are done
						ShoppingListActivity activity = (ShoppingListActivity) getActivity();
						if (activity != null)
							activity.dismissSavingDialog();

						commitPendingSubject.onNext(false);
						return r;
					})
					.subscribe();
		}
	}

	/**
	 * Needs a prior onStart to have created the subscription. Nulling it lets the next onStart
	 * subscribe again.
	 */
	@Override
	public void onStop() {
		super.onStop();

		debounceSubscription.dispose();
		debounceSubscription = null;

		Log.d(getClass().getName(), "onStop finished.");
	}

    /**
     * The parent must be a ShoppingListVM; the cast fails for any other type.
     */
    @Override
    public void updateParent(final com.lanvavio.arch.mvvm.vm.ComplexViewModel<?> parent) {
        setShoppingList((ShoppingListVM) parent);
    }
}
