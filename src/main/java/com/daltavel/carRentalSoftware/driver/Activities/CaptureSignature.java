/*
 * Lets the customer sign with a finger on a plain white pad. Clear empties the pad; Save draws the
 * pad into a PNG and returns it to the caller with result code 1 under the "byteArray" extra.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daltavel.carRentalSoftware.driver.R;

import java.io.ByteArrayOutputStream;

public class CaptureSignature extends ActionBarActivity {

	private LinearLayout mContent;
	private Signature mSignature;
	Button mClear, mSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_signature);
		getSupportActionBar().setTitle("Signature");

		mContent = (LinearLayout) findViewById(R.id.signature_pad);
		mSignature = new Signature(this);
		// MATCH_PARENT on both sides makes the pad fill the container, so the PNG made on Save has
		// the container's size.
		mContent.addView(mSignature, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mClear = (Button) findViewById(R.id.clear);
		mSave = (Button) findViewById(R.id.save);

		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignature.clear();
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bitmap takes the pad's current size, and createBitmap needs both sides above
				// zero, so Save relies on the pad having been laid out.
				Bitmap bitmap = Bitmap.createBitmap(mSignature.getWidth(), mSignature.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// Signature sets no background, so its draw adds only the black path; filling
				// white first gives the PNG an opaque white ground instead of transparency.
				canvas.drawColor(Color.WHITE);
				mSignature.draw(canvas);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

				Intent intent = new Intent();
				intent.putExtra("byteArray", stream.toByteArray());
				// The callers act on result code 1, not RESULT_OK.
				setResult(1, intent);
				finish();
			}
		});
	}

	/** The pad: each finger stroke is added to one path drawn in black. */
	private static class Signature extends View {
		private final Paint paint = new Paint();
		private final Path path = new Path();

		Signature(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5f);
		}

		void clear() {
			path.reset();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// moveTo opens a new subpath, so a new stroke is not joined to the end of the
				// previous one; returning true claims the gesture so that the MOVE and UP events
				// follow.
				path.moveTo(x, y);
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Touch events batch the points between deliveries; adding the historical ones
				// first keeps fast strokes smooth, e.g. a MOVE carrying three historical points
				// adds four segments.
				for (int i = 0; i < event.getHistorySize(); i++) {
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				path.lineTo(x, y);
				break;
			default:
				// Any other action, such as a cancel, leaves the path unchanged and is not
				// consumed.
				return false;
			}
			invalidate();
			return true;
		}
	}
}
