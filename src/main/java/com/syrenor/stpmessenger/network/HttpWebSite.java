/*
 * Groups the login address string as a constant under Url.
 */
package com.syrenor.stpmessenger.network;

public final class HttpWebSite {
	
	public static final class Url {
		public static final String Login = "www.login.wherecanifoundenter";
		
	}
	
}
