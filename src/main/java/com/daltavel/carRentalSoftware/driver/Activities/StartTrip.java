/*
 * Lets a driver start a booked trip. The screen shows the booking's PNR and takes an optional
 * starting odometer reading. After the location and Google Play services checks and a confirmation
 * dialog, it records the reading and opens LocationDashboard. The booking arrives as a serialized
 * BookingDataModel under the "FILE1" extra and is passed on under the same key. When a network is
 * available it also reports journey status "1" through InformBookingStatusToAll, which posts the
 * JSON built by bookingStatusJson together with the device's last network location.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.LocationModel;
import com.daltavel.carRentalSoftware.driver.serviceInvoker.ServiceInvoker;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTrip extends ActionBarActivity {

    /**
     * Organisation id as a string, sent as the first field of the status report; the default "0"
     * is replaced in onCreate from Utils.orgIdSharedPreferences.
     */
    String orgId = "0";
    private String driverId;
    /**
     * Copied from the intent's booking in onCreate, before any click can trigger
     * informBookingStatusToAllMethod, which sends it as "BookingId".
     */
    int bookingId = 0;
    private EditText mStartKm;
    private Button mStartJrny;
    private LocationManager lm;
    private ListView mDrawerList;
    private ArrayAdapter<String> mAdapter;
    private DrawerLayout mDrawerLayout;
    private String mActivityTitle;
    private Context mContext;
    /**
     * Shared by the AsyncTask's onPreExecute and onPostExecute; it is set back to null after it is
     * dismissed.
     */
    private ProgressDialog progressDialog;
    private BookingDataModel bdm = null;
    private Location mLastLocation = null;
    TextView tvBookingId;
    JSONObject json;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Parsed start reading, passed to LocationDashboard as the float extra "startKM"; it is 0.0
     * when the field is left blank.
     */
    float startKM;
    private SharedPreferences myPrefs;
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_trip);
        mContext = this;
        myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

        Intent in = getIntent();
        bdm = new BookingDataModel();
        // The booking must be present under "FILE1", because bdm.getBookingId() is read a few
        // lines below.
        bdm = (BookingDataModel) in.getSerializableExtra("FILE1");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Tiles the banner bitmap horizontally so it fills the action bar's width.
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(), R.drawable.banner));
        background.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(background);

        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mStartKm = (EditText) findViewById(R.id.etd_startkm);
        mStartJrny = (Button) findViewById(R.id.btn_start_jrny);

        tvBookingId = (TextView) findViewById(R.id.tv_bookingId);

        orgId = String.valueOf(Utils.orgIdSharedPreferences(this));

        BookingLocalDao bld = new BookingLocalDao(mContext);

        BookingDataModel bdm1 = new BookingDataModel();
        // The locally stored copy of the booking is used only to show the PNR; everything else
        // uses the intent's bdm.
        bdm1 = bld.getBooking(bdm.getBookingId());
        tvBookingId.setText(bdm1.getPNR());
        bookingId = bdm.getBookingId();

        mStartJrny.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // The && short-circuits, so Play services are checked only once location is on.
                // checkPlayServices may show its own dialog or finish the activity when it returns
                // false.
                if (Utils.isLocationEnabled(getApplicationContext()) && checkPlayServices()) {

                    final Dialog dialog = new Dialog(StartTrip.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_box);
                    Button accept = (Button) dialog.findViewById(R.id.accept);
                    Button no = (Button) dialog.findViewById(R.id.no);
                    TextView textMsg = (TextView) dialog.findViewById(R.id.text_msg);
                    textMsg.setText("Are You Sure ?");
                    accept.setText("Yes");
                    accept.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A reading that is blank after trimming does not end in an error. It
                            // takes the else branch and starts the trip at 0 km.
                            if (!mStartKm.getText().toString().trim().equals("")) {

                                String strStartKm = mStartKm.getText().toString();

                                // A reading with more than one digit must not start with zero
                                if (strStartKm.length() > 1 && String.valueOf(strStartKm.charAt(0)).equalsIgnoreCase("0")) {
                                    // For example, "045" ends here and the dialog closes without
                                    // starting the trip, while "0" and "450" go on to the else
                                    // branch.
                                    Toast.makeText(StartTrip.this, "Please don't use zero before KM ", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (Utils.isNetworkAvailable(mContext)) {
                                        // The status report is sent only when online; the trip
                                        // still starts while offline.
                                        informBookingStatusToAllMethod("1");
                                    }
                                    startKM = Float.parseFloat(mStartKm.getText().toString());

                                    editor = myPrefs.edit();
                                    // commit() writes synchronously, so the booking id is stored
                                    // before LocationDashboard is started.
                                    editor.putInt("bookingid", bdm.getBookingId());
                                    editor.commit();

                                    LocationData locationData = new LocationData(mContext);
                                    // Stores the start reading against this booking as text,
                                    // exactly as typed.
                                    locationData.updateStartKm(mStartKm.getText().toString(), String.valueOf(bdm.getBookingId()));


                                    LocationModel lm = new LocationModel();
                                    lm.setStartKM(mStartKm.getText().toString());
                                    LocationData ld = new LocationData(mContext);
                                    // Adds a location record that carries only the start reading;
                                    // the blank-reading branch adds no such record.
                                    float f = ld.addLocation(lm);

                                    Intent i = new Intent(getApplicationContext(), LocationDashboard.class);
                                    i.putExtra("startKM", startKM);
                                    // On this path "Action" is the int 0, while the blank-reading
                                    // path sends the string "booking".
                                    i.putExtra("Action", 0);
                                    i.putExtra("FILE1", bdm);
                                    startActivity(i);

                                }
                                // The dialog closes on both outcomes of the zero check, so after a
                                // rejected reading the driver must press Start again.
                                dialog.dismiss();
                            } else {

                                if (Utils.isNetworkAvailable(mContext)) {
                                    informBookingStatusToAllMethod("1");
                                }
                                startKM = 0.0F;

                                editor = myPrefs.edit();
                                editor.putInt("bookingid", bdm.getBookingId());
                                editor.commit();

                                LocationData locationData = new LocationData(mContext);
                                // Blank input is stored as the text "0", which matches the 0.0F
                                // passed in the extra.
                                locationData.updateStartKm("0", String.valueOf(bdm.getBookingId()));

                                Intent i = new Intent(getApplicationContext(), LocationDashboard.class);
                                i.putExtra("startKM", startKM);
                                i.putExtra("Action", "booking");
                                i.putExtra("FILE1", bdm);
                                startActivity(i);
                                dialog.dismiss();
                            }

                        }
                    });

                    no.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (!Utils.isLocationEnabled(getApplicationContext())) {
                    // Shown only when location is off; checkPlayServices reports its own failure.
                    locationDialog();
                    Toast.makeText(getApplicationContext(), "Turn On yor Location", Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    /**
     * Non-cancelable, so the user must choose a button. "Turn On Now" opens the system location
     * settings and leaves this screen open to come back to. "Cancel" finishes the activity.
     */
    protected void locationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("Location Error");
        builder.setMessage("No Location");

        builder.setPositiveButton("Turn On Now",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);

                    }
                }
        );

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();

                    }
                }
        );
        builder.setCancelable(false);
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void turnGPSOn() {
        String provider = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);
        }
    }


    /**
     * Returns true only on SUCCESS. A user-recoverable error shows the Play services error dialog
     * and returns false. Any other error shows a toast, finishes the activity and also returns
     * false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Update Play Services in device .", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's home arrow acts like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground posts
     * the report, and onPostExecute dismisses the dialog. The server response is not read.
     */
    private class InformBookingStatusToAll extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            try {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle(
                        StartTrip.this.getResources().getString(R.string.app_name));
                progressDialog.setMessage("Loading ");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected String
        doInBackground(String... urls) {
            String response = null;
            // Endpoint URL: the configured service domain with the booking-tracking method path
            // appended.
            String requestUrl = Utils.domainServiceName(mContext) + "AppsWebServicesBookingTracking.asmx/InformBookingStatusToAll";
            ServiceInvoker serviceInvoker = new ServiceInvoker();
            try {
                // Expects seven strings in the order orgId, bookingId, deviceId, driverId, status,
                // lat, lng. Any exception is printed and the null response is returned.
                response = serviceInvoker.sendJson(requestUrl, bookingStatusJson(urls[0].toString(), urls[1].toString(), urls[2].toString(), urls[3].toString(), urls[4].toString(), urls[5].toString(), urls[6].toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String data) {

            // The null check covers the case where building the dialog in onPreExecute threw and
            // was caught.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;

            }

        }

    }

    /**
     * number is sent as "journeyStatus"; this screen only sends "1", meaning the journey has
     * started.
     */
    public void informBookingStatusToAllMethod(String number) {
        UserLocalDAO u = new UserLocalDAO(mContext);
        new DriverProfileModel();
        // Driver id comes from the locally stored user info, not from the booking.
        driverId = u.getUserInfo().getDriverID();

        lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Reads only the cached network-provider fix without requesting a new one; this can be
        // null when there is no fix yet.
        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Defaults used when there is no fix, so the report then carries Lat "0.00" and Lng
        // "0.00".
        String lat = "0.00", lng = "0.00";

        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());

        }

        String deviceId = Utils.getDeviceId(mContext);

        if (Utils.isNetworkAvailable(mContext) && lat != null && lng != null) {

            // Argument order must match bookingStatusJson's parameters, because doInBackground passes
            // urls[0..6] straight through.
            new InformBookingStatusToAll().execute(orgId, String.valueOf(bookingId), deviceId, driverId, number, lat, lng);
        }
    }


    /**
     * Builds a flat JSON object of string values and returns null on JSONException. For example,
     * bookingStatusJson("3","12","d","7","1","0.00","0.00") gives
     * {"OrgId":"3","BookingId":"12","DeviceId":"d","DriverId":"7","journeyStatus":"1","Lat":"0.00","Lng":"0.00"}.
     * Key order in the output is not guaranteed.
     */
    public static String bookingStatusJson(String OrgId, String bookingId,
                                   String DeviceId, String DriverId,
                                   String journeyStatus, String Lat, String Lng) {
        JSONObject json = new JSONObject();
        try {
            json.put("OrgId", OrgId);
            json.put("BookingId", bookingId);
            json.put("DeviceId", DeviceId);
            json.put("DriverId", DriverId);
            json.put("journeyStatus", journeyStatus);
            json.put("Lat", Lat);
            json.put("Lng", Lng);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }


}
