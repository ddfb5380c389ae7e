package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (the old SDK is not served by any registry).
 */
public abstract class BaseReq {
}
