/*
 * Starts a third-party login and takes back the activity result that login waits for.
 */
package com.velberia.wps.showtime.api.qing;

import android.app.Activity;
import android.content.Intent;

public interface IQing3rdLogin {
	void login(Activity activity, String verifyUType, Qing3rdLoginCallback callback);

	void onQing3rdActivityResult(int requestCode, int resultCode, Intent data);
}
