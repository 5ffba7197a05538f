/*
 * Shows the driver's booking history from the local store and, when the network is up, first sends
 * any bookings still pending sync before refreshing the list from the server. init() picks the
 * path: with pending bookings it puts the first pending id into bookid, uploads that booking's
 * signature and starts SendPendingDataToServer; otherwise it shows the local list and starts
 * GetBookingHistoryTask. SendPendingDataToServer chains itself through each pending id and, once
 * none remain, starts the history fetch, which replaces the local copy and rebinds the list. The
 * tasks share bookid, progressDialog, listDatabooking and adapter, and onCreate must set url
 * before init() because the pending send posts to it.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingRemoteDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;
import com.daltavel.carRentalSoftware.driver.serviceInvoker.ServiceInvoker;
import com.daltavel.carRentalSoftware.driver.widget.CustomAdapterHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BokingHistory extends ActionBarActivity {
	
    /**
     * Rows behind the list; the click handler indexes into it by position, so it must stay the
     * list the current adapter was built from.
     */
    private ArrayList<BookingDataModel> listDatabooking;
    JSONObject json;
    /**
     * Shared by all three tasks; each onPostExecute dismisses and nulls whatever dialog is current
     * at that moment, not necessarily the one it opened.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by GetBookingHistoryTask's background work; if the remote call throws, the task
     * returns whatever this field already held.
     */
    ArrayList<BookingDataModel> responce = null;
    private ListView listBookingHistory;
    private TextView txtEmptyHistory;
    private CustomAdapterHistory adapter;
	private Context mContext;
	private SendPendingDataToServer spd;
String url="";
/**
 * Id of the pending booking being sent; set by init() and advanced by SendPendingDataToServer
 * before it restarts itself, and read by that task in the background.
 */
