/* Stand-in for the Facebook Android SDK 3.x GraphUser (outside service, not available here): a Graph API user. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}
}
