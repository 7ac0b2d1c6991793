/*
 * Runs a countdown on a main-thread Handler. startTimer disables the button and posts mTick, which
 * decrements mRemainSeconds, updates the label and reposts itself every second until zero;
 * stopTimer then restores the saved text and enables the button. Calling startTimer again restarts
 * the count, and detaching from the window cancels the pending tick.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once started, stays disabled for some seconds and shows them counting down,
 * e.g. "获取验证码(59)"; at zero it is enabled again with its own text.
 */
public class TimerButton extends Button {

	private static final int DEFAULT_SECONDS = 60;
	private static final long ONE_SECOND = 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Null whenever no countdown is running.
	 */
	private CharSequence mOriginalText;
	private int mRemainSeconds;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Example: startTimer(3) shows (3); ticks after 1, 2 and 3 seconds show (2), then (1),
			// then restore the text.
			mRemainSeconds--;
			if (mRemainSeconds > 0) {
				showRemain();
				mHandler.postDelayed(this, ONE_SECOND);
			} else {
				stopTimer();
			}
		}
	};

	public TimerButton(Context context) {
		super(context);
	}

	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts counting down; -1 (or any value below 1) counts the default 60 seconds.
	 */
	public void startTimer(int seconds) {
		// Saving only when null keeps a restart from storing the countdown label, such as
		// "text(42)", as the original.
		if (mOriginalText == null) {
			mOriginalText = getText();
		}
		// Removing first keeps a restart from leaving two ticks running at once.
		mHandler.removeCallbacks(mTick);
		mRemainSeconds = seconds > 0 ? seconds : DEFAULT_SECONDS;
		setEnabled(false);
		showRemain();
		mHandler.postDelayed(mTick, ONE_SECOND);
	}

	private void showRemain() {
		setText(mOriginalText + "(" + mRemainSeconds + ")");
	}

	private void stopTimer() {
		mHandler.removeCallbacks(mTick);
		if (mOriginalText != null) {
			setText(mOriginalText);
			mOriginalText = null;
		}
		setEnabled(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 界面关闭后不再计时
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
