/*
 * Binds each row of a list backed by an ItemMoverVM, deciding whether the row's move icon appears.
 * The icon is shown, with a disabled-style move drawable and an inflated icon-in animation, only
 * when the row's model is non-null and the mover's source equals the parent view model of the
 * source given to the constructor. In every other case the icon is hidden.
 */
package com.lanvavio.psdmyhoard;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavio.arch.mvvm.android.ModelViewAdapter;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.tools.vm.ItemMoverVM;

public class ItemMoverAdapter extends ModelViewAdapter<Object, ItemMoverVM>
{
    public ItemMoverAdapter(Context context, IViewModel source, Integer layoutID)
    {
        super();

        // Layout id and binder are assigned as fields after the no-argument super constructor; the
        // binder captures context and source from the constructor arguments.
        layoutId = layoutID;
        itemBinder = new ModelViewAdapter.ItemBinder<Object, ItemMoverVM>()
        {
            @Override
            public void bind(int i, Object o, ItemMoverVM itemMoverVM, View itemView, ViewGroup viewGroup)
            {
                if (itemMoverVM != null)
                {
                    ImageView moveImage = itemView.findViewById(R.id.container_action_item);

                    // The row model is read from the mover's own item list at position i, not from
                    // the o argument the adapter supplies.
                    Object model = itemMoverVM.getItems().get(i);

                    if (model == null)
                    {
                        moveImage.setVisibility(View.GONE);
                    }
                    else if ((source != null) && (itemMoverVM.getSource().equals((source.getParentViewModel()))))
                    {
                        Drawable destinationMoveDrawable = ContextCompat.getDrawable(context, R.drawable.ic_move_dark_disabled);

                        // A fresh animator is inflated on every bind, so each rebind of a matching
                        // row replays the icon-in animation.
                        Animator animator = AnimatorInflater.loadAnimator(context, R.animator.fab_animate_icon_in);

                        moveImage.setImageDrawable(destinationMoveDrawable);

                        animator.setTarget(moveImage);
                        animator.start();

                        moveImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Both the null-model and the non-matching branches set GONE explicitly,
                        // so the icon never keeps a VISIBLE state from an earlier bind.
                        moveImage.setVisibility(View.GONE);
                    }
                }
            }
        };
    }
}
