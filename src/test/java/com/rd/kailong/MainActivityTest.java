/*
 * Drives MainActivity under Robolectric through its web view. Each test builds the activity with
 * start, then acts as the page does by calling the app's WebViewClient or WebChromeClient directly
 * through the shadow of the inner android.webkit.WebView that the X5 stub wraps. It then checks
 * the started intents, the saved cookies, the toasts and the last loaded URL. The cookie string
 * persists between activity runs in the preferences named NoCache.
 */
package com.rd.kailong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rd.kailong.qr.zxing.activity.CaptureTheActivity;
import com.rd.kailong.wxapi.WXPayEntryActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * The preference file in which the activity keeps its cookie string, under the key cookies.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NoCache", Context.MODE_PRIVATE);
    }

    private android.webkit.WebView inner() {
        // The layout's X5 view is the stub FrameLayout, and its first child is the real
        // android.webkit.WebView that Robolectric shadows.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webview)).getChildAt(0);
    }

    private ShadowWebView web() {
        return shadowOf(inner());
    }

    private String start(Intent intent) {
        // setup runs create, start and resume, so the URL returned is the one loaded during
        // startup for this intent.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return web().getLastLoadedUrl();
    }

    /** The page opens a URL: the web view asks the app's client. */
    private void open(String url) {
        // The override's return value is ignored; tests check its effects, the started intents and
        // loaded URLs, instead.
        web().getWebViewClient().shouldOverrideUrlLoading(inner(), url);
    }

    private Intent next() {
        // Takes the oldest started activity not yet taken, so successive calls see the intents in
        // order; null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensTheMallWithSavedCookiesAndStartsTheUpdateCheck() {
        // Saved before start, so the activity can put them back into the cookie store at launch.
        prefs().edit().putString("cookies", "sid=7;uid=3").commit();
        assertEquals(Constans.web_site, start(new Intent(Intent.ACTION_MAIN)));
        String cookies = android.webkit.CookieManager.getInstance().getCookie(Constans.web_site);
        assertTrue(cookies, cookies.contains("sid=7") && cookies.contains("uid=3"));
        // Starting the update check means starting PushSmsService.
        assertEquals(PushSmsService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void opensLoggedInOnlyWithNameAndSecret() {
        Intent login = new Intent().putExtra("name", "tom").putExtra("secret", "s1").putExtra("mtlno", "m2");
        // The jump URL is used only when both name and secret are given, with mtlno carried along.
        // name alone falls back to the plain site.
        assertEquals(Constans.jump_web_site + "name=tom&secret=s1&mtlno=m2", start(login));
        assertEquals(Constans.web_site, start(new Intent().putExtra("name", "tom")));
    }

    @Test
    public void decodesUnicodeRuns() {
        assertEquals("你好", MainActivity.unicode2String("\\u4f60\\u597d"));
    }

    @Test
    public void linksToOtherAppsStartTheirIntents() {
        start(new Intent());
        // A tel link must become ACTION_CALL. An exbrowser=1 query and the mqqwpa scheme become
        // ACTION_VIEW, each with the link itself as data.
        String[][] cases = {{"tel:10086", Intent.ACTION_CALL}, {"https://a.example/x?exbrowser=1", Intent.ACTION_VIEW},
                {"mqqwpa://im/chat?uin=1", Intent.ACTION_VIEW}};
        for (String[] c : cases) {
            open(c[0]);
            Intent intent = next();
            assertEquals(c[1], intent.getAction());
            assertEquals(c[0], intent.getDataString());
        }
        // From here on, starting an intent that no installed app handles throws
        // ActivityNotFoundException. The app must catch it, and nothing is recorded as started,
        // hence the null below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open("mqqwpa://im/chat?uin=2");
        assertNull(next());
    }

    @Test
    public void logOutEmptiesSavedCookies() {
        start(new Intent());
        prefs().edit().putString("cookies", "sid=7").commit();
        // A page URL with obj=clear_1 empties the saved cookies but still loads in the web view.
        String url = Constans.web_ip + "Index/Index?obj=clear_1";
        open(url);
        assertEquals("", prefs().getString("cookies", null));
        assertEquals(url, web().getLastLoadedUrl());
    }

    /**
     * Installs fake packages under the given names, then opens a map link with the address
     * URL-encoded. Returns the latest popup, or null while the app has shown none. Installed
     * packages stay installed across calls in one test.
     */
    private PopupWindow map(String... installed) throws Exception {
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        open(Constans.web_ip + "map?address=" + URLEncoder.encode("人民路 1号", "UTF-8"));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void mapOffersTheInstalledAppsAndOpensTheChosenOne() throws Exception {
        start(new Intent());
        // With no navigation app installed, the app shows a toast instead of a popup.
        assertNull(map());
        assertEquals("未找到相关导航软件", ShadowToast.getTextOfLatestToast());

        PopupWindow popup = map("com.baidu.BaiduMap");
        assertNull(popup.getContentView().findViewById(R.id.tv_gaode));
        // Dismiss closes the popup without starting anything.
        popup.getContentView().findViewById(R.id.tv_dismiss).performClick();
        assertFalse(popup.isShowing());
        assertNull(next());

        // Baidu Map is still installed from the previous call, so this popup offers both apps.
        popup = map("com.autonavi.minimap");
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.tv_baidu));
        popup.getContentView().findViewById(R.id.tv_gaode).performClick();
        Intent intent = next();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        // The address reaches the navigation intent decoded, space and all, as the keyword
        // parameter.
        assertEquals("人民路 1号", intent.getData().getQueryParameter("keyword"));
        assertFalse(popup.isShowing());
    }

    /** The device's media store, which a file Uri handed to the camera goes through below API 30. */
    public static class MediaStore extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        /**
         * Answers any call with a file Uri built from the path it is asked about, under
         * EXTRA_STREAM.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
    }

    @Test
    public void photoUploadHandsThePickedOrTakenImageToThePage() {
        start(new Intent());
        // An array slot, so the lambda can store the Uris the page would receive.
        Uri[][] got = new Uri[1][];
        web().getWebChromeClient().onShowFileChooser(inner(), uris -> got[0] = uris, null);
        // Item 1 of the chooser dialog is the gallery, which picks through ACTION_GET_CONTENT;
        // item 0 is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", got[0][0].toString());

        web().getWebChromeClient().onShowFileChooser(inner(), uris -> got[0] = uris, null);
        // Cancelling must still answer the page, with null, once the main looper runs the cancel
        // handling; otherwise got would keep the earlier Uri.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);

        Robolectric.setupContentProvider(MediaStore.class, "media");
        web().getWebChromeClient().onShowFileChooser(inner(), uris -> got[0] = uris, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The photo is written to a file in the cache's pic folder.
        assertEquals(new File(activity.getCacheDir(), "pic"), new File(output.getPath()).getParentFile());
        // The camera returns no data intent, so the app must answer the page with the output Uri
        // it chose itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output, got[0][0]);
    }

    @Test
    public void regSavesThePageCookiesAndSetsThePushAliasRetryingOn6002() {
        start(new Intent());
        android.webkit.CookieManager.getInstance().setCookie(Constans.web_site, "sid=9");
        ((MainActivity) web().getJavascriptInterface("App")).reg("u42");
        assertTrue(prefs().getString("cookies", "").contains("sid=9"));
        assertEquals("u42", JPushInterface.alias);
        TagAliasCallback callback = ReflectionHelpers.getField(activity, "aliasCallback");
        // Code 6002 makes the activity's callback set the alias again with the alias it was
        // handed, so the stub's stored alias becomes u43.
        callback.gotResult(6002, "u43", null);
        assertEquals("u43", JPushInterface.alias);
    }

    @Test
    public void backGoesBackThenAsksBeforeLeaving() {
        start(new Intent());
        web().setCanGoBack(true);
        activity.onBackPressed();
        // While the page has history, Back steps back in the web view and the activity stays.
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        activity.onBackPressed();
        // With no history, the first Back only warns, and the expected text keeps the trailing
        // space the app shows. A second Back right after finishes the activity.
        assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanHandsTheDecodedCodeToThePage() throws Exception {
        start(new Intent());
        open(Constans.web_ip + "Product/Index?type=scan");
        // A page URL with type=scan starts the scanner for a result.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        CaptureTheActivity capture = Robolectric.buildActivity(CaptureTheActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame is width*height luminance bytes plus half as many again for colour; for a
        // 640x480 preview that is 307200 + 153600 = 460800. All zeros is a black frame with no
        // code, so the scanner stays open.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("Tom \"5%\"", BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            // Only the luminance plane is drawn: a dark module becomes 0 and a light one 255.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        // Hands the scanner's result code and intent back to MainActivity as the system would.
        shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("javascript:scan(\"Tom \\\"5\\u0025\\\"\")", web().getLastLoadedUrl());
    }

    @Test
    public void weChatPayAnswerOpensTheOrder() {
        start(new Intent());
        // The weixin pay link carries its JSON fields after the ?, and orderno ends up as the
        // request's extData.
        open("weixin://wap/pay?{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"r\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\",\"orderno\":\"A1\"}");
        // The WeChat stub answers every request as cancelled by starting WXPayEntryActivity.
        // Building that activity sends the broadcast.
        Robolectric.buildActivity(WXPayEntryActivity.class, next()).setup();
        // Idling delivers the broadcast, and MainActivity then loads the pay answer page for order
        // A1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constans.payResp + "A1", web().getLastLoadedUrl());
    }

    @Test
    public void alipayH5PayUrlEndsOnTheOrderListAndOtherUrlsLoad() throws Exception {
        start(new Intent());
        // Takes the snapshot before opening, so Background.finish waits only for threads the link
        // starts.
        Set<Thread> before = Background.threads();
        // Under the PayTask stub the order info is found but h5Pay gives an empty return URL, and
        // the app then lands on the order list.
        open("https://mclient.alipay.com/h5Continue.htm?h5_route_token=t1");
        Background.finish(before);
        assertEquals(Constans.web_order_list, web().getLastLoadedUrl());

        // A page link the app does not intercept just loads.
        open(Constans.web_ip + "Product/Detail?id=5");
        assertEquals(Constans.web_ip + "Product/Detail?id=5", web().getLastLoadedUrl());
    }
}
