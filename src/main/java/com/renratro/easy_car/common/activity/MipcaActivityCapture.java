/*
 * Runs a QR scan loop for a host activity, one frame at a time. The camera opens only when the
 * activity is resumed and the preview surface exists, whichever happens second. Each requested
 * preview frame goes to a single-thread executor, is decoded there with ZXing's QRCodeReader, and
 * the result is posted back to the main thread. mFrameRequested keeps at most one frame in flight,
 * mDecoded stops the loop after a hit, and mSession marks results from before a camera close so
 * they can be ignored.
 */
package com.renratro.easy_car.common.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renratro.easy_car.common.tools.MyLog;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads QR codes from the camera preview for an activity. While the activity is resumed the
 * camera shows its preview on the preview view (a SurfaceView); each frame is decoded on a
 * worker thread, and the first text read goes to handleDecode on the main thread. No more
 * frames are read after that until restart().
 *
 * The activity calls init() in onCreate after setContentView, and onResume(), onPause() and
 * onDestroy() from its own.
 */
public abstract class MipcaActivityCapture implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final Activity mActivity;

	/**
	 * onFrameDecoded runs on this handler, on the main thread, where the lifecycle calls also
	 * change the flags and the session.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created in init and set back to null in onDestroy; onPreviewFrame drops frames while it is
	 * null.
	 */
	private ExecutorService mDecodeExecutor;

	/**
	 * Used only from the single decode thread, and reset after every frame.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	/**
	 * Passed to every decode; CHARACTER_SET makes the reader read the code's bytes as UTF-8 text.
	 */
	private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	private SurfaceHolder mSurfaceHolder;

	private Camera mCamera;

	/**
	 * openCamera needs both mHasSurface and mResumed, so surfaceCreated and onResume each check
	 * the other flag before opening.
	 */
	private boolean mHasSurface = false;

	private boolean mResumed = false;

	/** 已读到结果，restart()之前不再解码 */
	private boolean mDecoded = false;

	/** 有一帧正在等待或正在解码 */
	private boolean mFrameRequested = false;

	/** Changes whenever the camera closes, so a late result of an old frame is dropped. */
	private int mSession = 0;

	public MipcaActivityCapture(Activity activity) {
		mActivity = activity;
		mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	/**
	 * Receives the text of a QR code, on the main thread.
	 */
	protected abstract void handleDecode(String text);

	protected abstract int getViewFinderViewId();

	protected abstract int getPreviewViewId();

	/**
	 * Call after the activity's content view is set.
	 */
	public void init() {
		// The cast requires the preview id to name a SurfaceView. The view finder is optional and
		// is only made visible.
		SurfaceView previewView = (SurfaceView) mActivity.findViewById(getPreviewViewId());
		mSurfaceHolder = previewView.getHolder();
		mSurfaceHolder.addCallback(this);
		View viewFinder = mActivity.findViewById(getViewFinderViewId());
		if (viewFinder != null) {
			viewFinder.setVisibility(View.VISIBLE);
		}
		// A single thread decodes frames in order and keeps mReader off other threads.
		mDecodeExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Reads again after a text was handed over.
	 */
	public void restart() {
		// Clearing mDecoded alone would not start the loop again. requestFrame asks for the next
		// frame; when the camera is closed it does nothing, and openCamera requests the frame
		// later.
		mDecoded = false;
		requestFrame();
	}

	public void onResume() {
		mResumed = true;
		if (mHasSurface) {
			openCamera();
		}
		// 否则等surfaceCreated再打开相机
	}

	public void onPause() {
		mResumed = false;
		// Closing the camera bumps mSession, so a decode that finishes after the pause is dropped.
		closeCamera();
	}

	public void onDestroy() {
		mResumed = false;
		closeCamera();
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(this);
		}
		if (mDecodeExecutor != null) {
			// shutdownNow interrupts a running decode. Any result it still posts carries an old
			// session and is dropped.
			mDecodeExecutor.shutdownNow();
			mDecodeExecutor = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mResumed) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		// The camera is closed here even while the activity is resumed, so it stops using the
		// surface before the surface goes away; surfaceCreated reopens it.
		closeCamera();
	}

	private void openCamera() {
		// onResume and surfaceCreated can both reach this method, so a call while the camera is
		// open is ignored.
		if (mCamera != null) {
			return;
		}
		Camera camera;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			MyLog.e(this, "open camera fail: " + e);
			return;
		}
		if (camera == null) {
			MyLog.e(this, "no camera");
			return;
		}
		try {
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			MyLog.e(this, "set preview display fail: " + e);
			// Every failure path releases the camera, so this object does not keep holding it.
			camera.release();
			return;
		}
		try {
			camera.startPreview();
		} catch (RuntimeException e) {
			MyLog.e(this, "start preview fail: " + e);
			camera.release();
			return;
		}
		// mCamera is stored only after the preview starts, so a non-null mCamera means a running
		// preview. mFrameRequested is cleared because any request made on an older camera ended
		// with it.
		mCamera = camera;
		mFrameRequested = false;
		requestFrame();
	}

	private void closeCamera() {
		// mSession is bumped first, so results already queued on the decode thread or the main
		// handler fail the session check.
		mSession++;
		mFrameRequested = false;
		if (mCamera != null) {
			Camera camera = mCamera;
			mCamera = null;
			try {
				// Clears any pending one-shot callback, so no frame arrives for a released camera.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
			} catch (RuntimeException e) {
				MyLog.e(this, "stop preview fail: " + e);
			}
			camera.release();
		}
	}

	/**
	 * Asks the camera for one more frame, unless a text was already read or a frame is pending.
	 */
	private void requestFrame() {
		// Example: after a frame with no code, onFrameDecoded clears mFrameRequested and calls
		// this method, which sets the flag and registers the one-shot callback. A second call
		// before that frame arrives returns at the flag check.
		if (mCamera == null || mDecoded || mFrameRequested) {
			return;
		}
		mFrameRequested = true;
		mCamera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames from a replaced camera, or frames arriving after a hit or after onDestroy, are
		// dropped without requesting another.
		if (mCamera == null || camera != mCamera || mDecoded || mDecodeExecutor == null) {
			return;
		}
		Camera.Size size;
		try {
			size = camera.getParameters().getPreviewSize();
		} catch (RuntimeException e) {
			MyLog.e(this, "read preview size fail: " + e);
			return;
		}
		// A frame shorter than width*height cannot hold the luminance plane; for example, 640x480
		// needs at least 307200 bytes. Such a frame is skipped and another one is requested.
		if (data == null || size == null || data.length < size.width * size.height) {
			mFrameRequested = false;
			requestFrame();
			return;
		}
		final byte[] frame = data;
		final int width = size.width;
		final int height = size.height;
		// The session is captured on the main thread, so the result can be checked against it when
		// it comes back.
		final int session = mSession;
		// 解码在后台线程进行
		mDecodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(frame, width, height);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						onFrameDecoded(session, text);
					}
				});
			}
		});
	}

	private String decode(byte[] data, int width, int height) {
		try {
			// Reads only the first width*height bytes, the Y plane that NV21 preview frames start
			// with, over the whole frame and without mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = mReader.decode(bitmap, mHints);
			return result.getText();
		} catch (ReaderException e) {
			// NotFoundException and the like: no code in this frame
			return null;
		} catch (RuntimeException e) {
			MyLog.e(this, "decode frame fail: " + e);
			return null;
		} finally {
			// The reader is reset on every path, so nothing from one frame carries into the next.
			mReader.reset();
		}
	}

	private void onFrameDecoded(int session, String text) {
		if (session != mSession) {
			// the camera closed meanwhile
			return;
		}
		// The flag is cleared only after the session matches, so a stale result cannot free the
		// slot of a request made on a newer camera.
		mFrameRequested = false;
		if (mDecoded) {
			return;
		}
		if (text == null) {
			requestFrame();
			return;
		}
		mDecoded = true;
		handleDecode(text);
	}
}
