package com.lanvavio.arch.tools.mover;

import android.support.v4.app.Fragment;

/** The bar of a move in progress: something is picked to move somewhere, and move() does it. */
public abstract class MoverFragment extends Fragment {

    /** Whether there is something to move and a destination that takes it. */
    public abstract boolean hasSelection();

    /** Moves the picked items to the destination. */
    public abstract void move();
}
