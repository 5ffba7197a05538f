/*
 * Shows the driver's stored profile and offers a manual update check. onCreate reads the name,
 * mobile number, vehicle name and number, and image address from UserLocalDAO, and the email from
 * Utils. Picasso loads the picture. Tapping the update text with a network connection runs
 * GetVersionCode, which reads the version shown on the app's store page and compares it with the
 * installed versionName. A newer store version opens the store listing. Back and Up both start
 * UserDashboard.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import org.jsoup.Jsoup;

public class Profile extends ActionBarActivity {

    private TextView mName;
    private TextView mMobile;
    private TextView mEmail;
    private TextView tvVehicleNameandNumber;
    private TextView tvVehicleNumber;
    private ImageView mProfilePic;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        mContext = this;

        mProfilePic = (ImageView) findViewById(R.id.imguser);
        mName = (TextView) findViewById(R.id.txtname);
        mMobile = (TextView) findViewById(R.id.txtmobile);
        mEmail = (TextView) findViewById(R.id.txtemail);
        tvVehicleNameandNumber = (TextView) findViewById(R.id.txtvehicleName);
        tvVehicleNumber = (TextView) findViewById(R.id.txtvehicleNumber);


        UserLocalDAO uldao = new UserLocalDAO(mContext);
        DriverProfileModel dpm = new DriverProfileModel();
        // The model built on the line above is replaced by whatever getUserInfo returns.
        dpm = uldao.getUserInfo();

        mName.setText(dpm.getName());
        mMobile.setText(dpm.getMobileNo());
        String email = Utils.getEmail(mContext);
        mEmail.setText(email);

        String vehicleName = dpm.getVehicleName();
        String vehilceNo = dpm.getVehicleNo();

        TextView tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        tvUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(mContext)) {
                    new GetVersionCode().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Check internet connection!", Toast.LENGTH_SHORT).show();
                }

            }

        });

        tvVehicleNameandNumber.setText(vehicleName);
        tvVehicleNumber.setText(vehilceNo);

        // The app icon is shown while the image loads and stays if loading fails.
        Picasso.with(mContext).load(dpm.getDriverImages()).placeholder(R.drawable.icon).error(R.drawable.icon).into(mProfilePic);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Profile");

        //Changing ActionBar from class or programatically..
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
        background.setTileModeX(Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(background);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        try {
            Intent in = new Intent(Profile.this, UserDashboard.class);
            startActivity(in);
            overridePendingTransition(-10, -10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    Intent in = new Intent(Profile.this, UserDashboard.class);
                    startActivity(in);
                    overridePendingTransition(-10, -10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                returnFlag = super.onOptionsItemSelected(item);
        }

        return returnFlag;
    }


    /**
     * Fetches the store page off the main thread and yields null on any failure.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;

            try {
                // Loads this package's store page with a 30-second timeout and takes the own text
                // of the first div marked itemprop=softwareVersion. If no such div exists, first()
                // gives null and ownText throws. The catch below swallows that and leaves
                // newVersion null.
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();

            } catch (Exception e) {
            }

            return newVersion;

        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty version ends the check with no message.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {

                // Stays "0" if the package lookup fails, so any positive store version then counts
                // as newer.
                String currentVersion = "0";
                try {
                    currentVersion = getPackageManager().getPackageInfo(
                            getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Versions are compared number by number, so "1.10" is above "1.9" and a missing
                // part counts as 0; a store text that is no such version shows nothing.
                String[] currentParts = currentVersion.split("\\.");
                String[] newParts = onlineVersion.trim().split("\\.");
                int compare = 0;
                try {
                    // The loop stops at the first part that differs. For example, installed
                    // "2.3.1" against store "2.4": index 0 compares 2 with 2, which is equal.
                    // Index 1 compares 3 with 4 and gives a negative result, which offers the
                    // update.
                    for (int i = 0; compare == 0 && i < Math.max(currentParts.length, newParts.length); i++) {
                        compare = Integer.compare(i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0,
                                i < newParts.length ? Integer.parseInt(newParts[i]) : 0);
                    }
                } catch (NumberFormatException e) {
                    return;
                }

                // A negative result means the installed version is lower. Equal or higher shows
                // "Already updated!".
                if (compare < 0) {
                    Toast.makeText(getApplicationContext(), "New version available for update!", Toast.LENGTH_SHORT).show();
                    String PACKAGE_NAME = getApplicationContext().getPackageName();

                    Intent intentdata = new Intent(Intent.ACTION_VIEW);
                    // The market scheme asks the device's store app to open this package's
                    // listing.
                    intentdata.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
                    startActivity(intentdata);

                } else {
                    Toast.makeText(getApplicationContext(), "Already updated!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
