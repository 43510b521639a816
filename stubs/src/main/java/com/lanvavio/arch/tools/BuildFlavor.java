package com.lanvavio.arch.tools;

/**
 * Stand-in for the framework's build flavour switch. This build is a restricted build: the item
 * limit (15 stock definitions) and the shop stay in force, since no licence check can pass here.
 */
public final class BuildFlavor {

    private BuildFlavor() {
    }

    /** Unrestricted builds skip the item limit and the shop; this build is restricted. */
    public static boolean isUnrestricted() {
        return false;
    }
}
