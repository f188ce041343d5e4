/*
 * Wraps Android SharedPreferences in static getters and setters for settings, login data and the
 * last known coordinates of each device. Most values live in one private preference file, which
 * getPreferenceByName and getAppPreference both open. Per-device latitude and longitude go to a
 * second file, opened by getAppPreferences. Every writer edits and then calls apply(), so later
 * reads in this process see the value at once while the disk write runs in the background. Readers
 * return a fixed default when a key is absent: null for strings, false for flags, 0 for dates and
 * coordinates, and 10 for the refresh interval.
 */
package com.prideria.dssd.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    /**
     * These are suffixes added to a device number to build keys in the coordinate file. They are
     * not keys on their own.
     */
    public static final String LAT = "lat";
    public static final String LON = "lon";
    
    /**
     * Name of the main preference file. The refresh settings and all the keys declared below are
     * stored here.
     */
    private static final String APP_PREF = "com.dssd.htrack.pref";

    public static final String AUTO_REFRESH_SECOND = "auto_refresh_second";
    public static final String AUTO_REFRESH_ENABLED = "auto_refresh_enabled";

    /**
     * Opens the named file as private to the app. Called with APP_PREF, it returns the same file
     * as getAppPreference.
     */
    private static SharedPreferences getPreferenceByName(final Context context, final String pref) {

        return context.getSharedPreferences(pref, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }


    public static void saveAutoRefreshDataSecond(final Context context, int second) {

        SharedPreferences pref = getPreferenceByName(context, APP_PREF);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(AUTO_REFRESH_SECOND, second);
        editor.apply();
    }

    public static int getAutoRefreshSecond(final Context context) {

        // Returns 10 until saveAutoRefreshDataSecond has written a value.
        return getPreferenceByName(context, APP_PREF).getInt(AUTO_REFRESH_SECOND, 10);
    }


    public static void enableAutoRefreshData(final Context context, boolean enable) {

        SharedPreferences pref = getPreferenceByName(context, APP_PREF);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(AUTO_REFRESH_ENABLED, enable);
        editor.apply();
    }

    public static boolean isAutoRefreshEnabled(final Context context) {

        // Auto refresh reads as off until enableAutoRefreshData(context, true) has run.
        return getPreferenceByName(context, APP_PREF).getBoolean(AUTO_REFRESH_ENABLED, false);
    }


    private static final String GCM_ID = "a_s_gcm";
    private static final String OLD_GCM_ID = "a_s_oldGcm";
    private static final String NEW_GCM_ID = "a_s_newGcm";
    private static final String USER_ID = "a_s_userId";
    private static final String ALERT_ID = "a_s_alertId";
    private static final String PASSWORD = "a_s_password";
    private static final String IS_GCM_ID_STORED_ON_SERVER = "IS_GCM_ID_STORED_ON_SERVER";
    private static final String GEOFENCE_ID = "a_s_geofenceId";
    private static final String GEOFENCE_NAME = "a_s_geofenceName";
    private static final String VEHICLE_ID = "a_s_vehicle";
    private static final String OVERSPEED_LIMIT = "a_s_overSpeedLimit";
    private static final String EMAIL_ID = "a_s_emailId";
    private static final String MOBILE_NUMBER = "a_s_mobileNumber";
    private static final String ALERT_AT_IGNITION_ON = "a_b_alertAtIgnitionOn";
    private static final String ALERT_AT_IGNITION_OFF = "a_b_alertAtIgnitionOff";
    private static final String ALERT_AT_GEO_IN = "a_b_alertAtGeofenceIn";
    private static final String ALERT_AT_GEO_OUT = "a_b_alertAtGeofenceOut";
    private static final String ALERT_AT_AC_ON = "a_b_alertAtAcOn";
    private static final String ALERT_AT_AC_OFF = "a_b_alertAtAcOff";
    private static final String ALERT_BY_SMS = "a_b_alertBySms";
    private static final String ALERT_BY_EMAIL = "a_b_alertByEmail";
    private static final String ALERT_TYPE = "a_s_alertType";
    private static final String FROM_DATE = "a_s_fromDateTime";
    private static final String TO_DATE = "a_s_toDateTime";
    private static final String ACCOUNT_ID = "a_s_accountId";
    private static final String PARTNER_ID = "a_s_partnerId";
    private static final String DEVICE_ID = "a_s_deviceId";
    private static final String APIKEY_ID = "a_s_apiKeyId";
    private  static final String ASSETIDS="ASSETIDS";
    /**
     * Keys for the saved date range, which is stored as long values through putLong.
     */
    private static final String toDate = "todate";
    private static final String fromDate = "fromDate";
    private static final String SAVE_LOGIN = "save_login";


    private static final String REPORT_TYPE = "report_type";
    

    /**
     * AlertManager reads back the account, partner, device and API IDs saved here to build its
     * location request. Each getter returns null until its setter has run.
     */
    public static void  saveAccountId(final  Context context,String accountId)
    {
        putString(context,ACCOUNT_ID,accountId);
    }

    public  static String getAccountId(final  Context context)
    {
        return getAppPreference(context).getString(ACCOUNT_ID,null);
    }

    public static void  savePartnerId(final  Context context,String partnerId)
    {
        putString(context,PARTNER_ID,partnerId);
    }

    public static void saveGcmId(final Context context, String gcmId) {

        putString(context, GCM_ID, gcmId);
    }

    public static String getGcmId(final Context context) {

        return getAppPreference(context).getString(GCM_ID, null);
    }

    public static void saveReportType(final Context context, String reportType) {

        putString(context, REPORT_TYPE, reportType);
    }

    public static String getReportType(final Context context) {

        return getAppPreference(context).getString(REPORT_TYPE, null);
    }

    public static String getPartnerId(final  Context context)
    {
        return getAppPreference(context).getString(PARTNER_ID,null);
    }

    public static void saveUserId(final Context context,String usserId)
    {
        putString(context,USER_ID,usserId);
    }

    public static void saveAssetIds(final Context context,String assetid)
    {
        putString(context,ASSETIDS,assetid);
    }

    public static void saveDeviceId(final  Context context,String deviceId)
    {
        putString(context,DEVICE_ID,deviceId);
    }

    public static String getDeviceId(final Context context)
    {
        return getAppPreference(context).getString(DEVICE_ID,null);
    }

    public static void saveApiId(final Context context,String apiId)
    {
        putString(context,APIKEY_ID,apiId);
    }

    public  static String getApiId(final Context context)
    {
       return getAppPreference(context).getString(APIKEY_ID,null);
    }

    public static String getUserId(final  Context context)
    {
      return getAppPreference(context).getString(USER_ID,null);
    }

    public static  String getAssetIds(final Context context)
    {
       return getAppPreference(context).getString(ASSETIDS,null);
    }

    public static void saveFromDate(final Context context,Long fromDateValue)
    {
          putLong(context,fromDate,fromDateValue);
    }
    public static void saveLogin(final  Context context,boolean isCheck)
    {
        putBoolean(context,SAVE_LOGIN,isCheck);
    }

    public static boolean getLogin(final  Context context)
    {
       return getAppPreference(context).getBoolean(SAVE_LOGIN,false);
    }

    public static Long getFromDate(final Context context)
    {
        // Returns 0 when no from-date has been saved. The primitive result is boxed into a Long,
        // so the caller never receives null.
        return getAppPreference(context).getLong(fromDate,0);
    }

    public  static void saveToDate(final  Context context, Long toDateValue)
    {
        putLong(context,toDate,toDateValue);
    }

    public  static  Long getToDate(final  Context context)
    {
        return getAppPreference(context).getLong(toDate,0);
    }

    public static void savePasswordId(final Context context,String password)
    {
        putString(context,PASSWORD,password);
    }

    public static String getPasswordId(final Context context)
    {
        return getAppPreference(context).getString(PASSWORD,null);
    }

    /**
     * Passing a null value to the Android editor removes the key, so the matching getter then
     * returns its default of null.
     */
    public static void putString(final Context context, final String key,final String value) {

        SharedPreferences preferences = getAppPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The value must not be null. editor.putLong takes a primitive long, so unboxing a null Long
     * throws NullPointerException before anything is written.
     */
    public static void putLong(final Context context, final String key,final Long value) {

        SharedPreferences preferences = getAppPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(final Context context, final String key,final boolean value) {

        SharedPreferences preferences = getAppPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }



    /**
     * Public accessor for the main file, the same file that getPreferenceByName(context, APP_PREF)
     * opens.
     */
    public static SharedPreferences getAppPreference(final Context context) {

        return context.getSharedPreferences(APP_PREF, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    public static void setGcmIdStoredOnServer(final Context context, boolean value) {

        putBoolean(context, IS_GCM_ID_STORED_ON_SERVER, value);
    }

    public static boolean isGcmIdStoredOnServer(final Context context) {

        // Reads false until setGcmIdStoredOnServer(context, true) has run.
        return getAppPreference(context).getBoolean(IS_GCM_ID_STORED_ON_SERVER, false);
    }



    /**
     * Second preference file, kept apart from APP_PREF. It holds only the per-device coordinates
     * written by saveLatLon.
     */
    private static final String APP_DATA_PREF = "heuristicpref";

    /**
     * Note the plural name: this method opens the coordinate file, while getAppPreference
     * (singular) opens the main file. Calling the wrong one reads a different file.
     */
    public static SharedPreferences getAppPreferences(final Context context) {

        return context.getSharedPreferences(APP_DATA_PREF, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    /**
     * Stores both coordinates as decimal strings in one edit, so a single apply() writes the pair
     * together. For example, device "356" with lat 12.5 is stored under key "356lat" with value
     * "12.5".
     */
    public static void saveLatLon(final Context context, final String imeiNumber, double lat, double lon) {

        SharedPreferences pref = getAppPreferences(context);
        pref.edit().putString(getLatKey(imeiNumber), String.valueOf(lat))
                .putString(getLonKey(imeiNumber), String.valueOf(lon)).apply();
    }

    /**
     * The key is the device number followed by the suffix, with no separator between them.
     */
    private static String getLatKey(String imeiNumber) {

        return imeiNumber + LAT;
    }

    private static String getLonKey(String imeiNumber) {

        return imeiNumber + LON;
    }

    public static double getLat(final Context context, final String imeiNumber) {

        SharedPreferences pref = getAppPreferences(context);
        // An absent key yields "0", which parses to 0.0, so a result of 0.0 also covers a device
        // that was never saved.
        return Double.valueOf(pref.getString(getLatKey(imeiNumber), "0"));
    }

    public static double getLon(final Context context, final String imeiNumber) {

        SharedPreferences pref = getAppPreferences(context);
        return Double.valueOf(pref.getString(getLonKey(imeiNumber), "0"));
    }
}
