/*
 * Shows a login web page whose URL comes from the launching intent's "url" extra, and lets that
 * page's JavaScript call native code through objects named "qing" and "splash". When the page
 * calls the verify callback, that callback trades the given token for a session through the
 * account SDK, stores the session in LoginData, and finishes with a success result. The close
 * button finishes with a failure result. Both outcomes use Data.AUTH_RESULT_CODE as the result
 * code, and the caller tells them apart by the AUTH_RESULT extra.
 */
package com.velberia.wps.showtime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.api.account.AccountSecurityApi;
import cn.norvavio.yunkit.exception.YunException;
import cn.norvavio.yunkit.model.account.AuthedUsers;
import cn.norvavio.yunkit.model.session.Session;

import com.velberia.wps.showtime.Data;
import com.velberia.wps.showtime.R;
import com.velberia.wps.showtime.api.web.JSCustomInvoke;
import com.velberia.wps.showtime.api.web.QingLoginJSCallback;
import com.velberia.wps.showtime.api.web.QingLoginNativeJSInterface;
import com.velberia.wps.showtime.data.LoginData;

public class WebLoginActivity extends Activity{

	private WebView mWebView = null;
	private ImageView backImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_login_webview_dialog);
		
		mWebView = findViewById(R.id.home_roaming_login_webview);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new LoginWebViewClient());
		// JavaScript must be on for the page to reach the bridge objects. Those objects are
		// injected only into pages loaded after they are added, so they are registered before
		// loadUrl.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		QingLoginNativeJSInterface nativeJSInterface = new QingLoginNativeJSInterface(new QingLoginJSCallbackImpl());
		
	    mWebView.addJavascriptInterface(nativeJSInterface, "qing");//提供HTML回调Native的功能的接口
	    
	    JSCustomInvoke invoke = new JSCustomInvoke();
	    mWebView.addJavascriptInterface(invoke, "splash");
	    
		mWebView.requestFocus();
		// Passing true also drops cached files on disk, so the login page is always fetched fresh.
		mWebView.clearCache(true);
		
		backImage = findViewById(R.id.title_bar_close);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(Data.AUTH_RESULT, Data.AUTH_RESULT_FAIL);
				setResult(Data.AUTH_RESULT_CODE, intent);
				finish();
			}
		});
		
		String url = getIntent().getStringExtra("url");
		mWebView.loadUrl(url);
	}
	
	
	/**
	 * Any SSL error cancels the load instead of going on, so a page with a certificate problem is
	 * never shown.
	 */
	private class LoginWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}
	
	
	private class QingLoginJSCallbackImpl implements QingLoginJSCallback {

		@Override
		public Context getContext() {
			return WebLoginActivity.this;
		}

		@Override
		public void verifyCallback(String verifyAppCallback) {
			AccountSecurityApi securityApi = (new YunAccount()).getSecurityApi();
			try {
				// The token is used for every SDK call below. If need_register is "true" in any
				// letter case, a new account is registered, bound with the "qq" type and an empty
				// extra value, and the user list is fetched again so it includes that account.
				AuthedUsers authedUsers = securityApi.getAuthedUsers(verifyAppCallback);

				if ("true".equalsIgnoreCase(authedUsers.need_register)) {
					securityApi.binding(securityApi.oauthRegister(verifyAppCallback).getWpsSid(), verifyAppCallback, "qq", "");

					authedUsers = securityApi.getAuthedUsers(verifyAppCallback);
				}
				// With no linked users the method returns without setting a result or finishing,
				// so the page stays open.
				if (authedUsers.login_users.size() == 0) {
					return;
				}
				// Only the first listed user is selected; with two linked accounts, the second is
				// never used.
				securityApi.selectUser(verifyAppCallback, authedUsers.login_users.get(0).userid, "");
				Session loginSession = securityApi.login(verifyAppCallback).session;
				
				LoginData.instance().setSession(loginSession);
				
				Intent intent = new Intent();
				intent.putExtra(Data.AUTH_RESULT, Data.AUTH_RESULT_SUCCESS);
				setResult(Data.AUTH_RESULT_CODE, intent);
				finish();
			} catch (YunException e) {
				e.printStackTrace();
				
			}
		}

		/**
		 * Each of the remaining bridge callbacks is a no-op here.
		 */
		@Override
		public void callback(String message) {
		}

		@Override
		public void backToNativeLogin(String extJson) {
		}

		@Override
		public void registSuccess() {
		}

		@Override
		public void checkAppInstall() {
		}

		@Override
		public void checkAppSupport() {
		}

		@Override
		public void oauthVerify(String json) {
		}

		@Override
		public void closeWebView() {
		}

		@Override
		public void scanQRCode() {
		}

		@Override
		public void oauthLogin(String extJson) {
		}
	}
}
