/*
 * Stand-in for kSOAP2's org.ksoap2.SoapEnvelope (no ksoap2 artifact is served). Only the members
 * the app uses: VER11, bodyOut, bodyIn; HttpTransportSE uses write/parse.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract, unlike kSOAP2's concrete class; its write returns text instead of filling an
 * XmlSerializer.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request body: the method element. */
	public Object bodyOut;
	/** The reply body: its first element, filled by parse. */
	public Object bodyIn;

	protected final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request envelope as XML text. */
	public abstract String write();

	/** Reads a reply envelope; fills bodyIn, or throws IOException on a SOAP fault. */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
