/*
 * Holds the two names for one script call; the names are stored as given, without checks, and
 * cannot change afterwards.
 */
package com.velberia.wps.showtime.api.web;

/**
 * 一次网页调用：被调用的方法名和结果回调的脚本函数名
 */
public class JsCallbackEntity {
	private final String mCallingMethod;
	private final String mCallbackMethod;

	public JsCallbackEntity(JSCustomInvoke invoke, String callingMethod, String callbackMethod) {
		mCallingMethod = callingMethod;
		mCallbackMethod = callbackMethod;
	}

	public String getCallingMethod() {
		return mCallingMethod;
	}

	public String getCallbackMethod() {
		return mCallbackMethod;
	}
}
