package com.daltavel.carRentalSoftware.driver.Utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose minute wheel steps in quarter hours (00, 15, 30, 45). The wheel holds
 * the index of the quarter, so the minute is given to the wheel divided by 15 and handed back to
 * the listener multiplied by 15.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	private static final int TIME_PICKER_INTERVAL = 15;
	private final OnTimeSetListener mTimeSetListener;
	private TimePicker mTimePicker;

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		// The Holo theme shows the spinner form of the picker, whose minute wheel can be stepped.
		super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
		mTimeSetListener = listener;
	}

	/** Rounds the minute down to its quarter hour within the hour, e.g. 35 gives 30 and 65 gives 0. */
	public static int getRoundedMinute(int minute) {
		return (minute / TIME_PICKER_INTERVAL * TIME_PICKER_INTERVAL) % 60;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources system = Resources.getSystem();
		mTimePicker = (TimePicker) findViewById(system.getIdentifier("timePicker", "id", "android"));
		NumberPicker minutePicker = (NumberPicker) mTimePicker.findViewById(system.getIdentifier("minute", "id", "android"));
		String[] displayedValues = new String[60 / TIME_PICKER_INTERVAL];
		for (int i = 0; i < displayedValues.length; i++) {
			displayedValues[i] = String.format("%02d", i * TIME_PICKER_INTERVAL);
		}
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(displayedValues.length - 1);
		minutePicker.setDisplayedValues(displayedValues);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			if (mTimeSetListener != null) {
				mTimePicker.clearFocus();
				mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
						mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
			}
		} else if (which == BUTTON_NEGATIVE) {
			cancel();
		}
	}
}
