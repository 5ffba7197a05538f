/*
 * Runs the driver's code-verification screen: it takes a 4-character code, typed or copied from an
 * incoming SMS, sends it with the vendor code and device details to the server, and on success
 * stores the returned driver profile and opens Profile. onCreate reads vendorCode from the
 * launching intent, starts a text-to-speech data check, and registers an SMS receiver that writes
 * into the code field. Every change to that field passes through the text watcher, which starts
 * VerifyTask once the text is 4 characters long. The receiver registered in onCreate is
 * unregistered in onDestroy. The progressDialog field is shared between VerifyTask's onPreExecute
 * and onPostExecute.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.DriverInfoDAO;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

public class CodeVerification extends ActionBarActivity {
    /**
     * Request code for the text-to-speech data check; onActivityResult only acts on results
     * carrying this value.
     */
    private final int CHECK_CODE = 1;
    private BroadcastReceiver smsReceiver;
    private TextView smsText;
    private EditText edtVerify;
    String vendorCode;
    private ProgressDialog dialog;
    private VerifyTask sd;
    private Context mContext;
    private Button mbtnManuallyEnter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_layout);

        // Vendor code from the launching intent; VerifyTask sends it to the server and
        // onPostExecute saves the profile under it.
        vendorCode = getIntent().getStringExtra("vendorCode");
        edtVerify = (EditText) findViewById(R.id.edt_verifyCode);
        mContext=this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        checkTTS();
        // The receiver must be built before registerSMSReceiver runs, because that method
        // registers whatever is in the smsReceiver field.
        initializeSMSReceiver();
        registerSMSReceiver();
        edtVerify.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A complete 4-digit code triggers verification
                if (s.length() == 4) {
                    String[] param = {"sendLatLng", vendorCode, edtVerify.getText().toString()};
                    // Without a network no task starts and no message shows, so the user must
                    // change the text to try again, e.g. delete a digit of "1234" and retype it.
                    if (Utils.isNetworkAvailable(mContext)) {
                        sd = new VerifyTask();
                        sd.execute(param);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(this.smsReceiver);
    }

    private void checkTTS() {
        Intent check = new Intent();
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, CHECK_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHECK_CODE) {
            // A passing check needs no action; any other result code opens the system installer
            // for voice data.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            } else {
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }
    }

    private void initializeSMSReceiver() {

        // Fills the code field with the first 4 characters of each incoming SMS; a shorter one
        // holds no code and is passed over
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // "pdus" holds one raw byte array per message part.
                    Object[] objArray = (Object[]) bundle.get("pdus");

                    // Each part overwrites the field in turn, so in a multipart SMS the last part
                    // of 4 or more characters is the one left in the field.
                    for (int i = 0; i < objArray.length; i++) {
                        SmsMessage smsMsg = SmsMessage
                                .createFromPdu((byte[]) objArray[i]);

                        String body = smsMsg.getDisplayMessageBody();
                        if (body.length() >= 4) {
                            String messageReceived = body.substring(0, 4);
                            // setText fires afterTextChanged, so a body such as "5821 is your
                            // code" becomes "5821" and starts verification at once.
                            edtVerify.setText(messageReceived);
                        }
                    }
                }
            }

        };

    }

    private void registerSMSReceiver() {

        // Listen for incoming SMS
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(this.smsReceiver, intentFilter);
    }

    /**
     * Looks the number up with ContactsContract.PhoneLookup and returns the first matching display
     * name, or "unknown number" when the cursor has no rows.
     */
    private String getContactName(String phoneNumber) {
        String name = "unknown number";
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                        .encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                null);

        if (cursor.moveToFirst()) {
            name = cursor
                    .getString(0);
        }

        return name;
    }

    /**
     * Sends the entered code to the server on a background thread and acts on the returned
     * profile: status 1 saves it and opens Profile, status 0 shows the server's message.
     */
    private class VerifyTask extends AsyncTask<String, Void, DriverProfileModel> {
        @Override
        protected void onPreExecute() {
            // Kept in the activity field so onPostExecute can dismiss it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage("Sending");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected DriverProfileModel doInBackground(String... params) {
            DriverProfileModel responce = null;
            String s = params[0];
            String vendorCode = params[1];
            String smsCode = params[2];

            // Device identity values sent with the codes so the server can link the verification
            // to this phone.
            String mobileno = Utils.getMobileNumber(mContext);
            String imeino= Utils.getIEMINumber(mContext);
            String registeremail= Utils.getEmail(mContext);
            String deviceId= Utils.getDeviceId(mContext);

            DriverInfoDAO didao = new DriverInfoDAO();

            try {
                // Positional arguments: the fixed "1", "1", "", "0", "0" values go as they stand.
                // Any exception leaves responce null.
                responce = didao.getVerificationStatus(Utils.domainServiceName(mContext), "1", "1", vendorCode, smsCode,mobileno,imeino,registeremail,deviceId,"","0","0");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responce;
        }

        @Override
        protected void onPostExecute(final DriverProfileModel result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A null result, from a failed call, only dismisses the dialog and shows nothing.
            if (result != null) {
                if (result.getStatus() == 1) {
                    try {
                        UserLocalDAO uldao = new UserLocalDAO(mContext);
                        // The profile is stored under the activity's vendorCode field, not the
                        // task's local copy.
                        uldao.saveUser(vendorCode, result.getDriverID(),
                                result.getName(), result.getAddress(),
                                result.getAlternateMobileNo(),
                                result.getMobileNo(), result.IMNo,
                                result.getPanNo(), result.getDLNo(),
                                result.getDLExpiryDate(),result.getDriverImages(),
                                result.getVehicleName(),
                                result.getVehicleNo());

                        Intent in = new Intent(CodeVerification.this,
                                Profile.class);
                        startActivity(in);
                        // Clearing the field fires the watcher with length 0, which starts no new
                        // task.
                        edtVerify.setText("");
                    } catch (Exception e) {

                    }
                    // Written after the try block, so the flag is stored even if saving the
                    // profile or starting Profile throws.
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(CodeVerification.this)
                            .edit();
                    editor.putString("regSuccessfully", "regSuccessfully");
                    editor.apply();
                } else if (result.getStatus() == 0) {
                    // Any status other than 0 or 1 produces no feedback.
                    Toast.makeText(mContext, result.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
