/*
 * Stores the app's configuration, session state and feature switches in one private
 * SharedPreferences file, and reads them back with a fixed fallback for any key that was never
 * written. Most members are static setter/getter pairs for a single key. Each setter opens an
 * editor, puts one value and calls commit, so the write reaches disk before the call returns.
 * Session identity values go to a separate SecurePreferences store that is created on first use,
 * while the boolean flags of the same session stay in the plain file. A few setters also copy the
 * value into process-wide static fields (McConstants flags and the cached Locale), so code in the
 * same process sees the change without reading storage; larger values such as room status and
 * translations are kept as JSON text.
 */
package com.zenbero.android.mconnectv3.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.dao.entity.DBConfigContext;
import com.zenbero.android.mconnectv3.dao.entity.DBSessionContext;
import com.zenbero.android.mconnectv3.main.ConfigActivity;
import com.zenbero.android.mconnectv3.manager.model.GuestHistoryConfig;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsUtil {

    /**
     * Held only in memory and public. No method in this class reads or writes it, and it returns
     * to false whenever the process restarts.
     */
    public static boolean AUTO_LOGGED_OUT = false;
    /**
     * The string values below are the identifiers already persisted on devices. Changing a value,
     * as opposed to renaming the constant, makes data saved under the old key unreachable.
     */
    private static final String CONFIG_PROP_ID = "config_prop_id";
    private static final String CONFIG_SERVICE_TYPE = "config_service_type";
    private static final String CONFIG_SERVICE_URL = "config_service_url";
    private static final String CONFIG_PULL_PERIOD = "config_pull_period";
    private static final String CONFIG_VIBRATE = "config_vibrate";
    private static final String CONFIG_AUTOACK = "config_autoack";
    private static final String CONFIG_HOTEL_ID = "config_hotel_id";
    private static final String CONFIG_PHONE_NUMBER = "config_phone_number";
    private static final String SETTING_SERVICE_TYPE = "setting_service_type";
    private static final String DATE_FORMAT = "DATE_FORMAT";
    private static final String LOGGED_IN_TIME = "LOGGED_IN_TIME";
    private static final String SHORT_DATE_FORMAT = "SHORT_DATE_FORMAT";
    private static final String TIME_ZONE_FORMAT = "TIME_ZONE_FORMAT";
    private static final String SHORT_DATE_TIME_FORMAT = "SHORT_DATE_TIME_FORMAT";
    private static final String ENABLE_SOUND_WIFI_CHECK = "ENABLE_SOUND_WIFI_CHECK";
    private static final String NOTIFICATION_SOUND = "NOTIFICATION_SOUND";
    private static final String ENABLE_VIBRATION = "ENABLE_VIBRATION";
    private static final String ENABLE_AUTO_ACK_MSG = "ENABLE_AUTO_ACK_MSG";
    private static final String ENABLE_AUTO_ACK_MY_JOB = "ENABLE_AUTO_ACK_MY_JOB";
    private static final String IS_OFFLINE_MODE = "IS_OFFLINE_MODE";
    private static final String IS_CLICK_PANIC = "IS_CLICK_PANIC";


    /**
     * Each of the six guest-history ranges is saved as its own boolean. setGuestHistoryConfig
     * writes all six together and getGuestHistoryConfig reads all six together.
     */
    private static final String GUEST_HISTORY_D1 = "GUEST_HISTORY_D1";
    private static final String GUEST_HISTORY_W1 = "GUEST_HISTORY_W1";
    private static final String GUEST_HISTORY_M1 = "GUEST_HISTORY_M1";
    private static final String GUEST_HISTORY_M3 = "GUEST_HISTORY_M3";
    private static final String GUEST_HISTORY_M6 = "GUEST_HISTORY_M6";
    private static final String GUEST_HISTORY_Y1 = "GUEST_HISTORY_Y1";

    /**
     * Both intervals are kept as plain ints. The getters below supply the default when a key is
     * absent.
     */
    private static final String JOB_PULLING_INTERVAL = "JOB_PULLING_INTERVAL";
    private static final String MSG_PULLING_INTERVAL = "MSG_PULLING_INTERVAL";
    private static final String FIRST_LAUNCH_AFTER_INSTALL = "FIRST_LAUNCHA_AFTER_INSTALL";

    /**
     * These keys mirror DBSessionContext fields. The password, token, user id, user name and full
     * name keys are written only to the secure store, and the remaining keys only to the plain
     * file.
     */
    private static final String SESSION_LOGIN = "session_login";
    private static final String SESSION_REMEMBER = "session_remember";
    private static final String SESSION_PASSWORD = "session_password";
    private static final String SESSION_NEW_MESSAGE = "session_new_message";
    private static final String SESSION_MSG_COUNT = "session_msg_count";
    private static final String SESSION_MINIBAR = "session_minibar";
    private static final String SESSION_TOKEN = "session_token";
    private static final String SESSION_USER_ID = "session_user_id";
    private static final String SESSION_FAVORITE = "session_favorite";
    private static final String SESSION_ROOM_STATUS = "session_room_status";
    private static final String SESSION_GUEST_REQUEST = "session_guest_request";
    private static final String SESSION_NON_GUEST_REQUEST = "session_non_guest_request";
    private static final String SESSION_NEW_REQUEST = "session_new_request";
    private static final String SESSION_GUEST_DETAIL = "session_guest_detail";
    private static final String SESSION_INTER_DEPARTMENT = "session_inter_department";
    private static final String SESSION_VIEW_MESSAGE = "session_view_message";
    private static final String SESSION_JOB_SEARCH = "session_job_search";
    private static final String MCONNECT_JOB_STATUS = "mCONNECT_JOB_STATUS";
    private static final String MCONNECT_ENABLED_JOB_STATUS = "mCONNECT_ENABLED_JOB_STATUS";
    private static final String SESSION_VIEW_JOB = "session_view_job";
    private static final String SESSION_USER_NAME = "session_user_name";
    private static final String SESSION_NAME = "session_name";
    private static final String SESSION_LOCALE_LANGUAGE = "session_locale_language";
    private static final String SESSION_LOCALE_COUNTRY = "session_locale_country";
    private static final String  SESSION_GUEST_REQUEST_API= "SESSION_GUEST_REQUEST_API";
    private static final String  SESSION_NON_GUEST_REQUEST_API= "SESSION_NON_GUEST_REQUEST_API";
    private static final String  DATE_TIME_FORMAT= "DATE_TIME_FORMAT";
    /**
     * Public and stored as ints by the typed setters here. Code that reads them through the
     * generic methods must use the int overload of getConfigValue, because the boolean overload
     * would throw ClassCastException for these keys.
     */
    public static final String  M_CONNECT_ENABLE_ALL_DEPARTMENT = "mCONNECT_ENABLE_SEARCH_ALL_DEPARTMENT_JOB";
    public static final String  M_CONNECT_QR_CLOSE_GUEST_JOB= "mCONNECT_QR_CODE_CLOSE_GUEST_JOB";
    public static final String  M_CONNECT_QR_CLOSE_NONGUEST_JOB= "mCONNECT_QR_CODE_CLOSE_NONGUEST_JOB";
    public static final String  M_CONNECT_QR_CLOSE_INTER_JOB= "mCONNECT_QR_CODE_CLOSE_INTERDEPARTMENT_JOB";
    public static final String  M_CONNECT_QR_CLOSE_PM_JOB= "mCONNECT_QR_CODE_CLOSE_PM_JOB";

    private static final String  M_CONNECT_ENABLE_PTT= "mCONNECT_ENABLE_PTT";
    private static final String  M_CONNECT_ENABLE_ENGINEERING_REQUEST= "mCONNECT_ENABLE_ENGINEERINGREQUEST";
    private static final String  M_CONNECT_ENABLE_ENGINEERING= "mCONNECT_ENABLE_MENGINEERING";
    private static final String  ALLOW_JOB_EDIT_AFTER_COMPLETED= "ALLOW_JOB_EDIT_AFTER_COMPLETED";
    private static final String  ALLOW_JOB_INSPECTION_AFTER_COMPLETED= "ALLOW_JOB_INSPECTION_AFTER_COMPLETED";


    private static final String  ENABLE_CONNECT_PLUS= "ENABLE_CONNECT_PLUS";

    private static final String  ENABLE_DEBUG_MODE="ENABLE_DEBUG_MODE";

    private static final String  mCONNECT_MAX_PHOTO_ALLOWED_CREATING_JOB="mCONNECT_MAX_PHOTO_ALLOWED_CREATING_JOB";
    private static final String  mCONNECT_MAX_PHOTO_ALLOWED_COMPLETING_JOB="mCONNECT_MAX_PHOTO_ALLOWED_COMPLETING_JOB";
    private static final String PUSH_TOKEN = "PUSH_TOKEN";
    private static final String IS_UPDATED_TOKEN = "IS_UPDATED_TOKEN";

    /**
     * Public. No method in this class reads or writes these two keys.
     */
    public static final String CHECK_NEW_VERSION_CONFIG = "CHECK_NEW_VERSION_CONFIG";
    public static final String CHECK_NEW_VERSION_CONFIG_PAUSED = "CHECK_NEW_VERSION_CONFIG_PAUSED";

    private static final String M_CONNECT_QRCODE = "M_CONNECT_QRCODE";
    private static final String M_CONNECT_MINIBAR_POSTING_TYPE = "mCONNECT_MINIBAR_POSTING_TYPE";
    private static final String M_EN_RE_ASSIGN_RUNNER = "M_EN_RE_ASSIGN_RUNNER";
    private static final String CONDITION_LIST = "CONDITION_LIST";
    private static final String M_EN_USER_TYPE = "M_EN_USER_TYPE";
    private static final String M_EN_USER_DEPARTMENT = "M_EN_USER_DEPARTMENT";

    /**
     * Cache shared by saveLocale and getLocale. Once it is set, getLocale returns it without
     * reading storage.
     */
    private static Locale locale;
    /**
     * Every plain key in the class goes through this one private file. The platform caches
     * SharedPreferences instances per file name, so repeated calls return the same object rather
     * than reloading the file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("preference.data", Context.MODE_PRIVATE);
    }

    /**
     * Created on the first getSecurePrefs call and reused for the rest of the process. Its key
     * material comes from a string resource.
     */
    private static SecurePreferences sSecuredPref;
    private static SecurePreferences getSecurePrefs(Context context) {
        if(sSecuredPref == null){
            sSecuredPref = new SecurePreferences(context, "spref",
                    context.getResources().getString(R.string.secure_pref_key),
                    false);
        }
        return sSecuredPref;
    }

    /**
     * Writes every field of the DBConfigContext through one editor and a single commit, so the
     * stored set changes as one batch. The panic-related fields use literal key names instead of
     * constants, and the same literals must be used in getConfigPrefs.
     */
    public static void saveConfigPrefs(Context context, DBConfigContext mConfig){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putString(CONFIG_PROP_ID, mConfig.getPropertyId());
        editor.putString(CONFIG_SERVICE_TYPE, mConfig.getServiceType());
        editor.putString(CONFIG_SERVICE_URL, mConfig.getServiceUrl());
        editor.putString(CONFIG_PULL_PERIOD, mConfig.getPullPeriod());
        editor.putString(CONFIG_VIBRATE, mConfig.getVibrate());
        editor.putString(CONFIG_AUTOACK, mConfig.getAutoAck());

        editor.putString("PanicCallContactNumber", mConfig.getPanicCallContactNumber());
        editor.putBoolean("EnableOnLoginPage", mConfig.isEnableOnLoginPage());
        editor.putBoolean("EnableOnMainPage", mConfig.isEnableOnMainPage());
        editor.putBoolean("EnablePanicCall", mConfig.isEnablePanicCall());
        editor.putBoolean("EnablePanicJob", mConfig.isEnablePanicJob());
        editor.putBoolean("EnablePanicButtonSiren", mConfig.isEnablePanicButtonSiren());
        editor.putBoolean("AppUpdate", mConfig.isAppUpdate());


        // commit writes synchronously and returns a success flag. That flag is not checked here,
        // and the same holds for every setter below.
        editor.commit();
    }

    /**
     * Builds a new DBConfigContext from stored values, with a literal default for each missing
     * key. On a never-configured device the property id is "-1" and the pull period is "60",
     * vibrate and auto-ack are the string "True", every panic option is false, and AppUpdate is
     * true.
     */
    public static DBConfigContext getConfigPrefs(Context context){
        SharedPreferences pref = getPrefs(context);

        DBConfigContext mConfig = new DBConfigContext();

        mConfig.setPropertyId(pref.getString(CONFIG_PROP_ID, "-1"));
        mConfig.setServiceType(pref.getString(CONFIG_SERVICE_TYPE, McEnums.ServiceType.ECONNECT.toString()));
        mConfig.setServiceUrl(pref.getString(CONFIG_SERVICE_URL, "http://203.0.113.10/Solutions/ConnectEngineering/WS/WS.asmx?action=ACTION_TOKEN_PLACEHOLDER"));
        mConfig.setPullPeriod(pref.getString(CONFIG_PULL_PERIOD, "60"));
        mConfig.setVibrate(pref.getString(CONFIG_VIBRATE, "True"));
        mConfig.setAutoAck(pref.getString(CONFIG_AUTOACK, "True"));

        mConfig.setPanicCallContactNumber(pref.getString("PanicCallContactNumber",""));
        mConfig.setEnablePanicJob(pref.getBoolean("EnablePanicJob",false));
        mConfig.setEnablePanicButtonSiren(pref.getBoolean("EnablePanicButtonSiren",false));
        mConfig.setEnablePanicCall(pref.getBoolean("EnablePanicCall",false));
        mConfig.setEnableOnMainPage(pref.getBoolean("EnableOnMainPage",false));
        mConfig.setEnableOnLoginPage(pref.getBoolean("EnableOnLoginPage",false));
        mConfig.setAppUpdate(pref.getBoolean("AppUpdate",true));
        return mConfig;
    }

    /**
     * Sets the in-memory cache before persisting, so a getLocale call that follows returns the new
     * value at once. It uses the application-wide context, which is why it needs no Context
     * argument. l must be non-null because its getters are called.
     */
    public static void saveLocale(Locale l){
        locale = l;
        SharedPreferences.Editor editor = McApplication.application.getSharedPreferences("preference.data", Context.MODE_PRIVATE).edit();
        editor.putString(SESSION_LOCALE_COUNTRY, l.getCountry());
        editor.putString(SESSION_LOCALE_LANGUAGE, l.getLanguage());
        editor.commit();
    }

    /**
     * Serves the cached Locale when there is one. Otherwise it rebuilds the Locale from the stored
     * language and country and caches it. With no stored language it falls back to Locale.US; with
     * language "fr" and country "FR" it yields fr_FR.
     */
    public static Locale getLocale(){

        if(locale != null){
            return locale;
        }

        SharedPreferences pref = McApplication.application.getSharedPreferences("preference.data", Context.MODE_PRIVATE);

        String country = pref.getString(SESSION_LOCALE_COUNTRY, null);
        String language = pref.getString(SESSION_LOCALE_LANGUAGE, null);

        Locale l = null;

        // Only the language decides whether the fallback is used. The country is not checked here.
        if(language == null) {
            l = Locale.US;
        } else {
            l = new Locale(language, country);
        }

        // Because the result is cached, a later change to the locale keys made without going
        // through saveLocale is not seen until the process restarts.
        locale = l;

        return locale;
    }

    /**
     * Saves a session in two parts. First, every boolean flag and the message count are committed
     * to the plain file. Then the five identity values are written one at a time to the secure
     * store. Since the plain commit happens first, an exception during a secure write leaves the
     * new flags stored next to whatever identity values were already there.
     */
    public static void saveSessionPrefs(Context context, DBSessionContext mSession){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        SecurePreferences securePref = getSecurePrefs(context);

        editor.putBoolean(SESSION_FAVORITE, mSession.getFavorite());
        editor.putBoolean(SESSION_GUEST_DETAIL, mSession.getGuestDetail());
        editor.putBoolean(SESSION_GUEST_REQUEST, mSession.getGuestReuqest());
        editor.putBoolean(SESSION_INTER_DEPARTMENT, mSession.getInterDepartmentRequest());
        editor.putBoolean(SESSION_JOB_SEARCH, mSession.getJobSearch());
        editor.putBoolean(SESSION_LOGIN, mSession.getLogin());
        editor.putInt(SESSION_MSG_COUNT, mSession.getMessageCount());
        editor.putBoolean(SESSION_MINIBAR, mSession.getMinibar());
        editor.putBoolean(SESSION_NEW_MESSAGE, mSession.getNewMessage());
        editor.putBoolean(SESSION_NEW_REQUEST, mSession.getNewRequest());
        editor.putBoolean(SESSION_NON_GUEST_REQUEST, mSession.getNonGuestRequest());
        editor.putBoolean(SESSION_REMEMBER, mSession.getRemember());
        editor.putBoolean(SESSION_ROOM_STATUS, mSession.getRoomStatus());
        editor.putBoolean(SESSION_VIEW_JOB, mSession.getMyJob());
        editor.putBoolean(SESSION_VIEW_MESSAGE,  mSession.getViewMessage());

        editor.commit();

        securePref.put(SESSION_PASSWORD,  mSession.getPassword());
        securePref.put(SESSION_TOKEN, mSession.getSessionToken());
        securePref.put(SESSION_USER_ID, mSession.getUserId());
        securePref.put(SESSION_USER_NAME, mSession.getUsername());
        securePref.put(SESSION_NAME, mSession.getFullname());
    }

    /**
     * Starts from a new DBSessionContext and uses that object's own getter values as the defaults.
     * Any flag that was never saved therefore keeps the entity's constructor default instead of a
     * literal chosen here. The identity strings are read from the secure store, and what it
     * returns for a missing key is decided by SecurePreferences.
     */
    public static DBSessionContext getSessionPrefs(Context context){
        SharedPreferences pref = getPrefs(context);

        DBSessionContext mSession = new DBSessionContext();
        SecurePreferences securePref = getSecurePrefs(context);

        mSession.setFavorite(pref.getBoolean(SESSION_FAVORITE, mSession.getFavorite()));
        mSession.setGuestDetail(pref.getBoolean(SESSION_GUEST_DETAIL, mSession.getGuestDetail()));
        mSession.setGuestReuqest(pref.getBoolean(SESSION_GUEST_REQUEST, mSession.getGuestReuqest()));
        mSession.setInterDepartmentRequest(pref.getBoolean(SESSION_INTER_DEPARTMENT, mSession.getInterDepartmentRequest()));
        mSession.setJobSearch(pref.getBoolean(SESSION_JOB_SEARCH, mSession.getJobSearch()));
        mSession.setLogin(pref.getBoolean(SESSION_LOGIN, mSession.getLogin()));
        mSession.setMessageCount(pref.getInt(SESSION_MSG_COUNT, mSession.getMessageCount()));
        mSession.setMinibar(pref.getBoolean(SESSION_MINIBAR, mSession.getMinibar()));
        mSession.setNewMessage(pref.getBoolean(SESSION_NEW_MESSAGE, mSession.getNewMessage()));
        mSession.setNewRequest(pref.getBoolean(SESSION_NEW_REQUEST, mSession.getNewRequest()));
        mSession.setNonGuestRequest(pref.getBoolean(SESSION_NON_GUEST_REQUEST, mSession.getNonGuestRequest()));
        mSession.setRemember(pref.getBoolean(SESSION_REMEMBER, mSession.getRemember()));
        mSession.setRoomStatus(pref.getBoolean(SESSION_ROOM_STATUS, mSession.getRoomStatus()));
        mSession.setMyJob(pref.getBoolean(SESSION_VIEW_JOB, mSession.getMyJob()));
        mSession.setMyMessage(pref.getBoolean(SESSION_VIEW_MESSAGE,  mSession.getViewMessage()));
        mSession.setPassword(securePref.getString(SESSION_PASSWORD));
        mSession.setSessionToken(securePref.getString(SESSION_TOKEN));
        mSession.setUserId(securePref.getString(SESSION_USER_ID));
        mSession.setUsername(securePref.getString(SESSION_USER_NAME));
        mSession.setFullname(securePref.getString(SESSION_NAME));

        return mSession;
    }

    /**
     * Updates McConstants.ENABLE_DEBUG_MODE for the running process before persisting. isDebugMode
     * reads only the stored value, not the static field, and returns false until a value has been
     * saved.
     */
    public static void setDebugMode(Context context, boolean debugMode){
        McConstants.ENABLE_DEBUG_MODE=debugMode;
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putBoolean(ENABLE_DEBUG_MODE, debugMode);
        editor.commit();
    }


    public static  boolean isDebugMode(Context context) {
        return getPrefs(context).getBoolean(ENABLE_DEBUG_MODE, false);
    }

    /**
     * Stored as a string. getHotelId returns "1" when nothing has been saved.
     */
    public static void setHotelId(Context context, String hotelId){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putString(CONFIG_HOTEL_ID, hotelId);
        editor.commit();
    }

    public static String getHotelId(Context context){
        return getPrefs(context).getString(CONFIG_HOTEL_ID, "1");
    }

    /**
     * getPhoneNumber returns null rather than an empty string when no number has been saved, so
     * callers have to handle null.
     */
    public static void setPhoneNumber(Context context, String phoneNumber){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putString(CONFIG_PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    public static String getPhoneNumber(Context context){
        return getPrefs(context).getString(CONFIG_PHONE_NUMBER, null);
    }


    /**
     * Kept as an int mode. getReAssignRunner returns 0 when unset.
     */
    public static void setReAssignRunner(Context context, int mode){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putInt(M_EN_RE_ASSIGN_RUNNER, mode);
        editor.commit();
    }

    public static int getReAssignRunner(Context context){
        return getPrefs(context).getInt(M_EN_RE_ASSIGN_RUNNER, 0);
    }
    /**
     * The condition list is stored as one opaque string; its content is not parsed or checked
     * here. It reads as an empty string when unset.
     */
    public static void setConditionList(Context context, String conditionList){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putString(CONDITION_LIST, conditionList);
        editor.commit();
    }
    public static String getConditionList(Context context){
        return getPrefs(context).getString(CONDITION_LIST, "");
    }

    /**
     * User type and user department follow the same pattern: raw strings with an empty-string
     * default.
     */
    public static void setUserType(Context context, String userType){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putString(M_EN_USER_TYPE, userType);
        editor.commit();
    }
    public static String getUserType(Context context){
        return getPrefs(context).getString(M_EN_USER_TYPE, "");
    }


    public static void setUserDepartMent(Context context, String userDepartMent){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putString(M_EN_USER_DEPARTMENT, userDepartMent);
        editor.commit();
    }
    public static String getUserDepartMent(Context context){
        return getPrefs(context).getString(M_EN_USER_DEPARTMENT, "");
    }

    /**
     * This setting defaults to true when unset, unlike most boolean flags in this class, which
     * default to false.
     */
    public static void setEnableSoundWifiCheck(Context context, boolean isEnableSoundWifi){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putBoolean(ENABLE_SOUND_WIFI_CHECK, isEnableSoundWifi);
        editor.commit();
    }
    public static boolean isEnableSoundWifiCheck(Context context){
        return getPrefs(context).getBoolean(ENABLE_SOUND_WIFI_CHECK,true);
    }

    /**
     * The sound choice is stored as an int index, not a resource or URI.
     */
    public static void setNotificationSound(Context context, int notificationSound){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putInt(NOTIFICATION_SOUND, notificationSound);
        editor.commit();
    }
    //0-default
    public static int getNotificationSound(Context context){
        return getPrefs(context).getInt(NOTIFICATION_SOUND,0);
    }


    /**
     * Read back through isEnableVibration, which also defaults to true when unset.
     */
    public static void setEnableVibration(Context context, boolean isEnableVibration){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putBoolean(ENABLE_VIBRATION, isEnableVibration);
        editor.commit();
    }

    /**
     * Reads only the stored flag and ignores McConstants.OFFLINE_MODE, which setOfflineMode
     * updates alongside it.
     */
    public static boolean isOfflineMode(Context context){
        return getPrefs(context).getBoolean(IS_OFFLINE_MODE,false);
    }

    /**
     * Works like setDebugMode. It copies the value into McConstants.OFFLINE_MODE for the current
     * process, then commits it for later launches.
     */
    public static void setOfflineMode(Context context, boolean offlineMode){
        McConstants.OFFLINE_MODE=offlineMode;
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putBoolean(IS_OFFLINE_MODE, offlineMode);
        editor.commit();
    }

    /**
     * Panic-click flag. It is false until set.
     */
    public static boolean isClickPanic(Context context){
        return getPrefs(context).getBoolean(IS_CLICK_PANIC,false);
    }

    public static void setClickPanic(Context context, boolean clickPanic){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putBoolean(IS_CLICK_PANIC, clickPanic);
        editor.commit();
    }

    public static boolean isEnableVibration(Context context){
        return getPrefs(context).getBoolean(ENABLE_VIBRATION,true);
    }

    /**
     * Both auto-acknowledge switches default to false. They are stored under their own keys,
     * separate from the AutoAck string that saveConfigPrefs writes.
     */
    public static void setAutoAckMsg(Context context, boolean isAutoAckMsg){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putBoolean(ENABLE_AUTO_ACK_MSG, isAutoAckMsg);
        editor.commit();
    }
    public static boolean isAutoAckMsg(Context context){
        return getPrefs(context).getBoolean(ENABLE_AUTO_ACK_MSG,false);
    }


    public static void setAutoAckMyJob(Context context, boolean isAutoAckMyJob){
        SharedPreferences.Editor editor= getPrefs(context).edit();
        editor.putBoolean(ENABLE_AUTO_ACK_MY_JOB, isAutoAckMyJob);
        editor.commit();
    }
    public static boolean isAutoAckMyJob(Context context){
        return getPrefs(context).getBoolean(ENABLE_AUTO_ACK_MY_JOB,false);
    }

    /**
     * A null config is replaced by a new GuestHistoryConfig, so whatever that constructor sets is
     * written. Passing null does not clear the six keys.
     */
    public static void setGuestHistoryConfig(Context c, GuestHistoryConfig config){

        if (config == null) {
            config = new GuestHistoryConfig();
        }

        SharedPreferences.Editor editor= getPrefs(c).edit();

        editor.putBoolean(GUEST_HISTORY_D1, config.isDay1());
        editor.putBoolean(GUEST_HISTORY_W1, config.isWeek1());
        editor.putBoolean(GUEST_HISTORY_M1, config.isMonth1());

        editor.putBoolean(GUEST_HISTORY_M3, config.isMonth3());
        editor.putBoolean(GUEST_HISTORY_M6, config.isMonth6());
        editor.putBoolean(GUEST_HISTORY_Y1, config.isYear1());


        editor.commit();
    }

    /**
     * Every range reads false when its key is absent, whatever GuestHistoryConfig's constructor
     * would set. A null config saved and then loaded can therefore come back different if that
     * constructor sets any range to true.
     */
    public static GuestHistoryConfig getGuestHistoryConfig(Context c){

        SharedPreferences pref = getPrefs(c);

        GuestHistoryConfig config = new GuestHistoryConfig();

        config.setDay1(pref.getBoolean(GUEST_HISTORY_D1,false));
        config.setWeek1(pref.getBoolean(GUEST_HISTORY_W1,false));
        config.setMonth1(pref.getBoolean(GUEST_HISTORY_M1,false));

        config.setMonth3(pref.getBoolean(GUEST_HISTORY_M3,false));
        config.setMonth6(pref.getBoolean(GUEST_HISTORY_M6,false));
        config.setYear1(pref.getBoolean(GUEST_HISTORY_Y1,false));

        return config;
    }

    /**
     * Stores the job polling interval exactly as given. No range check is made, so zero or
     * negative values are kept as they are.
     */
    public static void setJobPullingInterval(Context c, int jobPullingInterval){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(JOB_PULLING_INTERVAL, jobPullingInterval);
        editor.commit();
    }
    public static int getJobPullingInterval(Context c){
        return getPrefs(c).getInt(JOB_PULLING_INTERVAL, 60); // 60s
    }


    /**
     * The message interval uses its own key and defaults to 120, double the job interval's default
     * of 60.
     */
    public static void setMsgPullingInterval(Context c, int msgPullingInterval){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(MSG_PULLING_INTERVAL, msgPullingInterval);
        editor.commit();
    }
    public static int getMsgPullingInterval(Context c){
        return getPrefs(c).getInt(MSG_PULLING_INTERVAL, 120); // 120s
    }

    /**
     * isFirstLaunchAfterInstall stays true until this method commits false. A fresh install, or an
     * install with cleared app data, therefore reports a first launch.
     */
    public static void setFirstLaunchAfterInstall(Context c, boolean val){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean(FIRST_LAUNCH_AFTER_INSTALL, val);
        editor.commit();
    }
    public static boolean isFirstLaunchAfterInstall(Context c){
        return getPrefs(c).getBoolean(FIRST_LAUNCH_AFTER_INSTALL, true); // 1 for first time
    }

    /**
     * The four date and time setters store pattern strings without checking them. A pattern is
     * only checked when some code formats with it.
     */
    public static void setShortDateFormat(Context c, String dateFormat){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(SHORT_DATE_FORMAT, dateFormat);
        editor.commit();
    }
    public static String getShortDateFormat(Context c){
        return getPrefs(c).getString(SHORT_DATE_FORMAT, "dd-MMM");
    }


    /**
     * The short date-time pattern defaults to day, abbreviated month, hour and minute, with no
     * year.
     */
    public static void setShortDateTimeFormat(Context c, String shortFormat){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(SHORT_DATE_TIME_FORMAT, shortFormat);
        editor.commit();
    }
    public static String getShortDateTimeFormat(Context c){
        return getPrefs(c).getString(SHORT_DATE_TIME_FORMAT, "dd-MMM HH:mm");
    }


    /**
     * The full date pattern falls back to its default whenever nothing has been saved.
     */
    public static void setDateFormat(Context c, String dateFormat){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(DATE_FORMAT, dateFormat);
        editor.commit();
    }
    public static String getDateFormat(Context c){
        return getPrefs(c).getString(DATE_FORMAT, "dd-MMM-yyy");
    }



    /**
     * Stores the login time as epoch milliseconds from Date.getTime, so timeLogin must be
     * non-null. getTimeLogin returns 0 when no login has been recorded.
     */
    public static void setTimeLogin(Context c, Date timeLogin){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putLong(LOGGED_IN_TIME, timeLogin.getTime());
        editor.commit();
    }
    public static long getTimeLogin(Context c){
        return getPrefs(c).getLong(LOGGED_IN_TIME, 0);
    }


    /**
     * The enum is stored as its toString text and read back with valueOf. valueOf throws
     * IllegalArgumentException when the text is not exactly a constant name. When unset, the
     * default comes from ConfigActivity.DEFAULT_SERVICE_TYPE.
     */
    public static void setSettingServiceType(Context c, McEnums.ServiceType serviceType){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(SETTING_SERVICE_TYPE, serviceType.toString());
        editor.commit();
    }
    public static McEnums.ServiceType getSettingServiceType(Context c){
        String value = getPrefs(c).getString(SETTING_SERVICE_TYPE, ConfigActivity.DEFAULT_SERVICE_TYPE.toString());
        return McEnums.ServiceType.valueOf(value);
    }


    /**
     * The full date-time pattern defaults to an ISO-like year-month-day form with seconds.
     */
    public static void setDateTimeFormat(Context c, String dateTimeFormat){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(DATE_TIME_FORMAT, dateTimeFormat);
        editor.commit();
    }
    public static String getDateTimeFormat(Context c){
        return getPrefs(c).getString(DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Stores a time-zone id string, with "UTC" as the default. The value is not checked here.
     */
    public static void setTimeZone(Context c, String timeZone){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(TIME_ZONE_FORMAT, timeZone);
        editor.commit();
    }
    public static String getTimeZone(Context c){
        return getPrefs(c).getString(TIME_ZONE_FORMAT, "UTC");
    }

    /**
     * Uses the literal key "TIMEOUT". getTimeout must read that same literal.
     */
    public static void setTimeout(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt("TIMEOUT", value);
        editor.commit();
    }

    /**
     * A null context returns the default of 15 without touching storage, so this can be called
     * before any Context is available.
     */
    public static int getTimeout(Context c){
        if (c == null) {
            return 15;
        }
        return getPrefs(c).getInt("TIMEOUT", 15);
    }


    /**
     * The feature switches from here down are stored as ints exactly as given. Each getter returns
     * 0 when its key is absent.
     */
    public static void setMinibarType(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_MINIBAR_POSTING_TYPE, value);
        editor.commit();
    }

    public static void setEnablePTT(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_ENABLE_PTT, value);
        editor.commit();
    }

    public static void setEnableEngReq(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_ENABLE_ENGINEERING_REQUEST, value);
        editor.commit();
    }

    public static void setEnableEng(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_ENABLE_ENGINEERING, value);
        editor.commit();
    }

    public static void setEnableAllDepart(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_ENABLE_ALL_DEPARTMENT, value);
        editor.commit();
    }

    /**
     * The four QR close-job switches use the public keys declared above, so they can also be
     * reached through the int overload of getConfigValue.
     */
    public static void setmConnectQrCloseGuestJob(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_QR_CLOSE_GUEST_JOB, value);
        editor.commit();
    }

    public static void setmConnectQrCloseNonguestJob(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_QR_CLOSE_NONGUEST_JOB, value);
        editor.commit();
    }

    public static void setmConnectQrCloseInterJob(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_QR_CLOSE_INTER_JOB, value);
        editor.commit();
    }

    public static void setmConnectQrClosePMJob(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(M_CONNECT_QR_CLOSE_PM_JOB, value);
        editor.commit();
    }

    /**
     * Reads 0 when the all-department switch has never been set.
     */
    public static int getEnableAllDepart(Context c){
        return getPrefs(c).getInt(M_CONNECT_ENABLE_ALL_DEPARTMENT,0);
    }

    public static int getmConnectQrCloseGuestJob(Context c){
        return getPrefs(c).getInt(M_CONNECT_QR_CLOSE_GUEST_JOB,0);
    }

    public static int getmConnectQrCloseNonguestJob(Context c){
        return getPrefs(c).getInt(M_CONNECT_QR_CLOSE_NONGUEST_JOB,0);
    }

    public static int getmConnectQrCloseInterJob(Context c){
        return getPrefs(c).getInt(M_CONNECT_QR_CLOSE_INTER_JOB,0);
    }

    public static int getmConnectQrClosePmJob(Context c){
        return getPrefs(c).getInt(M_CONNECT_QR_CLOSE_PM_JOB,0);
    }

    /**
     * Minibar posting type and the three switches that follow all default to 0.
     */
    public static int getMinibarType(Context c){
        return getPrefs(c).getInt(M_CONNECT_MINIBAR_POSTING_TYPE,0);
    }


    public static int getEnablePTT(Context c){
        return getPrefs(c).getInt(M_CONNECT_ENABLE_PTT,0);
    }

    public static int getEnableEngReq(Context c){
        return getPrefs(c).getInt(M_CONNECT_ENABLE_ENGINEERING_REQUEST,0);
    }

    public static int getEnableEng(Context c){
        return getPrefs(c).getInt(M_CONNECT_ENABLE_ENGINEERING,0);
    }


    /**
     * Completed-job edit and inspection permissions are ints, each defaulting to 0.
     */
    public static void setAllowJobEditAfterCompleted(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(ALLOW_JOB_EDIT_AFTER_COMPLETED, value);
        editor.commit();
    }

    public static int getAllowJobEditAfterCompleted(Context c){
        return getPrefs(c).getInt(ALLOW_JOB_EDIT_AFTER_COMPLETED,0);
    }

    public static void setAllowJobInspectionAfterCompleted(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(ALLOW_JOB_INSPECTION_AFTER_COMPLETED, value);
        editor.commit();
    }

    public static int getAllowJobInspectionAfterCompleted(Context c){
        return getPrefs(c).getInt(ALLOW_JOB_INSPECTION_AFTER_COMPLETED,0);
    }


    /**
     * Converts the int into a stored boolean: 0 stores false, and any other value (1, 2 or -1)
     * stores true. Callers must read it back through the boolean getter.
     */
    public static void setEnableGuestRequestReq(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean(SESSION_GUEST_REQUEST_API, value==0 ? false: true);
        editor.commit();
    }

    /**
     * Same conversion as the guest version, under the non-guest key.
     */
    public static void setEnableNonGuestRequestReq(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean(SESSION_NON_GUEST_REQUEST_API, (value == 0 ? false : true));
        editor.commit();
    }


    /**
     * Same int-to-boolean conversion. getEnableConnectPlus reads false when unset.
     */
    public static void setEnableConnectPlus(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean(ENABLE_CONNECT_PLUS, (value == 0 ? false : true));
        editor.commit();
    }


    /**
     * Defaults to true when unset, unlike the non-guest and Connect Plus flags, which default to
     * false.
     */
    public static boolean getEnableGuestRequestReq(Context c){
        return getPrefs(c).getBoolean(SESSION_GUEST_REQUEST_API,true);
    }


    public static boolean getEnableNonGuestRequestReq(Context c){
        return getPrefs(c).getBoolean(SESSION_NON_GUEST_REQUEST_API,false);
    }

    public static boolean getEnableConnectPlus(Context c){
        return getPrefs(c).getBoolean(ENABLE_CONNECT_PLUS,false);
    }

    /**
     * The QR-code switches from here on use literal key names and each defaults to false. Each
     * setter and getter pair must keep its literal string identical.
     */
    public static void setQRCodeLogin(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_LOGIN", value);
        editor.commit();
    }

    public static boolean getQRCodeLogin(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_LOGIN",false);
    }

    public static void setQRCodeLogout(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_LOGOUT", value);
        editor.commit();
    }

    public static boolean getQRCodeLogout(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_LOGOUT",false);
    }

    public static void setQRCodeLicenseRegistration(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_LICENSE_REGISTRATION", value);
        editor.commit();
    }

    public static boolean getQRCodeLicenseRegistration(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_LICENSE_REGISTRATION",false);
    }

    public static void setQRCodeSearchJob(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_SEARCH_JOB", value);
        editor.commit();
    }

    public static boolean getQRCodeSearchJob(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_SEARCH_JOB",false);
    }

    public static void setQRCodeGuestDetail(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_GUEST_DETAIL", value);
        editor.commit();
    }

    public static boolean getQRCodeGuestDetail(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_GUEST_DETAIL",false);
    }

    public static void setQRCodeNewRequest(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_NEW_REQUEST", value);
        editor.commit();
    }

    public static boolean getQRCodeNewRequest(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_NEW_REQUEST",false);
    }

    public static void setQRCodeRoomStatus(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_ROOM_STATUS", value);
        editor.commit();
    }

    public static boolean getQRCodeRoomStatus(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_ROOM_STATUS",false);
    }


    public static void setQRCodeMinibar(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean("mCONNECT_QR_CODE_MINIBAR", value);
        editor.commit();
    }

    /**
     * The job-status switch is a boolean. The enabled job statuses are kept separately as one raw
     * string that defaults to empty.
     */
    public static void setConnectJobStatus(Context c, boolean value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean(MCONNECT_JOB_STATUS, value);
        editor.commit();
    }

    public static void setEnabledJobStatus(Context c, String value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(MCONNECT_ENABLED_JOB_STATUS, value);
        editor.commit();
    }


    public static String getEnabledJobStatus(Context c ){
        return getPrefs(c).getString(MCONNECT_ENABLED_JOB_STATUS,"");
    }


    public static boolean getQRCodeMinibar(Context c){
        return getPrefs(c).getBoolean("mCONNECT_QR_CODE_MINIBAR",false);
    }

    public static boolean getConnectJobStatus(Context c){
        return getPrefs(c).getBoolean(MCONNECT_JOB_STATUS,false);
    }


    /**
     * Kept under its own key and never derived from the saved Locale, so the two can hold
     * different languages. The getter defaults to "en_US".
     */
    public static void setLanguageCode(Context c, String languageCode){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("MC_LANGUAGE_CODE", languageCode);
        editor.commit();
    }

    /**
     * Engineering department id. It reads 0 when unset.
     */
    public static int getEnDeptId(Context c){
        return getPrefs(c).getInt("ENGINEERING_DEPARTMENT_ID", 0);
    }

    public static void setEnDeptId(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt("ENGINEERING_DEPARTMENT_ID", value);
        editor.commit();
    }

    public static String getLanguageCode(Context c){
        return getPrefs(c).getString("MC_LANGUAGE_CODE", "en_US");
    }

    /**
     * Parses the stored text into a new JSONArray on every call. Text that is not a JSON array
     * makes the JSONArray constructor throw JSONException, which is passed on to the caller.
     */
    public static JSONArray getRoomStatus(Context c) throws JSONException{

        String response = getPrefs(c).getString("MC_ROOM_STATUS", "0");

        if(response != null) return new JSONArray(response);

        return null;
    }

    /**
     * Stores the array's serialized text, so ary must be non-null. Each call replaces the whole
     * stored array.
     */
    public static void setRoomStatus(Context c, JSONArray ary){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("MC_ROOM_STATUS", ary.toString());
        editor.commit();
    }


    /**
     * The room-status message is a plain string and defaults to empty.
     */
    public static void setRoomStatusMsg(Context c, String value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("MC_ROOM_STATUS_MSG", value);
        editor.commit();
    }

    public static String getRoomStatusMsg(Context c) {
        return getPrefs(c).getString("MC_ROOM_STATUS_MSG", "");
    }

    /**
     * Works like getRoomStatus but builds a JSONObject. Stored text that is not a JSON object
     * throws JSONException.
     */
    public static JSONObject getCurrentTranslate(Context c) throws JSONException{

        String response = getPrefs(c).getString("MC_CURRENT_TRANSLATE", "0");

        if(response != null) return new JSONObject(response);

        return null;
    }

    /**
     * Saves the whole translation object as text, so obj must be non-null. Each call replaces the
     * previous object.
     */
    public static void setCurrentTranslate(Context c, JSONObject obj){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("MC_CURRENT_TRANSLATE", obj.toString());
        editor.commit();
    }


    /**
     * Photo limits are stored exactly as given. The creating-job limit defaults to 3 and the
     * completing-job limit to 0.
     */
    public static void setMaxPhotoAllowedCreatingJob(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(mCONNECT_MAX_PHOTO_ALLOWED_CREATING_JOB, value);
        editor.commit();
    }

    public static  int getMaxPhotoAllowedCreatingJob(Context c){
        return getPrefs(c).getInt(mCONNECT_MAX_PHOTO_ALLOWED_CREATING_JOB, 3);
    }


    public static void setMaxPhotoAllowedCompletingJob(Context c, int value){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(mCONNECT_MAX_PHOTO_ALLOWED_COMPLETING_JOB, value);
        editor.commit();
    }

    public static  int getMaxPhotoAllowedCompletingJob(Context c){
        return getPrefs(c).getInt(mCONNECT_MAX_PHOTO_ALLOWED_COMPLETING_JOB, 0);
    }

    /**
     * Generic int overload for a key chosen by the caller. SharedPreferences throws
     * ClassCastException when a key is read with a different type than it was written with, so
     * each key must be used with only one of the two overloads.
     */
    public static void setConfigValue(Context c, String Key, int value){

        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putInt(Key,value);
        editor.commit();
    }

    public static  int getConfigValue(Context c, String Key, int defValue){
        return getPrefs(c).getInt(Key,defValue);
    }


    /**
     * Boolean counterpart of the generic setter, under the same rule that a key keeps a single
     * type.
     */
    public static void setConfigValue(Context c, String Key, boolean value){

        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean(Key,value);
        editor.commit();
    }

    public static  boolean getConfigValue(Context c, String Key, boolean defValue){
        return getPrefs(c).getBoolean(Key,defValue);
    }

    /**
     * getPushToken returns null until a token has been saved. IS_UPDATED_TOKEN is tracked
     * separately and defaults to false.
     */
    public static void setPushToken(Context c, String tkn){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString(PUSH_TOKEN, tkn);
        editor.commit();
    }
    public static  String getPushToken(Context c){
        return getPrefs(c).getString(PUSH_TOKEN, null);
    }

    public static void setUpdatedToken(Context c, boolean isUpdated){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putBoolean(IS_UPDATED_TOKEN, isUpdated);
        editor.commit();
    }
    public static  boolean isUpdatedToken(Context c){
        return getPrefs(c).getBoolean(IS_UPDATED_TOKEN, false);
    }

    /**
     * Stored as plain strings in the same file as the other settings. Both this value and the one
     * below default to an empty string.
     */
    public static void setDesExtendedSecretKey(Context c, String sk){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("DESK", sk);
        editor.commit();
    }
    public static  String getDesExtendedSecretKey(Context c){
        return getPrefs(c).getString("DESK", "");
    }


    public static void setDesExtendedInitializationVector(Context c, String iv){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("DEIV", iv);
        editor.commit();
    }
    public static  String getDesExtendedInitializationVector(Context c){
        return getPrefs(c).getString("DEIV", "");
    }

    /**
     * Stored under the literal key "UserId" in the plain file. It is separate from the session
     * user id that saveSessionPrefs writes to the secure store, and the two are not kept in sync.
     */
    public static void setUserId(Context c, String userId){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("UserId", userId);
        editor.commit();
    }

    public static  String getUserId(Context c){
        return getPrefs(c).getString("UserId", "");
    }


    /**
     * The stored value is whatever AES.enscryptNew returns, and getPassword passes the stored text
     * through AES.descryptNew. It is separate from the session password held in the secure store.
     */
    public static void setPassword(Context c, String pwd ){
        SharedPreferences.Editor editor= getPrefs(c).edit();
        editor.putString("Password", AES.enscryptNew(c,pwd));
        editor.commit();
    }

    public static String getPassword(Context c) {
        return AES.descryptNew(c,getPrefs(c).getString("Password", ""));
    }

}
