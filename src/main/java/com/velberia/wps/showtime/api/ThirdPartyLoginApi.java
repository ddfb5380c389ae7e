/*
 * Keeps one shared instance that holds the latest Qing3rdLoginCallback and the IQing3rdLogin made
 * by the most recent login call. Static hooks forward token results and activity results to those
 * stored objects. They do nothing if the instance, callback or login object is not set yet. The
 * callback must be set before login, since login passes whatever is stored at that moment.
 */
package com.velberia.wps.showtime.api;

import android.app.Activity;
import android.content.Intent;

import com.velberia.wps.showtime.api.qing.IQing3rdLogin;
import com.velberia.wps.showtime.api.qing.Qing3rdLogin;
import com.velberia.wps.showtime.api.qing.Qing3rdLoginCallback;

public class ThirdPartyLoginApi {

	static ThirdPartyLoginApi mInstance;
	IQing3rdLogin mQing3rdLogin = null;
	Qing3rdLoginCallback mQing3rdLoginCallback;
	
	/**
	 * Creates the instance lazily and checks again inside the class lock, so two threads that both
	 * pass the first check still create only one.
	 */
	public static ThirdPartyLoginApi getInstance() {
		if (mInstance == null) {
			synchronized (ThirdPartyLoginApi.class) {
				if (mInstance == null) {
					mInstance = new ThirdPartyLoginApi();
				}
			}
		}
		return mInstance;
	}
	
	public void setQing3rdLoginCallback(Qing3rdLoginCallback cb) {
		mQing3rdLoginCallback = cb;
	}
	
	public void login(Activity activity, String verifyUType) {
		// Each call replaces the earlier login object, so onActivityResult reaches only the newest
		// one.
		mQing3rdLogin = new Qing3rdLogin();

		mQing3rdLogin.login(activity, verifyUType, mQing3rdLoginCallback);
	}
	
	public static void onGetTokenFinish() {
		if (mInstance != null && mInstance.mQing3rdLoginCallback != null) {
			mInstance.mQing3rdLoginCallback.onLoginFinish();
		}
	}
	
	public static void onGetTokenBack(String utype, String openId, String accessToken, String macKey) {
		if (mInstance != null && mInstance.mQing3rdLoginCallback != null) {
			// The arguments are reordered to match onGoWpsLogin's order: utype, accessToken,
			// openId, macKey.
			mInstance.mQing3rdLoginCallback.onGoWpsLogin(utype, accessToken, openId, macKey);
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mInstance != null && mInstance.mQing3rdLogin != null)
			mInstance.mQing3rdLogin.onQing3rdActivityResult(requestCode, resultCode, data);
	}
}
