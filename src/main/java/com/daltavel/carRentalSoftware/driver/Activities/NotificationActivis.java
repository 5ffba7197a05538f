/*
 * Shows a single notification passed in the launching intent. The "msg" extra goes into the name
 * view and "time" into the time view, and both stay empty when the intent carries no extras. The
 * action bar gets an Up button, a title and a tiled banner background. Both Back and Up open
 * UserDashboard instead of returning to the previous screen.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavel.carRentalSoftware.driver.R;

public class NotificationActivis extends ActionBarActivity {

    private TextView mName;
    private ImageView mProfilePic;
    private TextView mDateTime;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activies);

        mContext = this;

        mProfilePic = (ImageView) findViewById(R.id.imguser);
        mName = (TextView) findViewById(R.id.txtname);
        mDateTime = (TextView) findViewById(R.id.tvTime);

        Bundle extras = getIntent().getExtras();
        String msg = "";
        String time = "";
        if (extras != null) {
           msg =  extras.getString("msg");
            time =  extras.getString("time");
        }



        mName.setText(msg);
        mDateTime.setText(time);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Notification");

        //Changing ActionBar from class or programatically..
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
        // REPEAT on the X axis tiles the banner across the bar's width instead of leaving one
        // copy.
        background.setTileModeX(Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(background);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent(NotificationActivis.this, UserDashboard.class);
        startActivity(in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up reports the item as handled. Other items go to the default handling.
        boolean returnFlag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent in = new Intent(NotificationActivis.this, UserDashboard.class);
                startActivity(in);
                break;
            default:
                returnFlag = super.onOptionsItemSelected(item);
        }

        return returnFlag;
    }

}
