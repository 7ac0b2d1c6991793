/*
 * A stand-in for the Easy Car driver app's backend, for tests and local runs. It is NOT the real
 * server: it keeps its state in memory, starts from a JSON file (stubs/backend/start-data.json)
 * and answers every URL of com.renratro.easy_car.common.internet.URLRequest in the shapes that the
 * app's ResponseParser, ResponseParser2 and CommonNewVersionParser read.
 */
package com.renratro.easy_car.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in. Replies carry {status, statusMessage, data: [...]}, except the modify
 * password reply, which carries {success, show, statusMessage}. Status 200 is success; the error
 * codes are those that ResponseParser lists as errors.
 */
public class BackendServer {
	public static final String DEFAULT_DATA = "stubs/backend/start-data.json";

	static final int OK = 200;
	static final int DRIVER_LOST = 102;       // unknown driverId
	static final int WRONG_LOGIN = 103;       // wrong mobile or password
	static final int DRIVER_DISABLED = 104;   // driverIsDiscard == 1
	static final int ORDER_BILLED = 201;      // order detail of an order that the owner has paid
	static final int ORDER_NOT_FOUND = 203;   // unknown order number, or an order no longer open
	static final int BAD_OPERATION = 624;     // wrong auth code, wrong state, unknown/used coupon...
	static final int SMS_FAILED = 631;        // auth code asked for a malformed phone number
	static final int WRONG_PASSWORD = 632;    // modify password: wrong old password
	static final int PASSWORD_FAILED = 635;   // reset/modify password refused
	static final int DRIVER_EXISTS = 636;     // register: mobile already registered
	static final int ORDER_TAKEN = 640;       // another driver received the order
	static final int UNFINISHED_ORDER = 653;  // the driver still has an order in states 4/5

	private final Map<String, JSONObject> drivers = new LinkedHashMap<>(); // by driverId
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();  // by orderNumber
	private final Map<String, JSONObject> coupons = new LinkedHashMap<>(); // by number
	private final JSONObject version;
	private final JSONArray prices;
	private final JSONObject defaultPrice;
	private final JSONObject pages; // the app's web pages under mobile/app/, by file name: {title, text}
	private final Map<String, String> issuedCodes = new HashMap<>(); // last code sent per phone
	private final Map<String, String> validCodes = new HashMap<>();  // not yet used
	private final Map<String, byte[]> files = new HashMap<>();       // "uploads/3.jpg" -> JPEG
	private final List<JSONObject> uploads = new ArrayList<>();      // {path, kind, part, fields}
	private final Random random = new SecureRandom();

	private HttpServer server;
	private ExecutorService executor;
	private String prefix = "/";
	private boolean verbose;

