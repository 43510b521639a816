/*
 * Shows a scrolling screen with the product name and version read from the starting intent, a
 * fixed list of library licences, and an OK button that finishes the activity.
 */
package com.lanvavio.arch.licenseActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the framework's licence screen: it names the product and version handed in and the
 * licences of the libraries this build contains.
 */
public class LicenseActivity extends Activity {

    private static final String[][] LIBRARIES = {
            {"Android Support Library", "Apache License 2.0"},
            {"RxJava", "Apache License 2.0"},
            {"RxAndroid", "Apache License 2.0"},
            {"Guava", "Apache License 2.0"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String name = getIntent().getStringExtra("psdarch_license_activity_arg_product_name");
        String version = getIntent().getStringExtra("psdarch_license_activity_arg_product_version");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView product = new TextView(this);
        product.setTextSize(20);
        product.setText(String.format("%s %s", name != null ? name : "", version != null ? version : "").trim());
        content.addView(product);

        StringBuilder text = new StringBuilder("Contains:\n");
        for (String[] library : LIBRARIES) {
            text.append(String.format("%s (%s)\n", library[0], library[1]));
        }
        text.append("Apache License 2.0: http://www.apache.org/licenses/LICENSE-2.0");
        TextView licences = new TextView(this);
        licences.setText(text);
        content.addView(licences);

        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());
        content.addView(close);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
    }
}
