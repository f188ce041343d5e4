/*
 * Static helpers for device identity, date text, input checks, reverse geocoding, status icons and
 * logout. Reverse geocoding in getAddress tries the platform Geocoder first and falls back to
 * getAddressLocal, which posts a SOAP request to ApiEndPoint.URL_HURO and reads a JSON reply. Two
 * other lookups are gated by the isUse flag and go through GoogleSearchAsync. Status text is
 * matched, ignoring case, against the HConstants DORMANT, MOVING and STOP values to pick icons,
 * with blue or red for anything else. The shared dateFormat links convertDate, getDisplayDate and
 * getStatusDrawable; a second formatter with the same pattern serves createdDateStringToSave and
 * dateObjFromString.
 */
package com.prideria.dssd.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.googlesearch.AddressResult;
import com.prideria.dssd.core.googlesearch.GeocodeResponse;
import com.prideria.dssd.core.googlesearch.GoogleSearchAsync;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.splashlogin.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Provider class. To get email imei number etc
 */
public class HUtils {


    /**
     * Built in the static block below. It has the same pattern as dateFormat but is a separate
     * instance, used by createdDateStringToSave and dateObjFromString.
     */
    private static SimpleDateFormat fileCreatedDateShowFormator = null;
    /**
     * Gates getAddressFromLatLon and getNewAddressFromLatLon: while it is false, both return an
     * empty string without doing any lookup.
     */
    static boolean isUse = false;
    public static final int MAX_HISTORY_COUNT = 20;
    /**
     * A 24-hour year-month-day hour:minute:second pattern in the device time zone, used by
     * getStatusDrawable, convertDate and getDisplayDate.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        fileCreatedDateShowFormator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    }

    public static String getEMEINumber(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));

        // Returns the value straight from TelephonyManager; it may be null where no telephony id
        // is available.
        return telephonyManager.getDeviceId(); //*** use for mobiles
    }

    public static String getDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing each value with "" turns a null into the text "null", so the UUID below still
        // builds when a value is missing.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Combine android id, device id and sim serial into one stable id
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        // The android id hash fills the high 64 bits. The low 64 bits are the device-id hash
        // shifted up 32 bits, ORed with the sim serial hash. The same inputs always give the same
        // string.
        return deviceUuid.toString();
    }

    public static String getSimPhoneNumber(Context context) {
        TelephonyManager telemamanger = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = telemamanger.getSimSerialNumber();
        if (simSerialNumber != null && simSerialNumber.equals("")) {
        }

        // Returns the line-1 number as TelephonyManager reports it, which can be null or empty
        // when the SIM does not store it.
        return telemamanger.getLine1Number();
    }

    public static String createdDateStringToSave(Date dt) {
        String str = "";
        try {
            str = fileCreatedDateShowFormator.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static Date dateObjFromString(String str) {
        Date dt = null;
        try {
            dt = fileCreatedDateShowFormator.parse(str);
        } catch (Exception e) {
            // Null text, or text that does not fit yyyy-MM-dd HH:mm:ss, leaves the result null.
            e.printStackTrace();
        }
        return dt;
    }

    public static void sendSMS(String mobileNumber, String smsText) {
        SmsManager smsManager = SmsManager.getDefault();
        // Sends a single plain text message with no sent or delivery callbacks. It needs the
        // send-SMS permission.
        smsManager.sendTextMessage(mobileNumber, null, smsText, null, null);

    }

    public static boolean isValidEmail(String checkEmail) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(checkEmail);
        return matcher.matches();
    }

    public static boolean isValidMobile(String phone2) {
        boolean check;
        // Any text containing a letter is rejected. Otherwise lengths 6 to 13 inclusive pass, and
        // other characters such as +, spaces or dashes are allowed, so "+12 34567" (9 characters)
        // is valid.
        if (!Pattern.matches(".*[a-zA-Z].*", phone2)) {
            if (phone2.length() < 6 || phone2.length() > 13) {
                check = false;
            } else {
                check = true;
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Joins up to four address lines (indexes 0 to 3) of the first Geocoder match, skipping any
     * index with no line. It falls back to the server lookup in getAddressLocal when the Geocoder
     * returns nothing or throws IOException.
     */
    public static String getAddress(Context context, double lat, double lng) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String address = "";


