/*
 * Shows the dashboard, tiles the banner image across the action bar and routes all six buttons
 * through one click handler to their screens. onCreate registers the activity itself as the
 * listener of every button, so onClick tells them apart by view id, and it starts
 * UserDashBoardService each time the activity is created.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.daltavel.carRentalSoftware.driver.R;

/**
 * Home screen of a registered driver: opens the booking, history, availability, profile and
 * account screens, and starts the service that reports the idle driver's position.
 */
public class UserDashboard extends ActionBarActivity implements View.OnClickListener {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dashboard);
        mContext = this;

        // Only the x axis is set to repeat, so the banner is tiled across the bar's width.
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
        background.setTileModeX(Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(background);

        ((Button) findViewById(R.id.btnBooking)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnExpectedBook)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnHistory)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnAvailability)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnProfile)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnAccount)).setOnClickListener(this);

        // This runs again whenever the activity is recreated, e.g. on rotation; startService on a
        // running service creates no second instance but delivers another start command.
        startService(new Intent(mContext, UserDashBoardService.class));
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id outside the six buttons, and then nothing is started.
        Class<?> screen = null;
        switch (v.getId()) {
            case R.id.btnBooking:
                screen = Booking.class;
                break;
            case R.id.btnExpectedBook:
                screen = ExpectedBook.class;
                break;
            case R.id.btnHistory:
                screen = BokingHistory.class;
                break;
            case R.id.btnAvailability:
                screen = Availability.class;
                break;
            case R.id.btnProfile:
                screen = Profile.class;
                break;
            case R.id.btnAccount:
                screen = WebAccount.class;
                break;
        }
        if (screen != null) {
            startActivity(new Intent(mContext, screen));
        }
    }
}
