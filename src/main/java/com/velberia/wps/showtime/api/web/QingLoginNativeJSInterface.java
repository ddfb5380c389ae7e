/*
 * Forwards each script call unchanged to the callback given at construction; only methods that
 * carry the annotation can be seen by the page.
 */
package com.velberia.wps.showtime.api.web;

import android.webkit.JavascriptInterface;

/**
 * 挂在登录网页上的 qing 对象，把网页的调用转给回调
 */
public class QingLoginNativeJSInterface {
	private final QingLoginJSCallback mCallback;

	/**
	 * The callback is stored without a check and is used on every call.
	 */
	public QingLoginNativeJSInterface(QingLoginJSCallback callback) {
		mCallback = callback;
	}

	/**
	 * WebView calls these methods on a background thread rather than the main thread, so any
	 * callback work that touches views must move to the main thread first.
	 */
	@JavascriptInterface
	public void verifyCallback(String verifyAppCallback) {
		mCallback.verifyCallback(verifyAppCallback);
	}

	@JavascriptInterface
	public void callback(String message) {
		mCallback.callback(message);
	}

	@JavascriptInterface
	public void backToNativeLogin(String extJson) {
		mCallback.backToNativeLogin(extJson);
	}

	@JavascriptInterface
	public void registSuccess() {
		mCallback.registSuccess();
	}

	@JavascriptInterface
	public void checkAppInstall() {
		mCallback.checkAppInstall();
	}

	@JavascriptInterface
	public void checkAppSupport() {
		mCallback.checkAppSupport();
	}

	@JavascriptInterface
	public void oauthVerify(String json) {
		mCallback.oauthVerify(json);
	}

	@JavascriptInterface
	public void closeWebView() {
		mCallback.closeWebView();
	}

	@JavascriptInterface
	public void scanQRCode() {
		mCallback.scanQRCode();
	}

	@JavascriptInterface
	public void oauthLogin(String extJson) {
		mCallback.oauthLogin(extJson);
	}
}
