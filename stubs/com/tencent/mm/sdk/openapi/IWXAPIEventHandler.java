package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's answer handler (billing, can't be had here).
 */
public interface IWXAPIEventHandler {
    /**
     * The WeChat SDK's handler also has onReq; this stub leaves it out.
     */
    void onResp(BaseResp resp);
}
