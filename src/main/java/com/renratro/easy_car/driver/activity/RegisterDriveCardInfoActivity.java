/*
 * Takes a driver's licence details as the last registration step and then registers and logs the
 * driver in. The RegisterInfo handed over by the personal-info screen arrives as an intent extra.
 * A chosen licence photo is uploaded at once on a background thread, and its progress is posted
 * through a handler to the image view on the main thread. Dialogs let the user pick a drive type
 * and a year and month for the licence date. Submit posts the registration; onResponse chains a
 * successful registration into a login, and a successful login stores the credentials and driver
 * data and closes the screen.
 */
package com.renratro.easy_car.driver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.HttpPost;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.ImageChooseUtils;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.common.view.ProcessImageView;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.RegisterInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDriveCardInfoActivity extends ActivityWithBackActionBar
        implements RequestListener, ImageChooseUtils.OnImageSetUnSetListener {
    /**
     * Number of years the year picker offers, counting back from the current year: index 0 is this
     * year and index 29 is 29 years ago.
     */
    private static final int MAX_YEAR = 30;
    /**
     * Request id given to the image chooser and matched in onImageSet and onImageReset to tell
     * this image's callbacks apart.
     */
    private static final int ID_IMAGE_CHOOSE_DRIVER_LICENSE = 1;
    @InjectView(R.id.image_driver_drive_license)
    ProcessImageView mDriverLicenseImage;
    @InjectView(R.id.text_drive_car_date)
    TextView mGetDriverLicenseTimeTextView;
    @InjectView(R.id.text_can_drive_type)
    TextView mCanDriveTypeTextView;
    private ImageChooseUtils mImageChooseUtils;
    private RegisterInfo mRegisterInfo;
    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;

    /**
     * Upload progress message; arg1 carries the value passed to the image view.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * Holds the activity only weakly, so a queued progress message doesn't keep a closed activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        public WeakReference<RegisterDriveCardInfoActivity> refs = null;

        public MyHandler(RegisterDriveCardInfoActivity activity) {
            refs = new WeakReference<>(activity);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            RegisterDriveCardInfoActivity activity = refs.get();
            if (activity != null) {
                switch (what) {
                    case MSG_UPDATE_PROGRESS: {
                        int progress = msg.arg1;
                        // Runs on the handler's thread, so the view is touched on the main thread
                        // even though progress comes from the upload thread.
                        activity.mDriverLicenseImage.setProgress(progress);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper.
     */
    private MyHandler mHandler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_drive_car_info_activity);
        ButterKnife.inject(this);
        // Null if the extra is missing, and most later steps read from it.
        mRegisterInfo = getIntent().getParcelableExtra("register_info");
        // This activity is both the host and the set/unset listener; activity results reach the
        // chooser through onActivityResult.
        mImageChooseUtils = new ImageChooseUtils(ID_IMAGE_CHOOSE_DRIVER_LICENSE,
                mDriverLicenseImage, this, this,
                R.drawable.add_drive_lincese, null, 800, 600, false);
    }

    /**
     * The picker's values are plain indexes 0 to 29, and the labels show the years in descending
     * order. For a current year Y, index 0 shows "Y年" and index 2 shows "(Y-2)年".
     */
    private void configYearPicker() {
        mYearPicker.setMinValue(0);
        mYearPicker.setValue(0);
        mYearPicker.setMaxValue(MAX_YEAR - 1);
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[MAX_YEAR];
        for (int i = 0; i < years.length; i++) {
            // The subtraction is done as int arithmetic before the suffix is appended, so the
            // label holds the year as a number.
            years[i] = curYear - i + "年";
        }
        mYearPicker.setDisplayedValues(years);
        // Changing the year rebuilds the month list, since only the current year limits the
        // months.
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // index 0 is the current year
                boolean isCurYear = newVal == 0;
                configMonthPicker(isCurYear);
            }
        });
    }

    /**
     * Builds the month labels for the chosen year and resizes the month picker to them. For the
     * current year it lists months from the current one down to 1; for any other year it lists 1
     * to 12 in ascending order.
     */
    private void configMonthPicker(boolean isCurYear) {
        List<String> months = new ArrayList<>();
        if (isCurYear) {
            // Calendar.MONTH counts from zero, hence the +1. In April it is 3, giving "4月", "3月",
            // "2月", "1月".
            int curMonth = Calendar.getInstance().get(Calendar.MONTH);
            for (int i = curMonth + 1; i > 0; i--) {
                months.add(i + "月");
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                months.add(i + "月");
            }
        }
        // The old maximum decides which of the two calls below must come first.
        int maxV = mMonthPicker.getMaxValue();
        int max = list2Array(months).length - 1;

        // 这里两个方法必须 要一个一个的调用顺序 和值不能弄错 , 要不就会有bug了;
        mMonthPicker.setMinValue(0);
        mMonthPicker.setValue(0);
        // NumberPicker reads its labels by value minus the minimum, so the label array must never
        // be shorter than the range. When the range grows, the longer array is set before the
        // maximum is raised. When it shrinks, the maximum is lowered before the shorter array is
        // set. Going from an earlier year (maximum 11) to the current year in April (maximum 3)
        // takes the else branch. The value is reset to 0 first so it fits either range.
        if (max > maxV) {
            mMonthPicker.setDisplayedValues(list2Array(months));
            mMonthPicker.setMaxValue(max);
        } else {
            mMonthPicker.setMaxValue(max);
            mMonthPicker.setDisplayedValues(list2Array(months));
        }
    }

    /**
     * Copies the list into a new array of the same length, keeping its order.
     */
    private String[] list2Array(List<String> months) {
        String[] array = new String[months.size()];
        for (int i = 0; i < months.size(); i++) {
            array[i] = months.get(i);
        }
        return array;
    }

    @OnClick(R.id.container_can_drive_type)
    void onCanDriveTypeClick() {
        // A new dialog is built on every click.
        createChooseDriveTypeDialog().show();
    }

    private AlertDialog createChooseDriveTypeDialog() {
        // The choice is kept only as its label text in the view; the index is not stored.
        final String[] items = getResources().getStringArray(R.array.can_drive_types);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mCanDriveTypeTextView.setText(items[i]);
                    }
                })
                .setTitle(R.string.pls_choose_can_drive_type)
                .create();
        return dialog;
    }

    /**
     * Inflates a new picker layout on each call and points both picker fields at it, so
     * setChoosedTime always reads the pickers of the latest dialog.
     */
    private AlertDialog createChooseTimeDialog(){
        View wheelView = this.getLayoutInflater().inflate(R.layout.wheel_chooser_layout, null);
        mYearPicker = (NumberPicker) wheelView.findViewById(R.id.whellView1);
        mMonthPicker = (NumberPicker) wheelView.findViewById(R.id.whellView);
        // The year starts at index 0, the current year, so the months are first set up for the
        // current year.
        configYearPicker();
        configMonthPicker(true);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(wheelView)
                .setTitle(R.string.pls_choose_get_drive_license_time)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only OK copies the choice into the text view; Cancel has no listener and
                        // just closes the dialog.
                        setChoosedTime();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        return dialog;
    }

    private void setChoosedTime() {
        // The minimum is 0, so the picker value is the index into its labels. Year index 2 with
        // month index 0 in a non-current year gives "(Y-2)年1月".
        String year = mYearPicker.getDisplayedValues()[mYearPicker.getValue()];
        String month = mMonthPicker.getDisplayedValues()[mMonthPicker.getValue()];
        mGetDriverLicenseTimeTextView.setText(year + month);
    }

    @OnClick(R.id.image_driver_drive_license)
    void onUploadDriverLicenseClick() {

    }

    @OnClick(R.id.container_get_driver_license_time)
    void onChooseGetDriveLicenseTimeClick() {
        createChooseTimeDialog().show();
    }

    @OnClick(R.id.btn_submit)
    void onSubmitClick() {
        try {
            // Only the fields held in mRegisterInfo go into the request. A JSON error is logged
            // and no request is sent.
            JSONObject jsonObject = JsonBuilder.createRegisterData(mRegisterInfo);
            InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.DRIVER_REGISTER_URL, jsonObject, this , this);
        } catch (JSONException e) {
            e.printStackTrace();
            MyLog.e(this, "parse to json error, when on submit");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, whatever its request code, is handed to the one image chooser.
        mImageChooseUtils.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.drive_card_info);
    }
    /**
     * Logs in with the phone number and password just registered; it is called only after
     * registration succeeds.
     */
    private void startLogin() {
        try {
            JSONObject jsonObject = JsonBuilder.createDriverLoginData(mRegisterInfo.getPhoneNumber(), mRegisterInfo.getPassword());
            InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.DRIVER_LOGIN_URL, jsonObject, this, this);
        }catch (JSONException e) {
            MyLog.e(this, "meet error when parse json");
        }
    }
    @Override
    public void onResponse(String request, RequestResponse response) {
        // Responses are told apart by their request URL. A successful registration starts the
        // login. A successful login that also returns a DriverInfo saves the credentials and head
        // image URL, stores the driver on the application and finishes the screen.
        if (URLRequest.DRIVER_LOGIN_URL.equals(request)) {
            // The cast happens before the result type is checked, so any login result must be a
            // DriverInfo or null.
            DriverInfo driverInfo = (DriverInfo) response.getResult();
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS && driverInfo != null) {
                PreferenceSave.getInstance().saveUserNameAndPassword(new String[]{mRegisterInfo.getPhoneNumber(), mRegisterInfo.getPassword()});
                PreferenceSave.saveHeadImage(this, mRegisterInfo.getHeadImageUrl());
                ((AppApplication) getApplication()).setDriverInfo(driverInfo);
                finish();
            }
        }else if (URLRequest.DRIVER_REGISTER_URL.equals(request)) {
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                startLogin();
            }
        }
        // Called for every response, including failures and URLs handled by neither branch.
        showWithResponse(response);
    }

    private void uploadDriverLicense(final Bitmap bitmap) {
        // The post runs off the main thread because it does network I/O. Its progress callbacks
        // also run on this thread, so they send messages to the handler instead of touching the
        // view.
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mRegisterInfo.getPhoneNumber());
                Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
                bitmapMap.put("lisenceImage", bitmap);

                try {
                    // No request listener is passed, and onResponse has no branch for this URL, so
                    // only progress and an IOException are reported.
                    HttpPost.post(URLRequest.DRIVER_UPLOAD_DRIVER_DRIVE_LICENSE_URL, params, bitmapMap,
                           new HttpPost.UploadListener() {
                               @Override
                               public void onProgressChange(int curPos) {
                                   Message message = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                                   message.arg1 = curPos;
                                   message.sendToTarget();
                               }

                           },null);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure is caught on the upload thread, but resetting the view and
                    // showing the error are UI work, so both go to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user is told, and the stalled progress leaves the image.
                            onImageReset(ID_IMAGE_CHOOSE_DRIVER_LICENSE);
                            showErrorMessage(getString(R.string.internet_error));
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onImageSet(int id, Bitmap bitMap) {
        // Starts the upload before switching the image to its override display, so progress
        // messages can arrive while it is shown.
        if (id == ID_IMAGE_CHOOSE_DRIVER_LICENSE) {
            uploadDriverLicense(bitMap);
            mDriverLicenseImage.setShowOverride(true);

        }
    }

    @Override
    public void onImageReset(int id) {
        if (id == ID_IMAGE_CHOOSE_DRIVER_LICENSE) {
            // Only the licence image id is handled; other ids are ignored.
            mDriverLicenseImage.setShowOverride(false);
        }
    }
}
