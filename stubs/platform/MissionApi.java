/*
 * Stand-in for the school platform server: the missions (requests 9, 10, 11, 20, 22, 27-32). See PlatformServer.
 */
package platform;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MissionApi {
	private final PlatformServer s;

	MissionApi(PlatformServer s) {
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
