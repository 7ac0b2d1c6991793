/*
 * Encodes text as a QR code with zxing's QRCodeWriter in UTF-8 and copies the module matrix into
 * an ARGB_8888 bitmap one pixel at a time. The bitmap takes the matrix's own size, which can be
 * larger than the size asked for.
 */
package com.renratro.easy_car.common.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code images, black on white.
 */
public class QRCreateTools {

	/** Returns null for an empty text, a bad size or when zxing cannot encode the text. */
	public static Bitmap createQRImage(String text, int width, int height) {
		if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// Without this hint, text would not be written as UTF-8 and non-Latin characters would
			// not round-trip.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// zxing never makes the code smaller than its modules need
			width = matrix.getWidth();
			height = matrix.getHeight();
			// Row-major layout: pixel (x, y) sits at y * width + x, matching the stride given to
			// setPixels.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			MyLog.e(QRCreateTools.class, "create qr image fail: " + e.getMessage());
			return null;
		}
	}
}
