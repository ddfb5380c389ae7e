/*
 * Wraps the parsed JSON object of a call; instances come only from create, which throws
 * JSONException when the data is not a JSON object.
 */
package com.velberia.wps.showtime.api.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页调用带来的 JSON 参数
 */
public class JsParamsEntity {
	private final JSONObject mParams;

	private JsParamsEntity(JSONObject params) {
		mParams = params;
	}

	public static JsParamsEntity create(String data) throws JSONException {
		return new JsParamsEntity(new JSONObject(data));
	}
}
