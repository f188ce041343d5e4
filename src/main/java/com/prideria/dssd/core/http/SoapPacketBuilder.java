package com.prideria.dssd.core.http;

import android.content.Context;

import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.utils.ApiEndPoint;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Builds the SOAP requests (namespace ApiEndPoint.NAMESPACE). Method: properties, in order:
 * GetLastLocation: accountId, vehicleName, partnerId, apiId
 * Get{Detailed,Distance,Idling,OverSpeed,Fuel,Stoppage}Report: accountId, loginId, password,
 *   startDate, endDate, then reportBy: showLocal, showEmail, emailIds, apiId
 *   (OverSpeed: OSreportBy: showLocal, showEmail, emailIds, speedLimit, apiId)
 * ReverseGeocoding: latitude, longitude, apiId
 * Login: accountId, imei
 * GetHistoryTrackData: accountId, userId, partnerId, deviceId, fromDate, toDate, apiId
 * UpdateIgnitionAlerts: accountId, partnerId, alertByEmail, alertBySms, emailIds, mobileNumbers,
 *   alertAtIgnitionOn, alertAtIgnitionOff, deviceId, apiId
 * GetAlertsDeviceWise: accountId, deviceId, userId, partnerId, apiId
 * InsertAcAlerts: accountId, partnerId, alertByEmail, alertBySms, alertByGcm, deviceIds,
 *   vehicleNames, emailIds, mobileNumbers, alertAtAcOn, alertAtAcOff, apiId
 * RegisterDevice: name, subUserName, mobileNumber, emailId, imei, imei2, deviceImei, deviceModel,
 *   simPhoneNumber
 * getSetting (Update{Ignition,OverSpeed,Geofence,Ac,Sos,Fuel}Alerts for type 1..6): accountId,
 *   partnerId, apiId, then deviceId, vehicleName; alertAtIgnitionOn, alertAtIgnitionOff |
 *   alertAtOverSpeed, overSpeedLimit | alertAtGeofenceIn, alertAtGeofenceOut, geofenceId,
 *   geofenceName | alertAtAcOn, alertAtAcOff | alertAtSos, autoParking; then alertByEmail, alertBySms, alertByGcm
 * Headers: AuthHeader { userId, password }. Booleans are sent as "true"/"false".
 */
public class SoapPacketBuilder {

    public static final String AUTH_USER_ID = "YOUR_AUTH_USER";
    public static final String AUTH_PASSWORD = "YOUR_AUTH_PASSWORD";

    private static final String[] SETTING_METHODS = {null, "UpdateIgnitionAlerts", "UpdateOverSpeedAlerts",
            "UpdateGeofenceAlerts", "UpdateAcAlerts", "UpdateSosAlerts", "UpdateFuelAlerts"};

    /** A request for method with the given name/value pairs in order. */
    private static SoapObject build(String method, String... namesAndValues) {
        SoapObject request = new SoapObject(ApiEndPoint.NAMESPACE, method);
        return add(request, namesAndValues);
    }

    private static SoapObject add(SoapObject request, String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return request;
    }

    private static SoapObject report(String method, String accountId, String loginId, String password,
                                     String startDate, String endDate) {
        return build(method, "accountId", accountId, "loginId", loginId, "password", password,
                "startDate", startDate, "endDate", endDate);
    }

    public static SoapObject WS_GetLastLocationSoapMsg(String accountId, String vehicleName, String partnerId, String apiId) {
        return build("GetLastLocation", "accountId", accountId, "vehicleName", vehicleName,
                "partnerId", partnerId, "apiId", apiId);
    }

    public static SoapObject WS_GetDetailedReportSoapMsg(String accountId, String loginId, String password, String startDate, String endDate) {
        return report("GetDetailedReport", accountId, loginId, password, startDate, endDate);
    }

    public static SoapObject WS_GetDistanceReportSoapMsg(String accountId, String loginId, String password, String startDate, String endDate) {
        return report("GetDistanceReport", accountId, loginId, password, startDate, endDate);
    }

    public static SoapObject WS_GetIdlingReportSoapMsg(String accountId, String loginId, String password, String startDate, String endDate) {
        return report("GetIdlingReport", accountId, loginId, password, startDate, endDate);
    }

    public static SoapObject WS_GetOverSpeedReportSoapMsg(String accountId, String loginId, String password, String startDate, String endDate) {
        return report("GetOverSpeedReport", accountId, loginId, password, startDate, endDate);
    }

    public static SoapObject WS_GetFuelReportSoapMsg(String accountId, String loginId, String password, String startDate, String endDate) {
        return report("GetFuelReport", accountId, loginId, password, startDate, endDate);
    }

    public static SoapObject WS_GetStoppageReportSoapMsg(String accountId, String loginId, String password, String startDate, String endDate) {
        return report("GetStoppageReport", accountId, loginId, password, startDate, endDate);
    }

    public static SoapObject reportBy(SoapObject request, boolean showLocal, boolean showEmail, String emailIds, String apiId) {
        return add(request, "showLocal", String.valueOf(showLocal), "showEmail", String.valueOf(showEmail),
                "emailIds", emailIds, "apiId", apiId);
    }

    public static SoapObject OSreportBy(SoapObject request, boolean showLocal, boolean showEmail, String emailIds, String speedLimit, String apiId) {
        return add(request, "showLocal", String.valueOf(showLocal), "showEmail", String.valueOf(showEmail),
                "emailIds", emailIds, "speedLimit", speedLimit, "apiId", apiId);
    }

    public static SoapObject WS_ReverseGeocodingSoapMsg(String latitude, String longitude, String apiId) {
        return build("ReverseGeocoding", "latitude", latitude, "longitude", longitude, "apiId", apiId);
    }

