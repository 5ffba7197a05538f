/*
 * Lets a driver close a booking by entering the end KM, end date and time and expense amounts,
 * capturing a signature, and then submitting. onCreate fills the views from the intent extras and
 * the locally stored booking, and sets the end time to the next quarter hour. The first tap on the
 * Go button opens CaptureSignature. onActivityResult encodes the returned signature and rebinds
 * that button to a validation chain. Valid input either runs SendDataToServer when the network is
 * up, or saves the booking locally and offers the offline "Hanger" path after repeated tries. Both
 * paths end in FinalResultActivity, and they share bdm, encodedImage, progressDialog and
 * sendCount.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.CustomTimePickerDialog;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;
import com.daltavel.carRentalSoftware.driver.serviceInvoker.ServiceInvoker;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalFare extends ActionBarActivity {
	private ProgressDialog progressDialog;
	private Context mContext;
	/**
	 * Never read in this class; onCreate declares its own local bdm1, which hides this field.
	 */
	BookingDataModel bdm1;
	private TextView tvBookingId,tvStartDateTime,tvStartTime,tvEndTime,tvEndDateTime;
	LinearLayout lytEndDateTime;
	/**
	 * Booking passed in under the "FILE1" extra; later steps read its id, PNR and trip details to
	 * save locally, to post, and to forward to FinalResultActivity.
	 */
	private BookingDataModel bdm;
	private EditText mToll, mParking, mState, mRefresh,edtEndKm,edtStartKm;
	/**
	 * The et* strings and tvEndDateTim/tvEndTim are plain String copies of the view text taken
	 * when the booking is closed (SendDataToServer.onPreExecute); SendDataToServer posts them.
	 */
	String startDate,startTime,startKm,bookType,pnr,bookingId,customerName,companyName,moblieNo,orgId,encodedImage,etEndKm,etStartKm,etState,etParking,etToll,etRefresh;
	SharedPreferences myPrefs;
	JSONObject json;
	/**
	 * Never read: strFinalKm in SendDataToServer.onPostExecute subtracts the start KM (startKM1)
	 * from the end KM.
	 */
	float startKMIntent = .1f;
	int mHour,mMinute;
	TimePicker timePicker;
	NumberPicker minutePicker;
	/**
	 * Labels "00", "15", "30", "45" for the four indexes of the minute picker, filled by
	 * setTimePickerInterval and read by index in dateTime.
	 */
	List<String> displayedValues;
	/**
	 * fianalKM and startkm come from the intent extras, and total is their difference; startKM1
	 * holds the start reading that the close-booking checks compare against.
	 */
	float fianalKM,startkm, startKM1,total,startKM;
	String finalKm,tvEndDateTim,tvEndTim;
	/**
	 * Counts offline close attempts in this activity; the Hanger/Resend dialog appears only once
	 * it passes 2.
	 */
	int sendCount = 0;
	SharedPreferences.Editor editor;
	/**
	 * Progress dialog shared by SendDataToServer, which shows it, and by both tasks'
	 * onPostExecute, which dismiss it and set it back to null.
	 */
	private SendDataToServer sd;
	private long waitingTime;
	Button btnGo;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_fare_layout);
		mContext=this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		

		getSupportActionBar().setTitle("Other Expenses");
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources() , R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		// Keeps the screen on while the driver fills in the closing details.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    mToll = (EditText) findViewById(R.id.edt_toll);
		mParking = (EditText) findViewById(R.id.edt_parking);
		mState = (EditText) findViewById(R.id.edt_state);
		mRefresh = (EditText) findViewById(R.id.edt_refresh);
		btnGo  = (Button)findViewById(R.id.btngo);
		tvBookingId = (TextView)findViewById(R.id.tv_bookingId);
		edtStartKm = (EditText)findViewById(R.id.edt_startKm);
		edtEndKm = (EditText)findViewById(R.id.edt_endKm);
		tvStartDateTime = (TextView)findViewById(R.id.tv_startDate);
		tvStartTime = (TextView)findViewById(R.id.tv_startTime);
		tvEndDateTime = (TextView)findViewById(R.id.tv_endDate);
		tvEndTime = (TextView)findViewById(R.id.tv_endTime);
		lytEndDateTime = (LinearLayout)findViewById(R.id.lyt_endDateTime);
		// Writes today's date and the next quarter-hour time into the end fields so the form opens
		// with a default end time.
		currentDateTime(tvEndDateTime,tvEndTime);
		// take  start reading and final km
		Bundle extras = getIntent().getExtras();
		fianalKM = extras.getFloat("finalKM");
		startkm = extras.getFloat("startread");
		waitingTime= extras.getLong("waitingtime");
		// Distance from the extras, e.g. finalKM 120.5 and startread 100.0 give a total of 20.5;
		// it is forwarded as "totalRead".
		total = fianalKM - startkm; 
		
		Intent in = getIntent();
		bdm = new BookingDataModel();
		// The object created just above is replaced by the serialized booking, so "FILE1" must be
		// present or the next getter call fails.
		bdm = (BookingDataModel) in.getSerializableExtra("FILE1");
		bookType = bdm.getBookTypeName().toString();
		pnr = bdm.getPNR();
       	customerName = bdm.getName();	
		companyName = bdm.getCompanyName();
		moblieNo = bdm.getMobile();
		tvBookingId.setText(pnr);
		startDate = bdm.getDateOut();
		startTime = bdm.getTimeOut();
		bookingId =  String.valueOf(bdm.getBookingId());
		BookingLocalDao bld = new BookingLocalDao(mContext);
		BookingDataModel bdm1 = new BookingDataModel();
		// The start KM shown comes from the local database copy of the booking, not from the
		// intent, so the two can differ.
		bdm1 = bld.getBooking(bdm.getBookingId());

		edtStartKm.setText(bdm1.getStartkm());
		// If the stored start KM is not a number, the exception is only printed and startKM1 keeps
		// its previous value (0 on first creation).
		try{
			startKM1 = Float.parseFloat(bdm1.getStartkm());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(!startDate.trim().equalsIgnoreCase(null) && !startTime.trim().equalsIgnoreCase(null)){
		tvStartDateTime.setText(startDate);
		tvStartTime.setText(startTime);
		}
		
		// Tapping the end date/time row opens the combined date and quarter-hour time dialog,
		// which overwrites both end fields.
		lytEndDateTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateTime(tvEndDateTime,tvEndTime);
			}
		});
		
		
		orgId = String.valueOf(Utils.orgIdSharedPreferences(this));


		// The first tap only collects a signature; onActivityResult later replaces this listener
		// with the close-booking logic, so closing needs a signature first.
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					Intent i = new Intent(TotalFare.this,CaptureSignature.class);
					// Request code 0 is not checked on return; onActivityResult acts only on
					// result code 1.
					startActivityForResult(i, 0);
				}catch(Exception ex){
					ex.printStackTrace();
				} 
				
			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item is consumed and does nothing; every other item goes to the superclass.
	    boolean ret = true;
	    switch (item.getItemId()){
	    case android.R.id.home:	        
	        break;
	    default:
	        ret = super.onOptionsItemSelected(item);
	        break;
	    }
	    return ret;
	}
	
	 /**
	  * Rounds the chosen minute up to the next quarter hour and writes zero-padded HH:mm into
	  * tvEndTime, e.g. 10:20 becomes 10:30, 10:50 becomes 11:00 and 10:00 stays 10:00.
	  */
	 private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

	        @Override
	        public void onTimeSet(TimePicker view, int hourOfDay,int mMinute) {

	            String hour = "";
	            String Mminute = "";
	            int currentHoure = 0;
	            int nextMinute = 0;
	            // Minutes 46–59 roll into the next hour with minute 0; the hour is not wrapped
	            // here, so 23:50 becomes "24:00".
	            if (mMinute > 45 && mMinute <= 59) {
	                currentHoure = hourOfDay + 1;
	                nextMinute = 0;
	            } else if (mMinute > 30) {
	                currentHoure = hourOfDay;
	                nextMinute = 45;
	            } else if (mMinute > 15) {
	                currentHoure = hourOfDay;
	                nextMinute = 30;
	            } else if (mMinute > 0) {
	                currentHoure = hourOfDay;
	                nextMinute = 15;
	            }else {
	                currentHoure = hourOfDay;
	                nextMinute = 0;
	            }
	            hour = currentHoure + "";
	            Mminute = nextMinute + "";
	            // Pads single digits so the text matches the "HH:mm" part that isDateAfterOrEquals
	            // parses.
	            if (hour.length() == 1) {
	                hour = "0" + hour;
	            }
	            if (Mminute.length() == 1) {
	                Mminute = "0" + Mminute;
	            }

	            if (hour != null && Mminute != null) {

	                tvEndTime.setText(hour + ":" + Mminute);
	            }

	        }
	    };

	
	 @SuppressLint("NewApi")
		private void dateTime(final TextView tvDate,final TextView tvtime){

			final View dialogView = View.inflate(this, R.layout.activity_select_pickup_date_time, null);
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
			timePicker.setIs24HourView(true);
			// The current minute is turned into a wheel index (0–3) for the next quarter, e.g.
			// minute 20 gives index 2 ("30"), and minute 50 gives index 0 with the hour moved on
			// by one.
			mMinute = timePicker.getCurrentMinute();
			mHour = timePicker.getCurrentHour();
			// minute picker works with indexes of 15-minute steps
			int nextMinute;
			if (mMinute > 45 && mMinute <= 59) {
				nextMinute = 0;
				timePicker.setCurrentHour(timePicker.getCurrentHour() + 1);
			} else if (mMinute > 30) {
				nextMinute = 3;
			} else if (mMinute > 15) {
				nextMinute = 2;
			} else if (mMinute > 0) {
				nextMinute = 1;
			} else {
				nextMinute = 0;
			}

			// This sets an index, not a real minute, because setTimePickerInterval below changes
			// the wheel to the range 0–3 with quarter-hour labels.
			timePicker.setCurrentMinute(nextMinute);
			setTimePickerInterval(timePicker);
			final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
			dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					// DatePicker months are zero-based, so one is added before padding, e.g. month
					// 2 becomes "03".
					int daya = datePicker.getDayOfMonth();
					int month = datePicker.getMonth();
					int year =  datePicker.getYear();
					String day = daya+ "";
					String months = (month + 1) + "";
					if (day.length() == 1) {day = "0" + day;}
					if (months.length() == 1) {months = "0" + months;}
					String date = day + "/" + months+ "/" + year;
					String hour = mHour + "";
					if (hour.length() == 1) {hour = "0" + hour;}
					mHour = timePicker.getCurrentHour();
					mMinute = timePicker.getCurrentMinute();
					
					// After setTimePickerInterval the minute value is a wheel index, so it is
					// mapped through displayedValues, e.g. index 3 gives "45"; this needs
					// displayedValues to have been filled, and the hour is not zero-padded here.
					String time = mHour+ ":" + displayedValues.get(mMinute);
					tvDate.setText(date);
					tvtime.setText(time);
				    alertDialog.dismiss();	
				}
			});
			alertDialog.setView(dialogView);
			alertDialog.show();
		}
	    
	    @SuppressLint("NewApi")
		  private void setTimePickerInterval(TimePicker timePicker) {
		    try{
		    	minutePicker = (NumberPicker) timePicker.findViewById(Class.forName("com.android.internal.R$id").getField("minute").getInt(null));
		    	minutePicker.setMinValue(0);
		    	minutePicker.setMaxValue(3);
		    	displayedValues = new ArrayList<String>();
		    	// i takes the values 0, 15, 30 and 45, so the list holds exactly four "%02d"
		    	// labels, matching max value 3.
		    	for (int i = 0; i < 60; i += 15) {
		    		displayedValues.add(String.format("%02d", i));
		    	}
		    	minutePicker.setDisplayedValues( displayedValues.toArray(new String[0]) );
		    	minutePicker.setWrapSelectorWheel(true);
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		  }
	    
		@SuppressLint("NewApi")
	    public void time(final TextView tvtTime)
	    {
	        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	        int mMinute = Calendar.getInstance().get(Calendar.MINUTE);
	        // The minute is first moved forward by 15 and passed through
	        // CustomTimePickerDialog.getRoundedMinute before the quarter-hour rounding below.
	        mMinute = CustomTimePickerDialog.getRoundedMinute(mMinute + 15);
	        int currentHoure = 0;
	        int nextMinute = 0;
	        if (mMinute > 45 && mMinute <= 59) {
	            currentHoure = hour + 1;
	            nextMinute = 0;
	        } else if (mMinute > 30) {
	            currentHoure = hour;
	            nextMinute = 45;
	        } else if (mMinute > 15) {
	            currentHoure = hour;
	            nextMinute = 30;
	        } else if (mMinute > 0) {
	            currentHoure = hour;
	            nextMinute = 15;
	        } else {
	            // Unlike timeSetListener, a minute of 0 here moves the hour forward by one.
	            currentHoure = hour + 1;
	            nextMinute = 0;
	        }
	        CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(this,
	                timeSetListener, currentHoure, nextMinute, false);
	        timePickerDialog.setTitle("Select End Time");
	        timePickerDialog.show();
	    }

	    /**
	     * Parses both strings as "dd/MM/yyyy HH:mm" and returns true when the end is the same as
	     * or later than the start, e.g. start 09:45 and end 10:00 on the same day gives true; any
	     * parse failure or null input is swallowed and gives false.
	     */
	    public static boolean isDateAfterOrEquals(String startDate, String endDate) {
	        boolean isDateAfterOrEquals = false;
	        try {
	            SimpleDateFormat df = null;
	            String myFormatString = "dd/MM/yyyy HH:mm";
	            df = new SimpleDateFormat(myFormatString);

	            Date date1 = df.parse(endDate);
	            Date startingDate = df.parse(startDate);

	            if (date1.equals(startingDate) || date1.after(startingDate)) {
	                isDateAfterOrEquals = true;
	            } else {
	                isDateAfterOrEquals = false;
	            }
	        } catch (Exception e) {
	        }
	        return isDateAfterOrEquals;
	    }
	    /**
	     * Writes the current date (dd/MM/yyyy) into tv1 and the current time rounded up to the
	     * next quarter hour (HH:mm) into tv2.
	     */
	    public void currentDateTime(final TextView tv1, final TextView tv2) {
	        final Calendar c = Calendar.getInstance();
	        int mYear, mMonth, mDay, mHoure, mMinute = 0;
	        // From 23:46 on, the rounded time falls on the next day, so the calendar moves one day
	        // forward before the date parts are read; the hour and minute read afterwards are
	        // unchanged by that.
	        if (c.get(Calendar.HOUR_OF_DAY) == 23 && c.get(Calendar.MINUTE) > 45) {
	            c.add(Calendar.DATE, 1);
	            mYear = c.get(Calendar.YEAR);
	            mMonth = c.get(Calendar.MONTH);
	            mDay = c.get(Calendar.DAY_OF_MONTH);
	            mHoure = c.get(Calendar.HOUR_OF_DAY);
	            mMinute = c.get(Calendar.MINUTE);
	        } else {
	            mYear = c.get(Calendar.YEAR);
	            mMonth = c.get(Calendar.MONTH);
	            mDay = c.get(Calendar.DAY_OF_MONTH);
	            mHoure = c.get(Calendar.HOUR_OF_DAY);
	            mMinute = c.get(Calendar.MINUTE);
	        }
	        String day = mDay + "";
	        String months = (mMonth + 1) + "";
	        if (day.length() == 1) {
	            day = "0" + day;
	        }
	        if (months.length() == 1) {
	            months = "0" + months;
	        }
	        int currentHoure = 0;
	        int nextMinute = 0;
	        // Rounds the minute up to the next quarter, e.g. 10:16 becomes 10:30 and 10:50 becomes
	        // 11:00; at 23:50 the hour wraps to 00 and the date above is already the next day.
	        if (mMinute > 45 && mMinute <= 59) {

	            nextMinute = 0;
	            if (mHoure == 23 && mMinute > 45) {
	                currentHoure = 0;
	            } else {
	                currentHoure = mHoure + 1;
	            }
	        } else if (mMinute > 30) {
	            currentHoure = mHoure;
	            nextMinute = 45;
	        } else if (mMinute > 15) {
	            currentHoure = mHoure;
	            nextMinute = 30;
	        } else if (mMinute >= 0) {
	            currentHoure = mHoure;
	            nextMinute = 15;
	        }

	        String hour = currentHoure + "";
	        String minute = nextMinute + "";
	        if (hour.length() == 1) {
	            hour = "0" + hour;
	        }
	        if (minute.length() == 1) {
	            minute = "0" + minute;
	        }
	        String date = day + "/" + months + "/" + mYear;
	        String time = hour + ":" + minute;
	        if (date != null && time != null) {
	            tv1.setText(date);
	            tv2.setText(time);
	        }
	    }
	    
	    
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(resultCode==1){

				Bitmap bitmap = BitmapFactory.decodeByteArray(data.getByteArrayExtra("byteArray"), 0, data.getByteArrayExtra("byteArray").length);
				// Scales the signature to 250 px wide, keeping its aspect ratio, before encoding.
				Bitmap converetdImage = getResizedBitmap(bitmap, 250);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				// PNG is lossless, so Android ignores the quality value 10 for this format.
				converetdImage.compress(Bitmap.CompressFormat.PNG, 10, baos);  
				byte[] b = baos.toByteArray();   
				// NO_WRAP keeps the Base64 text on a single line; encodedImage is later posted by
				// UploadSignatureOnServerAsyTask or stored locally.
				encodedImage = Base64.encodeToString(b, Base64.NO_WRAP); 
				btnGo.setText("Close Booking");
				// Replaces the signature listener, so from now on each tap runs the close-booking
				// checks in this order: start KM, end KM present, under 9 characters, end KM
				// greater than start KM, end date present, end time not before start time, then
				// network.
				btnGo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String startdateTimeValid = "";
						// Blank expense fields are set to "0" before anything else, so saved and
						// forwarded amounts are never empty.
						if(mState.getText().toString().matches("")){
							mState.setText("0");	
						}
						if(mParking.getText().toString().matches("")){
							mParking.setText("0");	
						}
						if(mToll.getText().toString().matches("")){
							mToll.setText("0");
						}
						if(mRefresh.getText().toString().matches("")){
							mRefresh.setText("0");
						}
						final String[] param = new String[]{"sendLatLng"};
						// Both strings must follow "dd/MM/yyyy HH:mm" for isDateAfterOrEquals to
						// pass; the start parts come from the booking's date and time out.
						startdateTimeValid = tvStartDateTime.getText().toString()+" "+tvStartTime.getText().toString();
						String endDateTimeValid = tvEndDateTime.getText().toString()+ " "+tvEndTime.getText().toString();
						String	edtStartkm = "";
						String endKm = edtEndKm.getText().toString();
						edtStartkm =(edtStartKm.getText().toString());
						
						// Counts characters, so the "less than 9 digit" rule allows at most 8
						// characters, e.g. "12345678".
						int intEndKm = endKm.trim().length();
						
						if (!edtStartkm.trim().equalsIgnoreCase("")) {
							if (edtStartkm.trim().equalsIgnoreCase("")	|| edtStartkm == null) {
								edtStartkm = "0";
							}
							// The start reading may carry decimals, as StartTrip takes it, e.g. "100.5".
							startKM1 = Float.parseFloat(edtStartkm);
							
							if(!endKm.trim().equalsIgnoreCase("")){
								if(intEndKm < 9){
									String endDateTime = tvEndDateTime.getText().toString();
									int endKMintent = Integer.parseInt(endKm);
									// The end reading must be strictly greater, e.g. start 1000
									// and end 1000 is rejected with the toast below.
									if (endKMintent > startKM1) {
										if(!endDateTime.equalsIgnoreCase("")){
											boolean chkDate = isDateAfterOrEquals(startdateTimeValid,endDateTimeValid);
											if(chkDate == true){
												// Online path: the same checks are repeated, and
												// then a Yes/No dialog confirms the close before
												// anything is sent.
												if(Utils.isNetworkAvailable(mContext)){

													if(!endKm.trim().equalsIgnoreCase("")){
														if(intEndKm < 9){
															if (endKMintent > startKM1) {
																if(!endDateTime.equalsIgnoreCase("")){
																	boolean chkDate1 = isDateAfterOrEquals(startdateTimeValid,endDateTimeValid);
																	if(chkDate1 == true){
																		try{
																			final Dialog dialog = new Dialog(TotalFare.this);
																			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
																			dialog.setContentView(R.layout.custom_dialog_box);


																			final Button accept = (Button) dialog
																					.findViewById(R.id.accept);
																			final Button no = (Button) dialog
																					.findViewById(R.id.no);
																			TextView text = (TextView) dialog
																					.findViewById(R.id.text_msg);
																			text.setText("Are You Sure want to Close Booking ?");

																			accept.setText("Yes");
																			accept.setOnClickListener(new View.OnClickListener() {

																				@Override
																				public void onClick(View v) {
																					try{
																						dialog.dismiss();
																						// Resets the stored "bookingid" to 0 and starts
																						// SendDataToServer, which decides between the server
																						// result screen and the local-save screen.
																						myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
																						editor = myPrefs.edit();
																						editor.putInt("bookingid",0).commit();
																						sd = new SendDataToServer();
																						sd.execute(param);
																						tvEndTime.setError(null);

																					}catch(Exception ex){
																						ex.printStackTrace();
																					}
																				}
																			});
																			no.setOnClickListener(new View.OnClickListener() {

																				@Override
																				public void onClick(View v) {
																					dialog.dismiss();
																				}
																			});
																			dialog.show();
																		}catch(Exception ex){
																			ex.printStackTrace();
																		}
																	
																	}else{
																		Toast.makeText(mContext, "End DateTime should be greater than Start DateTime", Toast.LENGTH_SHORT).show();	
																	}
																}else{
																	tvEndTime.setError("Please Enter End Time");
																}
															}else{
																Toast.makeText(mContext, "End KM should be greater than start KM", Toast.LENGTH_SHORT).show();
	
															}
														}else{
															edtEndKm.setError("EndKM shuold be less than 9 digit");
	
														}
													}else{
														edtEndKm.setError("Please Enter EndKM");
	
													}
												}else{
													// Offline path: the booking, expenses, end date/time
													// and end KM are saved locally on every offline
													// attempt before the retry count is checked.
													String endTimeSpilte = tvEndTime.getText().toString();
													String[] endTimeFinal = endTimeSpilte.split(":");
													String s = endTimeFinal[0];
													String s1 = endTimeFinal[1];
													
													
													BookingLocalDao bld = new BookingLocalDao(mContext);
													bld.updateSatusandSubmitStatus(bdm.getBookingId(),mToll.getText().toString(),mState.getText().toString(),mParking.getText().toString(),mRefresh.getText().toString(),tvEndDateTime.getText().toString(),tvEndTime.getText().toString(),edtEndKm.getText().toString());
													if(!endKm.trim().equalsIgnoreCase("")){
														// The first two offline attempts only show a toast;
														// from the third attempt on, e.g. sendCount 3, the
														// Hanger/Resend dialog appears.
														sendCount = sendCount + 1;
														if(sendCount>2){

															try{
																final Dialog dialog = new Dialog(TotalFare.this);
																dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
																dialog.setContentView(R.layout.custom_dialog_box);


																final Button accept = (Button) dialog.findViewById(R.id.accept);
																final Button no = (Button) dialog.findViewById(R.id.no);
																TextView text = (TextView) dialog.findViewById(R.id.text_msg);
																text.setText("NetWork Not Available!");

																// "Hanger" explains that the booking will wait
																// locally and, if confirmed, closes locally without
																// reaching the server.
																accept.setText("Hanger");
																no.setText("Resend");

																accept.setOnClickListener(new View.OnClickListener() {

																	@Override
																	public void onClick(View v) {
																		dialog.dismiss();
																		new AlertDialog.Builder(TotalFare.this)
																		.setTitle("NO Internet")
																		.setMessage(Html.fromHtml("<p>Due to NO INTERNET CONNECTION , Booking is going into <b>" +"BOOKING HANGER"+ "</b>.</p><p>Please contact Back-Office for closing.</p><p>------------------------------------------</p><p>NOTE : When in INTERNET ZONE , please open " + "BOOKING HANGER"+ " for automatic submission of data.</p>"))
																		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

																			public void onClick(DialogInterface dialog, int which) {
																				try{	
																					// Confirming the hanger resets "bookingid", stores
																					// the signature with the local booking and opens
																					// FinalResultActivity without the server-computed
																					// amounts.
																					myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
																					editor = myPrefs.edit();
																					editor.putInt("bookingid",0).commit();
																					BookingLocalDao bld = new BookingLocalDao(mContext);
																					bld.updateSubmitSignature(Integer.parseInt(bookingId), encodedImage);
																					Intent i = new Intent(mContext,FinalResultActivity.class);
																					i.putExtra("startDateTime", tvStartDateTime.getText().toString()+" "+tvStartTime.getText().toString());
																					i.putExtra("endDateTime", tvEndDateTime.getText().toString()+" "+tvEndTime.getText().toString());
																					i.putExtra("endKm", edtEndKm.getText().toString());
																					i.putExtra("startKm", edtStartKm.getText().toString());
																					i.putExtra("startread", startkm);
																					i.putExtra("finalKM", fianalKM);
																					i.putExtra("totalRead", total);
																					i.putExtra("toll", mToll.getText().toString());
																					i.putExtra("state", mState.getText().toString());
																					i.putExtra("parking", mParking.getText().toString());
																					i.putExtra("refresh", mRefresh.getText().toString());
																					i.putExtra("waitingTime", waitingTime);
																					i.putExtra("bookType", bookType);
																					i.putExtra("PNR", pnr);
																					i.putExtra("endDate", tvEndDateTime.getText().toString());
																					i.putExtra("endTime", tvEndTime.getText().toString());
																					i.putExtra("endKm", edtEndKm.getText().toString());
																					i.putExtra("customerName", bdm.getName());	
																					i.putExtra("companyName", companyName);
																					i.putExtra("moblieNo", moblieNo);
																					i.putExtra("instr",bdm.getInstructions());
																					i.putExtra("vehicleName",bdm.getVehicleName());
																					i.putExtra("pickAdd", bdm.getPickupAdd());
																					i.putExtra("pickLan", bdm.getPickupLandmark());
																					i.putExtra("pickTime", bdm.getPickUpTime());
																					i.putExtra("pickDate", bdm.getPickDate());
																					i.putExtra("dropAdd", bdm.getDropAdd());
																					i.putExtra("dropLandM", bdm.getDropLandmark());
																					i.putExtra("dropTime",bdm.getDropTime());
																					i.putExtra("dropDate", bdm.getDropDate());
																					i.putExtra("bookingId", bookingId);
																					i.putExtra("orgId", orgId);

																					i.putExtra("encodedImage", encodedImage);
																					startActivity(i);
																					finish();
																				}catch(Exception ex){
																					ex.printStackTrace();
																				}
																			}

																		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int which) {

																			}
																		}).setIcon(android.R.drawable.ic_dialog_alert)
																		.show();
																	}
																});
																no.setOnClickListener(new View.OnClickListener() {

																	@Override
																	public void onClick(View v) {
																		// Resend simulates another tap on the close button,
																		// which runs the checks again, saves locally again
																		// and increases sendCount again.
																		btnGo.performClick();
																		dialog.dismiss();
																	}
																});
																dialog.show();
															}catch(Exception ex){
																ex.printStackTrace();
															}

														}else{
															Toast.makeText(mContext,"NetWork Not Available Please Check Internet Connection & Try Again!", Toast.LENGTH_LONG).show();
														}
													}else{
														edtEndKm.setError("Please Enter EndKM");
	
													}
												}
											}else{
												Toast.makeText(mContext, "End DateTime should be greater than Start DateTime", Toast.LENGTH_SHORT).show();	
											}
										}else{
											tvEndTime.setError("Please Enter End Time");
										}
									}else{
										Toast.makeText(mContext, "End KM should be greater than start KM", Toast.LENGTH_SHORT).show();
	
									}
								}else{
									edtEndKm.setError("EndKM shuold be less than 9 digit");
								}
							}else{
								edtEndKm.setError("Please Enter EndKM");
							}
				
						}else{

							edtStartKm.setError("Please Enter StartKM");
						}
					}
				});
			}
		}
		
	  
		/**
		 * Builds the signature upload body with keys StrImage, OrgId and BookingId and returns it
		 * as a string, or null if a JSONException occurs.
		 */
		public static String signJson(String StrImage,String OrgId,String BookingId) {

			JSONObject json = new JSONObject();
			try {
				json.put("StrImage", StrImage);
				json.put("OrgId", OrgId);
				json.put("BookingId",BookingId);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return json.toString();
		}	
		/**
		 * Posts the signature to the SaveImageClientSignature service; the parameters must come in
		 * the order image, org id, booking id, as SendDataToServer passes them.
		 */
		private class UploadSignatureOnServerAsyTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... urls) {


				String response = null;  
				String requestUrl  = Utils.domainServiceName(TotalFare.this) + "AppsWebServicesBookingTracking.asmx/SaveImageClientSignature";
				ServiceInvoker serviceInvoker = new ServiceInvoker();
				try{
					// Any network or serialization error is printed and leaves response null,
					// which onPostExecute reports as a slow connection.
					response  = serviceInvoker.sendJson(requestUrl,signJson(urls[0].toString(),urls[1].toString(), urls[2].toString())); //get the response
				}catch(Exception e){
					e.printStackTrace();
				}

				return response;


			}
			@Override
			protected void onPostExecute(String data) {
				// Dismisses the shared progressDialog if one is still set; SendDataToServer has
				// usually already cleared it.
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				try {

					if(data != null){	
						JSONObject json = new JSONObject(data);
						// The "Cargo" value is itself a JSON array encoded as a string, so it is
						// parsed a second time; only its first element's Status and Message are
						// read.
						JSONArray json2 = new JSONArray(json.getString("Cargo"));
						if(json2 != null){	
							if(json2.getJSONObject(0).getString("Status")!=null){
								// Status "1" shows nothing; only Status "0" shows the server's
								// message as a toast.
								if(json2.getJSONObject(0).getString("Status").equalsIgnoreCase("1")){
									String msg = json2.getJSONObject(0).getString("Message");
								} else if(json2.getJSONObject(0).getString("Status").equalsIgnoreCase("0")) {
									String msg = json2.getJSONObject(0).getString("Message");
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "Internet connection is slow or server is busy ", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	

			}
		}

	/**
	 * Scales the image so that its width equals maxSize and its height follows the width/height
	 * ratio, e.g. 500x1000 with maxSize 250 gives 250x500.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();
		
		float bitmapRatio = (float)width / (float) height;


		// For any bitmap with positive width and height the ratio is positive, so the width branch
		// runs.
		if (bitmapRatio > 0) {
			width = maxSize;

			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;

			width = (int) (height * bitmapRatio);
		}

		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Sends the closing data and stored location points for bdm to the server, then opens
	 * FinalResultActivity either with the server's amounts or, when result is null, with local
	 * values and zero amounts.
	 */
	private class SendDataToServer extends AsyncTask<String, Void, ResultModel> {
		@Override
		protected void onPreExecute() {
			tvEndDateTim = tvEndDateTime.getText().toString();
			tvEndTim = tvEndTime.getText().toString();
			etEndKm = edtEndKm.getText().toString();
			etStartKm = edtStartKm.getText().toString();
			etState = mState.getText().toString();
			etParking = mParking.getText().toString();
			etToll = mToll.getText().toString();
			etRefresh = mRefresh.getText().toString();
			try{
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setTitle(getResources().getString(R.string.app_name));
				progressDialog.setMessage("Sending");
				// Not cancelable, so the driver cannot leave the screen while the request is
				// running.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		@Override
		protected ResultModel doInBackground(String... params) {
			ResultModel responce = null;
			String deviceId = Utils.getDeviceId(mContext);
			UserLocalDAO u = new UserLocalDAO(mContext);
			DriverProfileModel driverprofilemodel = new DriverProfileModel();
			String driverId = u.getUserInfo().getDriverID();
			LocationData getDataFromLocal  = new LocationData(mContext);
			JSONArray array = new JSONArray();
			// Location points stored locally for this booking go with the close request; after a
			// successful response they are marked as synced and deleted.
			array = getDataFromLocal.getJsonLocationLocal(String.valueOf(bdm.getBookingId()));//send array
			GetNotification getNotification = new GetNotification();
			try{
				// The post is skipped, and null is returned, if any of these stored strings is
				// null; null sends onPostExecute down the local-save path.
				if(etStartKm!= null && etEndKm!=null && tvEndDateTim!=null && tvEndTim!=null){

					// Arguments are positional and passed straight to GetNotification.postData, so
					// their order must match that method's signature.
					responce = getNotification.postData(Utils.domainServiceName(mContext), deviceId,String.valueOf(0),String.valueOf(bdm.getBookingId()),
							driverId,bdm.getPNR(),"4",tvEndDateTim,tvEndTim,"0",etState,etParking,etToll,etRefresh,"1",String.valueOf(waitingTime),etStartKm,etEndKm,array);	
				}
			}catch(Exception ex){
				ex.printStackTrace();
				responce = null;
			}
			return responce;
		}
		@Override
		protected void onPostExecute(ResultModel result) { 
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			// endKm passed the checks in the click handler, so parseFloat here gets digit-only
			// text under 9 characters.
			String endKm = edtEndKm.getText().toString();
			Float endKMintent = Float.parseFloat(endKm);
			// strFinalKm is the end KM minus the start KM, e.g. 1200 and 1000 give "200.0".
			float toatlFinalKM = endKMintent - startKM1;
			String strFinalKm = String.valueOf(toatlFinalKM);
			if(result!= null){
				// Both paths clear the "OldWaitAndKm" start KM and waiting time back to 0 once the
				// booking is being closed.
				SharedPreferences spPref = getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorWait = spPref.edit();
				editorWait.putFloat("OldStartKmBg", 0).commit();
				editorWait.putInt("OldWatinTimeBg",0).commit();
				LocationData ldd = new LocationData(mContext);
				ldd.markLocationAsSync(result);
				ldd.deleteBookingLocationOnResending(String.valueOf(bdm.getBookingId()));
				BookingLocalDao bld = new BookingLocalDao(mContext);
				bld.updateSatusandSubmitStatusFailOrSuccess(bdm.getBookingId(),mToll.getText().toString(),mState.getText().toString(),mParking.getText().toString(),mRefresh.getText().toString());
				// The signature upload starts here but runs on its own; this activity opens
				// FinalResultActivity and finishes without waiting for it.
				UploadSignatureOnServerAsyTask uploadSignature = new UploadSignatureOnServerAsyTask();
				uploadSignature.execute(encodedImage, orgId,bookingId);	
				Intent i = new Intent(TotalFare.this,FinalResultActivity.class);
				i.putExtra("startDateTime", tvStartDateTime.getText().toString()+" "+tvStartTime.getText().toString());
				i.putExtra("endDateTime", tvEndDateTime.getText().toString()+" "+tvEndTime.getText().toString());
				i.putExtra("endKm", edtEndKm.getText().toString());
				i.putExtra("startKm", edtStartKm.getText().toString());
				i.putExtra("startread", startkm);
				i.putExtra("finalKM", fianalKM);
				i.putExtra("totalRead", total);
				i.putExtra("strFinalKm", strFinalKm);
				i.putExtra("toll", mToll.getText().toString());
				i.putExtra("state", mState.getText().toString());
				i.putExtra("parking", mParking.getText().toString());
				i.putExtra("refresh", mRefresh.getText().toString());
				// Only this path forwards the server's pay status, net amount, total time and
				// point-to-point flag.
				i.putExtra("paystatus", result.getPayStatus());
				i.putExtra("netamount", result.getNetTotalAmount());
				i.putExtra("totaltime",result.getTotalTime());
				i.putExtra("waitingTime", waitingTime);
				i.putExtra("bookType", bookType);
				i.putExtra("PNR", pnr);
				i.putExtra("ISPOINT", result.getIsPointToPoint());
				i.putExtra("endDate", tvEndDateTime.getText().toString());
				i.putExtra("endTime", tvEndTime.getText().toString());
				i.putExtra("endKm", edtEndKm.getText().toString());
				i.putExtra("customerName", bdm.getName());	
				i.putExtra("companyName", companyName);
				i.putExtra("moblieNo", moblieNo);
				i.putExtra("instr",bdm.getInstructions());
				i.putExtra("vehicleName",bdm.getVehicleName());
				i.putExtra("pickAdd", bdm.getPickupAdd());
				i.putExtra("pickLan", bdm.getPickupLandmark());
				i.putExtra("pickTime", bdm.getPickUpTime());
				i.putExtra("pickDate", bdm.getPickDate());
				i.putExtra("dropAdd", bdm.getDropAdd());
				i.putExtra("dropLandM", bdm.getDropLandmark());
				i.putExtra("dropTime",bdm.getDropTime());
				i.putExtra("dropDate", bdm.getDropDate());
				i.putExtra("bookingId", bookingId);
				i.putExtra("orgId", orgId);

				i.putExtra("encodedImage", encodedImage);
				i.putExtra("PickUpLocality", bdm.getPickupLocationText());
				i.putExtra("DropLocality", bdm.getDropLocationText());
				startActivity(i);
				finish();
			}else{
				// Server failure: the closing details and signature are kept in the local booking
				// record, and the result screen gets 0 for pay status, net amount and ISPOINT.
				BookingLocalDao bld = new BookingLocalDao(mContext);
				bld.updateSatusandSubmitStatus(bdm.getBookingId(),mToll.getText().toString(),mState.getText().toString(),mParking.getText().toString(),mRefresh.getText().toString(),tvEndDateTime.getText().toString(),tvEndTime.getText().toString(),edtEndKm.getText().toString());
				SharedPreferences spPref = getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorWait = spPref.edit();
				editorWait.putFloat("OldStartKmBg", 0).commit();
				editorWait.putInt("OldWatinTimeBg",0).commit();
				bld.updateSubmitSignature(Integer.parseInt(bookingId), encodedImage);
				Intent i = new Intent(TotalFare.this,FinalResultActivity.class);
				i.putExtra("startread", startkm);
				i.putExtra("finalKM", fianalKM);
				i.putExtra("totalRead", total);
				i.putExtra("toll", mToll.getText().toString());
				i.putExtra("state", mState.getText().toString());
				i.putExtra("parking", mParking.getText().toString());
				i.putExtra("refresh", mRefresh.getText().toString());
				i.putExtra("paystatus", 0);
				i.putExtra("netamount", 0);
				i.putExtra("strFinalKm", strFinalKm);
				i.putExtra("waitingTime", waitingTime);
				i.putExtra("bookType", bookType);
				i.putExtra("PNR", pnr);
				i.putExtra("ISPOINT", 0);
				i.putExtra("endDate", tvEndDateTime.getText().toString());
				i.putExtra("endTime", tvEndTime.getText().toString());
				i.putExtra("endKm", edtEndKm.getText().toString());
				i.putExtra("bookingId", bookingId);
				i.putExtra("orgId", orgId);
				// Only here is the customer name guarded against null before it is put into the
				// intent.
				if(bdm.getName()!=null){
					i.putExtra("customerName", bdm.getName());	
				}
				i.putExtra("companyName", companyName);
				i.putExtra("moblieNo", moblieNo);
				i.putExtra("bookingId",bookingId);
				i.putExtra("instr",bdm.getInstructions());
				i.putExtra("vehicleName",bdm.getVehicleName());
				i.putExtra("pickAdd", bdm.getPickupAdd());
				i.putExtra("pickLan", bdm.getPickupLandmark());
				i.putExtra("pickTime", bdm.getPickUpTime());
				i.putExtra("pickDate", bdm.getPickDate());
				i.putExtra("dropAdd", bdm.getDropAdd());
				i.putExtra("dropLandM", bdm.getDropLandmark());
				i.putExtra("dropTime",bdm.getDropTime());
				i.putExtra("dropDate", bdm.getDropDate());

				i.putExtra("encodedImage", encodedImage);
				i.putExtra("PickUpLocality", bdm.getPickupLocationText());
				i.putExtra("DropLocality", bdm.getDropLocationText());

				startActivity(i);
				finish();
			}		
		}
	}
}
