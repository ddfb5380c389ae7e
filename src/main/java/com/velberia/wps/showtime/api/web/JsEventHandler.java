/*
 * Implementations keep the entity they are given, so they can call back later when their event
 * fires.
 */
package com.velberia.wps.showtime.api.web;

/**
 * 网页通过 on 订阅的事件，记下事件发生时要回调的脚本
 */
public interface JsEventHandler {
	void setJsCallbackEntity(JsCallbackEntity callback);
}
