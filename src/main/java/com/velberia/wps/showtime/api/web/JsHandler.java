/*
 * One script-invoked method; the callback entity names where its result goes.
 */
package com.velberia.wps.showtime.api.web;

/**
 * 处理网页通过 invoke 发起的一个方法
 */
public interface JsHandler {
	void handle(JsParamsEntity params, JsCallbackEntity callback);
}
