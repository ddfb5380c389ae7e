/*
 * Each login call replaces the current login object, and activity results go to the most recent
 * one; results that arrive before any login are dropped.
 */
package com.velberia.wps.showtime.api.qing;

import android.app.Activity;
import android.content.Intent;

import com.velberia.wps.showtime.api.BaseLoginApi;
import com.velberia.wps.showtime.api.wechat.WechatApi;

/**
 * 按登录类型选择第三方登录方式：微信走微信客户端，其余走网页登录
 */
public class Qing3rdLogin implements IQing3rdLogin {
	private BaseLoginApi mLoginApi;

	@Override
	public void login(Activity activity, String verifyUType, Qing3rdLoginCallback callback) {
		// A null type matches nothing here, so it takes the base login.
		mLoginApi = "wechat".equalsIgnoreCase(verifyUType) ? new WechatApi() : new BaseLoginApi();
		mLoginApi.login(activity, callback);
	}

	@Override
	public void onQing3rdActivityResult(int requestCode, int resultCode, Intent data) {
		if (mLoginApi != null) {
			mLoginApi.onQing3rdActivityResult(requestCode, resultCode, data);
		}
	}
}
