/*
 * Req carries scope and state; Resp moves its error code, code and state through a Bundle.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's authorization request and response.
 */
public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_resp_token", code);
			bundle.putString("_wxapi_sendauth_resp_state", state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
			state = bundle.getString("_wxapi_sendauth_resp_state");
		}
	}
}
