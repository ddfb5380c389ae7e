/*
 * Receives WeChat SDK callbacks and completes the login that WechatApi starts. onResp checks an
 * authorization reply's state against WechatApi.state. An AsyncTask then trades the code for an
 * openid and access token through NetUtil and reports them to ThirdPartyLoginApi.onGetTokenBack. A
 * mismatched state, a cancel, an error code or an unreadable token reply reports onGetTokenFinish
 * instead. Share replies only close the activity, and the activity finishes after every reply.
 */
package com.velberia.wps.showtime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velberia.wps.showtime.api.ThirdPartyLoginApi;
import com.velberia.wps.showtime.api.wechat.WechatApi;
import com.velberia.wps.showtime.util.NetUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent, and handing the intent to the
		// SDK lets a reply that arrives while the activity is alive still reach onResp.
		setIntent(intent);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean isShareResp = false;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendMessageToWX.Resp) {
				isShareResp = true;
			} else {
				// The reply is copied through a Bundle into a SendAuth.Resp so that its code and
				// state fields can be read.
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				SendAuth.Resp r = new SendAuth.Resp(bundle);
				String code = r.code;
				String state = r.state;
				// A null or different state means the reply does not belong to the last request
				// sent, so no token is fetched.
				if (state != null && state.equals(WechatApi.state)) {
					getToken(code, state);
				} else {
					ThirdPartyLoginApi.onGetTokenFinish();
				}
			}
			break;
			
		// A cancel and every other error code share this branch.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		default:
			if (resp instanceof SendMessageToWX.Resp) {
				isShareResp = true;
			} else {
				ThirdPartyLoginApi.onGetTokenFinish();
			}
			break;
		}
		
		if (isShareResp) {
			finish();
		} else {
			finish();
		}
		
	}

	private void getToken(final String code, final String state) {
		new AsyncTask<Void, Void, String> () {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> headers = null;
				String tokenUri = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
				try {
					InputStream in = NetUtil.get(tokenUri, headers);
					return NetUtil.convertStreamToString(in);
				} catch (IOException e) {
					return "";
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				try {
					// An empty or non-JSON body throws here and ends the login. A JSON body
					// without these fields still reaches login, with empty strings from optString.
					JSONObject json = new JSONObject(result);
					String userId = json.optString("openid");
					String accessToken = json.optString("access_token");
					login(userId, accessToken);
				} catch (JSONException e) {
					ThirdPartyLoginApi.onGetTokenFinish();
				} 
					
			}
		}.execute();
	}
	
	private void login(String userId, String accessToken) {
		ThirdPartyLoginApi.onGetTokenBack("wechat", userId, accessToken, null);
	}
	
	private void loginWeiyun(String openId, String accessToken) {
	}
	
}
