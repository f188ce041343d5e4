package com.prideria.dssd.core.utils;

public class ApiEndPoint {

    /*Status url*/
    public static final String URL_HURO = "http://203.0.113.10:2027/HMOBService.asmx";

    public static final String NAMESPACE = "http://tempuri.org/";
}