	public BackendServer(JSONObject startData) {
		try {
			JSONArray list = startData.optJSONArray("drivers");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject d = copy(list.getJSONObject(i));
				drivers.put(d.getString("driverId"), d);
			}
			list = startData.optJSONArray("orders");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject o = copy(list.getJSONObject(i));
				if (!o.has("orderDistance")) {
					double[] a = position(o.optString("orderStartPosition")), b = position(o.optString("orderEndPosition"));
					if (a != null && b != null) o.put("orderDistance", Math.round(distance(a, b)));
				}
				orders.put(o.getString("orderNumber"), o);
			}
			list = startData.optJSONArray("coupons");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject c = copy(list.getJSONObject(i));
				coupons.put(c.getString("number"), c);
			}
			version = startData.has("version") ? copy(startData.getJSONObject("version")) : new JSONObject();
			prices = startData.has("prices") ? startData.getJSONArray("prices") : new JSONArray();
			defaultPrice = startData.has("defaultPrice") ? startData.getJSONObject("defaultPrice") : new JSONObject();
			pages = startData.has("pages") ? startData.getJSONObject("pages") : new JSONObject();
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad starting data: " + e.getMessage(), e);
		}
	}

	public static BackendServer fromFile(String path) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		try {
			return new BackendServer(new JSONObject(text));
		} catch (JSONException e) {
			throw new IOException("bad JSON in " + path + ": " + e.getMessage(), e);
		}
	}

	/** Listens on the port (and under the path) of the easycar.server setting. */
	public int start() throws IOException {
		URI base = URI.create(System.getProperty("easycar.server", "http://localhost:18080/"));
		return start(base.getPort() == -1 ? 80 : base.getPort());
	}

	/** Listens on all interfaces at port (0: any free port); returns the port bound. */
	public synchronized int start(int port) throws IOException {
		String path = URI.create(System.getProperty("easycar.server", "http://localhost:18080/")).getPath();
		prefix = path == null || path.isEmpty() ? "/" : (path.endsWith("/") ? path : path + "/");
		server = HttpServer.create(new InetSocketAddress(port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The test hook: the last auth code "sent by SMS" to phone, or null if none was asked. */
	public synchronized String lastAuthCode(String phone) {
		return issuedCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = fromFile(args.length > 0 ? args[0] : DEFAULT_DATA);
		backend.verbose = true;
		int port = backend.start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		System.out.println("[backend] stand-in listening on port " + port + " (until killed)");
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private static final class Reply {
		final int http;
		final String type;
		final byte[] body;

		Reply(int http, String type, byte[] body) {
			this.http = http;
			this.type = type;
			this.body = body;
		}

		static Reply json(int http, JSONObject o) {
			return new Reply(http, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		String path = ex.getRequestURI().getPath();
		try {
			byte[] raw = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (!path.startsWith(prefix)) {
				reply = null;
			} else {
				JSONObject params = params(ex.getRequestURI().getRawQuery(), contentType, raw);
				synchronized (this) {
					reply = route(ex.getRequestMethod(), path.substring(prefix.length()), params, contentType, raw);
				}
			}
			if (reply == null) {
				reply = Reply.json(404, status(404, "not found: " + path));
			}
		} catch (JSONException e) {
			reply = Reply.json(400, statusSafe(BAD_OPERATION, "bad request: " + e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, statusSafe(500, "server error: " + e));
		}
		if (verbose) System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + reply.http);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
		ex.getResponseBody().write(reply.body);
		ex.close();
	}

	/** The JSON body (or a form body) with the query parameters laid over it. */
	private static JSONObject params(String query, String contentType, byte[] raw) throws JSONException {
		JSONObject p = new JSONObject();
		boolean multipart = contentType != null && contentType.startsWith("multipart/");
		String body = multipart ? "" : new String(raw, StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			p = new JSONObject(body);
		} else {
			decodeForm(body, p);
		}
		decodeForm(query, p);
		return p;
	}

	private static void decodeForm(String form, JSONObject into) throws JSONException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private Reply route(String method, String path, JSONObject p, String contentType, byte[] raw) throws Exception {
		if (path.startsWith("files/")) return file(path.substring("files/".length()));
		if (path.startsWith("upload/")) return upload(path.substring("upload/".length()), contentType, raw);
		if (path.startsWith("mobile/app/")) return page(path.substring("mobile/app/".length()));
		if (path.startsWith("admin/") && !method.equals("POST")) {
			return Reply.json(405, status(405, "method not allowed"));
		}
		switch (path) {
			case "driver/login": return login(p);
			case "driver/authCode": return authCode(p.optString("mobile"));
			case "driver/register": return register(p);
			case "driver/resetPassword": return resetPassword(p);
			case "driver/modifyPassword": return modifyPassword(p);
			case "driver/startWork": return setWorking(p, true);
			case "driver/stopWork": return setWorking(p, false);
			case "driver/uploadPosition": return uploadPosition(p);
			case "driver/workingReceiveOrder": return driverOrders(p, true, true);
			case "driver/workingSendOrder": return driverOrders(p, false, true);
			case "driver/historyReceiveOrder": return driverOrders(p, true, false);
			case "driver/historySendOrder": return driverOrders(p, false, false);
			case "order/detail": return orderDetail(p);
			case "order/receive": return receiveOrder(p);
			case "order/startDriving": return startDriving(p);
			case "order/endDriving": return endDriving(p);
			case "coupon/carry": return carryCoupon(p);
			case "version/driver/check": return versionReply("versionCode", "versionName");
			case "version/driver/detail": return versionReply("versionCode", "versionName", "description", "downloadUrl");
			case "price": return pricePage(p.optString("city"), p.optString("province"));
			case "admin/pay": return adminPay(p);
			case "admin/confirm": return adminConfirm(p);
			default: return null;
		}
	}

	private static JSONObject status(int code, String message) throws JSONException {
		return new JSONObject().put("status", code).put("statusMessage", message).put("data", new JSONArray());
	}

	private static JSONObject statusSafe(int code, String message) {
		try {
			return status(code, message);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static Reply ok(String message, JSONArray data) throws JSONException {
		return Reply.json(200, status(OK, message).put("data", data));
	}

	private static Reply ok(String message, JSONObject item) throws JSONException {
		return ok(message, new JSONArray().put(item));
	}

	private static Reply error(int code, String message) throws JSONException {
		return Reply.json(200, status(code, message));
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	// ---------------------------------------------------------------- drivers and accounts

	private JSONObject driverByMobile(String mobile) {
		for (JSONObject d : drivers.values()) {
			if (d.optString("driverMobile").equals(mobile)) return d;
		}
		return null;
	}

	/** The driver's order in progress (state 4 or 5), or null. */
	private JSONObject activeOrder(String driverId) {
		for (JSONObject o : orders.values()) {
			int state = o.optInt("orderStatus");
			if (driverId.equals(o.optString("driverId", null)) && (state == 4 || state == 5)) return o;
		}
		return null;
	}

	private JSONObject driverReply(JSONObject d) throws JSONException {
		JSONObject r = new JSONObject();
		for (String key : new String[] {"driverId", "driverName", "driverMobile", "driverIdCardNumber",
				"driverBankAccount", "driverAge", "driverIsDiscard", "driverIsReady", "driverHeadPortraitPath"}) {
			if (d.has(key)) r.put(key, d.get(key));
		}
		return r.put("driverIsDriving", activeOrder(d.getString("driverId")) != null ? 1 : 0);
	}

	private Reply login(JSONObject p) throws JSONException {
		JSONObject d = driverByMobile(p.optString("driverMobile"));
		if (d == null || !d.optString("driverPassword").equals(p.optString("driverPassword"))) {
			return error(WRONG_LOGIN, "用户名或密码不对");
		}
		if (d.optInt("driverIsDiscard") == 1) return error(DRIVER_DISABLED, "当前用户不可用");
		return ok("登录成功", driverReply(d));
	}

	private Reply authCode(String mobile) throws JSONException {
		if (!mobile.matches("\\d{11}")) return error(SMS_FAILED, "手机号码不正确，短信发送失败");
		String code = String.format("%06d", random.nextInt(1000000));
		issuedCodes.put(mobile, code);
		validCodes.put(mobile, code);
		System.out.println("[backend] SMS to " + mobile + ": auth code " + code);
		return ok("验证码已发送", new JSONArray());
	}

	/** Checks the fields of createRegisterCheckData; returns an error message or null. */
	private String checkAccountForm(JSONObject p) {
		String mobile = p.optString("driverMobile"), password = p.optString("driverPassword");
		if (!mobile.matches("\\d{11}")) return "手机号码格式不正确";
		if (password.length() < 6 || password.length() > 16) return "密码长度应为6到16位";
		if (!password.equals(p.optString("repeatPwd"))) return "两次输入的密码不一致";
		String code = validCodes.get(mobile);
		if (code == null || !code.equals(p.optString("identifyingCode"))) return "验证码错误";
		return null;
	}

	private Reply register(JSONObject p) throws JSONException {
		String problem = checkAccountForm(p);
		if (problem != null) return error(BAD_OPERATION, problem);
		String mobile = p.getString("driverMobile");
		if (driverByMobile(mobile) != null) return error(DRIVER_EXISTS, "用户已经存在");
		validCodes.remove(mobile);
		int id = 1;
		for (String key : drivers.keySet()) {
			try {
				id = Math.max(id, Integer.parseInt(key) + 1);
			} catch (NumberFormatException ignored) {
			}
		}
		JSONObject d = new JSONObject().put("driverId", String.valueOf(id)).put("driverMobile", mobile)
				.put("driverPassword", p.getString("driverPassword")).put("driverName", p.optString("driverName"))
				.put("driverIdCardNumber", p.optString("driverIdCardNumber")).put("driverAge", p.optInt("driverAge"))
				.put("driverIsDiscard", 0).put("driverIsReady", 0)
				.put("driverHeadPortraitPath", p.optString("driverHeadPortraitPath", null));
		drivers.put(d.getString("driverId"), d);
		return ok("注册成功", driverReply(d));
	}

	private Reply resetPassword(JSONObject p) throws JSONException {
		String problem = checkAccountForm(p);
		if (problem != null) return error(BAD_OPERATION, problem);
		JSONObject d = driverByMobile(p.getString("driverMobile"));
		if (d == null) return error(PASSWORD_FAILED, "用户不存在");
		validCodes.remove(p.getString("driverMobile"));
		d.put("driverPassword", p.getString("driverPassword"));
		return ok("密码已重置", new JSONArray());
	}

	/** ResponseParser2's shape: success, show, statusMessage (status is extra). */
	private Reply modifyPassword(JSONObject p) throws JSONException {
		JSONObject d = drivers.get(p.optString("driverId"));
		String newPassword = p.optString("repeatPwd");
		int code = OK;
		String message = "密码修改成功";
		if (d == null) {
			code = DRIVER_LOST;
			message = "用户不存在";
		} else if (!d.optString("driverPassword").equals(p.optString("driverPassword"))) {
			code = WRONG_PASSWORD;
			message = "原密码错误";
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			code = PASSWORD_FAILED;
			message = "新密码长度应为6到16位";
		} else {
			d.put("driverPassword", newPassword);
		}
		return Reply.json(200, new JSONObject().put("success", code == OK).put("show", true)
				.put("statusMessage", message).put("status", code));
	}

	// ---------------------------------------------------------------- work and orders

	private void storePosition(JSONObject d, JSONObject p) throws JSONException {
		for (String key : new String[] {"driverCurrentPosition", "driverCurrentAddress", "driverProvince", "driverCity"}) {
			if (p.has(key)) d.put(key, p.get(key));
		}
	}

	private Reply setWorking(JSONObject p, boolean working) throws JSONException {
		JSONObject d = drivers.get(p.optString("driverId"));
		if (d == null) return error(DRIVER_LOST, "当前登录的用户已经丢失");
		if (!working && activeOrder(d.getString("driverId")) != null) return error(UNFINISHED_ORDER, "有未完成订单");
		storePosition(d, p);
		d.put("driverIsReady", working ? 1 : 0);
		return ok(working ? "开始接单" : "已停止接单", new JSONArray());
	}

	/** Stores the position; a working driver with no order in progress is offered the nearest waiting one. */
	private Reply uploadPosition(JSONObject p) throws JSONException {
		JSONObject d = drivers.get(p.optString("driverId"));
		if (d == null) return error(DRIVER_LOST, "当前登录的用户已经丢失");
		storePosition(d, p);
		JSONArray data = new JSONArray();
		double[] here = position(d.optString("driverCurrentPosition"));
		if (d.optInt("driverIsReady") == 1 && here != null && activeOrder(d.getString("driverId")) == null) {
			JSONObject nearest = null;
			double best = Double.MAX_VALUE;
			for (JSONObject o : orders.values()) {
				int state = o.optInt("orderStatus");
				double[] pickup = position(o.optString("orderStartPosition"));
				if ((state == 2 || state == 3) && pickup != null && distance(here, pickup) < best) {
					best = distance(here, pickup);
					nearest = o;
				}
			}
			if (nearest != null) data.put(orderReply(nearest));
		}
		return ok("位置已上传", data);
	}

	/** R in the number: to the 4S shop (receive); otherwise S: back home (send), as Order.getSendType. */
	private static boolean isReceive(String number) {
		return number.contains("R");
	}

	private static boolean isSend(String number) {
		return !number.contains("R") && number.contains("S");
	}

	private Reply driverOrders(JSONObject p, boolean receive, boolean workingOnly) throws JSONException {
		String driverId = p.optString("driverId");
		if (!drivers.containsKey(driverId)) return error(DRIVER_LOST, "当前登录的用户已经丢失");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject o : orders.values()) {
			String number = o.getString("orderNumber");
			int state = o.optInt("orderStatus");
			if (driverId.equals(o.optString("driverId", null)) && (receive ? isReceive(number) : isSend(number))
					&& (!workingOnly || (state >= 4 && state <= 7))) {
				found.add(o);
			}
		}
		found.sort((a, b) -> b.optString("orderStartTime").compareTo(a.optString("orderStartTime")));
		JSONArray data = new JSONArray();
		for (JSONObject o : found) data.put(orderReply(o));
		return ok("ok", data);
	}

	/**
	 * An order as both parsers read it: parsOneOrder (orderUserSubscribeReceiveTime or ...SendTime,
	 * orderCarReceiveAddress or ...SendAddress by direction) and Order.parseJson (orderUserSubscribeTime,
	 * orderCarAddress). The starting data holds the generic keys. uploadedImages lists the photos
	 * uploaded for this order.
	 */
	private JSONObject orderReply(JSONObject o) throws JSONException {
		JSONObject r = copy(o);
		String side = isReceive(o.getString("orderNumber")) ? "Receive" : "Send";
		r.put("orderUserSubscribe" + side + "Time", o.optString("orderUserSubscribeTime"));
		r.put("orderCar" + side + "Address", o.optString("orderCarAddress"));
		r.put("orderIsCollectionForOthers", o.optInt("orderIsCollectionForOthers", 1));
		JSONArray images = new JSONArray();
		for (JSONObject u : uploads) {
			JSONObject f = u.getJSONObject("fields");
			if (o.getString("orderNumber").equals(f.optString("orderNumber"))
					|| ("carLicense".equals(u.getString("kind")) && o.optString("carId").equals(f.optString("carId"))
							&& o.optString("orderContactNumber").equals(f.optString("orderContactNumber")))) {
				images.put(new JSONObject().put("path", u.getString("path")).put("part", u.getString("part")));
			}
		}
		return r.put("uploadedImages", images);
	}

	private Reply orderDetail(JSONObject p) throws JSONException {
		JSONObject o = orders.get(p.optString("orderNumber"));
		if (o != null && o.optInt("orderStatus") == 10) return error(ORDER_BILLED, "订单已结算");
		return o == null ? error(ORDER_NOT_FOUND, "订单不存在") : ok("ok", orderReply(o));
	}

	private Reply receiveOrder(JSONObject p) throws JSONException {
		String driverId = p.optString("driverId");
		JSONObject o = orders.get(p.optString("orderNumber"));
		if (!drivers.containsKey(driverId)) return error(DRIVER_LOST, "当前登录的用户已经丢失");
		if (o == null) return error(ORDER_NOT_FOUND, "订单不存在");
		String holder = o.optString("driverId", null);
		if (holder != null && !holder.equals(driverId)) return error(ORDER_TAKEN, "已经有人接单了");
		int state = o.optInt("orderStatus");
		if (holder != null && (state == 4 || state == 5)) return ok("接单成功", orderReply(o));
		if (state != 2 && state != 3) return error(ORDER_NOT_FOUND, "订单已失效");
		if (activeOrder(driverId) != null) return error(UNFINISHED_ORDER, "有未完成订单");
		o.put("driverId", driverId).put("orderStatus", 4);
		return ok("接单成功", orderReply(o));
	}

	/** The driver's own order, or an error reply (null when the order is the driver's). */
	private Reply checkOwnOrder(String driverId, JSONObject o) throws JSONException {
		if (!drivers.containsKey(driverId)) return error(DRIVER_LOST, "当前登录的用户已经丢失");
		if (o == null) return error(ORDER_NOT_FOUND, "订单不存在");
		if (!driverId.equals(o.optString("driverId", null))) return error(BAD_OPERATION, "不是您的订单");
		return null;
	}

	private Reply startDriving(JSONObject p) throws JSONException {
		JSONObject o = orders.get(p.optString("orderNumber"));
		Reply refused = checkOwnOrder(p.optString("driverId"), o);
		if (refused != null) return refused;
		int state = o.getInt("orderStatus");
		if (state == 5) return ok("已开始代驾", orderReply(o));
		if (state != 4) return error(BAD_OPERATION, "订单状态不正确");
		if (o.optInt("orderIsCollectionForOthers", 1) == 2) return error(BAD_OPERATION, "4S店尚未确认订单");
		o.put("orderStatus", 5);
		return ok("开始代驾", orderReply(o));
	}

	/** To the 4S shop for maintenance (R and M) ends in 6, waiting for the shop; all others in 7. */
	private Reply endDriving(JSONObject p) throws JSONException {
		JSONObject o = orders.get(p.optString("orderNumber"));
		Reply refused = checkOwnOrder(p.optString("driverId"), o);
		if (refused != null) return refused;
		int state = o.getInt("orderStatus");
		if (state == 6 || state == 7) return ok("代驾已结束", orderReply(o));
		if (state != 5) return error(BAD_OPERATION, "订单状态不正确");
		String number = o.getString("orderNumber");
		o.put("orderStatus", isReceive(number) && number.contains("M") ? 6 : 7);
		return ok("代驾结束", orderReply(o));
	}

	// ---------------------------------------------------------------- admin routes (no app caller)

	/** POST /admin/pay?orderNumber=...: the owner paid; an order in 6 or 7 goes to 10. */
	private Reply adminPay(JSONObject p) throws JSONException {
		JSONObject o = orders.get(p.optString("orderNumber"));
		if (o == null) return error(ORDER_NOT_FOUND, "订单不存在");
		int state = o.getInt("orderStatus");
		if (state != 6 && state != 7 && state != 10) return error(BAD_OPERATION, "订单状态不正确");
		o.put("orderStatus", 10);
		return ok("已支付", orderReply(o));
	}

	/** POST /admin/confirm?orderNumber=...: the 4S shop confirms (orderIsCollectionForOthers 2 -> 1). */
	private Reply adminConfirm(JSONObject p) throws JSONException {
		JSONObject o = orders.get(p.optString("orderNumber"));
		if (o == null) return error(ORDER_NOT_FOUND, "订单不存在");
		o.put("orderIsCollectionForOthers", 1);
		return ok("4S店已确认", orderReply(o));
	}

	// ---------------------------------------------------------------- coupons

	private Reply carryCoupon(JSONObject p) throws JSONException {
		String driverId = p.optString("driverId");
		if (!drivers.containsKey(driverId)) return error(DRIVER_LOST, "当前登录的用户已经丢失");
		JSONObject c = coupons.get(p.optString("number").trim());
		if (c == null) return error(BAD_OPERATION, "优惠券不存在");
		if (c.optBoolean("used")) return error(BAD_OPERATION, "优惠券已被使用");
		c.put("used", true).put("driverId", driverId);
		return ok("领取成功", copy(c));
	}

	// ---------------------------------------------------------------- uploads and files

	/** multipart/form-data: text fields and image parts; each image is stored as uploads/<n>.jpg. */
	private Reply upload(String kind, String contentType, byte[] raw) throws JSONException {
		if (!List.of("headImage", "idCard", "driveLicense", "orderImage", "carLicense").contains(kind)) return null;
		String boundary = contentType == null ? null : headerParam(contentType, "boundary");
		if (boundary == null) return error(BAD_OPERATION, "需要 multipart/form-data");
		// ISO-8859-1 maps every byte to one char and back, so the parts can be cut as strings.
		String body = new String(raw, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
		JSONObject fields = new JSONObject();
		Map<String, byte[]> images = new LinkedHashMap<>();
		int at = body.indexOf(delimiter);
		while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
			int headStart = body.indexOf("\r\n", at) + 2, headEnd = body.indexOf("\r\n\r\n", headStart);
			int next = body.indexOf("\r\n" + delimiter, headEnd);
			if (headStart < 2 || headEnd < 0 || next < 0) break;
			String head = body.substring(headStart, headEnd), name = null, filename = null, type = null;
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					filename = headerParam(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = lower.substring("content-type:".length()).trim();
				}
			}
			byte[] content = body.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (name != null && (filename != null || (type != null && !type.startsWith("text/")))) {
				images.put(name, content);
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
		if (images.isEmpty()) return error(BAD_OPERATION, "没有收到图片");
		JSONArray data = new JSONArray();
		for (Map.Entry<String, byte[]> image : images.entrySet()) {
			String path = "uploads/" + (files.size() + 1) + ".jpg";
			files.put(path, image.getValue());
			uploads.add(new JSONObject().put("path", path).put("kind", kind).put("part", image.getKey()).put("fields", fields));
			JSONObject d = driverByMobile(fields.optString("mobile"));
			if ("headImage".equals(kind) && d != null) d.put("driverHeadPortraitPath", path);
			data.put(new JSONObject().put("path", path));
		}
		return ok("上传成功", data);
	}

	/** The value of name="..." (quoted or not) in a header line, or null. */
	private static String headerParam(String header, String name) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			if (t.toLowerCase().startsWith(name + "=")) {
				String v = t.substring(name.length() + 1);
				return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private Reply file(String path) {
		byte[] content = files.get(path);
		return content == null ? null : new Reply(200, "image/jpeg", content);
	}

	// ---------------------------------------------------------------- version and web pages

	private Reply versionReply(String... keys) throws JSONException {
		if (!version.has("versionCode")) return error(BAD_OPERATION, "没有版本信息");
		JSONObject r = new JSONObject();
		for (String key : keys) {
			if (version.has(key)) r.put(key, version.get(key));
		}
		return ok("ok", r);
	}

	private Reply pricePage(String city, String province) throws JSONException {
		city = "null".equals(city) ? "" : city;
		province = "null".equals(province) ? "" : province;
		JSONObject price = defaultPrice;
		String wanted = city.replaceAll("市$", "");
		for (int i = 0; i < prices.length(); i++) {
			JSONObject p = prices.getJSONObject(i);
			if (!wanted.isEmpty() && p.optString("city").replaceAll("市$", "").equals(wanted)) price = p;
		}
		String shown = price == defaultPrice ? city : price.optString("city");
		StringBuilder html = new StringBuilder("<h2>").append(escape(shown)).append(" 代驾价格</h2><p>").append(escape(province))
				.append(price == defaultPrice ? " （默认价格）" : "").append("</p><table border=\"1\">");
		String[][] rows = {{"startPrice", "起步价（元）"}, {"startDistance", "起步里程（公里）"},
				{"pricePerKm", "超出每公里（元）"}, {"nightExtra", "夜间加价（元）"}};
		for (String[] row : rows) {
			if (price.has(row[0])) {
				html.append("<tr><td>").append(row[1]).append("</td><td>").append(escape(price.optString(row[0]))).append("</td></tr>");
			}
		}
		return html("代驾价格", html.append("</table>").toString());
	}

	/** A page of the starting data (about us, the service protocol) as plain HTML, or null. */
	private Reply page(String name) {
		JSONObject page = pages.optJSONObject(name);
		if (page == null) return null;
		String title = escape(page.optString("title"));
		return html(title, "<h2>" + title + "</h2><p>" + escape(page.optString("text")).replace("\n", "<br>") + "</p>");
	}

	private static Reply html(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- positions

	/** "latitude,longitude" (MapTools' format) as {lat, lng}, or null. */
	static double[] position(String s) {
		String[] parts = s == null ? new String[0] : s.split(",");
		if (parts.length != 2) return null;
		try {
			return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
