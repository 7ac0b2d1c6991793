/*
 * Acts as the Android system around the app under Robolectric. The constructor clears the
 * WorkController singleton, starts the BackendServer and binds the app's services. start,
 * startNext, close, recreate, resume and newIntentThenLeave keep one ActivityController per
 * activity class in mActivities, so later calls find a screen again. idle, pass and waitFor run
 * the main looper, waitFor with real sleeps because replies arrive on other threads. Build one per
 * test and call shutdown at the end.
 */
package com.renratro.easy_car.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renratro.easy_car.backend.BackendServer;
import com.renratro.easy_car.common.service.CurrentPositionService;
import com.renratro.easy_car.common.service.NewVersionCheckingService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the part of the Android system that Robolectric leaves to its caller, for the start
 * command and the tests: it connects the app's bound services, starts the activities and services
 * that the app asks for, fires its alarms, gives the device a GPS fix and runs the main looper
 * while replies come back from the backend stand-in.
 */
public final class AndroidSystem {

	/**
	 * Keyed by activity class, so a second screen of the same class replaces the first entry, and
	 * only the newest of a class can later be closed or recreated.
	 */
	private final Map<Class<?>, ActivityController<? extends Activity>> mActivities = new HashMap<>();
	/**
	 * Replaced by restartBackend; backend() always returns the current server.
	 */
	private BackendServer mBackend;

	/**
	 * Starts the backend stand-in with the starting data under stubs/ and registers the binders of
	 * the app's bound services. The singletons of the app outlive a Robolectric test, so they are
	 * dropped here, as a new process would.
	 */
	public AndroidSystem() {
		try {
			// Cleared by class name through reflection, so the singleton is null before any screen
			// of this test asks for it.
			clearStatic("com.renratro.easy_car.driver.workservice.WorkController", "sInstance");
			mBackend = BackendServer.fromFile(BackendServer.DEFAULT_DATA);
			mBackend.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Each service is created once, and its onBind binder is registered with Robolectric, so a
		// bindService on the app for that class connects to this instance.
		registerBoundService(CurrentPositionService.class);
		registerBoundService(NewVersionCheckingService.class);
	}

	public BackendServer backend() {
		return mBackend;
	}

	/** The backend stand-in's starting data under stubs/, to change before restartBackend. */
	public static org.json.JSONObject startingData() throws Exception {
		// Reads DEFAULT_DATA as UTF-8 JSON, a fresh copy on every call, so a test may edit it and
		// pass it to restartBackend.
		return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get(BackendServer.DEFAULT_DATA)), java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Restarts the backend stand-in from other starting data. */
	public void restartBackend(org.json.JSONObject startData) throws java.io.IOException {
		mBackend.stop();
		mBackend = new BackendServer(startData);
		mBackend.start();
	}

	public void shutdown() {
		// Screens closed through close are already out of the map; of the rest, only those not yet
		// destroyed are paused, stopped and destroyed.
		for (ActivityController<? extends Activity> controller : mActivities.values()) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		mActivities.clear();
		idle();
		mBackend.stop();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void clearStatic(String className, String field) throws Exception {
		// setAccessible lets a private static field be set to null; a missing class or field
		// throws, and the constructor wraps that in RuntimeException.
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private void registerBoundService(Class<? extends Service> cls) {
		Service service = Robolectric.buildService(cls).create().get();
		Intent intent = new Intent(app(), cls);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app(), cls), service.onBind(intent));
	}

	/** Gives the device a GPS fix, as its GPS receiver would. */
	public void giveFix(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The idle at the end runs whatever location callbacks were posted to the main looper
		// before this returns.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** Launches the app as the launcher does: the activity that answers MAIN/LAUNCHER. */
	public Activity launch() throws ClassNotFoundException {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the activity of an intent; a singleTask activity that runs already gets onNewIntent. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must name one explicitly.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> running = (ActivityController<T>) mActivities.get(cls);
		// Only MainActivity is handled as singleTask: a live one in the map gets onNewIntent and
		// is returned; any other class, or a finished MainActivity, gets a new controller that
		// replaces the old map entry.
		if (running != null && !running.get().isFinishing() && !running.get().isDestroyed()
				&& cls.getSimpleName().equals("MainActivity")) {
			running.newIntent(intent);
			idle();
			return running.get();
		}
		// setup runs the whole start-up through resume and makes the window visible before the
		// looper is idled.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mActivities.put(cls, controller);
		idle();
		return controller.get();
	}

	/** Starts the next activity that the app asked for, or returns null when it asked for none. */
	public <T extends Activity> T startNext() throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so each started activity is handed
		// out once.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : this.<T>start(intent);
	}

	/** Pauses, stops and destroys a finished activity, as the system does. */
	public void close(Activity activity) {
		// The entry is removed by class, so if two screens of that class were started it is the
		// newest controller that gets torn down.
		ActivityController<? extends Activity> controller = mActivities.remove(activity.getClass());
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		idle();
	}

	/** Recreates an activity from its saved state, as the system does on a configuration change. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T recreate(T activity) {
		ActivityController<? extends Activity> controller = mActivities.get(activity.getClass());
		// The controller replaces its activity on recreate; the returned instance is the new one,
		// and the caller's old reference is stale.
		controller.recreate();
		idle();
		return (T) controller.get();
	}

	/** Hands an intent to a running activity, and the user leaves it before what that posted has run. */
	public void newIntentThenLeave(Activity activity, Intent intent) {
		// newIntent, pause, stop and destroy run with no idle in between, so whatever onNewIntent
		// posted runs only after the activity is destroyed; an activity missing from the map
		// throws NullPointerException.
		mActivities.remove(activity.getClass()).newIntent(intent).pause().stop().destroy();
		idle();
	}

	/** Brings an activity back to the front after another screen closed. */
	public void resume(Activity activity) {
		ActivityController<? extends Activity> controller = mActivities.get(activity.getClass());
		controller.pause().resume();
		idle();
	}

	/** Fires every alarm that is due within the given time, starting its service as the system does. */
	public void fireAlarms() {
		// Every scheduled alarm whose PendingIntent targets a service is fired, whatever its
		// trigger time, and the list is not cleared, so a second call fires them again.
		AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(manager).getScheduledAlarms();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			PendingIntent operation = alarm.operation;
			if (operation != null && shadowOf(operation).isServiceIntent()) {
				startService(shadowOf(operation).getSavedIntent());
			}
		}
	}

