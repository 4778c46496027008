/*
 * Hosts the shop's web pages in one WebView and bridges them to native features: phone calls,
 * external browser, WeChat and Alipay payment, photo upload, barcode scanning, map navigation and
 * push aliases. shouldOverrideUrlLoading routes special URLs by prefix to native handlers and
 * loads every other URL itself. Native screens started for a result (camera 100, gallery 101,
 * scanner 102) report back through onActivityResult. That method either feeds the file-chooser
 * callback saved earlier or hands the scan text to the page. Cookies are saved to the "NoCache"
 * preferences when the page calls reg, and restored into the cookie manager in onCreate before the
 * first load. A payment broadcast reloads the order detail page.
 */
package com.rd.kailong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.rd.kailong.qr.zxing.activity.CaptureTheActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    private WebView webview;
    private File picFile;
    /**
     * Pending chooser callback from the single-Uri openFileChooser overloads; upload() answers it
     * in preference to mValueCallback.
     */
    private ValueCallback<Uri> mUploadFile;
    /**
     * Pending callback from onShowFileChooser, which takes an array; upload() uses it only when
     * mUploadFile is null.
     */
    private ValueCallback<Uri[]> mValueCallback;
    private IWXAPI api;
    private String secret;
    private String mtlno;
    private String name;
    /**
     * Decoded address from the last map URL, read by onClick to build the navigation intents.
     */
    private String mAddress;
    private PopupWindow mPopupWindow;
    private String url;
    /**
     * Three popup layouts inflated once in onCreate; showDialog picks one according to which
     * navigation packages are installed.
     */
    private View mMapView;
    private View mGaoDeMapView;
    private View mBaiduMapView;

    /**
     * Registered in onCreate for the R.string.Action_PAY action and unregistered in onDestroy; it
     * loads the detail page of the order named by the resp.orderNo extra.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webview.loadUrl(Constans.payResp + intent.getStringExtra("resp.orderNo"));
        }
    };
    /**
     * At 0, a back press on the first page only shows a warning and sets this to 1; at 1 it exits.
     * A background thread resets it to 0 two seconds later.
     */
    private int mBackKeyPressedTimes = 0;

    /**
     * Retries alias registration with the same alias, tags and callback: at once on code 6002,
     * after 15 seconds on a new Timer on code 6011. Any other code is only logged, so only these
     * two codes keep the retry loop going.
     */
    private TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            if(responseCode == 6002){
                JPushInterface.setAliasAndTags(getApplicationContext(),alias,tags,aliasCallback);
            }else if(responseCode == 6011){
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        JPushInterface.setAliasAndTags(getApplicationContext(),alias,tags,aliasCallback);
                    }
                },15000);
            }
            Log.i("JPushLogic", "setAliasAndTags >>> responseCode:" + responseCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        IntentFilter filter = new IntentFilter(getString(R.string.Action_PAY));
        registerReceiver(broadcastReceiver, filter);

        // Each popup variant wires its buttons to this activity's onClick; the ids are shared
        // across layouts, so one switch handles all three.
        mMapView = LayoutInflater.from(this).inflate(R.layout.map_item,null,false);
        mMapView.findViewById(R.id.tv_gaode).setOnClickListener(this);
        mMapView.findViewById(R.id.tv_baidu).setOnClickListener(this);
        mMapView.findViewById(R.id.tv_dismiss).setOnClickListener(this);
        mGaoDeMapView = LayoutInflater.from(this).inflate(R.layout.map_gaode_item,null,false);
        mGaoDeMapView.findViewById(R.id.tv_gaode).setOnClickListener(this);
        mGaoDeMapView.findViewById(R.id.tv_dismiss).setOnClickListener(this);
        mBaiduMapView = LayoutInflater.from(this).inflate(R.layout.map_baidu_item,null,false);
        mBaiduMapView.findViewById(R.id.tv_baidu).setOnClickListener(this);
        mBaiduMapView.findViewById(R.id.tv_dismiss).setOnClickListener(this);

        // The WeChat API object is registered with the app id here so that wxPay can later send
        // requests through it.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WX_APPID));
        api.registerApp(getString(R.string.WX_APPID));

        name = getIntent().getStringExtra("name");
        mtlno = getIntent().getStringExtra("mtlno");
        secret = getIntent().getStringExtra("secret");
        url = Constans.web_site;
        // Auto-login runs only when both name and secret were passed in; for name=a and secret=b
        // the URL becomes jump_web_site + "name=a&secret=b&mtlno=" + mtlno.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(secret)) {
            url = Constans.jump_web_site + "name=" + name + "&secret=" + secret + "&mtlno=" + mtlno;
        }
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("GBK");
        // 设置出现缩放工具
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult or a dialog cancel answers it;
                // returning true tells the WebView the app will deliver the result.
                mValueCallback = filePathCallback;
                createPhotoChooserDialog();
                return true;
            }

            // Older WebView builds call these overloads instead; all of them store the single-Uri
            // callback and show the same dialog.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                mUploadFile = uploadFile;
                createPhotoChooserDialog();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                mUploadFile = uploadFile;
                createPhotoChooserDialog();
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Every branch ends with the method returning true, so the WebView never navigates
                // on its own; only branches that call loadUrl change the page.
                if (url.startsWith("tel:")) {
                    try {
                        // Dials directly instead of opening the dialer; any exception, for example
                        // a missing call permission, is caught and only logged.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse(url);
                        intent.setData(data);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("exbrowser")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(url);
                    intent.setData(contentUrl);
                    startActivity(intent);
                } else if (url.startsWith("mqqwpa:")) {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("weixin://wap/pay?")) {
                    String jsonString = url.substring(url.indexOf("{"), url.lastIndexOf("}") + 1);

                    try {
                        wxPay(new JSONObject(jsonString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith(Constans.web_ip + "Index/Index?obj=clear_")) {//注销
                    SharedPreferences preferences = getSharedPreferences("NoCache", MODE_PRIVATE);
                    SharedPreferences.Editor sp = preferences.edit();
                    sp.putString("cookies", "");
                    sp.commit();
                    view.loadUrl(url);
                } else if (url.startsWith(Constans.web_ip + "map?address=")) {//地图
                    // Opens the navigation popup for the address carried in the URL instead of
                    // loading the page.
                    showDialog(url);
                } else if (url.startsWith(Constans.web_ip + "Product/Index?type=scan")) {//扫码
                    // The scanner's text comes back in onActivityResult under request code 102.
                    startScan();
                } else {
                    // Any other URL is offered to the Alipay SDK, which extracts order info when
                    // the URL is an H5 payment page; an empty result means an ordinary link.
                    final PayTask task = new PayTask(MainActivity.this);
                    final String ex = task.fetchOrderInfoFromH5PayUrl(url);

                    if (!TextUtils.isEmpty(ex)) {
                        // h5Pay blocks until payment ends, so it runs on a new thread, and the
                        // follow-up page load is posted back to the WebView's thread.
                        new Thread(new Runnable() {
                            public void run() {
                                final H5PayResultModel result = task.h5Pay(ex, true);
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After payment, shows the return page the SDK gives, or
                                        // the order list when it gives none.
                                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                            view.loadUrl(result.getReturnUrl());
                                        } else {
                                            view.loadUrl(Constans.web_order_list);
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Exposes this activity's @JavascriptInterface methods, here reg, to page scripts as the
        // global App.
        webview.addJavascriptInterface(this, "App");

        // Restores the cookies saved by reg before the first load, so an earlier login carries
        // over to this start.
        SharedPreferences preferences = getSharedPreferences("NoCache", MODE_PRIVATE);
        String cookie = preferences.getString("cookies", "");
        synCookies(this, Constans.web_site, cookie);

        webview.loadUrl(url);
        // Starts the update-check service every time the activity is created.
        startService(new Intent(this, PushSmsService.class));
    }

    /**
     * Copies the payment fields from the page's JSON into a WeChat PayReq and sends it through
     * api; the order number is carried in extData.
     */
    public void wxPay(JSONObject json) {
        if (json != null) {
            PayReq req = new PayReq();
            try {
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = json.getString("orderno");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            api.sendReq(req);
        }
    }

    public static String unicode2String(String unicode) {
        StringBuffer string = new StringBuffer();
        String[] hex = unicode.split("\\\\u");
        for (int i = 1; i < hex.length; i++) {
            int data = Integer.parseInt(hex[i], 16);
            string.append((char) data);
        }
        return string.toString();
    }

    /**
     * Offers camera or gallery: camera writes a timestamped png into the pic cache directory and
     * starts request 100, gallery starts request 101 for any image. Cancelling the dialog answers
     * the pending chooser with null.
     */
    private void createPhotoChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.todo_img_upload_title));
        builder.setItems(new String[]{getString(R.string.todo_img_upload_camera), getString(R.string.todo_img_upload_choose)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File picDir = APKUtil.getDiskCacheDir(MainActivity.this, "pic");
                                if (!picDir.exists()) {
                                    picDir.mkdirs();
                                }
                                // Kept in a field because the camera result carries no data;
                                // onActivityResult reads this path back.
                                picFile = new File(picDir, System.currentTimeMillis() + ".png");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
                                MainActivity.this.startActivityForResult(intent, 100);
                                break;
                            case 1:
                                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                i.addCategory(Intent.CATEGORY_OPENABLE);
                                i.setType("image/*");
                                MainActivity.this.startActivityForResult(i, 101);
                                break;
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                upload(null);
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera: on success picFile holds the shot; any other result answers the chooser with
        // null.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (picFile != null) {
                    upload(Uri.fromFile(picFile));
                }
            } else {
                upload(null);
            }
        } else if (requestCode == 101) {
            // Gallery: uses the returned content Uri; a cancel or an empty result falls through to
            // upload(null).
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    upload(uri);
                    return;
                }
            }
            upload(null);
        } else if (requestCode == 102) {
            // Scanner: only a successful scan is passed on, read from the result extra.
            if (resultCode == RESULT_OK) {
                String scanResulut = data.getExtras().getString("result");
                erCodeComit(scanResulut);
            }
        }
    }

    /**
     * Answers whichever chooser callback is pending, single-Uri first, wrapping the Uri in a
     * one-element array for the newer callback; null means nothing was chosen.
     */
    private void upload(Uri uri) {
        if (mUploadFile != null) {
            mUploadFile.onReceiveValue(uri);
        } else if (mValueCallback != null) {
            mValueCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
    }

    /**
     * Called from page script as App.reg(alias): saves the current page's cookies for the next
     * start and sets the push alias. The cookie work is posted to the UI thread because
     * JavaScript-interface calls arrive on a background thread, while the WebView must be read on
     * its own thread.
     */
    @JavascriptInterface
    public void reg(String aliasJpush) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = webview.getUrl();
                CookieSyncManager.createInstance(MainActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                // Only non-empty cookies overwrite the saved copy, so a page without cookies never
                // wipes a stored login.
                if (!TextUtils.isEmpty(cookies)) {
                    SharedPreferences preferences = getSharedPreferences("NoCache", MODE_PRIVATE);
                    SharedPreferences.Editor sp = preferences.edit();
                    sp.putString("cookies", cookies);
                    sp.commit();
                }
            }
        });

        // aliasCallback re-sends this registration on the response codes it handles.
        JPushInterface.setAlias(getApplicationContext(), aliasJpush, aliasCallback);
    }

    /**
     * Goes back in web history first; on the first page, two presses within about two seconds are
     * needed to exit.
     */
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            if (mBackKeyPressedTimes == 0) {
                Toast.makeText(this, "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
                mBackKeyPressedTimes = 1;
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            mBackKeyPressedTimes = 0;
                        }
                    }
                }.start();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Writes a saved cookie header back into the cookie manager for url: "a=1; b=2" is split on ;
     * into "a=1" and " b=2", each set separately. With no saved cookie the session cookies are
     * removed and a single empty string is set.
     */
    public void synCookies(Context context, String url, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (TextUtils.isEmpty(cookie)) {
            cookie = "";
            cookieManager.removeSessionCookie();
        }
        String[] sp = cookie.split(";");
        for (String aSp : sp) {
            cookieManager.setCookie(url, aSp);
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK is told about every resume and pause of this activity.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /*****************
     * 扫码 ********
     *******************/
    private void startScan() {
        // Opens the capture screen; its text returns through onActivityResult with code 102 and
        // goes on to erCodeComit.
        Intent intent = new Intent(MainActivity.this, CaptureTheActivity.class);
        startActivityForResult(intent, 102);
    }

    private void erCodeComit(String result) {//保存条码
        webview.loadUrl("javascript:scan(" + JSONObject.quote(result).replace("%", "\\u0025") + ")");
    }

    /**
     * 地图
     */
    private void showDialog(String url) {
        // Everything after the first address= is URL-decoded as UTF-8 into mAddress;
        // map?address=A%20B gives "A B". The popup shown then depends on which navigation packages
        // are installed, and with neither one only a toast appears.
        int i = url.indexOf("address=");
        // The +8 skips the eight characters of address= itself.
        String substring = url.substring(i + 8, url.length());
        try {
            mAddress = URLDecoder.decode(substring, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        View rootView = null;
        // Both packages installed shows the two-button popup; exactly one shows that package's
        // single-button popup.
        if (isAvilible(this, "com.autonavi.minimap") && isAvilible(this, "com.baidu.BaiduMap")) {
            rootView = mMapView;
        } else if (isAvilible(this, "com.autonavi.minimap")) {
            rootView = mGaoDeMapView;
        } else if (isAvilible(this, "com.baidu.BaiduMap")) {
            rootView = mBaiduMapView;
        } else {
            Toast.makeText(this, "未找到相关导航软件", Toast.LENGTH_SHORT).show();
            return;
        }

        // Focusable full-screen popup; the view passed to showAtLocation only supplies the window,
        // and the position comes from bottom-centre gravity.
        mPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        Animation am = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        rootView.startAnimation(am);
        mPopupWindow.showAtLocation((View) rootView.findViewById(R.id.ll_parent_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Linear scan of all installed packages, matching the name case-insensitively; showDialog
     * calls it at most three times per map link.
     */
    public boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Ids are shared by all three popup layouts, so each button works in whichever variant
            // is showing. Each navigation button launches its package with mAddress URI-encoded,
            // then closes the popup if it is showing.
            switch (v.getId()) {
                case R.id.tv_gaode:
                    Intent gaodeIntent = new Intent();
                    gaodeIntent.setData(Uri.parse("androidamap://keywordNavi?sourceApplication=softname&keyword="
                            + Uri.encode(mAddress) + "&style=2"));
                    gaodeIntent.setPackage("com.autonavi.minimap");
                    startActivity(gaodeIntent);
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    break;
                case R.id.tv_baidu:
                    Intent baiduIntent = new Intent();
                    baiduIntent.setData(Uri.parse("baidumap://map/geocoder?src=openApiDemo&address="
                            + Uri.encode(mAddress)));
                    baiduIntent.setPackage("com.baidu.BaiduMap");
                    startActivity(baiduIntent);
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    break;
                case R.id.tv_dismiss:
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    break;
            }
        }
    }
}
