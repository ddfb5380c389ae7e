package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's share response type; the stand-in WeChat never sends one.
 */
public final class SendMessageToWX {

	public static class Resp extends BaseResp {
	}
}
