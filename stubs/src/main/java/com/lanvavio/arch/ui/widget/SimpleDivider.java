package com.lanvavio.arch.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable below every row but the last, indented from the left by an optional inset, and
 * keeps an optional extra space between the rows.
 */
public class SimpleDivider extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int leftInset;
    private int space;

    public SimpleDivider(Context context, int drawableRes) {
        this(context, drawableRes, 0);
    }

    /** @param dimenRes left inset of the line (0: none) */
    public SimpleDivider(Context context, int drawableRes, int dimenRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        leftInset = dimenRes != 0 ? context.getResources().getDimensionPixelSize(dimenRes) : 0;
    }

    /** Extra space between two rows, added to the divider's height. */
    public void setSpaceRes(Context context, int dimenRes) {
        space = context.getResources().getDimensionPixelSize(dimenRes);
    }

    private int dividerHeight() {
        return Math.max(divider.getIntrinsicHeight(), 0);
    }

    private boolean isLast(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : dividerHeight() + space);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY()) + space / 2;
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(canvas);
        }
    }
}
