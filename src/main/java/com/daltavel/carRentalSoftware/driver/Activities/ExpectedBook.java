/*
 * Shows the current driver's open bookings, loaded from the server, in a list. onCreate styles the
 * action bar and finds the views, then init opens the "LocationId" preferences and calls
 * refreshBookingFromServer, which starts GetBookingTask. That task puts its result into listData
 * and binds it through BaseAdapterClass. It shows either the list panel or an error panel,
 * depending on the status of the first item. Tapping a row saves that row's location id and opens
 * ExpendedNumberOfBooking. SendPendingDataToServer posts one booking's distance, charges and
 * stored location track, marks the locations as synced, then reloads the list. The tasks share the
 * progressDialog, listData, driverId and responce fields.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.carRentalSoftware.driver.ActionServices.ExpendableServices;
import com.daltavel.carRentalSoftware.driver.ExpendedNumberOfBooking;
import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.BookingLocalDao;
import com.daltavel.carRentalSoftware.driver.dataaccess.GetNotification;
import com.daltavel.carRentalSoftware.driver.dataaccess.LocationData;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.BookingDataModel;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;
import com.daltavel.carRentalSoftware.driver.models.ResultModel;
import com.daltavel.carRentalSoftware.driver.widget.BaseAdapterClass;

import java.util.ArrayList;

import org.json.JSONArray;

public class ExpectedBook extends ActionBarActivity{
    private BaseAdapterClass adapter;
    /**
     * Booking id that SendPendingDataToServer uses to read the distance, the booking row and the
     * location track from local storage.
     */
    int bookid;
    /**
     * l1 is the error panel holding texterror; l2 is the panel shown when bookings load with a
     * nonzero status.
     */
    private LinearLayout l1, l2;
    private TextView texterror;
    private GetBookingTask sd;
    private SendPendingDataToServer spd;
    private Context mContext;
    private String driverId;
    private ProgressDialog progressDialog;
    private ArrayList<BookingDataModel> listData;
    private BookingDataModel item;
    private ListView listBooking;
    /**
     * myPref is the "LocationId" preference file and edit is its editor; both are created in init,
     * before the click listener can use them.
     */
    private SharedPreferences myPref,myPrefs;
    private SharedPreferences.Editor edit,editor;
    String orgId;

    /**
     * A field rather than a local, so it keeps the last successful list: if a later call throws,
     * GetBookingTask returns that earlier list again, or null on the first run.
     */
    ArrayList<BookingDataModel> responce = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expected_booking);
        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Open Booking");
        // The banner image is repeated horizontally to fill the action bar.
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
        background.setTileModeX(Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(background);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        l1 = (LinearLayout) findViewById(R.id.l1);
        l2 = (LinearLayout) findViewById(R.id.l2);
        texterror = (TextView) findViewById(R.id.tecterror);
        listBooking = (ListView) findViewById(R.id.list_booking);
        listData = new ArrayList<BookingDataModel>();

        // Organisation id read once here and sent by GetBookingTask with every load.
        orgId = String.valueOf(Utils.orgIdSharedPreferences(this));

        // Must run before any row click, because the listener writes through edit, which init
        // creates.
        init();

        listBooking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookingDataModel item = new BookingDataModel();
                try {
                    Intent in = new Intent(ExpectedBook.this, ExpendedNumberOfBooking.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("Pos", position);
                    // listData is whatever GetBookingTask last delivered, so position indexes that
                    // list, which on a status-0 reply holds the error item.
                    item = listData.get(position);
                    String strpo = item.getLocationId();
                    // commit writes synchronously, so "LocId" is stored before the next activity
                    // starts.
                    edit.putString("LocId", strpo).commit();

                    startActivity(in);
                    overridePendingTransition(-10, -10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also called from the refresh menu item, so each refresh reopens the preferences, hides the
     * error panel and reloads from the server.
     */
    private void init() {

        myPref = getSharedPreferences("LocationId", MODE_PRIVATE);
        edit = myPref.edit();
        l1.setVisibility(View.GONE);
        refreshBookingFromServer();
    }

    private void refreshBookingFromServer() {
        // Only the first two slots are filled; GetBookingTask ignores params and reads the
        // driverId and orgId fields instead.
        String[] param = new String[3];
        param[0] = "sendLatLng";
        UserLocalDAO u = new UserLocalDAO(mContext);
        DriverProfileModel bb = new DriverProfileModel();
        bb = u.getUserInfo();
        // GetBookingTask's doInBackground reads this field, so it must be set before the task
        // executes.
        driverId = bb.getDriverID();
        param[1] = bb.getDriverID();
        // With no network nothing loads and the list keeps its previous contents.
        if (Utils.isNetworkAvailable(mContext)) {
            sd = new GetBookingTask();
            sd.execute(param);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // On the first resume the task has not finished, so this binds the empty list created
            // in onCreate; later resumes bind the last loaded result.
            if (listData != null) {
                adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, listData);
                listBooking.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back opens UserDashboard without flags and does not finish this activity.
            Intent in = new Intent(this, UserDashboard.class);
            startActivity(in);
            overridePendingTransition(-10, -10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                init();
                return true;

            case android.R.id.home:
                try {
                    Intent in = new Intent(this, UserDashboard.class);
                    // CLEAR_TOP drops any activities above an existing UserDashboard in the task
                    // instead of stacking a new copy.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    overridePendingTransition(-10, -10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uploads one booking's final distance, charges, kilometre readings and stored location
     * points, then marks those points as synced and reloads the booking list.
     */
    private class SendPendingDataToServer extends AsyncTask<String, Void, ResultModel> {

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.setMessage("Sending pending booking info to server");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ResultModel doInBackground(String... params) {
            ResultModel responce = null;
            String s = params[0];
            GetNotification getNotification;
            String deviceId = Utils.getDeviceId(mContext);

            UserLocalDAO u = new UserLocalDAO(mContext);
            DriverProfileModel profile = new DriverProfileModel();
            profile = u.getUserInfo();
            String driverId = profile.getDriverID();

            LocationData getDataFromLocal = new LocationData(mContext);
            String finalKm = getDataFromLocal.getFinalDistance(bookid);
            // A booking with no recorded distance is sent as "0".
            if (finalKm == null) {
                finalKm = "0";
            }

            BookingLocalDao bld = new BookingLocalDao(mContext);
            BookingDataModel bdm = new BookingDataModel();
            bdm = bld.getBooking(bookid);
            JSONArray jsonLocations = new JSONArray();
            jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bookid));

            getNotification = new GetNotification();

            try {

                // Positional arguments: the booking's own fields fill the charge and kilometre
                // slots, the fixed strings go as they stand, and jsonLocations carries the stored
                // location points.
                responce = getNotification.postData(
                        Utils.domainServiceName(mContext),
                        deviceId,
                        finalKm,
                        String.valueOf(bookid),
                        driverId,
                        bdm.getPNR(),
                        "4",
                        "0",
                        "0",
                        "0",
                        bdm.getState(),
                        bdm.getParking(),
                        bdm.getToll(),
                        bdm.getRefresh(),
                        "1",
                        "1",
                        bdm.getStartkm(),
                        bdm.getEndkm(),
                        jsonLocations
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responce;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                LocationData ldd = new LocationData(mContext);
                // The server's result decides which local location rows are marked as synced.
                ldd.markLocationAsSync(result);

                if (listData != null) {
                    adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, listData);
                    listBooking.setAdapter(adapter);
                }

                // Repeats refreshBookingFromServer's request, but leaves the driverId field as it
                // was.
                String[] param = new String[3];
                param[0] = "sendLatLng";
                UserLocalDAO u = new UserLocalDAO(mContext);
                DriverProfileModel bb = new DriverProfileModel();
                bb = u.getUserInfo();
                param[1] = bb.getDriverID();
                if (Utils.isNetworkAvailable(mContext)) {
                    sd = new GetBookingTask();
                    sd.execute(param);
                }
            }
        }
    }

    /**
     * Loads the open booking list for the driverId and orgId fields and shows it, switching
     * between the list panel and the error panel.
     */
    private class GetBookingTask extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle(getResources().getString(R.string.app_name));
                progressDialog.setMessage("Loading ");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<BookingDataModel> doInBackground(String... params) {

            ExpendableServices didao = new ExpendableServices();


            try {
                // An exception here leaves responce with whatever list an earlier run stored.
                responce = didao.getExpendedBookingList(Utils.domainServiceName(mContext), "1",orgId, driverId);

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
            // Replaced even when null; a null listData makes onResume skip rebinding.
            listData = result;
            if (result != null) {
                result.get(0).getStatus();
                // The first element carries the reply status. For example, status 0 hides the list
                // panel and shows that element's message in l1; any other status shows l2. The
                // result is bound to the list in both cases.
                if (result.get(0).getStatus() == 0) {
                    l2.setVisibility(View.INVISIBLE);
                    l1.setVisibility(View.VISIBLE);
                    texterror.setText(result.get(0).getMessage());
                } else {
                    l2.setVisibility(View.VISIBLE);
                }

                // The old adapter is notified, then replaced by a new adapter bound to the fresh
                // result.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, result);
                listBooking.setAdapter(adapter);

            } else {
                // A null result shows only this toast and leaves the panels as they were.
                Toast.makeText(mContext, "No Open Booking Available", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
