/*
 * Lets a driver pick a photo of a driving licence and, for orders not sent to a 4S shop, a photo
 * of the order, and uploads each photo for the Order passed in the intent. Two ImageChooseUtils
 * pickers report picks through onImageSet, which starts a background upload thread and stores the
 * bitmap in the ImageCache singleton. The upload threads send progress as messages to MyHandler,
 * which updates the matching ProcessImageView on the main thread. A failed upload is handled on
 * the UI thread: the view is reset, the cached bitmap is dropped and an error is shown.
 */
package com.renratro.easy_car.driver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.HttpPost;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.ImageChooseUtils;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.common.view.ProcessImageView;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.ImageCache;
import com.renratro.easy_car.driver.model.Order;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UploadFileActivity extends ActivityWithBackActionBar implements ImageChooseUtils.OnImageSetUnSetListener, ImageChooseUtils.StartActivityInterface {

	/**
	 * Intent key for the parcelable Order; without it onCreate finishes the activity.
	 */
	public static final String EXTRA_ORDER = "showing_order";

	/**
	 * Picker ids: each is given to its ImageChooseUtils and comes back in onImageSet and
	 * onImageReset to tell the two photos apart.
	 */
	private static final int ID_IMAGE_DIVER_LICENSE = 100;
	private static final int ID_IAMGE_ADD_ORDER = 200;
	/**
	 * Message codes for MyHandler; progress messages carry the percentage in arg1,
	 * MSG_UPLOAD_MESSAGE carries a String in obj.
	 */
	private static final int MSG_UPDATE_PROGRESS_DRIVER_LICESE = 2;
	private static final int MSG_UPDATE_PROGRESS_ORDER_NUMBER = 3;
	private static final int MSG_UPLOAD_MESSAGE = 4;

	/**
	 * Created during construction on the main thread, so its messages are handled there even when
	 * sent from an upload thread.
	 */
	private Handler mHandler = new MyHandler(this);

	@InjectView(R.id.btn_add_drive_license)
	ProcessImageView mImageDriveLicense;

	@InjectView(R.id.btn_add_order)
	ProcessImageView mImageOrder;

	@InjectView(R.id.content_maintenance_order)
	View mOrderContainer;

	private Order mShowingOrder;

	/**
	 * One picker per photo slot; both are given every activity result.
	 */
	private ImageChooseUtils mImageChooseUtils, mImageOrderChooseUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_upload_activity);
		ButterKnife.inject(this);
		this.mShowingOrder = getIntent().getParcelableExtra(EXTRA_ORDER);
		// Without an order there is nothing to upload against, so the activity closes.
		if (mShowingOrder == null) {
			finish();
		} else {
			// Orders sent to a 4S shop need no order photo, so its whole section is hidden.
			if (mShowingOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
				this.mOrderContainer.setVisibility(View.GONE);
			}
		}

		mImageChooseUtils = new ImageChooseUtils(ID_IMAGE_DIVER_LICENSE, this.mImageDriveLicense, this, this, R.drawable.add_drive_lincese, this, 800, 600, false);
		mImageOrderChooseUtils = new ImageChooseUtils(ID_IAMGE_ADD_ORDER, this.mImageOrder, this, this, R.drawable.add_drive_lincese, this, 800, 600, false);

		// ImageCache outlives this activity, so photos picked on an earlier visit are shown again.
		ImageCache imageCache = ImageCache.getInstance();
		if (imageCache.getmDriveLicence() != null) {
			this.mImageDriveLicense.setImageBitmap(imageCache.getmDriveLicence());
		}

		if (imageCache.getmOrder() != null) {
			this.mImageOrder.setImageBitmap(imageCache.getmOrder());
		}
	}

	@OnClick(R.id.btn_back)
	void onBackClick() {
		finish();
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.upload_files);
	}

	@Override
	public void onImageSet(int id, Bitmap bitMap) {
		// The upload runs on its own thread, so caching the bitmap here does not wait for it to
		// finish.
		if (id == ID_IMAGE_DIVER_LICENSE) {
			uploadDriverLicense(bitMap);
			this.mImageDriveLicense.setShowOverride(true);
			ImageCache.getInstance().setmDriveLicence(bitMap);
		} else if (id == ID_IAMGE_ADD_ORDER) {
			uploadOrderNumbers(bitMap);
			this.mImageOrder.setShowOverride(true);
			ImageCache.getInstance().setmOrder(bitMap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers see the same request code; which one acts is left to ImageChooseUtils.
		mImageChooseUtils.handleActivityResult(requestCode, resultCode, data);
		mImageOrderChooseUtils.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onImageReset(int id) {
		// Also reached from onUploadFail, on the UI thread, once an upload has failed.
		if (id == ID_IMAGE_DIVER_LICENSE) {
			this.mImageDriveLicense.setShowOverride(false);
		} else if (id == ID_IAMGE_ADD_ORDER) {
			this.mImageOrder.setShowOverride(false);
		}
	}

	/**
	 * upload order numbers
	 */
	private void uploadOrderNumbers(final Bitmap uploadBitMap) {
		// Posts the photo with the order number. Progress reaches the handler as
		// MSG_UPDATE_PROGRESS_ORDER_NUMBER; an IOException is told to the user.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// Sent with the order's number; the server gets the image under the key
				// maintenanceImage.
				params.put("orderNumber", mShowingOrder.getNumber());
				params.put("time", "1");

				Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
				bitmaps.put("maintenanceImage", uploadBitMap);
				try {
					// The listener turns each progress value into a handler message, so the view
					// is never touched from this thread.
					HttpPost.post(URLRequest.DRIVER_UPLOAD_ORDER_NUMERURL, params, bitmaps, new HttpPost.UploadListener() {

						@Override
						public void onProgressChange(int progress) {
							Message message = mHandler.obtainMessage(MSG_UPDATE_PROGRESS_ORDER_NUMBER);
							message.arg1 = progress;
							message.sendToTarget();
						}
					}, null);
				} catch (IOException e) {
					e.printStackTrace();
					// Only an IOException is caught; the view and cache are then rolled back on
					// the UI thread.
					onUploadFail(ID_IAMGE_ADD_ORDER);
				}
			}
		}.start();
	}

	/**
	 * Posts the photo with the order's contact number and car id. Progress reaches the handler as
	 * MSG_UPDATE_PROGRESS_DRIVER_LICESE; an IOException is told to the user.
	 */
	private void uploadDriverLicense(final Bitmap uploadBitMap) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// Identifies the upload by the order's contact number and car id instead of the
				// order number.
				params.put("orderContactNumber", mShowingOrder.getContactNumber());
				params.put("carId", mShowingOrder.getCarId());

				Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
				bitmaps.put("permitImage", uploadBitMap);
				try {
					HttpPost.post(URLRequest.DRIVER_UPLOAD_CAR_LICENSE_CARD_URL, params, bitmaps, new HttpPost.UploadListener() {

						@Override
						public void onProgressChange(int progress) {
							Message message = mHandler.obtainMessage(MSG_UPDATE_PROGRESS_DRIVER_LICESE);
							message.arg1 = progress;
							message.sendToTarget();
						}
					}, null);
				} catch (IOException e) {
					e.printStackTrace();
					// Same rollback as for the order photo, but for the licence slot and its
					// cached bitmap.
					onUploadFail(ID_IMAGE_DIVER_LICENSE);
				}
			}
		}.start();
	}

	/**
	 * Called on an upload thread when the upload fails: the user is told, and the photo is no
	 * longer kept as uploaded.
	 */
	private void onUploadFail(final int id) {
		// Views and the toast must be touched on the main thread, while this method is called from
		// an upload thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing the cached bitmap keeps a failed photo from being shown again on the
				// next visit.
				onImageReset(id);
				if (id == ID_IMAGE_DIVER_LICENSE) {
					ImageCache.getInstance().setmDriveLicence(null);
				} else {
					ImageCache.getInstance().setmOrder(null);
				}
				showErrorMessage(getString(R.string.internet_error));
			}
		});
	}

	@Override
	public void startActivity(int requestCode, Intent intent) {
		// Bridges ImageChooseUtils to startActivityForResult, so the result returns to
		// onActivityResult under the same request code.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Static with a weak reference so queued messages do not keep a closed activity alive; a
	 * message arriving after it is collected is logged and dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<UploadFileActivity> refs = null;

		public MyHandler(UploadFileActivity activity) {
			refs = new WeakReference<UploadFileActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UploadFileActivity activity = refs.get();
			if (activity == null) {
				MyLog.e(this, "activity is null return");
				return;
			}
			switch (msg.what) {
				case MSG_UPDATE_PROGRESS_DRIVER_LICESE:
					// driver license
					activity.mImageDriveLicense.setProgress(msg.arg1);
					break;
				case MSG_UPDATE_PROGRESS_ORDER_NUMBER:
					// order number
					activity.mImageOrder.setProgress(msg.arg1);
					break;
				case MSG_UPLOAD_MESSAGE:
					String message = (String) msg.obj;
					// obj is expected to be a String; a message of another type would fail the
					// cast.
					activity.showHintMessage(message);
					break;
				default:
					break;
			}
		}
	}
}
