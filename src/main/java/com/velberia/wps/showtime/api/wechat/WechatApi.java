/*
 * Starts a WeChat login by registering the app with the WeChat SDK, checking that the installed
 * client supports the API, and sending an authorization request for the user-info scope with a
 * fresh random state. The state is kept in a static field so the activity that receives the reply
 * can match it. Failure paths end with onLoginFinish.
 */
package com.velberia.wps.showtime.api.wechat;

import android.app.Activity;
import android.widget.Toast;

import com.velberia.wps.showtime.api.BaseLoginApi;
import com.velberia.wps.showtime.api.qing.Qing3rdLoginCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

public class WechatApi extends BaseLoginApi {

	/** The state sent with the last authorization request; an answer must carry it back. */
	public static String state;

	@Override
	public void login(Activity activity,Qing3rdLoginCallback callback){
		try {
			callback.onLoginBegin();
			IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
	
			if(!api.registerApp("YOUR_WECHAT_APP_ID")||!api.isWXAppSupportAPI()) {
				callback.onLoginFinish();
				// The message is looked up by resource name at run time rather than through a
				// generated constant.
				Toast.makeText(activity, activity.getResources().getIdentifier("public_home_please_install_wechat", "string", activity.getPackageName()), Toast.LENGTH_SHORT).show();
				return;
			}
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The same random value is stored and sent, so a reply carrying any other state is
			// rejected by the reply handler.
			req.state = state = UUID.randomUUID().toString();
			// Retry once if the first request is not accepted
			if(!api.sendReq(req) && !api.sendReq(req)) {
				// The callback is finished here only when both attempts fail; after a successful
				// send, onLoginFinish is not called in this method.
				callback.onLoginFinish();
			}
		} catch (Exception e) {
			Toast.makeText(activity, activity.getResources().getIdentifier("current_version_cannot_support_wechat", "string", activity.getPackageName()), Toast.LENGTH_SHORT).show();
			callback.onLoginFinish();
		}
	}
	
}