    public static SoapObject WS_LoginSoapMsg(String accountId, String imei) {
        return build("Login", "accountId", accountId, "imei", imei);
    }

    public static SoapObject WS_GetHistoryTrackDataSoapMsg(String accountId, String userId, String partnerId, String deviceId,
                                                           String fromDate, String toDate, String apiId) {
        return build("GetHistoryTrackData", "accountId", accountId, "userId", userId, "partnerId", partnerId,
                "deviceId", deviceId, "fromDate", fromDate, "toDate", toDate, "apiId", apiId);
    }

    public static SoapObject WS_UpdateIgnitionAlertsSoapMsg(String accountId, String partnerId, String alertByEmail, String alertBySms,
                                                            String emailIds, String mobileNumbers, String alertAtIgnitionOn,
                                                            String alertAtIgnitionOff, String deviceId, String apiId) {
        return build("UpdateIgnitionAlerts", "accountId", accountId, "partnerId", partnerId,
                "alertByEmail", alertByEmail, "alertBySms", alertBySms, "emailIds", emailIds,
                "mobileNumbers", mobileNumbers, "alertAtIgnitionOn", alertAtIgnitionOn,
                "alertAtIgnitionOff", alertAtIgnitionOff, "deviceId", deviceId, "apiId", apiId);
    }

    public static SoapObject WS_GetAlertsDeviceWiseSoapMsg(String accountId, String deviceId, String userId, String partnerId, String apiId) {
        return build("GetAlertsDeviceWise", "accountId", accountId, "deviceId", deviceId, "userId", userId,
                "partnerId", partnerId, "apiId", apiId);
    }

    public static SoapObject WS_InsertAcAlertsSoapMsg(String accountId, String partnerId, String alertByEmail, String alertBySms,
                                                      String alertByGcm, String deviceIds, String vehicleNames, String emailIds,
                                                      String mobileNumbers, String alertAtAcOn, String alertAtAcOff, String apiId) {
        return build("InsertAcAlerts", "accountId", accountId, "partnerId", partnerId,
                "alertByEmail", alertByEmail, "alertBySms", alertBySms, "alertByGcm", alertByGcm,
                "deviceIds", deviceIds, "vehicleNames", vehicleNames, "emailIds", emailIds,
                "mobileNumbers", mobileNumbers, "alertAtAcOn", alertAtAcOn, "alertAtAcOff", alertAtAcOff,
                "apiId", apiId);
    }

    public static SoapObject WS_RegisterDeviceSoapMsg(String name, String subUserName, String mobileNumber, String emailId,
                                                      String imei, String imei2, String deviceImei, String deviceModel,
                                                      String simPhoneNumber) {
        return build("RegisterDevice", "name", name, "subUserName", subUserName, "mobileNumber", mobileNumber,
                "emailId", emailId, "imei", imei, "imei2", imei2, "deviceImei", deviceImei,
                "deviceModel", deviceModel, "simPhoneNumber", simPhoneNumber);
    }

    /** Starts the save request of alert type messageType (1 ignition .. 6 fuel) for the signed-in account. */
    public static SoapObject getSetting(Context context, int messageType) {
        return build(SETTING_METHODS[messageType], "accountId", SharedPrefUtil.getAccountId(context),
                "partnerId", SharedPrefUtil.getPartnerId(context), "apiId", SharedPrefUtil.getApiId(context));
    }

    public static SoapObject addVehicleValues(SoapObject request, String deviceId, String vehicleName) {
        return add(request, "deviceId", deviceId, "vehicleName", vehicleName);
    }

    public static SoapObject addIgnitionValues(SoapObject request, boolean on, boolean off) {
        return add(request, "alertAtIgnitionOn", String.valueOf(on), "alertAtIgnitionOff", String.valueOf(off));
    }

    public static SoapObject addOverSpeedValues(SoapObject request, boolean on, String overSpeedLimit) {
        return add(request, "alertAtOverSpeed", String.valueOf(on), "overSpeedLimit", overSpeedLimit);
    }

    public static SoapObject addGefenceValues(SoapObject request, boolean in, boolean out, String geofenceId, String geofenceName) {
        return add(request, "alertAtGeofenceIn", String.valueOf(in), "alertAtGeofenceOut", String.valueOf(out),
                "geofenceId", geofenceId, "geofenceName", geofenceName);
    }

    public static SoapObject addAcValues(SoapObject request, boolean on, boolean off) {
        return add(request, "alertAtAcOn", String.valueOf(on), "alertAtAcOff", String.valueOf(off));
    }

    public static SoapObject addSosValues(SoapObject request, boolean on, String autoParking) {
        return add(request, "alertAtSos", String.valueOf(on), "autoParking", autoParking);
    }

    public static SoapObject alertBy(SoapObject request, boolean byEmail, boolean bySms, boolean byGcm) {
        return add(request, "alertByEmail", String.valueOf(byEmail), "alertBySms", String.valueOf(bySms),
                "alertByGcm", String.valueOf(byGcm));
    }

    /** The AuthHeader Register sends. */
    public static Element buildAuthHeader() {
        Element header = new Element().createElement(ApiEndPoint.NAMESPACE, "AuthHeader");
        header.addChild(Node.ELEMENT, child("userId", AUTH_USER_ID));
        header.addChild(Node.ELEMENT, child("password", AUTH_PASSWORD));
        return header;
    }

    /** The header SoapGsonRequest sends. */
    public static Element buildHeader() {
        return buildAuthHeader();
    }

    private static Element child(String name, String value) {
        Element element = new Element().createElement(ApiEndPoint.NAMESPACE, name);
        element.addChild(Node.TEXT, value);
        return element;
    }
}
