package com.lanvavio.arch.tools;

/**
 * Stand-in for the framework's key decoder. The key the app hands in stays hidden: this build
 * decodes nothing and gives no key back, so the store stand-in
 * ({@link com.lanvavio.arch.billing.PlayStoreConnection}) works without one.
 */
public final class KeyDecoder {

    private KeyDecoder() {
    }

    /** Returns no key (null): nothing is decoded in this build. */
    public static String decode(String encoded, String salt) {
        return null;
    }
}
