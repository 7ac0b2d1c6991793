/*
 * Stores driver app settings in one private SharedPreferences file: the first-launch flag, head
 * image URL, meal coupon id, last city and province, work start time, login name with encoded
 * password, and up to five recent search texts. The static methods open the file from the passed
 * Context on every call. The instance methods go through a lazily created singleton that init must
 * prime first. Every write uses commit, so it finishes synchronously before the method returns.
 */
package com.renratro.easy_car.driver.datasave;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renratro.easy_car.common.tools.CyptoUtils;
import com.renratro.easy_car.common.tools.MyLog;

import java.util.HashSet;
import java.util.Set;

public class PreferenceSave {
	private static final String PREFENCE_FILE_NAME = "data_save";
	private static final String LAST_CITY_AND_PROVINCE = "city_province";
	private static final String SAVED_USER_NAME_TAG = "user_name";
	private static final String SAVED_USER_PASSWORD_TAG = "user_password";
	private static final String SAVED_START_WORK_TIME_TAG = "time_start_work";
	private static final String RECENT_SEARCH_TEXT_TAG = "recent_search";
	
	/**
	 * Separator used in two places: in the city:province value, and in each recent search entry,
	 * where it comes before the save time in milliseconds.
	 */
	private static final String RECENT_TIME_SPRIT = ":";
	private static final int MAX_SAVE_RECENT_SEARCH = 5;
	
	private static final String HEAD_IAMGE_URL = "head_image_url";
	
	private static final String SAVED_MEAL_COUPON = "meal_coupon";
	
	private static final String MARK_AS_USED = "used";
	
	// seed used to encrypt the saved password
	private static final String CRYPTO_SEED = "CRYPTO_SEED_PLACEHOLDER";
	
	public static void markAsUsed(Context context) {
		SharedPreferences shareSave = context.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
		shareSave.edit().putBoolean(MARK_AS_USED, true).commit();
	}
	
	public static void saveHeadImage(Context context, String url) {
		SharedPreferences shareSave = context.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
		shareSave.edit().putString(HEAD_IAMGE_URL, url).commit();
	}
	
	public static String getHeadUrl(Context context) {
		SharedPreferences shareSave = context.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
		return shareSave.getString(HEAD_IAMGE_URL, null);
	}
	
	public static void saveMealCoupon(Context context, String id) {
		SharedPreferences shareSave = context.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
		shareSave.edit().putString(SAVED_MEAL_COUPON, id).commit();
	}
	
	public static void clearCouponId(Context context) {
		SharedPreferences shareSave = context.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
		shareSave.edit().remove(SAVED_MEAL_COUPON).commit();
	}
	
	public static String getMealCoupon(Context context) {
		SharedPreferences shareSave = context.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
		return shareSave.getString(SAVED_MEAL_COUPON, null);
	}
	
	public static boolean isFirstLaunch(Context context) {
		SharedPreferences shareSave = context.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
		// A missing flag reads as false, so this stays true until markAsUsed has stored the flag.
		return !shareSave.getBoolean(MARK_AS_USED, false);
	}
	
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	
	private PreferenceSave() {
		
	}
	
