/*
 * Shows the closing summary of a finished trip and sends the customer's signature for that
 * booking. onCreate reads the trip data from the launching Intent's extras into String fields,
 * shows them, and decodes a Base64 signature into the image view. The booking button at first only
 * asks for confirmation and opens Booking. Once onActivityResult gets a signature with result code
 * 1, it re-encodes it into encodedImage and rewires the button to upload it through
 * UploadSignatureOnServerAsyTask, which posts the JSON built by signJson. With no network, the
 * driver can instead store the signature through BookingLocalDao and move to BokingHistory.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.serviceInvoker.ServiceInvoker;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalResultActivity extends ActionBarActivity {
	
	private TextView totaltime;
	private TextView finalDistance;
	private TextView txtNetAmount;
	private TextView bookingType;
	private TextView waitingTime;
	private TextView pnr, startReading;
	
	private TextView tvCustomerName;
	private TextView tvCompanyName;
	private TextView tvContactNumber;
	private TextView tvStartKm;
	private TextView tvEndKm;
    private TextView tvStartDateTime;
	private TextView tvEndDateTime;
	private TextView tvTollTax;
	private TextView tvParkingCharge;
	private TextView tvStateTax;
	private TextView tvRefershment;

	private TextView txtpickaddrLocality;
	private TextView txtdropaddrLocality;
	

	ImageView signImage;
	TextView txtIstruction, vehcle_name, txtpickaddr, txtpickland, txtpickTime, txtpickDate, txtdropaddr, txtdropland, txtdropTime, txtdropDate;
	
	private LinearLayout btnBook,wait_ly, btnPay;
	
	SharedPreferences spPref;
	SharedPreferences.Editor editorWait;
	
	/**
	 * Base64 signature shared across the screen: first taken from the "encodedImage" extra,
	 * replaced in onActivityResult, and passed as the first argument to the upload task.
	 */
	String encodedImage;
	/**
	 * These defaults last only while no "PNR" extra is present; once it is, each field is
	 * overwritten by Bundle.getString, which gives null for a missing key.
	 */
	String customerName = "";
	String companyName = "";
	String contactNumber = "";
	String instruction = "";
	String VehicleNumber = "";
	String pickUpAddress = "";
	String pickUplandmark = "";
	String pickUpTime = "";
	String pickUpDate = "";
	String dropAdd = "";
	String dropLandmark = "";
	String dropTime = "";
	String dropdate = "";
	String startKm = "0";
	String endKm = "0";
	String startDateTime = "";
	String endateTime = "";
	String tollTax = "0";
	String parkingCharge = "0";
	String stateTax = "0";
	String refereshMnet = "0";
	/**
	 * Kept as a String for the upload, but the offline path runs it through Integer.parseInt, so
	 * it must hold a whole number.
	 */
	String bookingId = "0";
	String orgId = "0";
	String PickUpLocality = "";
	String DropLocality = "";

	/**
	 * Shared by the upload task's onPreExecute and onPostExecute; it is set to null after
	 * dismissal so a later null check skips a second dismiss.
	 */
	private ProgressDialog progressDialog;
	JSONObject json;
	Context mContext;
	/**
	 * Holds the "ISPOINT" extra; only the value 1 shows the waiting-time row.
	 */
	int isPointToPoint;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalscreen);
		mContext = this;
		totaltime = (TextView) findViewById(R.id.totalTime);
		finalDistance = (TextView) findViewById(R.id.totalkm);
		txtNetAmount = (TextView) findViewById(R.id.totalfare);
		btnBook = (LinearLayout)findViewById(R.id.layBoking);
		wait_ly = (LinearLayout)findViewById(R.id.wait_ly);
		btnPay = (LinearLayout)findViewById(R.id.layPayment);
		bookingType = (TextView) findViewById(R.id.book_type);
		waitingTime = (TextView) findViewById(R.id.wait_time);
		signImage = (ImageView)findViewById(R.id.imageView1);
		
        txtIstruction=(TextView)findViewById(R.id.txtistruction);
        vehcle_name=(TextView)findViewById(R.id.vehcle_name);
        txtpickaddr=(TextView)findViewById(R.id.txtpickaddr);
        txtpickland=(TextView)findViewById(R.id.txtpickland);
        txtpickTime=(TextView)findViewById(R.id.txtpickTime);
        txtpickDate=(TextView)findViewById(R.id.txtpickDate);
        txtdropaddr=(TextView)findViewById(R.id.txtdropaddr);
        txtdropland=(TextView)findViewById(R.id.txtdropland);
        txtdropTime=(TextView)findViewById(R.id.txtdropTime);
        txtdropDate=(TextView)findViewById(R.id.txtdropDate);
        
        tvCustomerName= (TextView) findViewById(R.id.tv_customerName);
        tvCompanyName= (TextView) findViewById(R.id.tv_companyName);
        tvContactNumber= (TextView) findViewById(R.id.tv_contactNumber);
        tvStartKm= (TextView) findViewById(R.id.startKm);
        tvEndKm = (TextView) findViewById(R.id.endKm);
        tvStartDateTime = (TextView) findViewById(R.id.startDateTime);
        tvEndDateTime = (TextView) findViewById(R.id.endDateTime);
        tvTollTax = (TextView) findViewById(R.id.tollTax);
        tvParkingCharge = (TextView) findViewById(R.id.parkingCharge);
        tvStateTax = (TextView) findViewById(R.id.stateTax);
        tvRefershment = (TextView) findViewById(R.id.refershment);

        txtpickaddrLocality = (TextView) findViewById(R.id.txtpickaddrLocality);
        txtdropaddrLocality = (TextView) findViewById(R.id.txtdropaddrLocality);
		try {
			final ScrollView scrollview=((ScrollView) findViewById(R.id.scrollview));
			// The scroll is queued with post so it runs after the layout pass, when the ScrollView
			// knows its content height; called directly in onCreate there would be nothing laid
			// out to scroll to.
			scrollview.post(new Runnable(){
	           public void run(){
	                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
	           }
	        });
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		pnr = (TextView) findViewById(R.id.pnr_id);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle("Final Detail"); 
		// The banner bitmap is repeated horizontally so it fills the action bar at any width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		// Keeps the display awake while this summary is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		spPref = getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE);
		editorWait = spPref.edit();
		
		if (spPref == null) {
			editorWait.putFloat("OldWaiting", 0).commit();
			editorWait.putInt("OldWaitStart", 0).commit();
			editorWait.putFloat("OldStartKm", 0).commit();
		} 
		
		Bundle extras1 = getIntent().getExtras();
		
		if(extras1!=null){
			// The whole summary is filled only when a "PNR" extra exists; without it every view
			// keeps its layout default and the String fields keep their initial values.
			if (extras1 !=null && extras1.size() > 0 && extras1.containsKey("PNR")) { 

				float fianalKM, startKM, distance, netAmount;
				int payStatus;
				long wait;
				String  totalTime, bookType,  strFinalKm;
				
				fianalKM = extras1.getFloat("finalKM");
				startKM = extras1.getFloat("startread");
				distance = fianalKM - startKM;
				netAmount = extras1.getFloat("netamount");
				payStatus = extras1.getInt("paystatus");
				totalTime = extras1.getString("totaltime");
				bookType = extras1.getString("bookType");
				isPointToPoint = extras1.getInt("ISPOINT");
				// The waiting time arrives as a long and is shown as a plain number only for
				// point-to-point trips; for any other ISPOINT value the row is hidden.
				wait = extras1.getLong("waitingTime");
				strFinalKm = extras1.getString("strFinalKm");

				if(isPointToPoint == 1)
				{
					wait_ly.setVisibility(View.VISIBLE);
					waitingTime.setText(String.valueOf(wait));
				}

				else
					wait_ly.setVisibility(View.GONE);
				
				bookingType.setText(bookType);
				// The displayed distance is the ready-made "strFinalKm" string, not a value
				// computed from the float readings.
				finalDistance.setText(strFinalKm);

				pnr.setText(extras1.getString("PNR"));
				customerName = extras1.getString("customerName");
				companyName = extras1.getString("companyName");
				contactNumber = extras1.getString("moblieNo");
				instruction = extras1.getString("instr");
				VehicleNumber = extras1.getString("vehicleName");
				pickUpAddress = extras1.getString("pickAdd");
				pickUplandmark = extras1.getString("pickLan");
				pickUpTime = extras1.getString("pickTime");
				pickUpDate = extras1.getString("pickDate");
				dropAdd = extras1.getString("dropAdd");
				dropLandmark = extras1.getString("dropLandM");
				dropTime = extras1.getString("dropTime");
				dropdate= extras1.getString("dropDate");
				orgId = extras1.getString("orgId");

				startKm = extras1.getString("startKm");
				endKm = extras1.getString("endKm");
				startDateTime = extras1.getString("startDateTime");
				endateTime = extras1.getString("endDateTime");
				tollTax = extras1.getString("toll");
				parkingCharge = extras1.getString("parking");
				stateTax = extras1.getString("state");
				refereshMnet =  extras1.getString("refresh");
				bookingId = extras1.getString("bookingId");
				encodedImage = extras1.getString("encodedImage");
				PickUpLocality = extras1.getString("PickUpLocality");
				DropLocality = extras1.getString("DropLocality");

				// The text and signature are shown only when a "customerName" extra is present,
				// even though every field above was already read.
				if(extras1!=null && extras1.containsKey("customerName")){
					tvCustomerName.setText(customerName);
					tvCompanyName.setText(companyName);
					tvContactNumber.setText(contactNumber);
					txtIstruction.setText(instruction);
					vehcle_name.setText(VehicleNumber);
					txtpickaddr.setText(pickUpAddress);
					txtpickland.setText(pickUplandmark);
					txtpickTime.setText(pickUpTime);
					txtpickDate.setText(pickUpDate);
					txtpickaddrLocality.setText(PickUpLocality);
					txtdropaddrLocality.setText(DropLocality);

					txtdropaddr.setText(dropAdd);
					txtdropland.setText(dropLandmark);
					txtdropTime.setText(dropTime);
					txtdropDate.setText(dropdate);
					tvStartKm.setText(startKm);
					tvEndKm.setText(endKm);
					tvStartDateTime.setText(startDateTime);
					tvEndDateTime.setText(endateTime);
					tvTollTax.setText(tollTax);
					tvParkingCharge.setText(parkingCharge);
					tvStateTax.setText(stateTax);
					tvRefershment.setText(refereshMnet);
					// The extra is decoded as Base64 with DEFAULT flags, which also accepts the
					// NO_WRAP output made in onActivityResult; if the bytes are not an image,
					// decodeByteArray yields null and the view shows nothing.
					byte[] decodedString = Base64.decode(encodedImage,Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					signImage.setImageBitmap(decodedByte);

				}
				
				// Net amount and total time are shown only when paystatus is 1; with 0, for
				// example, both keep their layout defaults.
				if (payStatus == 1) {
					txtNetAmount.setVisibility(View.VISIBLE);
					txtNetAmount.setText(String.valueOf(netAmount));
					totaltime.setText(totalTime);
				}
			}
		}
        
		// This first listener only confirms and returns to Booking without uploading anything;
		// onActivityResult replaces it after a signature is captured.
		btnBook.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(FinalResultActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_box); 
				final Button Accept = (Button) dialog.findViewById(R.id.accept);
				Button model_dialog_cancel = (Button) dialog.findViewById(R.id.no);
				TextView txtMsg = (TextView) dialog.findViewById(R.id.text_msg);
				txtMsg.setText("Are You Sure ?");
				Accept.setText("Yes");
				Accept.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent in = new Intent(FinalResultActivity.this, Booking.class);
						startActivity(in);
						dialog.dismiss();
					}
				});
				model_dialog_cancel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});


		// Tapping the number hands the TextView itself to Utils.phoneCall, which takes the number
		// from it.
		tvContactNumber.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.phoneCall(mContext, tvContactNumber);
			}
		});

	}
	
	/**
	 * With an empty body and no call to super, the back key does nothing, so the screen is left
	 * only through the dialog flows below.
	 */
	@Override 
	public void onBackPressed() {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home item is consumed without navigating, matching the home button being turned off
		// in onCreate.
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any requestCode is accepted; only resultCode 1 counts, and the returned Intent must then
		// carry the image bytes under "byteArray".
		if (resultCode == 1) {
			Bitmap signatureImage = BitmapFactory.decodeByteArray(data.getByteArrayExtra("byteArray"), 0, data.getByteArrayExtra("byteArray").length);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 is ignored; NO_WRAP below keeps the Base64
			// text on one line so it sits unbroken inside the JSON string.
			signatureImage.compress(Bitmap.CompressFormat.PNG, 100, baos);

    		encodedImage = Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
    		signImage.setVisibility(View.VISIBLE);
    		((TextView) findViewById(R.id.bookingButton)).setText("Submit Record");
    		
    		// Scrolls to the bottom again so the newly shown signature and relabelled button come
    		// into view.
    		try {
				final ScrollView scrollview=((ScrollView) findViewById(R.id.scrollview));
				scrollview.post(new Runnable(){
		           public void run(){
		                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		           }
		        });
			} catch (Exception e1) {
				e1.printStackTrace();
			}

    		// From now on the booking button submits the signature instead of only returning to
    		// Booking.
    		btnBook.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The network is checked here to choose which dialog to show, and again when
					// Yes is pressed, because the connection can drop while the dialog is open; in
					// that case Yes does nothing and the dialog stays up.
					if (Utils.isNetworkAvailable(FinalResultActivity.this)) {
						final Dialog dialog = new Dialog(FinalResultActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.custom_dialog_box); 
						final Button Accept = (Button) dialog.findViewById(R.id.accept);
						Button model_dialog_cancel = (Button) dialog.findViewById(R.id.no);
						TextView txtMsg = (TextView) dialog.findViewById(R.id.text_msg);
						txtMsg.setText("Are You Sure ?");
						Accept.setText("Yes");
						Accept.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								System.out.println("bookingId  off 1 "+bookingId);
								if (Utils.isNetworkAvailable(FinalResultActivity.this)) {
									UploadSignatureOnServerAsyTask signatureOnServerAsyTask = new UploadSignatureOnServerAsyTask();
									// The order of these arguments must match doInBackground,
									// which reads urls[0] as the image, urls[1] as the
									// organisation id and urls[2] as the booking id.
									signatureOnServerAsyTask.execute(encodedImage, orgId, bookingId);
									dialog.dismiss();
								}
							}
						});
						model_dialog_cancel.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}else {
						// The offline dialog reuses the same layout with relabelled buttons:
						// Accept becomes "Hanger" and the cancel button becomes "Resend".
						final Dialog dialog = new Dialog(FinalResultActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.custom_dialog_box); 
						final Button Accept = (Button) dialog.findViewById(R.id.accept);
						Button model_dialog_cancel = (Button) dialog.findViewById(R.id.no);
						TextView txtMsg = (TextView) dialog.findViewById(R.id.text_msg);
						txtMsg.setText("NetWork Not Available!");
						Accept.setText("Hanger");
						model_dialog_cancel.setText("Resend");
						Accept.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								
								dialog.dismiss();
								// A second confirmation explains the offline path; only its
								// positive button stores anything.
								new AlertDialog.Builder(FinalResultActivity.this)
								.setTitle("NO Internet")
								.setMessage(Html.fromHtml("<p>Due to NO INTERNET CONNECTION , Booking is going into <b>BOOKING HANGER</b>.</p><p>Please contact Back-Office for closing.</p><p>------------------------------------------</p><p>NOTE : When in INTERNET ZONE , please open BOOKING HANGER for automatic submission of data.</p>"))
								.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int which){

										// Keep the signature locally so it can be submitted later
										BookingLocalDao bld = new BookingLocalDao(FinalResultActivity.this);
										// The booking is looked up by its parsed integer id, so a
										// non-numeric or null bookingId throws here before the
										// screen changes.
										bld.updateSubmitSignature(Integer.parseInt(bookingId),encodedImage);

										Intent intent=new Intent(FinalResultActivity.this,BokingHistory.class);
										startActivity(intent);
									}
								}).setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener(){
									// Choosing No only closes this alert; the custom dialog is
									// already dismissed, so the driver stays on the summary and
									// can press the button again.
									public void onClick(DialogInterface dialog,int which){

									}
								}).setIcon (android.R.drawable.ic_dialog_alert).show();

							}
						});
						model_dialog_cancel.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								// Resend re-runs the booking button's current listener, which
								// checks the network again and opens the matching dialog.
								btnBook.performClick();
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			});
			
		}
		
	}
	
	
	/**
	 * The AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
	 * worker thread, so only the network call leaves the main thread.
	 */
	private class UploadSignatureOnServerAsyTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(FinalResultActivity.this);
				progressDialog.setTitle(getResources().getString(R.string.app_name));
				progressDialog.setMessage("Sending");
				// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
				// dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		protected String doInBackground(String... urls) {
			
			String response = null;
			// The endpoint is the base address from Utils.domainServiceName with the
			// signature-saving service path appended.
			String requestUrl = Utils.domainServiceName(FinalResultActivity.this)
					+ "AppsWebServicesBookingTracking.asmx/SaveImageClientSignature";
			ServiceInvoker serviceInvoker = new ServiceInvoker();
			// Any failure in building or sending the request is caught here and leaves response
			// null, which onPostExecute reports as a slow connection or busy server.
			try {
				response = serviceInvoker.sendJson(requestUrl,
						signJson(urls[0].toString(), urls[1].toString(), urls[2].toString()));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		
		}
		@Override
		protected void onPostExecute(String data) {
			
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
				
			
			try {
				if(data!=null){
					// The reply must be an object whose "Cargo" field is a string holding a JSON
					// array; only the first element's "Status" and "Message" are read. Status "1"
					// opens Booking, "0" shows Message in a toast, and any other value does
					// nothing. Malformed JSON or a missing key ends in the catch below with no
					// message to the user.
					JSONObject json=new JSONObject(data);
					JSONArray json2=new JSONArray(json.getString("Cargo"));
					if(json2!=null){
						if(json2.getJSONObject(0).getString("Status")!=null ){
					if(json2.getJSONObject(0).getString("Status").equalsIgnoreCase("1")){
						
						String msg=json2.getJSONObject(0).getString("Message");
						
						Intent intent=new Intent(FinalResultActivity.this, Booking.class);
						startActivity(intent);
					}else if(json2.getJSONObject(0).getString("Status").equalsIgnoreCase("0")){
						String msg=json2.getJSONObject(0).getString("Message");
						Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
					}
					}
				   }
				}else{
					Toast.makeText(getApplicationContext(),"Internet connection is slow or server is busy ",Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds a flat JSON object with the keys StrImage, OrgId and BookingId from the three
	 * strings; if put throws a JSONException, the caller gets null instead of a string.
	 */
	public static String signJson(String StrImage,String OrgId,String BookingId) {
		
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

}
