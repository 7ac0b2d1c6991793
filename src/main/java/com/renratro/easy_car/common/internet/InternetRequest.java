/*
 * Keeps the shared Volley queue, the response parser and the validator in a singleton that init
 * must set up before any request. startRequest runs the validator first and stops early on a
 * local-check error. Otherwise it shows an optional loading dialog and queues a JsonObjectRequest:
 * a reply goes through the parser, and a failure becomes TYPE_ERROR with a text from a string
 * resource. Both paths end in finish, which dismisses the dialog and passes the same
 * RequestResponse to the listener. HttpPost reads the parser and the context through the
 * package-level getters.
 */
package com.renratro.easy_car.common.internet;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.renratro.easy_car.common.activity.AllBaseActivity;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one place that talks to the server. Each request is checked by the DataValidateInterface,
 * sent by Volley with its JSON body, and its reply read by the ResponseParserInterface. Listeners
 * are called on the main thread.
 */
public class InternetRequest {

	/** No retry: a POST must not reach the server twice. */
	private static final int TIMEOUT_MS = 10000;

	/** memory cache of the image loader, in bytes */
	private static final int IMAGE_CACHE_SIZE = 4 * 1024 * 1024;

	private static final InternetRequest sInstance = new InternetRequest();

	/**
	 * Holds the application context when there is one, so the static singleton does not keep a
	 * screen alive.
	 */
	private Context mContext;

	private ResponseParserInterface mResponseParser;

	private DataValidateInterface mDataValidater;

	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;

	private InternetRequest() {
	}

	public static InternetRequest getInstance() {
		return sInstance;
	}

	public void init(Context context, ResponseParserInterface parser, DataValidateInterface validater) {
		// Falls back to context itself when it has no application context.
		Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		// a new application (as in tests) gets a new queue
		if (mRequestQueue != null && mContext != appContext) {
			// Requests still waiting in the old queue are not moved to the new one.
			mRequestQueue.stop();
			mRequestQueue = null;
			mImageLoader = null;
		}
		mContext = appContext;
		mResponseParser = parser;
		mDataValidater = validater;
		// A second init with the same application context keeps the running queue and only
		// replaces the parser and the validator.
		if (mRequestQueue == null) {
			// HttpURLConnection only: Volley.newRequestQueue names Apache's client, which newer platforms lack
			mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
	}

	/**
	 * Starts a request without a loading dialog. method is Volley's: 0 GET, 1 POST. data may be
	 * null.
	 */
	public void startRequest(int method, String url, JSONObject data, RequestListener listener) {
		startRequest(method, url, data, listener, null);
	}

	/**
	 * Starts a request; while it runs a loading dialog shows on activity, unless activity is null.
	 */
	public void startRequest(final int method, final String url, final JSONObject data,
			final RequestListener listener, final AllBaseActivity activity) {
		if (mRequestQueue == null) {
			throw new IllegalStateException("InternetRequest.init must be called first");
		}

		// There is one response object per request. The validator, the parser and the error path
		// all write into it, and the listener receives that same object.
		final RequestResponse response = new RequestResponse();
		if (mDataValidater != null) {
			mDataValidater.requestDatCheck(url, data, response);
		}
		// Only TYPE_LOCAL_CHECK_ERROR stops the request; any other type set by the validator still
		// lets it go out. In this case no dialog is shown and the listener is called before
		// startRequest returns.
		if (response.getType() == RequestResponse.ResultType.TYPE_LOCAL_CHECK_ERROR) {
			MyLog.d(this, "local check error: " + url + " " + response.getResponseText());
			deliver(listener, url, response);
			return;
		}

		final ProgressDialog loading = showLoading(activity);
		MyLog.d(this, "request " + url + " data:" + data);
		JsonObjectRequest request = new JsonObjectRequest(method, url, data,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						MyLog.d(InternetRequest.this, "response " + url + " : " + json);
						try {
							if (mResponseParser != null) {
								// The parser's boolean result is ignored. An unclaimed URL leaves
								// the response as the validator left it.
								mResponseParser.parseResponse(url, json, response);
							}
						} catch (JSONException e) {
							MyLog.e(InternetRequest.this, "parse response fail: " + url + " " + e.getMessage());
							response.setType(RequestResponse.ResultType.TYPE_ERROR);
							response.setResponseText(getString(R.string.parse_json_error));
						}
						finish(loading, listener, url, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e(InternetRequest.this, "request fail: " + url + " " + error);
						response.setType(RequestResponse.ResultType.TYPE_ERROR);
						// ParseError means a reply arrived but was not a JSON object. Every other
						// failure, such as a timeout or an error status, shows the network error
						// text.
						if (error instanceof ParseError) {
							response.setResponseText(getString(R.string.parse_json_error));
						} else {
							response.setResponseText(getString(R.string.internet_error));
						}
						finish(loading, listener, url, response);
					}
				});
		// The arguments are timeout, retries and backoff: one 10-second attempt with no retry, so
		// the backoff of 1 never applies.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		request.setShouldCache(false);
		mRequestQueue.add(request);
	}

	/**
	 * The loader that NetworkImageView uses, with a small memory cache.
	 */
	public ImageLoader gerImageLoader() {
		// Built on first use and then reused. An init with a different application context clears
		// it, so the next call builds a loader on the new queue.
		if (mImageLoader == null) {
			if (mRequestQueue == null) {
				throw new IllegalStateException("InternetRequest.init must be called first");
			}
			// Entries are measured with getByteCount, so the limit counts bitmap bytes. For
			// example, a 512x512 ARGB_8888 bitmap counts as 1048576 bytes, so four of them fill
			// the cache.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	/** the parser given to init, also used by HttpPost */
	ResponseParserInterface getResponseParser() {
		return mResponseParser;
	}

	/** the application context given to init */
	Context getContext() {
		return mContext;
	}

	private String getString(int resId) {
		// mContext is null before init, so this needs init to have run; request callbacks only
		// happen after init has created the queue.
		return mContext.getString(resId);
	}

	private void finish(ProgressDialog loading, RequestListener listener, String url,
			RequestResponse response) {
		if (loading != null) {
			try {
				// dismiss can throw once the dialog's window is gone, and the listener must still
				// be called afterwards.
				loading.dismiss();
			} catch (RuntimeException e) {
				// the screen is already gone
				MyLog.e(this, "dismiss loading dialog fail: " + e.getMessage());
			}
		}
		deliver(listener, url, response);
	}

	private void deliver(RequestListener listener, String url, RequestResponse response) {
		if (listener != null) {
			listener.onResponse(url, response);
		}
	}

	/** Shows a loading dialog on the screen, or returns null when there is none. */
	private ProgressDialog showLoading(AllBaseActivity activity) {
		// A finishing activity gets no dialog, and finish then has nothing to dismiss.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.loading));
		// Not cancelable: the dialog stays until the reply or the error arrives.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
