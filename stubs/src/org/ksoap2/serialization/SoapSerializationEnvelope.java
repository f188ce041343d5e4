// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the outgoing
// SoapObject as the body and reads the reply's ...Response element into bodyIn.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Writes the outgoing SoapObject as the body element, with its properties as nested elements and
 * nil marking null. It reads the reply's first body element: one with child elements becomes a
 * SoapObject, dropping any text mixed in among them, and a text-only one becomes a SoapPrimitive.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: the method element and its properties are in the method's namespace (as .NET services read them). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the reply's ...Response element: a SoapPrimitive, or a SoapObject if it has elements. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject in = (SoapObject) bodyIn;
        return in.getPropertyCount() == 0 ? null : in.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        SoapObject o = (SoapObject) bodyOut;
        if (o == null) return;
        String ns = o.getNamespace() == null ? "" : o.getNamespace();
        xw.setPrefix(dotNet ? "" : "n0", ns);
        xw.startTag(ns, o.getName());
        writeProperties(xw, o, dotNet ? ns : "");
        xw.endTag(ns, o.getName());
    }

    private void writeProperties(XmlSerializer xw, SoapObject o, String ns) throws IOException {
        for (int i = 0; i < o.values.size(); i++) {
            String n = o.names.get(i);
            Object v = o.values.get(i);
            xw.startTag(ns, n);
            if (v == null) xw.attribute(XSI, "nil", "true");
            else if (v instanceof SoapObject) writeProperties(xw, (SoapObject) v, ns);
            else xw.text(v.toString());
            xw.endTag(ns, n);
        }
    }

    @Override
    protected Object parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        return read(p);
    }

    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace(), name = p.getName();
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        SoapObject o = null;
        for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                if (o == null) o = new SoapObject(ns, name);
                String child = p.getName();
                o.addProperty(child, read(p));
            } else if (t == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (t == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end");
            }
        }
        return o != null ? o : new SoapPrimitive(ns, name, nil ? null : text.toString());
    }
}
