/*
 * Implemented by the native side: each method answers one qing call from the page, and getContext
 * supplies the context for that work.
 */
package com.velberia.wps.showtime.api.web;

import android.content.Context;

/**
 * 登录网页通过 qing 对象回调到客户端的各个动作
 */
public interface QingLoginJSCallback {
	Context getContext();

	void verifyCallback(String verifyAppCallback);

	void callback(String message);

	void backToNativeLogin(String extJson);

	void registSuccess();

	void checkAppInstall();

	void checkAppSupport();

	void oauthVerify(String json);

	void closeWebView();

	void scanQRCode();

	void oauthLogin(String extJson);
}
