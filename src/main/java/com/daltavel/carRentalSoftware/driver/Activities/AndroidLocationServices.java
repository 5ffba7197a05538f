/*
 * Runs as a foreground Android service that receives fused location fixes, filters them, stores
 * the accepted ones in a local database and uploads the stored points for the current booking in
 * batches. onCreate arms an alarm, builds the location request, connects the Google API client and
 * fetches accuracy and displacement limits in an AsyncTask. onConnected starts updates, which
 * arrive in onLocationChanged. There a fix is kept or dropped using those limits, the last saved
 * fix and several rejection counters held in fields. Every 31st kept fix starts SendDataToServer
 * when a network is available. Distance during status "3" is added to startKM, which is saved to
 * preferences so onStartCommand can restore it.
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
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.daltavel.carRentalSoftware.driver.Gcmm.AlarmReceiver;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.DriverInfoDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverInfoModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.LocationModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class AndroidLocationServices extends Service implements LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

	public static Location mCurrentLocation;
	/**
	 * Smallest displacement in metres; createLocationRequest reads it once, when the request is
	 * built.
	 */
	private static float DISPLACEMENT = 0;

	// Interval in which location should be updated.
	private static int UPDATE_INTERVAL = 0;
	private static int FATEST_INTERVAL = 0;
	LocationRequest mLocationRequest;

	GoogleApiClient mGoogleApiClient;

	Context context;
	long dateForLatlngSecond;
	Location mLastKnownLocation;
	private SharedPreferences globalStatus,insPref;
	private SharedPreferences myPrefs;
	/**
	 * Accuracy limit in metres that a fix must not exceed to be saved on accuracy alone; defaults
	 * to 21 and is replaced by the server reply or by the "accuracy" preference.
	 */
	private static int accuracyReturnFromServerSide = 21;
	SendDataToServer sd;
	/**
	 * Server-supplied displacement, copied into DISPLACEMENT when the displacement or accuracy
	 * preference is empty.
	 */
	private static float displacmentFromServerSide = 0;

	Location mmLastLocation;
	private Location mLastLocation = null;
	private static TimerTask dosaveLocationTask;
	String status = "1";
	String pickupDateTime = "";

	private static int flag = 0;

	int bookingId = 0;
	private static Timer timer1;
	SharedPreferences spPref;
	private SharedPreferences.Editor editorWait;
	/**
	 * Count of kept fixes since the last upload; onLocationChanged uploads once it reaches 30 and
	 * then resets it, but only when a network is available.
	 */
	int noOfLatLongInDb = 0;
	// check if ascynctask is running
	int asyTaskStatus = 0;
	/**
	 * Latch so that flag changes only once per stop/move transition instead of on every fix.
	 */
	int canFlag = 0;
	int onPickupTemp = 0;
	
	/**
	 * Fixes rejected in a row by the accuracy/distance test; after 52 rejections the next fix is
	 * saved no matter what.
	 */
	int locationKmCount=0;
	int accuracyCoun=0;
	/**
	 * Fixes in a row that failed the speed or accuracy gate; after 11 of them the next one saves
	 * the platform's last known location instead.
	 */
	int coutBeyondAcc=0;
	/**
	 * Time of the last saved fix; onLocationChanged uses it to size the distance that may count as
	 * plausible.
	 */
	long dateForLatlngFirst = System.currentTimeMillis();   
	private Float startKM=0.0f;
	String PNR="";
	@Override
	public void onCreate() {
		 // Stored before anything else because the AsyncTasks and DAOs below all use context.
		 context = this;
	       
			try{    
	        	globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
				PNR = globalStatus.getString("PNR", "");
	    	}catch(Exception ex){
	    		
	    	}
	        
	        AlarmReceiver alarm = new AlarmReceiver();        
	        // The same alarm is armed again on every fix and around each upload.
	        alarm.SetAlarm(this);
	        createLocationRequest();
	        if(Utils.isNetworkAvailable(this))       
	        {
	        	try{
	        		UserLocalDAO u = new UserLocalDAO(this);
	    			DriverProfileModel driverModel = new DriverProfileModel();
	    			driverModel = u.getUserInfo();
	    			String driverId =  driverModel.getDriverID(); 
	        		// Only params[0] and params[1] are passed; doInBackground reads the driver id
	        		// from the local user store again instead of using them.
	        		String[] param ={"sendLatLng", driverId };// fetch accuracy settings from server
	        		if(driverId != null)
	        		{
	        			GetAcuuracyFromServer accuracyFromServerSide = new GetAcuuracyFromServer();
	        			accuracyFromServerSide.execute(param);   
	        		}
	        	}catch(Exception ex){
	        		
	        	}
	        }
	}
	
	
	private class GetAcuuracyFromServer extends AsyncTask<String, Void, DriverInfoModel> {

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected DriverInfoModel doInBackground(String... params) {
			DriverInfoModel responce = null;
			UserLocalDAO u = new UserLocalDAO(context);
			DriverProfileModel driverModel = new DriverProfileModel();
			driverModel = u.getUserInfo();
			String driverId =  driverModel.getDriverID(); 
			try{
				String flagService = params[0];
				String driverParam = params[1];
			
				DriverInfoDAO didao = new DriverInfoDAO(); 
				// Any failure leaves responce null, which onPostExecute ignores, so the current
				// limits stay in force.
				responce = didao.accuracySetFromServerSide(Utils.domainServiceName(context),"1",driverId);
			
			}catch(Exception ex){
				
			}
			return responce;
		}

		@Override
		protected void onPostExecute(DriverInfoModel result) {	
			if(result !=null)
			{
				if(result.getStatus() == 1)
				{
					String accuracy = result.getStatusMessage();
					String displacement = result.getDisplacement();
					// An empty accuracy keeps the previous threshold; a value that is not a
					// number keeps the previous threshold or displacement.
					try{
					if(accuracy!=null && !accuracy.equalsIgnoreCase(""))
					{
						accuracyReturnFromServerSide = Integer.parseInt(accuracy);
					}
					// A null or malformed displacement throws here after the accuracy has already
					// been set, so only the displacement keeps its old value.
					displacmentFromServerSide = Float.parseFloat(displacement);
					}catch(NumberFormatException ex){
					}
				}
				else if(result.getStatus() ==0)
				{
					// set default accuracy
					displacmentFromServerSide = 0;
					// Status 0 restores the built-in defaults; any other status leaves both values
					// untouched.
					accuracyReturnFromServerSide = 21;
				}
			}
		}
	}
	
	private class SendDataToServer extends AsyncTask<String, Void, ResultModel> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			
			 ResultModel responce = null;
			try{
				// onDestroy checks this to decide whether to cancel sd.
				asyTaskStatus = 1;
				String flagService = params[0];
				String lat = params[1];
				String lng = params[2];
				String gps_tracking = params[3];
				String androidId = Utils.getDeviceId(context);
				UserLocalDAO u = new UserLocalDAO(context);
				DriverProfileModel driverModel = new DriverProfileModel();
				driverModel = u.getUserInfo();
				String driverId =  driverModel.getDriverID();
				LocationData getDataFromLocal = new LocationData(context);
				JSONArray jsonLocations = new JSONArray();
				// Locations stored for the current bookingId, as JSON; an empty array skips the
				// post and returns null.
				jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bookingId));
				AlarmReceiver alarm = new AlarmReceiver();        
				alarm.SetAlarm(context);
			    GetNotification getNotification = new GetNotification(); 
			    if(jsonLocations.length()>0){
			    	//send multiple location
			       responce = getNotification.postData(Utils.domainServiceName(context),androidId, String.valueOf(startKM), String.valueOf(bookingId),driverId,PNR,status,"0","0",lat,"0","0","0","0","1","1", "0", "0",jsonLocations);
			    }
			}
			catch(Exception ex)
			{
				
			}
			return responce;
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			AlarmReceiver alarm = new AlarmReceiver();        
			alarm.SetAlarm(context);
			if(result!=null)
			{
				LocationData ldd = new LocationData(context); 
		    	// The server reply is passed to the local store to mark the uploaded rows as
		    	// synced; a null reply leaves them for the next upload.
		    	ldd.markLocationAsSync(result);
			}
		}
	}
	
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    try{    
    	// intent is null when the system restarts a sticky service; the rest still runs.
    	if(intent!=null){
    		// This status is overwritten on every fix by the "Status" value in GlobalStatus.
    		status = intent.getStringExtra("status");
    	}
    	spPref = getSharedPreferences("OldWaitAndKm", MODE_PRIVATE);
		editorWait = spPref.edit();
		// Restores the distance counted before a restart so the status-3 total keeps growing
		// instead of starting from zero.
		Float startKmm =  spPref.getFloat("OldStartKmBg", 0);
		if(startKmm!=null){
			startKM = startKmm;
		}
    	
	/*Runs this service in the foreground so it is less likely to be killed*/
	keepServiceAlive();
    }catch(Exception ex)
    {
    	
    }
	// The base class's return value sets how the system restarts the service after it is killed.
	return super.onStartCommand(intent, flags, startId);
	   
    }
    
	/**
	 * method to check if google playservice exist or not //
	 **/

	private boolean isGooglePlayServicesAvailable() {
		// Without a SUCCESS result createLocationRequest builds neither the request nor the
		// client, so no fixes arrive.
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (status == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public void onDestroy() { // in case it is destroyed
		try{
		// Teardown errors, such as a client that was never built, are swallowed so the upload can
		// still be cancelled below.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
        this);
		mGoogleApiClient.disconnect();
        dosaveLocationTask.cancel();
		}catch(Exception ex)
		{
			
		}
		if(asyTaskStatus == 1)
			sd.cancel(true);
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	
	// save in db
	private int saveLocationDB(String lat, String lng, String dist,
			String creationDate, int isSync, String speed,
			String accuracy, String altitude, String bearing, String extra,
			String provider, String time) {
		LocationModel lm = new LocationModel();
		int responce;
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
		lm.setJourneyStatus(status);
		 lm.setTime(time);
		lm.setBookingID(String.valueOf(bookingId));
		lm.setStartKM(String.valueOf(0));
		LocationData ld = new LocationData(context);
		 // Returns what addLocation returns for the inserted row; every caller passes isSync 0,
		 // and startKM is always stored as "0".
		 responce = ld.addLocation(lm);
		
		return responce;
	}

	@Override
	public void onLocationChanged(Location location) {
		
		if(location!=null)
		{
			
			try{
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

				// Get a partial wake lock
				PowerManager.WakeLock cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				        "gps_service");

				// The wake lock is released right after the alarm is set, so it covers only that
				// step.
				cpuWakeLock.acquire();
				 AlarmReceiver alarm = new AlarmReceiver();        
  		       	 alarm.SetAlarm(this);
  		       	if (cpuWakeLock.isHeld()){
	  		       	cpuWakeLock.release();
	  		        
	  		    }
			}catch(Exception ex)	{
				
			}
			try{
			
        	
			// speed below 0.1 m/s while moving sets flag to 1; speed above 0.1 m/s while stopped
			// clears it.
			if(location.getSpeed() < 0.1 && canFlag == 0){
				flag = 1;
				canFlag = 1;
			}
			else if(location.getSpeed() > 0.1 && canFlag == 1){
				flag = 0;
				canFlag = 0;
			}
        	
       SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      
				 // Empty strings when the preferences are unset, which makes the branch below fall
				 // back to the server displacement.
				 final String accuracyBroadCast = preferences.getString("accuracy", "");
				 final String displacementBroadCast = preferences.getString("displacement", "");
	      
			// Truncated to whole metres per second, so 0.9 m/s becomes 0 and the fix goes to the
			// else branch; the checks against 0.15 and 0.3 below therefore need at least 1 m/s.
			int speedOfMap = (int)location.getSpeed();
		globalStatus = getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
		status =  String.valueOf(globalStatus.getInt("Status", 0)) ;
		myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		// Read on every fix so that saved rows and uploads follow the booking currently stored in
		// preferences.
		bookingId = myPrefs.getInt("bookingid",0);
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		String time = String.valueOf(location.getTime());
		 dateForLatlngSecond = System.currentTimeMillis();
		 
		 // Allows 48 metres per second since the last saved fix: after 10 s the value is 480, so
		 // any fix closer than 480 m to the last saved one passes the distance test.
		 long expectedMyKm = (((dateForLatlngSecond - dateForLatlngFirst) / 1000) * 48);
		 
		 	if (location.hasSpeed() && mLastLocation!=null && speedOfMap > 0.15 ) 
		 	{
				// assign default interval
				UPDATE_INTERVAL = 0;
				FATEST_INTERVAL = 0;

				// Both values must be non-empty to replace the limits; if the accuracy parse
				// fails, DISPLACEMENT may already hold the new value.
				if(displacementBroadCast !=null && accuracyBroadCast !=null)
				{
					if(!displacementBroadCast.equalsIgnoreCase("") && !accuracyBroadCast.equalsIgnoreCase(""))
					{
						try{
							DISPLACEMENT = Float.parseFloat(displacementBroadCast);
							accuracyReturnFromServerSide = Integer.parseInt(accuracyBroadCast);
							
						}catch(Exception ex)
						{
							
						}
					}
					else{
						DISPLACEMENT =displacmentFromServerSide;
					}
				}
				
				// check for location is having accuracy
			if (mLastLocation!=null && location.hasAccuracy() && location.getAccuracy()<90) 
					{
				accuracyCoun =0;
				// accuracy return from serverside
				float distanceChecker =  mLastLocation.distanceTo(location);
				
					// A fix is kept if it is accurate enough, if it lies within the plausible
					// distance, or if 52 fixes have already been rejected in a row.
					if ((location.hasAccuracy() && location.getAccuracy() <= accuracyReturnFromServerSide
							&& speedOfMap > 0.3)
				        	  || (expectedMyKm > distanceChecker && speedOfMap > 0.3)
				        	  || locationKmCount > 51
				        	  )
				       
					{
						locationKmCount =0;
						coutBeyondAcc = 0;
						float distance=mLastLocation.distanceTo(location);
				
						String lat = String.valueOf(location.getLatitude());
						String lng = String.valueOf(location.getLongitude());
						// "%2f" sets a width of 2 with the default six decimals, so 12.5 m is
						// written as "12.500000".
						String dist = String.format(Locale.US, "%2f", distance);
						String speed = String.valueOf(location.getSpeed());
						String accuracy = String.valueOf(location.getAccuracy());
						String altitude = String.valueOf(location.getAltitude());
						String bearing = String.valueOf(location.getBearing());
						String extra = "0";
						String provider = String.valueOf(location.getProvider());
						int isSync = 0;
						int row = 0;
						// Restarts the plausible-distance clock from this saved fix.
						dateForLatlngFirst  = System.currentTimeMillis();
						row = saveLocationDB(lat, lng, dist,
								currentDateandTime, isSync, speed,
								accuracy, altitude, bearing, extra, provider, time);
						
						// Only kept fixes become the reference, so distance is always measured
						// from the last saved point, not from the last fix received.
						mLastLocation = location;
						
						if(status.equalsIgnoreCase("3"))
						{
							//// StartKM FOR WAIT;
							try{
							if (startKM!=null){
								// startKM keeps full precision while the saved value is rounded:
								// 2.34 km plus 150 m gives 2.49, saved as 2.5.
								startKM =startKM+ (distance/1000);
							}
							else{
								startKM = 0.0f+ (distance/1000);
							}
							String reading =  String.format(Locale.US, "%.1f",startKM);
							float KmWaitInFlot =  Float.parseFloat(reading);
							editorWait.putFloat("OldStartKmBg", KmWaitInFlot).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
						
						// Without a network the counter stays at 30, so the toast shows on every
						// kept fix until an upload can start.
						if (noOfLatLongInDb >= 30) 
						{
							Toast.makeText(context,
									getResources().getString(R.string.app_name)
											+ " is running in background"
									, Toast.LENGTH_SHORT).show();			
									// send stored locations when network is available
									if (Utils.isNetworkAvailable(context))							
									{								
										noOfLatLongInDb = 0;								
										String[] param =									
											{										
											"sendLatLng",										
											String.valueOf(location .getLatitude()),										
											String.valueOf(location
													.getLongitude()), "0" };									
										// sd holds only the latest upload task, which is the one
										// onDestroy may cancel.
										sd = new SendDataToServer();									
										sd.execute(param);								 								
									} 							
				
						} 
						else								{						
			                 noOfLatLongInDb++;						
						}							
						
					}
					else {
						locationKmCount++;
				}
					
			} 
			else {
				// fall back to the last known location
				if(coutBeyondAcc >10 ){
					coutBeyondAcc = 0;
					 // The GPS last known location is read when GPS is enabled, otherwise the
					 // network one; a null result throws below, and the outer catch swallows it.
					 LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
					    // The GPS last-known location is read when GPS is enabled and the network
					    // one when it is disabled. getLastKnownLocation may return null, and the
					    // NullPointerException that follows is swallowed by the outer catch.
					    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					    	mLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					    } else {
					    	mLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					    }
					    
					    String lat = String.valueOf(mLastKnownLocation.getLatitude());
						String lng = String.valueOf(mLastKnownLocation.getLongitude());
						String dist = "0";
						String speed = String.valueOf(mLastKnownLocation.getSpeed());
						String accuracy = String.valueOf(mLastKnownLocation.getAccuracy());
						String altitude = String.valueOf(mLastKnownLocation.getAltitude());
						String bearing = String.valueOf(mLastKnownLocation.getBearing());
						String extra = "0";
						String provider = String.valueOf(mLastKnownLocation.getProvider());
						int isSync = 0;
						int row = 0;
						dateForLatlngFirst  = System.currentTimeMillis();
						// Saved with distance "0" and the current fix's time, and mLastLocation is
						// left unchanged.
						row = saveLocationDB(lat, lng, dist,
								currentDateandTime, isSync, speed,
								accuracy, altitude, bearing, extra, provider, time);
				}
				else{
					coutBeyondAcc++;
				}
				
			}
			 
			} 
			else{
			// location has no speed or this is the first fix
					if(mLastLocation == null){
						dateForLatlngFirst  = System.currentTimeMillis();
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
						int isSync = 0;
						int row = 0;
						if(lat!=null && lng!=null){
							row = saveLocationDB(lat, lng, dist,
										currentDateandTime, isSync, speed,
										accuracy, altitude, bearing, extra, provider, time);
						}
					}
					else{
						// fall back to the last known location
						if(coutBeyondAcc >10){
							coutBeyondAcc = 0;
							 LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
							    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							    	mLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							    } else {
							    	mLastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							    }
							    
							    String lat = String.valueOf(mLastKnownLocation.getLatitude());
								String lng = String.valueOf(mLastKnownLocation.getLongitude());
								String dist = "0";
								String speed = String.valueOf(mLastKnownLocation.getSpeed());
								String accuracy = String.valueOf(mLastKnownLocation.getAccuracy());
								String altitude = String.valueOf(mLastKnownLocation.getAltitude());
								String bearing = String.valueOf(mLastKnownLocation.getBearing());
								String extra = "0";
								String provider = String.valueOf(mLastKnownLocation.getProvider());
								int isSync = 0;
								int row = 0;
								dateForLatlngFirst  = System.currentTimeMillis();
								row = saveLocationDB(lat, lng, dist,
										currentDateandTime, isSync, speed,
										accuracy, altitude, bearing, extra, provider, time);
						}
						else{
							coutBeyondAcc++;
						}
					
					}
			}	
			}
			catch(Exception ex)
			{
				
			}
			
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		try{
		startLocationUpdates();
		}catch(IllegalStateException e){
			
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects at once; updates restart in onConnected.
		mGoogleApiClient.connect();
	}

	
	protected void startLocationUpdates() {
		try{
		
		// Throws IllegalStateException if the client is not connected, which is swallowed, so no
		// updates are registered in that case.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
		
		}catch(IllegalStateException e){
			
		}
	}

	private void keepServiceAlive() {
			Intent notificationIntent = new Intent(this, SplashScreen.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// setFlags replaces the flags set on the line above, so the intent carries only
			// NEW_TASK and CLEAR_TASK.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			// The second setContentText replaces "Hello", so the notification shows the app name
			// and "is running in background".
			Notification notification = new NotificationCompat.Builder(this)
					.setContentText("Hello")
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setTicker(getResources().getString(R.string.app_name))
					.setContentText(
							getResources().getString(R.string.app_name)
									+ " is running in background")
					.build();
			// Must run from onStartCommand on each start; notification id 2 identifies the ongoing
			// notification.
			startForeground(2, notification);
	}

	protected void createLocationRequest() {
		if (isGooglePlayServicesAvailable()) {
		mLocationRequest = new LocationRequest();
		/*
		 * Sets the desired interval for active location updates. This interval is
		 * inexact.
		 */
		mLocationRequest.setInterval(UPDATE_INTERVAL);		
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
		// Sets the minimum displacement between location updates in meters
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
		
		// Connected only here; this service is the callback, so a successful connection leads to
		// onConnected and then to startLocationUpdates.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this).build();
				try
				{  mGoogleApiClient.connect();
				 }
            catch(Exception e)
            {
            }           
		}
	
	}
	
	


	public Date GetItemDate(String date) throws ParseException {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// Parses "dd/MM/yyyy HH:mm" in the device's default time zone; a text that cannot be
		// parsed throws java.text.ParseException to the caller.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		format.setCalendar(cal);

		Date date1 = null;

		try {
			date1 = format.parse(date);
		} catch (android.net.ParseException e) {
		}
		return date1;
	}

	public int minutesDiff(Date earlierDate, Date laterDate) {
		if (earlierDate == null || laterDate == null)
			return 0;

		// Each time is floored to whole minutes before subtracting, so 59,999 ms and 60,000 ms
		// give 0 and 1 and a result of 1; reversed arguments give a negative value, and a null
		// date gives 0.
		return (int) ((laterDate.getTime() / 60000) - (earlierDate.getTime() / 60000));

	}
}
