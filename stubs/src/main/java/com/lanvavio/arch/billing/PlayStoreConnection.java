package com.lanvavio.arch.billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the framework's connection to the store's billing service. There is no store in this
 * build, so no purchase can be known: every product answers "not purchased" and the app keeps its
 * restricted mode (item limit, shop entry).
 */
public class PlayStoreConnection {

    private final Activity activity;
    private boolean debugLogging;
    private String logTag = PlayStoreConnection.class.getSimpleName();

    /** The public key would verify the store's signed answers; the stand-in gets none to verify. */
    public PlayStoreConnection(Activity activity, String publicKey) {
        this.activity = activity;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLogging = enable;
        if (tag != null) {
            logTag = tag;
        }
    }

    /** Whether the store reported a purchase of this product: never, without a store. */
    public boolean isPurchased(String sku) {
        if (debugLogging) {
            Log.d(logTag, String.format("%s not purchased (no store in this build, asked by %s)",
                    sku, activity.getClass().getSimpleName()));
        }
        return false;
    }

    /** Ends the connection; the stand-in holds nothing to release but its log switch. */
    public void dispose() {
        debugLogging = false;
    }
}
