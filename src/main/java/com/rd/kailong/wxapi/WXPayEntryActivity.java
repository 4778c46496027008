/*
 * Receives the WeChat payment answer. handleIntent parses the launching intent and calls onResp,
 * which broadcasts the order number under the pay action and then closes the activity.
 */
package com.rd.kailong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rd.kailong.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：把订单号广播给主界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, getString(R.string.WX_APPID)).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(getString(R.string.Action_PAY));
        // The order number travels in extData whatever the errCode, so receivers get it for paid
        // and cancelled payments alike.
        intent.putExtra("resp.orderNo", ((PayResp) resp).extData);
        sendBroadcast(intent);
        finish();
    }
}