int bookid;
private GetBookingHistoryTask sd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookinghistory);
		mContext = this ;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Booking Hanger");
		BitmapDrawable background = new BitmapDrawable( BitmapFactory.decodeResource( getResources(), R.drawable.banner ) );
		background.setTileModeX( Shader.TileMode.REPEAT );
		getSupportActionBar().setBackgroundDrawable( background ); 
		listBookingHistory = (ListView) findViewById(R.id.list_booking_history);
		txtEmptyHistory = (TextView)findViewById(R.id.txtemptybookinghistory);
		// Set before init() because SendPendingDataToServer posts to this base address.
		url =Utils.domainServiceName(this); 
	init();
	listBookingHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	     public void onItemClick(AdapterView<?> parent, View v, int position,
	              long id)
	     {
	          try {
				Intent in = new Intent(BokingHistory.this,
				          BookingDetailPage.class);
				BookingDataModel book=new BookingDataModel();
				// The adapter is built from listDatabooking, so the clicked position selects the
				// same booking, which goes to the detail page as the FILE extra together with the
				// His extra.
				book=listDatabooking.get(position);
				in.putExtra("FILE", book);
				 in.putExtra("His", "his");
				 startActivity(in);
				} catch (Exception e) {
							e.printStackTrace();
						}
	      }
});



	}
	private void init(){
		BookingLocalDao  dldao1= new BookingLocalDao(mContext);
		listDatabooking = new ArrayList<BookingDataModel>();
	    // Same argument pair GetBookingHistoryTask uses when it reloads after saving, so both read
	    // the same set of bookings.
	    listDatabooking = dldao1.getAllBooking(8,1);
	   ArrayList<Integer> books = new ArrayList<Integer>();;
	    books = dldao1.getPendingSyncBooking();
	     // Only the first pending id is handled here; SendPendingDataToServer works through the
	     // rest one at a time after each success.
	     if(books.size()>0)
	     {
	     bookid=books.get(0);
	    	 	String[] param = new String[3];
	    	 	param[0] = "sendLatLng";
	    	 	// Without a network nothing is sent and the list is not bound here; onResume,
	    	 	// which runs after onCreate, still shows the local list.
	    	 	if(Utils.isNetworkAvailable(mContext))
	    	 	
	    	 	{
	    	 		dldao1= new BookingLocalDao(mContext);
	    		 	BookingDataModel bdm=new BookingDataModel();
	    	 		
	    	 		String signature1 = dldao1.getBooking(bookid).getmSignature();
	    	 		PreferenceManager.getDefaultSharedPreferences(this); 
				
	    			    	 		String orgId1 = String.valueOf(Utils.orgIdSharedPreferences(this));
	    	 		UploadSignatureOnServerAsyTask lod = new UploadSignatureOnServerAsyTask();
	    	 		
	    	 		// Arguments follow the order signJson takes: image, org id, booking id. The
	    	 		// signature upload and the pending-data send start back to back and neither
	    	 		// waits for the other's result.
	    	 		lod.execute(signature1, orgId1, String.valueOf(bookid));

	    	 		
	    	 		spd = new SendPendingDataToServer();
		    	 		
	    	 		spd.execute(param);
	    	 	}


	     }

	     else
	     {  if(listDatabooking.size()>0)
	     {
	    	 adapter = new CustomAdapterHistory(mContext, listDatabooking);
		    	 listBookingHistory.setAdapter(adapter);
		    	 adapter.notifyDataSetChanged(); 
		
	     }
	     else
	     {
	    	 listBookingHistory.setVisibility(View.GONE);
		
	    	 txtEmptyHistory.setVisibility(View.VISIBLE);
		
	     }
	     String[] param = new String[3];
	     param[0] = "sendLatLng";

	        UserLocalDAO u= new UserLocalDAO(mContext);
	        DriverProfileModel ob1 =new DriverProfileModel();
	        ob1=u.getUserInfo();
	        // GetBookingHistoryTask reads the driver id from param[1].
	        param[1]=ob1.getDriverID();
	       
	        if(Utils.isNetworkAvailable(mContext))
	     	 	
	     	{
	        	 sd = new GetBookingHistoryTask();
	     		sd.execute(param);
	     	}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	          // Rebinds from the current list on every return to the screen, which is also what
	          // shows local bookings when init() took the pending path.
	          if(listDatabooking != null)
	          {
	     	  adapter = new CustomAdapterHistory(mContext, listDatabooking);
	     	 listBookingHistory.setAdapter(adapter);
	          }	
	}
	@Override
	public void onBackPressed() {
		
		try {
			Intent in = new Intent(this, UserDashboard.class);
		startActivity(in);
		overridePendingTransition(-10, -10);
		} catch (Exception e) {
					e.printStackTrace();
				}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	switch ( item.getItemId()) {
	case android.R.id.home:
		try { 
			Intent in = new Intent(this, UserDashboard.class);
			startActivity(in);
			overridePendingTransition(-10, -10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		break;
		case R.id.menu_refresh:
			// Reruns the whole init() flow, including any pending sync.
			init();
			break;
		default:
			return super.onOptionsItemSelected(item);

		}
	return true;
}
	
	
	/**
	 * Builds the body for the signature upload; returns null if a put throws, and the org id and
	 * booking id travel as strings.
	 */
	public static String signJson( String StrImage,String OrgId,String BookingId ) {
		JSONObject json = new JSONObject();
		try {
			
			json.put("StrImage", StrImage);
			json.put("OrgId", OrgId);
			json.put("BookingId", BookingId);

		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}

		return json.toString();
	}
	
	private class UploadSignatureOnServerAsyTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {

		}

		protected String doInBackground(String... urls) {

			String jsonResponse = null;
			String url = null;
			url = Utils.domainServiceName(BokingHistory.this)+"AppsWebServicesBookingTracking.asmx/SaveImageClientSignature";

			ServiceInvoker serviceInvoker = new ServiceInvoker();
		

			try {
				// A failure here is only printed and leaves jsonResponse null, which onPostExecute
				// reports as a slow connection.
				jsonResponse = serviceInvoker.sendJson(url, signJson(urls[0].toString(),urls[1].toString(),urls[2].toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonResponse;
		}

		protected void onPostExecute(String data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			JSONObject json;
			try {
				if (data != null) {
					json = new JSONObject(data);

					// The reply carries a Cargo string holding a JSON array; only the first
					// element's Status and Message are read.
					JSONArray json2 = new JSONArray(json.getString("Cargo"));
					if (json2 != null) {
						if (json2.getJSONObject(0).getString("Status") != null) {
							if (json2.getJSONObject(0).getString("Status")
									.equalsIgnoreCase("1")) {
								String strFailureMessage = json2.getJSONObject(0)
										.getString("Message");
						

							} else if (json2.getJSONObject(0).getString("Status")
									.equalsIgnoreCase("0")) {
								String strFailureMessage = json2.getJSONObject(0)
										.getString("Message");
								
								

							}
						}

					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Internet connection is slow or server is busy ",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	private class SendPendingDataToServer extends AsyncTask<String, Void, ResultModel>{
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Sending pending booking info to server");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			String s = params[0];
			String deviceId = Utils.getDeviceId(mContext);
        	UserLocalDAO u= new UserLocalDAO(mContext);
        	DriverProfileModel ob=new DriverProfileModel();
        	ob=u.getUserInfo();
        	String driverId =ob.getDriverID();
			LocationData getDataFromLocal = new LocationData(mContext);
			BookingLocalDao bld = new BookingLocalDao(mContext);
			BookingDataModel bdm = new BookingDataModel();
			bdm = bld.getBooking(bookid);
			JSONArray jsonLocations = new JSONArray();
			// Locations recorded locally for this booking are posted together with its closing
			// values.
			jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bookid));
			ResultModel responce = null;


			long timeWhenStopped=0;
			String  s1 = String.valueOf( bdm.getWaitingTime());

			// waiting time is stored as "mm:ss" or "hh:mm:ss"
			String[] array = null;
	// A missing waiting time is treated as "00:00", giving zero.
	if(bdm.getWaitingTime()!=null)
	{
			 array = bdm.getWaitingTime().split(":");
	}
	else
	{
		 array = "00:00".split(":");
	}

			// Worked example: "02:30" gives 2*60*1000 + 30*1000 = 150000 ms; "01:02:03" gives
			// 3600000 + 120000 + 3000 = 3723000 ms. Any other number of parts leaves
			// timeWhenStopped at 0.
			if(array.length==2)
			{
				timeWhenStopped = (Integer.parseInt(array[0])*60*1000) +(Integer.parseInt(array[1])*1000);
			}
			else if(array.length==3)
			{
				timeWhenStopped = (Integer.parseInt(array[0])*60*60*1000) +(Integer.parseInt(array[1])*60*1000)+(Integer.parseInt(array[2])*1000);
			}
			// Back to whole seconds for the server, so 150000 ms is sent as 150.
			long waitingsend=(timeWhenStopped/1000);
			String tvEndDateTim=bdm.getEnddate();
			System.out.println("String.valueOf(waitingsend) "+String.valueOf(waitingsend));
			String tvEndTim=bdm.getEndtime();
			GetNotification gn = new GetNotification();
			try {
				// Posts the booking's end date and time, stored fields, waiting seconds, start and
				// end km and locations; any exception leaves responce null, which onPostExecute
				// treats as a failure.
				responce = gn.postData(url, deviceId,"0", String.valueOf(bookid),driverId,bdm.getPNR(), "4", tvEndDateTim, tvEndTim,"0",
						bdm.getState(),bdm.getParking(),bdm.getToll(), bdm.getRefresh(), "1",String.valueOf(waitingsend),bdm.getStartkm(),bdm.getEndkm(), jsonLocations);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce;
		}
		protected void onPostExecute(ResultModel result) {
	
			System.out.println("resulttt "+ result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(result != null)
			{
				// On success the returned result marks locations as synced, the booking's submit
				// status is updated and its local locations deleted before pending ids are read
				// again.
				LocationData ldd = new LocationData(mContext);
				ldd.markLocationAsSync(result);
				ldd.updateBookingSubmitStatusOnResending(String.valueOf(bookid));
				ldd.deleteBookingLocationOnResending(String.valueOf(bookid));
				BookingLocalDao  dldao1= new BookingLocalDao(mContext);
			  
			     ArrayList<Integer> books = new ArrayList<Integer>();;
			    books = dldao1.getPendingSyncBooking();
			     if(books.size()>0)
			     {
			    	 // Chains to the next pending booking; each run sends one id and its signature,
			    	 // as init() does for the first, so n pending bookings take n sequential
			    	 // requests, and the chain stops if the network drops.
			    	 bookid=books.get(0);
			    	 	String[] param = new String[3];
			    	 	param[0] = "sendLatLng";
			    	 	if(Utils.isNetworkAvailable(mContext))
			    	 	
			    	 	{
			    	 		new UploadSignatureOnServerAsyTask().execute(dldao1.getBooking(bookid).getmSignature(),
			    	 				String.valueOf(Utils.orgIdSharedPreferences(mContext)), String.valueOf(bookid));
			   
			    		 	
			    	 		spd = new SendPendingDataToServer();
				    	 		
			    	 		spd.execute(param);
			    	 	}
			    	 	
			     }
			     else
			     {
			    	 String[] param = new String[3];
			    	 param[0] = "sendLatLng";

				        UserLocalDAO u= new UserLocalDAO(mContext);
				        DriverProfileModel ob =new DriverProfileModel();
				        ob=u.getUserInfo();
				        param[1]=ob.getDriverID();
				       
				        if(Utils.isNetworkAvailable(mContext))
				     	 	
				     	{
				        	 // With nothing left pending, the server history is fetched so the
				        	 // list reflects the freshly sent bookings.
				        	 sd = new GetBookingHistoryTask();
				     		sd.execute(param);
				     	}
			     
				
				else
				{
					 
					// Offline fallback: the local list is bound as is.
					if(listDatabooking != null )
					{
						adapter = new CustomAdapterHistory(mContext, listDatabooking);
						listBookingHistory.setAdapter(adapter);
					}	
				}


				}
			}  
			else
			{
				// A failed send ends the chain here; the next init(), from onCreate or the refresh
				// menu, starts it again.
				Toast.makeText(getApplicationContext(),
						"Internet connection is slow or server is busy ",
						Toast.LENGTH_SHORT).show();

			}
		}
	}




	private class GetBookingHistoryTask extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {


		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Loading ");
			progressDialog.setIndeterminate(true);
			// Unlike the send dialog, this one cannot be dismissed by the user while loading.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			
			String drivercode = params[1];
			BookingRemoteDAO didao = new BookingRemoteDAO();
			try {
				// The driver id is the only value taken from the caller; the other arguments are
				// passed as they stand on every call.
				responce = didao.getBookingList(Utils.domainServiceName(mContext), "1","1",
						"0", drivercode,"","","8","0");

			} catch (Exception e) {

				e.printStackTrace();
			}

			return responce;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			System.out.println("result "+String.valueOf(result != null ? result.get(0) : null));
			if(result != null)
			{
				// A first booking with id 0 hides the list and shows the empty text, yet the
				// result is still saved and bound below.
				if(result.get(0).getBookingId() == 0){
					
					listBookingHistory.setVisibility(View.GONE);
					txtEmptyHistory.setVisibility(View.VISIBLE);
					
				}
				BookingLocalDao  dldao = new BookingLocalDao(mContext);
				// The local history set is cleared and replaced by the server result, then reread
				// with the same arguments init() uses so the list shows what the local store
				// returns.
				dldao.deletebookingList(8);
				BookingLocalDao  dldao1 = new BookingLocalDao(mContext);
				 dldao1.saveBooking(result);
				 
				 BookingLocalDao  dldao2 = new BookingLocalDao(mContext);
				 listDatabooking = dldao2.getAllBooking(8,1);
				 
				 // Refreshes the old adapter before it is replaced by one built on the reread
				 // list.
				 if(adapter != null){
					adapter.notifyDataSetChanged(); 					
				}
				 adapter = new CustomAdapterHistory(mContext, listDatabooking);
				
				 
				 listBookingHistory.setAdapter(adapter);
				
			}
else
{
	 // On a null result the local list stays as loaded and is rebound, and the user is told no
	 // booking was returned.
	 adapter = new CustomAdapterHistory(mContext, listDatabooking);
	 listBookingHistory.setAdapter(adapter);
	
	 Toast.makeText(mContext, "No any booking allocated", Toast.LENGTH_LONG).show();
	
}
		}
	}

	
}
