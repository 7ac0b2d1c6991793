/*
 * Gives every subclass the same custom action bar once onCreate runs: a left button, a centre
 * title and a right button, with the views kept in fields. The title is read once from
 * getActionBarTitle. A tap on the left button goes to onLeftButtonClick, and the right button
 * starts hidden. Subclasses use the getters to change these views later.
 */
package com.renratro.easy_car.common.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renratro.easy_car.driver.R;

/**
 * A screen with the app's action bar: back button on the left, the title in the centre and a
 * right button that stays hidden until the screen shows it.
 */
public abstract class ActivityWithBackActionBar extends AllBaseActivity {

	private Button mLeftButton;
	private Button mRightButton;
	private TextView mCenterTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside super.onCreate, before the rest of the subclass's own onCreate, so
		// getActionBarTitle must not depend on state that the rest of the subclass's onCreate
		// sets.
		initActionBar();
	}

	private void initActionBar() {
		// Requires a theme that has an action bar; when getActionBar returns null, the next line
		// throws.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_without_icon_center_text);

		View barView = actionBar.getCustomView();
		mLeftButton = (Button) barView.findViewById(R.id.actionbar_left_button);
		mCenterTextView = (TextView) barView.findViewById(R.id.actionbar_textview);
		mRightButton = (Button) barView.findViewById(R.id.actionbar_right_button);

		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftButtonClick();
			}
		});
		mCenterTextView.setText(getActionBarTitle());
		// 右边按钮默认隐藏，由需要的界面显示
		mRightButton.setVisibility(View.GONE);
	}

	protected abstract String getActionBarTitle();

	/**
	 * The left button goes back by default.
	 */
	protected void onLeftButtonClick() {
		finish();
	}

	protected Button getLeftButton() {
		return mLeftButton;
	}

	protected Button getRightButton() {
		return mRightButton;
	}

	protected TextView getCenterTextView() {
		return mCenterTextView;
	}
}
