/*
 * Draws the image first, then, while the overlay flag is on, paints a translucent band and a
 * centred percentage over it. setProgress and setShowOverride change state and invalidate, and
 * onDraw reads that state. setShowOverride(true) resets progress to 0, so for a new upload it
 * should come before any setProgress calls.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image with an upload progress overlay: while the overlay is shown, the share not yet
 * uploaded is dimmed (a band from the top that shrinks as the upload goes on) and the percentage
 * is written in the middle.
 */
public class ProcessImageView extends ImageView {

	private static final int OVERLAY_COLOR = 0x99000000;

	private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mProgress = 0;
	private boolean mShowOverride = false;

	public ProcessImageView(Context context) {
		super(context);
		initPaints();
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ProcessImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		mOverlayPaint.setColor(OVERLAY_COLOR);
		mOverlayPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// 16 sp is converted to pixels, so the text follows the user's font scale.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
	}

	/**
	 * 0 to 100; values outside are clamped.
	 */
	public void setProgress(int progress) {
		int clamped = Math.max(0, Math.min(100, progress));
		// An unchanged value skips invalidate, so repeated progress reports cause no redraw.
		if (clamped != mProgress) {
			mProgress = clamped;
			invalidate();
		}
	}

	/**
	 * Shows or hides the progress overlay. Showing it starts again from 0 (a new image is
	 * being uploaded).
	 */
	public void setShowOverride(boolean show) {
		if (show) {
			// Only showing resets progress; hiding leaves it as it is.
			mProgress = 0;
		}
		mShowOverride = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShowOverride) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// 未上传的部分盖上半透明的黑色
		float uploadedBottom = height * (100 - mProgress) / 100f;
		// At 100 the band would have zero height, so no rect is drawn, but the text still shows
		// 100%.
		if (mProgress < 100) {
			canvas.drawRect(0, 0, width, uploadedBottom, mOverlayPaint);
		}
		Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
		// ascent is negative and descent positive, so subtracting their mean centres the glyphs
		// vertically on height / 2.
		float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;
		canvas.drawText(mProgress + "%", width / 2f, baseline, mTextPaint);
	}
}
