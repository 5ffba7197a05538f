/*
 * Acts on incoming push messages once registration has succeeded, choosing an action from the
 * "message" extra. Location requests read the stored driver record, the global status and the last
 * network position, and hand them to a background task. Broadcast, force-booking and other
 * messages are forwarded to GCMNotificationIntentService under a wake lock. Unless the driver is
 * on a trip or booking screen, they also open a screen, and the first two play a looping alert.
 * Displacement messages store two settings parsed from the message text. The top running activity
 * is read once per message, and the BroadCastVal counters are reset on each call before the
 * broadcast branch reads them.
 */
package com.daltavel.carRentalSoftware.driver.Gcm;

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
import com.daltavel.carRentalSoftware.driver.Activities.NotificationActivis;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.DriverInfoDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import java.util.List;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	
  @SuppressWarnings("unused")
	private SharedPreferences myPrefs;
	@SuppressWarnings("unused")
	private SharedPreferences.Editor editor;
	 /**
	  * broadCastPref and editorBrod refer to the private "BroadCastVal" file, which holds the
	  * CastVal and BroadCount ints the broadcast branch checks before alerting.
	  */
	 private SharedPreferences.Editor editorBrod;
	 private SharedPreferences globalStatus;				
     private SharedPreferences broadCastPref;  
    
     
 	LocationManager lm;
	String driverid, deviceid,DriverName;
	Intent myintent;
	ActivityManager am = null;
	/**
	 * Class name of the activity on top of the running task, or "" when there is none; set in each
	 * onReceive before any branch compares it.
	 */
	String currentRunningActivityName;
	Context mcontext;
	int bookingTemp, counterBroadcast;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Messages are acted on only after registration stored a non-empty "regSuccessfully"
		// value; with the "" default, an unregistered device ignores every message.
		String identified = myPrefs.getString("regSuccessfully", "");
		
		if(identified != null && !identified.equalsIgnoreCase(""))
		{
		
		Bundle extras = intent.getExtras();
		 	
		 
			
		    broadCastPref = context.getSharedPreferences(
					"BroadCastVal", Context.MODE_PRIVATE);
			editorBrod = broadCastPref.edit(); 
			
				
			// Both counters are zeroed with commit, which writes synchronously, so the broadcast
			// branch below reads these zeros unless something else writes the file meanwhile.
			editorBrod.putInt("CastVal", 0).commit();
			editorBrod.putInt("BroadCount", 0).commit();
		    
		    
		    
		    
		    
		 
	        
	        am = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
		    
		    // Only the topmost task is asked for; an empty list means no screen of ours is in
		    // front. The class name found here decides which screens are left alone.
		    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
				    
		    currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
		    
		    if(currentRunningActivityName.equals("PACKAGE_NAME.ACTIVITY_NAME"))
	    	{
		    	
	    	}
		    
			 // The branch is picked in this order: exact "Location", exact "BroadCast", text
			 // containing "Force Booking", text containing "Displacement", then everything else.
			 // Without a "message" extra nothing is done.
			 if(extras.getString("message") != null)
			 {
			 
			 if(extras.getString("message").equals("Location")){
				 
				 DriverProfileModel driGet = new DriverProfileModel();
				 
				 
				
	               
	                		UserLocalDAO db = new UserLocalDAO(context);
	                		
	                		
	                			
	          		// The locally stored driver record supplies the name and ID kept in the
	          		// fields.
	          		DriverProfileModel di = db.getUserInfo();
	          		DriverName = di.getName();
	          		driverid = di.getDriverID();
				   
				 
				 globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
	        		// 11 is sent as the status when no "Status" value has been stored.
	        		int globalstatusVal = globalStatus.getInt("Status", 11);
	                
	                lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    	       
	    	        // getLastKnownLocation returns null while the network provider has no fix yet;
	    	        // then no position is sent.
	    	        Location location=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    	        if(location == null)
	    	        {
	    	        	return;
	    	        }
	       
	    	       // Parameters in order latitude, longitude, status, e.g. {"12.97", "77.59",
	    	       // "11"}, matching how doInBackground reads them.
	    	       final String [] param = new String[3];
	    	   
				param [0]=String.valueOf(location.getLatitude());
				param [1]=String.valueOf(location.getLongitude());
				param [2]=String.valueOf(globalstatusVal);
				
				
				// The task starts only when a network is available; otherwise a short toast is
				// shown and this position is dropped, not queued.
				if(Utils.isNetworkAvailable(context))
				{
					new SendUserLocationtoServer().execute(param);
				}
				else
				{
					Toast.makeText(context,"Network is Not available",Toast.LENGTH_SHORT).show();
				}
			            
			 }
			
			 
			 else if(extras.getString("message").equals("BroadCast"))
			 {
				 
				
				 // Forwarded to the notification service first, so a notification is posted
				 // whether or not a screen is opened below.
				 notificationMsg(context, intent);
				 
				 // Alert and screen are skipped while any of these seven screens is on top,
				 // BroadCastActivity itself included, so an open trip, fare or booking screen is
				 // not interrupted.
				 if(!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip") &&  
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity") &&
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BroadCastActivity") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.WebCreateBooking"))
				 {
					 
					 
					 bookingTemp = broadCastPref.getInt("CastVal", 0);
				    	
				    	counterBroadcast = broadCastPref.getInt("BroadCount", 0);
							// Both values were zeroed at the start of this call, so this sees
							// zeros unless another writer changed the file in between; BroadCount
							// is set to 1 once the sound starts.
							if(bookingTemp == 0 && counterBroadcast == 0)
							{
								
				            	
				    			
							 	// The alert loops until the timer below stops it.
							 	final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.song_noti);
					        	mPlayer.start();
					        	
					        	mPlayer.setLooping(true);
								editorBrod.putInt("BroadCount", 1).commit();
								
								   // A separate thread waits 1.5 s and then opens
								   // BroadCastActivity in a new, cleared task with driverid as an
								   // extra; the sleep runs off the thread that called onReceive.
								   Thread timerThread = new Thread(){
										public void run(){
											try{
												sleep(1500);
												myintent = new Intent(context, BroadCastActivity.class);
												myintent.putExtra("driverid", driverid);
												myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
												context.startActivity(myintent);
					        
											}catch(InterruptedException e){
												e.printStackTrace();
											}
										}
									};
									timerThread.start();
							    	
					        // Lasts 10 000 ms with 1 000 ms ticks that do nothing; onFinish stops
					        // and releases the player, so the alert plays for about 10 s. The
					        // timer is created on the thread running onReceive, which must have a
					        // Looper.
					        new CountDownTimer(10000,1000){

								@Override
								public void onFinish() {
									try{mPlayer.stop();
										mPlayer.release();
								}
									catch (Exception e) {
										e.printStackTrace();
										
									}
								}

								@Override
								public void onTick(long millisUntilFinished) {
									
								}
					            
					        }.start();
					        
					    }
				        
				     
				 }
			 }
			
			 //Forcebooking Activity
			 
			 else if(extras.getString("message").contains("Force Booking"))
			 {
				 
				
				 notificationMsg(context, intent);
				 
				 // Unlike the broadcast branch, this list does not include BroadCastActivity, so a
				 // force booking can replace that screen.
				 if(!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip") &&  
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.WebCreateBooking"))
				 {
					 
					 
					 	
				    		// Expected text is "Force Booking/<id>": splitting "Force Booking/123"
				    		// on "/" gives ["Force Booking", "123"], so the booking ID is "123".
				    		String[] forcedispatch = extras.getString("message").split("/");
							
							if(forcedispatch[1] != null)
				            {
				    			final String bookingId = forcedispatch[1];
				    			try{
				        		// Booking opens in a new, cleared task with the ID as
				        		// "broadBookingId"; a failed launch is printed and the alert below
				        		// still plays.
				        		myintent = new Intent(context, Booking.class);
				        		myintent.putExtra("broadBookingId", bookingId);
				        		myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				        		myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        		context.startActivity(myintent);
				    			}catch(Exception e){
				    				e.printStackTrace();
				    				
				    			}
				    		
				            }
							
						    	
							// Same 10-second looping alert as the broadcast branch, but without
							// the BroadCount update and without a delay before the screen opens.
							final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.song_noti);
				        	mPlayer.start();
				        	
				        	mPlayer.setLooping(true);
							
							   
						    	
				        new CountDownTimer(10000,1000){

							@Override
							public void onFinish() {
								try{mPlayer.stop();
									mPlayer.release();
							}
								catch (Exception e) {
									e.printStackTrace();
									
								}
							}

							@Override
							public void onTick(long millisUntilFinished) {
								
							}
				            
				        }.start();
					 
				        
				     
				 }
			 }
			 
			 
			 else if(extras.getString("message").contains("Displacement"))
			 {
				 
				
				 
				 
				 
				 	
				    		// Expected text is "Displacement/<accuracy>/<displacement>":
				    		// "Displacement/20/50" stores accuracy "20" and displacement "50" as
				    		// strings in the default preferences. This branch posts no
				    		// notification and opens no screen.
				    		String[] forcedispatch = extras.getString("message").split("/");
							
							if(forcedispatch[1] != null && forcedispatch[2] != null )
				            {
								String accuracy = forcedispatch[1];
								String displacement = forcedispatch[2];
								
								if(displacement!=null && accuracy != null){
									SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("accuracy", accuracy);
									editor.putString("displacement", displacement);
									// apply writes in the background, unlike the commit calls used
									// for the broadcast counters.
									editor.apply();
								}
				    			
				            }
							
						    	
							
				        
				     
				 
			 }
			
			
			 
			 else
			 {
				 
				 
				 notificationMsg(context, intent);
				 
				 
				 // Any other message is forwarded, then shown full-screen in NotificationActivis
				 // with its text and "time" extra unless one of these six screens is on top.
				 if(!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip") &&  
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity") && 
	    	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.WebCreateBooking"))
				 {
					 try
					 {
						 myintent = new Intent(context, NotificationActivis.class);
						 myintent.putExtra("msg", extras.getString("message"));
						 myintent.putExtra("time", extras.getString("time"));
						 myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						 myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						 context.startActivity(myintent);
					 }
					 catch (Exception e) {
						 e.printStackTrace();
						 
					 }
					
				 }
			 }
		 }
		}
		 
		
	}
	
	/**
	 * Runs off the main thread with the three strings built by the Location branch: latitude,
	 * longitude and global status.
	 */
	private class SendUserLocationtoServer extends AsyncTask<String, Void , Void>
	{
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			 try
             {
			
             String latitude = params[0];
             String longitude = params[1];
             String status  = params[2];
             
             DriverInfoDAO userFunction = new DriverInfoDAO();
             
             
             }
             catch (Exception e) {
				e.printStackTrace();
			}
             
			return null;
		}
	}
	// notification method
	private void notificationMsg(Context context, Intent intent) {
		// explicitly specify that GCMNotificationIntentService will handle the intent
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMNotificationIntentService.class.getName());
		// start the service, keeping the device awake while it is launching
		startWakefulService(context, (intent.setComponent(comp)));
		// RESULT_OK is reported as this broadcast's result; the wake lock taken above stays held
		// until the service calls completeWakefulIntent.
		setResultCode(Activity.RESULT_OK);

	}

}