	/** Runs a started service's onStartCommand. */
	@SuppressWarnings("unchecked")
	public void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Each call builds a fresh service instance and runs onCreate, then onStartCommand
			// with flags 0 and start id 1; the instance is not destroyed here.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		// Runs only tasks already due; the looper clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper. */
	public static void pass(Duration duration) {
		// Moves the looper clock forward, running each task that falls due along the way, such as
		// the 100 ms delay in the login test.
		ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/**
	 * Draws the activity's window for about a second of frames, as the display does: what moves
	 * as it is drawn (a drawer sliding in or out) gets where it is going.
	 */
	public static void drawFrames(Activity activity) {
		// A 1x1 bitmap is enough, since what matters is that draw runs the views' animation steps,
		// not which pixels land.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// 60 frames of 16 ms each come to 960 ms of looper time.
		for (int i = 0; i < 60; i++) {
			activity.getWindow().getDecorView().draw(new Canvas(bitmap));
			pass(Duration.ofMillis(16));
		}
	}

	/** Runs the main looper until the condition holds: replies come back on Volley's threads. */
	public static void waitFor(BooleanSupplier condition) {
		// A ten-second limit on the wall clock, not the looper clock, because the awaited replies
		// come from real background threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle comes before the check, so a result already posted is delivered before the
			// condition is tested.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep gives background threads real time to finish and post their
				// results.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Taps a view of the screen, and runs what the tap posted. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// performClick calls the listener at once; idle then runs whatever the listener posted.
		idle();
	}

	/** Types into a text field of the screen. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		// setText calls text watchers at once; idle then runs anything they posted.
		idle();
	}

	/** The text that a person sees on the screen, line by line. */
	public static String visibleText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// isShown also checks the ancestors, so a hidden view and its whole subtree add nothing.
		if (!view.isShown()) {
			return;
		}
		// Buttons are TextViews too, so their labels are collected along with the other text.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited depth-first in child order, so the lines follow the layout's
			// order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
