package com.prideria.dssd.core.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponce {

    /** True when the SOAP service's JSON reply has m_s_result "success". */
    public static boolean hasSuccess(String reply) {
        if (reply == null) {
            return false;
        }
        try {
            return "success".equals(new JSONObject(reply).optString("m_s_result"));
        } catch (JSONException e) {
            return false;
        }
    }
}
