/*
 * Uploads form fields and bitmaps in one blocking call. createBody builds the whole multipart body
 * in memory, then post streams it in 4096-byte chunks while reporting percent progress and reads
 * the reply text. parseReply then runs that text through InternetRequest's parser. HttpPost uses
 * only that singleton's parser and context, so without InternetRequest.init the reply is never
 * parsed.
 */
package com.renratro.easy_car.common.internet;

import android.content.Context;
import android.graphics.Bitmap;

import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.driver.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking multipart/form-data upload. Call it on a worker thread; the listeners are called on
 * that thread too.
 */
public class HttpPost {

	private static final String CHARSET = "UTF-8";

	private static final String LINE_END = "\r\n";

	private static final int CHUNK_SIZE = 4096;

	/**
	 * Used for both the connect timeout and each read: 15 seconds.
	 */
	private static final int TIMEOUT_MS = 15000;

	private static final int JPEG_QUALITY = 90;

	public interface UploadListener {
		/** progress is 0 to 100 */
		void onProgressChange(int progress);
	}

	/**
	 * Posts each field of params and each image of images (a JPEG part named key.jpg). The reply
	 * goes through the parser InternetRequest was given; on success the result is the stored
	 * file's path. A connection failure throws IOException and the RequestListener is not called.
	 * Both listeners may be null.
	 */
	public static void post(String url, Map<String, String> params, Map<String, Bitmap> images,
			UploadListener uploadListener, RequestListener listener) throws IOException {
		// A random boundary makes it unlikely that the same byte sequence appears inside a field's
		// text or an image's JPEG bytes.
		String boundary = "----EasyCarBoundary" + UUID.randomUUID().toString().replace("-", "");
		byte[] body = createBody(boundary, params, images);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String replyText;
		try {
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", CHARSET);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The body is built first, so its exact length is known for fixed-length streaming.
			connection.setFixedLengthStreamingMode(body.length);

			// Progress reports 0 before any byte is sent. The loop reports only when the whole
			// percent changes, so at most 100 more calls follow.
			notifyProgress(uploadListener, 0);
			OutputStream out = connection.getOutputStream();
			int lastProgress = 0;
			int written = 0;
			while (written < body.length) {
				int count = Math.min(CHUNK_SIZE, body.length - written);
				out.write(body, written, count);
				written += count;
				// The long arithmetic avoids int overflow on large bodies. For example, 10000 of
				// 40960 bytes gives 24.
				int progress = (int) (written * 100L / body.length);
				if (progress != lastProgress) {
					lastProgress = progress;
					notifyProgress(uploadListener, progress);
				}
			}
			out.flush();
			out.close();

			int code = connection.getResponseCode();
			// Any code outside 2xx throws before the reply is read, and listener is not called.
			if (code < 200 || code >= 300) {
				throw new IOException("upload to " + url + " failed with http " + code);
			}
			replyText = readAll(connection.getInputStream());
		} finally {
			// Disconnects whether the upload finished or threw.
			connection.disconnect();
		}
		MyLog.d(HttpPost.class, "upload reply " + url + " : " + replyText);

		if (listener != null) {
			listener.onResponse(url, parseReply(url, replyText));
		}
	}

	private static RequestResponse parseReply(String url, String replyText) {
		RequestResponse response = new RequestResponse();
		InternetRequest request = InternetRequest.getInstance();
		try {
			JSONObject json = new JSONObject(replyText);
			ResponseParserInterface parser = request.getResponseParser();
			// With no parser, the response keeps its default TYPE_SUCCESS and has no text.
			if (parser != null) {
				parser.parseResponse(url, json, response);
			}
			// data[0].path is read only when the type is still success after parsing, and it
			// replaces any result the parser set. Example: a reply whose data is
			// [{"path":"a/b.jpg"}] gives the result a/b.jpg.
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				JSONArray data = json.optJSONArray("data");
				if (data != null && data.length() > 0) {
					JSONObject first = data.optJSONObject(0);
					if (first != null && first.has("path") && !first.isNull("path")) {
						response.setResult(first.getString("path"));
					}
				}
			}
		} catch (JSONException e) {
			MyLog.e(HttpPost.class, "parse upload reply fail: " + e.getMessage());
			response.setType(RequestResponse.ResultType.TYPE_ERROR);
			Context context = request.getContext();
			// Uses the exception text when InternetRequest has no context.
			response.setResponseText(context == null ? e.getMessage() : context.getString(R.string.parse_json_error));
		}
		return response;
	}

	private static byte[] createBody(String boundary, Map<String, String> params,
			Map<String, Bitmap> images) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				StringBuilder part = new StringBuilder();
				part.append("--").append(boundary).append(LINE_END);
				part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
						.append(LINE_END);
				part.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
				part.append(LINE_END);
				// A null value is sent as an empty field rather than left out.
				part.append(entry.getValue() == null ? "" : entry.getValue());
				part.append(LINE_END);
				body.write(part.toString().getBytes(CHARSET));
			}
		}
		if (images != null) {
			for (Map.Entry<String, Bitmap> entry : images.entrySet()) {
				// A null bitmap gets no part at all for its key.
				if (entry.getValue() == null) {
					continue;
				}
				StringBuilder head = new StringBuilder();
				head.append("--").append(boundary).append(LINE_END);
				head.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
						.append("\"; filename=\"").append(entry.getKey()).append(".jpg\"").append(LINE_END);
				head.append("Content-Type: image/jpeg").append(LINE_END);
				head.append(LINE_END);
				body.write(head.toString().getBytes(CHARSET));
				// Compresses straight into the body, so the JPEG bytes sit between the part's
				// header and its closing line end.
				entry.getValue().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, body);
				body.write(LINE_END.getBytes(CHARSET));
			}
		}
		// The closing delimiter ends with two dashes; without it the server cannot tell that the
		// last part has ended.
		body.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
		return body.toByteArray();
	}

	private static void notifyProgress(UploadListener listener, int progress) {
		if (listener != null) {
			listener.onProgressChange(progress);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[CHUNK_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decodes the reply as UTF-8, whatever charset the server names.
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
