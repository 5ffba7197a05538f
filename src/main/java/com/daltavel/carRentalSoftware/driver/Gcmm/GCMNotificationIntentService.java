/*
 * Handles, on a background thread, each BroadCast, Dispatch or other push message that the
 * receiver forwards, turning it into a system notification and sometimes an activity launch.
 * onHandleIntent checks the stored registration marker, records the message, time and top activity
 * in fields, and picks a flag: "0" for broadcast, "1" for dispatch, "2" for others. It then calls
 * sendNotification for send-error, deleted or normal message types. sendNotification builds the
 * tap intent unless a trip or booking screen is in front, clears earlier notifications and posts
 * one with a random id. Handling ends with completeWakefulIntent, releasing the wake lock the
 * receiver took.
 */
package com.daltavel.carRentalSoftware.driver.Gcmm;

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

public class GCMNotificationIntentService extends IntentService
{

    public static final int NOTIFICATION_ID = 9001;
    private NotificationManager mNotificationManager;
    /**
     * Tap target for the notification, kept across calls and rebuilt only when no listed screen is
     * in front.
     */
    PendingIntent contentIntent;

    Context mContext;
    Bundle extras;
    /**
     * Message text of the intent being handled, placed in the tap intent for BroadCastActivity and
     * NotificationActivis.
     */
    String msg = "";
    String time = "";
    Bitmap notificationLargeIconBitmap;
    private Intent myintent;

