package com.zenbero.android.mconnectv3.common;

import android.os.Environment;

import com.zenbero.android.mconnectv3.zxing.camera.FrontLightMode;

import java.io.File;

/**
 * This class holds all the Constants that will be used in several classes
 */

public final class McConstants {
	/** Whether the application runs in debug mode. */
	public static boolean ENABLE_DEBUG_MODE = McConstants.DEFAULT_DEBUG_MODE;

	public static final boolean DEFAULT_DEBUG_MODE = false;
	/** The directory that text files, code files used in the application will go. */
	public static final String APP_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + File.separator + "fcsengineeringv4";
	/** The temporary location that the compressed file of Camera will go */
	public static final String CAMERA_OUTPUT_LOCATION = APP_DIRECTORY + File.separator + "camera_compressed.tmp";
	/** The temporary location that the original file of Camera will go */
	public static final String CAMERA_TEMP_LOCATION = APP_DIRECTORY + File.separator + "camera_capture.tmp";
	/** The temporary location that the log file will go */
	public static final String LOG_OUTPUT_LOCATION = APP_DIRECTORY + File.separator + "log";
	public static final boolean SHOW_CONFIG_PAGE = false;
	public static final boolean SHOW_PTT = false;
	/** The url that is used to call the web service */
	public static final String WEBSERVICE_APP_URL = "http://203.0.113.10/Solutions/ConnectEngineering/WS/WS.asmx?action=YOUR_ACTION_TOKEN";
	/** The current app version */
	public static final String APP_VERSION_NAME = "4.1.57";
	/** The directory of the language files */
	public static final String LANGUAGE_DIR = McConstants.APP_DIRECTORY + File.separator + "language";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TERM = "term";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TOTAL = "total";
	public static final String KEY_RESULT = "result";
	public static final String KEY_SEARCH = "FROM_SEARCH";
	public static final String KEY_GUEST_INFO = "KEY_GUEST_INFO";
	public static final String KEY_DEP_ID = "deptId";
	public static final String KEY_USERNAME = "username";
	
	public static final McEnums.CompilationProduct COMPILATION_PRODUCT = McEnums.CompilationProduct.MENGINEERING;
	
	public static final int TYPE_SEARCH_ITEMS = 1;
	
	/**Period for checking notifications*/
	public static final long PULL_PERIOD = 60;
	
	/**Default index into the new version check interval options*/
	public static final int CHECK_NEW_VERSION_CONFIG_DEFAULT = 3;
	
	/** Timeout (in ms) we specify for each http request */
	public static final int WS_READ_TIMEOUT = 15 * 1000;

	/** Timeout (in ms) we specify for each http request */
	public static final int WS_CONNECT_TIMEOUT = 15 * 1000;

	public static final boolean KEY_AUTO_OPEN_WEB = false;
	public static final boolean KEY_DECODE_1D_PRODUCT = true;
	public static final boolean KEY_DECODE_1D_INDUSTRIAL = true;
	public static final boolean KEY_DECODE_QR = true;
	public static final boolean KEY_DECODE_DATA_MATRIX = true;
	public static final String KEY_FRONT_LIGHT_MODE = FrontLightMode.OFF.toString();
	public static final boolean KEY_BULK_MODE = false;
	public static final boolean KEY_PLAY_BEEP = true;
	public static final boolean KEY_COPY_TO_CLIPBOARD = true;
	public static final boolean KEY_VIBRATE = false;
	public static final boolean KEY_INVERT_SCAN = false;
	public static final boolean KEY_SUPPLEMENTAL = true;
	public static final boolean KEY_DISABLE_CONTINUOUS_FOCUS = true;
	public static final boolean KEY_DISABLE_EXPOSURE = true;
	public static final boolean KEY_DISABLE_BARCODE_SCENE_MODE = true;
	public static final boolean KEY_DISABLE_METERING = true;
	public static final boolean KEY_DECODE_AZTEC = false;
	public static final boolean KEY_DECODE_PDF417 = false;
	public static final String KEY_CUSTOM_PRODUCT_SEARCH = null;
	public static final boolean KEY_DISABLE_AUTO_ORIENTATION = true;
	public static final String KEY_AUTO_ACK_JOB = "KEY_AUTO_ACK_JOB";
	
	public static final boolean UNIQUE_GETROOMSLISTING = true;
	/**If true, the mconnect complies with non hotel functions*/
	public static final boolean NON_HOTEL_PRODUCT = true;
	
	public static boolean OFFLINE_MODE = false;
	
	public static boolean IS_FIRST_ROOTED = true;
	
	public static final boolean SAVE_CRASH_REPORT = true;
	
	public static final boolean DEFAULT_ENABLE_VIBRATION = true;
	public static final boolean DEFAULT_ENABLE_SOUND_WIFI_CHECK = true;
	public static final boolean USE_AUTO_FOCUS = true;
	
	public static final String ACTION_NEW_VERSION = "ACTION_NEW_VERSION";
	
	public static final String[] CHECK_NEW_VERSION_CONFIG_TEXT = new String[]{"OFF", "1 minute", "30 minutes", "1 hour", "1 day"};
	public static final long[] CHECK_NEW_VERSION_CONFIG_VALUE_MILLIS = new long[]{0L, 60L, 1800L, 3600L, 86400L};
	
	/**The different values of notification sound*/
	public static final int NOTIFICATION_SOUND_1 = 1;
	public static final int NOTIFICATION_SOUND_2 = 2;
	public static final int NOTIFICATION_SOUND_3 = 3;
	public static final int NOTIFICATION_SOUND_4 = 4;

	public static final int DEFAULT_NOTIFICATION_SOUND_TYPE = 0;
}
