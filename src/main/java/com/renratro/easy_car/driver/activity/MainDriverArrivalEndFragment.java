/*
 * Shows the order being driven on the driver's screen, lets the driver call the contact, upload
 * files, slide the detail panel, and report the drive as ended. While the fragment is resumed,
 * MyHandler ticks every ten seconds: each tick reads the last known location and the order's end
 * position, and a MapDistanceCounter computes the distance between them. The result comes back as
 * a message and is shown in two text views. onCreateView must run before setShowingOrder, because
 * every text update looks its view up in the saved root view. The arrival button posts the order
 * number and driver id, and onResponse then asks MainActivity to move the order to a new state and
 * clears the saved drive data.
 */
package com.renratro.easy_car.driver.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MapDistanceCounter;
import com.renratro.easy_car.common.tools.MapDistanceCounter.OnDistanceCountedListener;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.AppApplication;
import com.renratro.easy_car.driver.R;
import com.renratro.easy_car.driver.datasave.ImageCache;
import com.renratro.easy_car.driver.datasave.PreferenceSave;
import com.renratro.easy_car.driver.internet.JsonBuilder;
import com.renratro.easy_car.driver.model.DriverInfo;
import com.renratro.easy_car.driver.model.Order;
import com.renratro.easy_car.driver.model.Order.OrderType;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDriverArrivalEndFragment extends Fragment implements RequestListener {
    /**
     * This root view is set in onCreateView, and setTextViewText finds its views in it, so any
     * text written before then has no view to reach.
     */
    private View mContainerView;

    @InjectView (R.id.content_view)
    View mContentView;
    @InjectView (R.id.content)
    View mContent;
    @InjectView (R.id.content2)
    View mContent2;
    @InjectView (R.id.btn_upload_content)
    ImageButton mUploadFileButton;

    /**
     * The handler is created with the fragment, so it runs on the thread that constructed the
     * fragment, and view updates from distance results happen there.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * This is true while the full panel is expanded, and onShowHideClick reads it to choose the
     * slide direction.
     */
    private boolean mContentShowing = true;

    /**
     * Stays null until setShowingOrder is called, and the call, name and arrival paths read it
     * without a check, so it must be set before they run.
     */
    private Order mShowingOrder;


    /**
     * Message codes for MyHandler: 4 is the self-repeating tick, and 5 carries a computed distance
     * in arg1.
     */
    private static final int ID_START_COUNT_DISTANCE = 4;
    private static final int ID_DISTANCE_TO_START = 5;

    /**
     * 1000 * 10 = 10,000 ms, so a new distance count starts every ten seconds while the fragment
     * is resumed.
     */
    private static final int UPDATE_DISNTACE_TIME = 1000*10;

    private PreferenceSave mPreferenceSave;




    public MainDriverArrivalEndFragment () {
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
    }

    @Override
    public void onResume () {
        super.onResume ();
        // Starts the tick at once, and each tick schedules the next, so a single message keeps the
        // loop going.
        mHandler.sendEmptyMessage (ID_START_COUNT_DISTANCE);
    }

    @Override
    public void onPause () {
        super.onPause ();
        // Removing the queued tick ends the loop, because only a handled tick schedules another
        // one.
        mHandler.removeMessages (ID_START_COUNT_DISTANCE);
    }

    /*在界面中显示正在被处理的订单*/
    public void setShowingOrder (Order order) {
        mShowingOrder = order;

        String fromAdd = null;
        String toAdd = null;

        if (order.getSendType () == OrderType.TYPE_SEND_TO_4S) {
            fromAdd = mShowingOrder.getReceiveCarAddress ();
            toAdd = mShowingOrder.getServiceAddress ();
        } else if (order.getSendType () == OrderType.TYPE_SEND_TO_HOME){
            fromAdd = mShowingOrder.getServiceAddress ();
            toAdd = mShowingOrder.getReceiveCarAddress ();
        }

        setTextViewText (R.id.text_from_address, fromAdd);
        setTextViewText (R.id.text_to_address, toAdd);
        setTextViewText (R.id.text_car_plate_number, mShowingOrder.getCarPlateNumber ());
        setTextViewText (R.id.text_driving_price, R.string.price_format, order.getGuessPrice ());

        setTextViewText (R.id.text_name_and_phone_number, getNameAndNumber ());
        setTextViewText (R.id.text_name_and_phone_number2, getNameAndNumber ());
    }

    /**
     * The contact is the advisor for send-to-4S and the user for send-to-home, joined as name,
     * space, number.
     */
    private String getNameAndNumber () {
        String name = null;
        String number = null;
        if (mShowingOrder.getSendType () == OrderType.TYPE_SEND_TO_4S) {
            name = mShowingOrder.getAdvisorName ();
            number = mShowingOrder.getAdvisorMobile ();
        } else if (mShowingOrder.getSendType () == OrderType.TYPE_SEND_TO_HOME) {
            name = mShowingOrder.getUserName ();
            number = mShowingOrder.getContactNumber ();
        }

        return name + " " + number;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds a crop request for the image at photoUri, asking for a 1:1 crop scaled to 500 by 500
     * and returned in the result data.
     */
    public Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    public void onStart () {
        super.onStart ();
    }

    @Override
    public void onStop () {
        super.onStop ();
    }

    /**
     * Nothing is counted when there is no order or no location fix yet, so the distance text keeps
     * its last value until both exist.
     */
    private void getPositionToEnd (Order order) {
        if (order != null) {
            LatLng endPosition = MapTools.String2LatLng (order.getEndPosition ());
            BDLocation bdLocation = ((AppApplication)getActivity().getApplication ()).getLastBDLocation ();
            if (bdLocation != null) {
                LatLng startPosition = MapTools.bdLocation2Position (bdLocation);
                actuallyStartCountDistance (startPosition, endPosition);
            }
        }
    }

    /**
     * A new counter is made for each tick, and its callback posts the result to mHandler instead
     * of touching views, so the text is set on the handler's thread.
     */
    private void actuallyStartCountDistance (LatLng start, LatLng end) {
        MapDistanceCounter distanceCounter = new MapDistanceCounter ();
        distanceCounter.setListener (new OnDistanceCountedListener () {
            @Override
            public void onDistanceCounted (int resultDistance) {
                Message message = mHandler.obtainMessage (ID_DISTANCE_TO_START);
                message.arg1 = resultDistance;
                message.sendToTarget ();
            }
        });
        distanceCounter.startCount (start, end);
    }

    /**
     * The format string comes from resources with args filled in; for example, a distance of 2350
     * shown through MyHandler arrives here as the float 2.35.
     */
    public void setTextViewText(int textViewId, int formatId, Object... args) {
        String showing = String.format(getResources().getString(formatId), args);
        TextView textView = (TextView) mContainerView.findViewById(textViewId);
        textView.setText(showing);
    }
    public void setTextViewText(int textViewId, String text) {
        TextView textView = (TextView) mContainerView.findViewById(textViewId);
        textView.setText(text);
    }

    /**
     * The fragment is held weakly, so queued messages do not keep it from being collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MainDriverArrivalEndFragment> refs = null;
        public MyHandler (MainDriverArrivalEndFragment fragment) {
            refs = new WeakReference<MainDriverArrivalEndFragment> (fragment);
        }

        @Override
        public void handleMessage (Message msg) {
            MainDriverArrivalEndFragment fragment = refs.get ();
            // Once the fragment is gone, a tick is dropped without rescheduling, so the loop stops
            // by itself.
            if (fragment == null) {
                MyLog.e (this, "activity is null return");
                return;
            }

            switch (msg.what) {
            case ID_DISTANCE_TO_START :
                int distance = msg.arg1;
                // arg1 is divided by 1000 as a float, so 2350 becomes 2.35 and 800 becomes 0.8.
                // Both the expanded and the collapsed panels get the same text.
                fragment.setTextViewText (R.id.the_distance_end, R.string.distance_format_number, ((float)distance) / 1000);
                fragment.setTextViewText (R.id.the_distance_end2, R.string.distance_format_number, ((float)distance) / 1000);
                break;

            case ID_START_COUNT_DISTANCE :
                fragment.getPositionToEnd (fragment.mShowingOrder);
                // The next tick is scheduled as soon as a count starts, not when its result
                // arrives.
                sendEmptyMessageDelayed (ID_START_COUNT_DISTANCE, UPDATE_DISNTACE_TIME);
                break;
            }
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate (R.layout.main_driver_arrival_end_layout,
                container, false);
        // Injection fills the view fields and click bindings from rootView before the root is
        // saved for text lookups.
        ButterKnife.inject (this, rootView);

        mPreferenceSave = PreferenceSave.getInstance ();
        mContainerView = rootView;
        return rootView;
    }

    @OnClick (R.id.btn_upload_content)
    void onUploadContentClick () {
        // The order being shown is passed to UploadFileActivity under the key showing_order.
        Intent intent = new Intent (getActivity (), UploadFileActivity.class);
        intent.putExtra ("showing_order", mShowingOrder);
        startActivity (intent);
    }

    @OnClick (R.id.btn_drive_arrival)
    void onDriveArrivalClick () {
        DriverInfo driverInfo = ((AppApplication)getActivity ().getApplication ()).getDriverInfo ();
        // Without logged-in driver info the request is not sent, and the tap only writes a log
        // entry.
        if (driverInfo == null) {
            MyLog.e (this, "receive order with null driver");
            return;
        }

        try {
            JSONObject data = JsonBuilder.createUpdateOrderData (mShowingOrder.getNumber (), driverInfo.getId ());
            // This fragment is the listener, so the result arrives in onResponse. The host
            // activity is cast to MainActivity, so this fragment must live in a MainActivity.
            InternetRequest.getInstance ().startRequest (
                    Request.Method.POST, URLRequest.DRIVER_END_DRIVING_URL,
                    data, this, (MainActivity)getActivity ());
        }catch (JSONException e) {
            e.printStackTrace ();
            // If the request data cannot be built, nothing is sent and the error is only logged.
            MyLog.e (this, "fatal exception when parse receive order data");
        }
    }

    @OnClick (R.id.btn_call_from)
    void onCallClick () {
        onCallClickInternal ();
    }
    @OnClick (R.id.btn_call_from2)
    void onCallClick2 () {
        onCallClickInternal ();
    }
    /**
     * Both call buttons use this. It dials the advisor for send-to-4S and the contact number for
     * send-to-home, and does nothing when the number is null or empty.
     */
    private void onCallClickInternal () {
        String phoneNumber = null;
        if (mShowingOrder.getSendType () == OrderType.TYPE_SEND_TO_4S) {
            phoneNumber = mShowingOrder.getAdvisorMobile ();
        } else if (mShowingOrder.getSendType () == OrderType.TYPE_SEND_TO_HOME) {
            phoneNumber = mShowingOrder.getContactNumber ();
        }

        if (!TextUtils.isEmpty (phoneNumber)){
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent (Intent.ACTION_DIAL);
            intent.setData (Uri.parse ("tel:" + phoneNumber));
            startActivity (intent);
        }
    }

    /**
     * 显示与隐藏动画效果
     */
    @OnClick (R.id.btn_show_hide)
    void onShowHideClick () {
        // On collapse the panel slides down by its content height minus the closed height, so only
        // a strip of closed height stays visible. For example, with content 600 and closed height
        // 120 it moves from 0 to 480.
        float bottomHeight = getResources ().getDimension (R.dimen.main_driver_arrival_closed_height);
        if (mContentShowing) {
            Animator animator = ObjectAnimator.ofFloat (mContentView, View.TRANSLATION_Y,
                    0, mContent.getMeasuredHeight () - bottomHeight);
            animator.start ();
            animator.addListener (new AnimatorListener () {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On collapse, the panels swap only after the slide finishes, unless the panel
                    // was opened again meanwhile.
                    if (!mContentShowing) {
                        mContent2.setVisibility (View.VISIBLE);
                        mContent.setVisibility (View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
            });

            ((TextView) mContainerView.findViewById(R.id.btn_show_hide)).setText(R.string.open);
            // The flag flips as soon as the slide starts, not when it ends, and the end listener
            // reads it then.
            mContentShowing = false;
        } else {
            Animator animator = ObjectAnimator.ofFloat (mContentView, View.TRANSLATION_Y,
                    mContent.getMeasuredHeight () - bottomHeight, 0);

            // On expand the full content is shown and the small panel removed before the slide
            // back up to 0, so the full panel is visible during the whole movement.
            mContent.setVisibility (View.VISIBLE);
            mContent2.setVisibility (View.GONE);
            animator.start ();

            ((TextView) mContainerView.findViewById(R.id.btn_show_hide)).setText(R.string.close);

            mContentShowing = true;

        }
    }

    @Override
    public void onResponse(String requestUrl, RequestResponse response) {
        // Only the end-driving response changes the order state, but every response is passed to
        // showWithResponse below.
        if (URLRequest.DRIVER_END_DRIVING_URL.equals(requestUrl)) {
            if(response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                // Only a 4S delivery with maintain type goes to state 6. Every other success goes
                // to state 7. A screen that has gone by now is not updated.
                if (getActivity() != null) {
                    if (mShowingOrder.getSendType () == OrderType.TYPE_SEND_TO_4S
                            && mShowingOrder.getMaintainType () == OrderType.TYPE_MAINTAIN) {
                        ((MainActivity)getActivity()).updateShowingOrderState (Order.ORDER_DRIVER_DRIVE_END);
                    } else {
                        ((MainActivity)getActivity()).updateShowingOrderState (Order.ORDER_WAITING_FOR_PAYMENT);
                    }
                }

                // After a successful end, the saved drive start time is reset to 0 and the cached
                // licence image and order are cleared.
                mPreferenceSave.saveStartDriveTime(0);
                ImageCache.getInstance().setmDriveLicence(null);
                ImageCache.getInstance().setmOrder(null);
            }
        }
        // A response that arrives after the fragment has left its activity is not shown.
        if (getActivity() != null)
            ((MainActivity)getActivity()).showWithResponse(response);
    }
}
