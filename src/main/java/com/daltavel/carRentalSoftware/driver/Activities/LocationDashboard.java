/*
 * Runs the driver's live trip screen for one booking, which arrives in the launching intent. The
 * screen shows pickup and drop markers and the booking details, draws the driven route from fused
 * location fixes and runs a waiting-time chronometer. Three buttons move the journey stage
 * forward, from At Pickup to With Guest to Finish. Every fix goes through onLocationChanged, which
 * filters it by speed, reported accuracy and elapsed time before extending the route. The km shown
 * comes from the "OldStartKmBg" preference, and waiting time and stage are kept in the
 * "OldWaitAndKm" and "GlobalStatus" preferences so that a resumed journey (Action 1) can restore
 * them along with the route stored in LocationData. Stage changes are posted to the server by
 * AsyncTasks that send the JSON built by bookingStatusJson, and finishing opens TotalFare with the
 * km readings and the waiting seconds.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.DriverInfoDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverInfoModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.LocationModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;
import com.daltavel.carRentalSoftware.driver.serviceInvoker.ServiceInvoker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the Google API connection callbacks and the fused LocationListener in the activity
 * itself lets one object build the client, react to connect and suspend, and receive every fix in
 * onLocationChanged.
 */
@SuppressLint("FloatMath")
public class LocationDashboard extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Shared by the status tasks: each onPreExecute stores its new dialog here, and each
     * onPostExecute dismisses whatever dialog the field holds at that moment and sets it to null.
     */
    private ProgressDialog progressDialog;
    Toast mToast;
    /**
     * Tasks created by sendToServer and saveLocation; only doAsynchronousTask is cancelled, in
     * onStop and onDestroy.
     */
    private TimerTask doAsynchronousTask;
    private TimerTask dosaveLocationTask;
    /**
     * These statics are copied into mLocationRequest once, by createLocationRequest in onCreate.
     * onLocationChanged and GetAcuuracyFromServer reassign them later, but those writes do not
     * change a request that is already built.
     */
    private static int UPDATE_INTERVAL = 0;
    private static int FATEST_INTERVAL = 0;
    private static float DISPLACEMENT = 0;

    /**
     * Displacement and accuracy limit in metres, as received from the server. onLocationChanged
     * falls back to displacmentFromServerSide when the preference texts are empty, and it accepts
     * fixes whose accuracy is at most accuracyReturnFromServerSide. A server status of 0 puts them
     * back to 0 and 21.
     */
    private static float displacmentFromServerSide = 0;
    private static int accuracyReturnFromServerSide = 21;

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;
    // boolean flag to toggle periodic location updates
    private boolean mRequestingLocationUpdates = false;
    private LocationRequest mLocationRequest;
    private SendDataToServer sd;
    /**
     * Read from the intent extra "Action". A value of 0 clears the stored waiting time and
     * background km and sets status 1. A value of 1 restores the drawn route, the buttons and the
     * status from the points LocationData holds for the booking.
     */
    int mAction;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Context mContext;
    private GoogleMap mMap;
    /**
     * Last accepted fix. It is the start of the next polyline segment, the position sent with each
     * stage change and the position stored at finish. It stays null until the first fix, a
     * restored route or a successful getLastLocation.
     */
    private Location mLastLocation = null;
    /**
     * Set to 1 in onCreate, so onLocationChanged always takes its first trackFlag branch.
     */
    int trackMode = 0;
    /**
     * canFlag is 1 while the chronometer runs because the car stood still. locationKmCount counts
     * accurate fixes that the distance test rejected; once it passes 51, the next accurate moving
     * fix is accepted regardless.
     */
    int trackFlag = 0, canFlag = 0, onPickupTemp = 0, locationKmCount = 0;

    GetAcuuracyFromServer accuracyFromServerSide;


    /**
     * Refreshed from UserLocalDAO on every stage send. It is separate from driverID, which is
     * filled once in onCreate.
     */
    private String driverId;

    /**
     * Counts fixes that arrive without usable speed after a first point exists. It is reset to 0
     * whenever a moving fix with accuracy under 90 m is examined.
     */
    int accuracyCoun = 0;
    private LinearLayout bookingLayout, mapLayout;
    private TextView mTabMap, mTabBook, mPnr, mCustomer, mCustumerContact, mInstruction,
            mPickupAddr, mPicuplandmark, mRentalType, mBookerName, mBookerContact, mPickTime, mPickDate, mDropTime, mDropDate, mDropAddr, mDropLandmark, vehicle_name, tvCompanyName, txtpickaddrLocality, txtdropaddrLocality;
    private Button btnAtPickup, btnWithGuest, btnFinishJourney;
    String grace;
    JSONObject json;
    private LocationData locsData;
    /**
     * Time in milliseconds of the last accepted point. onLocationChanged compares the distance
     * moved against 48 for each whole second elapsed since this moment.
     */
    long dateForLatlngFirst = System.currentTimeMillis();
    long dateForLatlngSecond;
    private SharedPreferences.Editor editorWait;
    /**
     * Both flags must be true before onLocationChanged drives the chronometer by speed. At Pickup
     * sets waitTimeStart. waitTimeStartOnBoard follows either at the end of the grace countdown or
     * when With Guest is confirmed.
     */
    private boolean waitTimeStart = false;
    private boolean waitTimeStartOnBoard = false;
    int waitingtimePicup;
    private Chronometer mChronometer;
    /**
     * Grace minutes parsed from the booking's grace text at pickup. They are added to the minutes
     * left before pickup to size the countdown.
     */
    int gracePeriod = 0;
    CountDownTimer countTimer;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor globalEditor;
    private TextView mReading;
    private SharedPreferences globalStatus, myPrefs;

    long startTime, endTime;
    long totalTime = endTime - startTime;
    /**
     * Waiting time in milliseconds, parsed from the chronometer text. Divided by 1000 it becomes
     * the "waitingtime" extra for TotalFare.
     */
    long timeWhenStopped = 0;
    ArrayList<BookingDataModel> responce = null;
    int bookingId = 0;
    /**
     * Booking for this screen, taken from the intent extra "FILE1". The map, marker and text setup
     * read it without null checks, so it must be set before they run.
     */
    private BookingDataModel bdm = null;
    private SharedPreferences.Editor editorBrod;
    SharedPreferences spPref;
    private SharedPreferences broadCastPref;

    /**
     * Organisation id text from Utils.orgIdSharedPreferences; it fills the first slot of every
     * stage request.
     */
    String orgId = "0";
    String pickupDate, pickupTime;
    private String pickupDateTime;
    /**
     * Counts accepted points. At 30 or more it is reset when the network is up. Otherwise both tab
     * headers are painted red and the count is left as it is, so every later accepted point
     * repeats the check.
     */
    int noOfLatLongInDb = 0;
    /**
     * Driver ID read from the local user store in onCreate; GetAcuuracyFromServer sends this
     * value.
     */
    String driverID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_dashboard_layout);
        mContext = this;
        bindids();
        // Keeps the display on for the whole trip so the map and meters stay visible while
        // driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // One shared toast lets the grace countdown replace its text every second instead of
        // queuing a new toast on each tick.
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        globalStatus = getSharedPreferences("GlobalStatus",
                Context.MODE_PRIVATE);
        globalEditor = globalStatus.edit();
        try {
            // The client and the request are built only when the Play services check passes.
            // Otherwise mGoogleApiClient stays null, onStart skips connect and no fixes arrive.
            if (checkPlayServices()) {
                // Building the GoogleApi client
                buildGoogleApiClient();
                // Creating the location request to start receiving updates
                createLocationRequest();
            }
            Intent in = getIntent();
            bdm = new BookingDataModel();
            // If the "FILE1" extra is absent, bdm is null and the next call throws. The empty
            // catch at the end then skips the rest of the setup inside this try, while the code
            // after the try still runs.
            bdm = (BookingDataModel) in.getSerializableExtra("FILE1");
            bookingId = bdm.getBookingId();
            grace = bdm.getGrace();
            pickupDate = bdm.getPickDate();
            pickupTime = bdm.getPickUpTime();
            String strCompanyName = bdm.getCompanyName();
            tvCompanyName.setText(strCompanyName);

            Bundle extras = in.getExtras();
            mAction = extras.getInt("Action");
            trackMode = 1;
            // The map must be set up first, because the marker methods, the route replay and
            // setMyLocationEnabled all draw on mMap.
            setUpMapIfNeeded();
            addPickupPointOnMap();
            addDropPointOnMap();
            pickupDrpFnsBtn();
            setTextToBooking();
            tabLayout();
            // org id
            orgId = String.valueOf(Utils.orgIdSharedPreferences(this));
            // "OldWaitAndKm" holds the waiting text ("OldWaiting"), whether waiting was running
            // ("OldWaitStart"), the km shown ("OldStartKm") and the running km kept by the
            // tracking service ("OldStartKmBg"). Because these outlive the activity, a resumed
            // trip can pick them up.
            spPref = getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE);
            editorWait = spPref.edit();
            if (spPref == null) {

                editorWait.putString("OldWaiting", "00:00").commit();
                editorWait.putInt("OldWaitStart", 0).commit();
                editorWait.putFloat("OldStartKm", 0).commit();
            }
            try {
                // Starts the background location service for the trip; in this file it is stopped
                // only by the Finish confirmation.
                startService(new Intent(this, AndroidLocationServices.class));

                // The accuracy and displacement query needs a network and a stored driver ID.
                // Without them the default limit of 21 and a zero displacement stay in force.
                if (Utils.isNetworkAvailable(mContext)) {
                    UserLocalDAO uldao = new UserLocalDAO(mContext);
                    DriverProfileModel dpm = new DriverProfileModel();
                    dpm = uldao.getUserInfo();
                    driverID = dpm.getDriverID();
                    String param[]={"sendLatLng",driverID};
                    if (Utils.isNetworkAvailable(mContext) && driverID!=null) {

                        accuracyFromServerSide = new GetAcuuracyFromServer();
                        accuracyFromServerSide.execute(param);
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A new trip resets the stored waiting time and background km to zero and marks status
            // 1. startKM1 comes from the "startKM" extra and later goes to TotalFare as
            // "startread".
            if (mAction == 0) {
                startKM1 = extras.getFloat("startKM");
                editorWait.putString("OldWaiting", "00:00").commit();
                editorWait.putInt("OldWaitStart", 0).commit();
                editorWait.putFloat("OldStartKmBg", 0).commit();

                globalEditor.putInt("Status", 1).commit();
            }
            // Resuming an already started journey
            if (mAction == 1) {
                // Sets "CastVal" to 1 in the "BroadCastVal" preferences whenever a journey is
                // resumed.
                broadCastPref = getSharedPreferences("BroadCastVal", Context.MODE_PRIVATE);
                editorBrod = broadCastPref.edit();
                editorBrod.putInt("CastVal", 1).commit();
                // On resume, the running km comes from "OldStartKmBg", which the tracking
                // service keeps.
                startKM = spPref.getFloat("OldStartKmBg", 0);
                // The opening reading that StartTrip stored with the booking goes to the fare
                // screen as "startread".
                try {
                    startKM1 = Float.parseFloat(bdm.getStartkm());
                } catch (Exception e) {
                }
                LocationData ld = new LocationData(mContext);
                ArrayList<LocationModel> locations = new ArrayList<LocationModel>();
                // Points are read back only for this booking. The last one becomes mLastLocation,
                // so the next accepted fix joins the replayed route without a gap.
                locations = ld.getLocationCompleted(String.valueOf(bdm.getBookingId()));
                if (locations != null && locations.size() > 0) {
                    Location loc = new Location("");
                    loc.setLatitude(Double.parseDouble(locations.get(locations.size() - 1).getLat()));
                    loc.setLongitude(Double.parseDouble(locations.get(locations.size() - 1).getLng()));
                    // Each pass draws the segment from point i to point i+1, so n stored points
                    // give n-1 segments; with 3 points, segments 0-1 and 1-2 are drawn.
                    // journeyStatus and mLastLocation are set from the last point on every pass,
                    // so the values after the loop are the same.
                    for (int i = 0; i < locations.size(); i++) {
                        if (i < locations.size() - 1) {
                            mMap.addPolyline(new PolylineOptions().geodesic(true)
                                    .add(new LatLng(Double.parseDouble(locations.get(i).getLat()), Double.parseDouble(locations.get(i).getLng())))
                                    .add(new LatLng(Double.parseDouble(locations.get(i + 1).getLat()), Double.parseDouble(locations.get(i + 1).getLng())))
                            );
                        }
                        journeyStatus = locations.get(locations.size() - 1).getJourneyStatus();
                        mLastLocation = loc;
                    }
                    // The buttons follow the stored stage. Stage 1 shows At Pickup and stage 2
                    // shows With Guest. Stages 3 and 4 both show Finish and write status 3 to
                    // "GlobalStatus". Any other value leaves the buttons as laid out.
                    switch (journeyStatus) {
                        case "1":
                            btnAtPickup.setVisibility(View.VISIBLE);
                            btnFinishJourney.setVisibility(View.GONE);
                            btnWithGuest.setVisibility(View.GONE);
                            globalEditor.putInt("Status", 1).commit();
                            break;
                        case "2":
                            btnAtPickup.setVisibility(View.GONE);
                            btnFinishJourney.setVisibility(View.GONE);
                            btnWithGuest.setVisibility(View.VISIBLE);
                            globalEditor.putInt("Status", 2).commit();
                            break;
                        case "3":
                            btnAtPickup.setVisibility(View.GONE);
                            btnFinishJourney.setVisibility(View.VISIBLE);
                            btnWithGuest.setVisibility(View.GONE);
                            globalEditor.putInt("Status", 3).commit();
                            break;
                        case "4":
                            btnAtPickup.setVisibility(View.GONE);
                            btnFinishJourney.setVisibility(View.VISIBLE);
                            btnWithGuest.setVisibility(View.GONE);
                            globalEditor.putInt("Status", 3).commit();
                            break;
                        default:
                            break;
                    }
                }
            }
            float oldStartKmm = spPref.getFloat("OldStartKmBg", 0);


            if (Float.valueOf(oldStartKmm) != null) {
                // Shows the running km the service stored, or 0.0 before anything has been stored.
                mReading.setText(String.valueOf(oldStartKmm));
            } else {
                mReading.setText("0.0");
            }
            int oldWaitingStart = spPref.getInt("OldWaitStart", 0);
            String oldWaiting = spPref.getString("OldWaiting", "00:00");

            // Waiting text in "mm:ss" or "h:mm:ss" form becomes milliseconds. For example, "05:30"
            // gives 5*60000 + 30*1000 = 330000, and "1:02:03" gives 3600000 + 120000 + 3000 =
            // 3723000. Any other shape leaves timeWhenStopped at 0.
            String[] array = oldWaiting.split(":");
            if (array.length == 2) {
                // Here ([0] is minute and [1] is second)
                timeWhenStopped = (Integer.parseInt(array[0]) * 60 * 1000)
                        + (Integer.parseInt(array[1]) * 1000);
            } else if (array.length == 3) {
                // Here ([0] is hour, [1] is minute and [2] is second)
                timeWhenStopped = (Integer.parseInt(array[0]) * 60 * 60 * 1000)
                        + (Integer.parseInt(array[1]) * 60 * 1000)
                        + (Integer.parseInt(array[2]) * 1000);
            }

            // Setting the base that far in the past makes the chronometer display the restored
            // waiting time. It only keeps counting if the stored start flag is 1.
            mChronometer.setBase(SystemClock.elapsedRealtime() - timeWhenStopped);
            // A waiting meter that was running when the activity ended resumes running. Both flags
            // are set, so the speed checks in onLocationChanged keep controlling it.
            if (oldWaitingStart == 1) {
                waitTimeStart = true;
                waitTimeStartOnBoard = true;
                mChronometer.start();
            }

            mMap.setMyLocationEnabled(true);

        } catch (Exception e) {

        }
        // Start periodic location updates after 3 sec.
        final Handler handler1 = new Handler();
        // After 3000 ms the first toggle turns updates on, because mRequestingLocationUpdates
        // starts false. If the client is not connected yet, the request fails inside
        // startLocationUpdates, and onConnected starts updates later because the flag is already
        // true.
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                togglePeriodicLocationUpdates();
            }
        }, 3000);

        // Tapping either contact number passes that TextView to Utils.phoneCall.
        mBookerContact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.phoneCall(mContext, mBookerContact);

            }
        });
        mCustumerContact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.phoneCall(mContext, mCustumerContact);
            }
        });
        // UserDashBoardService is stopped while the trip screen is active. It is found by class
        // name among the running services.
        if (isMyServiceRunning(UserDashBoardService.class))
            stopService(new Intent(this, UserDashBoardService.class));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which reads the last known location and resumes
        // updates once they have been requested.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            checkPlayServices();
            float oldStartKmm = spPref.getFloat("OldStartKmBg", 0);
            if (Float.valueOf(oldStartKmm) != null) {

                mReading.setText(String.valueOf(oldStartKmm));
            }

            // Updates are requested again on resume only if the client is connected and the toggle
            // has already turned them on.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Disconnecting stops fused delivery to this activity; the timer task from
            // sendToServer is cancelled as well.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            if (doAsynchronousTask != null)
                doAsynchronousTask.cancel();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (doAsynchronousTask != null) {
                doAsynchronousTask.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // A paused activity keeps the client connected; disconnection happens only in onStop.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call flips between requesting and removing updates. onCreate calls it once, so in this
     * file it only ever turns them on.
     */
    private void togglePeriodicLocationUpdates() {
        try {
            if (!mRequestingLocationUpdates) {
                mRequestingLocationUpdates = true;

                // Starting the location updates
                startLocationUpdates();

            } else {
                mRequestingLocationUpdates = false;

                // Stopping the location updates
                stopLocationUpdates();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        // The client uses this activity for both the connection callbacks and the failure
        // callback, and it adds only the LocationServices API.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    /**
     * Creating location request object
     */
    protected void createLocationRequest() {
        // Uses high-accuracy priority with the current static interval and displacement values.
        // With the starting zeros, the request asks for fixes as often as the provider supplies
        // them.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        // Returns true only when Play services report SUCCESS. A recoverable error shows the Play
        // services dialog with PLAY_SERVICES_RESOLUTION_REQUEST as its request code. An
        // unrecoverable one shows a toast and finishes the activity.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Starting the location updates
     */

    protected void startLocationUpdates() {

        try {
            // Fixes are delivered to onLocationChanged. Any exception here, for example from a
            // client that is not yet connected, is printed and no updates start.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void stopLocationUpdates() {
        try {
            // Removes this listener; the Finish flow calls it so that no further points are drawn.
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    /**
     * After every connect, the last known fix replaces mLastLocation, and updates restart if the
     * toggle has already asked for them.
     */
    @Override
    public void onConnected(Bundle bundle) {

        // Once connected with google api, get the location
        displayLocation();

        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right after a suspension; onConnected then restarts updates.
        mGoogleApiClient.connect();
    }

    /**
     * Each fix first refreshes the km display and the waiting meter, then goes through a filter. A
     * moving fix with a previous point and accuracy under 90 m extends the route when the
     * acceptance test passes. With no previous point and no usable speed, the fix becomes the
     * first point saved to LocationData. Any other fix only updates a counter.
     */
    @Override
    public void onLocationChanged(Location location) {


        // The default preferences may carry "accuracy" and "displacement" as text. When both are
        // non-empty, they override the server values for moving fixes.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

// reading from a preference value parameter
        String accuracyBroadCast = sharedPref.getString("accuracy", "");
        String displacementBroadCast = sharedPref.getString("displacement", "");

        // The running km is always taken from "OldStartKmBg", which the tracking service writes.
        // This activity only displays it and copies it into startKM.
        float startKmm = spPref.getFloat("OldStartKmBg", 0);
        try {
            if (Float.valueOf(startKmm) != null) {

                mReading.setText(String.valueOf(startKmm));
            } else {
                startKmm = 0;
            }
        } catch (Exception e) {
        }

        // Waiting is counted only when both flags are true, and the running state is recorded as
        // "OldWaitStart" 1 so that a resume restarts the meter.
        if (location != null && waitTimeStart == true && waitTimeStartOnBoard == true) {
            editorWait.putInt("OldWaitStart", 1).commit();


            // Below 0.1 m/s with the meter stopped, the meter restarts from the time it shows.
            // Above 0.1 m/s while it is running, it stops. A speed of exactly 0.1 changes nothing,
            // and canFlag prevents repeated restarts.
            if (location.getSpeed() < 0.1 && canFlag == 0) {
                // Re-reading the displayed text and setting the base again keeps stopped time out
                // of the count. For example, "02:10" gives 130000 ms, so counting resumes from
                // 2:10.
                String[] array = mChronometer.getText().toString().split(":");
                if (array.length == 2) {
                    // Here ([0] is minute and [1] is second)
                    timeWhenStopped = (Integer.parseInt(array[0]) * 60 * 1000)
                            + (Integer.parseInt(array[1]) * 1000);
                } else if (array.length == 3) {
                    // Here ([0] is hour, [1] is minute and [2] is second)
                    timeWhenStopped = (Integer.parseInt(array[0]) * 60 * 60 * 1000)
                            + (Integer.parseInt(array[1]) * 60 * 1000)
                            + (Integer.parseInt(array[2]) * 1000);
                }
                mChronometer.setBase(SystemClock.elapsedRealtime() - timeWhenStopped);
                mChronometer.start();
                canFlag = 1;
            } else if (location.getSpeed() > 0.1 && canFlag == 1) {
                mChronometer.stop();
                canFlag = 0;
            }
            String chronoText = mChronometer.getText().toString();
            // The current waiting text is saved on every such fix, so the next onCreate can
            // restore it.
            editorWait.putString("OldWaiting", chronoText).commit();

        }


        try {

            dateForLatlngSecond = System.currentTimeMillis();
            // Whole seconds since the last accepted point, times 48, compared below with the
            // metres moved. After 5 s the value is 5 * 48 = 240, so a 200 m jump passes that test
            // and a 300 m jump fails it. Under 1 s the value is 0.
            long expectedMyKm =( (dateForLatlngSecond - dateForLatlngFirst) / 1000) * 48;

            // The cast keeps whole metres per second only: 0.9 becomes 0 and fails the > .15 test,
            // while 1.4 becomes 1 and passes. Only fixes reported at 1 m/s or more reach the
            // acceptance branch.
            int speedOfMap = (int) location.getSpeed();
            if (location.hasSpeed() && speedOfMap > .15) {
                UPDATE_INTERVAL = 0;
                FATEST_INTERVAL = 0;
                // Preference text overrides DISPLACEMENT and the accuracy limit when both texts
                // are present; otherwise the server displacement is applied again.
                if (displacementBroadCast != null && accuracyBroadCast != null) {
                    if (!displacementBroadCast.equalsIgnoreCase("") && !accuracyBroadCast.equalsIgnoreCase("")) {
                        try {
                            // If the accuracy text fails to parse, DISPLACEMENT has already
                            // changed while the accuracy limit keeps its old value.
                            DISPLACEMENT = Float.parseFloat(displacementBroadCast);
                            accuracyReturnFromServerSide = Integer.parseInt(accuracyBroadCast);
                        } catch (Exception e) {

                        }
                    } else {
                        DISPLACEMENT = displacmentFromServerSide;
                    }
                }
                // A moving fix is examined only when a previous point exists and its reported
                // accuracy is under 90 m. Other moving fixes fall through without any counter
                // changing.
                if (mLastLocation != null && location.hasAccuracy() && location.getAccuracy() < 90) {
                    accuracyCoun = 0;

                    float distanceChecker = mLastLocation.distanceTo(location);
                    // A fix is accepted when any of three tests holds. It is closer than
                    // expectedMyKm with accuracy under 9 m, or its accuracy is within the limit
                    // (21 by default), or more than 51 earlier fixes were rejected. The first two
                    // also need a whole speed of at least 1 m/s. For example, accuracy 15 with
                    // limit 21 passes however far the jump is, while accuracy 30 passes only
                    // through the count.
                    if ((expectedMyKm > distanceChecker && speedOfMap > .3 && location.getAccuracy() < 9) || (location.hasAccuracy() && location.getAccuracy() <= accuracyReturnFromServerSide && speedOfMap > .3)|| locationKmCount > 51) {
                        locationKmCount=0;
                        mLastLocation.distanceTo(location);

                        String lat = String.valueOf(location.getLatitude());
                        String lng = String.valueOf(location.getLongitude());
                        // update waiting time in local DB
                        LocationData locationData = new LocationData(mContext);
                        // The chronometer text is written for this booking on each accepted point,
                        // keeping the stored waiting time current.
                        locationData.updateWaitingTime(String.valueOf(bdm.getBookingId()), String.valueOf(mChronometer.getText()));

                        // trackMode is 1, so this branch always sets trackFlag to 1; the other
                        // branches apply only to other modes.
                        if (trackMode == 1) {
                            if (lat != null && lng != null) {

                                trackFlag = 1;

                            }
                        } else if (trackMode == 0 && trackFlag == 1) {
                            if (lat != null && lng != null) {

                                trackFlag = 0;

                            }
                        } else {
                            trackFlag = 1;
                        }

                        // The camera follows each accepted point at zoom 16.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location
                                        .getLongitude()), 16));

                        // Adds the segment from the previous accepted point to this one, drawn at
                        // width 10 with zIndex 20.
                        mMap.addPolyline(new PolylineOptions()
                                .geodesic(true)
                                .add(new LatLng(mLastLocation.getLatitude(),
                                        mLastLocation.getLongitude()))
                                .add(new LatLng(location.getLatitude(), location
                                        .getLongitude())).zIndex(20).width(10));

                        // This fix becomes the origin for the next segment and, together with the
                        // timestamp reset below, for the next expectedMyKm check.
                        mLastLocation = location;
                        startKM = startKmm;
                        // Locale.US forces a dot as the decimal separator so Float.parseFloat can
                        // read the text back. For example, 12.345 is shown as "12.3" and stored as
                        // 12.3 in "OldStartKm".
                        String reading = String.format(Locale.US, "%.1f", startKM);
                        mReading.setText(reading);
                        editorWait.putFloat("OldStartKm", Float.parseFloat(mReading.getText().toString())).commit();


                        // An accepted moving fix stops a waiting meter that was started while
                        // standing still.
                        if (canFlag == 1) {
                            mChronometer.stop();
                            canFlag = 0;
                        }
                        dateForLatlngFirst = System.currentTimeMillis();
                        if (noOfLatLongInDb >= 30) {

                            if (Utils.isNetworkAvailable(mContext)
                            ) {
                                noOfLatLongInDb = 0;
                            } else {

                                mTabMap.setBackgroundColor(getResources().getColor(R.color.red));
                                mTabBook.setBackgroundColor(getResources().getColor(R.color.red));
                            }
                        } else {
                            noOfLatLongInDb++;
                        }

                    }else{
                        locationKmCount ++;
                    }
                }

            } else if (mLastLocation == null) {
                dateForLatlngFirst = System.currentTimeMillis();
                mLastLocation = location;
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                String dist = "0";
                String speed = String.valueOf(location.getSpeed());
                String accuracy = String.valueOf(location.getAccuracy());
                String altitude = String.valueOf(location.getAltitude());
                String bearing = String.valueOf(location.getBearing());
                String extra = "0";
                String provider = String.valueOf(location.getProvider());
                String time = String.valueOf(location.getTime());
                // get current date time
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                if (lat != null && lng != null) {
                    saveLocationDB(lat, lng, dist, currentDateandTime, 0, speed, accuracy, altitude, bearing, extra, provider, time);
                    trackFlag = 1;
                }
            } else {
                // Later fixes without usable speed only increment accuracyCoun.
                accuracyCoun++;
            }

        } catch (NumberFormatException e) {

        } catch (Exception e) {

        }
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // getMap returns the map from the fragment with id map. The camera starts at the
            // pickup at zoom 16, or at a fixed coordinate at zoom 4 when the booking has no pickup
            // coordinates.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            mMap.getUiSettings().setMapToolbarEnabled(false);
            // The coordinates are text, so both must be non-null and non-empty before they are
            // parsed.
            if (bdm.getPickupLat() != null && !bdm.getPickupLat().equalsIgnoreCase("") && bdm.getPickUpLng() != null && !bdm.getPickUpLng().equalsIgnoreCase("")) {
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(bdm.getPickupLat()), Double.parseDouble(bdm.getPickUpLng())), 16));
                }
            } else {
                if (mMap != null) {
                    mMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(new LatLng(24.672452, 78.121020), 4)
                    );
                }
            }
            if (mMap == null) {

            }
        }
    }

    /**
     * Back does nothing, so this screen is left only through the Finish flow.
     */
    @Override
    public void onBackPressed() {

    }

    public void addPickupPointOnMap() {
        if (bdm.getPickupLat() != null && !bdm.getPickupLat().equalsIgnoreCase("") && bdm.getPickUpLng() != null && !bdm.getPickUpLng().equalsIgnoreCase("")) {
            // Parses the pickup coordinates from the PickupLat and PickUpLng fields after checking
            // them through the getters, and opens the marker's info window with the address
            // snippet.
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(bdm.PickupLat),
                            Double.parseDouble(bdm.PickUpLng))).title("Pickup Point")
                    .icon(BitmapDescriptorFactory
                            .defaultMarker())
                    .snippet(bdm.getPickupAdd()));

            marker.showInfoWindow();
        }
    }

    public void addDropPointOnMap() {
        if (bdm.getDropLat() != null && bdm.getDropLng() != null && !bdm.getDropLat().equalsIgnoreCase("") && !bdm.getDropLng().equalsIgnoreCase("")) {
            // Puts an orange drop marker with the drop address as its snippet; unlike the pickup
            // marker, its info window is not opened.
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(bdm.DropLat),
                            Double.parseDouble(bdm.DropLng))).title("Drop Point")
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                    .snippet(bdm.getDropAdd()));
        }
    }

    public void saveLocation(int startTime, int endTime) {
        // The Handler is created on the calling thread, so the timer thread's posts run there.
        final Handler handler1 = new Handler();
        Timer timer1 = new Timer();
        dosaveLocationTask = new TimerTask() {
            @Override
            public void run() {
                handler1.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            trackFlag = 0;

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Runs first after startTime ms and then every endTime ms, setting trackFlag to 0 each
        // time.
        timer1.schedule(dosaveLocationTask, startTime, endTime);

    }

    /**
     * Uses the same timer pattern as saveLocation. Each tick refreshes mLastLocation through
     * displayLocation and builds a request array from it. The task is kept in doAsynchronousTask
     * so that onStop and onDestroy can cancel it.
     */
    public void sendToServer(int startTime, int endTime) {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            displayLocation();
                            String userData[] = new String[5];
                            userData[0] = "sendLatLng";
                            // If displayLocation has left mLastLocation null, getLatitude throws
                            // and the empty catch ends that tick.
                            userData[1] = String.valueOf(mLastLocation
                                    .getLatitude());
                            userData[2] = String.valueOf(mLastLocation
                                    .getLongitude());
                            userData[3] = "0";
                            Utils.isNetworkAvailable(mContext);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, startTime, endTime);
    }

    /**
     * Must run before anything touches the views; onCreate calls it right after setContentView.
     */
    private void bindids() {
        mTabMap = (TextView) findViewById(R.id.tabmap);
        mTabBook = (TextView) findViewById(R.id.tabbooking);

        btnFinishJourney = (Button) findViewById(R.id.btnFinish);
        mReading = (TextView) findViewById(R.id.meter_reading);
        btnAtPickup = (Button) findViewById(R.id.btnat_pickup);
        btnWithGuest = (Button) findViewById(R.id.btn_with_guest);
        mPnr = (TextView) findViewById(R.id.txtpnr);
        mCustomer = (TextView) findViewById(R.id.txtCostumer);
        mCustumerContact = (TextView) findViewById(R.id.txtCustContact);
        mInstruction = (TextView) findViewById(R.id.txtistruction);
        mPickupAddr = (TextView) findViewById(R.id.txtpickaddr);
        mPicuplandmark = (TextView) findViewById(R.id.txtpickland);
        mRentalType = (TextView) findViewById(R.id.txtrentaltype);
        mBookerName = (TextView) findViewById(R.id.txtbookname);
        mBookerContact = (TextView) findViewById(R.id.txtbookcontact);
        mPickTime = (TextView) findViewById(R.id.txtpickTime);
        mPickDate = (TextView) findViewById(R.id.txtpickDate);
        mDropTime = (TextView) findViewById(R.id.txtdropTime);
        mDropDate = (TextView) findViewById(R.id.txtdropDate);
        mDropAddr = (TextView) findViewById(R.id.txtdropaddr);
        mDropLandmark = (TextView) findViewById(R.id.txtdropland);
        mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
        bookingLayout = (LinearLayout) findViewById(R.id.bookingLayout);
        mChronometer = (Chronometer) findViewById(R.id.waiting_meter);
        vehicle_name = (TextView) findViewById(R.id.vehcle_name);
        tvCompanyName = (TextView) findViewById(R.id.tv_companyName);
        txtpickaddrLocality = (TextView) findViewById(R.id.txtpickaddrLocality);
        txtdropaddrLocality = (TextView) findViewById(R.id.txtdropaddrLocality);

    }

    /**
     * Copies the booking fields from bdm into the details tab, so it must run after bdm is read
     * from the intent.
     */
    private void setTextToBooking() {


        mCustomer.setText(bdm.getName());
        mCustumerContact.setText(bdm.getMobile());
        mInstruction.setText(bdm.getInstructions());
        mPickupAddr.setText(bdm.getPickupAdd());
        mPicuplandmark.setText(bdm.getPickupLandmark());
        mRentalType.setText(bdm.getBookTypeName());
        mBookerName.setText(bdm.getCompanyUserName());
        mBookerContact.setText(bdm.getCompanyUserMobile());
        mPickTime.setText(bdm.getPickUpTime());
        mPickDate.setText(bdm.getPickDate());
        mDropTime.setText(bdm.getDropTime());
        mDropDate.setText(bdm.getDropDate());
        mPnr.setText(bdm.getPNR());
        mDropAddr.setText(bdm.getDropAdd());
        mDropLandmark.setText(bdm.getDropLandmark());
        vehicle_name.setText(bdm.getVehicleName());
        // Locality

        txtpickaddrLocality.setText(bdm.getPickupLocationText());
        txtdropaddrLocality.setText(bdm.getDropLocationText());

    }

    /**
     * Each tab shows its own layout and hides the other, so exactly one of map and booking is
     * visible after any tap.
     */
    private void tabLayout() {

        mTabMap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mapLayout.setVisibility(View.VISIBLE);
                bookingLayout.setVisibility(View.GONE);

            }
        });
        mTabBook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mapLayout.setVisibility(View.GONE);
                bookingLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Turns seconds into "HH:mm:ss", with hours wrapping at 24. For example, 3725 gives
     * "01:02:05", and 90000 (25 hours) gives "01:00:00".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Journey stage as text: "1" at first, "2" after At Pickup, "3" after With Guest and "4" after
     * Finish. It is written into every point saved by saveLocationDB and read back by the resume
     * switch.
     */
    String journeyStatus = "1";

    /**
     * Each button opens the same yes/no dialog, and only Yes moves the stage on. The buttons
     * appear one at a time, in the order At Pickup, With Guest, Finish.
     */
    private void pickupDrpFnsBtn() {
        btnAtPickup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(LocationDashboard.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_box);

                Button accept = (Button) dialog.findViewById(R.id.accept);
                Button no = (Button) dialog.findViewById(R.id.no);
                TextView m = (TextView) dialog.findViewById(R.id.text_msg);
                m.setText("Are You Sure ?");
                accept.setText("Yes");
                accept.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            locsData = new LocationData(mContext);
                            // Stage 2 is written to LocationData and to "GlobalStatus" before the
                            // waiting logic, so it persists even if the date handling below
                            // throws.
                            locsData.setjourneystatus("2");
                            journeyStatus = "2";
                            btnWithGuest.setVisibility(View.VISIBLE);
                            btnAtPickup.setVisibility(View.GONE);
                            startService(new Intent(
                                    LocationDashboard.this,
                                    AndroidLocationServices.class));
                            globalEditor.putInt("Status", 2).commit();
                            // Pickup date and time are joined with a space to fit the "dd/MM/yyyy
                            // HH:mm" pattern that GetItemDate parses. The current time is
                            // formatted the same way, so both compare at minute precision.
                            pickupDateTime = pickupDate + " " + pickupTime;
                            long date = System.currentTimeMillis();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            String currentDate = sdf.format(date);
                            if (grace != null) {
                                // Non-numeric grace text throws here and skips the countdown. A
                                // null grace keeps gracePeriod at its current value, 0 on the
                                // first pickup.
                                gracePeriod = Integer.parseInt(grace);
                            }
                            // A positive diff is the minutes left until pickup; a negative one
                            // means the driver arrived after it.
                            int diff = minutesDiff(GetItemDate(currentDate), GetItemDate(pickupDateTime));

                            Log.i("tag", "Time difference " + diff);
                            // On a late arrival, waiting is allowed but not yet counted on board,
                            // so the meter stays stopped until With Guest starts it.
                            if (diff < 0) {
                                waitTimeStart = true;
                                waitTimeStartOnBoard = false;
                                Toast.makeText(
                                        mContext,
                                        "You are late waiting time start on board.",
                                        2000).show();


                            } else {
                                waitTimeStart = true;
                                // The countdown length in seconds is grace plus the minutes early.
                                // For example, grace 10 and 5 minutes early give (10 + 5) * 60 =
                                // 900 s, so the timer runs 900000 ms with a tick each second.
                                long withGrace = (gracePeriod + diff) * 60;
                                countTimer = new CountDownTimer(withGrace * 1000, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Used for formatting digit to be in 2
                                        // digits only
                                        mToast.setText("Time left : "
                                                + convertSecondsToHMmSs(millisUntilFinished / 1000) + " ");
                                        mToast.show();

                                    }

                                    @Override
                                    public void onFinish() {
                                        // Updating Waiting Time here
                                        waitTimeStartOnBoard = true;
                                        // When the countdown ends, the meter restarts from zero
                                        // with both flags set, so standing still from then on adds
                                        // waiting time.
                                        mChronometer
                                                .setBase(SystemClock
                                                        .elapsedRealtime()
                                                        + 0);
                                        mChronometer.start();
                                        Toast.makeText(mContext,
                                                "waiting time start now.",
                                                2000).show();

                                        waitTimeStartOnBoard = true;

                                    }
                                };
                                countTimer.start();

                            }
                        } catch (Exception e) {

                        }
                        // The server learns of stage 2 only when there is a network, and
                        // informBookingStatusToAllMethod also needs mLastLocation.
                        if (Utils.isNetworkAvailable(mContext)) {
                            informBookingStatusToAllMethod("2");
                        }

                        dialog.dismiss();
                    }

                });
                no.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
                dialog.show();
            }
        });
        btnWithGuest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The countdown is cancelled as soon as the dialog opens, so its onFinish cannot
                // restart the meter even if the driver then answers No.
                if (countTimer != null) {
                    countTimer.cancel();
                }

                final Dialog dialog = new Dialog(LocationDashboard.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_box);

                Button accept = (Button) dialog.findViewById(R.id.accept);
                Button no = (Button) dialog.findViewById(R.id.no);
                TextView m = (TextView) dialog.findViewById(R.id.text_msg);
                m.setText("Are You Sure ?");
                accept.setText("Yes");
                accept.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (countTimer != null) {
                                countTimer.cancel();
                            }
                            locsData = new LocationData(mContext);
                            // Stage 3 is stored in LocationData and in "GlobalStatus".
                            locsData.setjourneystatus("3");
                            globalEditor.putInt("Status", 3).commit();
                            journeyStatus = "3";
                            globalEditor.putInt("Status", 3).commit();
                            btnAtPickup.setVisibility(View.GONE);
                            btnWithGuest.setVisibility(View.GONE);
                            btnFinishJourney.setVisibility(View.VISIBLE);
                            if (countTimer != null) {
                                countTimer.cancel();
                                if (mToast != null)
                                    mToast.cancel();

                            }
                            waitTimeStartOnBoard = true;
                            // The meter restarts from zero, dropping anything it showed before.
                            // From here onLocationChanged may start and stop it by speed.
                            mChronometer.setBase(SystemClock.elapsedRealtime()
                                    + 0);
                            mChronometer.start();
                            if (Utils.isNetworkAvailable(mContext)) {
                                informBookingStatusToAllMethod("3");
                            }
                        } catch (Exception e) {

                        }
                        dialog.dismiss();
                    }

                });
                no.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
                dialog.show();
            }
        });

        btnFinishJourney.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(LocationDashboard.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_box);

                Button accept = (Button) dialog.findViewById(R.id.accept);
                Button no = (Button) dialog.findViewById(R.id.no);
                TextView m = (TextView) dialog.findViewById(R.id.text_msg);
                m.setText("Are You Sure ?");
                accept.setText("Yes");
                accept.setOnClickListener(new OnClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tracking service and fused updates are stopped before the end
                            // values are read, so no further fixes are drawn.
                            stopService(new Intent(LocationDashboard.this, AndroidLocationServices.class));
                            stopLocationUpdates();
                            mChronometer.stop();
                            btnFinishJourney.setVisibility(View.GONE);

                            btnAtPickup.setVisibility(View.GONE);
                            journeyStatus = "4";

                            // Status 11 in "GlobalStatus" marks the finished trip.
                            globalEditor.putInt("Status", 11).commit();

                            LocationData locationData = new LocationData(mContext);

                            // The displayed km reading is stored as the end km and the chronometer
                            // text as the waiting time, both for this booking in LocationData.
                            locationData.updateEndKm(mReading.getText().toString(), String.valueOf(bdm.getBookingId()), String.valueOf(mChronometer.getText().toString()));

                            // Storing last location on Shared Preferences

                            myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                            editor = myPrefs.edit();
                            // Without a known location no position is stored.
                            if (mLastLocation != null) {
                                editor.putString("lat", String.valueOf(mLastLocation.getLatitude()));
                                editor.putString("lng", String.valueOf(mLastLocation.getLongitude()));
                            }
                            editor.commit();

                            // Uses the same text-to-milliseconds conversion as on resume; for
                            // example, "12:40" gives 760000 ms, which is sent as 760 seconds.
                            String[] array = mChronometer.getText().toString().split(":");
                            if (array.length == 2) {
                                // Here ([0] is minute and [1] is second)
                                timeWhenStopped = (Integer.parseInt(array[0]) * 60 * 1000)
                                        + (Integer.parseInt(array[1]) * 1000);
                            } else if (array.length == 3) {
                                // Here ([0] is hour, [1] is minute and [2] is second)
                                timeWhenStopped = (Integer.parseInt(array[0]) * 60 * 60 * 1000)
                                        + (Integer.parseInt(array[1]) * 60 * 1000)
                                        + (Integer.parseInt(array[2]) * 1000);
                            }

                            dialog.dismiss();

                            // When the network is up and a location is known, the fare screen
                            // opens from InformBookingStatusToAllBtnFinsh once the server call
                            // finishes. Otherwise it opens right away.
                            if (Utils.isNetworkAvailable(mContext) && mLastLocation != null) {
                                informBookingStatusToAllMethodBtnFinsh("4");
                            } else {
                                Intent inten = new Intent(LocationDashboard.this,
                                        TotalFare.class);
                                // "finalKM" is the last running km shown, "startread" the opening
                                // reading, "waitingtime" the waiting seconds and "FILE1" the
                                // booking.
                                inten.putExtra("finalKM", startKM);
                                inten.putExtra("startread", startKM1);
                                inten.putExtra("waitingtime",
                                        timeWhenStopped / 1000);
                                inten.putExtra("FILE1", bdm);
                                startActivity(inten);
                                // finishAffinity also closes the activities below this one in the
                                // task, so Back from TotalFare cannot return to the trip.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    finish();
                                } else {
                                    finishAffinity();
                                }
                            }
                        } catch (Exception e) {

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
            }
        });

    }

    /**
     * Running km, copied from "OldStartKmBg" on resume and on each accepted fix. It is stored with
     * saved points and sent to TotalFare as "finalKM".
     */
    private Float startKM = 0.0F;
    /**
     * Opening reading, from the "startKM" extra or from the booking's start km text. It stays null
     * when neither provides one.
     */
    private Float startKM1;

    /**
     * Sends a stage change together with the last accepted position. Nothing is sent without
     * mLastLocation, and the driver ID is read again from the local user store on each call.
     */
    public void informBookingStatusToAllMethod(String number) {
        UserLocalDAO u = new UserLocalDAO(mContext);
        DriverProfileModel dpm = new DriverProfileModel();
        dpm = u.getUserInfo();
        driverId = dpm.getDriverID();
        if (mLastLocation != null) {
            try {
                double lat = mLastLocation.getLatitude();
                double lang = mLastLocation.getLongitude();

                if (mLastLocation != null) {
                    String Lat = String.valueOf(mLastLocation.getLatitude());
                    String lng = String.valueOf(mLastLocation.getLongitude());
                    String DeviceId = Utils.getDeviceId(mContext);
                    if (Utils.isNetworkAvailable(mContext)
                            && Lat != null
                            && lng != null
                            && orgId != null
                            && String.valueOf(bookingId) != null
                            && driverId != null) {
                        InformBookingStatusToAll informBookingStatusToAll = new InformBookingStatusToAll();
                        // The order of these seven values must match the parameter order of
                        // bookingStatusJson.
                        String userData[] = new String[7];
                        userData[0] = orgId;
                        userData[1] = String.valueOf(bookingId);
                        userData[2] = DeviceId;
                        userData[3] = driverId;
                        userData[4] = number;
                        userData[5] = Lat;
                        userData[6] = lng;

                        // execute posts the request off the main thread, and the progress dialog
                        // stays up until it returns.
                        informBookingStatusToAll.execute(userData);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends the same request as informBookingStatusToAllMethod, but its task opens TotalFare when
     * done. The Finish flow depends on execute being reached here to leave the screen.
     */
    public void informBookingStatusToAllMethodBtnFinsh(String number) {
        try {
            UserLocalDAO u = new UserLocalDAO(mContext);
            DriverProfileModel dpm = new DriverProfileModel();
            dpm = u.getUserInfo();

            driverId = dpm.getDriverID();
            if (mLastLocation != null) {
                double lat = mLastLocation.getLatitude();
                double lang = mLastLocation.getLongitude();
                if (mLastLocation != null) {
                    String Lat = String.valueOf(mLastLocation.getLatitude());
                    String lng = String.valueOf(mLastLocation.getLongitude());
                    String DeviceId = Utils.getDeviceId(mContext);
                    if (Utils.isNetworkAvailable(mContext)
                            && Lat != null
                            && lng != null
                            && orgId != null
                            && String.valueOf(bookingId) != null
                            && driverId != null) {
                        InformBookingStatusToAllBtnFinsh informBookingStatusToAll = new InformBookingStatusToAllBtnFinsh();
                        String userData[] = new String[7];
                        userData[0] = orgId;
                        userData[1] = String.valueOf(bookingId);
                        userData[2] = DeviceId;
                        userData[3] = driverId;
                        userData[4] = number;
                        userData[5] = Lat;
                        userData[6] = lng;
                        informBookingStatusToAll.execute(userData);
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses "dd/MM/yyyy HH:mm" in the device time zone. A java.text.ParseException from parse is
     * not caught here and goes to the caller.
     */
    public Date GetItemDate(String date) throws ParseException {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
        format.setCalendar(cal);
        Date date1 = null;
        try {

            date1 = format.parse(date);

        } catch (android.net.ParseException e) {
        }
        return date1;
    }

    /**
     * Each time is cut to whole minutes since the epoch before subtracting. For example, 14:20 and
     * a pickup at 14:35 give 15. A null on either side gives 0.
     */
    public int minutesDiff(Date earlierDate, Date laterDate) {
        if (earlierDate == null || laterDate == null) return 0;
        return (int) ((laterDate.getTime() / 60000) - (earlierDate.getTime() / 60000));
    }

    // One-time location lookup
    private void displayLocation() {
        // Replaces mLastLocation with the client's last known fix, including one restored from the
        // stored route. It leaves mLastLocation null when no fix is available.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            // Getting address Street and other info from lat and lng
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // getFromLocation runs synchronously on the calling thread; an IOException is
                // printed and ignored.
                geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * Every value except isSync is stored as text. journeyStatus, the booking id and startKM are
     * taken from the activity at the time of the call. The method returns
     * LocationData.addLocation's result.
     */
    private int saveLocationDB(String lat, String lng, String dist, String creationDate, int isSync, String speed, String accuracy, String altitude, String bearing, String extra, String provider, String time) {
        LocationModel lm = new LocationModel();
        lm.setLat(lat);
        lm.setLng(lng);
        lm.setDist(dist);
        lm.setCreationDate(creationDate);
        lm.setIsSync(isSync);
        lm.setSpeed(speed);
        lm.setAccuracy(accuracy);
        lm.setAltitude(altitude);
        lm.setBearing(bearing);
        lm.setExtra(extra);
        lm.setProvider(provider);
        lm.setJourneyStatus(journeyStatus);
        lm.setTime(time);
        lm.setBookingID(String.valueOf(bdm.getBookingId()));
        lm.setStartKM(String.valueOf(startKM));
        LocationData ld = new LocationData(mContext);
        int responce = ld.addLocation(lm);
        return responce;
    }

    /**
     * Builds the body posted to InformBookingStatusToAll from seven text values under fixed keys.
     * It returns null if a put throws JSONException.
     */
    public static String bookingStatusJson(String OrgId, String bookingId, String DeviceId, String DriverId,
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

    // Syncing Location on Server
    private class SendDataToServer extends AsyncTask<String, Void, ResultModel> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ResultModel doInBackground(String... params) {
            ResultModel responce = null;
            String action = params[0];
            String lat = params[1];
            String extra1 = params[2];
            String extra2 = params[3];
            String deviceId = Utils.getDeviceId(mContext);
            UserLocalDAO u = new UserLocalDAO(mContext);
            DriverProfileModel dpm = new DriverProfileModel();
            dpm = u.getUserInfo();
            String driverId = dpm.getDriverID();
            LocationData getDataFromLocal = new LocationData(mContext);
            JSONArray jsonLocations = new JSONArray();
            jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bdm.getBookingId()));
            GetNotification getNotification = new GetNotification();
            try {
                // With no stored points nothing is posted and the result stays null, so no points
                // are marked as synced.
                if (jsonLocations.length() > 0) {
                    responce = getNotification
                            .postData(
                                    Utils.domainServiceName(mContext),
                                    deviceId,
                                    String.valueOf(startKM),
                                    String.valueOf(bdm.getBookingId()),
                                    driverId,
                                    bdm.getPNR(),
                                    journeyStatus,
                                    "0",
                                    "0",
                                    lat,
                                    "0",
                                    "0",
                                    "0",
                                    "0",
                                    "1", "1", "0", "0", jsonLocations);

                }
            } catch (Exception e) {
            }

            return responce;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                LocationData ldd = new LocationData(mContext);
                ldd.markLocationAsSync(result);
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled while the stage is posted. Its onPostExecute only
     * dismisses the dialog and does nothing with the response.
     */
    private class InformBookingStatusToAll extends
            AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle(getResources().getString(
                        R.string.app_name));
                progressDialog.setMessage("Loading ");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();

            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = null;

            // The endpoint path is appended to the domain returned by Utils.domainServiceName.
            String requestUrl = Utils.domainServiceName(mContext)
                    + "AppsWebServicesBookingTracking.asmx/InformBookingStatusToAll";
            ServiceInvoker serviceInvoker = new ServiceInvoker();
            try {
                // urls follows the seven-slot order. A null slot makes toString throw, which is
                // printed and leaves the response null.
                response = serviceInvoker
                        .sendJson(
                                requestUrl,
                                bookingStatusJson(urls[0].toString(),
                                        urls[1].toString(), urls[2].toString(),
                                        urls[3].toString(), urls[4].toString(),
                                        urls[5].toString(), urls[6].toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Its onPostExecute opens TotalFare whatever the response, so even a failed or null reply ends
     * the trip screen.
     */
    private class InformBookingStatusToAllBtnFinsh extends
            AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle(getResources().getString(
                        R.string.app_name));
                progressDialog.setMessage("Loading ");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();

            } catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = null;

            try {
                String requestUrl = Utils.domainServiceName(mContext)
                        + "AppsWebServicesBookingTracking.asmx/InformBookingStatusToAll";
                ServiceInvoker serviceInvoker = new ServiceInvoker();
                response = serviceInvoker
                        .sendJson(
                                requestUrl,
                                bookingStatusJson(urls[0].toString(),
                                        urls[1].toString(), urls[2].toString(),
                                        urls[3].toString(), urls[4].toString(),
                                        urls[5].toString(), urls[6].toString()));

            } catch (Exception e) {
            }

            return response;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String data) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Puts the same extras as the offline path in the Finish dialog, so TotalFare receives
            // the same values either way.
            Intent inten = new Intent(LocationDashboard.this,
                    TotalFare.class);
            inten.putExtra("finalKM", startKM);
            inten.putExtra("startread", startKM1);
            inten.putExtra("waitingtime",
                    timeWhenStopped / 1000);
            inten.putExtra("FILE1", bdm);
            startActivity(inten);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                finish();
            } else {
                finishAffinity();
            }

        }
    }


    /**
     * Returns true when any running service's class name equals serviceClass's name;
     * Integer.MAX_VALUE asks for the whole list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fetches the server's accuracy limit and displacement through DriverInfoDAO, passing "1" and
     * the activity's driverID field. The results go into the statics that onLocationChanged reads.
     */
    private class GetAcuuracyFromServer extends AsyncTask<String, Void, DriverInfoModel> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected DriverInfoModel doInBackground(String... params) {
            DriverInfoModel responce = null;
            try {
                String action =params[0];
                String driverParam=params[1];
                DriverInfoDAO didao = new DriverInfoDAO();
                // An exception leaves the result null, and onPostExecute then changes nothing.
                responce = didao.accuracySetFromServerSide(Utils.domainServiceName(LocationDashboard.this), "1", driverID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(DriverInfoModel result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    // The status message carries the accuracy limit. A value that is not a number
                    // keeps the previous limit or displacement.
                    String accuracy = result.getStatusMessage();
                    String displacement = result.getDisplacement();
                    try {
                        if (accuracy != null && !accuracy.equalsIgnoreCase("")) {
                            accuracyReturnFromServerSide = Integer.parseInt(accuracy);
                        }
                        displacmentFromServerSide = Float.parseFloat(displacement);
                    } catch (NumberFormatException e) {
                    }
                    // DISPLACEMENT takes the server value; if parsing failed, that is the previous
                    // displacmentFromServerSide.
                    DISPLACEMENT = displacmentFromServerSide;
                    // The toast shows the displacement applied and the raw accuracy text received.
                    Toast.makeText(LocationDashboard.this, "Current Displacement  " + displacmentFromServerSide+" Accuracy "+accuracy, Toast.LENGTH_SHORT).show();
                }else if(result.getStatus() == 0){
                    displacmentFromServerSide = 0;
                    accuracyReturnFromServerSide =21;

                }
            }


        }
    }

}
