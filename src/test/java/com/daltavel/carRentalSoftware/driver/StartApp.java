/*
 * Runs the app from its launcher screen and reports where it ends up. The method starts the server
 * from TestSupport, opens the launch intent's activity, gives a GPS fix, and then opens each
 * activity the app starts, in turn, until none is queued. It prints the last screen and any toast,
 * and renders that screen into a PNG. The finally block stops the server and closes the database
 * even when a step throws.
 */
package com.daltavel.carRentalSoftware.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import driverserver.DriverServer;

/**
 * The app's start under its host, Robolectric (not part of the test suite): runs the server stand-in,
 * opens the manifest's launcher activity, gives the device a GPS fix (-Dlat, -Dlng), follows the
 * screens the app opens, prints the one it reached and writes a PNG of it (-Dscreen, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// When -Dlat or -Dlng is absent the defaults apply; a non-numeric value throws before the
		// server starts.
		double lat = Double.parseDouble(System.getProperty("lat", "28.6139"));
		double lng = Double.parseDouble(System.getProperty("lng", "77.2090"));
		Application app = (Application) TestSupport.context();
		DriverServer server = TestSupport.startServer();
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = open(launch);
			// The fix is given only once the launcher screen is open; StartTest shows that
			// SplashScreen waits for one before moving on.
			TestSupport.giveFix(lat, lng);
			Intent next;
			// Each started intent is taken off the queue; one without a component, such as an
			// implicit intent, ends the loop, and the last activity opened is the one reported.
			while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
				activity = open(next);
			}
			TestSupport.idle();
			System.out.println("Reached: " + activity.getClass().getName());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			File png = new File(System.getProperty("screen", "target/screen.png"));
			screenshot(activity, png);
			System.out.println("Screen: " + png.getAbsolutePath());
		} finally {
			server.stop();
			TestSupport.closeDatabase();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		// The activity class is looked up from the intent's component name; setup() takes it
		// through create, start and resume.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.idle();
		return activity;
	}

	private static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Measuring and laying out at the display size gives the decor view full-screen bounds
		// before it draws; the class's NATIVE graphics mode makes the bitmap hold real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the output directory if it does not exist yet, such as target/ for the default
		// path.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
