package com.lanvavio.arch.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Floating action button: a round frame (its background comes from the layout) with a centred
 * image and any child views of the layout. A click plays the default animator first; callers hook
 * their action to its end (getDefaultAnimator().addListener) or handle the click as usual.
 */
public class Fab extends FrameLayout {

    private final ImageView imageView;
    private final Animator defaultAnimator;

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ImageView(context);
        addView(imageView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setClickable(true);
        defaultAnimator = createPulse(this);
    }

    private static Animator createPulse(View target) {
        AnimatorSet pulse = new AnimatorSet();
        pulse.playTogether(
                ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 0.85f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 0.85f, 1f));
        pulse.setDuration(200);
        return pulse;
    }

    /** Played on every click; its end is where the app starts the button's action. */
    public Animator getDefaultAnimator() {
        return defaultAnimator;
    }

    public ImageView getDefaultImageView() {
        return imageView;
    }

    public void setDefaultDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public boolean performClick() {
        // A click while the animation still runs does not start the action a second time.
        if (!defaultAnimator.isRunning()) {
            defaultAnimator.start();
        }
        return super.performClick();
    }
}
