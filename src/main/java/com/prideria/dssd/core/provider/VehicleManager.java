/*
 * Fetches vehicle tracking data from several remote services and stores it through the
 * ContentResolver in the Vehicle, DetailReport and VehicleAlerts tables. Each fetch follows the
 * same path: build a SOAP envelope or a GET URL, read the reply as a string, parse it with
 * org.json, then upsert one ContentValues per record by running update with a key and inserting
 * when zero rows matched. The live-data helpers also write the shared static lat and lon, and
 * DetailReportStreming keeps its window state in static date fields. All calls block on network
 * I/O, so callers run them off the main thread. Report failures reach the user through toast(),
 * which posts to the main looper.
 */
package com.prideria.dssd.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.utils.HUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * All callable members are static. The static synchronized ones (updateFromMap,
 * loadLocationFromServer, getVehicleDetaildata, getGuruVehicleDetaildata,
 * getGuruLiveVehicleDetaildata, getHistorydata, getGuruHistorydata) share the class monitor, so at
 * most one of them runs at a time. loadLocationFromServer can still call updateFromMap while
 * holding that monitor, because Java monitors are reentrant.
 */
public class VehicleManager {

    Context mContext;
    public static List<LatLng> record;
    /**
     * lat and lon hold the most recent coordinates parsed by loadLocationFromServer,
     * getDetailDataJson, getGuruDetailDataJson or getGuruLiveDetailDataJson, whichever ran last.
     * They are process-wide, not per vehicle, and stay 0.0 until one of those methods gets far
     * enough to set them.
     */
    public static double lat=0.0,lon=0.0;
    public static List<Double> myListLat;
    public static List<Double> myListLon;

    /**
     * Only DetailReportStreming writes these date fields. They carry the current sampling window
     * from one loop pass to the next and keep the last window after the method returns. The string
     * forms use the yyyy-MM-dd HH:mm:ss pattern that goes into each request.
     */
    public static Date dateFromDate, dateToDate;
    public static Calendar calFromDate, calToDate;
    /**
     * Width in minutes of each window DetailReportStreming requests. With the value 5, a one-hour
     * range is split into twelve SOAP calls.
     */
    public static int sampleTime = 5;
    public static String strFromDate, strToDate;

/*******************************Saveing Data to Vehicle Table*****************************************/

    public static synchronized void updateFromMap(Context context,JSONObject vehicleLoc, Cursor data) throws Exception {

        // updateFromMap turns one server location object into a Vehicle row. The cursor must be
        // positioned on a row that has emei and name columns, because both are read below. Null
        // JSON fields become 0 or "". A timestamp that does not match the expected pattern throws
        // ParseException out of the method before any row is written.
        String mAddress = "";
        // A null coordinate reads as 0. If either value is exactly 0, the address lookup is
        // skipped and address is stored as "".
        double latitude  = vehicleLoc.isNull("m_s_latitude")?0 : vehicleLoc.getDouble("m_s_latitude");
        double longitude = vehicleLoc.isNull("m_s_longitude")?0 : vehicleLoc.getDouble("m_s_longitude");

        if(latitude != 0 && longitude != 0) {
            // The first choice is the string HUtils.getAddress returns for the coordinates. The
            // server-supplied "Address" field is used only when that string is empty or null,
            // because TextUtils.isEmpty accepts null.
            String mAdd = HUtils.getAddress(context,latitude, longitude);

            if (!TextUtils.isEmpty(mAdd))
                mAddress = mAdd;
            else
            if(!vehicleLoc.isNull("Address")){
                mAddress = vehicleLoc.getString("Address");
            }
        }
        /* NEEDED FOR TIME CONVERT*/

        ContentValues values = new ContentValues();
        // Converts the server's long English form, a 12-hour clock with an AM/PM marker, into a
        // sortable 24-hour string. For example, a time part of "02:15:00 PM" becomes "14:15:00".
        // Locale.ENGLISH on the parser lets the day and month names parse whatever the device
        // language is. When the timestamp is null, last_date is not put at all.
        if(!vehicleLoc.isNull("m_s_timestamp")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(vehicleLoc.getString("m_s_timestamp"));
            String formattedDate = targetFormat.format(date);
            values.put("last_date", (vehicleLoc.isNull("m_s_timestamp")? "": formattedDate));
        }
        // Latitude && Longitude
        values.put("latitude", (vehicleLoc.isNull("m_s_latitude")? 0: vehicleLoc.getDouble("m_s_latitude")));
        values.put("longitude", (vehicleLoc.isNull("m_s_longitude")? 0: vehicleLoc.getDouble("m_s_longitude")));
        // Status
        values.put("status", (vehicleLoc.isNull("m_s_status")? "": vehicleLoc.getString("m_s_status")));
        // Speed
        values.put("speed", (vehicleLoc.isNull("m_s_speed")? 0: vehicleLoc.getDouble("m_s_speed")));

        // Address
        values.put("address", mAddress);

        // Description
        values.put("description", (vehicleLoc.isNull("m_s_displayName")? "": vehicleLoc.getString("m_s_displayName")));

        // Idel Time
        values.put("idle_time", (vehicleLoc.isNull("m_s_totalIdling")? "": vehicleLoc.getString("m_s_totalIdling")));

        //Stop Time
        values.put("stop_time", (vehicleLoc.isNull("m_s_totalStop")? "": vehicleLoc.getString("m_s_totalStop")));

        // Ignition
        values.put("ignition", (vehicleLoc.isNull("m_s_ignition")? "": vehicleLoc.getString("m_s_ignition")));
        // Fuel and Km Travelled
        values.put("fuel", (vehicleLoc.isNull("m_s_fuel")? "": vehicleLoc.getString("m_s_fuel")));
        // Distance, fuel, idle and stop totals are stored as the server's strings without parsing,
        // so any units or formatting the server adds remain in the column.
        values.put("distance_travel", (vehicleLoc.isNull("m_s_totalDistance")? "": vehicleLoc.getString("m_s_totalDistance")));
        // The update matches this vehicle's emei and either a row whose last_date equals the new
        // timestamp or one still at 0. A stored row with a different non-zero last_date is not
        // touched, so count stays 0 and the insert path runs. The emei comes from the cursor, not
        // from the JSON.
        int count = context.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values, "emei = ? AND ( last_date = ? OR last_date is 0 )", new String[]{data.getString(data.getColumnIndex("emei")), values.getAsString("last_date")});

