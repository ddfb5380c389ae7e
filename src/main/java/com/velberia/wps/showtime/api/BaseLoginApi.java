/*
 * Default login object: login asks the callback to fall back to web-view login right away, and
 * activity and permission results are ignored unless a subclass overrides them.
 */
package com.velberia.wps.showtime.api;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.velberia.wps.showtime.api.qing.Qing3rdLoginCallback;

public class BaseLoginApi {

	public void login(Activity activity, Qing3rdLoginCallback qing3rdLoginCallback) {
		qing3rdLoginCallback.onGoWebViewLogin();
	}

	public void onQing3rdActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

}
