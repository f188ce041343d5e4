// Stand-in for the ksoap2-android SOAP envelope (org.ksoap2.SoapEnvelope): SOAP 1.1 writing and reading.
package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Writes a SOAP 1.1 envelope around the body from writeBody and reads a reply's first body element
 * through parseBody. A reply Fault is thrown from parse as a plain IOException in this stub,
 * whereas ksoap2 keeps it as a SoapFault in bodyIn.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;
    public Element[] headerOut;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("i", XSI);
        xw.setPrefix("d", XSD);
        xw.setPrefix("c", ENC);
        xw.setPrefix("v", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Header");
        if (headerOut != null) for (Element e : headerOut) e.write(xw);
        xw.endTag(ENV, "Header");
        xw.startTag(ENV, "Body");
        writeBody(xw);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
    }

    protected void writeBody(XmlSerializer xw) throws IOException {
    }

    /** Reads a reply; a SOAP Fault in its body is thrown as an IOException. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        p.nextTag();
        if (p.getName().equals("Header")) {
            skip(p);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(p.getNamespace()) && p.getName().equals("Fault")) {
                String code = null, text = null;
                while (p.nextTag() == XmlPullParser.START_TAG) {
                    String n = p.getName();
                    if (n.equals("faultcode")) code = p.nextText();
                    else if (n.equals("faultstring")) text = p.nextText();
                    else skip(p);
                }
                throw new IOException("SOAP Fault " + code + ": " + text);
            }
            bodyIn = parseBody(p);
        }
    }

    protected Object parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        skip(p);
        return null;
    }

    protected static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int t = p.next();
            if (t == XmlPullParser.START_TAG) depth++;
            else if (t == XmlPullParser.END_TAG) depth--;
            else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end");
        }
    }
}
