/*
 * Wires the view's click to a choice dialog in the constructor, so the chooser works as soon as it
 * is built. Every picker goes through startForResult, which uses the given StartActivityInterface
 * when there is one and the activity otherwise. Results come back only through
 * handleActivityResult, which the host must call from its own onActivityResult. When a listener is
 * set, it hears about both a reset and a successful pick.
 */
package com.renratro.easy_car.common.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renratro.easy_car.common.view.ProcessImageView;
import com.renratro.easy_car.driver.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets a tap on an image view take a photo, pick one from the gallery or remove it. The picked
 * image is scaled to fit the output size, shown in the view and handed to the listener. Request
 * codes come from the id (id * 10 + 1 camera, id * 10 + 2 gallery), so each chooser answers only
 * its own results.
 */
public class ImageChooseUtils {

	public interface OnImageSetUnSetListener {
		void onImageSet(int id, Bitmap bitmap);

		void onImageReset(int id);
	}

	/**
	 * Starts a picker for a result, e.g. through startActivityForResult.
	 */
	public interface StartActivityInterface {
		void startActivity(int requestCode, Intent intent);
	}

	private static final int DEFAULT_OUT_X = 800;
	private static final int DEFAULT_OUT_Y = 600;

	private final int mId;
	private final ProcessImageView mImageView;
	private final Activity mActivity;
	private final OnImageSetUnSetListener mListener;
	private final int mDefaultImageRes;
	private final StartActivityInterface mStartActivityInterface;
	private final int mOutX;
	private final int mOutY;

	public ImageChooseUtils(int id, ProcessImageView imageView, Activity activity,
			OnImageSetUnSetListener listener, int defaultImageRes) {
		// The short form always starts pickers through the activity and uses the 800 x 600 bounds.
		this(id, imageView, activity, listener, defaultImageRes, null, DEFAULT_OUT_X, DEFAULT_OUT_Y, false);
	}

	/**
	 * startActivityInterface may be null: the activity then starts the pickers itself. outX and
	 * outY bound the image's size (0 or less: 800 x 600). The last flag is kept for the callers
	 * and unused: every caller passes false.
	 */
	public ImageChooseUtils(int id, ProcessImageView imageView, Activity activity,
			OnImageSetUnSetListener listener, int defaultImageRes,
			StartActivityInterface startActivityInterface, int outX, int outY, boolean unused) {
		mId = id;
		mImageView = imageView;
		mActivity = activity;
		mListener = listener;
		mDefaultImageRes = defaultImageRes;
		mStartActivityInterface = startActivityInterface;
		mOutX = outX > 0 ? outX : DEFAULT_OUT_X;
		mOutY = outY > 0 ? outY : DEFAULT_OUT_Y;

		// This replaces any click listener already set on the view.
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseDialog();
			}
		});
	}

	private int cameraRequestCode() {
		// Example: id 3 gives 31 for the camera and 32 for the gallery, and two choosers with
		// different ids never share a code.
		return mId * 10 + 1;
	}

	private int galleryRequestCode() {
		return mId * 10 + 2;
	}

	private void showChooseDialog() {
		String[] items = {
				mActivity.getString(R.string.take_a_pickture),
				mActivity.getString(R.string.choose_from_gallery),
				mActivity.getString(R.string.remove_image) };
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.choose_image_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items, so the cases must keep the order of the
						// three strings.
						switch (which) {
						case 0:
							startForResult(cameraRequestCode(), new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
							break;
						case 1: {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startForResult(galleryRequestCode(), intent);
							break;
						}
						case 2:
							resetImage();
							break;
						default:
							break;
						}
					}
				})
				.create().show();
	}

	private void startForResult(int requestCode, Intent intent) {
		if (mStartActivityInterface != null) {
			mStartActivityInterface.startActivity(requestCode, intent);
		} else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	private void resetImage() {
		mImageView.setImageResource(mDefaultImageRes);
		if (mListener != null) {
			mListener.onImageReset(mId);
		}
	}

	/**
	 * Pass every onActivityResult here; results of other requests are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes are recomputed from mId, so this check matches exactly what startForResult
		// sent.
		if (requestCode != cameraRequestCode() && requestCode != galleryRequestCode()) {
			return;
		}
		// A cancelled pick or a result with no Intent leaves the current image as it is.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap;
		if (requestCode == cameraRequestCode()) {
			// Without an output Uri the camera returns its picture as a Bitmap in the data extra;
			// the result Uri is read only when no such Bitmap is there.
			Object extra = data.getExtras() == null ? null : data.getExtras().get("data");
			bitmap = extra instanceof Bitmap ? (Bitmap) extra : decodeUri(data.getData());
		} else {
			bitmap = decodeUri(data.getData());
		}
		if (bitmap == null) {
			MyLog.e(this, "no image in result of request " + requestCode);
			return;
		}
		// Scaling comes before display and the listener, so both get the same bounded bitmap.
		bitmap = scaleToFit(bitmap);
		mImageView.setImageBitmap(bitmap);
		if (mListener != null) {
			mListener.onImageSet(mId, bitmap);
		}
	}

	private Bitmap decodeUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			// openInputStream can throw SecurityException for a Uri the app may not read; it is
			// caught together with IOException, so a failed read gives null.
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException | SecurityException e) {
			MyLog.e(this, "read image fail: " + e);
			return null;
		}
	}

	/**
	 * Scales down, keeping the aspect ratio, so the image fits outX x outY.
	 */
	private Bitmap scaleToFit(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// An image already within both bounds is returned as is and never scaled up.
		if (width <= 0 || height <= 0 || (width <= mOutX && height <= mOutY)) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit. Example: 1600 x 900 into 800 x 600 gives
		// min(0.5, 0.667) = 0.5, so 800 x 450.
		float scale = Math.min((float) mOutX / width, (float) mOutY / height);
		// Math.max(1, ...) keeps a very thin image from rounding a side to zero, which
		// createScaledBitmap would reject.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
