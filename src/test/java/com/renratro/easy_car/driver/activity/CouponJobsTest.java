/*
 * Runs the coupon flow end to end under Robolectric, starting each test from a logged-in main
 * screen and reaching the redeem or detail screen through the main screen's right bar button.
 * Typed numbers go through the number field and submit button. Scanned numbers are simulated in
 * two steps: the preview surface's callbacks are fired, then NV21 frames built by qrFrame are
 * pushed into the camera the scanner opened, which scannerCamera finds by reflection. Every
 * backend answer is a dialog that awaitDialog waits for and closeDialog dismisses. The saved
 * coupon is then checked through PreferenceSave.
 */
package com.renratro.easy_car.driver.activity;

import static com.renratro.easy_car.driver.AndroidSystem.click;
import static com.renratro.easy_car.driver.AndroidSystem.type;
import static com.renratro.easy_car.driver.AndroidSystem.app;
import static com.renratro.easy_car.driver.AndroidSystem.idle;
import static com.renratro.easy_car.driver.AndroidSystem.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renratro.easy_car.driver.AndroidSystem;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.PreferenceSave;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: redeem a coupon by its number or its QR code, and show the saved one. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	private AndroidSystem system;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		system = new AndroidSystem();
		// Every test in this class depends on the main screen showing a dialog right after it
		// starts, because awaitDialog waits for it and its negative button declines it.
		main = system.start(new Intent(app(), MainActivity.class));
		awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // not now (issue 7)
		click(main, R.id.actionbar_left_button); // no driver yet: opens the login screen
		Activity login = system.startNext();
		type(login, R.id.edit_text_phone_number, "13800000000");
		type(login, R.id.edit_text_password, "123456");
		click(login, R.id.btn_login);
		// The login screen finishes itself only on a successful login, so this wait proves the
		// login went through before the screen is closed.
		waitFor(login::isFinishing);
		system.close(login);
		// Main is brought back to the foreground so that later reads of its bar buttons see the
		// logged-in state.
		system.resume(main);
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	@Test
	public void redeemTypedNumber() throws Exception {
		assertEquals("领券", rightButton(main).getText().toString());
		Activity redeem = openFromRightButton();
		Button submit = (Button) redeem.findViewById(R.id.btn_submit);
		// Submit is enabled only while the number field holds text: disabled at first, enabled
		// after typing, disabled again once the field is emptied.
		assertFalse(submit.isEnabled());
		type(redeem, R.id.edit_coupon_id, "EC20240001");
		assertTrue(submit.isEnabled());
		type(redeem, R.id.edit_coupon_id, "");
		assertFalse(submit.isEnabled());

		type(redeem, R.id.edit_coupon_id, "EC20240001");
		submit.performClick();
		AlertDialog dialog = awaitDialog();
		assertEquals("领取成功", shadowOf(dialog).getMessage().toString());
		// The number is saved as soon as the success dialog shows, but the screen finishes only
		// after that dialog's positive button is pressed.
		assertEquals("EC20240001", PreferenceSave.getMealCoupon(app()));
		assertFalse(redeem.isFinishing());
		closeDialog(dialog);
		assertTrue(redeem.isFinishing());
	}

	@Test
	public void redeemScannedCodeGoesOnScanningAfterRefusal() throws Exception {
		Activity redeem = openFromRightButton();
		Camera camera = startPreview(redeem);

		// A refused number leaves the screen open and saves nothing, and the same camera must
		// still hand the next frame to the scanner.
		shadowOf(camera).invokePreviewCallback(qrFrame("EC20249999"));
		AlertDialog refused = awaitDialog();
		assertEquals("优惠券不存在", shadowOf(refused).getMessage().toString());
		closeDialog(refused);
		assertFalse(redeem.isFinishing());
		assertNull(PreferenceSave.getMealCoupon(app()));

		shadowOf(camera).invokePreviewCallback(qrFrame("EC20240002"));
		AlertDialog accepted = awaitDialog();
		assertEquals("领取成功", shadowOf(accepted).getMessage().toString());
		assertEquals("EC20240002", PreferenceSave.getMealCoupon(app()));
		closeDialog(accepted);
		assertTrue(redeem.isFinishing());
	}

	@Test
	public void scannerSkipsFramesWithoutCodeAndLetsTheCameraGoWhenPaused() throws Exception {
		Activity redeem = openFromRightButton();
		Camera first = startPreview(redeem);
		// Pausing must release the first camera, and resuming must open a new one that is already
		// previewing into the same holder.
		system.resume(redeem); // paused and back, as when another screen comes over it
		assertTrue(shadowOf(first).isReleased());
		Camera second = scannerCamera(redeem);
		assertTrue(shadowOf(second).isPreviewing());

		// An all-zero frame has no code in it; the scanner has to skip it without ending the scan
		// so the following frame can still be decoded.
		shadowOf(second).invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // dark, no code
		shadowOf(second).invokePreviewCallback(qrFrame("EC20240001"));
		AlertDialog dialog = awaitDialog();
		assertEquals("领取成功", shadowOf(dialog).getMessage().toString());
		// A scanned number is also written into the number field, just as if it had been typed.
		assertEquals("EC20240001", ((EditText) redeem.findViewById(R.id.edit_coupon_id)).getText().toString());
		closeDialog(dialog);
		system.close(redeem);
		assertTrue(shadowOf(second).isReleased());
	}

	@Test
	public void usedNumberIsRefused() throws Exception {
		// The backend keeps the number as used after the first redeem, so the second try is
		// refused even though the saved local copy was cleared.
		redeem("EC20240001");
		// the first redemption is in; clear it so the main screen offers redeeming again
		PreferenceSave.clearCouponId(app());
		system.resume(main);

		Activity again = openFromRightButton();
		type(again, R.id.edit_coupon_id, "EC20240001");
		click(again, R.id.btn_submit);
		AlertDialog dialog = awaitDialog();
		assertEquals("优惠券已被使用", shadowOf(dialog).getMessage().toString());
		closeDialog(dialog);
		// A refusal keeps the screen open and leaves the saved coupon empty.
		assertFalse(again.isFinishing());
		assertNull(PreferenceSave.getMealCoupon(app()));
	}

	@Test
	public void savedCouponShowsItsNumberAndQrCodeAndCanBeCleared() throws Exception {
		redeem("EC20240001");
		assertEquals("我的券", rightButton(main).getText().toString());

		Activity detail = openFromRightButton();
		assertTrue(AndroidSystem.visibleText(detail).contains("券号：EC20240001"));
		ImageView qr = (ImageView) detail.findViewById(R.id.image_qr_view);
		// The QR image is set some time after the screen opens, so the test waits for a drawable
		// before decoding it.
		waitFor(() -> qr.getDrawable() != null);
		assertEquals("EC20240001", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

		// On the detail screen the right bar button clears the coupon: a toast, an empty saved
		// entry and a finishing screen, after which main's right button offers redeeming again.
		rightButton(detail).performClick();
		idle();
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		assertNull(PreferenceSave.getMealCoupon(app()));
		assertTrue(detail.isFinishing());
		system.close(detail);
		system.resume(main);
		assertEquals("领券", rightButton(main).getText().toString());
	}

	/** Redeems a number through the redeem screen and goes back to the main screen. */
	private void redeem(String number) throws Exception {
		Activity redeem = openFromRightButton();
		type(redeem, R.id.edit_coupon_id, number);
		click(redeem, R.id.btn_submit);
		closeDialog(awaitDialog());
		system.close(redeem);
		system.resume(main);
	}

	private Activity openFromRightButton() throws Exception {
		// Which screen this opens depends on the saved coupon: the redeem screen when none is
		// saved, the detail screen otherwise.
		rightButton(main).performClick();
		return system.startNext();
	}

	private static Button rightButton(Activity activity) {
		return (Button) activity.findViewById(R.id.actionbar_right_button);
	}

	/** Waits for a dialog other than the loading one (a ProgressDialog). */
	private static AlertDialog awaitDialog() {
		// ProgressDialog extends AlertDialog, so the loading dialog also counts as the latest
		// AlertDialog; excluding it keeps the wait going until the backend's answer is on screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void closeDialog(AlertDialog dialog) {
		// Result dialogs are always closed with their positive button; idle then runs the work the
		// click posted, such as finishing the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The preview surface comes up: the scanner opens the camera on it. */
	private static Camera startPreview(Activity redeem) throws Exception {
		FakeSurfaceHolder holder = previewHolder(redeem);
		// The callbacks are copied into an array so the loop never iterates the holder's live
		// collection while the callbacks run.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		return scannerCamera(redeem);
	}

	private static FakeSurfaceHolder previewHolder(Activity redeem) {
		return shadowOf((SurfaceView) redeem.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
	}

	/** The camera that the scanner (the preview's callback) has open on the preview. */
	private static Camera scannerCamera(Activity redeem) throws Exception {
		FakeSurfaceHolder holder = previewHolder(redeem);
		// The scanner is taken to be the first callback on the holder, and its camera is kept in a
		// field named mCamera on the scanner's superclass; if either changes, this lookup fails.
		Object scanner = holder.getCallbacks().iterator().next();
		Field field = scanner.getClass().getSuperclass().getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		// The camera has to preview into this exact holder, which ties it to the screen's preview
		// view.
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		return camera;
	}

	/** An NV21 preview frame (640x480, the camera's preview size) showing the QR code of text. */
	private static byte[] qrFrame(String text) throws Exception {
		int width = 640, height = 480;
		// The code is drawn as a 480 by 480 square, matching the frame's height, so it fits
		// without any scaling.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		// NV21 holds a luminance plane of 640*480 = 307200 bytes followed by 153600 interleaved
		// chroma bytes, 460800 bytes in all; a chroma value of 128 means no colour.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The square is centred horizontally: (640 - 480) / 2 = 80, so frame columns
				// 80..559 carry code columns 0..479. Columns outside that range stay white (255),
				// and dark modules get luminance 0.
				int cx = x - (width - height) / 2;
				boolean dark = cx >= 0 && cx < height && code.get(cx, y);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The bitmap's ARGB pixels are converted to luminance for ZXing; decode throws when it
		// finds no QR code, which fails the test.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
