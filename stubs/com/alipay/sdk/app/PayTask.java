package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's pay task (billing, can't be had here): it finds the order info of an H5
 * pay URL for real, and every payment answers unpaid.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The order info (the query) of a URL on a host under alipay.com; an empty string for any other URL. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String query = uri.getEncodedQuery();
        boolean alipay = host != null && (host.equals("alipay.com") || host.endsWith(".alipay.com"));
        return alipay && query != null ? query : "";
    }

    /** Unpaid: no return URL. */
    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        // The Alipay SDK runs the payment before returning; this stub returns at once, unpaid.
        return new H5PayResultModel("");
    }
}