        try {
            List<Address> addressess = geocoder.getFromLocation(lat, lng, 1);

            if (addressess != null && addressess.size() != 0) {
                Address obj = addressess.get(0);

                for (int i = 0; i < 4; i++) {
                    if (obj.getAddressLine(i) != null) {
                        address += obj.getAddressLine(i);
                        // A space follows every present line except index 3, so two lines give
                        // "line0 line1 " with a trailing space.
                        if (i != 3) {
                            address += " ";
                        }
                    }
                }
            } else {
                address = HUtils.getAddressLocal(context, lat, lng);
            }
        } catch (IOException e) {
            address = HUtils.getAddressLocal(context, lat, lng);
        }

        return address;
    }

    public static JSONObject getLocationInfo(double lat, double lng) {
        StringBuilder stringBuilder;
        // A blocking HTTP GET to the maps geocode JSON service for "lat,lng", so it cannot run on
        // the Android main thread.
        HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=true");
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;

        stringBuilder = new StringBuilder();

        try {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            // Reads the body one byte at a time and casts each byte to char, so every byte becomes
            // one character.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        client.getConnectionManager().shutdown();

        // A failed request or a body that is not JSON leaves this empty object as the result,
        // never null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    public static void logD(String message) {
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. No active network means offline.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    public static void log(String message) {
            if (!TextUtils.isEmpty(message)) {
                // Null or empty messages are dropped; all others go to the debug log under one
                // tag.
                Log.d("Heurocop", message);
            }
    }

    /**
     * Returns "" at once while isUse is false. Otherwise it formats the first Geocoder match and,
     * if that yields nothing, takes the first formatted address from GoogleSearchAsync. The result
     * is null when both fail.
     */
    public static String getAddressFromLatLon(Context context, double lat, double lng) {
        String myAddress = "";

        if (!isUse) {
            return myAddress;
        }

        String addressText = null;

        Geocoder geocoder = new Geocoder(
                context, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    lat,
                    lng,
                    // In this sample, get just a single address.
                    1);
        } catch (IOException ioException) {
            Log.e("Heurcop",
                    "IO Exception in getFromLocation()");
            ioException.printStackTrace();
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e("Heorcop", illegalArgumentException.getLocalizedMessage() + "");
            illegalArgumentException.printStackTrace();

        }
        // The exceptions above are only logged, so addresses stays null and the search fallback
        // below runs.
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            // getMaxAddressLineIndex is -1 when the match has no lines, which gives an empty first
            // part. A null locality or country prints as the text "null", so the result is not
            // empty.
            addressText = String.format(
                    "%s, %s, %s",
                    address.getMaxAddressLineIndex() >= 0 ? address
                            .getAddressLine(0) : "",
                    address.getLocality(),
                    address.getCountryName());

        }

        if (TextUtils.isEmpty(addressText)) {
            // Called directly for its result, with the coordinates joined as "lat,lng".
            GeocodeResponse response = new GoogleSearchAsync(null).searchByLatLng(lat + "," + lng);
            if (response.isSuccess() && response.getResults().size() > 0) {
                AddressResult result = response.getResults().get(0);
                addressText = result.getFormattedAddress();
            }
        }

        return addressText;
    }


    /**
     * Map pins: an empty status gives blue, MOVING green and DORMANT yellow; STOP and any other
     * value give red.
     */
    public static BitmapDescriptor getDrawableForDefaultMarker(String status) {

        BitmapDescriptor marker = null;

        if (TextUtils.isEmpty(status)) {
            marker = BitmapDescriptorFactory.fromResource(R.drawable.map_pinblue);

        } else {

            if (status.equalsIgnoreCase(HConstants.IN_MOTION)) {

                marker = BitmapDescriptorFactory.fromResource(R.drawable.map_pingreen);

            } else if (status.equalsIgnoreCase(HConstants.DORMANT)) {

                marker = BitmapDescriptorFactory.fromResource(R.drawable.map_pinyellow);

            } else if (status.equalsIgnoreCase(HConstants.STOP)) {

                marker = BitmapDescriptorFactory.fromResource(R.drawable.map_pinred);

            } else {

                marker = BitmapDescriptorFactory.fromResource(R.drawable.map_pinred);

            }
        }
        return marker;
    }


    /**
     * Same isUse gate as getAddressFromLatLon, but it uses only the search. It returns null if the
     * search fails or finds nothing.
     */
    public static String getNewAddressFromLatLon(Context context, double lat, double lng) {
        String addressText = "";

        if (!isUse) {
            return addressText;
        }

        addressText = null;
        GeocodeResponse response = new GoogleSearchAsync(null).searchByLatLng(lat + "," + lng);
        if (response.isSuccess() && response.getResults().size() > 0) {
            AddressResult result = response.getResults().get(0);
            addressText = result.getFormattedAddress();
        }
        return addressText;
    }


    /**
     * The age check comes first. A parsable date one hour or more in the past gives blue whatever
     * the status: 10:00 seen at 11:05 is 65 minutes, toHours gives 1, so blue. An unparsable date
     * skips the check, and a future date gives negative hours.
     */
    public static Drawable getStatusDrawable(Context context, String status, String date) {

        Date serverDate = null;
        try {
            serverDate = dateFormat.parse(date);
        } catch (Exception e) {
        }

        // Positions older than an hour are shown as stale
        if (serverDate != null) {
            Date currentDate = new Date();
            long different = currentDate.getTime() - serverDate.getTime();
            long hours = TimeUnit.MILLISECONDS.toHours(different);
            if (hours >= 1) {
                return context.getResources().getDrawable(R.drawable.ic_blue);
            }
        }

        // After the age check, the status decides: empty or unknown gives blue, MOVING green,
        // DORMANT yellow and STOP red.
        if (TextUtils.isEmpty(status)) {

            return context.getResources().getDrawable(R.drawable.ic_blue);

        } else {

            if (status.equalsIgnoreCase(HConstants.IN_MOTION)) {

                return context.getResources().getDrawable(R.drawable.ic_green);

            } else if (status.equalsIgnoreCase(HConstants.DORMANT)) {

                return context.getResources().getDrawable(R.drawable.ic_yellow);

            } else if (status.equalsIgnoreCase(HConstants.STOP)) {

                return context.getResources().getDrawable(R.drawable.ic_red);

            } else {
                return context.getResources().getDrawable(R.drawable.ic_blue);
            }

        }
    }


    /**
     * Returns a drawable resource id. For MOVING, the speed refines the colour; DORMANT gives
     * orange, and empty, STOP or other statuses give red.
     */
    public static int getDrawableForMarker(String status, String speed) {

        int res = R.drawable.ic_map_pin_red;

        if (TextUtils.isEmpty(status)) {
            res = R.drawable.ic_map_pin_red;
        } else {

            if (status.equalsIgnoreCase(HConstants.IN_MOTION)) {

                try {
                    // Above 1 and up to 10 gives pink; above 10 and up to 30 gives yellow. So "25"
                    // returns yellow, while "0.5", "45", null or non-numeric text fall through to
                    // green.
                    float speed1 = Float.valueOf(speed);
                    if (1.0 < speed1 && speed1 <= 10.0) {
                        return R.drawable.ic_map_pin_pink;
                    } else if (10.0 < speed1 && speed1 <= 30.0) {
                        return R.drawable.ic_map_pin_yellow;
                    }
                } catch (Exception e) {
                }
                res = R.drawable.ic_map_pin_green;

            } else if (status.equalsIgnoreCase(HConstants.DORMANT)) {

                res = R.drawable.ic_map_pin_orange;

            } else if (status.equalsIgnoreCase(HConstants.STOP)) {

                res = R.drawable.ic_map_pin_red;

            } else {
                res = R.drawable.ic_map_pin_red;

            }

        }

        return res;
    }


    public static boolean checkPlayServices(Activity act) {
        return true;
    }


    /**
     * The order is: clear the app preferences, start the login screen in a fresh task, delete the
     * rows at the vehicles path through the content provider, then end the process with
     * System.exit. Because of the exit, the return statement is never reached.
     */
    public static boolean LogOut(Context context) {
        Uri uri = HpContract.BASE_CONTENT_URI.buildUpon().appendPath("vehicles").build();

        SharedPreferences preferences = SharedPrefUtil.getAppPreference(context);
        preferences.edit().clear().commit();

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        context.getContentResolver().delete(uri, null, null);
        System.exit(0);
        return true;
    }

    /**
     * Returns epoch milliseconds for a yyyy-MM-dd HH:mm:ss string in the device time zone. Null or
     * unparsable text gives 0.
     */
    public static long convertDate(String date) {
        long time = 0;
        try {
            time = dateFormat.parse(date).getTime();
        } catch (ParseException ex) {
        } catch (Exception ex) {
        }
        return time;

    }

    /**
     * The inverse of convertDate, using the same pattern and time zone; 0 formats as the epoch
     * moment in local time.
     */
    public static String getDisplayDate(long date) {
        Date date1 = new Date(date);
        return dateFormat.format(date1);
    }

    /**
     * Matches the alert name exactly and case-sensitively against AC, SOS, OVERSPEED, FUEL,
     * IGNITION or GEOFENCE; any other name gives null. Both values of type pick the same drawable.
     */
    public static Drawable getAlertDrawable(Context context, String alertName, boolean type) {

        Drawable drawable = null;

        if (alertName.contentEquals("AC")) {
            if (type) {
                drawable = context.getResources().getDrawable(R.drawable.ac);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ac);
            }
        }

        if (alertName.contentEquals("SOS")) {
            if (type) {
                drawable = context.getResources().getDrawable(R.drawable.sos);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.sos);
            }
        }

        if (alertName.contentEquals("OVERSPEED")) {
            if (type) {
                drawable = context.getResources().getDrawable(R.drawable.overspeed);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.overspeed);
            }
        }


        if (alertName.contentEquals("FUEL")) {
            if (type) {
                drawable = context.getResources().getDrawable(R.drawable.fuel);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.fuel);
            }
        }

        if (alertName.contentEquals("IGNITION")) {
            if (type) {
                drawable = context.getResources().getDrawable(R.drawable.ignition);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ignition);
            }
        }

        if (alertName.contentEquals("GEOFENCE")) {
            if (type) {
                drawable = context.getResources().getDrawable(R.drawable.geo);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.geo);
            }
        }

        return drawable;
    }

    /**
     * True when any channel flag equals exactly 1; other non-zero values count as off.
     */
    public static boolean getAnyAlertMode(int email, int sms, int gcm) {
        if (email == 1 || sms == 1 || gcm == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when either fence flag equals exactly 1.
     */
    public static boolean getAnyAlertStatus(int fence_in, int fence_out) {

        if (fence_in == 1 || fence_out == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns a fixed no-internet message when offline. Otherwise it builds a reverse-geocoding
     * SOAP request carrying the stored api id, posts it to URL_HURO and parses the string reply as
     * JSON.
     */
    public static String getAddressLocal(Context context, double lat, double lng) {
        String tempAddress = null;
        if (!HUtils.isConnectedToInternet(context)) {
            tempAddress = "No Internet Please try again.";
        } else {

            SoapObject soapObj = SoapPacketBuilder.WS_ReverseGeocodingSoapMsg(String.valueOf(lat), String.valueOf(lng), SharedPrefUtil.getApiId(context));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Selects the encoding ksoap2 uses for .NET services, which matches the .asmx
            // endpoint.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(ApiEndPoint.URL_HURO);

            try {
                // The SOAP action is the namespace followed by the request's method name. This
                // call blocks on the network.
                androidHttpTransport.call(ApiEndPoint.NAMESPACE + soapObj.getName(), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String respm = response.toString();

                JSONObject jsonObj = new JSONObject(respm);
                // A result of "success" gives m_o_dataForClient; any other result leaves null. A
                // missing or null result field gives m_s_errorMessage. Any exception, including a
                // non-primitive response or bad JSON, gives an empty string.
                if (!jsonObj.isNull("m_s_result")) {
                    if (jsonObj.getString("m_s_result").equals("success")) {
                        tempAddress = jsonObj.getString("m_o_dataForClient");

                    }
                } else {
                    tempAddress = jsonObj.getString("m_s_errorMessage");
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempAddress = "";
            }
        }

        return tempAddress;
    }
}
