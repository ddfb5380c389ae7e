package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK's factory. The API it makes plays the WeChat app: an authorization
 * request is agreed to at once, and the answer (error code 0, a new one-time code, the request's
 * state) is delivered to the calling app's own wxapi.WXEntryActivity, as WeChat does. The code
 * names the WeChat user signed in to the app, before its first dot, for the token exchange.
 */
public class WXAPIFactory {
	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final int COMMAND_SENDAUTH = 1;
	/** The WeChat user signed in to the WeChat app; a test may change it. */
	public static String user = "wechat-user";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = user + "." + UUID.randomUUID().toString().replace("-", "");
				resp.state = ((SendAuth.Req) req).state;
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity"));
				intent.putExtras(bundle);
				intent.putExtra(EXTRA_COMMAND, COMMAND_SENDAUTH);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || extras.getInt(EXTRA_COMMAND) != COMMAND_SENDAUTH) {
					return false;
				}
				handler.onResp(new SendAuth.Resp(extras));
				return true;
			}
		};
	}
}
