/*
 * Classifies the device's active network through ConnectivityManager. getNetworkType maps Wi-Fi
 * and mobile access points onto the NetworkType enum, and isNetworkConnected only asks whether any
 * network is up or coming up. Both query the system service afresh on each call and share no
 * state, so they can be called from anywhere a Context is at hand.
 */
package com.syrenor.stpmessenger.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

/**
 * @Description 网络监控类,用于监控设置是否可用网络如果有网络,可以 区分出WAP接入点网络流量和NET接入点网络流量
 *
 */
public class NetWorkChecker {

	public static enum NetworkType {
		
		NOT_CONNECTED, TYPE_WIFI, TYPE_WAP, TYPE_NET;
		
	}

	/**
	 * @Description 判断当前手机网络类型<br/>
	 * NOT_CONNECTED: 未连接<br/>
	 * TYPE_WIFI:Wifi连接<br/>
	 * TYPE_WAP:网关连接<br/>
	 * TYPE_NET:混合接入点网络连接<br/>
	 */
	public static NetworkType getNetworkType(Context context) {
		// The result stays NOT_CONNECTED when there is no manager, no active network, a type other
		// than Wi-Fi or mobile, or a mobile network with empty extra info.
		NetworkType type = NetworkType.NOT_CONNECTED;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null) {
				return type;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				type = NetworkType.TYPE_WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				if (!TextUtils.isEmpty(extraInfo)) {
					// Lowercasing makes the match case-insensitive, so "CMNET" also gives
					// TYPE_NET, while any other non-empty access point name gives TYPE_WAP.
					if (extraInfo.toLowerCase(Locale.CHINA).equals("cmnet")) {
						type = NetworkType.TYPE_NET;
					} else {
						type = NetworkType.TYPE_WAP;
					}
				}
			}
		}
		return type;
	}
	
	public static boolean isNetworkConnected(Context context){
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo!=null) {
				// A network that is still connecting already counts as connected here.
				result=networkInfo.isConnectedOrConnecting();
			}
		}
		return result;
	}
}
