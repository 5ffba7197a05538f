/*
 * Startup screen that waits for a first location fix and then routes the driver. onCreate resets
 * "mode" to "all" in "myPrefs" and reads the saved booking ID. It starts MyLocation with this
 * activity as its callback, offers the location settings if location is off, and reads the store
 * version on a separate thread. gotLocation saves the coordinates, checks registration through
 * UserLocalDAO, then opens HomeActivity, LocationDashboard with the saved booking, or
 * UserDashboard, and finishes. The other location callbacks do nothing, so without a fix the
 * screen stays until it is left.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.widget.MyLocation;

import org.jsoup.Jsoup;

public class SplashScreen extends Activity implements MyLocation.LocationResult {


    private TextView txtLoading;
    private MyLocation mMylocationService;
    private Location mLastLocation;
    private SharedPreferences myPrefs;
    private SharedPreferences.Editor editor;
    private Context mContext;
    private SharedPreferences.Editor editorIns;
    private SharedPreferences insPref;
    private SharedPreferences.Editor globalEditor;
    private SharedPreferences globalStatus;
    BookingDataModel bdm;
    String newVersion;

    /**
     * Package ID put into the store page address for the version read.
     */
    String APPPACKAGE = "com.daltavel.taxiSum.driver";

    /**
     * Read from "bookingid" in "myPrefs", 0 if absent. For a registered driver it chooses between
     * LocationDashboard and UserDashboard.
     */
    int bookingId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        // Loads the app's secondary dex files so classes outside the main one can be used.
        MultiDex.install(this);

        mContext = this;
        myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

        // This editor is kept as a field and reused in gotLocation to save the coordinates. commit
        // writes at once.
        editor = myPrefs.edit();
        editor.putString("mode", "all");
        editor.commit();

        mMylocationService = new MyLocation(mContext);
        // Fixes come back through the LocationResult methods this activity implements.
        mMylocationService.initialize(this);


        bookingId = myPrefs.getInt("bookingid", 0);

        if (!Utils.isLocationEnabled(this.getApplicationContext())) {
            locationDialog();
        }

        insPref = getSharedPreferences("INS", Context.MODE_PRIVATE);
        editorIns = insPref.edit();
        // Each start writes false under "Keyss" in "INS", so the read on the next line gives
        // false.
        editorIns.putBoolean("Keyss", false).commit();
        boolean Ins = insPref.getBoolean("Keyss", false);


        mContext = this;
        myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);


        // Allows network calls on the main thread. The store version check below runs on its own
        // thread, so its timeout of up to 30 seconds does not hold up onCreate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The result lands only in the newVersion field. A failed fetch leaves it null. A version
        // that is not a plain number throws in parseDouble after newVersion is already set. Both
        // cases are printed and nothing more.
        new Thread(new Runnable() {
        public void run() {
        try {

            int versionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;

            String versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + APPPACKAGE + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select("div[itemprop=softwareVersion]")
                    .first()
                    .ownText();
            Double curVerCode = Double.parseDouble(versionName);
            Double newVerCode = Double.parseDouble(newVersion);

        } catch (Exception e) {
            e.printStackTrace();


        }
        }
        }).start();

        // first time task
        SharedPreferences prefs = getSharedPreferences("com.daltavel.taxiSum.driver", MODE_PRIVATE);
        // The flag lives in its own preferences file and is false only until the block below
        // writes it. The toast therefore shows on the first launch only.
        boolean hasVisisted = prefs.getBoolean("HAS_VISISTED_BEFORE", false);

        //  it's first time, display notification
        if (!hasVisisted) {

            Toast.makeText(mContext, "Successfully Installed", Toast.LENGTH_LONG).show();
            // record the fact that the app has been visited
            prefs.edit().putBoolean("HAS_VISISTED_BEFORE", true).commit();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before a fix, or cancelling the location dialog, also stops the updates.
        mMylocationService.stop();
    }

    @Override
    public void gotLocation(Location location) {
        // A null location is ignored and the wait goes on.
        if (location != null) {
            mLastLocation = location;
            // Updates stop on the first non-null fix, before any routing.
            mMylocationService.stop();

            UserLocalDAO uld = new UserLocalDAO(mContext);
            // A count below 1 means no driver is stored, so the code entry screen opens.
            int count = uld.isRegistered();

            // Coordinates are stored as strings in "myPrefs" through the editor made in onCreate.
            editor.putString("lat", String.valueOf(location.getLatitude()));
            editor.putString("lng", String.valueOf(location.getLongitude()));
            editor.commit();

            // Not registered goes to code entry, whatever booking ID is saved; the clear-top and
            // new-task flags start it as a fresh task.
            if (count < 1) {
                globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                globalEditor = globalStatus.edit();
                // 11 is written under "Status" in "GlobalStatus" here and in the dashboard branch.
                // The booking branch leaves it unchanged.
                globalEditor.putInt("Status", 11).commit();
                Intent i = new Intent(getBaseContext(), HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (count > 0 && bookingId > 0) {
                Intent i = new Intent(getBaseContext(), LocationDashboard.class);
                bdm = new BookingDataModel();
                BookingLocalDao bdl = new BookingLocalDao(mContext);
                bdm = bdl.getBooking(bookingId);
                i.putExtra("startKM", 0);
                i.putExtra("Action", 1);
                i.putExtra("FILE1", bdm);
                startActivity(i);
            } else if (count > 0 && bookingId < 1) {
                globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                globalEditor = globalStatus.edit();
                globalEditor.putInt("Status", 11).commit();
                Intent i = new Intent(getBaseContext(), UserDashboard.class);
                i.putExtra("lat", String.valueOf(location.getLatitude()));
                i.putExtra("lng", String.valueOf(location.getLongitude()));
                startActivity(i);
            }
            mMylocationService.stop();
            // Finishing removes the splash screen, so Back from the next screen does not return
            // here.
            finish();
        }

    }

    @Override
    public void gotLocationAddress(Location location, String address) {

    }

    @Override
    public void locationNotAvailable() {

    }

    @Override
    public void locationFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void locationSuspended(int cause) {

    }

    /**
     * Returns "mode" from "myPrefs", or "not" when absent. onCreate sets it to "all".
     */
    private String getSharedPreferences() {
        myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
        String value = myPrefs.getString("mode", "not");
        return value;
    }

    /**
     * "Turn On Now" opens the location settings and leaves this activity running, so a fix can
     * still arrive later. "Cancel" closes the splash screen.
     */
    protected void locationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Location Error");
        builder.setMessage(
                "No Location").setPositiveButton("Turn On Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        // Back and taps outside cannot dismiss the dialog, so one of its two buttons must be
        // chosen.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();

    }


}
