package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's pay answer (billing, can't be had here).
 */
public class PayResp extends BaseResp {
    public String extData;
}