    public GCMNotificationIntentService()
    {
        // Names the IntentService worker thread, which handles queued intents one at a time in
        // arrival order.
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {

        // When the registration check fails, nothing is posted and only the wake lock is released
        // at the end.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
        String identified = preferences.getString( "regSuccessfully", "" );
        if ( identified != null && !identified.equalsIgnoreCase( "" ) )
        {

            extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );

            // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
            String messageType = gcm.getMessageType( intent );
            String keyCode = extras.getString( "msg" );

            msg = extras.getString( "message" );
            time = extras.getString( "time" );

            am = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );

            // The top activity name decides in sendNotification whether a tap intent and icon are
            // prepared.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks( 1 );
            currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get( 0 ).topActivity.getClassName();

            if ( extras.size() != 0 )
            {
                // Same routing as the receiver: a BroadCast substring is checked first, then
                // Dispatch, then everything else, each with its own flag.
                if ( extras.getString( "message" ).contains( "BroadCast" ) )
                {
                    String[] broadCastBookingId = extras.getString( "message" ).split( "/" );
                    // For example "BroadCast/1520" stores "1520" for the BroadCastActivity extra;
                    // with no id the previous or default "0" stays.
                    if ( broadCastBookingId[ 1 ] != null && !broadCastBookingId[ 1 ].trim().equalsIgnoreCase( "" ) )
                    {
                        broadcastBookinGIdValues = broadCastBookingId[ 1 ];
                    }

                    // Only these three message types post anything; any other type posts nothing.
                    if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) )
                    {
                        sendNotification( "Send error: " + extras.toString(), "0" );
                    }

                    else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) )
                    {
                        sendNotification( "Deleted messages on server: " + extras.toString(), "0" );
                    }

                    else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) )
                    {
                        sendNotification( extras.getString( "message" ), "0" );
                    }
                }
                else if ( extras.getString( "message" ).contains( "Dispatch" ) )
                {

                    if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) )
                    {
                        sendNotification( "Send error: " + extras.toString(), "1" );
                    }

                    else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) )
                    {
                        sendNotification( "Deleted messages on server: " + extras.toString(), "1" );
                    }

                    else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) )
                    {
                        sendNotification( extras.getString( "message" ), "1" );
                    }

                }

                else
                {

                    if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) )
                    {
                        sendNotification( "Send error: " + extras.toString(), "2" );
                    }

                    else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) )
                    {
                        sendNotification( "Deleted messages on server: " + extras.toString(), "2" );

                    }

                    else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) )
                    {
                        sendNotification( extras.getString( "message" ), "2" );
                    }
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent( intent );
    }

    // Put the message into a notification and post it.

    private void sendNotification( String msg, String flag )
    {
        // flag is "0" for broadcast, "1" for dispatch and "2" for others, and it selects both the
        // tap target and the notification text.
        mNotificationManager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );

        // With any of these five screens in front, no tap intent or icon is built, so
        // contentIntent and notificationLargeIconBitmap keep whatever this service instance last
        // stored (null on the first call).
        if ( currentRunningActivityName.equals( "com.daltavel.carRentalSoftware.driver.Activities.BookingDetailPage" ) )
        {
        }

        else if ( currentRunningActivityName.equals( "com.daltavel.carRentalSoftware.driver.Activities.LocationDashboard" ) )
        {
        }

        else if ( currentRunningActivityName.equals( "com.daltavel.carRentalSoftware.driver.Activities.TotalFare" ) )
        {
        }

        else if ( currentRunningActivityName.equals( "com.daltavel.carRentalSoftware.driver.Activities.StartTrip" ) )
        {
        }

        else if ( currentRunningActivityName.equals( "com.daltavel.carRentalSoftware.driver.Activities.FinalResultActivity" ) )
        {
        }

        else
        {
            // Flags are compared by reference; this matches because every caller in this class
            // passes a string literal, and equal literals are one interned object.
            if ( flag == "0" )
            {
                try
                {
                    myintent = new Intent( GCMNotificationIntentService.this, BroadCastActivity.class );
                    myintent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                    myintent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    myintent.putExtra( "msg", msg );
                    myintent.putExtra( "broadcastBookinGIdValues", broadcastBookinGIdValues );
                    myintent.putExtra( "time", time );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
            else if ( flag == "1" )
            {

                // Dispatch messages start Booking at once as well as posting the notification,
                // using the id taken from "Dispatch/<id>".
                if ( extras.getString( "message" ).contains( "Dispatch" ) )
                {
                    String[] forcedispatch = extras.getString( "message" ).split( "/" );
                    if ( forcedispatch[ 1 ] != null )
                    {
                        bookingId = forcedispatch[ 1 ];
                        try
                        {
                            myintent = new Intent( GCMNotificationIntentService.this, Booking.class );
                            myintent.putExtra( "broadBookingId", bookingId );
                            myintent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                            myintent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                            startActivity( myintent );
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                try
                {
                    myintent = new Intent( GCMNotificationIntentService.this, NotificationActivis.class );
                    myintent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                    myintent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    myintent.putExtra( "msg", msg );
                    myintent.putExtra( "time", time );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }

            }
            // FLAG_CANCEL_CURRENT drops any pending intent with the same request code 0, so the
            // new extras take effect.
            contentIntent = PendingIntent.getActivity( this, 0, myintent, PendingIntent.FLAG_CANCEL_CURRENT );

            notificationLargeIconBitmap = BitmapFactory.decodeResource( getApplicationContext().getResources(), R.drawable.icon );
        }

        // Custom sound from res/raw, attached only to flag "2" notifications.
        Uri alarmSound = Uri.parse( "android.resource://" + getPackageName() + "/raw/song_gcm" );
        // Removes every notification this app has posted, so at most the new one remains visible.
        mNotificationManager.cancelAll();

        if ( flag == "0" )
        {
            // The broadcast notification shows the fixed text "New Booking Broadcast" instead of
            // the message.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( this ).setSmallIcon( R.drawable.icon )
                    .setContentTitle( getResources().getString( R.string.app_name ) ).setLargeIcon( notificationLargeIconBitmap )
                    .setTicker( getResources().getString( R.string.app_name ) ).setContentText( "New Booking Broadcast" );

            mBuilder.setContentIntent( contentIntent );

            Random r = new Random();
            // nextInt(101) yields 0 to 100, so ids fall between 65 and 165; for example a draw of
            // 37 gives id 102.
            int i1 = r.nextInt( 101 ) + 65;
            mBuilder.setAutoCancel( true );

            mNotificationManager.notify( i1, mBuilder.build() );
        }
        else if ( flag == "1" )
        {
            // The dispatch notification has fixed text and sets no content intent or sound.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( this ).setSmallIcon( R.drawable.icon )
                    .setContentTitle( getResources().getString( R.string.app_name ) ).setLargeIcon( notificationLargeIconBitmap )
                    .setTicker( getResources().getString( R.string.app_name ) ).setContentText( "Booking Dispatch Successfully." );
            Random r = new Random();
            int i1 = r.nextInt( 101 ) + 65;
            mBuilder.setAutoCancel( true );

            mNotificationManager.notify( i1, mBuilder.build() );
        }
        else
        {
            // Other messages show their own text and play the custom sound.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( this ).setSmallIcon( R.drawable.icon )
                    .setContentTitle( getResources().getString( R.string.app_name ) ).setLargeIcon( notificationLargeIconBitmap )
                    .setTicker( getResources().getString( R.string.app_name ) ).setSound( alarmSound ).setContentText( msg );

            mBuilder.setContentIntent( contentIntent );

            Random r = new Random();
            int i1 = r.nextInt( 101 ) + 65;
            mBuilder.setAutoCancel( true );

            mNotificationManager.notify( i1, mBuilder.build() );
        }
    }

    /**
     * Downloads and decodes an image from src on the calling thread, so it must not run on the
     * main thread; it returns null on IOException, and decodeStream itself returns null for data
     * it cannot decode.
     */
    public static Bitmap getBitmapFromURL( String src )
    {
        try
        {
            URL url = new URL( src );
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput( true );
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream( input );
            return myBitmap;
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Top activity class name captured in onHandleIntent before sendNotification runs.
     */
    String currentRunningActivityName;
    /**
     * Booking id from the last BroadCast message; it keeps its earlier value when a message
     * carries no id.
     */
    String broadcastBookinGIdValues = "0";
    /**
     * Id from the last Dispatch message, passed to Booking as "broadBookingId".
     */
    String bookingId = "";
    ActivityManager am = null;
}
