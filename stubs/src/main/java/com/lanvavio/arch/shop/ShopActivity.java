package com.lanvavio.arch.shop;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.tools.vm.PlayStoreVM;

/**
 * Stand-in for the framework's shop screen. It lists the products of the store view model handed in
 * under "tag_shop_uuid" with their state as the store stand-in reports it ("not purchased"); nothing
 * can be bought in this build.
 */
public class ShopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uuid = getIntent().getStringExtra("tag_shop_uuid");
        PlayStoreVM store = uuid != null ? (PlayStoreVM) ObjectRegistry.getInstance().lookup(uuid) : null;

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Shop");
        title.setTextSize(20);
        content.addView(title);

        if (store != null) {
            for (String sku : store.getSkus()) {
                TextView product = new TextView(this);
                product.setText(String.format("%s: %s", sku, store.isSkuLicensed(sku) ? "purchased" : "not purchased"));
                content.addView(product);
            }
        }

        TextView note = new TextView(this);
        note.setText("Purchases are not available in this build.");
        content.addView(note);

        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());
        content.addView(close);

        setContentView(content);
    }
}
