/*
 * Lets a driver view and change an availability status held on a server, shown as a group of radio
 * buttons that each stand for an integer code. On start it reads the driver id from local storage
 * and, when a network is available, runs GetAvailTask with flag "1" to fetch the current code,
 * which onPostExecute turns into a checked button through chechRadio. Tapping a button opens a
 * Yes/No dialog. Yes records that button's code in checkstatus, in the GlobalStatus preferences
 * and in param, then runs a new task with flag "2"; No re-checks the button for checkstatus. The
 * fields flag, param, driverid and checkstatus are shared by the click handlers and the task, so
 * they must be set before execute is called.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.AvailabilityRemoteDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

/**
 * Acts as its own click listener for every radio button, so onClick tells the buttons apart by
 * view id instead of using separate listeners.
 */
public class Availability extends ActionBarActivity implements View.OnClickListener {
    private RadioGroup availGrp;
    private RadioButton radio1, radio2, radio4, radio8, radio12, radioNot,
            radionow;
    /**
     * Sent as the first argument of every server call; it stays "1" for the first fetch in
     * onCreate and is set to "2" by any confirmed change, after which it is never set back.
     */
    String flag = "1";
    String status = "0";
    private ProgressDialog progressDialog;
    /**
     * Single-slot argument array reused by every task run; each confirm handler overwrites slot 0
     * with its status code before calling execute, and doInBackground reads it as params[0].
     */
    String[] param = new String[1];
    /**
     * Last status code either confirmed by the user or returned by the server; it starts at 0,
     * which matches no case in chechRadio.
     */
    int checkstatus;
    private Context mContext;
    /**
     * Filled from the locally stored profile in onCreate and read on the background thread, so it
     * must be set before the first task starts.
     */
    String driverid = "0";
    private SharedPreferences globalStatus;
    private SharedPreferences.Editor globalEditor;
    /**
     * Holds only the most recently started task; a new instance is created for every request
     * because an AsyncTask can be executed only once.
     */
    private GetAvailTask sd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.availibility_layout);
        // Kept so the anonymous listeners and the inner task can reach this Activity as a Context.
        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Availability");
        // Decodes the banner image and repeats it horizontally so it fills the action bar at any
        // width.
        BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(
                getResources(), R.drawable.banner));

        bg.setTileModeX(Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(bg);
        availGrp = (RadioGroup) findViewById(R.id.myRadioGroup);
        radio1 = (RadioButton) findViewById(R.id.avil1);
        radio2 = (RadioButton) findViewById(R.id.avil2);
        radio4 = (RadioButton) findViewById(R.id.avil4);
        radio8 = (RadioButton) findViewById(R.id.avil8);
        radio12 = (RadioButton) findViewById(R.id.avil12);
        radioNot = (RadioButton) findViewById(R.id.avilnot);
        radionow = (RadioButton) findViewById(R.id.avilnow);
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        radio4.setOnClickListener(this);
        radio8.setOnClickListener(this);
        radio12.setOnClickListener(this);
        radioNot.setOnClickListener(this);
        radionow.setOnClickListener(this);


        // The driver id comes from local storage, not from the Intent, so this screen relies on a
        // profile having been saved earlier.
        UserLocalDAO u = new UserLocalDAO(mContext);
        DriverProfileModel d = new DriverProfileModel();
        d = u.getUserInfo();
        driverid = d.getDriverID();
        // The first request sends status "1" together with flag "1"; its reply sets the radio
        // button that starts out checked.
        param[0] = "1";
        // With no network no task runs, so no button is checked from the server and no error toast
        // is shown.
        if (Utils.isNetworkAvailable(mContext)) {
            sd = new GetAvailTask();
            sd.execute(param);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Starts the dashboard with a plain Intent and does not finish this Activity.
                Intent in = new Intent(this, UserDashboard.class);
                startActivity(in);
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);

        }
        return flag;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fresh confirmation dialog is built for every tap; only its button listeners differ
        // between the cases below.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_box);
        Button accept = (Button) dialog.findViewById(R.id.accept);
        Button no = (Button) dialog.findViewById(R.id.no);
        TextView text = (TextView) dialog.findViewById(R.id.text_msg);
        accept.setText("Yes");
        text.setText("Are you sure to change availability status ?");

        switch (id) {
            case R.id.avilnow:
                // Each case repeats the same steps with its own code: 11 for avilnow, 12 for
                // avil1, 13 for avil2, 14 for avil4, 15 for avil8, 16 for avil12 and -1 for
                // avilnot. These are the same pairs chechRadio maps back to buttons.
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        param[0] = "11";
                        flag = "2";
                        checkstatus = 11;
                        // The chosen code is committed to the GlobalStatus preferences under
                        // "Status" before the network check, so it is stored even when no request
                        // is sent.
                        globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                        globalEditor = globalStatus.edit();
                        globalEditor.putInt("Status", 11).commit();
                        // The dialog is dismissed whether or not a request was started.
                        if (Utils.isNetworkAvailable(mContext)) {
                            sd = new GetAvailTask();
                            sd.execute(param);
                        }
                        dialog.dismiss();

                    }
                });
                // Tapping a radio button has already checked it, so No puts back the button for
                // the last known status. If no status has been loaded or confirmed yet,
                // checkstatus is still 0 and the tapped button stays checked.
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chechRadio(checkstatus);
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            case R.id.avil1:
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        param[0] = "12";
                        flag = "2";
                        checkstatus = 12;
                        globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                        globalEditor = globalStatus.edit();
                        globalEditor.putInt("Status", 12).commit();
                        if (Utils.isNetworkAvailable(mContext)) {
                            sd = new GetAvailTask();
                            sd.execute(param);
                        }
                        dialog.dismiss();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chechRadio(checkstatus);
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            case R.id.avil2:
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        param[0] = "13";
                        flag = "2";
                        checkstatus = 13;
                        globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                        globalEditor = globalStatus.edit();
                        globalEditor.putInt("Status", 13).commit();
                        if (Utils.isNetworkAvailable(mContext)) {
                            sd = new GetAvailTask();
                            sd.execute(param);
                        }
                        dialog.dismiss();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chechRadio(checkstatus);
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;

            case R.id.avil4:
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        param[0] = "14";
                        flag = "2";
                        checkstatus = 14;
                        globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                        globalEditor = globalStatus.edit();
                        globalEditor.putInt("Status", 14).commit();
                        if (Utils.isNetworkAvailable(mContext)) {
                            sd = new GetAvailTask();
                            sd.execute(param);
                        }
                        dialog.dismiss();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chechRadio(checkstatus);
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;

            case R.id.avil8:
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        param[0] = "15";
                        flag = "2";
                        checkstatus = 15;
                        globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                        globalEditor = globalStatus.edit();
                        globalEditor.putInt("Status", 15).commit();
                        if (Utils.isNetworkAvailable(mContext)) {
                            sd = new GetAvailTask();
                            sd.execute(param);
                        }
                        dialog.dismiss();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chechRadio(checkstatus);
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            case R.id.avil12:
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        param[0] = "16";
                        flag = "2";
                        checkstatus = 16;
                        globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                        globalEditor = globalStatus.edit();
                        globalEditor.putInt("Status", 16).commit();
                        if (Utils.isNetworkAvailable(mContext)) {
                            sd = new GetAvailTask();
                            sd.execute(param);
                        }
                        dialog.dismiss();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chechRadio(checkstatus);
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            // Unlike the other cases, this one sends a negative code, -1.
            case R.id.avilnot:
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        param[0] = "-1";
                        flag = "2";
                        checkstatus = -1;
                        globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
                        globalEditor = globalStatus.edit();
                        globalEditor.putInt("Status", -1).commit();
                        if (Utils.isNetworkAvailable(mContext)) {
                            sd = new GetAvailTask();
                            sd.execute(param);
                        }
                        dialog.dismiss();

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chechRadio(checkstatus);
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
        }

    }

    // Checks the radio button that matches the given availability status code
    private void chechRadio(int stat) {
        // Checking one button in the RadioGroup unchecks the others; codes outside this list,
        // including 0, change nothing.
        switch (stat) {
            case 11:
                radionow.setChecked(true);
                break;
            case 12:
                radio1.setChecked(true);
                break;
            case 13:
                radio2.setChecked(true);
                break;
            case 14:
                radio4.setChecked(true);
                break;
            case 15:
                radio8.setChecked(true);
                break;
            case 16:
                radio12.setChecked(true);
                break;
            case -1:
                radioNot.setChecked(true);
                break;
        }
    }

    /**
     * Sends one availability request off the main thread and shows a blocking progress dialog
     * until the reply arrives. The reply is read as the status code to display.
     */
    private class GetAvailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The progress dialog is stored in an Activity field so onPostExecute can close it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage("Loading ");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String responce = null;
            String status;
            // The status code comes from the execute argument, while flag and driverid are read
            // straight from Activity fields at the time the background work runs.
            status = params[0];
            AvailabilityRemoteDao ablrd;
            ablrd = new AvailabilityRemoteDao();
            try {

                // Only flag, organisation id, driver id and status vary; the remaining four
                // arguments are always "", "", "0" and "0".
                responce = ablrd.getAvailability(flag, String.valueOf(Utils.orgIdSharedPreferences(Availability.this)), driverid, status, "", "", "0", "0");
            } catch (Exception e) {
                // Any exception is only logged, and the response stays null, so the failure
                // reaches onPostExecute as the "Unable to connect Server" case.
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String result) {

            // The null check and reset make sure a dialog that has already been cleared is not
            // dismissed a second time.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                // The reply is taken to be a plain integer code. For example, "13" sets
                // checkstatus to 13 and checks radio2, which also becomes the button No returns to
                // later.
                checkstatus = Integer.parseInt(result);
                chechRadio(checkstatus);
            } else {
                // A null result comes from the exception path in doInBackground or from
                // getAvailability itself returning null.
                Toast.makeText(mContext, "Unable to connect Server", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

}
