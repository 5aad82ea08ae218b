package com.velvalia.teleblocker;

import static com.velvalia.teleblocker.Net.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvalia.autoroll.AutoRollView;
import com.velvalia.download.DownloadDBHelper;
import com.velvalia.download.DownloadService;
import com.velvalia.net.app.ChannelEnableActivity;
import com.velvalia.net.app.HttpShakeHandConnection;
import com.velvalia.net.app.WebActivity;
import com.velvalia.net.txprotocol.ConnectionResult;
import com.velvalia.net.txprotocol.HttpConstants;
import com.velvalia.net.txprotocol.HttpDownloadTask;
import com.velvalia.net.txprotocol.XmlColumnSet;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

/** Jobs 17-20, 22, 23: the main screen and its screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private StandInServer s;

    @Before
    public void setUp() throws Exception {
        // The SID cookie is kept in a static map, so it is cleared first to stop an earlier test's
        // session leaking into this one.
        HttpConstants.mapCookie.clear();
        s = StandInServer.start();
        stubs.Device.install();
    }

    @After
    public void tearDown() { s.stop(); }

    /**
     * The app stores the registered user ID and password in these preferences.
     */
    private SharedPreferences account() { return app().getSharedPreferences("AndroidAccountInfo", 0); }

    private List<String> paths(String prefix) {
        // Returns the recorded paths in arrival order, filtered by prefix, so tests can assert the
        // exact sequence of handshake calls.
        return s.requests().stream().map(StandInServer.Req::path).filter(p -> p.startsWith(prefix)).toList();
    }

    /** The main screen once the AutoRoll channels arrived (the "customize" item appears). */
    private Menu started(TeleBlockerActivity a) {
        Menu m = menu(a);
        // The activity refreshes the menu it was given, so the customize item shows up in this
        // same menu once the channels arrive.
        until(() -> item(m, R.string.main_str_menu_customize) != null);
        return m;
    }

    // Job 17: the first start registers, stores the account and the cookie; the next one logs on with the MD5.
    @Test
    public void handshakeRegistersThenLogsOnWithPasswordMd5() {
        started(main());
        String user = account().getString("UserID", ""), pw = account().getString("Password", "");
        // The server's only registered user is exactly the pair the app saved.
        assertEquals(Map.of(user, pw), s.users());
        assertNotNull(HttpConstants.mapCookie.get("SID"));
        // Every Column request carried the SID from the handshake, so the cookie was set before
        // the first column was fetched.
        assertTrue(s.requests().stream().filter(r -> r.path().startsWith("/OperPlat/Column"))
                .allMatch(r -> r.header("cookie").contains("SID=" + HttpConstants.mapCookie.get("SID"))));
        started(main());
        // The second start logs on with the stored user and the MD5 of the password instead of
        // registering again.
        assertEquals(List.of("/Passport/Register/TXAndroid", "/Passport/Logon/TXAndroid/" + user + "/" + StandInServer.md5(pw)),
                paths("/Passport"));
        assertEquals(pw, account().getString("Password", ""));
    }

    // Job 18: a failing AutoRoll column is asked again once a minute, in one chain however short
    // its interval; closing the main screen stops the asking.
    @Test
    public void failingColumnIsAskedOncePerMinuteUntilTheScreenCloses() {
        // The column asks for a 30 s interval, but while it fails the retry stays at once a
        // minute.
        s.set("column.1.reqInterval", "30");
        s.failPath("/OperPlat/Column", 503);
        ActivityController<TeleBlockerActivity> c = Robolectric.buildActivity(TeleBlockerActivity.class).setup();
        until(() -> s.count("/OperPlat/Column") == 1);
        long end = SystemClock.uptimeMillis() + 150_000;
        // 150 s of stepped clock time covers the first request plus retries at roughly 60 s and
        // 120 s, which makes three. A 30 s schedule would have made more.
        stepUntil(() -> SystemClock.uptimeMillis() >= end);
        assertEquals(3, s.count("/OperPlat/Column"));
        c.pause().stop().destroy();
        long after = SystemClock.uptimeMillis() + 60_000;
        // After the activity is destroyed, another full minute passes without any new request.
        stepUntil(() -> SystemClock.uptimeMillis() >= after);
        assertEquals(3, s.count("/OperPlat/Column"));
    }

    private int shake() {
        // 0 means no answer yet, so success is recorded as -1 to tell it apart. Any other value is
        // the error code.
        int[] result = {0};
        new HttpShakeHandConnection(app()) {
            protected void OnSuccess() { result[0] = -1; }
            protected void OnError(int code, String text) { result[0] = code; }
        }.connection();
        until(() -> result[0] != 0);
        return result[0];
    }

    // Job 17: a wrong password re-registers (the known device gets EXIST_USER back); no network.
    @Test
    public void handshakeWrongPasswordReRegistersAndNoNetwork() {
        // With a subscriber ID set, the device is one the server recognises.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        assertEquals(-1, shake());
        String user = account().getString("UserID", ""), pw = account().getString("Password", "");
        account().edit().putString("Password", "wrong").commit();
        assertEquals(-1, shake());
        // The logon with the wrong password fails, and the app falls back to registering.
        assertEquals(List.of("/Passport/Register/TXAndroid", "/Passport/Logon/TXAndroid/" + user + "/" + StandInServer.md5("wrong"),
                "/Passport/Register/TXAndroid"), paths("/Passport"));
        // The wrong password is replaced by the original one, and the user ID does not change.
        assertEquals(pw, account().getString("Password", ""));
        assertEquals(user, account().getString("UserID", ""));
        s.stop();
        assertEquals(ConnectionResult.RESULT_NO_NETWORK, shake());
    }

    // Jobs 17/18: a failed handshake and a failed AutoRoll column are each asked again a minute later;
    // "customize" shows only once the channels arrived.
    @Test
    public void failedHandshakeAndColumnAreRetriedAfterAMinute() {
        s.failPath("/Passport", 503);
        TeleBlockerActivity a = main();
        Menu m = menu(a);
        long t = SystemClock.uptimeMillis();
        stepUntil(() -> s.count("/Passport") == 2);
        // The second handshake attempt comes at least 60 s of clock time after the first.
        assertTrue(SystemClock.uptimeMillis() - t >= 60_000);
        // The customize item stays absent while the handshake keeps failing.
        assertNull(item(m, R.string.main_str_menu_customize));
        s.clearFailures();
        s.failPath("/OperPlat/Column", 404);
        // A 404 on the column is retried the same way as the failed handshake.
        stepUntil(() -> s.count("/OperPlat/Column") == 2);
        s.clearFailures();
        stepUntil(() -> item(m, R.string.main_str_menu_customize) != null);
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A real down/up touch pair goes through the view's touch handling, not performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    // Job 18: the enabled channel rolls in the banner between ad slots, with its icon and colour; a tap opens it.
    @Test
    public void bannerRollsEnabledChannelAndTapOpensIt() {
        TeleBlockerActivity a = main();
        started(a);
        AutoRollView v = a.findViewById(R.id.id_autoroll);
        // One second after start, the ad slot is visible.
        idleFor(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_fendafen_autoroll).getVisibility());
        // After 31 more seconds the banner shows the enabled channel's title, body, icon and
        // colour. The icon was fetched exactly once.
        idleFor(31);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("Daily News", v.getTitle());
        assertEquals("Spam calls fell by a third this year.", v.getBody());
        assertEquals(32, v.getBitmapIcon().getWidth());
        assertEquals(0xFF1E3A5F, v.getBgColor());
        assertEquals(1, s.count("/OperPlat/Icon/"));
        tap(v);
        Intent web = nextActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://portal.example/channel/101", web.getStringExtra("URL"));
        // Sixteen more seconds bring the ad slot back and hide the banner, so the two take turns.
        idleFor(16);
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_fendafen_autoroll).getVisibility());
        assertEquals(View.INVISIBLE, v.getVisibility());
    }

    /** ChannelEnableActivity as the "customize" item starts it, with its list filled. */
    private ListView channels() {
        TeleBlockerActivity a = main();
        select(a, started(a), R.string.main_str_menu_customize);
        Intent i = nextActivity();
        while (!ChannelEnableActivity.class.getName().equals(i.getComponent().getClassName())) i = nextActivity();
        ChannelEnableActivity c = Robolectric.buildActivity(ChannelEnableActivity.class, i).setup().get();
        // The screen's layout has no resource IDs, so the list is found by position: the third
        // child of the content view's first child.
        ListView l = (ListView) ((ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        // The adapter is set only once the channel list has arrived from the server.
        until(() -> l.getAdapter() != null);
        return l;
    }

    /**
     * The row's views use numeric IDs: 1 for the toggle button and 3 for the name.
     */
    private static Button button(View row) { return (Button) row.findViewById(1); }

    private static void toggle(View row) {
        button(row).performClick();
        ok();
    }

    // Job 19: "customize" lists the channels; enabling one changes it on the server.
    @Test
    public void customizeListsChannelsAndEnablesOneOnTheServer() {
        ListView l = channels();
        assertEquals(3, l.getAdapter().getCount());
        View weather = row(l, 1);
        assertEquals("Weather", ((TextView) weather.findViewById(3)).getText().toString());
        assertEquals(str(R.string.channel_list_enable), button(weather).getText().toString());
        button(weather).performClick();
        // Tapping the toggle first shows a confirmation dialog holding the channel's description.
        assertEquals("Local weather forecast in the banner.", shadowOf(dialog()).getMessage().toString());
        ok();
        untilToast("Weather enabled");
        assertEquals("true", s.get("channel.102.enabled"));
        assertEquals(str(R.string.channel_list_disable), button(weather).getText().toString());
        // A row built fresh from the adapter also reads Disable, so the adapter's data changed,
        // not just the button on screen.
        assertEquals(str(R.string.channel_list_disable), button(row(l, 1)).getText().toString());
    }

    // Job 19: ALREADY_ENABLED / ALREADY_DISABLED follow the server, REDIRECT opens the page,
    // a refusal, a bad status and no network put the row back.
    @Test
    public void channelRepliesAlreadyRedirectRefusalAndFailures() {
        ListView l = channels();
        // The server marks the channel as already enabled before the app asks. The reply is a
        // toast, and the row follows the server's state.
        s.set("channel.102.enabled", "true");
        toggle(row(l, 1));
        untilToast("Weather is already enabled");
        assertEquals(str(R.string.channel_list_disable), button(row(l, 1)).getText().toString());
        s.set("channel.101.enabled", "false");
        toggle(row(l, 0));
        untilToast("Daily News is already disabled");
        assertEquals(str(R.string.channel_list_enable), button(row(l, 0)).getText().toString());
        toggle(row(l, 2));
        until(() -> s.count("/OperPlat/ChannelEnable/TXAndroid/103") == 1);
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // For channel 103 the server replies with a page to open instead of a state change, and
        // the channel stays disabled.
        assertEquals("http://www.community.example/subscribe/103", nextActivity().getStringExtra("URL"));
        assertEquals("false", s.get("channel.103.enabled"));
        HttpConstants.mapCookie.clear();
        // With both the cookie and the stored account gone, the request is refused. The row keeps
        // its Enable label.
        account().edit().clear().commit();
        View news = row(l, 0);
        toggle(news);
        untilToast("Not logged on");
        assertEquals(str(R.string.channel_list_enable), button(news).getText().toString());
        s.failPath("/OperPlat/Channel", 503);
        toggle(news);
        untilToast(str(R.string.bad_requset));
        assertEquals(str(R.string.channel_list_enable), button(news).getText().toString());
        s.stop();
        toggle(news);
        untilToast(str(R.string.no_network));
        // None of the failures above changed channel 101 on the server.
        assertEquals("false", s.get("channel.101.enabled"));
    }

    // Job 20: a newer version prompts; OK fetches the descriptor, queues the APK and starts
    // DownloadService; the next start of the new version calls the install notification URL.
    @Test
    public void newerVersionQueuesDownloadAndNextStartNotifiesInstall() {
        main();
        until(() -> dialog() != null);
        // Simply starting the app checks the version. The server's newer version name brings up
        // the prompt.
        assertEquals("A new release (2.0.1) is available. Update now?", shadowOf(dialog()).getMessage().toString());
        ok();
        untilToast(str(R.string.toast_is_downloading));
        Intent svc;
        // Started services are skipped until DownloadService is reached. Its download_id must
        // match the row queued in the download table.
        do svc = shadowOf(app()).getNextStartedService(); while (!DownloadService.class.getName().equals(svc.getComponent().getClassName()));
        try (Cursor c = new DownloadDBHelper(app()).getReadableDatabase().rawQuery("SELECT _id, url, path FROM download_list", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(c.getInt(0), svc.getIntExtra("download_id", -1));
            assertEquals("http://appstore.example/AppStore/File/TeleBlocker_2.0.1.apk", c.getString(1));
            assertTrue(c.getString(2).endsWith("/velvalia/teleblocker/TeleBlocker_2.0.1.apk"));
        }
        // No install notice is sent while the app still reports the old version.
        assertEquals(0, s.count("/AppStore/InstallNotify"));
        // Raising the installed version name to the downloaded release makes the next start send
        // the install notice.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "2.0.1";
        main();
        until(() -> s.count("/AppStore/InstallNotify/20110815/21") == 1);
    }

    // Job 20: the menu says the version is current or the request failed; a descriptor error,
    // a bad descriptor status and no network are told.
    @Test
    public void updateMenuCurrentVersionDescriptorErrorAndFailures() {
        s.set("app.versionName", "1.0");
        TeleBlockerActivity a = main();
        Menu m = menu(a);
        // This request comes from the start itself, so it is the first of five GetAppId calls in
        // this test.
        until(() -> s.count("/AppStore/GetAppId") == 1);
        select(a, m, R.string.menu_app_update);
        untilToast(str(R.string.toast_app_last_version));
        s.failPath("/AppStore/GetAppId", 503);
        select(a, m, R.string.menu_app_update);
        untilToast(str(R.string.bad_requset));
        s.clearFailures();
        s.set("app.versionName", "2.0.1");
        select(a, m, R.string.menu_app_update);
        until(() -> dialog() != null && dialog().isShowing());
        // Changing the app ID after the prompt appears makes the descriptor lookup fail. The
        // server's error text is shown as a toast.
        s.set("app.id", "7");
        ok();
        untilToast("No app with id 20110815");
        s.failPath("/AppStore/Download", 404);
        select(a, m, R.string.menu_app_update);
        // Five GetAppId calls so far: one from the start and four from the menu, the failed one
        // included.
        until(() -> s.count("/AppStore/GetAppId") == 5 && dialog().isShowing());
        ok();
        // When the APK download fails, the reply's status text is shown.
        untilToast("Not Found");
        s.stop();
        select(a, m, R.string.menu_app_update);
        untilToast(str(R.string.no_network));
    }

    // Job 22: the hot-recommend item lists the apps in a dialog; a row opens WebActivity; a later
    // fetch shows the new list.
    @Test
    public void hotRecommendListsAppsAndRowOpensWeb() {
        s.set("app.versionName", "1.0");
        TeleBlockerActivity a = main();
        select(a, menu(a), R.string.menu_hot_recommend);
        assertTrue(dialog() instanceof ProgressDialog);
        // A progress dialog appears first. It is replaced by the list dialog once the reply
        // arrives.
        until(() -> !(dialog() instanceof ProgressDialog));
        ListView l = (ListView) shadowOf(dialog()).getView();
        assertEquals(3, l.getAdapter().getCount());
        View r = row(l, 1);
        assertEquals("Battery Saver", ((TextView) r).getText().toString());
        l.performItemClick(r, 1, 1);
        Intent web = nextActivity();
        while (!WebActivity.class.getName().equals(web.getComponent().getClassName())) web = nextActivity();
        assertEquals("http://store.example/app/battery-saver", web.getStringExtra("URL"));
        // A later fetch lists the server's new list, not the first one.
        s.set("hot", "3");
        select(a, menu(a), R.string.menu_hot_recommend);
        until(() -> !(dialog() instanceof ProgressDialog));
        l = (ListView) shadowOf(dialog()).getView();
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("Weather Today", ((TextView) row(l, 0)).getText().toString());
    }

    // Job 22: no data, a bad status and no network are told.
    @Test
    public void hotRecommendNoDataAndFailures() {
        s.set("app.versionName", "1.0");
        TeleBlockerActivity a = main();
        Menu m = menu(a);
        s.set("hot", "");
        select(a, m, R.string.menu_hot_recommend);
        untilToast("No recommendations at the moment");
        s.failPath("/AppStore/GetHotRecommend", 503);
        select(a, m, R.string.menu_hot_recommend);
        untilToast(str(R.string.bad_requset));
        s.stop();
        select(a, m, R.string.menu_hot_recommend);
        untilToast(str(R.string.no_network));
    }

    // Job 23: WebActivity loads the URL with the handshake cookie, shows the loading view, goes back.
    @Test
    public void webActivityLoadsWithCookieShowsLoadingAndGoesBack() {
        // A handshake is needed first so that the SID cookie exists.
        started(main());
        String url = "http://portal.example/channel/101";
        WebActivity w = Robolectric.buildActivity(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("URL", url)).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        View loading = root.getChildAt(1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The session cookie is set on the loaded URL before the page is requested.
        assertEquals("SID=" + HttpConstants.mapCookie.get("SID"), CookieManager.getInstance().getCookie(url));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // While a page is loading, the loading view replaces the web view.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        shadowOf(web).setCanGoBack(true);
        // With history available, Back returns true and steps the web view back once instead of
        // closing the screen.
        assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    // Job 18: banner text that the parser hands over in pieces (around an entity) is shown whole.
    @Test
    public void bannerShowsTextWithEntitiesWhole() {
        // These '&' characters reach the app as entities, and the parser hands the text over in
        // pieces. The view must join them into one string.
        s.set("channel.101.title", "News & Views");
        s.set("channel.101.body", "Calls & texts fell by a third.");
        TeleBlockerActivity a = main();
        started(a);
        AutoRollView v = a.findViewById(R.id.id_autoroll);
        idleFor(32);
        assertEquals("News & Views", v.getTitle());
        assertEquals("Calls & texts fell by a third.", v.getBody());
    }

    /** A bare server on port 80 in place of the stand-in: every path but /AppStore answers body[0], with no content type. */
    private HttpServer bare(List<String> paths, String[] body) throws Exception {
        s.stop();
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        h.createContext("/", ex -> {
            // Each path is recorded so that tests can check the exact order of requests.
            paths.add(ex.getRequestURI().getPath());
            // body[0] is read on every request, so a test can change the reply halfway through.
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            // Paths under /AppStore get 404 and all others 200. No Content-Type header is ever
            // set.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/AppStore") ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        h.start();
        return h;
    }

    // Job 17: when the register after a failed logon gets an unknown code too, the handshake ends
    // with an error; a SUCCESS reply without columns starts the screen without a banner.
    @Test
    public void handshakeUnknownCodeEndsInErrorAndReplyWithoutColumnsIsKept() throws Exception {
        List<String> paths = new CopyOnWriteArrayList<>();
        String[] body = {"<ResponseInfo><ResCode>ERROR_UNKNOWN</ResCode></ResponseInfo>"};
        HttpServer h = bare(paths, body);
        try {
            account().edit().putString("UserID", "7").putString("Password", "pw").commit();
            // The logon with stored user 7 and the register that follows both get the unknown
            // code, so the handshake ends with RESULT_BAD_REQUST.
            assertEquals(ConnectionResult.RESULT_BAD_REQUST, shake());
            assertEquals(List.of("/Passport/Logon/TXAndroid/7/" + StandInServer.md5("pw"), "/Passport/Register/TXAndroid"), paths);
            body[0] = "<ResponseInfo><ResCode>SUCCESS</ResCode></ResponseInfo>";
            Menu m = menu(main());
            // The start carries on to the version check, but with no columns the customize item
            // never appears.
            until(() -> paths.contains("/AppStore/GetAppId"));
            assertNull(item(m, R.string.main_str_menu_customize));
        } finally { h.stop(0); }
    }

    // Jobs 17/19: texts with '&' (handed over by the parser in pieces) arrive whole: the column's
    // description, a channel's name and a REDIRECT page.
    @Test
    public void textsWithAmpersandArriveWhole() {
        s.set("column.1.res", "News & views");
        s.set("channel.102.name", "Sun & rain");
        s.set("channel.103.subscribe", "http://www.community.example/subscribe?id=103&from=app");
        ListView l = channels();
        // The column set reaches the customize screen as a parcelable extra on its intent.
        XmlColumnSet column = ((Activity) l.getContext()).getIntent().getParcelableExtra("ColumnSet");
        assertEquals("News & views", column.getColumnRes());
        assertEquals("Sun & rain", ((TextView) row(l, 1).findViewById(3)).getText().toString());
        toggle(row(l, 2));
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals("http://www.community.example/subscribe?id=103&from=app", nextActivity().getStringExtra("URL"));
    }

    // Job 18: an icon sent without a content type is saved and its download reported.
    @Test
    public void iconWithoutContentTypeIsSaved() throws Exception {
        HttpServer h = bare(new CopyOnWriteArrayList<>(), new String[] {"icon bytes"});
        try {
            String[] result = {"none"};
            new HttpDownloadTask(app()) {
                protected void onPostExecute(String r) { result[0] = r; }
            }.execute("http://channel.example/OperPlat/Icon/101.png");
            until(() -> !"none".equals(result[0]));
            // The result string reads 200, OK, an empty field and the file name, separated by
            // semicolons.
            assertEquals("200;OK;;101.png", result[0]);
            // The file is saved under the app's files directory with exactly the bytes the server
            // sent.
            assertEquals("icon bytes", new String(Files.readAllBytes(app().getFileStreamPath("101.png").toPath()), StandardCharsets.UTF_8));
        } finally { h.stop(0); }
    }
}
