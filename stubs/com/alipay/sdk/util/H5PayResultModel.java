package com.alipay.sdk.util;

/**
 * Stand-in for the Alipay SDK's H5 pay answer (billing, can't be had here).
 */
public class H5PayResultModel {
    private final String returnUrl;

    public H5PayResultModel(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
