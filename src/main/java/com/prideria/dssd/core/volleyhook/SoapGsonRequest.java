/*
 * Sends a ksoap2 call through Volley. getBody serializes the header element and the body object
 * into a SOAP 1.1 envelope, and getHeaders names the action from the namespace plus the body's
 * element name. On the network thread, parseNetworkResponse parses the reply with the same
 * envelope settings, reads the result element and converts its text with Gson into a SoapResponse.
 * deliverResponse then passes that SoapResponse to the listener on the main thread.
 */
package com.prideria.dssd.core.volleyhook;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.prideria.dssd.core.io.SoapResponse;
import com.prideria.dssd.core.utils.ApiEndPoint;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a SOAP 1.1 request (header and body) and hands on the JSON text of its result element as a
 * SoapResponse. HTTP failures, SOAP Faults and unreadable replies reach the error listener.
 */
public class SoapGsonRequest extends Request<SoapResponse> {
    private final Element mHeader;
    private final SoapObject mBody;
    private final Response.Listener<SoapResponse> mListener;

    public SoapGsonRequest(String url, Element header, SoapObject body,
                           Response.Listener<SoapResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mHeader = header;
        mBody = body;
        mListener = listener;
        // Responses are never cached, so each call goes to the server.
        setShouldCache(false);
    }

    private SoapSerializationEnvelope envelope() {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Both the request body and the reply parsing get their envelope from here, so they share
        // the same dotNet and header setup.
        envelope.dotNet = true;
        if (mHeader != null) {
            envelope.headerOut = new Element[]{mHeader};
        }
        return envelope;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // Example: with a body named GetData the header value is the namespace followed by
        // GetData, wrapped in double quotes as SOAP 1.1 writes it.
        headers.put("SOAPAction", "\"" + ApiEndPoint.NAMESPACE + mBody.getName() + "\"");
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        SoapSerializationEnvelope envelope = envelope();
        envelope.setOutputSoapObject(mBody);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            KXmlSerializer xw = new KXmlSerializer();
            xw.setOutput(out, "UTF-8");
            envelope.write(xw);
            xw.flush();
            return out.toByteArray();
        } catch (IOException e) {
            // The serializer writes to memory, so an IOException is unexpected; it is rethrown
            // unchecked because getBody may only throw AuthFailureError.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<SoapResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            KXmlParser parser = new KXmlParser();
            // Namespace processing lets the envelope recognise the SOAP elements by their
            // namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(response.data), null);
            SoapSerializationEnvelope envelope = envelope();
            envelope.parse(parser);
            // getResponse throws the SoapFault when the reply is a fault, so faults end in the
            // catch below.
            Object result = envelope.getResponse();
            // A null result, or text that Gson maps to null such as an empty string, becomes a
            // ParseError carrying the raw response.
            SoapResponse soapResponse = result == null ? null
                    : new Gson().fromJson(result.toString(), SoapResponse.class);
            if (soapResponse == null) {
                return Response.error(new ParseError(response));
            }
            // No cache entry is supplied, in line with setShouldCache(false).
            return Response.success(soapResponse, null);
        } catch (Exception e) {
            // Malformed XML, SOAP faults and bad JSON all arrive here and reach the error listener
            // instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(SoapResponse response) {
        mListener.onResponse(response);
    }
}
