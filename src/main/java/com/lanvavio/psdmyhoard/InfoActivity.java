/*
 * About screen showing the product name with the installed version name. Its buttons close the
 * screen, open the license screen with that name and version, or open the vendor website in a
 * browser.
 */
package com.lanvavio.psdmyhoard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.arch.licenseActivity.LicenseActivity;

public class InfoActivity extends Activity
{
    String appVersion;
    String productName = "MyHoard";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        TextView txtAppName = this.findViewById(R.id.txt_appname_with_version);

        // If the package lookup fails, only the bare product name is shown and appVersion stays
        // null, which is what the license screen then receives.
        try
        {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtAppName.setText(String.format("%s V%s", productName, appVersion));
        }
        catch (Exception ex)
        {
            txtAppName.setText("MyHoard");
        }
    }

    public void onButtonClick(View view)
    {
        Intent browserIntent;

        switch (view.getId())
        {
            case R.id.psdarch_btn_cancel:
                finish();
                break;

            case R.id.btn_license_information:
                browserIntent = new Intent(this, LicenseActivity.class);
                browserIntent.putExtra("psdarch_license_activity_arg_product_name", productName);
                browserIntent.putExtra("psdarch_license_activity_arg_product_version", appVersion);

                startActivity(browserIntent);
                break;

            // Logo and link text share one handler, and both open the same site through
            // ACTION_VIEW.
            case R.id.psd_logo:
            case R.id.psd_url:
                browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://www.appvendor.example"));
                startActivity(browserIntent);
                break;

            default:
                break;
        }
    }
}
