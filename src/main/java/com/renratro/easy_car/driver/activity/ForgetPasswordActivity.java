/*
 * Lets a driver reset a password by reusing the registration layout. One button requests an auth
 * code for the entered phone number, and the submit button posts the phone, code and both
 * passwords to the reset endpoint. The auth-code request has its own anonymous listener, which
 * starts the TimerButton countdown on success. The reset request reports to this activity's
 * onResponse, which closes the screen on success.
 */
package com.renratro.easy_car.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.common.tools.TextUtils;
import com.renratro.easy_car.common.view.TimerButton;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.internet.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends ActivityWithBackActionBar implements View.OnClickListener, RequestListener {

    @InjectView(R.id.btn_getAuthCode) TimerButton mTimerButton;
    
    private Button mDoneButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with registration, so configView relabels its submit button and
        // hides the protocol container; it must therefore run after setContentView.
        setContentView(R.layout.register_activity);
        // Injection must follow setContentView, because the injector looks up views in the
        // inflated layout.
        ButterKnife.inject(this);
        
        mDoneButton = (Button) findViewById(R.id.btn_submit);
        mDoneButton.setOnClickListener(this);
        
        configView();
    }
    
    private void configView() {
        mDoneButton.setText(R.string.ok);
        findViewById(R.id.container_protocol).setVisibility(View.GONE);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.forget_password);
    }

    private String getEditText(int id) {
       return (( EditText )findViewById(id)).getText().toString();
    }
    @OnClick(R.id.btn_getAuthCode)
    public void onGetAuthCodeClick() {
        String phoneNumber = getEditText(R.id.register_text_phone_number);
        // The only check is on length. An empty entry, or one of 10 characters, is rejected and no
        // request is sent; any 11-character string passes.
        boolean check = TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11;
        if(check) {
            showErrorMessage(getResources().getString(R.string.phone_number_format_error));
            return;
        }

        InternetRequest.getInstance().startRequest(Request.Method.GET, 
                URLRequest.createGetIdentifyAuthUrl(phoneNumber), null, new RequestListener() {
                    
                    @Override
                    public void onResponse(String url, RequestResponse response) {
                        if(response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                            // The countdown starts only on success; after a failed request no
                            // countdown runs, but the response message is still shown.
                            mTimerButton.startTimer(-1);
                        }
                        showWithResponse(response);
                    }
                });
        
        ((EditText) findViewById(R.id.register_text_auth_code)).requestFocus();
    }
    
    @Override
    public void onClick(View v) {
        String phoneNumber = getEditText(R.id.register_text_phone_number);
        String authCode = getEditText(R.id.register_text_auth_code);
        String password = getEditText(R.id.register_text_password);
        String repassword = getEditText(R.id.register_text_re_password);
        
        try {
            // The inputs are not checked here, so whatever createRegisterCheckData accepts is
            // posted. If it throws JSONException, only a log line is written and no request goes
            // out.
            JSONObject jsonObject = JsonBuilder.createRegisterCheckData(phoneNumber, password, repassword, authCode);
            InternetRequest.getInstance().startRequest(Request.Method.POST, 
                    URLRequest.DRIVER_RESET_PASSWORD_URL, jsonObject, this);
        } catch (JSONException e) {
            MyLog.e(this, "parse json object error");
        }
    }

    @Override
    public void onResponse(String url, RequestResponse response) {
        // The message is shown for every outcome. The screen closes only on success; otherwise the
        // fields keep their contents for another try. The url is not checked because the reset
        // request is the only one sent with this activity as its listener.
        showWithResponse(response);
        if(response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
            finish();
        }
    }

}
