package com.lanvavio.arch.tools.vm;

import com.lanvavio.arch.billing.PlayStoreConnection;

/**
 * Stand-in for the framework's store view model (billing): it asks the stand-in store connection,
 * which knows no purchase, so every product stays unlicensed and the app keeps its restricted mode.
 */
public class PlayStoreVM {

    private final PlayStoreConnection connection;
    private final String[] skus;

    public PlayStoreVM(PlayStoreConnection connection, String[] skus) {
        this.connection = connection;
        this.skus = skus != null ? skus.clone() : new String[0];
    }

    public String[] getSkus() {
        return skus.clone();
    }

    /** Whether the product was bought: the connection's answer (the stand-in store says no). */
    public boolean isSkuLicensed(String sku) {
        return connection != null && connection.isPurchased(sku);
    }

    public void dispose() {
        if (connection != null) {
            connection.dispose();
        }
    }
}