	/**
	 * Must run before any instance method, since they all use mSharedPreferences, which stays null
	 * until this call.
	 */
	public void init(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(
				PREFENCE_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	// save info format: CityName:ProvenceName
	public void saveCityAndProvince(String city, String procince) {
		String saveInfo = city + RECENT_TIME_SPRIT + procince;
		mSharedPreferences.edit().putString(LAST_CITY_AND_PROVINCE, saveInfo).commit();
	}
	
	/**
	 * Splits at the first separator, e.g. "Hangzhou:Zhejiang" gives {"Hangzhou", "Zhejiang"}.
	 * Returns null when nothing was saved or the saved value is empty.
	 */
	public String[] getCityAndProvince() {
		String saveInfo = mSharedPreferences.getString(LAST_CITY_AND_PROVINCE, null);
		if (!TextUtils.isEmpty(saveInfo)) {
			return new String[] {
					saveInfo.substring(0, saveInfo.indexOf(RECENT_TIME_SPRIT)),
					saveInfo.substring(saveInfo.indexOf(RECENT_TIME_SPRIT) + 1)};
		}
		return null;
	}
	
	public void saveStartDriveTime(long driveTimeStart) {
		mSharedPreferences.edit().putLong(SAVED_START_WORK_TIME_TAG, driveTimeStart).commit();
	}
	
	public long getStartDriveTime() {
		// Returns 0 when no start time has been saved.
		return mSharedPreferences.getLong(SAVED_START_WORK_TIME_TAG, 0L);
	}
	
	/**
	 * Expects exactly {name, password}; any other input is only logged and nothing is written. The
	 * password is stored after encoding with CyptoUtils under CRYPTO_SEED, and both values go in a
	 * single commit.
	 */
	public void saveUserNameAndPassword(String[] info) {
		if (info != null && info.length == 2) {
			String userName = info[0];
			String password = info[1];
			String savedPassword = CyptoUtils.encode(CRYPTO_SEED, password);
			
			mSharedPreferences.edit().putString(SAVED_USER_NAME_TAG, userName)
			.putString(SAVED_USER_PASSWORD_TAG, savedPassword)
			.commit();
		} else {
			MyLog.e(this, "name and password must input");
		}
	}
	
	public void clearPassword() {
		mSharedPreferences.edit()
		.remove(SAVED_USER_PASSWORD_TAG)
		.commit();
	}
	
	/**
	 * Only callers whose simple class name is LoginActivity or WelcomActivity get an array; others
	 * get null after a log entry. Either element may be null if it was never saved, and only a
	 * non-empty stored password is decoded.
	 */
	public String[] getUserNameAndPassword(Object obj) {
		String[] result = null;
		String clsName = obj.getClass().getSimpleName();
		if ("LoginActivity".equals(clsName)
				|| "WelcomActivity".equals(clsName)) {
			result = new String[2];
			result[0] = mSharedPreferences.getString(
					SAVED_USER_NAME_TAG, null);
			result[1] = mSharedPreferences.getString(
					SAVED_USER_PASSWORD_TAG, null);
			if (!TextUtils.isEmpty(result[1])) {
				result[1] = CyptoUtils.decode(CRYPTO_SEED, result[1]);
			}
		} else {
			MyLog.e(this, "Can only call from LoginActivity");
		}
		return result;
	}
	
	/**
	 * Creates the instance lazily; init must still be called on it before any instance method.
	 */
	public static PreferenceSave getInstance() {
		if (sInstance == null) {
			sInstance = new PreferenceSave();
		}
		
		return sInstance;
	}
	
	private static PreferenceSave sInstance;
	
	// save 5 recently search items
	public String[] getRecentSearchText() {
		// Strips the time suffix after the last separator, e.g. "coffee:1000" gives "coffee". The
		// result follows the stored set's iteration order, not save time, and is null when no
		// entries are saved.
		Set<String> recentSearch = mSharedPreferences.getStringSet(RECENT_SEARCH_TEXT_TAG, null);
		if (recentSearch != null && recentSearch.size() > 0) {
			String[] result = new String[recentSearch.size()];
			int index = 0;
			for (String str : recentSearch) {
				str = str.substring(0, str.lastIndexOf(RECENT_TIME_SPRIT));
				result[index] = str;
				index++;
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Entries are saved as text:millis. The method copies the stored set, drops the oldest entry
	 * when five or more exist, then appends the new text unless an entry with the same text is
	 * already present.
	 */
	public synchronized void addRecentSearchText(String text) {
		Set<String> recentSearch = mSharedPreferences.getStringSet(RECENT_SEARCH_TEXT_TAG, null);
		if (recentSearch == null) {
			recentSearch = new HashSet<String>();
		} else {
			// the set returned by the preferences must not be modified in place
			recentSearch = new HashSet<String>(recentSearch);
		}
		// The removal only changes the local copy, so if the text turns out to be a duplicate, the
		// early return discards the copy and the saved set is unchanged.
		if (recentSearch.size() >= MAX_SAVE_RECENT_SEARCH) {
			removeOldest(recentSearch);
		}
		// ignore duplicate
		for (String str : recentSearch) {
			// Compares the text before the last separator, so a search text that itself contains
			// ':' still matches.
			if (str.substring(0, str.lastIndexOf(RECENT_TIME_SPRIT)).equals(text)) {
				return;
			}
		}
		// The millisecond suffix is what removeOldest ranks entries by later.
		recentSearch.add(text + RECENT_TIME_SPRIT + System.currentTimeMillis());
		mSharedPreferences.edit().putStringSet(
				RECENT_SEARCH_TEXT_TAG, recentSearch).commit();
	}
	
	/**
	 * Scans once, keeping the entry with the smallest parsed timestamp; on a tie, the first one
	 * seen stays. It is only called with at least five entries, so oldest is never null at
	 * removal. Example: {a:300, b:100, c:200} removes b:100.
	 */
	private void removeOldest(Set<String> recentSearch) {
		String oldest = null;
		for (String str : recentSearch) {
			if (oldest == null) {
				oldest = str;
				continue;
			}
			long tsOldest = Long.parseLong(oldest.substring(
					oldest.lastIndexOf(RECENT_TIME_SPRIT) + 1));
			long tsCurrent = Long.parseLong(str.substring(
					str.lastIndexOf(RECENT_TIME_SPRIT) + 1));
			if (tsOldest > tsCurrent) {
				oldest = str;
			}
		}
		
		recentSearch.remove(oldest);
	}
}
