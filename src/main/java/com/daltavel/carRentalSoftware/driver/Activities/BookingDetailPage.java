/*
 * Shows one booking's full details, loading the booking from the local booking store when the
 * launching intent carries a broadBookingId, or else from the serialized FILE extra. onCreate
 * binds the views through binds() first and then fills each text view from the model. It then
 * reads the same booking again from the local store by its booking id to get a stored Base64
 * signature image, and wires the click handlers. Tapping the signature saves it as a JPEG on
 * external storage and opens a share chooser. Tapping a contact number hands that view to
 * Utils.phoneCall, and the start-trip button passes the model on to StartTrip.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BookingDetailPage extends ActionBarActivity {
	/**
	 * Each of these views is assigned in binds() and then filled in onCreate from a single getter
	 * of the booking model.
	 */
	private TextView mPnr, mCustomer, mCustumerContact, mInstruction,
			mPickupAddr, mPicuplandmark, mRentalType, mBookerName,
			mBookerContact, mPickTime, mPickDate, mDropTime, mDropDate,
			mDropAddr, mDropLandmark, mToll, mState, mParking, mRefreshment,
			mstartDate, mEndDate, mTotaldate, mStartTime, mEndTime, mTotalTime,
			mStartKM, mEndKM, mTotalKM, mNetPayAmount, vehicleName;
	private TextView tvOrganization, txtpickaddrLocality, txtdropaddrLocality;

	private Button btnstartTip, btnPayNow;
	private RelativeLayout chargesLayout;
	/**
	 * The booking on this page, replaced in onCreate by the stored or intent-supplied model and
	 * handed to StartTrip under the key FILE1.
	 */
	BookingDataModel bdm = null;
	Context mContext;
	/**
	 * Holds the His extra: "his" sets the title to Booking Hanger, "book" sets it to Booking
	 * Detail, and any other value leaves the default title.
	 */
	String history;
	/**
	 * When present, this is parsed as an int and used to load the booking from BookingLocalDao
	 * instead of reading the FILE extra.
	 */
	String broadBookingId = null;

	// Signature Generation and Share

	ImageView signImage;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_detail_page);
		// Must come after setContentView, because findViewById needs the inflated layout, and
		// before the setText calls below, because it assigns every view field.
		binds();
		signImage = (ImageView) findViewById(R.id.imageView1);
		mContext = this;
		Intent in = getIntent();
		bdm = new BookingDataModel();
		history = in.getStringExtra("His");
		broadBookingId = in.getStringExtra("broadBookingId");
		if (broadBookingId != null) {
			BookingLocalDao dldao = new BookingLocalDao(mContext);
			bdm = dldao.getBooking(Integer.parseInt(broadBookingId));
		} else {
			bdm = (BookingDataModel) in.getSerializableExtra("FILE");
		}
		bdm.getPNR();
		// Keeps the display awake while this page is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		if (history.equals("his")) {
			getSupportActionBar().setTitle("Booking Hanger");
		} else if (history.equals("book")) {
			getSupportActionBar().setTitle("Booking Detail");
		}
		// The banner image is repeated horizontally so it fills the action bar width.
		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		System.out.println("bookid b " + bdm.getPickupLocationText());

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
		mToll.setText(bdm.getToll());
		mState.setText(bdm.getState());
		mParking.setText(bdm.getParking());
		mRefreshment.setText(bdm.getRefresh());
		mstartDate.setText(bdm.getStartdate());
		mEndDate.setText(bdm.getEnddate());
		mTotaldate.setText(bdm.getTotaldate());
		mStartTime.setText(bdm.getStarttime());
		mEndTime.setText(bdm.getEndtime());
		mTotalTime.setText(bdm.getTotaltime());
		mStartKM.setText(bdm.getStartkm());
		mEndKM.setText(bdm.getEndkm());
		mTotalKM.setText(bdm.getTotalkm());
		mNetPayAmount.setText(bdm.getAmount());
		vehicleName.setText(bdm.getVehicleName());
		tvOrganization.setText(bdm.getCompanyName());
		txtpickaddrLocality.setText(bdm.getPickupLocationText());
		txtdropaddrLocality.setText(bdm.getDropLocationText());
		// The booking is read again from the local store by its id, so the signature comes from
		// the stored record even when the page model came from the FILE extra.
		int HisBookingId = bdm.getBookingId();
		BookingLocalDao dldao = new BookingLocalDao(mContext);
		BookingDataModel bdmm = new BookingDataModel();
		bdmm = dldao.getBooking(HisBookingId);
		String hisSignature = bdmm.getmSignature();
		// The signature is stored as Base64 text; it is decoded to bytes and then to a Bitmap only
		// when present, otherwise the ImageView keeps whatever the layout gives it.
		if(bdmm.getmSignature() != null){
			byte[] decodedString = Base64.decode(hisSignature, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			signImage.setImageBitmap(decodedByte);
	
		}
		signImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Any exception in this share flow, including a drawable that is not a
					// BitmapDrawable, is caught by the outer catch and only printed.
					Bitmap image = ((BitmapDrawable) signImage.getDrawable())
							.getBitmap();
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG setting; the bytes are buffered in memory
					// and then written to customer_signature.jpg in the external storage root,
					// replacing the previous contents of that file.
					image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					File f = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "customer_signature.jpg");
					try {
						f.createNewFile();
						FileOutputStream fo = new FileOutputStream(f);
						fo.write(bytes.toByteArray());
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
						// If the file cannot be written, the handler returns before the chooser,
						// so nothing is shared.
						return;
					}
					// The PNR shown on the page serves as the booking id in both the subject and
					// the body text.
					String bookingId = "Booking Id : " + mPnr.getText().toString();
					share.putExtra(Intent.EXTRA_SUBJECT, "Customer Signature "
							+ bookingId);
					share.putExtra(Intent.EXTRA_TEXT, bookingId);
					share.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file:///sdcard/customer_signature.jpg"));
					startActivity(Intent.createChooser(share, "Share Image"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Status 8 hides the start-trip button and shows the journey charges section; any other
		// status keeps the layout's default visibility.
		if (bdm.getStatus() == 8) {
			btnstartTip.setVisibility(View.GONE);
			chargesLayout.setVisibility(View.VISIBLE);
		}
		btnstartTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BookingDetailPage.this,
						StartTrip.class);
				intent.putExtra("FILE1", bdm);
				startActivity(intent);

			}
		});
		if (bdm.getPayStatus() == 0) {
			btnPayNow.setVisibility(View.GONE);
		} else {
			btnPayNow.setVisibility(View.GONE);
		}
		btnPayNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(BookingDetailPage.this.getApplicationContext(),
						"Service not activated", 2000).show();

			}
		});

		// Both contact numbers are tappable; Utils.phoneCall gets the TextView itself rather than
		// its text.
		mCustumerContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.phoneCall(mContext, mCustumerContact);
			}
		});

		mBookerContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.phoneCall(mContext, mBookerContact);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Starts Booking without calling super, so this activity is not finished and stays in the
		// back stack.
		Intent in = new Intent(BookingDetailPage.this, Booking.class);
		startActivity(in);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		switch (id) {
		// The action bar's up arrow goes to Booking, the same as the back key.
		case android.R.id.home:
			Intent in = new Intent(BookingDetailPage.this, Booking.class);
			startActivity(in);
			result = true;
			break;
		default:
			// Other menu items fall through to the default handling.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Looks up every view in booking_detail_page, which requires setContentView to have run first.
	 */
	private void binds() {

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
		btnstartTip = (Button) findViewById(R.id.btnstartTip);
		chargesLayout = (RelativeLayout) findViewById(R.id.lay_journeycharges);

		mToll = (TextView) findViewById(R.id.txttoll);
		mState = (TextView) findViewById(R.id.txtstate);
		mParking = (TextView) findViewById(R.id.txtparking);
		mRefreshment = (TextView) findViewById(R.id.txtrefresh);
		mStartKM = (TextView) findViewById(R.id.txtstartkm);
		mEndKM = (TextView) findViewById(R.id.txtendkm);
		mTotalKM = (TextView) findViewById(R.id.txttotalkm);
		mstartDate = (TextView) findViewById(R.id.txtstartdate);
		mEndDate = (TextView) findViewById(R.id.txtenddate);
		mTotaldate = (TextView) findViewById(R.id.txttotaldate);
		mStartTime = (TextView) findViewById(R.id.txtstarttime);
		mEndTime = (TextView) findViewById(R.id.txtendtime);
		mTotalTime = (TextView) findViewById(R.id.txttotaltime);

		mNetPayAmount = (TextView) findViewById(R.id.netAmount);
		btnPayNow = (Button) findViewById(R.id.btnPayNow);
		vehicleName = (TextView) findViewById(R.id.vehcle_name);
		tvOrganization = (TextView) findViewById(R.id.tv_organization);

		txtpickaddrLocality = (TextView) findViewById(R.id.txtpickaddrLocality);
		txtdropaddrLocality = (TextView) findViewById(R.id.txtdropaddrLocality);
		// The pay button is hidden here, before onCreate looks at the pay status.
		btnPayNow.setVisibility(View.GONE);

	}
}
