/*
 * Shows a two-button panel whose actions depend on login and working state, as read from
 * MainActivity. With no logged-in user, the left button opens login and the right button, with its
 * divider line, offers registration. Once a user is logged in, the right button is hidden and the
 * left button toggles working through MainActivity's work controller. The host calls
 * setWorkingButtonText to bring the buttons in line with the current state.
 */
package com.renratro.easy_car.driver.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renratro.easy_car.driver.R;

public class MainWorkinPanelFragment extends Fragment {

	@InjectView(R.id.btn_left)
	Button mLeftButton;

	@InjectView(R.id.btn_right)
	Button mRightButton;

	@InjectView(R.id.view_line)
	View mLineView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.main_start_stop_working_layout, container, false);
		// Fills the @InjectView fields and click bindings from the inflated root; the fields are
		// null until this runs.
		ButterKnife.inject(this, root);
		return root;
	}

	private MainActivity getMainActivity() {
		return ((MainActivity) getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Needs the view to exist, since it touches the injected buttons. The left background is
	 * chosen from three cases: login, start or stop.
	 */
	public void setWorkingButtonText() {
		if (!getMainActivity().haveLoginUser()) {
			mLeftButton.setBackgroundResource(R.drawable.map_nav_login_bg);
			mRightButton.setVisibility(View.VISIBLE);
			mLineView.setVisibility(View.VISIBLE);
		} else {
			if (!getMainActivity().isWorking()) {
				mLeftButton.setBackgroundResource(R.drawable.map_nav_start_bg);
			} else {
				mLeftButton.setBackgroundResource(R.drawable.map_nav_stop_bg);
			}
			mRightButton.setVisibility(View.GONE);
			mLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the same login-then-working decision as setWorkingButtonText, so a click matches
	 * what the button currently shows.
	 */
	@OnClick(R.id.btn_left)
	void onLeftButtonClick() {
		if (getMainActivity().haveLoginUser()) {
			if (!getMainActivity().isWorking()) {
				getMainActivity().getWorkController().startWorking();
			} else {
				getMainActivity().getWorkController().stopWorking();
			}
		} else {
			getMainActivity().startLoginActivity();
		}
	}

	/**
	 * The right button is visible only when no user is logged in, so this opens registration.
	 */
	@OnClick(R.id.btn_right)
	void onRightButtonClick() {
		Intent intent = new Intent(getActivity(), RegisterActivity.class);
		startActivity(intent);
	}
}
