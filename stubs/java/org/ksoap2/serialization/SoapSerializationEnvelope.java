/*
 * Stand-in for kSOAP2's org.ksoap2.serialization.SoapSerializationEnvelope: writes a SOAP 1.1
 * request from the SoapObject in bodyOut (every property typed as a string) and reads the reply's
 * first body element into a SoapObject in bodyIn.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** True: the method element takes the namespace as its default one, unprefixed. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The reply's first property, or null when the reply has none. */
	public Object getResponse() {
		// Only the first property is returned; kSOAP2 returns a Vector of all of them when the
		// reply holds several.
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body.values.isEmpty() ? null : body.values.get(0);
	}

	@Override
	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
		String tag = dotNet ? body.name : "n0:" + body.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(body.namespace))
				.append("\" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < body.names.size(); i++) {
			Object value = body.values.get(i);
			sb.append('<').append(body.names.get(i));
			if (value == null) {
				sb.append(" i:null=\"true\" />");
			} else {
				// Every value is typed d:string, whereas kSOAP2 types it by its Java class, as
				// d:int for an Integer.
				sb.append(" i:type=\"d:string\">").append(escape(value.toString())).append("</")
						.append(body.names.get(i)).append('>');
			}
		}
		return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
				while ((type = parser.next()) != XmlPullParser.START_TAG) {
					if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
						return;
					}
				}
				String name = parser.getName();
				Object reply = readValue(parser);
				// A fault throws here in parse; kSOAP2 instead stores a SoapFault in bodyIn and
				// throws it from getResponse.
				if ("Fault".equals(name)) {
					throw new IOException("SOAP fault: " + reply);
				}
				bodyIn = reply instanceof SoapObject ? reply : new SoapObject(null, name);
				return;
			}
		}
	}

	/** Reads the element the parser stands on: a SoapObject when it holds elements, else its text. */
	private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		String namespace = parser.getNamespace(), name = parser.getName();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String child = parser.getName();
				object.addProperty(child, readValue(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object != null ? object : text.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
