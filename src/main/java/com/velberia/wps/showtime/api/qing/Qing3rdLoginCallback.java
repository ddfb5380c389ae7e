package com.velberia.wps.showtime.api.qing;

public interface Qing3rdLoginCallback {
	void onLoginBegin();

	void onLoginFinish();

	void onGoWebViewLogin();

	void onGoWpsLogin(String accessToken, String user_id, String refreshToken, String loginAppCallback);

	void onLoginFailed(String msg);
}
