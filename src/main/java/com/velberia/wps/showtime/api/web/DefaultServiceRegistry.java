/*
 * Lookup tables that map method names to script handlers and to event handlers, plus a list of
 * activity listeners.
 */
package com.velberia.wps.showtime.api.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页方法、事件和页面监听的登记表；未登记的名字查不到处理者
 */
public class DefaultServiceRegistry {
	private final Map<String, JsHandler> mHandlers = new HashMap<String, JsHandler>();
	private final Map<String, JsEventHandler> mEventHandlers = new HashMap<String, JsEventHandler>();
	private final List<JSCustomInvoke.Activitylistener> mActivitylisteners = new ArrayList<JSCustomInvoke.Activitylistener>();

	public JsHandler getHandler(String method) {
		return mHandlers.get(method);
	}

	public JsEventHandler getEventHandler(String method) {
		return mEventHandlers.get(method);
	}

	/**
	 * Returns the list itself, not a copy, so adding to it changes what the registry holds.
	 */
	public List<JSCustomInvoke.Activitylistener> getActivitylistener() {
		return mActivitylisteners;
	}
}
