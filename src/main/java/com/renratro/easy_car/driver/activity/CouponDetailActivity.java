/*
 * Shows a coupon id, passed in the EXTRA_MEAL_COUPON extra, as text and as a QR image. A
 * right-hand action-bar button clears the stored coupon and closes the screen. Each onResume
 * starts a worker thread that renders a square QR bitmap into mBitmap and then posts
 * MSG_SET_BITMAP. MyHandler receives that message on the main thread and sets the image. It holds
 * the activity only weakly and drops the message if the activity is gone.
 */
package com.renratro.easy_car.driver.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.tools.MeasureTools;
import com.renratro.easy_car.common.tools.QRCreateTools;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.PreferenceSave;

import java.lang.ref.WeakReference;

public class CouponDetailActivity extends ActivityWithBackActionBar {

	public static final String EXTRA_MEAL_COUPON = "coupon_str";
	
	private String mCouponStr;
	private ImageView mImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_coupon_detail_activity);

		mImageView = (ImageView) findViewById(R.id.image_qr_view);

		mCouponStr = getIntent().getStringExtra(EXTRA_MEAL_COUPON);
		// finish() does not end this method, so the lines below still run with the empty value. An
		// activity finished in onCreate skips onResume, so no QR rendering starts.
		if (TextUtils.isEmpty(mCouponStr)) {
			finish();
		}

		setTextViewText(R.id.text_coupon_name, R.string.coupon_id, mCouponStr);
		
		configRightButton();
	}
	
	private void configRightButton() {
		
		Button rightButton = getRightButton();
		
		rightButton.setVisibility(View.VISIBLE);
		
		rightButton.setText(R.string.clear_coupon);
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceSave.clearCouponId(CouponDetailActivity.this);
				Toast.makeText(CouponDetailActivity.this, R.string.clear_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
	}

	private void setTextViewText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * The resource string is used as a String.format pattern with value as its only argument.
	 */
	private void setTextViewText(int id, int format, String value) {
		String text = String.format(getResources().getString(format), value);
		setTextViewText(id, text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCreateQrImageThread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private static final int MSG_SHOW_UI = 1;
	private static final int MSG_SET_BITMAP = 2;
	
	
	/**
	 * Volatile so the main thread sees the bitmap written by the worker thread.
	 */
	private volatile Bitmap mBitmap;

	private void startCreateQrImageThread() {

		new Thread() {

			@Override
			public void run() {
				// This runs on every resume, so returning to the screen renders the image again.
				// Each 200dp side is truncated to whole pixels by the int cast.
				mBitmap = QRCreateTools.createQRImage(mCouponStr,
						(int) MeasureTools.dp2px(CouponDetailActivity.this, 200),
						(int) MeasureTools.dp2px(CouponDetailActivity.this, 200));
				// The message only signals readiness. The bitmap itself is passed through the
				// mBitmap field.
				mHandler.sendEmptyMessage(MSG_SET_BITMAP);
			}
			
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private static class MyHandler extends Handler {
		
		/**
		 * A weak reference lets the activity be collected while a message is still queued.
		 */
		private WeakReference<CouponDetailActivity> refs;
		
		public MyHandler(CouponDetailActivity aty) {
			refs = new WeakReference<CouponDetailActivity>(aty);
		}
		
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			CouponDetailActivity aty = refs.get();
			if(aty == null) {
				return;
			}
			switch (what) {
			case MSG_SHOW_UI:
				aty.showUi();
				break;
			case MSG_SET_BITMAP:
				aty.mImageView.setImageBitmap(aty.mBitmap);
				break;
			}
		}
	}

	private void showUi() {
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.coupon_detail_title);
	}
}
