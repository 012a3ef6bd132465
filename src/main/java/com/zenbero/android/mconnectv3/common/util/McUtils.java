package com.zenbero.android.mconnectv3.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.common.DatabaseHelper;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.manager.model.Language;
import com.zenbero.android.mconnectv3.manager.model.LanguageDetail;
import com.zenbero.android.mconnectv3.manager.model.LanguageResource;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetJobSummaryResponse;

import org.ksoap2.serialization.SoapObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/** Helpers the whole app uses: text, dates, files, device facts, languages and logs. */
public class McUtils {
	private static final String TAG = McUtils.class.getSimpleName();

	/** eConnect language codes and the locales their string files are stored under. */
	private static final String[][] EC_LANGUAGES = {{"CHS", "zh_CN"}, {"CHT", "zh_TW"}, {"JPN", "ja_JP"},
			{"KOR", "ko_KR"}, {"THA", "th_TH"}, {"FRA", "fr_FR"}, {"SPA", "es_ES"}};

	/** language code (zh_CN...) → resource name → translated text, from the language files. */
	private static Map<String, Map<String, String>> resourceStrings;

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equalStr(boolean caseSensitive, String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	/** 0 for text that is not a whole number. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** How many 160-character messages the text takes; 0 for empty text. */
	public static int getMessageCount(String msg) {
		return msg == null ? 0 : (msg.length() + 159) / 160;
	}

	/** Seconds as m:ss, e.g. 75 → 1:15. */
	public static String formatCounter(int seconds) {
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** In the server's date-time format (PrefsUtil DATE_TIME_FORMAT). */
	public static String formatDateTime(Date date) {
		return formatDateTime(date, PrefsUtil.getDateTimeFormat(McApplication.application));
	}

	public static String formatDateTime(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, PrefsUtil.getLocale()).format(date);
	}

	public static String formatShortDate(Date date) {
		return formatDateTime(date, PrefsUtil.getShortDateFormat(McApplication.application));
	}

	public static String formatShortDateTime(Date date) {
		return formatDateTime(date, PrefsUtil.getShortDateTimeFormat(McApplication.application));
	}

	/** The eConnect code of the app's language (ENG unless it is one of EC_LANGUAGES). */
	public static String getECServiceLang() {
		String locale = PrefsUtil.getLocale().toString();
		for (String[] l : EC_LANGUAGES) {
			if (l[1].equalsIgnoreCase(locale)) {
				return l[0];
			}
		}
		return "ENG";
	}

	/**
	 * The languages whose string files were loaded from the server (English first and always
	 * there).
	 */
	public static List<Language> getLanguageList(Context context) {
		List<Language> list = new ArrayList<Language>();
		list.add(new Language("English", Locale.US));
		for (LanguageDetail d : DatabaseHelper.getInstance(context).getLanguageModelDao().queryForAll()) {
			String ios = d.getIosValue();
			if (isNullOrEmpty(ios) || "en_US".equals(ios)) {
				continue;
			}
			String[] parts = ios.split("_");
			list.add(new Language(d.getDescription(), new Locale(parts[0], parts.length > 1 ? parts[1] : "")));
		}
		return list;
	}

	/** Reloads the translated strings from the database. */
	public static void updateResourceStringMap(Context context) {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (LanguageResource r : DatabaseHelper.getInstance(context).getLanguageResourceDao().queryForAll()) {
			Map<String, String> strings = map.get(r.getCode());
			if (strings == null) {
				strings = new HashMap<String, String>();
				map.put(r.getCode(), strings);
			}
			strings.put(r.getName(), r.getValue());
		}
		resourceStrings = map;
	}

	/**
	 * The server's translation into languageCode of the string resource resId (matched by its
	 * resource name), or defaultString when the language files have none.
	 */
	public static String getResourceString(Context context, String languageCode, String defaultString, int resId) {
		if (resourceStrings == null) {
			updateResourceStringMap(context);
		}
		Map<String, String> strings = resourceStrings.get(languageCode);
		String value = strings == null ? null : strings.get(context.getResources().getResourceEntryName(resId));
		return isNullOrEmpty(value) ? defaultString : value;
	}

	/** The server's id of status in the job summary resp, or null when it has none. */
	public static Integer getStatusID(GetJobSummaryResponse resp, McEnums.JobStatus status) {
		return resp == null || resp.getStatusIdMap() == null ? null : resp.getStatusIdMap().get(status);
	}

	public static boolean isNetworkOff(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}

	/** The device's Android id (may be null). */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAndroidOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The first Google account on the device, or "". */
	public static String getGoogleAccountUsername(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			return accounts.length > 0 ? accounts[0].name : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public static int getScreenResolutionHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getScreenResolutionWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** App version and the Build fields, for support mails and crash reports. */
	public static Map<String, String> collectDeviceInfo(Context context) {
		Map<String, String> info = new TreeMap<String, String>();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.put("versionName", pi.versionName);
			info.put("versionCode", String.valueOf(pi.versionCode));
		} catch (Exception e) {
			info.put("versionName", McConstants.APP_VERSION_NAME);
		}
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				Object value = field.get(null);
				info.put(field.getName(), value instanceof String[] ? Arrays.toString((String[]) value) : String.valueOf(value));
			} catch (Exception e) {
				// not a static field
			}
		}
		return info;
	}

	public static void hideIME(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Makes a list inside a scroll view as tall as all its rows. */
	public static void adjustListViewHeight(ListView listView, ListAdapter adapter) {
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Decodes the image at about reqWidth x reqHeight (a power-of-two sample size). */
	public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The file name's extension without the dot ("jpg"), or "". */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String encodeFileToBase64(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + file, e);
			return null;
		}
	}

	/** Writes Base64 content to a new file in the cache folder; null when there is nothing to write. */
	public static File decodeToFile(Context context, String base64, String extension) {
		if (isNullOrEmpty(base64)) {
			return null;
		}
		try {
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			File file = new File(context.getCacheDir(), "media_" + UUID.randomUUID() + (isNullOrEmpty(extension) ? "" : "." + extension));
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "cannot decode media", e);
			return null;
		}
	}

	/** Whether a reply is the SOAP element ns:name the caller waits for. */
	public static boolean expectedSoapObject(Object result, String ns, String name) {
		if (!(result instanceof SoapObject)) {
			return false;
		}
		SoapObject so = (SoapObject) result;
		return equalStr(true, name, so.getName()) && (ns == null || equalStr(true, ns, so.getNamespace()));
	}

	/** Writes a SOAP exchange (request, response text, error; any may be null) to today's log file. */
	public static void saveSoapToSDCard(String url, SoapObject request, String responseBody, Throwable throwable) {
		StringBuilder sb = new StringBuilder("SOAP ").append(url);
		if (request != null) {
			sb.append("\nrequest: ").append(request);
		}
		if (responseBody != null) {
			sb.append("\nresponse: ").append(responseBody);
		}
		if (throwable != null) {
			sb.append("\nerror: ").append(stackTrace(throwable));
		}
		writeLog(todayLog(), sb.toString());
	}

	/** Appends a line to today's log file (McConstants.LOG_OUTPUT_LOCATION) in debug mode. */
	public static void saveLogToSDCard(String message) {
		if (McConstants.ENABLE_DEBUG_MODE) {
			writeLog(todayLog(), message);
		}
	}

	/** Writes the error, with the device's facts, to a crash file in the log folder. */
	public static void saveCrashReport(Context context, Throwable throwable) {
		if (!McConstants.SAVE_CRASH_REPORT) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (context != null) {
			for (Map.Entry<String, String> e : collectDeviceInfo(context).entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		}
		sb.append(stackTrace(throwable));
		writeLog("crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt", sb.toString());
	}

	private static String todayLog() {
		return "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
	}

	private static String stackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	private static synchronized void writeLog(String fileName, String text) {
		try {
			File dir = new File(McConstants.LOG_OUTPUT_LOCATION);
			dir.mkdirs();
			FileWriter w = new FileWriter(new File(dir, fileName), true);
			try {
				w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
			} finally {
				w.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot write log " + fileName + ": " + e);
		}
	}
}
