/*
 * Moves vehicle data between JSON, a SOAP web service and the app's content provider.
 * updateOrInsertFromHome upserts a device's alert settings into the VehicleAlerts table.
 * updateFromMap turns a location JSON object into a Vehicle row, looking up a street address along
 * the way. loadLocationFromServer builds a SOAP request from IDs stored in SharedPrefUtil and
 * parses the JSON reply. It stores the coordinates in static fields and passes the location to
 * VehicleManager for the database write. The two synchronized static methods share the class lock,
 * so they never run at the same time.
 */
package com.prideria.dssd.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.utils.HUtils;

import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AlertManager {

    Context mContext;
    public static List<Double> myListLat;
    public static List<Double> myListLon;

    public static double lat,lon;
    public  static List<LatLng> record;

    /**
     * Copies one vehicle's alert settings from JSON into the VehicleAlerts table, keyed by
     * DeviceID. It throws IllegalArgumentException before any database call when DeviceID is
     * missing or null.
     */
    public static void updateOrInsertFromHome(final Context ctx, final JSONObject jsonVObj) throws Exception {

        ContentValues values = new ContentValues();
        if (jsonVObj.isNull("DeviceID")) {
            throw new IllegalArgumentException("Device ID does not exist!");
        }
        String deviceId = jsonVObj.getString("DeviceID");
        values.put("alert_vehicle_id", deviceId);
        // Each optional key below is put only when it is present and non-null, so an absent key
        // leaves its column out of the values. The JSON key names double as column names, except
        // for the first five.
        if (!jsonVObj.isNull("EmailID")) {
            values.put("emailid", jsonVObj.isNull("EmailID") ? "" : jsonVObj.getString("EmailID"));
        }

        if (!jsonVObj.isNull("MobileNumbers")) {
            values.put("sms_numbers", jsonVObj.isNull("MobileNumbers") ? "" : jsonVObj.getString("MobileNumbers"));
        }

        if (!jsonVObj.isNull("AlertBySMS")) {
            values.put("by_sms", jsonVObj.isNull("AlertBySMS") ? "" : jsonVObj.getString("AlertBySMS"));
        }

        if (!jsonVObj.isNull("AlertByEmail")) {
            values.put("by_email", jsonVObj.isNull("AlertByEmail") ? "" : jsonVObj.getString("AlertByEmail"));
        }
        if (!jsonVObj.isNull("AlertByGcm")) {
            values.put("by_gcm", jsonVObj.isNull("AlertByGcm") ? "" : jsonVObj.getString("AlertByGcm"));
        }
        if (!jsonVObj.isNull("AlertAtAcOff")) {
            values.put("AlertAtAcOff", jsonVObj.isNull("AlertAtAcOff") ? "" : jsonVObj.getString("AlertAtAcOff"));
        }
        if (!jsonVObj.isNull("AlertAtGeofenceIn")) {
            values.put("AlertAtGeofenceIn", jsonVObj.isNull("AlertAtGeofenceIn") ? "" : jsonVObj.getString("AlertAtGeofenceIn"));
        }
        if (!jsonVObj.isNull("AlertAtGeofenceOut")) {
            values.put("AlertAtGeofenceOut", jsonVObj.isNull("AlertAtGeofenceOut") ? "" : jsonVObj.getString("AlertAtGeofenceOut"));
        }
        if (!jsonVObj.isNull("AlertAtIgnitionOn")) {
            values.put("AlertAtIgnitionOn", jsonVObj.isNull("AlertAtIgnitionOn") ? "" : jsonVObj.getString("AlertAtIgnitionOn"));
        }
        if (!jsonVObj.isNull("AlertAtIgnitionOff")) {
            values.put("AlertAtIgnitionOff", jsonVObj.isNull("AlertAtIgnitionOff") ? "" : jsonVObj.getString("AlertAtIgnitionOff"));
        }
        if (!jsonVObj.isNull("AlertOnFuelRefilling")) {
            values.put("AlertOnFuelRefilling", jsonVObj.isNull("AlertOnFuelRefilling") ? "" : jsonVObj.getString("AlertOnFuelRefilling"));
        }
        if (!jsonVObj.isNull("AlertOnFuelWithdraw")) {
            values.put("AlertOnFuelWithdraw", jsonVObj.isNull("AlertOnFuelWithdraw") ? "" : jsonVObj.getString("AlertOnFuelWithdraw"));
        }
        if (!jsonVObj.isNull("AlertAtOverSpeed")) {
            values.put("AlertAtOverSpeed", jsonVObj.isNull("AlertAtOverSpeed") ? "" : jsonVObj.getString("AlertAtOverSpeed"));
        }
        if (!jsonVObj.isNull("AlertAtSos")) {
            values.put("AlertAtSos", jsonVObj.isNull("AlertAtSos") ? "" : jsonVObj.getString("AlertAtSos"));
        }
        if (!jsonVObj.isNull("OverSpeedValue")) {
            values.put("OverSpeedValue", jsonVObj.isNull("OverSpeedValue") ? "" : jsonVObj.getString("OverSpeedValue"));
        }
        if (!jsonVObj.isNull("GeofenceId")) {
            values.put("GeofenceId", jsonVObj.isNull("GeofenceId") ? "" : jsonVObj.getString("GeofenceId"));
        }

        // Tries an update first and inserts only when no row has this device ID, so a second call
        // for the same device updates rather than adds.
        int updateCount = ctx.getContentResolver().update(HpContract.VehicleAlerts.CONTENT_URI, values,
                "alert_vehicle_id = ?", new String[] { values.getAsString("alert_vehicle_id") });
        if (updateCount == 0) {
            ctx.getContentResolver().insert(HpContract.VehicleAlerts.CONTENT_URI, values);
        }
    }


    /**
     * Writes one location object into the Vehicle table. The cursor supplies the name, type and
     * SIM fields when a new row must be inserted.
     */
    public static synchronized void updateFromMap(final Context ctx, final JSONObject jsonVObj,final Cursor loc ) throws Exception {

        String address = "";
        double latitude = 0d;
        final double longitude;

        if(jsonVObj.isNull("latitude")) {
            latitude = 0d;
        } else {
            latitude = jsonVObj.getDouble("latitude");
        }

        if(jsonVObj.isNull("longitude")) {
            longitude = 0d;
        } else {
            longitude= jsonVObj.getDouble("longitude");
        }

        // The address lookup runs only when both coordinates are non-zero. For example, latitude 0
        // with longitude 77.2 skips it and stores "". When the lookup returns empty, the code
        // falls back to the JSON "Address"; if that is also null, the address stays "".
        if (latitude != 0d && longitude != 0d) {

            String addr = HUtils.getAddress(ctx, latitude, longitude);
            if (!TextUtils.isEmpty(addr)) {
                address = addr;
            }
            else if(jsonVObj.isNull("Address"))
            {

            }
            else
            {
                address=jsonVObj.getString("Address");
            }

        }

        ContentValues values = new ContentValues();
        // deviceID is checked only after the address lookup, so a missing deviceID still triggers
        // that lookup before the method throws.
        if (jsonVObj.isNull("deviceID")) {
            throw new IllegalArgumentException("Device IMEI does not exist!");
        }
        values.put("emei", (jsonVObj.isNull("deviceID"))   ? "" : jsonVObj.getString("deviceID"));
        // last_date comes from the converted dateTime string, or from the current time in
        // milliseconds when dateTime is absent.
        values.put("last_date", (jsonVObj.isNull("dateTime"))   ? System.currentTimeMillis() : HUtils.convertDate(jsonVObj.getString("dateTime")));
        values.put("latitude", (jsonVObj.isNull("latitude"))   ? 0d : jsonVObj.getDouble("latitude"));
        values.put("longitude", (jsonVObj.isNull("longitude"))   ? 0d : jsonVObj.getDouble("longitude"));
        values.put("status", (jsonVObj.isNull("status"))   ? "" : jsonVObj.getString("status"));
        values.put("speed", (jsonVObj.isNull("speed"))   ? 0d : jsonVObj.getDouble("speed"));
        values.put("address", address);
        values.put("description", (jsonVObj.isNull("description"))   ? "" : jsonVObj.getString("description"));
        // optString returns "" and optDouble returns NaN for missing keys, so these four columns
        // are always put, unlike the fields above.
        values.put("idle_time", jsonVObj.optString("IdlingTime"));
        values.put("ignition", jsonVObj.optString("Ignition"));
        values.put("charging", jsonVObj.optString("charging"));
        values.put("distance_travel", jsonVObj.optDouble("distanceTravel"));

        // First try to update
        int updateCount = ctx.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values,
                "emei = ? AND ( last_date = ? OR last_date is 0 )",
                new String[] { values.getAsString("emei"), values.getAsString("last_date") });
        // The update matches rows with the same emei whose last_date equals the new one or is 0.
        // If none match, for example when the stored row holds a different non-zero date, a new
        // row is inserted. The insert copies name, Device_Type, SIM number and emei from the
        // cursor, overwriting the JSON emei, so the cursor must be positioned on a row.
        if (updateCount == 0) {
            values.put("name", loc.getString(loc.getColumnIndex("name")));
            values.put("emei", loc.getString(loc.getColumnIndex("emei")));
            values.put("Device_Type", loc.getString(loc.getColumnIndex("Device_Type")));
            values.put("device_sim_phone_num", loc.getString(loc.getColumnIndex("device_sim_phone_num")));
            ctx.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, values);
        }
    }

    // originalIMEIS: the IMEIs to keep, comma-separated
    public static void deleteNotIn(Context ctx, String originalIMEIS) {
        VehicleManager.deleteNotIn(ctx, originalIMEIS);
    }


    /**
     * Fetches the last location over SOAP and returns the server's errorMessage, "SUCCESS" or
     * "FAIL". It holds the class lock during the network call, so updateFromMap waits until the
     * call finishes.
     */
    public static synchronized String loadLocationFromServer(Context mContext, Cursor loc) {
        String msg;

        loc.getString(loc.getColumnIndex("emei"));

        // IDs are read from preferences; any ID not saved yet is passed as null to the packet
        // builder.
        final SoapObject regObj = SoapPacketBuilder.WS_GetLastLocationSoapMsg(
                SharedPrefUtil.getAccountId(mContext),
                SharedPrefUtil.getDeviceId(mContext),
                SharedPrefUtil.getPartnerId(mContext),
                SharedPrefUtil.getApiId(mContext)
        );
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Tells ksoap2 to use .NET-style encoding for the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(regObj);

        final HttpTransportSE androidHttpTransport = new HttpTransportSE(ApiEndPoint.URL_HURO);
        try {
            // The SOAP action is a fixed namespace prefix plus the request's method name, so it
            // follows whichever message the builder produced.
            androidHttpTransport.call("http://tempuri.org/" + regObj.getName(), envelope);
            // The reply must be a primitive whose text is JSON. Any other reply throws here or on
            // parsing and ends in "FAIL".
            final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            final String res = response.toString();
            final JSONObject jsonObj = new JSONObject(res);
           // When "result" is missing or null, nothing is parsed or written, and "SUCCESS" is
           // still returned.
           if(!jsonObj.isNull("result")) {
               if(!jsonObj.getString("result").equals("SUCCESS"))
               {
                   return jsonObj.getString("errorMessage");
               }
               final JSONObject loc2 = jsonObj.getJSONObject("location");
                // The static lat and lon keep the last fetched coordinates. They are set before
                // the database write, so they keep their values even if a later step throws.
                lat = loc2.getDouble("latitude");
                lon=loc2.getDouble("longitude");
               // These reads throw JSONException when dateTime or DisplayName is absent, which
               // sends control to the catch: the result is "FAIL" and no row is written.
               loc2.getString("dateTime");
               loc2.getString("DisplayName");
               VehicleManager.updateFromMap(mContext, loc2, loc);
            }

            msg = "SUCCESS";
        } catch (final Exception e) {
            // Every exception is printed and reported as "FAIL"; none is thrown to the caller.
            e.printStackTrace();
            msg = "FAIL";
        }
       return msg;

    }

}
