/*
 * Ends a server session off the main thread: logout passes its token, used as the session id, to
 * the account SDK's loginOut inside a background task. The task returns true on success and false
 * on a YunException, but onPostExecute ignores that value, so callers get no notice either way.
 */
package com.velberia.wps.showtime.api;

import android.app.Activity;
import android.os.AsyncTask;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.account.AccountLoginApi;
import cn.norvavio.yunkit.exception.YunException;

public class WpsLogoutApi {

	Activity mActivity;
	
	public WpsLogoutApi(Activity activity) {
		mActivity = activity;
	}
	
	public void logout(String token) {
		new WpsLogoutTask().execute(token);
	}
	
	class WpsLogoutTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			
			String userSid = params[0];

			AccountLoginApi loginApi = (new YunAccount()).getLoginApi();
			try {
				loginApi.loginOut(userSid);
				
			} catch (YunException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override 
		protected void onPostExecute(Boolean result) {
		}

	}
	
}
