/*
 * Sends one SOAP 1.1 call and returns the response body. The method object becomes the envelope
 * body, the URL serves as both endpoint and SOAPAction, and the call times out after 30 seconds.
 * Any exception, including a SOAP fault thrown by getResponse, or a missing response yields null,
 * so callers cannot tell a failure from an empty reply.
 */
package com.syrenor.stpmessenger.network;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapUtil {
	public static final int TIMEOUT = 30000;

	public static Object doRequest(String url_address, final SoapObject method) {
		// 连接实例
		HttpTransportSE transport = new HttpTransportSE(url_address, TIMEOUT);
		transport.debug = true;
		// 序列化request封装在套接字中
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.bodyOut = method;
		soapEnvelope.dotNet = false;
		try {
			Log.i("SoapUtil", "platform comfirm call");
			transport.call(url_address, soapEnvelope);
			if (soapEnvelope.getResponse() != null) {
				return soapEnvelope.bodyIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
