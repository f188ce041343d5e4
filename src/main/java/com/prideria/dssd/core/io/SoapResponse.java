/*
 * Data holder for a SOAP reply: a result, an error message and track points.
 */
package com.prideria.dssd.core.io;

public class SoapResponse {

    public String m_s_result;
    public String m_s_errorMessage;
    public HistoryTrack[] vehicleInfo;

}
