/*
 * Collects a driver's name, bank card number, ID number, ID-card photo and head photo as the first
 * registration step. Each photo is uploaded on its own background thread as soon as it is chosen.
 * Progress and dialog changes are posted through a handler so the views change on the main thread.
 * The head photo upload shows a modal dialog and reports back through onResponse, which stores the
 * returned URL in the shared RegisterInfo. Next copies the text fields into RegisterInfo and hands
 * it to the driver-licence screen.
 */
package com.renratro.easy_car.driver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.HttpPost;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.ImageChooseUtils;
import com.renratro.easy_car.common.view.ProcessImageView;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.model.RegisterInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RegisterPersonalInfoActivity extends ActivityWithBackActionBar
        implements ImageChooseUtils.OnImageSetUnSetListener, RequestListener {
    /**
     * These two ids tell the choosers apart in the shared onImageSet and onImageReset callbacks.
     */
    private static final int ID_IMAGE_CHOOSE_ID_CARD = 1;
    private static final int ID_IAMGE_CHOOSE_HEAD_IMAGE = 2;

    @InjectView(R.id.edit_name)
    EditText mNameEdit;
    @InjectView(R.id.edit_brank_card_number)
    EditText mBandCardNumberEdit;
    @InjectView(R.id.edit_id_number)
    EditText mIdCardNumberEdit;
    @InjectView(R.id.btn_upload_head_image)
    ProcessImageView mHeadImage;
    @InjectView(R.id.image_drive_lincense)
    ProcessImageView mIdCardImage;
    private ImageChooseUtils mIdCardImageChooseUtils;
    private ImageChooseUtils mHeadImageChooseUtils;
    private RegisterInfo mRegisterInfo;

    /**
     * The two progress messages carry the value in arg1; the dialog messages carry nothing.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_UPDATE_HEAD_PROGRESS = 2;
    private static final int MSG_SHOW_UPLOAD = 3;
    private static final int MSG_DISMISS_UPLOAD = 4;

    /**
     * Holds the activity weakly, like the handler on the licence screen; messages that arrive
     * after the activity is collected are ignored.
     */
    private static class MyHandler extends Handler {
        public WeakReference<RegisterPersonalInfoActivity> refs = null;

        public MyHandler(RegisterPersonalInfoActivity activity) {
            refs = new WeakReference<>(activity);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            RegisterPersonalInfoActivity activity = refs.get();
            if (activity != null) {
                switch (what) {
                    case MSG_UPDATE_PROGRESS: {
                        int progress = msg.arg1;
                        activity.mIdCardImage.setProgress(progress);
                    }
                    break;
                    case MSG_UPDATE_HEAD_PROGRESS: {
                        int progress = msg.arg1;
                        activity.mHeadImage.setProgress(progress);
                    }
                    break;
                    // Upload threads show and dismiss the dialog through here because dialogs must
                    // be changed on the main thread.
                    case MSG_SHOW_UPLOAD:
                        activity.showUploadDialog();
                        break;

                    case MSG_DISMISS_UPLOAD:
                        activity.dismissUploadDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private MyHandler mHandler = new MyHandler(this);
    /**
     * Non-null only while the upload dialog is showing.
     */
    private ProgressDialog mUploadDialog;

    private void showUploadDialog() {
        mUploadDialog = ProgressDialog.show(this, null, getString(R.string.upload_head_image));
    }

    /**
     * Setting the field to null makes a second dismiss do nothing.
     */
    private void dismissUploadDialog() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_personal_info_activity);
        ButterKnife.inject(this);
        // Read from the same extra key that onNextClick uses to pass it on.
        mRegisterInfo = getIntent().getParcelableExtra("register_info");
        mIdCardImageChooseUtils = new ImageChooseUtils(ID_IMAGE_CHOOSE_ID_CARD,
                mIdCardImage, this, this,
                R.drawable.add_drive_lincese, null, 800, 600, false);
        // The head image chooser uses the shorter constructor, unlike the ID-card chooser.
        mHeadImageChooseUtils = new ImageChooseUtils(ID_IAMGE_CHOOSE_HEAD_IMAGE,
                mHeadImage, this, this,
                R.drawable.sex_select_head);
    }

    @OnClick(R.id.btn_next)
    void onNextClick() {
        // The text is copied as typed, without checks. The head image URL is in mRegisterInfo only
        // if the upload's response arrived before Next was pressed.
        mRegisterInfo.setIdCardNumber(mIdCardNumberEdit.getText().toString());
        mRegisterInfo.setName(mNameEdit.getText().toString());
        mRegisterInfo.setBankAccount(mBandCardNumberEdit.getText().toString());
        Intent intent = new Intent(this, RegisterDriveCardInfoActivity.class);
        intent.putExtra("register_info", mRegisterInfo);
        // Finishing here takes this screen off the back stack, so Back from the next screen skips
        // it.
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both choosers are given every result, whatever its request code.
        mIdCardImageChooseUtils.handleActivityResult(requestCode, resultCode, data);
        mHeadImageChooseUtils.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.personal_info_title);
    }

    @Override
    public void onImageSet(int id, Bitmap bitMap) {
        // Each branch starts its upload and then switches that image to its override display.
        if (id == ID_IMAGE_CHOOSE_ID_CARD) {
            uploadIdCard(bitMap);
            mIdCardImage.setShowOverride(true);

        } else if (id == ID_IAMGE_CHOOSE_HEAD_IMAGE) {
            uploadHeadImage(bitMap);
            mHeadImage.setShowOverride(true);
        }
    }

    @Override
    public void onImageReset(int id) {
        if (id == ID_IMAGE_CHOOSE_ID_CARD) {
            mIdCardImage.setShowOverride(false);

        } else if (id == ID_IAMGE_CHOOSE_HEAD_IMAGE) {
            mHeadImage.setShowOverride(false);
        }
    }

    private void uploadHeadImage(final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mRegisterInfo.getPhoneNumber());
                Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
                bitmapMap.put("headPortrait", bitmap);

                try {
                    // The show and dismiss messages go through the same handler queue, so a
                    // dismiss sent later is always handled after this show.
                    Message msg = mHandler.obtainMessage(MSG_SHOW_UPLOAD);
                    msg.sendToTarget();
                    // Passing the activity as the listener is what routes this upload's result to
                    // onResponse under UPLOAD_HEAD_IMAGE.
                    HttpPost.post(URLRequest.UPLOAD_HEAD_IMAGE, params, bitmapMap,
                            new HttpPost.UploadListener() {
                                @Override
                                public void onProgressChange(int curPos) {
                                    Message message = mHandler.obtainMessage(MSG_UPDATE_HEAD_PROGRESS);
                                    message.arg1 = curPos;
                                    message.sendToTarget();
                                }

                            },
                            RegisterPersonalInfoActivity.this);
                } catch (IOException e) {
                    // The dialog is dismissed here only on failure; a response from the upload
                    // dismisses it in onResponse instead.
                    Message msg = mHandler.obtainMessage(MSG_DISMISS_UPLOAD);
                    msg.sendToTarget();
                    e.printStackTrace();
                    onUploadFail(ID_IAMGE_CHOOSE_HEAD_IMAGE);
                }
            }
        }.start();
    }

    /**
     * The ID-card upload shows no dialog and passes no listener, so only its progress and an
     * IOException reach this screen.
     */
    private void uploadIdCard(final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mRegisterInfo.getPhoneNumber());
                Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
                bitmapMap.put("idCardImage", bitmap);
                try {
                    HttpPost.post(URLRequest.DRIVER_UPLOAD_ID_CARD_URL, params, bitmapMap,
                            new HttpPost.UploadListener() {
                        @Override
                        public void onProgressChange(int curPos) {
                            Message message = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                            message.arg1 = curPos;
                            message.sendToTarget();
                        }

                    }, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    onUploadFail(ID_IMAGE_CHOOSE_ID_CARD);
                }
            }
        }.start();
    }

    /**
     * Called on an upload thread when the upload fails: the user is told, and the stalled progress
     * leaves the image.
     */
    private void onUploadFail(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onImageReset(id);
                showErrorMessage(getString(R.string.internet_error));
            }
        });
    }

    @Override
    public void onResponse(String request, RequestResponse response) {
        // The dialog is dismissed whatever the result, through the handler like the other dialog
        // changes.
        if (URLRequest.UPLOAD_HEAD_IMAGE.equals(request)) {
            Message msg = mHandler.obtainMessage(MSG_DISMISS_UPLOAD);
            msg.sendToTarget();
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                // On success the result is taken to be the uploaded image's URL string, which the
                // driver-licence screen later saves after login.
                String url = (String) response.getResult();
                mRegisterInfo.setHeadImageUrl(url);
            }
        }
    }
}
