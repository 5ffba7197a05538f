/*
 * Shows a trip summary layout and collects a customer signature for it. Tapping the booking layout
 * opens CaptureSignature for a result. The returned image bytes are decoded, displayed and kept as
 * a Base64 PNG string. After that, the layout's click handler is replaced so the next tap uploads
 * the string through UploadSignatureOnServerAsyTask, which posts the JSON from signJson to the
 * booking-tracking service.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.serviceInvoker.ServiceInvoker;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TestingSign extends ActionBarActivity {


    private LinearLayout btnBook, btnPay, wait_ly;
    private TextView totaltime, txtNetAmount, bookingType, waitingTime, finalDistance;
    TextView txtIstruction;
    String customerName = "", companyName = "", contactNumber = "", instruction = "", VehicleNumber = "",
            pickUpAddress = "", pickUplandmark = "", pickUpTime = "", pickUpDate = "", dropAdd = "",
            dropLandmark = "", dropTime = "", dropdate = "", startKm = "0", endKm = "0", startDateTime = "",
            endateTime = "", tollTax = "0", parkingCharge = "0", stateTax = "0", refereshMnet = "0";


    TextView vehcle_name, txtpickaddr, txtpickland, txtpickTime, txtpickDate, txtdropaddr, txtdropland,
            txtdropTime, txtdropDate;
    private TextView tvCustomerName, tvCompanyName, tvContactNumber, tvStartKm, tvEndKm,
            tvStartDateTime, tvEndDateTime, tvTollTax, tvParkingCharge, tvStateTax, tvRefershment;

    private TextView pnr, startReading;
    private BookingDataModel bdm = null;

    int isPointToPoint;
    ImageView signImage;

    Context mContext;


    JSONObject json;


    /**
     * Set only in onActivityResult. The upload listener reads it when tapped, so it always holds
     * the latest returned signature.
     */
    String encodedImage;
    SharedPreferences.Editor editorWait;
    SharedPreferences spPref;

    String bookingId = "0";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finalscreen);
        btnBook = (LinearLayout) findViewById(R.id.layBoking);
        signImage = (ImageView) findViewById(R.id.imageView1);
        totaltime = (TextView) findViewById(R.id.totalTime);
        finalDistance = (TextView) findViewById(R.id.totalkm);

        txtNetAmount = (TextView) findViewById(R.id.totalfare);

        btnBook = (LinearLayout) findViewById(R.id.layBoking);


        wait_ly = (LinearLayout) findViewById(R.id.wait_ly);
        btnPay = (LinearLayout) findViewById(R.id.layPayment);

        bookingType = (TextView) findViewById(R.id.book_type);




        waitingTime = (TextView) findViewById(R.id.wait_time);
        txtIstruction = (TextView) findViewById(R.id.txtistruction);

        vehcle_name = (TextView) findViewById(R.id.vehcle_name);
        txtpickaddr = (TextView) findViewById(R.id.txtpickaddr);
        txtpickland = (TextView) findViewById(R.id.txtpickland);
        txtpickTime = (TextView) findViewById(R.id.txtpickTime);
        txtpickDate = (TextView) findViewById(R.id.txtpickDate);
        txtdropaddr = (TextView) findViewById(R.id.txtdropaddr);
        txtdropland = (TextView) findViewById(R.id.txtdropland);
        txtdropTime = (TextView) findViewById(R.id.txtdropTime);
        txtdropDate = (TextView) findViewById(R.id.txtdropDate);

        tvCustomerName = (TextView) findViewById(R.id.tv_customerName);
        tvCompanyName = (TextView) findViewById(R.id.tv_companyName);
        tvContactNumber = (TextView) findViewById(R.id.tv_contactNumber);
        tvStartKm = (TextView) findViewById(R.id.startKm);
        tvEndKm = (TextView) findViewById(R.id.endKm);
        tvStartDateTime = (TextView) findViewById(R.id.startDateTime);
        tvEndDateTime = (TextView) findViewById(R.id.endDateTime);
        tvTollTax = (TextView) findViewById(R.id.tollTax);
        tvParkingCharge = (TextView) findViewById(R.id.parkingCharge);
        tvStateTax = (TextView) findViewById(R.id.stateTax);
        tvRefershment = (TextView) findViewById(R.id.refershment);


        // First handler: opens the signature capture with request code 0. onActivityResult
        // replaces it once a signature comes back.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(TestingSign.this, CaptureSignature.class);
                startActivityForResult(i, 0);

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case  android.R.id.home:

                // The home item is consumed without doing anything, which keeps it in line with
                // the disabled back button.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only result code 1 is handled, and it requires the "byteArray" extra. Any other result
        // leaves the image and the click handler unchanged.
        if (resultCode == 1) {

            Bitmap bitmap = BitmapFactory.decodeByteArray(
                    data.getByteArrayExtra("byteArray"), 0,
                    data.getByteArrayExtra("byteArray").length);
            signImage.setImageBitmap(bitmap);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            // NO_WRAP produces a single line with no line breaks, which goes into one JSON string
            // value.
            encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
            signImage.setVisibility(View.VISIBLE);
            // After this, tapping the layout uploads the signature and no longer reopens
            // CaptureSignature.
            btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Maps onto signJson as StrImage = encodedImage, OrgId = "1" and BookingId =
                    // "6".
                    new UploadSignatureOnServerAsyTask().execute(encodedImage, "1", "6");
                }
            });

        }

    }

    /**
     * Builds {"StrImage":…,"OrgId":…,"BookingId":…} with string values and returns null if
     * JSONException is thrown.
     */
    public static String signJson(String StrImage, String OrgId, String BookingId) {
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

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {
            String response = null;
            // Endpoint URL: the configured service domain plus the signature-saving method path.
            String requestUrl = Utils.domainServiceName(TestingSign.this) + "AppsWebServicesBookingTracking.asmx/SaveImageClientSignature";
            ServiceInvoker serviceInvoker = new ServiceInvoker();
            try {
                // Any exception is printed and the null response is returned.
                response = serviceInvoker.sendJson(requestUrl, signJson(urls[0].toString(), urls[1].toString(), urls[2].toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String data) {
            // The server response is written to standard output; no progress dialog is shown and
            // no screen follows. A failed upload (null) is told to the user.
            System.out.println("data post  " + data);
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Internet connection is slow or server is busy ", Toast.LENGTH_SHORT).show();
            }


        }

    }


}
