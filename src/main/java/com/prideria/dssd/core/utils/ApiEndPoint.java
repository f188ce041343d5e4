package com.prideria.dssd.core.utils;

public class ApiEndPoint {

    /*
     * One setting points every server address at another server (e.g. the stand-in server on this
     * machine): the system property "fleet.server" or else the environment variable FLEET_SERVER,
     * such as http://127.0.0.1:8080. Without it the addresses are the ones below.
     */
    public static final String SERVER_SETTING = "fleet.server";

    private static String at(String address) {
        String server = System.getProperty(SERVER_SETTING, System.getenv("FLEET_SERVER"));
        return server == null || server.isEmpty() ? address : server;
    }

    public static final String SOAP_SERVER = at("http://203.0.113.10:2027");
    public static final String IMMOBILIZER_SERVER = at("http://203.0.113.10:8081");
    public static final String REPORTS_SERVER = at("http://203.0.113.20:4500");
    public static final String MOBILE_SERVER = at("http://203.0.113.20:9090");
    public static final String WEB_SERVER = at("http://203.0.113.30");
    public static final String HEUR_MOB_SERVER = at("http://203.0.113.30:9090");
    public static final String DOTNET_SERVER = at("http://203.0.113.40:8081");
    public static final String WEBSERVICE_HOST = at("http://api.fleet-host.example");

    /*Status url*/
    public static final String URL_HURO = SOAP_SERVER + "/HMOBService.asmx";

    public static final String NAMESPACE = "http://tempuri.org/";
}