        // The insert adds name and emei because the update values above do not contain them.
        // Without these two columns the new row could not be matched by emei on later calls or by
        // deleteNotIn.
        if (count == 0) {
            values.put("name", data.getString(data.getColumnIndex("name")));
            values.put("emei", data.getString(data.getColumnIndex("emei")));
            context.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, values);
        }
    }



  /*******************************Removing Vehicle not In List *****************************************/


    // tempVehicles: the IMEIs to keep, comma-separated
    public static void deleteNotIn(Context context, String tempVehicles) {
        // The list is split on commas and bound as selection arguments, one "?" per entry. For
        // example, "A,B,C" gives "emei NOT IN (?,?,?)" with three arguments and deletes every
        // Vehicle row whose emei is none of them. Entries are not trimmed, so " B" does not match
        // a stored "B".
        String[] keep = tempVehicles.split(",");
        context.getContentResolver().delete(HpContract.Vehicle.CONTENT_URI, "emei NOT IN (" + TextUtils.join(",", Collections.nCopies(keep.length, "?")) + ")", keep);
    }

  /*******************************Check Vehicle IS Server or not *****************************************/
    public static synchronized String loadLocationFromServer(Context context, Cursor data) {
        // loadLocationFromServer asks the SOAP service for the last known location of the cursor's
        // vehicle by name, using the account, partner and API ids stored in SharedPrefUtil. It
        // returns the server's m_s_errorMessage when the result is anything other than "success".
        // It returns "success" when the result is success or absent, and "FAIL" for any exception,
        // including parse errors thrown by updateFromMap.
        SoapObject mSoapObject;
        SoapSerializationEnvelope sse;
        String VEHICLE_NAME = data.getString(data.getColumnIndex("name"));
        mSoapObject = SoapPacketBuilder.WS_GetLastLocationSoapMsg(SharedPrefUtil.getAccountId(context), VEHICLE_NAME, SharedPrefUtil.getPartnerId(context), SharedPrefUtil.getApiId(context));
        String ret_val = "FAIL";
        sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to the encoding style .NET web services expect. The same setting appears
        // in every SOAP call here, and the server's replies depend on it.
        sse.dotNet = true;

        sse.setOutputSoapObject(mSoapObject);
        HttpTransportSE  aht = new HttpTransportSE(ApiEndPoint.URL_HURO);

        try {

            // The SOAP action is a fixed namespace prefix plus the request's method name, so it
            // always matches the body built by SoapPacketBuilder. The call blocks until the reply
            // arrives or the transport throws.
            aht.call("http://tempuri.org/" + mSoapObject.getName(), sse);
            // The service returns its JSON as one string primitive. Any other reply shape causes a
            // ClassCastException, which lands in the catch below and turns the result into "FAIL".
            SoapPrimitive prim = (SoapPrimitive) sse.getResponse();
            String res = prim.toString();

            JSONObject jsonObj = new JSONObject(res);
            // When m_s_result is missing, nothing is stored and the method still reports
            // "success".
            if (!jsonObj.isNull("m_s_result")) {
                if (!jsonObj.getString("m_s_result").equals("success")) {
                    return jsonObj.getString("m_s_errorMessage");
                }
                JSONObject location = jsonObj.getJSONObject("m_o_dataForClient");
                // The static lat and lon are set before updateFromMap runs. If that call then
                // throws, the coordinates remain updated even though the method returns "FAIL".
                lat=location.getDouble("m_s_latitude");
                lon=location.getDouble("m_s_longitude");
                updateFromMap(context, location,data);
            }
            ret_val = "success";

        } catch (Exception e) {
            e.printStackTrace();
            ret_val = "FAIL";
        }

        return ret_val;

    }


    /*******************************Detail Report Data *****************************************/
    public static void DetailReportStreming(Context context, String mAccountId, String mLoginId, String mPassword, String mStartDate, String mEndDate, boolean mShowLocal, boolean mShowEmail, String mEmailIds, String mApiId) throws Exception {
        // DetailReportStreming splits the range from mStartDate to mEndDate into windows of
        // sampleTime minutes and sends one SOAP request per window. Each reply is stored row by
        // row through updateDetailReportDatabase. Both dates must be in yyyy-MM-dd HH:mm:ss form;
        // otherwise ParseException escapes before any request is sent.
        SoapObject mSoapObject;
        SoapSerializationEnvelope sse;

        Date ToDate;
        // ***Creating SimpleDateFormat Object to pass as Format to get date as desired format *//
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ToDate = curFormater.parse(mEndDate);
        strFromDate = mStartDate;
        dateFromDate = curFormater.parse(strFromDate);
        calFromDate = Calendar.getInstance();
        calFromDate.setTime(dateFromDate);

        // The first window starts and ends at mStartDate. The loop adds sampleTime minutes to the
        // end before each request, so the first request covers mStartDate to mStartDate plus five
        // minutes.
        strToDate = mStartDate;
        dateToDate = curFormater.parse(strToDate);
        calToDate = Calendar.getInstance();
        calToDate.setTime(dateToDate);
        // Trace with a start of 10:00, an end of 10:12 and a sampleTime of 5. The windows are
        // 10:00–10:05, 10:05–10:10 and 10:10–10:15. The next start is then 10:15, which is not
        // before 10:12, so the loop stops. The last window can reach past mEndDate by less than
        // sampleTime minutes. A start at or after the end sends no request.
        while (dateFromDate.before(ToDate)){

            calToDate.add(Calendar.MINUTE, sampleTime);
            dateToDate = calToDate.getTime();
            strToDate = curFormater.format(dateToDate);

            // A fresh request object is built for each window, because the dates are part of its
            // body. reportBy then adds the local and email delivery options and the API id.
            mSoapObject = SoapPacketBuilder.WS_GetDetailedReportSoapMsg(mAccountId, mLoginId,mPassword,strFromDate,  strToDate);

            mSoapObject = SoapPacketBuilder.reportBy(mSoapObject,mShowLocal, mShowEmail,mEmailIds,mApiId);

            sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            sse.dotNet = true;
            // count is reset for each window. Every exception from the call or from parsing
            // increments it. On the third failure the trace is printed and this window is given
            // up, with no toast, and the outer loop moves on. A call that completes always exits
            // through the break, whatever its result.
            int count = 0;
            int maxTries=3;
            sse.setOutputSoapObject(mSoapObject);
            // The transport and envelope are reused across the retries of one window, so a retry
            // resends the same request body.
            HttpTransportSE aht = new HttpTransportSE(ApiEndPoint.URL_HURO);

            // Retry the request until it succeeds or maxTries is reached
            while(true){
                try {

                    aht.call("http://tempuri.org/" + mSoapObject.getName(), sse);

                    SoapPrimitive prim = (SoapPrimitive) sse.getResponse();
                    String respm = prim.toString();
                    JSONObject jsonObj = new JSONObject(respm);
                    if (!jsonObj.isNull("m_s_result")) {
                        if (jsonObj.getString("m_s_result").equals("success")) {
                            // The array
                            JSONArray jsonArr = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonVObj = jsonArr.getJSONObject(i);
                                updateDetailReportDatabase(context, jsonVObj);
                            }
                        } else {
                            // A non-success result shows a long toast from this background thread
                            // through the helper. That window is skipped, and later windows are
                            // still requested.
                            toast(context, "Some missing data due to Server issue", Toast.LENGTH_LONG);
                        }
                    }
                    break;
                } catch (Exception e) {
                    count++;
                    if(count == maxTries){
                        e.printStackTrace();
                        break;
                    }
                }


            }
            // The next window starts exactly where this one ended, so consecutive windows share
            // their boundary instant. After this assignment, calFromDate and calToDate refer to
            // the same Calendar object.
            strFromDate = strToDate;
            dateFromDate = dateToDate;
            calFromDate = calToDate;

        }



    }

    /*******************************Distance Report Data *****************************************/

    public static void DistanceReportStreming(Context context, String mAccountId, String mLoginId, String mPassword,String mStartDate, String mEndDate, boolean mShowLocal, boolean mShowEmail, String mEmailIds, String mApiId) throws Exception {
        // DistanceReportStreming sends one SOAP request for the whole range and stores each
        // returned record through updateDistanceReportDatabase. Exceptions inside the try are
        // printed and swallowed. Exceptions from the SoapPacketBuilder calls before it reach the
        // caller through the throws clause.
        SoapObject mSoapObject;
        SoapSerializationEnvelope sse;

        mSoapObject = SoapPacketBuilder.WS_GetDistanceReportSoapMsg(mAccountId, mLoginId, mPassword, mStartDate, mEndDate);

        mSoapObject = SoapPacketBuilder.reportBy(mSoapObject,mShowLocal, mShowEmail,mEmailIds,mApiId);

        sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.dotNet = true;

        sse.setOutputSoapObject(mSoapObject);
        HttpTransportSE aht = new HttpTransportSE(ApiEndPoint.URL_HURO);

        try {
            aht.call("http://tempuri.org/" + mSoapObject.getName(), sse);
            SoapPrimitive prim = (SoapPrimitive) sse.getResponse();
            String respm = prim.toString();
            JSONObject jsonObj = new JSONObject(respm);
            // A reply without m_s_result writes nothing and shows no toast. A non-success result
            // shows the retry toast.
            if (!jsonObj.isNull("m_s_result")) {
                if (jsonObj.getString("m_s_result").equals("success")) {
                    // The array
                    JSONArray jsonArr = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonVObj = jsonArr.getJSONObject(i);
                        updateDistanceReportDatabase(context, jsonVObj);
                    }
                } else {
                    toast(context, "No data due to Server issue, Try again", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*******************************Idling Report Data *****************************************/
    public static void IdlingReportStreming(Context context, String mAccountId, String mLoginId, String mPassword,String mStartDate, String mEndDate, boolean mShowLocal, boolean mShowEmail, String mEmailIds, String mApiId) throws Exception {
        // IdlingReportStreming sends one request for the whole range and stores each idling record
        // through updateIdlingReportDatabase. Its failure handling matches DistanceReportStreming.
        SoapObject mSoapObject;
        SoapSerializationEnvelope sse;

        mSoapObject = SoapPacketBuilder.WS_GetIdlingReportSoapMsg(mAccountId, mLoginId, mPassword, mStartDate, mEndDate);

        mSoapObject = SoapPacketBuilder.reportBy(mSoapObject,mShowLocal, mShowEmail,mEmailIds,mApiId);

        sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.dotNet = true;

        sse.setOutputSoapObject(mSoapObject);
        HttpTransportSE aht = new HttpTransportSE(ApiEndPoint.URL_HURO);

        try {
            // Logs the SOAP action under the tag "Action:" so the request name shows up in logcat.
            Log.d("Action:", "http://tempuri.org/" + mSoapObject.getName());
            aht.call("http://tempuri.org/" + mSoapObject.getName(), sse);
            SoapPrimitive prim = (SoapPrimitive) sse.getResponse();
            String respm = prim.toString();

            JSONObject jsonObj = new JSONObject(respm);
            if (!jsonObj.isNull("m_s_result")) {
                if (jsonObj.getString("m_s_result").equals("success")) {
                    // The array
                    JSONArray jsonArr = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonVObj = jsonArr.getJSONObject(i);
                        updateIdlingReportDatabase(context, jsonVObj);
                    }
                } else {
                    toast(context, "No data due to Server issue, Try again", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************OverSpeedReport *****************************************/

    public static void OverspeedReportStreming(Context context, String mAccountId, String mLoginId, String mPassword, String mStartDate, String mEndDate, boolean mShowLocal, boolean mShowEmail, String mEmailIds, String mApiId) throws Exception {
        // OverspeedReportStreming follows the same flow as the other single-request reports,
        // storing records through updateOverspeedReportDatabase.
        SoapObject mSoapObject;
        SoapSerializationEnvelope sse;

        mSoapObject = SoapPacketBuilder.WS_GetOverSpeedReportSoapMsg(mAccountId, mLoginId, mPassword, mStartDate, mEndDate);

        // OSreportBy takes one more argument than reportBy; here that argument is passed as a
        // fixed string.
        mSoapObject = SoapPacketBuilder.OSreportBy(mSoapObject, mShowLocal, mShowEmail, mEmailIds, "45", mApiId);

        sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.dotNet = true;

        sse.setOutputSoapObject(mSoapObject);
        HttpTransportSE aht = new HttpTransportSE(ApiEndPoint.URL_HURO);

        try {
            Log.d("Action:", "http://tempuri.org/" + mSoapObject.getName());
            aht.call("http://tempuri.org/" + mSoapObject.getName(), sse);
            SoapPrimitive prim = (SoapPrimitive) sse.getResponse();
            String respm = prim.toString();

            JSONObject jsonObj = new JSONObject(respm);
            if (!jsonObj.isNull("m_s_result")) {
                if (jsonObj.getString("m_s_result").equals("success")) {
                    // The array
                    JSONArray jsonArr = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonVObj = jsonArr.getJSONObject(i);
                        updateOverspeedReportDatabase(context, jsonVObj);
                    }
                } else {
                    toast(context, "No data due to Server issue, Try again", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*******************************FuelReport *****************************************/

    public static void FuelReportStreming(Context context, String mAccountId, String mLoginId, String mPassword, String mStartDate, String mEndDate, boolean mShowLocal, boolean mShowEmail, String mEmailIds, String mApiId) throws Exception {
        // FuelReportStreming sends one request for the whole range and stores each fuel reading
        // through updateFuelReportDatabase. Exceptions inside the try are printed; exceptions from
        // the request builders reach the caller.
        SoapObject mSoapObject;
        SoapSerializationEnvelope sse;
        mSoapObject = SoapPacketBuilder.WS_GetFuelReportSoapMsg(mAccountId, mLoginId, mPassword, mStartDate, mEndDate);
        mSoapObject = SoapPacketBuilder.reportBy(mSoapObject, mShowLocal, mShowEmail, mEmailIds, mApiId);
        sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.dotNet = true;
        sse.setOutputSoapObject(mSoapObject);
        HttpTransportSE aht = new HttpTransportSE(ApiEndPoint.URL_HURO);
        try {
            Log.d("Action:", "http://tempuri.org/" + mSoapObject.getName());
            aht.call("http://tempuri.org/" + mSoapObject.getName(), sse);
            SoapPrimitive prim = (SoapPrimitive) sse.getResponse();
            String respm = prim.toString();

            JSONObject jsonObj = new JSONObject(respm);
            if (!jsonObj.isNull("m_s_result")) {
                if (jsonObj.getString("m_s_result").equals("success")) {
                    // The array
                    JSONArray jsonArr = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonVObj = jsonArr.getJSONObject(i);
                        updateFuelReportDatabase(context, jsonVObj);
                    }
                } else {
                    toast(context, "No data due to Server issue, Try again", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*******************************StoppageReport *****************************************/

    public static void StoppageReportStreming(Context context, String mAccountId, String mLoginId, String mPassword, String mStartDate, String mEndDate, boolean mShowLocal, boolean mShowEmail, String mEmailIds, String mApiId) throws Exception {
        // StoppageReportStreming sends one request for the whole range and stores each stop
        // through updateStoppageReportDatabase. Its failure handling matches the other
        // single-request reports.
        SoapObject mSoapObject;
        SoapSerializationEnvelope sse;
        mSoapObject = SoapPacketBuilder.WS_GetStoppageReportSoapMsg(mAccountId, mLoginId, mPassword, mStartDate, mEndDate);
        mSoapObject = SoapPacketBuilder.reportBy(mSoapObject, mShowLocal, mShowEmail, mEmailIds, mApiId);
        sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.dotNet = true;

        sse.setOutputSoapObject(mSoapObject);
        HttpTransportSE aht = new HttpTransportSE(ApiEndPoint.URL_HURO);

        try {
            Log.d("Action:", "http://tempuri.org/" + mSoapObject.getName());
            aht.call("http://tempuri.org/" + mSoapObject.getName(), sse);
            SoapPrimitive prim = (SoapPrimitive) sse.getResponse();
            String respm = prim.toString();

            JSONObject jsonObj = new JSONObject(respm);
            if (!jsonObj.isNull("m_s_result")) {
                if (jsonObj.getString("m_s_result").equals("success")) {
                    // The array
                    JSONArray jsonArr = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonVObj = jsonArr.getJSONObject(i);
                        updateStoppageReportDatabase(context, jsonVObj);
                    }
                } else {
                    toast(context, "No data due to Server issue, Try again", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*******************************Stoppage Report Data *****************************************/
    public static void OverstopReportStreming(Context context, String mAssetId, String mStartDate, String mEndDate,String mType) throws Exception {
        // OverstopReportStreming fetches a report with a plain GET from the reports server and
        // always parses the reply as a stoppage history, whatever mType asks for. Network and
        // parse failures are printed and not rethrown, so the caller cannot tell an empty report
        // from a failed one.
        HttpURLConnection uc = null;
        BufferedReader br = null;
        try {
            // The Uri builder percent-encodes each value, so dates containing spaces and colons
            // arrive intact. The three trailing parameters are sent as fixed numbers.
            Uri builtUri = Uri.parse(ApiEndPoint.REPORTS_SERVER + "/getReports?").buildUpon()
                    .appendQueryParameter("assetid", mAssetId)
                    .appendQueryParameter("fromdate", mStartDate)
                    .appendQueryParameter("todate", mEndDate)
                    .appendQueryParameter("type", mType)
                    .appendQueryParameter("pagesize", String.valueOf(0))
                    .appendQueryParameter("pagenumber", String.valueOf(0))
                    .appendQueryParameter("time", String.valueOf(10))
                    .build();

            URL url = new URL(builtUri.toString());
            uc = (HttpURLConnection) url.openConnection();
            StringBuffer sb = new StringBuffer();
            uc.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            uc.setRequestMethod("GET");
            // Redirects are not followed, so the body that is read comes from the first response
            // the server sends.
            uc.setInstanceFollowRedirects(false);
            uc.connect();
            try {
                // The body is read line by line and concatenated without the line breaks, which
                // JSON does not need. getInputStream throws for an HTTP error status. That error
                // is only printed here, and the empty or partial text still goes to the parser,
                // whose JSONException catch absorbs it.
                br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    sb.append(strCurrentLine);
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            uc.disconnect();

            String respm = sb.toString();
            // The body is parsed whatever the HTTP status was. The toast that says no records were
            // found is shown only when the parsed array is empty.
            getSTOPrepJson(context, respm);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * OverspdReportStreming uses mType as the last path segment and sends id, startdate, stopdate
     * and the caller's speed threshold as query parameters. The reply always goes to
     * getOVRSPDrepJson.
     */
    public static void OverspdReportStreming(Context context, String mAssetId, String mStartDate, String mEndDate,String mType,String mSpeed) throws Exception {
        HttpURLConnection uc = null;
        BufferedReader br = null;
        try {
            final String REPORT_BASE_URL = ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/reports/" + mType +"?";
            Uri builtUri = Uri.parse(REPORT_BASE_URL).buildUpon()
                    .appendQueryParameter("id", mAssetId)
                    .appendQueryParameter("startdate", mStartDate)
                    .appendQueryParameter("stopdate", mEndDate)
                    .appendQueryParameter("speed", mSpeed)
                    .build();

            URL url = new URL(builtUri.toString());
            uc = (HttpURLConnection) url.openConnection();
            StringBuffer sb = new StringBuffer();
            uc.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            uc.setRequestMethod("GET");
            uc.setInstanceFollowRedirects(false);
            uc.connect();
            try {
                br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    sb.append(strCurrentLine);
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            uc.disconnect();

            String respm = sb.toString();
            getOVRSPDrepJson(context, respm);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * ReportStreming uses mType both as the path segment and to choose the parser. The same
     * read-then-parse steps and failure handling apply as in the methods above.
     */
    public static void ReportStreming(Context context, String mAssetId, String mStartDate, String mEndDate, String mType) throws Exception {
        HttpURLConnection uc = null;
        BufferedReader br = null;
        try {
            final String REPORT_BASE_URL = ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/reports/" + mType +"?";
            Uri builtUri = Uri.parse(REPORT_BASE_URL).buildUpon()
                    .appendQueryParameter("id", mAssetId)
                    .appendQueryParameter("startdate", mStartDate)
                    .appendQueryParameter("stopdate", mEndDate)
                    .build();

            URL url = new URL(builtUri.toString());
            uc = (HttpURLConnection) url.openConnection();
            StringBuffer sb = new StringBuffer();
            uc.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            uc.setRequestMethod("GET");
            uc.setInstanceFollowRedirects(false);
            uc.connect();
            try {
                br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    sb.append(strCurrentLine);
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            uc.disconnect();

            String respm = sb.toString();
            // The match is exact and case-sensitive, so "AC" is dispatched but "ac" is not. A type
            // outside these six is fetched and its body dropped, with no row written and no toast.
            if (mType.equals("ignition")) {
                getIGNrepJson(context, respm);
            }else if (mType.equals("distance")) {
                getDISrepJson(context, respm);
            }else if (mType.equals("stop")) {
                getSTOPrepJson(context, respm);
            }else if (mType.equals("fuel")) {
                getFUELrepJson(context, respm);
            }else if (mType.equals("AC")) {
                getACrepJson(context, respm);
            }else if (mType.equals("idle")) {
                getIDLrepJson(context, respm);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DistReportStreming differs from ReportStreming only in the query parameter names: assetid,
     * fromdatetime and todatetime instead of id, startdate and stopdate. The dispatch on mType is
     * the same.
     */
    public static void DistReportStreming(Context context, String mAssetId, String mStartDate, String mEndDate, String mType) throws Exception {
        HttpURLConnection uc = null;
        BufferedReader br = null;
        try {
            final String REPORT_BASE_URL = ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/reports/" + mType +"?";
            Uri builtUri = Uri.parse(REPORT_BASE_URL).buildUpon()
                    .appendQueryParameter("assetid", mAssetId)
                    .appendQueryParameter("fromdatetime", mStartDate)
                    .appendQueryParameter("todatetime", mEndDate)
                    .build();

            URL url = new URL(builtUri.toString());
            uc = (HttpURLConnection) url.openConnection();
            StringBuffer sb = new StringBuffer();
            uc.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            uc.setRequestMethod("GET");
            uc.setInstanceFollowRedirects(false);
            uc.connect();
            try {
                br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    sb.append(strCurrentLine);
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            uc.disconnect();

            String respm = sb.toString();
            if (mType.equals("ignition")) {
                getIGNrepJson(context, respm);
            }else if (mType.equals("distance")) {
                getDISrepJson(context, respm);
            }else if (mType.equals("stop")) {
                getSTOPrepJson(context, respm);
            }else if (mType.equals("fuel")) {
                getFUELrepJson(context, respm);
            }else if (mType.equals("AC")) {
                getACrepJson(context, respm);
            }else if (mType.equals("idle")) {
                getIDLrepJson(context, respm);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FlReportStreming adds a fuelprop parameter to the ReportStreming query and otherwise
     * dispatches the reply the same way.
     */
    public static void FlReportStreming(Context context, String mAssetId, String mStartDate, String mEndDate, String mType, String mProp) throws Exception {
        HttpURLConnection uc = null;
        BufferedReader br = null;
        try {
            final String REPORT_BASE_URL = ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/reports/" + mType +"?";
            Uri builtUri = Uri.parse(REPORT_BASE_URL).buildUpon()
                    .appendQueryParameter("id", mAssetId)
                    .appendQueryParameter("startdate", mStartDate)
                    .appendQueryParameter("stopdate", mEndDate)
                    .appendQueryParameter("fuelprop", mProp)
                    .build();

            URL url = new URL(builtUri.toString());
            uc = (HttpURLConnection) url.openConnection();
            StringBuffer sb = new StringBuffer();
            uc.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            uc.setRequestMethod("GET");
            uc.setInstanceFollowRedirects(false);
            uc.connect();
            try {
                br = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    sb.append(strCurrentLine);
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            uc.disconnect();

            String respm = sb.toString();
            if (mType.equals("ignition")) {
                getIGNrepJson(context, respm);
            }else if (mType.equals("distance")) {
                getDISrepJson(context, respm);
            }else if (mType.equals("stop")) {
                getSTOPrepJson(context, respm);
            }else if (mType.equals("fuel")) {
                getFUELrepJson(context, respm);
            }else if (mType.equals("AC")) {
                getACrepJson(context, respm);
            }else if (mType.equals("idle")) {
                getIDLrepJson(context, respm);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getIGNrepJson expects the reply as data, then an inner ignitionHistory array. getString
     * returns the JSON text of a nested object or array, so each level can be parsed again. A
     * missing key throws JSONException, which is printed, and nothing is written.
     */
    private static void getIGNrepJson(Context context, String respm) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(respm);
            String myDat = reader.getString("data");
            JSONObject reader1 = new JSONObject(myDat);
            String resInData = reader1.getString("ignitionHistory");

            if (!myDat.equals(null)) {
                jArray = new JSONArray(resInData);
                if(jArray.length() > 0){
                    JSONObject jObt = new JSONObject();
                    for(int i = 0; i < jArray.length(); i++){
                        jObt = jArray.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        // The columns are reused across report types. Here the stop location goes
                        // into address and the start location into status.
                        if(!jObt.isNull("stopLocation")) values.put("address", jObt.getString("stopLocation"));
                        if(!jObt.isNull("startTime")) {
                            String srtime = jObt.getString("startTime");
                            // Drops the last two characters of each time string before storing it.
                            // A value shorter than two characters throws
                            // StringIndexOutOfBoundsException. That is not a JSONException, so it
                            // leaves this method, and the remaining records are skipped.
                            srtime = srtime.substring(0,srtime.length()-2);
                            values.put("starttime", srtime);

                        }
                        if(!jObt.isNull("stopTime")) {
                            String srtime = jObt.getString("stopTime");
                            srtime = srtime.substring(0,srtime.length()-2);
                            values.put("endtime", srtime);
                        }
                        if(!jObt.isNull("startLocation")) values.put("status", jObt.getString("startLocation"));

                        if(!jObt.isNull("duration")) values.put("duration", jObt.getString("duration"));


                        // The upsert is keyed by starttime. Two ignition records with the same
                        // start time end up in one row, and the later record overwrites the
                        // earlier one.
                        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

                        if(count == 0){
                            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
                        }
                    }

                }else{
                    // An empty history shows the short "No records Found !!" toast, and existing
                    // DetailReport rows are left as they are.
                    noRecords(context);
                }
            }else{
                noRecords(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * getDISrepJson expects the reply's data to be the record array itself, with no inner key.
     */
    private static void getDISrepJson(Context context, String respm) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(respm);
            String resDat = reader.getString("data");
            if (!resDat.equals(null)) {
                jArray = new JSONArray(resDat);
                if(jArray.length() > 0){
                    JSONObject jObt = new JSONObject();
                    for(int i = 0; i < jArray.length(); i++){
                        jObt = jArray.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        // workdate is used as the starttime key, so there is at most one row per
                        // work date in the table.
                        if(!jObt.isNull("workdate")) {
                            values.put("starttime", jObt.getString("workdate"));
                        }
                        if(!jObt.isNull("startLocation")) values.put("address", jObt.getString("startLocation"));
                        // The stop location is stored in the endtime column.
                        if(!jObt.isNull("stopLocation")) values.put("endtime", jObt.getString("stopLocation"));
                        if(!jObt.isNull("distance")) {
                            try {
                                // The distance is stored as a number. A non-numeric value is
                                // dropped silently instead of failing the record, so the row is
                                // still written without a distance.
                                Float dis = Float.parseFloat(jObt.getString("distance"));
                                values.put("distance", dis);
                            } catch (NumberFormatException e) {
                            }
                        }

                        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

                        if(count == 0){
                            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
                        }
                    }

                }else{
                    noRecords(context);
                }
            }else{
                noRecords(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * getOVRSPDrepJson stores each over-speed point's time, location and speed. A record without a
     * dateTime still goes through the same upsert as the rest.
     */
    private static void getOVRSPDrepJson(Context context, String respm) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(respm);
            String resDat = reader.getString("data");
            if (!resDat.equals(null)) {
                jArray = new JSONArray(resDat);
                if(jArray.length() > 0){
                    JSONObject jObt = new JSONObject();
                    for(int i = 0; i < jArray.length(); i++){
                        jObt = jArray.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        if(!jObt.isNull("dateTime")) values.put("starttime", jObt.getString("dateTime"));
                        if(!jObt.isNull("location")) values.put("address", jObt.getString("location"));
                        if(!jObt.isNull("speed")) values.put("speed", jObt.getString("speed"));

                        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

                        if(count == 0){
                            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
                        }
                    }

                }else{
                    noRecords(context);
                }
            }else{
                noRecords(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * getFUELrepJson stores each fuel reading in the speed column, keyed by its dateTime.
     */
    private static void getFUELrepJson(Context context, String respm) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(respm);
            String resDat = reader.getString("data");
            if (!resDat.equals(null)) {
                jArray = new JSONArray(resDat);
                if(jArray.length() > 0){
                    JSONObject jObt = new JSONObject();
                    for(int i = 0; i < jArray.length(); i++){
                        jObt = jArray.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        // The fuel value goes into the speed column; code reading fuel report rows
                        // takes it from speed.
                        if(!jObt.isNull("fuel")) values.put("speed", jObt.getString("fuel"));
                        if(!jObt.isNull("dateTime")) values.put("starttime", jObt.getString("dateTime"));

                        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

                        if(count == 0){
                            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
                        }
                    }

                }else{
                    noRecords(context);
                }
            }else{
                noRecords(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getACrepJson reads the top-level key "Data" with a capital D, unlike the other report
     * parsers. A reply using "data" throws JSONException, which is printed, and nothing is stored.
     */
    private static void getACrepJson(Context context, String respm) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(respm);
            String resDat = reader.getString("Data");
            if (!resDat.equals(null)) {
                jArray = new JSONArray(resDat);
                if(jArray.length() > 0){
                    JSONObject jObt = new JSONObject();
                    for(int i = 0; i < jArray.length(); i++){
                        jObt = jArray.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        if(!jObt.isNull("acstartdate")) {
                            values.put("starttime", jObt.getString("acstartdate"));
                        }
                        if(!jObt.isNull("address")) values.put("address", jObt.getString("address"));
                        if(!jObt.isNull("acenddate")) values.put("endtime", jObt.getString("acenddate"));
                        if(!jObt.isNull("status")) values.put("status", jObt.getString("status"));
                        if(!jObt.isNull("duration")) values.put("duration", jObt.getString("duration"));

                        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

                        if(count == 0){
                            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
                        }
                    }

                }else{
                    noRecords(context);
                }
            }else{
                noRecords(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getSTOPrepJson expects data, then an inner stoppageHistory array. It trims start and stop
     * times the same way getIGNrepJson does.
     */
    private static void getSTOPrepJson(Context context, String respm) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(respm);
            String resData = reader.getString("data");
            if (!resData.equals(null)) {
                JSONObject reader1 = new JSONObject(resData);
                String resInData = reader1.getString("stoppageHistory");

                    jArray = new JSONArray(resInData);
                    if(jArray.length() > 0){
                        JSONObject jObt = new JSONObject();
                        for(int i = 0; i < jArray.length(); i++){
                            jObt = jArray.getJSONObject(i);

                            ContentValues values = new ContentValues();
                            if(!jObt.isNull("location")) values.put("address", jObt.getString("location"));
                            if(!jObt.isNull("startTime")) {
                                String srtime = jObt.getString("startTime");
                                // Removes the last two characters, as in the ignition parser. A
                                // time shorter than two characters throws an exception that this
                                // method does not catch.
                                srtime = srtime.substring(0,srtime.length()-2);
                                values.put("starttime", srtime);

                            }
                            if(!jObt.isNull("stopTime")) {
                                String srtime = jObt.getString("stopTime");
                                srtime = srtime.substring(0,srtime.length()-2);
                                values.put("endtime", srtime);
                            }

                            if(!jObt.isNull("duration")) values.put("duration", jObt.getString("duration"));


                            // The upsert is keyed on the trimmed start time, so each stop start
                            // appears once in the table.
                            int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

                            if(count == 0){
                                context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
                            }
                        }
                    }else{
                        noRecords(context);
                    }

            }else{
                noRecords(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getIDLrepJson expects data, then an inner idleHistory array, with the same time trimming and
     * starttime key as the stoppage parser.
     */
    private static void getIDLrepJson(Context context, String respm) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(respm);
            String resDat = reader.getString("data");
            JSONObject reader1 = new JSONObject(resDat);
            String resInData = reader1.getString("idleHistory");
            if (!resDat.equals(null)) {
                jArray = new JSONArray(resInData);
                if(jArray.length() > 0){
                    JSONObject jObt = new JSONObject();
                    for(int i = 0; i < jArray.length(); i++){
                        jObt = jArray.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        if(!jObt.isNull("location")) values.put("address", jObt.getString("location"));
                        if(!jObt.isNull("startTime")) {
                            String srtime = jObt.getString("startTime");
                            srtime = srtime.substring(0,srtime.length()-2);
                            values.put("starttime", srtime);

                        }
                        if(!jObt.isNull("stopTime")) {
                            String srtime = jObt.getString("stopTime");
                            srtime = srtime.substring(0,srtime.length()-2);
                            values.put("endtime", srtime);
                        }

                        if(!jObt.isNull("duration")) values.put("duration", jObt.getString("duration"));


                        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

                        if(count == 0){
                            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
                        }
                    }

                }else{
                    noRecords(context);
                }
            }else{
                noRecords(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every report parser for an empty array. It goes through toast() because the
     * parsers run on background threads.
     */
    private static void noRecords(final Context context) {
        toast(context, "No records Found !!", Toast.LENGTH_SHORT);
    }

    // The report calls run off the main thread, where a toast cannot be made.
    private static void toast(final Context context, final String text, final int duration) {
        // A Handler on the main looper runs the Runnable later on the UI thread. The toast can
        // therefore appear after the calling report method has already returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
    /*******************************Updating Detail Report Table *****************************************/

    private static void updateDetailReportDatabase(Context context, JSONObject jsonVObj) throws Exception{

        // updateDetailReportDatabase maps one SOAP detail record into a DetailReport row. Speed
        // and status are put only when present. The address is put only when both coordinates are
        // non-zero. The row is keyed by the converted timestamp.
        ContentValues values = new ContentValues();

        if(!jsonVObj.isNull("m_s_speed")) values.put("speed", (jsonVObj.isNull("m_s_speed")? "":jsonVObj.getString("m_s_speed")));

        // Same conversion as in updateFromMap, from the long English 12-hour form to yyyy-MM-dd
        // HH:mm:ss. A time of "09:05:00 PM" is stored as "21:05:00". A parse failure propagates to
        // the retry loop in DetailReportStreming.
        if(!jsonVObj.isNull("m_s_timestamp")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_timestamp"));
            String formattedDate = targetFormat.format(date);
            values.put("starttime", (jsonVObj.isNull("m_s_timestamp")? "": formattedDate));
        }

        if(!jsonVObj.isNull("m_s_status")) values.put("status", (jsonVObj.isNull("m_s_status")? "":jsonVObj.getString("m_s_status")));


        double latitude  = jsonVObj.isNull("m_s_latitude")?0 : jsonVObj.getDouble("m_s_latitude");
        double longitude = jsonVObj.isNull("m_s_longitude")?0 : jsonVObj.getDouble("m_s_longitude");
        if(latitude != 0 && longitude != 0) {
            String mAddress = HUtils.getAddress(context,latitude, longitude);
            values.put("address", mAddress);
        }

        // The upsert is keyed by starttime. Because the detail windows share their boundaries, a
        // point exactly on a boundary updates the same row instead of adding a second one.
        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

        if(count == 0){
            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
        }
    }

    /*******************************Updating Distance Report Table *****************************************/

    private static void updateDistanceReportDatabase(Context context,  JSONObject jsonVObj) throws Exception{
        // updateDistanceReportDatabase stores the distance in km as the server's string and
        // converts both the start and end timestamps to yyyy-MM-dd HH:mm:ss.
        ContentValues values = new ContentValues();

        if(!jsonVObj.isNull("m_s_distanceInKm")) values.put("distance", jsonVObj.getString("m_s_distanceInKm"));
        if(!jsonVObj.isNull("m_s_startTimeStamp")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_startTimeStamp"));
            String formattedDate = targetFormat.format(date);
            values.put("starttime", (jsonVObj.isNull("m_s_startTimeStamp")? "": formattedDate));
        }

        // The end timestamp goes through the same parse-and-format as the start. A malformed value
        // throws ParseException, and the row is not written.
        if(!jsonVObj.isNull("m_s_endTimeStamp")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_endTimeStamp"));
            String formattedDate = targetFormat.format(date);
            values.put("endtime", (jsonVObj.isNull("m_s_endTimeStamp")? "":formattedDate));
        }
        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

        if(count == 0){
            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
        }
    }
    /*******************************Updating OverSpeedReport Report Table *****************************************/
    private static void updateOverspeedReportDatabase(Context context, JSONObject jsonVObj) throws Exception{
        // updateOverspeedReportDatabase stores speed and status as strings, the converted
        // timestamp as starttime, and an address only when both coordinates are non-zero.
        ContentValues values = new ContentValues();
        if(!jsonVObj.isNull("m_s_speed")) values.put("speed", jsonVObj.getString("m_s_speed"));
        if(!jsonVObj.isNull("m_s_status")) values.put("status", jsonVObj.getString("m_s_status"));
        if(!jsonVObj.isNull("m_s_timestamp")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_timestamp"));
            String formattedDate = targetFormat.format(date);
            values.put("starttime", (jsonVObj.isNull("m_s_timestamp")? "": formattedDate));
        }
        double latitude  = jsonVObj.isNull("m_s_latitude")?0 : jsonVObj.getDouble("m_s_latitude");
        double longitude = jsonVObj.isNull("m_s_longitude")?0 : jsonVObj.getDouble("m_s_longitude");
        if(latitude != 0 && longitude != 0) {
            String mAddress = HUtils.getAddress(context,latitude, longitude);
            values.put("address", mAddress);
        }
        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

        if(count == 0){
            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
        }
    }

    /*******************************Updating Stoppage Report Table *****************************************/
    private static void updateStoppageReportDatabase(Context context, JSONObject jsonVObj) throws Exception{
        // updateStoppageReportDatabase stores the stoppage duration in the distance column. The
        // stop start becomes starttime and the stop end becomes endtime.
        ContentValues values = new ContentValues();
        if(!jsonVObj.isNull("m_s_stoppageDuration")) values.put("distance", jsonVObj.getString("m_s_stoppageDuration"));
        if(!jsonVObj.isNull("m_s_stopStartTime")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_stopStartTime"));
            String formattedDate = targetFormat.format(date);
            values.put("starttime", (jsonVObj.isNull("m_s_stopStartTime")? "": formattedDate));
        }
        if(!jsonVObj.isNull("m_s_stopEndTime")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_stopEndTime"));
            String formattedDate = targetFormat.format(date);
            values.put("endtime", (jsonVObj.isNull("m_s_stopEndTime")? "": formattedDate));
        }
        double latitude  = jsonVObj.isNull("m_s_latitude")?0 : jsonVObj.getDouble("m_s_latitude");
        double longitude = jsonVObj.isNull("m_s_longitude")?0 : jsonVObj.getDouble("m_s_longitude");
        // Both coordinates must be non-zero before the address lookup runs. Otherwise the row has
        // no address value, and an update keeps whatever address was already stored.
        if(latitude != 0 && longitude != 0) {
            String mAddress = HUtils.getAddress(context,latitude, longitude);
            values.put("address", mAddress);
        }
        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

        if(count == 0){
            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
        }
    }

    /*******************************Updating Idling Report Table *****************************************/
    private static void updateIdlingReportDatabase(Context context, JSONObject jsonVObj) throws Exception{
        // updateIdlingReportDatabase has the same layout as the stoppage writer. The idling
        // duration goes into the distance column, and the start and end times are converted.
        ContentValues values = new ContentValues();
        if(!jsonVObj.isNull("m_s_idlingDuration")) values.put("distance", jsonVObj.getString("m_s_idlingDuration"));
        if(!jsonVObj.isNull("m_s_idlingStartTime")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_idlingStartTime"));
            String formattedDate = targetFormat.format(date);
            values.put("starttime", (jsonVObj.isNull("m_s_idlingStartTime")? "": formattedDate));
        }
        if(!jsonVObj.isNull("m_s_idlingEndTime")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_idlingEndTime"));
            String formattedDate = targetFormat.format(date);
            values.put("endtime", (jsonVObj.isNull("m_s_idlingEndTime")? "": formattedDate));
        }
        double latitude  = jsonVObj.isNull("m_s_latitude")?0 : jsonVObj.getDouble("m_s_latitude");
        double longitude = jsonVObj.isNull("m_s_longitude")?0 : jsonVObj.getDouble("m_s_longitude");
        if(latitude != 0 && longitude != 0) {
            String mAddress = HUtils.getAddress(context,latitude, longitude);
            values.put("address", mAddress);
        }
        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

        if(count == 0){
            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
        }
    }

     /*******************************Updating Fuel Report Table *****************************************/
    private static void updateFuelReportDatabase(Context context,  JSONObject jsonVObj) throws Exception{
        // updateFuelReportDatabase stores the fuel litres in the speed column, keyed by the
        // converted timestamp, matching how getFUELrepJson fills the same table.
        ContentValues values = new ContentValues();
        if(!jsonVObj.isNull("m_s_fuelInLtrs")) values.put("speed", (jsonVObj.isNull("m_s_fuelInLtrs")? "":jsonVObj.getString("m_s_fuelInLtrs")));
        if(!jsonVObj.isNull("m_s_timestamp")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(jsonVObj.getString("m_s_timestamp"));
            String formattedDate = targetFormat.format(date);
            values.put("starttime", (jsonVObj.isNull("m_s_timestamp")? "": formattedDate));
        }
        int count = context.getContentResolver().update(HpContract.DetailReport.CONTENT_URI, values, "starttime = ?", new String[]{values.getAsString("starttime")});

        if(count == 0){
            context.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
        }
    }
     /*******************************Updating Alter Data *****************************************/
    public static void updateAlertSetting(Context context, JSONObject jsonVObj) throws Exception{

        // updateAlertSetting copies each non-null alert flag into the VehicleAlerts row for one
        // device. A flag that is null in the JSON is left out, so an update keeps the column's
        // previous value.
        ContentValues values = new ContentValues();
        if(!jsonVObj.isNull("DeviceID")) values.put("alert_vehicle_id", jsonVObj.getString("DeviceID"));
        if(!jsonVObj.isNull("AlertAtAcOff")) values.put("AlertAtAcOff", jsonVObj.getString("AlertAtAcOff"));
        if(!jsonVObj.isNull("AlertAtAcOn")) values.put("AlertAtAcOn", jsonVObj.getString("AlertAtAcOn"));
        if(!jsonVObj.isNull("AlertAtGeofenceIn")) values.put("AlertAtGeofenceIn", jsonVObj.getString("AlertAtGeofenceIn"));
        if(!jsonVObj.isNull("AlertAtGeofenceOut")) values.put("AlertAtGeofenceOut", jsonVObj.getString("AlertAtGeofenceOut"));
        if(!jsonVObj.isNull("AlertAtIgnitionOff")) values.put("AlertAtIgnitionOff", jsonVObj.getString("AlertAtIgnitionOff"));
        if(!jsonVObj.isNull("AlertAtIgnitionOn")) values.put("AlertAtIgnitionOn", jsonVObj.getString("AlertAtIgnitionOn"));
        if(!jsonVObj.isNull("AlertByEmail")) values.put("by_email", jsonVObj.getString("AlertByEmail"));
        if(!jsonVObj.isNull("AlertBySMS")) values.put("by_sms", jsonVObj.getString("AlertBySMS"));
        if(!jsonVObj.isNull("AlertOnFuelRefilling")) values.put("AlertOnFuelRefilling", jsonVObj.getString("AlertOnFuelRefilling"));
        if(!jsonVObj.isNull("AlertOnFuelWithdraw")) values.put("AlertOnFuelWithdraw", jsonVObj.getString("AlertOnFuelWithdraw"));
        // Some columns are named differently from their JSON keys: AlertAtSpeedMoreThan goes to
        // AlertAtOverSpeed and OverspeedLimit goes to OverSpeedValue.
        if(!jsonVObj.isNull("AlertAtSpeedMoreThan")) values.put("AlertAtOverSpeed", jsonVObj.getString("AlertAtSpeedMoreThan"));
        if(!jsonVObj.isNull("MobileNumbers")) values.put("sms_numbers", jsonVObj.getString("MobileNumbers"));
        if(!jsonVObj.isNull("EmailID")) values.put("emailid", jsonVObj.getString("EmailID"));
        if(!jsonVObj.isNull("OverspeedLimit")) values.put("OverSpeedValue", jsonVObj.getString("OverspeedLimit"));

        // The upsert is keyed by DeviceID. Without a DeviceID the key is missing, so the update
        // matches nothing and an insert follows.
        int count = context.getContentResolver().update(HpContract.VehicleAlerts.CONTENT_URI, values, "alert_vehicle_id = ?", new String[]{values.getAsString("alert_vehicle_id")});

        if(count == 0){
            context.getContentResolver().insert(HpContract.VehicleAlerts.CONTENT_URI, values);
        }
    }

     /*******************************Login to Get Vehicle List *****************************************/
    public static void getDetaildata(Context mContext) {

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        // getDetaildata fetches the user's vehicle list from the web server, with the stored user
        // id and password as query parameters. It hands the body to getDetailDataFromJson. An
        // IOException, including an HTTP error status, leaves the tables untouched with nothing
        // logged.
        BufferedReader reader = null;
        // Will contain the raw JSON response as a string.
        String responseJsonStr = null;

        try {

            Uri builtUri = Uri.parse(ApiEndPoint.WEB_SERVER + "/webservice_v3/get_vehicle.php?")
                    .buildUpon()
                    .appendQueryParameter("username", SharedPrefUtil.getUserId(mContext))
                    .appendQueryParameter("passcode",SharedPrefUtil.getPasswordId(mContext))
                    .build();
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            // A return from inside the try still runs the finally block, so the connection is
            // disconnected on every path.
            if (inputStream == null) {
                // Nothing to do.
                return;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is re-appended with "\n". The emptiness check below therefore sees any
                // non-empty body, even one made only of blank lines.
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return;
            }
            responseJsonStr = buffer.toString();
            // The parser catches its own JSONException, so the JSONException branch here is
            // reached only if that changes.
            getDetailDataFromJson(mContext,responseJsonStr);
        } catch (IOException e) {
            // Request failed; nothing is stored.
        } catch (JSONException e) {
            e.printStackTrace();
        }finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
    }
    public static void getListDetaildata(Context mContext, String assetids) {

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        // Will contain the raw JSON response as a string.
        String responseJsonStr = null;

        try {

            // Uses the asset ids that onPerformSync saved through SharedPrefUtil, so the login
            // must succeed first. Before that, the query carries whatever the preference holds.
            Uri builtUri = Uri.parse(ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/getDataSqlJson?")
                    .buildUpon()
                    .appendQueryParameter("assetid", SharedPrefUtil.getAssetIds(mContext))
                    .build();
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return;
            }
            responseJsonStr = buffer.toString();
            // getGuruDetailDataFromJson can throw a NumberFormatException on a bad speed. Neither
            // catch here handles it, so it reaches the caller after the finally block runs.
            getGuruDetailDataFromJson(mContext, responseJsonStr);
        } catch (IOException e) {
            // Request failed; nothing is stored.
        } catch (JSONException e) {
            e.printStackTrace();
        }finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
    }
    /**
     * getDetailDataFromJson needs "Result" to equal "Success" exactly. Any other value logs the
     * user out through HUtils.LogOut. Each element of Data is upserted into Vehicle keyed by name.
     * A missing field ends the loop with a JSONException, and earlier vehicles stay written.
     */
    private static void getDetailDataFromJson(Context mContext,String responseJsonStr) throws JSONException {
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(responseJsonStr);
            String result = reader.getString("Result");
            if(result.equals("Success")) {
                jArray = reader.getJSONArray("Data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObt = jArray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("asset_id", jObt.getString("Asset_ID"));
                    values.put("Device_Type",jObt.getString("Device_Type"));
                    values.put("name",jObt.getString("Name"));
                    values.put("latitude",jObt.getString("LATITUDE"));
                    values.put("longitude",jObt.getString("LONGITUDE"));
                    values.put("status",jObt.getString("Status"));

                    // The coordinates were stored as strings above. They are read again as doubles
                    // only to decide whether the address lookup runs.
                    double latitude  = jObt.isNull("LATITUDE")?0 : jObt.getDouble("LATITUDE");
                    double longitude = jObt.isNull("LONGITUDE")?0 : jObt.getDouble("LONGITUDE");
                    if(latitude != 0 && longitude != 0) {
                        String mAddress = HUtils.getAddress(mContext,latitude, longitude);
                        // The looked-up address is preferred. The server's LOCATION text is used
                        // only when the lookup returns nothing.
                        if(!TextUtils.isEmpty(mAddress)) values.put("address", mAddress);
                        else if (TextUtils.isEmpty(mAddress)) values.put("address", jObt.getString("LOCATION"));
                    }
                    values.put("last_date",jObt.getString("Last_Updated"));
                    // Vehicles are matched by name in this method, while updateFromMap matches by
                    // emei. A vehicle renamed on the server gets a new row here.
                    int count = mContext.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values, "name = ?", new String[]{values.getAsString("name")});

                    if (count == 0) {
                        mContext.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, values);
                    }
                }
            }else {
                HUtils.LogOut(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getGuruDetailDataFromJson reads a lowercase "result" that must equal "SUCCESS". For each
     * asset it stores ids, imei, name and the nested assetInfo readings, derives a status from
     * ignition and speed, and upserts into Vehicle by name. Any other result logs the user out.
     */
    private static void getGuruDetailDataFromJson(Context mContext,String responseJsonStr) throws JSONException {
        JSONObject jObt;
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(responseJsonStr);
            String result = reader.getString("result");
            if(result.equals("SUCCESS")) {
                jArray = reader.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    jObt = jArray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("asset_id", jObt.getString("id"));
                    values.put("fuelprop",jObt.getString("prop"));
                    values.put("emei",jObt.getString("imei"));
                    values.put("name",jObt.getString("name"));

                    values.put("imb_attach",jObt.getString("imb_status"));
                    // The position, course and readings are inside the nested assetInfo object,
                    // while id, imei and name are on the outer element.
                    JSONObject jObts = jObt.getJSONObject("assetInfo");
                    values.put("latitude",jObts.getString("latitude"));
                    values.put("longitude",jObts.getString("longitude"));
                    values.put("imb_status",jObts.getString("imb_status"));
                    values.put("coarse",jObts.getString("course"));
                    double latitude  = jObts.isNull("latitude")?0 : jObts.getDouble("latitude");
                    double longitude = jObts.isNull("longitude")?0 : jObts.getDouble("longitude");
                    if(latitude != 0 && longitude != 0) {
                        String mAddress = HUtils.getAddress(mContext,latitude, longitude);
                        if(!TextUtils.isEmpty(mAddress)) values.put("address", mAddress);
                        else if (TextUtils.isEmpty(mAddress)) values.put("address", jObts.getString("location"));
                    }
                    values.put("last_date",jObts.getString("originated"));
                    if(!jObts.getString("speed").equals(null)) {values.put("speed",jObts.getString("speed"));}
                    // org.json's getString returns the text "null" for a JSON null, so that text
                    // is what the check catches. An asset whose ac is null is stored with "NA".
                    if(!jObts.getString("ac").equals(null) && !jObts.getString("ac").equals("null")) values.put("ac",jObts.getString("ac"));else values.put("ac","NA");
                    if(!jObts.getString("fuel").equals(null) && !jObts.getString("fuel").equals("null")) values.put("fuel",jObts.getString("fuel"));else values.put("fuel","NA");
                    // Distance gets a unit suffix: "12.5" is stored as "12.5 Kms". A null distance
                    // is stored as "NA".
                    if(!jObts.getString("distance").equals(null) && !jObts.getString("distance").equals("null")) values.put("distance_travel",jObts.getString("distance") + " Kms");else values.put("distance_travel","NA");

                    String ign = jObts.getString("ignition");
                    // The speed string must parse as a float. Otherwise NumberFormatException,
                    // which this method does not catch, ends the loop.
                    Float spd = Float.parseFloat(jObts.getString("speed"));
                    String status = null;

                    // Status follows the ignition flag and a 3-unit speed threshold. "N" gives
                    // STOP. "Y" with speed 3.0 gives DORMANT. "Y" with speed 3.5 gives MOVING. Any
                    // other ignition value leaves status null.
                    if (ign.equals("N")) {
                        status = "STOP";
                    } else if (ign.equals("Y") && spd <= 3) {
                        status = "DORMANT";
                    } else if (ign.equals("Y") && spd > 3) {
                        status = "MOVING";
                    }
                    values.put("status",status);
                    values.put("ignition",jObts.getString("ignition"));

                    values.put("speed",jObts.getString("speed"));
                    values.put("fuel",jObts.getString("fuel"));
                    // The upsert is keyed by name, as in getDetailDataFromJson, so both fetch
                    // paths write into the same Vehicle rows when the names agree.
                    int count = mContext.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values, "name = ?", new String[]{values.getAsString("name")});

                    if (count == 0) {
                        mContext.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, values);
                    }
                }
            }else {
                HUtils.LogOut(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*******************************Login to Get Asset ID *****************************************/
    public static String onPerformSync(Context mContext, String Username, String Password) {

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        // onPerformSync verifies the login with the given credentials. On success it saves the
        // returned data as asset ids and returns "success". It returns "error" for a rejected
        // login, a parse failure or an IOException, and null when the body is empty.
        BufferedReader reader = null;
        // Will contain the raw JSON response as a string.
        String responseJsonStr = null;
        String result = null;

        try {

            Uri builtUri = Uri.parse(ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/login/verify?")
                    .buildUpon()
                    .appendQueryParameter("USER", Username)
                    .appendQueryParameter("PASSCODE",Password)
                    .build();
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return "error";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            responseJsonStr = buffer.toString();
            try {
                JSONObject reader1 = new JSONObject(responseJsonStr);
                // A reply without a "result" key throws, and the inner catch turns that into
                // "error" without logging the user out.
                result = reader1.getString("result");

                if (result.equals("SUCCESS")) {
                    // The saved asset ids are the value getListDetaildata later sends as its
                    // assetid parameter.
                    SharedPrefUtil.saveAssetIds(mContext, reader1.getString("data"));
                    result = "success";

                } else{
                    Toast.makeText(mContext, "Invalid Credential LOGIN again", Toast.LENGTH_LONG).show();
                    // A rejected login shows a toast, clears the session through HUtils.LogOut and
                    // reports "error" to the caller.
                    HUtils.LogOut(mContext);
                    result = "error";
                }
            } catch (Exception e) {
                result = "error";
            }
        } catch (IOException e) {
            result = "error";
        }finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

    return result;
    }

    /*******************************GET Vehicle Data from Side HEAR2*****************************************/
    public static synchronized String getVehicleDetaildata(Context mContext, Cursor mCursor) {

        // getVehicleDetaildata fetches one vehicle's current data by the cursor's name from the
        // list-view service, with the stored user id and password. It returns "success" once the
        // parser returns, even when the server reported an error, because getDetailDataJson
        // handles that case itself.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String name = mCursor.getString(mCursor.getColumnIndex("name"));
        String responseJsonStr = null;
        String result = null;

        try {

            Uri builtUri = Uri.parse(ApiEndPoint.WEBSERVICE_HOST + "/webservice_v3/listview.php?")
                    .buildUpon()
                    .appendQueryParameter("vehicle", name)
                    .appendQueryParameter("username", SharedPrefUtil.getUserId(mContext))
                    .appendQueryParameter("passcode",SharedPrefUtil.getPasswordId(mContext))
                    .build();

            URL url = new URL(builtUri.toString());
            final String host = url.getHost();
            // Authenticator.setDefault replaces the process-wide default for every later
            // connection. The replacement answers only challenges from this URL's host and returns
            // null for any other host, so no credentials are offered there.
            Authenticator.setDefault(new Authenticator(){
                // Answered for this fetch's own server only
                protected PasswordAuthentication getPasswordAuthentication() {
                    return host.equalsIgnoreCase(getRequestingHost()) ? new PasswordAuthentication("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD".toCharArray()) : null;
                }
            });
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return "error";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return "error";

            }
            responseJsonStr = buffer.toString();
            // The name from the cursor is passed down because this reply does not carry it, and
            // the row is keyed by name.
            getDetailDataJson(mContext, responseJsonStr, name);
            result = "success";
        } catch (IOException e) {
            result = "error";
        } catch (JSONException e) {
            e.printStackTrace();
            result = "error";
        }finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

         return result;
    }
    /*******************************GET Vehicle Data from Side GURU*****************************************/
    public static synchronized String getGuruVehicleDetaildata(Context mContext, Cursor mCursor, String mAssetID) {

        // getGuruVehicleDetaildata fetches one asset's data by id from the dotnet service and
        // stores it through getGuruDetailDataJson. It returns "error" on network failure or an
        // empty body, and "success" otherwise.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String responseJsonStr = null;
        String result = null;
        try {

            Uri builtUri = Uri.parse(ApiEndPoint.DOTNET_SERVER + "/dotnet/rest/mobile/getDataSqlJson?")
                    .buildUpon()
                    .appendQueryParameter("assetid", mAssetID)
                    .build();

            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return "error";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return "error";

            }
            responseJsonStr = buffer.toString();
            getGuruDetailDataJson(mContext, responseJsonStr,mAssetID);
            result = "success";
        } catch (IOException e) {
            result = "error";
        } catch (JSONException e) {
            e.printStackTrace();
            result = "error";
        }finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

        return result;
    }
    /*******************************GET Vehicle Data from Side GURU*****************************************/
    public static synchronized String getGuruLiveVehicleDetaildata(Context mContext, Cursor mCursor, String mAssetID) {

        // getGuruLiveVehicleDetaildata fetches current readings for an asset id. It stores them
        // under the cursor's name, because the upsert in getGuruLiveDetailDataJson is keyed by
        // name.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String name = mCursor.getString(mCursor.getColumnIndex("name"));
        String responseJsonStr = null;
        String result = null;

        try {

            Uri builtUri = Uri.parse(ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/dashboard/getCurrentData?")
                    .buildUpon()
                    .appendQueryParameter("id", mAssetID)
                    .build();

            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return "error";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return "error";

            }
            responseJsonStr = buffer.toString();
            getGuruLiveDetailDataJson(mContext, responseJsonStr,mAssetID, name);
            result = "success";
        } catch (IOException e) {
            result = "error";
        } catch (JSONException e) {
            e.printStackTrace();
            result = "error";
        }finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

        return result;
    }
    /*******************************GET Vehicle Data from Side HEART*****************************************/
    private static void getDetailDataJson(Context mContext,String responseJsonStr,String name) throws JSONException {
        // getDetailDataJson handles a single Data object. It sets the static lat and lon, stores
        // the readings under the given name, and upserts by name.
        JSONObject jObts;
        try {
            JSONObject reader = new JSONObject(responseJsonStr);
            String result = reader.getString("Result");

            if (result.equals("Success")) {
                jObts = reader.getJSONObject("Data");

                Log.v("DetailData", jObts.toString());
                ContentValues values = new ContentValues();
                values.put("name",name);
                // getDouble throws if LATITUDE or LONGITUDE is missing or not numeric. The catch
                // then prints the error, and nothing is stored for this vehicle.
                lat=jObts.getDouble("LATITUDE");
                lon=jObts.getDouble("LONGITUDE");
                values.put("latitude", jObts.getString("LATITUDE"));
                values.put("longitude", jObts.getString("LONGITUDE"));
                values.put("speed", jObts.getString("SPEED"));
                values.put("ignition", jObts.getString("IGNITION"));
                values.put("status",jObts.getString("Status"));
                values.put("fuel",jObts.getString("FUEL"));
                values.put("ac",jObts.getString("AC"));
                double latitude  = jObts.isNull("LATITUDE")?0 : jObts.getDouble("LATITUDE");
                double longitude = jObts.isNull("LONGITUDE")?0 : jObts.getDouble("LONGITUDE");
                if(latitude != 0 && longitude != 0) {
                    String mAddress = HUtils.getAddress(mContext,latitude, longitude);
                    if(!TextUtils.isEmpty(mAddress)) values.put("address", mAddress);
                    else if (TextUtils.isEmpty(mAddress)) values.put("address", jObts.getString("LOCATION"));
                }
                values.put("last_date", jObts.getString("Last_Updated"));

                int count = mContext.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values, "name = ?", new String[]{values.getAsString("name")});
                if (count == 0) {
                    mContext.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, values);
                }
            } else {
                String err = reader.getString("Error");

                // Only this exact error text logs the user out. Any other error message leaves the
                // session and the tables unchanged, with no message shown.
                if (err.equals("Incorrect Username & Passcode Let 's try once again!")) {
                    Toast.makeText(mContext, "Invalid Credential LOGIN again", Toast.LENGTH_LONG).show();
                    HUtils.LogOut(mContext);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /*******************************GET Vehicle Data from Side GURU*****************************************/
    private static void getGuruDetailDataJson(Context mContext,String responseJsonStr,String mAssetID) throws JSONException {
        // getGuruDetailDataJson takes the vehicle name from the reply, not from a cursor. A
        // response whose result is not "SUCCESS" shows the credential toast and logs the user out.
        JSONObject jObts;
        try {
            JSONObject reader = new JSONObject(responseJsonStr);
            String result = reader.getString("result");

            if (result.equals("SUCCESS")) {
                jObts = reader.getJSONObject("data");

                Log.v("AssetData", jObts.toString());
                ContentValues values = new ContentValues();
                values.put("name",jObts.getString("name"));

                JSONObject jObt = jObts.getJSONObject("assetInfo");
                lat=jObt.getDouble("latitude");
                lon=jObt.getDouble("longitude");
                values.put("latitude", jObt.getString("latitude"));
                values.put("longitude", jObt.getString("longitude"));
                String ign = jObt.getString("ignition");
                // The status is derived the same way as in getGuruDetailDataFromJson, using the
                // 3-unit speed threshold on an ignition of "Y".
                Float spd = Float.parseFloat(jObt.getString("speed"));
                String status = null;

                if (ign.equals("N")) {
                    status = "STOP";
                } else if (ign.equals("Y") && spd <= 3) {
                    status = "DORMANT";
                } else if (ign.equals("Y") && spd > 3) {
                    status = "MOVING";
                }
                values.put("speed", jObt.getString("speed"));
                values.put("ignition", jObt.getString("ignition"));
                values.put("status",status);

                values.put("fuel",jObt.getString("fuel"));
                values.put("ac",jObt.getString("ac"));
                double latitude  = jObt.isNull("latitude")?0 : jObt.getDouble("latitude");
                double longitude = jObt.isNull("longitude")?0 : jObt.getDouble("longitude");
                if(latitude != 0 && longitude != 0) {
                    String mAddress = HUtils.getAddress(mContext,latitude, longitude);
                    if(!TextUtils.isEmpty(mAddress)) values.put("address", mAddress);
                    else if (TextUtils.isEmpty(mAddress)) values.put("address", jObt.getString("location"));
                }
                values.put("last_date", jObt.getString("originated"));

                int count = mContext.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values, "name = ?", new String[]{values.getAsString("name")});
                if (count == 0) {
                    mContext.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, values);
                }
            } else {
                Toast.makeText(mContext, "Invalid Credential LOGIN again", Toast.LENGTH_LONG).show();
                HUtils.LogOut(mContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /*******************************GET Vehicle Data from Side GURU*****************************************/
    private static void getGuruLiveDetailDataJson(Context mContext,String responseJsonStr,String mAssetID,String name) throws JSONException {
        // getGuruLiveDetailDataJson requires a lowercase "success", unlike the "SUCCESS" and
        // "Success" checks in the other parsers. Data is an array serialised as a string and is
        // parsed again.
        JSONObject jObt;
        JSONArray jArray;
        try {
            JSONObject reader = new JSONObject(responseJsonStr);
            String result = reader.getString("result");

            if (result.equals("success")) {
                jArray = new JSONArray(reader.getString("data"));

                Log.v("AssetData Live", reader.toString());
                for (int i = 0; i < jArray.length(); i++) {
                    jObt = jArray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    // Every element is written under the same name, and the update is keyed by
                    // name. With several elements, the last one's readings are the ones left in
                    // the row and in lat and lon.
                    values.put("name",name);
                    values.put("asset_id",mAssetID);
                    lat=jObt.getDouble("latitude");
                    lon=jObt.getDouble("longitude");
                    values.put("latitude", jObt.getString("latitude"));
                    values.put("longitude", jObt.getString("longitude"));
                    String ign = jObt.getString("ignition");
                    Float spd = Float.parseFloat(jObt.getString("speed"));
                    String status = null;

                    if (ign.equals("N")) {
                        status = "STOP";
                    } else if (ign.equals("Y") && spd <= 3) {
                        status = "DORMANT";
                    } else if (ign.equals("Y") && spd > 3) {
                        status = "MOVING";
                    }
                    values.put("speed", jObt.getString("speed"));
                    values.put("ignition", jObt.getString("ignition"));
                    values.put("status",status);

                    values.put("fuel",jObt.getString("fuel"));
                    values.put("ac",jObt.getString("ac"));
                    double latitude  = jObt.isNull("latitude")?0 : jObt.getDouble("latitude");
                    double longitude = jObt.isNull("longitude")?0 : jObt.getDouble("longitude");
                    if(latitude != 0 && longitude != 0) {
                        String mAddress = HUtils.getAddress(mContext,latitude, longitude);
                        if(!TextUtils.isEmpty(mAddress)) values.put("address", mAddress);
                        else if (TextUtils.isEmpty(mAddress)) values.put("address", jObt.getString("location"));
                    }
                    values.put("last_date", jObt.getString("originated"));

                    // A first fetch for a name not yet in Vehicle inserts a row that carries
                    // asset_id. Later fetches update that same row.
                    int count = mContext.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values, "name = ?", new String[]{values.getAsString("name")});
                    if (count == 0) {
                        mContext.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, values);
                    }
                }
            } else {
                Toast.makeText(mContext, "Invalid Credential LOGIN again", Toast.LENGTH_LONG).show();
                HUtils.LogOut(mContext);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*******************************Fetching History Data *****************************************/
    public static synchronized String getHistorydata(Context mContext, String name, String VehStartDateTime, String VehEndDateTime) {

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        // getHistorydata returns the raw track JSON for a vehicle and time range, and leaves
        // parsing to the caller. It returns "error" when the stream is null or the body is empty,
        // so callers check for that before parsing.
        BufferedReader reader = null;
        // Will contain the raw JSON response as a string.
        String responseJsonStr = null;

        try {

            Uri builtUri = Uri.parse(ApiEndPoint.WEBSERVICE_HOST + "/webservice_v3/track.php?")
                    .buildUpon()
                    .appendQueryParameter("vehicle", name)
                    .appendQueryParameter("username", SharedPrefUtil.getUserId(mContext))
                    .appendQueryParameter("passcode", SharedPrefUtil.getPasswordId(mContext))
                    .appendQueryParameter("start_date",VehStartDateTime)
                    .appendQueryParameter("stop_date",VehEndDateTime)
                    .build();

            URL url = new URL(builtUri.toString());

            final String host = url.getHost();
            // As in getVehicleDetaildata, this installs a process-wide default Authenticator that
            // answers only for this URL's host.
            Authenticator.setDefault(new Authenticator(){
                // Answered for this fetch's own server only
                protected PasswordAuthentication getPasswordAuthentication() {
                    return host.equalsIgnoreCase(getRequestingHost()) ? new PasswordAuthentication("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD".toCharArray()) : null;
                }
            });

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return "error";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return "error";
            }
            responseJsonStr = buffer.toString();
        } catch (IOException e) {
            responseJsonStr = "success";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

        return responseJsonStr;
    }

    /*******************************Fetching History Data *****************************************/
    public static synchronized String getGuruHistorydata(Context mContext, String assetID, String VehStartDateTime, String VehEndDateTime) {

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        // getGuruHistorydata returns the raw all-data-points JSON for an asset id and time range.
        // It returns "error" when the stream is null or the body is empty, and the caller parses
        // the text.
        BufferedReader reader = null;
        // Will contain the raw JSON response as a string.
        String responseJsonStr = null;

        try {

            Uri builtUri = Uri.parse(ApiEndPoint.HEUR_MOB_SERVER + "/heur_mob/rest/mobile/reports/alldatapoints?")
                    .buildUpon()
                    .appendQueryParameter("id", assetID)
                    .appendQueryParameter("startdate",VehStartDateTime)
                    .appendQueryParameter("stopdate",VehEndDateTime)
                    .build();

            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return "error";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with "\n", so the returned text keeps the server's line
                // structure.
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return "error";
            }
            responseJsonStr = buffer.toString();
        } catch (IOException e) {
            responseJsonStr = "success";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

        return responseJsonStr;
    }

}
