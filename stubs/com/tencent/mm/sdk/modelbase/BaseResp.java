package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer base (billing, can't be had here).
 */
public abstract class BaseResp {
    /** The user cancelled: unpaid. */
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
