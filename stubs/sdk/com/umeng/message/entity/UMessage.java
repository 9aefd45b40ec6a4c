// Stand-in for the Umeng push SDK's message entity: the fields the app reads, filled from a
// flat JSON object (display_type "custom" marks a custom message, after_open "go_custom" a custom action).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

	public String msg_id;
	public String display_type;
	public String after_open;
	public String custom;
	public String title;
	public String text;
	public int builder_id;

	public UMessage(JSONObject json) {
		msg_id = json.optString("msg_id", null);
		display_type = json.optString("display_type", "notification");
		after_open = json.optString("after_open", "go_app");
		custom = json.optString("custom", null);
		title = json.optString("title", null);
		text = json.optString("text", null);
		builder_id = json.optInt("builder_id", 0);
	}

	@Override
	public String toString() {
		return "UMessage [msg_id=" + msg_id + ", display_type=" + display_type + ", title=" + title
				+ ", text=" + text + ", custom=" + custom + ", builder_id=" + builder_id + "]";
	}
}
