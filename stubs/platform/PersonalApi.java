/*
 * Stand-in for the school platform server: the personal area (requests 2-8, 18, 19, 33, 34, 35, 38). See PlatformServer.
 */
package platform;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PersonalApi {
	private final PlatformServer s;

	PersonalApi(PlatformServer s) {
		this.s = s;
	}

	/** A SOAP call by its method name, or null when it is not this area's. */
	JSONObject soap(String name, Map<String, String> p) throws JSONException {
		return null;
	}

	/** A REST call by its name and path segments, or null when it is not this area's. */
	JSONObject rest(String name, List<String> seg, Map<String, String> q) throws JSONException {
		return null;
	}
}
