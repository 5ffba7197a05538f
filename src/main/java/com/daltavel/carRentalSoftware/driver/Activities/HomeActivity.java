/*
 * Takes a vendor code from the driver, checks it with the server, then registers the device for
 * push messages. A non-blank code submitted with a network connection starts getUserInfo, which
 * shows a progress dialog and calls driverCodeValidate with the device ID and the stored
 * registration ID. On status 1 it saves the organisation ID and domain name, starts LongOperation
 * with the server's sender ID and opens CodeVerification. LongOperation then chains into
 * mobileRegGcm, which sends the new ID with the device details. The three tasks pass data through
 * the activity's fields (vendorCode, GcmSenderId, regId, gcmRegId, progressDialog) more than
 * through their parameters.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.DriverInfoDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverInfoModel;

public class HomeActivity extends ActionBarActivity {

    private EditText mEdtVendorCode;
    private Button mSubmit;
    private SharedPreferences myPrefs;
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * gcmRegistrationID is read from "myPrefs" once in onCreate and sent with the validation.
     * gcmRegId is what LongOperation returned and what mobileRegGcm sends. vendorCode holds the
     * text from the latest submit click.
     */
    String gcmRegistrationID, vendorCode, gcmRegId;
    private GoogleCloudMessaging gcm;
    /**
     * Replaced by the server's sender ID after a successful validation, before LongOperation
     * registers with it.
     */
    String GcmSenderId = "0";
    private getUserInfo sd;
    /**
     * Filled from Build in onCreate and sent only with the push registration.
     */
    String manufacturer = "", model = "", androidOS = "";
    private mobileRegGcm mRegGcm;
    String regId = "", msg = "";
    /**
     * Set from the validation result and saved to the default preferences.
     */
    String DomainName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        mEdtVendorCode = (EditText) findViewById(R.id.vendorcode);
        mEdtVendorCode.setSelected(false);
        mSubmit = (Button) findViewById(R.id.btn_submit);
        myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // Falls back to "0" when nothing has been stored under "registrationID".
        gcmRegistrationID = myPrefs.getString("registrationID", "0");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        androidOS = Build.VERSION.RELEASE;

        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vendorCode = mEdtVendorCode.getText().toString();
                // Trimming first makes a code of only spaces count as empty. For example, "  "
                // becomes "", so the prompt is shown and no request is made.
                if (vendorCode.trim().matches("")) {
                    Toast.makeText(mContext, "Please Enter Code", Toast.LENGTH_LONG).show();

                } else {
                    // doInBackground takes the code from index 1 of this array.
                    String params[] = {"sendLatLng", vendorCode};
                    if (Utils.isNetworkAvailable(mContext)) {
                        sd = new getUserInfo();
                        sd.execute(params);
                    } else {
                        Toast.makeText(HomeActivity.this, "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    private class getUserInfo extends AsyncTask<String, Void, DriverInfoModel> {

        @Override
        protected void onPreExecute() {
            // progressDialog is a shared field. Whichever task reaches onPostExecute with it still
            // set dismisses it and nulls it, so a later task skips the dismiss.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage("Sending");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected DriverInfoModel doInBackground(String... params) {
            DriverInfoModel responce = null;
            String s = params[0];
            String vendorCode = params[1];
            String deviceCode = Utils.getDeviceId(mContext);
            DriverInfoDAO didao = new DriverInfoDAO();
            try {
                // Any exception is printed and leaves the response null, which onPostExecute
                // reports as a slow connection.
                responce = didao.driverCodeValidate("1", "1", vendorCode, deviceCode, gcmRegistrationID, "0", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(DriverInfoModel result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result != null) {
                // Status 1 is success and 0 shows the server's message. Any other status shows
                // nothing.
                if (result.getStatus() == 1) {
                    try {


                        String GlobalOrgId = result.getOrgId();
                        DomainName = result.getDomainName();
                        // Saved to the default shared preferences, not "myPrefs", so readers must
                        // open the same file. apply writes in the background.
                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putString("GlobalOrgId", GlobalOrgId);
                        editor.putString("DomainName", DomainName);
                        editor.apply();

                        result.getSenderId();
                        // Must be set before LongOperation runs, since its registration reads
                        // GcmSenderId from this field.
                        GcmSenderId = result.getSenderId();
                        // Registration runs in the background while CodeVerification opens. The
                        // chained mobileRegGcm still reads this activity's fields.
                        new LongOperation().execute();
                        Intent in = new Intent(HomeActivity.this, CodeVerification.class);
                        in.putExtra("vendorCode", vendorCode);
                        startActivity(in);


                        Toast.makeText(mContext, result.getStatusMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (result.getStatus() == 0) {
                    Toast.makeText(mContext, result.getStatusMessage(), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast mytoast = Toast.makeText(mContext, "Internet connection is slow or server is busy", Toast.LENGTH_SHORT);
                mytoast.setGravity(Gravity.CENTER_HORIZONTAL, 2, 2);
                mytoast.show();

            }
        }
    }


    /**
     * Gets a push registration ID off the main thread and returns it. onPostExecute then hands it
     * to mobileRegGcm.
     */
    private class LongOperation extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {
                // Registers only on the first run, while no GCM instance exists yet
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(HomeActivity.this);
                    // register blocks on the network, which is why it runs in doInBackground.
                    regId = gcm.register(GcmSenderId);
                    Log.d("in async task", regId);
                    msg = "Device registered, registration ID=" + regId;
                }

            } catch (Exception ex) {
                // On failure regId keeps its previous value, which starts as an empty string, and
                // registration is tried again on the next submission.
                gcm = null;
                msg = "Error :" + ex.getMessage();
            }

            // Returns the regId field rather than msg. A first attempt that fails therefore
            // returns "".
            return regId;
        }

        @Override
        protected void onPostExecute(String result) {
            // mobileRegGcm reads gcmRegId from this field rather than from its parameters.
            gcmRegId = result;
            mEdtVendorCode.getText().toString();
            try {
                String params[] = {"sendLatLng", vendorCode, gcmRegId, manufacturer, model, androidOS};
                // An empty ID, from a registration that never succeeded, is not sent.
                if (Utils.isNetworkAvailable(mContext) && !gcmRegId.isEmpty()) {
                    mRegGcm = new mobileRegGcm();
                    mRegGcm.execute(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Sends the registration ID and device details to the server. Only a status-0 reply is shown
     * to the user.
     */
    private class mobileRegGcm extends AsyncTask<String, Void, DriverInfoModel> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected DriverInfoModel doInBackground(String... params) {
            DriverInfoModel responce = null;
            try {
                String s = params[0];
                String deviceCode = Utils.getDeviceId(mContext);
                DriverInfoDAO didao = new DriverInfoDAO();
                // The code, ID and device details come straight from the activity's fields, not
                // from params.
                responce = didao.gcmReg("1", vendorCode, gcmRegId, manufacturer, model, androidOS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(DriverInfoModel result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result != null) {
                // A failed registration shows the server's message. Success and a null result stay
                // silent.
                if (result.getStatus() == 0) {
                    Toast.makeText(mContext, result.getStatusMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
