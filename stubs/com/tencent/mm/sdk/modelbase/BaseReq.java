package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (billing, can't be had here).
 */
public abstract class BaseReq {
}
