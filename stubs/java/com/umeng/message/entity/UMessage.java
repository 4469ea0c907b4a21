// Stand-in for the Umeng push SDK's message (com.umeng.message.entity.UMessage):
// title, text and custom are read from the message's "body".
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
	public final String title;
	public final String text;
	public final String custom;

	public UMessage(JSONObject message) throws JSONException {
		JSONObject body = message.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		custom = body.optString("custom");
	}
}
