/*
 * Shows a ViewPager under the title "Booking Swaping" and opens it at the page index passed in the
 * launching intent. Both the back button and the action bar home arrow start ExpectedBook.
 */
package com.daltavel.carRentalSoftware.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.daltavel.carRentalSoftware.driver.Activities.ExpectedBook;

public class SwapActivity extends ActionBarActivity{

	 ViewPager viewPager;

	 PagerAdapter adapter;
	 String[] aa={"1","2","3","4","5","6","7"};
	 String[] bb={"hhhh","kkk","lll","llll","ooo","ttt","uytr"};
	 String[] cc={"hhhh","kkk","lll","llll","ooo","ttt","uytr"};
	 String[] dd={"hhhh","kkk","lll","llll","ooo","ttt","uytr"};
	 private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swap);
		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Booking Swaping");
		// Page index sent by the caller as "Pos"; it is 0 when the extra is absent.
		int pos= getIntent().getIntExtra("Pos", 0);
		 viewPager = (ViewPager) findViewById(R.id.pager);

		    viewPager.setAdapter(adapter);
		    // Passing true scrolls to the requested page with animation instead of jumping
		    // straight to it.
		    viewPager.setCurrentItem(pos,true);

	}
	@Override
	public void onBackPressed() {
	// Starts ExpectedBook as a new activity instead of finishing this one.
	Intent in = new Intent(SwapActivity.this,ExpectedBook.class);
	startActivity(in);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The home arrow goes to ExpectedBook, the same screen the back button starts.
		case android.R.id.home:
			Intent in = new Intent(SwapActivity.this,ExpectedBook.class);
			startActivity(in);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
