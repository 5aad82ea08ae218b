/*
 * Robolectric tests of the main screen's ad banner. Each test builds the main activity with a
 * fixed device id and a focused window, then drives the banner through its WebViewClient, its
 * "sdk" JavaScript bridge, the brand dialog's "demo" bridge or the dialog's views. The Web shadow
 * keeps every URL any WebView loads in one static list, so tests count requests and read the
 * newest one. Request sids are checked by undoing Crypto.encrypt with the same MD5-derived key.
 * Only the download test starts a StandInServer, and tearDown stops it when one was started.
 */
package com.fendafen.adsdk.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendafen.adsdk.bridge.HostBridge;
import com.fendafen.adsdk.inter.AdListener;
import com.fendafen.adsdk.util.Crypto;
import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.TeleBlockerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.StandInServer;

/** Job 24: the ad banner of the main screen, its JS bridge and the brand dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdBannerTest.Web.class)
public class AdBannerTest {
    /** Robolectric's WebView, also keeping every URL any WebView loads (the click report's view is unreachable). */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        /**
         * Static, so it outlives each test and each WebView; setUp empties it and last() reads its
         * final entry.
         */
        static final List<String> urls = new ArrayList<>();
        /**
         * The URL is recorded before super runs, so the shadow's own last-loaded URL, which the
         * brand dialog test reads, is still kept.
         */
        @Implementation protected void loadUrl(String url) { urls.add(url); super.loadUrl(url); }
    }

    /**
     * Prefix of every ad request, click report and brand page URL that the assertions compare
     * against.
     */
    private static final String AD = "http://ad.brandads.example/";
    /**
     * The path the StandInServer is told to fail and later serve; its last segment is the file
     * name expected under /sdcard/zzss.
     */
    private static final String APK = "/ind/320/zzss320_stadsdk.apk";
    private ActivityController<TeleBlockerActivity> main;
    private StandInServer server;

    @Before
    public void setUp() {
        stubs.Device.install();
        // Emptied before each test, so counts such as the single URL after mainAd start from zero.
        Web.urls.clear();
    }

    @After
    public void tearDown() {
        // Null unless the download test ran, since only that test assigns server.
        if (server != null) server.stop();
    }

    /** The main screen, its window focused, and its AdView. */
    private AdView mainAd() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the first request carries uuid=860001, as the
        // banner test asserts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
        main = Robolectric.buildActivity(TeleBlockerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Gaining focus is what sends the first request: right after mainAd the list holds exactly
        // one URL.
        main.windowFocusChanged(true);
        return (AdView) main.get().findViewById(R.id.id_fendafen_autoroll);
    }

    private static HostBridge js(WebView view, String name) {
        // Returns the object the page code was given under that name, cast to the bridge type so
        // the tests can call it directly.
        return (HostBridge) shadowOf(view).getJavascriptInterface(name);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so the two-minute
     * refreshes do not fire.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Moves the main looper's clock forward, which lets delayed refreshes run; the tests use 120
     * seconds for one refresh period.
     */
    private static void idleFor(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    /**
     * Throws IndexOutOfBoundsException when nothing has been loaded yet.
     */
    private static String last() { return Web.urls.get(Web.urls.size() - 1); }

    /**
     * Each call removes the intent it returns, so a later call sees only later starts, and null
     * means none.
     */
    private Intent started() { return shadowOf(main.get()).getNextStartedActivity(); }

    /**
     * Reverses Crypto.encrypt: each pair of hex digits becomes one byte, e.g. "0aff" gives 10 and
     * -1. AES/ECB/PKCS5Padding then decrypts with keyFor(appId), and the bytes are read as UTF-8.
     */
    private static String decrypt(String hex, String appId) throws Exception {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Crypto.keyFor(appId), "AES"));
        return new String(c.doFinal(b), "UTF-8");
    }

    private static AdDialog shownAdDialog() {
        // Dismissed dialogs stay in Robolectric's shown list, so isShowing picks the one still
        // open; null when none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AdDialog && d.isShowing()) return (AdDialog) d;
        return null;
    }

    /** The brand dialog as the page opens it without the brand app: zzss://<brand>. */
    private AdDialog brandDialog(String brand) {
        js(mainAd(), "sdk").actByApplication("zzss://" + brand);
        idle();
        return shownAdDialog();
    }

    private static ViewGroup dialogLayout(Dialog d) {
        // Child 0 of the content frame is the dialog's own root layout; the tests find the WebView
        // at its index 0 and the button bar at index 1.
        return (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void tap(View v) {
        // A down followed by an up at the origin makes a click for views with click listeners;
        // both events use time 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void mainScreenBannerRequestsAdOnFocusAndEveryTwoMinutes() throws Exception {
        AdView ad = mainAd();
        // One URL: the request sent when focus was gained, and nothing else.
        assertEquals(1, Web.urls.size());
        String u = last();
        assertTrue(u, u.startsWith(AD + "developer/ADServlet?appid=teleblocker0001&uuid=860001&gps="));
        // Empty bgcolor and adContext, seq starting at 1, and lang=cn; the click report below
        // carries lang=eng instead.
        assertTrue(u, u.contains("&lang=cn&wh=320_50&bgcolor=&seq=1&type=request&adContext=&sid="));
        // Five characters skip "&sid=", leaving the hex ciphertext that runs to the end of the
        // URL.
        String sid = decrypt(u.substring(u.indexOf("&sid=") + 5), "teleblocker0001");
        // The decrypted sid is thirteen digits, a comma, then the package name with 1 appended.
        assertTrue(sid, sid.matches("\\d{13},com\\.velvalia\\.teleblocker1"));
        // Finishing the page without an error is what shows the banner.
        shadowOf(ad).getWebViewClient().onPageFinished(ad, u);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The host's ad keywords go out encoded once, in every later request too.
        ad.setAdContext("call blocker");
        // One refresh period later seq is 2 and the keywords go out with the space encoded as '+'.
        idleFor(120);
        assertEquals(2, Web.urls.size());
        assertTrue(last(), last().contains("&seq=2&type=request&adContext=call+blocker&sid="));
        ad.addAdContext("spam");
        idleFor(120);
        // addAdContext appends after a space, so the third request carries both keywords and seq
        // 3.
        assertTrue(last(), last().contains("&seq=3&type=request&adContext=call+blocker+spam&sid="));
    }

    @Test
    public void refreshOnlyWhenFocusedShownAndInSameOrientation() {
        AdView ad = mainAd();
        // Index 0 counts failures and index 1 counts successes.
        final int[] events = new int[2];
        ad.addAdListener(new AdListener() {
            public void onFailToReceiveAds() { events[0]++; }
            public void onSuccessToReceiveAds(WebView w) { events[1]++; }
        });
        WebViewClient client = shadowOf(ad).getWebViewClient();
        // An error comes first, then the finish for the same page: the banner stays GONE and the
        // finish does not count as a success.
        client.onReceivedError(ad, -2, "host lookup", last());
        client.onPageFinished(ad, last());
        assertEquals(View.GONE, ad.getVisibility());
        // The page finished after the error: no success follows the failure.
        assertArrayEquals(new int[] {1, 0}, events);
        // While unfocused, two minutes on the looper send nothing. Refocusing sends nothing
        // either, because too little wall-clock time has passed since lastLoadTime.
        main.windowFocusChanged(false);
        idleFor(120);
        main.windowFocusChanged(true);
        assertEquals(1, Web.urls.size());
        // Robolectric's clock leaves System.currentTimeMillis alone: two minutes pass for the focus check
        ad.lastLoadTime -= 120001;
        main.windowFocusChanged(false);
        // lastLoadTime was moved 120001 ms back, one millisecond past two minutes, so refocusing
        // loads again and the list grows to 2.
        main.windowFocusChanged(true);
        assertEquals(2, Web.urls.size());
        client.onPageFinished(ad, last());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertArrayEquals(new int[] {1, 1}, events);

        // While the bridge's orientation differs from the banner's own, a tick of the two-minute
        // timer sends nothing; the orientation is restored before the count is checked.
        HostBridge.currentOrientation = 2;
        idleFor(120);
        HostBridge.currentOrientation = ad.orientation;
        assertEquals(2, Web.urls.size());
        // The same rewind and refocus as before, now in matching orientation, give a third
        // request.
        ad.lastLoadTime -= 120001;
        main.windowFocusChanged(false);
        main.windowFocusChanged(true);
        assertEquals(3, Web.urls.size());

        // While hidden, the timer sends nothing for two minutes, and a page finish keeps the
        // banner GONE instead of showing it.
        ad.setHidden(true);
        idleFor(120);
        assertEquals(3, Web.urls.size());
        client.onPageFinished(ad, last());
        assertEquals(View.GONE, ad.getVisibility());
        // Shown again, the refresh resumes two minutes later and keeps going.
        ad.setHidden(false);
        idleFor(120);
        assertEquals(4, Web.urls.size());
        idleFor(120);
        assertEquals(5, Web.urls.size());
    }

    @Test
    public void pageActionsCallOpenBrandAndReportTheClick() {
        AdView ad = mainAd();
        HostBridge sdk = js(ad, "sdk");
        int loads = Web.urls.size();
        // Empty and null actions start nothing and send no click report, so the URL count stays
        // where it was.
        sdk.actByApplication("");
        sdk.actByApplication(null);
        idle();
        assertNull(started());
        assertEquals(loads, Web.urls.size());

        sdk.actByApplication("call://10086");
        idle();
        Intent i = started();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        assertTrue(last(), last().startsWith(AD + "developer/ADServlet?appid=teleblocker0001&uuid=860001&gps=&lang=eng"));
        assertTrue(last(), last().endsWith("&type=click&keyword=&sid=" + ad.sid + "&adAction=call://10086"));

        // Any other scheme opens ACTION_VIEW on the URL unchanged.
        sdk.actByApplication("http://store.example/app/x");
        idle();
        i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://store.example/app/x", i.getDataString());
        assertTrue(last().endsWith("&adAction=http://store.example/app/x"));

        sdk.actByApplication("zzss://b7");
        idle();
        assertNotNull(shownAdDialog());
        assertTrue(Web.urls.contains(AD + "ZZSSBrandsServer/html/320_480/b7/ads/ads.html"));
        assertNull(started());

        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.fendafen.zzss";
        ri.activityInfo.name = "com.fendafen.zzss.activity.FCMain";
        shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        sdk.actByApplication("zzss://main");
        assertEquals("com.fendafen.zzss.activity.FCMain", started().getComponent().getClassName());
        // Any other brand starts FCPage with ACTION_VIEW, and with the ZZSSADS flag, the brand
        // name and the brand page URL as extras.
        sdk.actByApplication("zzss://b7");
        i = started();
        assertEquals("com.fendafen.zzss.activity.FCPage", i.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getBooleanExtra("ZZSSADS", false));
        assertEquals("b7", i.getStringExtra("brand"));
        assertEquals(AD + "ZZSSBrandsServer/html/320_480/b7/ads/ads.html", i.getStringExtra("zzssurl"));
        // The click report loads only after the looper runs, so the action is checked after idle.
        idle();
        assertTrue(last().endsWith("&adAction=zzss://b7"));
    }

    @Test
    @Config(qualifiers = "land")
    public void brandDialogBridgeProgressAndClose() {
        // Brand "main" loads the page under zzss rather than under main, as the URL below shows.
        AdDialog d = brandDialog("main");
        // The test runs in landscape, yet the dialog has asked the activity for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.get().getRequestedOrientation());
        ViewGroup layout = dialogLayout(d);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals(AD + "ZZSSBrandsServer/html/320_480/zzss/ads/ads.html", shadowOf(web).getLastLoadedUrl());
        HostBridge demo = js(web, "demo");
        assertEquals(320, demo.getPhoneScreenWidth());
        assertEquals(470, demo.getPhoneScreenHeight());

        // The bridge adds tel: to the bare digits, and the call starts once the looper runs.
        demo.callphone("10086");
        idle();
        Intent i = started();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:10086", i.getDataString());

        demo.openDialog("Title", "Message");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle());
        assertEquals("Message", shadowOf(alert).getMessage());
        // The positive button dismisses the alert once the looper runs.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());

        // The page's script alert is answered, so the script goes on.
        boolean[] confirmed = new boolean[1];
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, AD, "Hi", new JsResult(r -> confirmed[0] = r.getResult())));
        assertTrue(confirmed[0]);

        // Progress below 100 shows the dialog's progress dialog; 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertTrue(d.progressDialog.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(d.progressDialog.isShowing());
        // Returning true keeps the navigation in this WebView, which loads the URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AD + "brand/next"));
        assertEquals(AD + "brand/next", shadowOf(web).getLastLoadedUrl());

        ViewGroup banner = (ViewGroup) layout.getChildAt(1);
        // Child 2 of the button bar closes the dialog, and closing also destroys its WebView.
        tap(banner.getChildAt(2));
        idle();
        assertFalse(d.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
        // The activity gets back the orientation it asked for before the dialog.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.get().getRequestedOrientation());
    }

    @Test
    public void downloadButtonFetchesBrandApk() throws Exception {
        // The APK path fails with 404 until clearFailures, so the first download ends without a
        // file.
        server = StandInServer.start();
        server.failPath(APK, 404);
        AdDialog d = brandDialog("b7");
        View download = ((ViewGroup) dialogLayout(d).getChildAt(1)).getChildAt(0);
        // The first tap starts the download with a toast; a second tap while it runs gets a
        // different toast.
        tap(download);
        assertEquals("ZZSS开始下载,请稍候!", ShadowToast.getTextOfLatestToast());
        tap(download);
        assertEquals("ZZSS已经开始下载,请稍候!", ShadowToast.getTextOfLatestToast());
        // Polls up to 500 times at 20 ms, about ten seconds, so the download thread can end and
        // its result can reach the main looper.
        for (int n = 0; n < 500 && !d.canDownload; n++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("download ended", d.canDownload);
        // One request only, so the second tap started no download; the next line checks the Host
        // value that request carried.
        assertEquals(1, server.count(APK));
        assertEquals("wap.brandads.example", server.requests().stream().filter(r -> r.path().equals(APK)).findFirst().get().host());
        // A failed download starts no installer.
        assertNull(started());

        // The code writes to the phone's /sdcard/zzss: remove what the download leaves there.
        java.io.File sdcard = new java.io.File("/sdcard"), apk = new java.io.File("/sdcard/zzss/zzss320_stadsdk.apk");
        // Records what existed before, so the finally block removes only what this download
        // created.
        boolean hadSdcard = sdcard.exists(), hadDir = apk.getParentFile().exists();
        try {
            server.clearFailures();
            tap(download);
            for (int n = 0; n < 500 && !d.canDownload; n++) {
                Thread.sleep(20);
                idle();
            }
            // After a good download the installer intent is ACTION_VIEW with the package-archive
            // type, pointing at the saved file, whose bytes equal what the server sent.
            Intent install = started();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk, new java.io.File(install.getData().getPath()));
            assertArrayEquals(server.brandApkBytes(), java.nio.file.Files.readAllBytes(apk.toPath()));
        } finally {
            apk.delete();
            if (!hadDir) apk.getParentFile().delete();
            if (!hadSdcard) sdcard.delete();
        }

        // With no external storage a tap only shows a toast; canDownload stays true, so no
        // download began.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(download);
        assertEquals("没有找到SDCard!", ShadowToast.getTextOfLatestToast());
        assertTrue(d.canDownload);
    }
}
