/*
 * Builds the status-bar notification for each message the broadcast receiver forwards, on the
 * IntentService worker thread. onHandleIntent stores the message text, time, extras and top
 * activity in fields. It then maps the message to a flag: "0" for a broadcast, "1" for a force
 * booking, "2" for anything else. sendNotification reads those fields, builds the tap target,
 * opens the booking screen for flag "1", clears earlier notifications and posts one new one. The
 * receiver's wake lock is released at the end of onHandleIntent, outside the registration check.
 * getBitmapFromURL is a standalone helper that downloads and decodes an image.
 */
package com.daltavel.carRentalSoftware.driver.Gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.daltavel.carRentalSoftware.driver.Activities.Booking;
import com.daltavel.carRentalSoftware.driver.Activities.BroadCastActivity;
import com.daltavel.carRentalSoftware.driver.Activities.NotificationActivis;
import com.daltavel.carRentalSoftware.driver.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class GCMNotificationIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 9001;
	 private NotificationManager mNotificationManager;
	 /**
	  * Rebuilt in sendNotification only when the top screen is not excluded; otherwise the value
	  * left from an earlier message is used.
	  */
	 PendingIntent contentIntent;
	 
	 Bitmap notificationLargeIconBitmap;
	 Bundle extras;
	 
	 /**
	  * Taken from the "message" and "time" extras in onHandleIntent and read by sendNotification,
	  * so onHandleIntent must set them before calling it.
	  */
	 String msg="",time="";
	 private Intent myintent;
	 ActivityManager am = null;
	 String currentRunningActivityName;
	 
	 /**
	  * Parsed from the force-booking text and shown in the flag "1" notification; being a field,
	  * it keeps its last value between messages.
	  */
	 String bookingId = "";
	 Context mContext;
	/**
	 * The name is given to the IntentService worker thread, which handles queued intents one at a
	 * time.
	 */
	public GCMNotificationIntentService() {
		super("GCMIntentService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		

		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String identified = myPrefs.getString("regSuccessfully", "");
		
		// Same registration check as the receiver; without it the intent is only released from its
		// wake lock.
		if(identified != null && !identified.equalsIgnoreCase(""))
		{
			
			
		
		 extras = intent.getExtras();
	 	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        // The getMessageType() intent parameter must be the intent you received
	        // in your BroadcastReceiver.
	        String messageType = gcm.getMessageType(intent);
	        
	        String Msgtag = extras.getString("msg");
	        msg = extras.getString("message");
	        time = extras.getString("time");
			 
	        am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		    
		    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
				    
		    // Read again here, at the time this worker runs, for sendNotification to compare
		    // against its excluded screens.
		    currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
	        
	        
	        // An intent with no extras posts nothing but still reaches the wake-lock release
	        // below.
	        if (extras.size() != 0) {
	            /*
	             * Filter messages based on message content and message type.
	             */
	            if (extras.getString("message").equals("BroadCast")) {
	                // In each branch, send-error and deleted types post the full extras text and
	                // regular messages post the message text; any other type posts nothing. The
	                // flag depends only on the message content, not on the type.
	                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	                    sendNotification("Send error: " + extras.toString(), "0");
	                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	                    sendNotification("Deleted messages on server: " +
	                            extras.toString(), "0");
	                // If it's a regular GCM message, do some work.
	                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                    // Post notification of received message.
	                    sendNotification(extras.getString("message"), "0");
	                   
	                }
	            }
	            
	            //Force booking
	            else if (extras.getString("message").contains("Force Booking")) {
	                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	                    sendNotification("Send error: " + extras.toString(), "1");
	                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	                    sendNotification("Deleted messages on server: " +
	                            extras.toString(), "1");
	                // If it's a regular GCM message, do some work.
	                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                    // Post notification of received message.
	                    sendNotification(extras.getString("message"), "1");
	                   
	                }
	            }
	            
	            else {
	                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	                    sendNotification("Send error: " + extras.toString(), "2");
	                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	                    sendNotification("Deleted messages on server: " +
	                            extras.toString(), "2");
	                // If it's a regular GCM message, do some work.
	                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                    // Post notification of received message.
	                    sendNotification(extras.getString("message"), "2");
	                   
	                }
	            }
	        
	 
	 
	}
	}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
		 
	}

	
	private void sendNotification(String msg, String flag) {
        // Uses the fields filled by onHandleIntent: extras, time and currentRunningActivityName.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
       
        
        // Only five screens are checked here, fewer than in the receiver, so the tap target is
        // still rebuilt while BroadCastActivity or WebCreateBooking is on top.
        if(!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage") && 
	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard") && 
	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.TotalFare") && 
	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.StartTrip") &&  
	    		!currentRunningActivityName.equals("com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity"))
        {
        	// Flags are compared by reference; this matches because every caller in this class
        	// passes a literal, and Java interns equal literals.
        	if(flag == "0")
        	{
        		try{
            		// For flag "0" the BroadCastActivity intent only serves as the notification's
            		// tap target.
            		myintent = new Intent(this, BroadCastActivity.class);
            		myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            		myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		
            		myintent.putExtra("msg", msg);
            		myintent.putExtra("time", time);
        	}catch(Exception e){
        		e.printStackTrace();
        		
        	}
        	}
        	else if(flag == "1")
        	{
        		if(extras.getString("message").contains("Force Booking"))
        		 {
        			
			    		// "Force Booking/123" splits into ["Force Booking", "123"], so bookingId
			    		// becomes "123" and the text reads "BookingId : 123 Dispatch
			    		// Successfully."
			    		String[] forcedispatch = extras.getString("message").split("/");
						
						if(forcedispatch[1] != null)
			            {
			    			bookingId = forcedispatch[1];
			    			try{
			        		myintent = new Intent(this, Booking.class);
			        		myintent.putExtra("broadBookingId", bookingId);
			        		myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			        		myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        		// Besides serving as the tap target, this intent opens Booking
			        		// immediately from the service as well.
			        		startActivity(myintent);
			    			}catch(Exception e){
			    				e.printStackTrace();
			    				
			    			}
			    		
						 	
			            }
				    	
        			
        		 }
        		
        	}
        	else
        	{
        		// For flag "2" the tap target is NotificationActivis in a new, cleared task,
        		// carrying the text and time.
        		myintent = new Intent(this, NotificationActivis.class);
        		myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		myintent.putExtra("msg", msg);
        		myintent.putExtra("time", time);
        	}
       
        
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent.
		contentIntent = PendingIntent.getActivity(this, 0, myintent,PendingIntent.FLAG_CANCEL_CURRENT);
		// Large icon decoded from the app's icon resource on each pass through this block.
		notificationLargeIconBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.icon);
        }
		
		 // Sound from the app's raw song_gcm resource, attached only for flag "2"; flags "0" and
		 // "1" set no sound.
		 Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/song_gcm");

	        // Removes every notification this app is showing, so at most one of these is visible
	        // at a time.
	        mNotificationManager.cancelAll();
	        
	        if(flag == "0")
        	{
	        	NotificationCompat.Builder mBuilder =
	        		    new NotificationCompat.Builder(this)
	        		    .setSmallIcon(R.drawable.icon)
	        		    .setContentTitle(getResources().getString(R.string.app_name))
	        		    .setLargeIcon(notificationLargeIconBitmap)
	        		    .setTicker(getResources().getString(R.string.app_name))
	        		    .setContentText("New Booking Broadcast");

	        		mBuilder.setContentIntent(contentIntent);
	        		// nextInt(101) yields 0..100, so the ID falls in 65..165, e.g. 0 gives 65 and
	        		// 100 gives 165.
	        		Random r = new Random();
	        		int i1 = r.nextInt(101) + 65;
	        		// The notification is removed when tapped.
	        		mBuilder.setAutoCancel(true);
	        		mNotificationManager.notify(i1, mBuilder.build());
        	}
	        else if(flag == "1")
	        {
	        	NotificationCompat.Builder mBuilder =
	        		    new NotificationCompat.Builder(this)
	        		    .setSmallIcon(R.drawable.icon)
	        		    .setContentTitle(getResources().getString(R.string.app_name))
	        		    .setLargeIcon(notificationLargeIconBitmap)
	        		    .setTicker(getResources().getString(R.string.app_name))
	        		    .setContentText("BookingId : "+ bookingId + " Dispatch Successfully.");

	        		mBuilder.setContentIntent(contentIntent);
	        		Random r = new Random();
	        		int i1 = r.nextInt(101) + 65;
	        		mBuilder.setAutoCancel(true);
	        		mNotificationManager.notify(i1, mBuilder.build());
	        }
        	else
	        {
	        	NotificationCompat.Builder mBuilder =
	        		    new NotificationCompat.Builder(this)
	        		    .setSmallIcon(R.drawable.icon)
	        		    .setContentTitle(getResources().getString(R.string.app_name))
	        		    .setLargeIcon(notificationLargeIconBitmap)
	        		    .setTicker(getResources().getString(R.string.app_name))
	        		    .setSound(alarmSound)
	        		    .setContentText(msg);

	        		mBuilder.setContentIntent(contentIntent);
	        		Random r = new Random();
	        		int i1 = r.nextInt(101) + 65;
	        		mBuilder.setAutoCancel(true);
	        		mNotificationManager.notify(i1, mBuilder.build());
	        }
	        
	        	
	       
    }
	/**
	 * Opens an HTTP connection on the calling thread and decodes the response body as a bitmap,
	 * returning null on IOException; BitmapFactory also returns null for data it cannot decode. It
	 * must not run on the main thread, where Android rejects network access.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();        
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
}
