/*
 * Lists stored shopping lists, and each row shows the list name and its beverage, food and
 * non-food item counts. Every resume sets a new QueryListViewModel over ShoppingList entities
 * before the base fragment resumes, and onDestroy disposes that list. A row tap, or the edit
 * action with one selected row, hands that row's ShoppingListVM to the host activity through
 * ItemSelectListener. The delete action removes the selected rows and commits.
 */
package com.lanvavio.psdmyhoard.shoppingList;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.arch.ui.widget.EditableTitleDialogTitlebar;
import com.lanvavio.arch.ui.widget.SimpleDivider;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.container.ContainerEditActivity;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListVM;

/**
 *  A fragment class that contains the current shopping list configuration.
 */
public class ShoppingListFragment extends AbstractGenericListFragment<ShoppingList,ShoppingListVM> {
    /**
     * The host activity must implement this, since both the row click and the edit action cast
     * getActivity() to it, which throws ClassCastException otherwise.
     */
    public interface ItemSelectListener{
        public void onItemSelected(ShoppingListVM item);
    }
    public class ShoppingListHolder extends ViewModelListAdapter.ViewHolder<ShoppingList> {
        TextView nameText;
        TextView beverageCountText;
        TextView foodCountText;
        TextView nonFoodCountText;

        public ShoppingListHolder(ViewGroup parent, int layoutId)
        {
            super(parent, layoutId);
            View itemView = getView();

            nameText = (TextView) itemView.findViewById(R.id.shopping_list_item_name);
            beverageCountText = (TextView) itemView.findViewById(R.id.txt_item_beverage_cnt);
            foodCountText = (TextView) itemView.findViewById(R.id.txt_item_food_cnt);
            nonFoodCountText = (TextView) itemView.findViewById(R.id.txt_item_nonfood_cnt);
        }

        @Override
        public void bind(ViewModelListAdapter adapter, ShoppingList item) {
            super.bind(adapter,item);

            nameText.setText(item.getName());
            // Counts are turned into text first because TextView.setText(int) would treat an int
            // as a string resource id; a count of 3 becomes "3".
            String beverageCnt = new Integer(item.getBeverageItemsCount()).toString();
            beverageCountText.setText(beverageCnt);
            String foodCnt = new Integer(item.getFoodItemsCount()).toString();
            foodCountText.setText(foodCnt);
            String nonFoodCnt = new Integer(item.getNonFoodItemsCount()).toString();
            nonFoodCountText.setText(nonFoodCnt);
        }
    }

    @Override
    public void updateParent(ComplexViewModel<?> parentObservable)
    {
    }

    /**
     * Contextual action bar with delete and edit actions, installed on the adapter in
     * configureAdapter.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.shoppinglist_context, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean retVal = false;
            Intent intent = null;
            switch (item.getItemId()) {
                case R.id.menu_del_shopping_list:
                    // Rows whose selection flag is true are removed, then commit() runs once for
                    // the whole batch.
                    SparseBooleanArray elements = getAdapter().getSelectedPositions();
                    for(int i=0;i<elements.size();i++)
                    {
                        int pos = elements.keyAt(i);
                        if(elements.valueAt(i)) {
                            getItems().remove(pos);
                        }
                    }

                    getItems().commit();

                    mode.finish(); // Action picked, so close the CAB
                    retVal = true;
                    break;
                case R.id.menu_edit_shopping_list:
                    intent = new Intent(getActivity(), ContainerEditActivity.class);

                    // SparseBooleanArray keeps keys in ascending order, so keyAt(0) is the lowest
                    // selected position. The long-click listener enables this action only when
                    // exactly one row is selected, which makes that row the chosen list.
                    elements = getAdapter().getSelectedPositions();
                    ShoppingListVM list = getItems().getViewModel(elements.keyAt(0));

                    ItemSelectListener listener = (ItemSelectListener) getActivity();
                    listener.onItemSelected(list);

                    mode.finish(); // Action picked, so close the CAB
                    retVal = true;
                    break;
                default:
                    retVal = false;
            }
            return retVal;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void configureAdapter(ViewModelListAdapter<ShoppingList,ShoppingListVM> adapter, Bundle savedInstanceState)
    {
        adapter.setOnItemClickListener((view,position) -> {
            ShoppingListVM list = getItems().getViewModel(position);

            ItemSelectListener listener = (ItemSelectListener) getActivity();
            listener.onItemSelected(list);
        });

        // Enable editing only while exactly one list is selected
        adapter.setOnItemLongClickListener(new ViewModelListAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // No menu is updated while getActionMode() returns null. Selecting a second row
                // makes the count 2 and disables edit, and going back to one row enables it again.
                ActionMode actionMode = adapter.getActionMode();
                if ( actionMode != null ) {
                    MenuItem editItem = actionMode.getMenu().findItem(R.id.menu_edit_shopping_list);
                    editItem.setEnabled(adapter.getSelectedItemCount() == 1);
                }
                return true;
            }
        });

        adapter.setActionModeCallback(actionModeCallback);
    }

    @Override
    public ViewModelListAdapter.ViewHolderFactory<ShoppingList> getVhFactory()
    {
        return new ViewModelListAdapter.ViewHolderFactory<ShoppingList>() {
            @Override
            public ViewModelListAdapter.ViewHolder createViewHolder(ViewGroup parent) {
                return new ShoppingListHolder(parent, R.layout.shopping_list_container_item);
            }
        };
    }

    @Override
    public String getInstanceStateTag() {
        // Do not return any tag
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater,container,savedInstanceState);

        // The divider is inset by the keyline1 dimension.
        getListView().addItemDecoration(new SimpleDivider(getActivity(), R.drawable.psdarch_simple_divider, R.dimen.keyline1));

        return rootView;
    }

    /**
     * The list view model is disposed before the base fragment's own teardown.
     */
    @Override
    public void onDestroy()
    {
        getItems().dispose();

        super.onDestroy();
    }

    /**
     * The header bar and extra header lookups are null-checked, so a host activity without them is
     * tolerated.
     */
    @Override
    public void onResume()
    {
        EditableTitleDialogTitlebar titleBar = (EditableTitleDialogTitlebar) getActivity().findViewById(R.id.headerbar);
        if ( titleBar != null ) {
            titleBar.setTitle(getString(R.string.title_activity_shopping_list));
            titleBar.setTitleIconVisibility(View.GONE);
            titleBar.setCancelVisibility(View.VISIBLE);
            titleBar.setOKVisibility(View.GONE);
        }

        View extraFiller = getActivity().findViewById(R.id.shopping_list_content_extra_header);
        if ( extraFiller != null )
            extraFiller.setVisibility(View.GONE);

        // A new QueryListViewModel is set on every resume, and setItems runs before
        // super.onResume, so the base fragment resumes with the new list already set.
        com.lanvavio.arch.db.ItemLoader itemLoader = new com.lanvavio.arch.db.ItemLoader<>(getDefaultPM());
        setItems(new com.lanvavio.arch.mvvm.vm.QueryListViewModel<>(getDefaultPM(), ShoppingList.class, ShoppingListVM.class, itemLoader));

        super.onResume();
    }

}
