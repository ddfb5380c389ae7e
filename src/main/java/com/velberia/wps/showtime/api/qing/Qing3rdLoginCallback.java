/*
 * Callbacks through which a third-party login reports that it has begun, finished, redirected or
 * failed.
 */
package com.velberia.wps.showtime.api.qing;

public interface Qing3rdLoginCallback {
	void onLoginBegin();

	void onLoginFinish();

	void onGoWebViewLogin();

	void onGoWpsLogin(String utype, String accessToken, String openId, String macKey);

	void onLoginFailed(String msg);
}
