/*
 * Runs as a foreground service that follows the device's position through the fused location
 * provider of Google Play services. It periodically sends that position to a server, along with
 * the driver's identity and a stored status. onCreate arms an alarm through AlarmReceiver, then
 * builds and connects a GoogleApiClient, and onConnected registers this service for updates.
 * onStartCommand loads the driver's name and id that the background sender reads later. Each
 * accurate fix re-arms the alarm and advances a counter, and an AsyncTask posts the coordinates
 * once that counter reaches its limit.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.daltavel.carRentalSoftware.driver.Gcmm.AlarmReceiver;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.DriverInfoDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import java.util.TimerTask;

public class UserDashBoardService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {
    SharedPreferences spPref;
    int bookingId = 0;
    Context context;
    String pickupDateTime = "";
    BookingDataModel bdm = null;
    String DriverName;
    private static TimerTask dosaveLocationTask;
    private SendUserLocationtoServer sd = null;
    double latitude = 0, longitude = 0;
    /**
     * Counts accurate fixes since the last send attempt; it is reset to 0 after each attempt.
     */
    int flagCount = 0;
    private Location mLastLocation = null;
    public static Location mCurrentLocation;
    private SharedPreferences globalStatus;
    String driverid;
    /**
     * These three values feed createLocationRequest, and all are zero, so the request itself sets
     * no minimum time or distance between updates and throttling is left to flagCount.
     */
    private static float DISPLACEMENT = 0;

    private static int UPDATE_INTERVAL = 0;
    private static int FATEST_INTERVAL = 0;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    /**
     * Updates start later in onConnected, not here, and only if Play services were available when
     * the client was built.
     */
    public void onCreate() {
        context = this;
        AlarmReceiver alarm = new AlarmReceiver();
        alarm.SetAlarm(this);
        createLocationRequest();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // bookingId stays 0 in this class, so the lookup is always for booking 0, and the blank
        // model is replaced by whatever getBooking returns.
        bdm = new BookingDataModel();
        BookingLocalDao bdl = new BookingLocalDao(context);
        bdm = bdl.getBooking(bookingId);
        // DriverName and driverid, set below, are read later by SendUserLocationtoServer on a
        // background thread, so this method must run before the first send.
        keepServiceAlive();
        DriverProfileModel di = new DriverProfileModel();
        UserLocalDAO did = new UserLocalDAO(context);
        di = did.getUserInfo();
        DriverName = di.getName();
        driverid = di.getDriverID();
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        return status == ConnectionResult.SUCCESS;
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            startLocationUpdates();
        } catch (IllegalStateException is) {

        }
    }

    protected void startLocationUpdates() {
        try {
            // requestLocationUpdates throws IllegalStateException when the client is not
            // connected; that exception is swallowed, and no updates start in that case.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (IllegalStateException is) {

        }
    }


    public void onLocationChanged(Location location) {
        PowerManager.WakeLock cpuWakeLock;
        try {
            // A partial wake lock keeps the CPU awake only while SetAlarm is called again, and is
            // released right after, so every fix re-arms the alarm.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gps_service");
            cpuWakeLock.acquire();
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.SetAlarm(this);
            if (cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Accuracy is judged on the provider's last known location, while the coordinates stored
        // below come from the location argument.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // Only accurate fixes count; every 30th one is sent to the server
        if (null != mLastLocation && mLastLocation.getAccuracy() < 90) {

            // flagCount starts at 0, so fixes 1 to 30 only increment it, and the 31st accurate fix
            // takes the send branch and resets it.
            if (flagCount >= 30) {

                latitude = location.getLatitude();
                longitude = location.getLongitude();

                try {
                    globalStatus = getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
                    // The stored status under GlobalStatus/Status, or 11 when none is stored,
                    // travels as the third parameter.
                    int globalstatusVal = globalStatus.getInt("Status", 11);
                    String[] param = new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), String.valueOf(globalstatusVal)};

                    // With no network no task starts, yet flagCount is still reset, so this fix is
                    // dropped and another 30 must pass before the next try.
                    if (Utils.isNetworkAvailable(context)) {
                        sd = new SendUserLocationtoServer();
                        sd.execute(param);
                    }

                    flagCount = 0;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                flagCount++;
            }

        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void onRebind(Intent intent) {
    }

    public void onDestroy() {
        // The catch also absorbs a null mGoogleApiClient, which is the case when Play services
        // were unavailable in createLocationRequest.
        try {

            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            dosaveLocationTask.cancel();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends one location report off the main thread. The params are latitude, longitude and status
     * as strings, built in onLocationChanged.
     */
    private class SendUserLocationtoServer extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {

            try {


                String lat = params[0];
                String lng = params[1];
                String status = params[2];

                String deviceid = Utils.getDeviceId(context);
                DriverInfoDAO dridao = new DriverInfoDAO();

                // The coordinates passed are the service fields latitude and longitude, set from
                // the same fix just before execute, and only the status comes from params.
                dridao.senDriverLocation(Utils.domainServiceName(context), "1", String.valueOf(Utils.orgIdSharedPreferences(context)),
                        deviceid, driverid, DriverName, String.valueOf(latitude), String.valueOf(longitude), status, "", "0", "0");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Tapping the notification opens SplashScreen, and startForeground with id 2 keeps the service
     * running as foreground work.
     */
    private void keepServiceAlive() {

        Intent notificationIntent = new Intent(this, SplashScreen.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentText("Hello").setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.app_name) + " is running in background")
                .build();
        startForeground(2, notification);

    }

    protected void createLocationRequest() {
        // Without Play services nothing is built, and mLocationRequest and mGoogleApiClient stay
        // null. connect() is asynchronous, and its outcome arrives in onConnected or
        // onConnectionFailed.
        if (this.isGooglePlayServicesAvailable()) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FATEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            try {
                mGoogleApiClient.connect();
            } catch (Exception ex) {

            }
        }
    }

}
