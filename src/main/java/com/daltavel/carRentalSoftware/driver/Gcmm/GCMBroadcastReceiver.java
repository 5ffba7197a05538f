/*
 * Receives cloud push messages for the driver app and routes each one by the text of its "message"
 * extra, doing nothing when no registration marker is stored. Location and Logout requests read
 * the driver profile and the last network location and post them through SendUserLocationtoServer,
 * whose result, when mgs is non-empty (the Logout path), wipes preferences and the local database
 * and ends the process. BroadCast, Dispatch and unrecognised messages are also handed to
 * GCMNotificationIntentService via notificationMsg. Unless a listed trip or booking screen is in
 * front, the receiver then opens a matching activity and may loop a ringtone for ten seconds.
 * State shared with the async task lives in instance fields filled in onReceive before the task
 * starts.
 */
package com.daltavel.carRentalSoftware.driver.Gcmm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.BroadCastActivity;
import com.daltavel.carRentalSoftware.driver.Activities.HomeActivity;
import com.daltavel.carRentalSoftware.driver.Activities.NotificationActivis;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.DriverInfoDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverInfoModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import java.util.List;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Context of the current broadcast, kept so onPostExecute can start HomeActivity and clear
	 * data after onReceive has returned.
	 */
	Context mcontext;
	LocationManager lm;
	Intent myintent;

	String deviceid, driverid;
	String DriverName;

	private SharedPreferences myPrefs;
	ActivityManager am = null;
	/**
	 * Organisation id as text, refreshed on every onReceive and sent with the location update.
	 */
	String orgId = "0";
	private SharedPreferences.Editor editor;
	private SharedPreferences globalStatus;

	String domainName = "";
	private SharedPreferences.Editor editorBrod;
	/**
	 * Preferences file "BroadCastVal" holding the CastVal and BroadCount counters that gate the
	 * broadcast ringtone and screen.
	 */
	private SharedPreferences broadCastPref;
	/**
	 * Copy of CastVal read back in the broadcast branch; the ringtone starts only when this and
	 * counterBroadcast are both 0.
	 */
	int bookingTemp;
	int counterBroadcast;

	@Override
	public void onReceive(Context context, Intent intent) {

		mcontext = context;

		// Fields read later by SendUserLocationtoServer on its worker thread are filled here,
		// before any task is started.
		domainName = Utils.domainServiceName(context);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String identified = preferences.getString("regSuccessfully", "");
		orgId = String.valueOf(Utils.orgIdSharedPreferences(context));

		// An empty or missing regSuccessfully value stops all handling, including the wake-lock
		// handoff to the notification service.
		if (identified == null || identified.equalsIgnoreCase("")) {
			return;
		}

		Bundle extras = intent.getExtras();

		broadCastPref = context.getSharedPreferences("BroadCastVal", Context.MODE_PRIVATE);
		editorBrod = broadCastPref.edit();
		// Both counters are reset to 0 at the start of every message, before any branch reads
		// them.
		editorBrod.putInt("CastVal", 0).commit();
		editorBrod.putInt("BroadCount", 0).commit();

		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; its top activity class name decides below whether a
		// screen is opened, and an empty list gives "" so no listed name matches.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
		if (currentRunningActivityName.equals("PACKAGE_NAME.ACTIVITY_NAME")) {
		}

		// Branches are tried in order: exact "Location", then substring checks for BroadCast,
		// Dispatch, Displacement and Logout, and anything else falls to the last branch; a message
		// containing two keywords takes the first match.
		if (extras.getString("message") != null) {

			if (extras.getString("message").equals("Location")) {
				// An empty mgs makes onPostExecute do nothing after a plain location update,
				// unlike the Logout branch.
				mgs = "";
				String param[] = new String[3];
				UserLocalDAO uldao = new UserLocalDAO(context);
				DriverProfileModel dpm = new DriverProfileModel();
				dpm = uldao.getUserInfo();
				DriverName = dpm.getName();
				driverid = dpm.getDriverID();

				globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
				// Falls back to 11 when no Status has been stored.
				int globalstatusVal = globalStatus.getInt("Status", 11);

				lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// The last network fix can be null, for example when that provider has no fix yet;
				// then no update is sent.
				Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					if (String.valueOf(location.getLatitude()) != null) {
						if (String.valueOf(globalstatusVal) != null) {
							// The order latitude, longitude, status must match how doInBackground
							// reads params[0], params[1] and params[2].
							param[0] = String.valueOf(location.getLatitude());
							param[1] = String.valueOf(location.getLongitude());
							param[2] = String.valueOf(globalstatusVal);

							if (Utils.isNetworkAvailable(context)) {

								new SendUserLocationtoServer().execute(param);
							} else {
								Toast.makeText(context, "Network is Not available", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

			} else if (extras.getString("message").contains("BroadCast")) {
				// Hands the same intent to GCMNotificationIntentService, which posts a
				// notification whether or not a screen is opened here.
				notificationMsg(context, intent);

				// When one of these screens is in front, the receiver opens nothing and plays no
				// sound for a broadcast.
				if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BroadCastActivity")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.WebCreateBooking")) {

				} else {
					// Message text has the form "<keyword>/<id>"; for example "BroadCast/1520"
					// splits to ["BroadCast", "1520"] and stores "1520" as the broadcast booking
					// id.
					String[] broadCastBookingId = extras.getString("message").split("/");
					if (broadCastBookingId[1] != null && !broadCastBookingId[1].trim().equalsIgnoreCase("")) {
						broadcastBookinGIdValues = broadCastBookingId[1];
					}

					bookingTemp = broadCastPref.getInt("CastVal", 0);
					counterBroadcast = broadCastPref.getInt("BroadCount", 0);
					
					if (bookingTemp == 0 && counterBroadcast == 0 ) {
						/**
						 * Runs the Ring Media
						 */
						final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.song_noti);
						// Loops until the ten-second CountDownTimer below stops and releases this
						// player.
						mPlayer.start();
						mPlayer.setLooping(true);
						// Records in BroadCount that a ring has started.
						editorBrod.putInt("BroadCount", 1).commit();
						/**
						 * Opens the broadcast activity after a short delay
						 */

						Thread timer = new Thread() {
							public void run() {
								try {
									sleep(1500);
									myintent = new Intent(context, BroadCastActivity.class);
									myintent.putExtra("driverid", driverid);
									myintent.putExtra("broadcastBookinGIdValues", broadcastBookinGIdValues);
									myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									// FLAG_ACTIVITY_NEW_TASK is required to start an activity from
									// a receiver context, and CLEAR_TASK removes the existing
									// activities of that task first.
									myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									context.startActivity(myintent);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						timer.start();

						/**
						 * Stops the ring after ten seconds
						 */

						CountDownTimer countDownTimer = new CountDownTimer(10000, 1 * 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {

								try {
									// stop() throws IllegalStateException when the player is in an
									// invalid state; any exception here is logged and ignored.
									mPlayer.stop();
									mPlayer.release();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}.start();
					}
				}

			} else if (extras.getString("message").contains("Dispatch")) {
				notificationMsg(context, intent);

				// Same "<keyword>/<id>" layout; the id is kept in broadBookingId.
				String[] dispatchBookingId = extras.getString("message").split("/");
				if (dispatchBookingId[1] != null && !dispatchBookingId[1].trim().equalsIgnoreCase("")) {
					broadBookingId = dispatchBookingId[1];
				}

				// Unlike the broadcast list, BroadCastActivity is absent here, so a dispatch still
				// opens Booking while the broadcast screen is in front.
				if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.WebCreateBooking")) {

				} else {

					String[] forcedispatch = extras.getString("message").split("/");
					if (forcedispatch[1] != null) {
						// Booking is opened directly with the id, and the ringtone below then
						// plays for ten seconds.
						String bookingId = forcedispatch[1];
						try {
							myintent = new Intent(context, Booking.class);
							myintent.putExtra("broadBookingId", bookingId);
							myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(myintent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					/**
					 * Runs the Ring Media
					 */
					final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.song_noti);
					mPlayer.start();
					mPlayer.setLooping(true);

					/**
					 * Stops the ring after ten seconds
					 */
					CountDownTimer countDownTimer = new CountDownTimer(10000, 1 * 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {

							try {
								mPlayer.stop();
								mPlayer.release();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}.start();

				}

			} else if (extras.getString("message").contains("Displacement")) {
				// Expected layout is "Displacement/<accuracy>/<displacement>"; for example
				// "Displacement/20/50" stores "20" as accuracy and "50" as displacement, both as
				// strings in the default preferences.
				String[] forcedispatch = extras.getString("message").split("/");
				if (forcedispatch[1] != null && forcedispatch[2] != null) {
					String accuracy = forcedispatch[1];
					String displacement = forcedispatch[2];
					if (displacement != null && accuracy != null) {
						// Stores the accuracy and displacement values sent with the notification
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
						editor.putString("accuracy", accuracy);
						editor.putString("displacement", displacement);
						editor.apply();

					}
				}
			} else if (extras.getString("message").contains("Logout")) {
				// Logout is skipped while any listed trip or booking screen is in front.
				if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare")) {

				}

				else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.WebCreateBooking")) {

				}

				else {
					// A non-empty mgs makes onPostExecute clear preferences, delete the database
					// and kill the process once the server replies.
					mgs = "Logout";
					String param[] = new String[3];
					UserLocalDAO uldao = new UserLocalDAO(context);
					DriverProfileModel dpm = new DriverProfileModel();
					dpm = uldao.getUserInfo();
					DriverName = dpm.getName();
					driverid = dpm.getDriverID();

					globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
					int globalstatusVal = globalStatus.getInt("Status", 11);

					lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						if (String.valueOf(location.getLatitude()) != null) {
							param[0] = String.valueOf(location.getLatitude());
							param[1] = String.valueOf(location.getLongitude());
							param[2] = String.valueOf(globalstatusVal);

							if (Utils.isNetworkAvailable(context)) {

								new SendUserLocationtoServer().execute(param);
							} else {
								Toast.makeText(context, "Network is Not available", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

			} else {
				// Unrecognised messages still go to the notification service, and
				// NotificationActivis receives the raw message and its time extra.
				notificationMsg(context, intent);
				
				if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard")) {
					
				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity")) {

				} else if (currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.WebCreateBooking")) {

				}

				else {

					try {
						myintent = new Intent(context, NotificationActivis.class);
						myintent.putExtra("msg", extras.getString("message"));
						myintent.putExtra("time", extras.getString("time"));
						myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(myintent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Points the received intent at GCMNotificationIntentService and starts it with
	 * startWakefulService, which holds a wake lock until the service calls completeWakefulIntent
	 * with the same intent.
	 */
	private void notificationMsg(Context context, Intent intent) {

		// Explicitly specify that GCMNotificationIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Runs the location upload off the main thread; params carry latitude, longitude and status,
	 * and every other value comes from the enclosing receiver's fields.
	 */
	private class SendUserLocationtoServer extends AsyncTask<String, Void, DriverInfoModel> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected DriverInfoModel doInBackground(String... params) {
			// Stays null when the call throws, and a null result makes onPostExecute do nothing.
			DriverInfoModel responce = null;
			try {

				String lat = params[0];
				String lng = params[1];
				String sta = params[2];

				// mgs is sent along with the position, so the server receives either "Logout" or
				// an empty string.
				DriverInfoDAO dridao = new DriverInfoDAO();

				// Sends the driver's location and status to the server
				responce = dridao.senDriverLocation(domainName, "1", orgId, "", driverid, DriverName, lat, lng, sta, mgs, "0", "0");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce;

		}

		@Override
		protected void onPostExecute(final DriverInfoModel result) {

			// Runs on the main thread; only a non-null reply together with a non-empty mgs (the
			// Logout path) leads to the reset below.
			if (result != null) {
				if (!mgs.trim().equalsIgnoreCase("")) {
					try
					{
						// The home screen is started first, then default preferences are cleared
						// and the "ccrdb" database deleted before the process is ended.
						myintent = new Intent(mcontext, HomeActivity.class);
						myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mcontext.startActivity(myintent);
			
						myPrefs = PreferenceManager.getDefaultSharedPreferences(mcontext);
						editor = myPrefs.edit();
						editor.clear();
						editor.commit();
						mcontext.deleteDatabase("ccrdb");
			
						// Kills this app's own process, so nothing after the reset runs in it.
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
						System.exit(0);
					} catch (Exception e) {
						e.printStackTrace();
		
					} 
				}

			}
		}

	}

	/**
	 * Class name of the top activity when the message arrived, compared against fully qualified
	 * names to decide whether to open a screen.
	 */
	String currentRunningActivityName;
	/**
	 * Booking id from the last Dispatch message, "0" until one arrives.
	 */
	String broadBookingId = "0";
	/**
	 * Booking id from the last BroadCast message, passed to BroadCastActivity; "0" until set.
	 */
	String broadcastBookinGIdValues = "0";
	/**
	 * Set to "" for location updates and to "Logout" for logout requests; read by both
	 * doInBackground and onPostExecute.
	 */
	String mgs = "";
}
