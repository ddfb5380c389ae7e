/*
 * Runs sign-in for an activity that must be a MainActivity, because success casts to it and calls
 * authSuccess. Password login and token login run off the main thread in WpsLoginTask. That task
 * stores the session in LoginData and posts authSuccess through the Handler. Third-party login
 * registers a callback with ThirdPartyLoginApi. That callback either starts token login or, for
 * web login, fetches a login URL in WebLoginTask and opens WebLoginActivity for a result.
 */
package com.velberia.wps.showtime.api;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.account.AccountLoginApi;
import cn.norvavio.yunkit.api.account.AccountSecurityApi;
import cn.norvavio.yunkit.api.account.AccountThirdApi;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.account.AuthedUsers;
import cn.norvavio.yunkit.model.account.UserProfile;
import cn.norvavio.yunkit.model.session.Session;

import com.velberia.wps.showtime.Data;
import com.velberia.wps.showtime.MainActivity;
import com.velberia.wps.showtime.activity.WebLoginActivity;
import com.velberia.wps.showtime.api.qing.Qing3rdLoginCallback;
import com.velberia.wps.showtime.data.LoginData;

public class WpsLoginApi {
	
	private Activity mActivity;
	private ProgressBar mProgressBar;
	private LinearLayout mLayout;
	/**
	 * Handler() binds to the looper of the thread that builds this object, so construct it on the
	 * main thread if authSuccess must run there.
	 */
	private Handler handler = new Handler();
	
	public WpsLoginApi(Activity activity) {
		mActivity = activity;
		
		mProgressBar = new ProgressBar(mActivity);
		mLayout = new LinearLayout(mActivity);
		mLayout.addView(mProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void login(String uname, String pwd) {
		// The arguments are passed by position: "wps" picks password login, and doInBackground
		// reads the user name and password as params[1] and params[2].
		new WpsLoginTask().execute("wps", uname, pwd);
	}
	
	public void login(final String uType) {
		
		Qing3rdLoginCallback qing3rdLoginCallback = new Qing3rdLoginCallback() {
			@Override
			public void onLoginBegin() {
				System.out.println("onLoginBegin...");
			}

			@Override
			public void onLoginFinish() {
				Log.i("onLoginFinish", "onLoginFinish");
			}

			@Override
			public void onGoWebViewLogin() {
				// The four values are uType, the "verify" action, a fixed redirect URI and an
				// empty display value, in the order WebLoginTask reads params[0..3].
				new WebLoginTask().execute(uType, "verify", "https://account.service.example/v1/verifycallbackapp", "");
			}

			@Override
			public void onGoWpsLogin(String utype, String accessToken, String openId, String macKey) {
				new WpsLoginTask().execute(utype, accessToken, openId, macKey);
			}

			@Override
			public void onLoginFailed(String msg) {
				System.out.println("onLoginFailed...");
			}

		};
		
		// The callback is set first because ThirdPartyLoginApi.login passes its stored callback
		// when it is called.
		ThirdPartyLoginApi.getInstance().setQing3rdLoginCallback(qing3rdLoginCallback);
		ThirdPartyLoginApi.getInstance().login(mActivity, uType);
		
	}
	
	class WpsLoginTask extends AsyncTask<String, Void, UserProfile> {

		@Override
		protected UserProfile doInBackground(String... params) {
			mProgressBar.setProgress(10);
			
			String type = params[0];
			// "wps" in any letter case selects password login. Any other type, for example "qq",
			// is treated as a third-party token type with params access token, open id and mac
			// key.
			if ("wps".equalsIgnoreCase(type)) {
				String uname = params[1];
				String pwd = params[2];
				AccountLoginApi loginApi = (new YunAccount()).getLoginApi();
				try {
					Session loginSession = loginApi.login(uname, pwd);
					LoginData.instance().setSession(loginSession);
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							((MainActivity)mActivity).authSuccess();
						}
					});
					
				} catch (YunException e) {
					e.printStackTrace();
				}
				// Every path returns null. Success is signalled only through LoginData and the
				// posted authSuccess, and onPostExecute does nothing.
				return null;
			}
			
			String accessToken = params[1];
			String openId = params[2];
			String macKey = params[3];
			
			AccountSecurityApi securityApi = (new YunAccount()).getSecurityApi();
			try {
				// The token is verified to get a verify-callback value. The same steps as in
				// WebLoginActivity then follow, except that binding uses the given type instead of
				// "qq": register if needed, pick the first user, then log in.
				String verifyAppCallback = securityApi.oauthVerify("", type, accessToken, openId, macKey, "", "");
				AuthedUsers authedUsers = securityApi.getAuthedUsers(verifyAppCallback);

				if ("true".equalsIgnoreCase(authedUsers.need_register)) {
					securityApi.binding(securityApi.oauthRegister(verifyAppCallback).getWpsSid(), verifyAppCallback, type, "");

					authedUsers = securityApi.getAuthedUsers(verifyAppCallback);
				}
				// With no linked users it returns without calling authSuccess, so the caller gets
				// no signal.
				if (authedUsers.login_users.size() == 0) {
					return null;
				}
				securityApi.selectUser(verifyAppCallback, authedUsers.login_users.get(0).userid, "");
				Session loginSession = securityApi.login(verifyAppCallback).session;
				
				LoginData.instance().setSession(loginSession);
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						((MainActivity)mActivity).authSuccess();
					}
				});
				
			} catch (YunException e) {
				e.printStackTrace();
				return null;
			}
			return null;
		}
		
		@Override 
		protected void onPostExecute(UserProfile result) {
		}

	}
	
	class WebLoginTask extends AsyncTask<String, ProgressBar, String> {

		@Override
		protected String doInBackground(String... params) {
			String uType = params[0];
			String verifyAction = params[1];
			String verifyRedirectUri = params[2];
			String displayUrl = params[3];
			
			AccountThirdApi thirdApi = (new YunAccount()).getThirdApi();
			
			mProgressBar.setProgress(10);
			
			String url = "";
			try {
				// If the SDK call fails, url stays "", and onPostExecute still opens
				// WebLoginActivity with that empty URL.
				url = thirdApi.getThirdPartyLoginUrl(uType, verifyAction, verifyRedirectUri, displayUrl);
			} catch (YunException e) {
				e.printStackTrace();
			}
			return url;
		}
		
		@Override 
		protected void onPostExecute(String url) {
			// This runs on the main thread. The result arrives in mActivity's onActivityResult
			// with request code Data.AUTH_RESULT_CODE.
			Intent intent = new Intent();
			intent.setClass(mActivity, WebLoginActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			intent.putExtra("url", url);
			mActivity.startActivityForResult(intent, Data.AUTH_RESULT_CODE);
		}

	}

}
