package com.lanvavio.arch.tools.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.ViewModelListener;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.tools.mover.MoverFragment;
import com.lanvavio.arch.tools.vm.ItemMoverVM;
import com.lanvavio.psdmyhoard.R;

/**
 * The move bar shown while items are being moved: how many there are, and Cancel / OK buttons whose
 * clicks go to the activity's onButtonClick (the layout sets it). The activity tells the bar where
 * the user is (setDestination): OK is enabled unless the mover refuses that destination. The move
 * itself runs through the mover view model.
 */
public class ItemMoverFragment extends MoverFragment {

    private static final String TAG = "psdarch_mover_fragment";
    private static final String STATE_MOVER = "psdarch_mover_vm";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ViewModelListener moverListener = (vm, emitter) -> updateViews();

    private ItemMoverVM<?, ?> mover;
    private IViewModel<?> destination;
    private TextView infoView;
    private View okButton;
    private String savedMoverKey;

    public ItemMoverFragment() {
    }

    /** Shows the bar for this mover in the container view, reusing a bar that is already there. */
    public static void addToActivity(FragmentActivity activity, int containerId, ItemMoverVM mover) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ItemMoverFragment fragment = (ItemMoverFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ItemMoverFragment();
            fm.beginTransaction().add(containerId, fragment, TAG).commit();
        }
        fragment.setItemMover(mover);
    }

    public void setItemMover(ItemMoverVM<?, ?> itemMover) {
        if (mover != null) {
            mover.getNumberOfItemsText().removeViewModelListener(moverListener);
        }
        mover = itemMover;
        if (mover != null) {
            mover.getNumberOfItemsText().addViewModelListener(moverListener);
        }
        updateViews();
    }

    public ItemMoverVM getItemMoverVM() {
        return mover;
    }

    /** Where the user is now: the place the items would go. */
    public void setDestination(IViewModel<?> destination) {
        this.destination = destination;
        updateViews();
    }

    @Override
    public boolean hasSelection() {
        return mover != null && mover.getItems().size() > 0 && destination != null
                && mover.checkMove(destination) != null;
    }

    @Override
    public void move() {
        moveItemsTo(destination);
    }

    /** Moves the items to the destination; false when the mover refuses it or there is nothing to move. */
    public boolean moveItems(IViewModel<?> destination) {
        return mover != null && destination != null && mover.moveItems(destination);
    }

    /** Ends the move: the destination's views show its new content and the bar goes away. */
    public void finishMove(IViewModel<?> destination) {
        if (destination != null) {
            destination.notifyViewModelDirty();
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /** Moves the items there and ends the move; a refused move keeps the bar. */
    public void moveItemsTo(IViewModel<?> destination) {
        if (moveItems(destination)) {
            finishMove(destination);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && mover == null) {
            Object saved = ObjectRegistry.getInstance().remove(savedInstanceState.getString(STATE_MOVER));
            if (saved instanceof ItemMoverVM) {
                setItemMover((ItemMoverVM<?, ?>) saved);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.psdarch_fragment_item_mover, container, false);
        infoView = (TextView) view.findViewById(R.id.psdarch_mover_txt_info);
        okButton = view.findViewById(R.id.psdarch_btn_action_move_ok);
        updateViews();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (savedMoverKey != null) {
            ObjectRegistry.getInstance().remove(savedMoverKey);
        }
        savedMoverKey = mover != null ? ObjectRegistry.getInstance().register(mover) : null;
        outState.putString(STATE_MOVER, savedMoverKey);
    }

    @Override
    public void onDestroyView() {
        infoView = null;
        okButton = null;
        super.onDestroyView();
    }

    /** The bar going away for good (cancel, or the move done) ends the move: the mover forgets its items. */
    @Override
    public void onDestroy() {
        if (mover != null) {
            mover.getNumberOfItemsText().removeViewModelListener(moverListener);
            if (getActivity() == null || !getActivity().isChangingConfigurations()) {
                mover.clear();
            }
        }
        super.onDestroy();
    }

    private void updateViews() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(this::updateViews);
            return;
        }
        if (infoView != null) {
            infoView.setText(mover != null ? mover.getNumberOfItemsText().get() : null);
        }
        if (okButton != null) {
            okButton.setEnabled(mover != null && mover.getItems().size() > 0
                    && (destination == null || mover.checkMove(destination) != null));
        }
    }
}
