/*
 * Drives the download feature end to end under Robolectric. Each test starts StandInServer and
 * installs stubs.Device, writes rows into the download_list table, starts DownloadService for a
 * row, then checks what results: files under external storage, started activities, the
 * notification, and the rows shown by DownloadControlActivity and DownloadDeleteActivity. The
 * service controller is created once per test and kept in a field, so later starts reach the same
 * service and tearDown can destroy it. Because downloads finish asynchronously, checks wait
 * through the polling helper until before reading results.
 */
package com.velvalia.teleblocker;

import static com.velvalia.teleblocker.Net.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalia.download.DownloadControlActivity;
import com.velvalia.download.DownloadDBHelper;
import com.velvalia.download.DownloadDeleteActivity;
import com.velvalia.download.DownloadService;
import com.velvalia.download.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.StandInServer;

/** Job 21: DownloadService, DownloadControlActivity and DownloadDeleteActivity against the stand-in app store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Every queued row points at this one file, so failPath and count on the /AppStore/File prefix
     * cover every download request in these tests.
     */
    private static final String URL = "http://appstore.example/AppStore/File/TeleBlocker_2.0.1.apk";
    private StandInServer s;
    /**
     * Null until the first start call, and stays null in tests that never start the service
     * through start.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        s = StandInServer.start();
        stubs.Device.install();
    }

    @After
    public void tearDown() {
        // The null check covers tests that never created the service; the server is stopped in
        // every case.
        if (service != null) service.destroy();
        s.stop();
    }

    private static String path(String name) {
        // All downloads go into one fixed subfolder of external storage; an unfinished download is
        // the same path with a .tmp suffix, which resumesFromTmpAndStopsWithoutSpace relies on.
        return Environment.getExternalStorageDirectory() + "/velvalia/teleblocker/" + name;
    }

    /** A row of the download list as TeleBlockerActivity.downloadApp writes it. */
    private static int queue(String name) {
        // Category -1 and the current time as date; insert returns the new row id, which is cast
        // to int and used both as the download_id extra and as the item id in list clicks.
        ContentValues v = new ContentValues();
        v.put("category", -1);
        v.put("name", name);
        v.put("path", path(name));
        v.put("url", URL);
        v.put("date", System.currentTimeMillis());
        return (int) new DownloadDBHelper(app()).getWritableDatabase().insert("download_list", null, v);
    }

    /** Starts DownloadService for the row as the app does, and lets the screens bind to it. */
    private DownloadService start(int id) {
        Intent i = new Intent(app(), DownloadService.class).putExtra("download_id", id);
        // Only the first call creates the service and registers its binder with the shadow
        // application, so any activity binding to DownloadService gets this same instance; later
        // calls only send another start command.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, i).create();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), DownloadService.class), service.get().onBind(i));
        }
        // The row id doubles as the startId, so each queued row gets its own start command.
        service.withIntent(i).startCommand(0, id);
        return service.get();
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    private ActivityController<DownloadControlActivity> control;

    private ListView controlList(Intent i) {
        // setup runs create, start and resume, but the adapter is set later, so the helper waits
        // for it before returning the list.
        control = Robolectric.buildActivity(DownloadControlActivity.class, i).setup();
        ListView l = control.get().findViewById(R.id.id_download_list);
        until(() -> l.getAdapter() != null);
        return l;
    }

    // Job 21: the service downloads the APK, opens the installer and notifies; the notification
    // opens the list, whose finished row opens the APK; exit stops the service.
    @Test
    public void downloadsOpensApkAndListFromNotificationExitsService() throws Exception {
        int id = queue("TeleBlocker_2.0.1.apk");
        start(id);
        File apk = new File(path("TeleBlocker_2.0.1.apk"));
        // A started activity appears only after the download has finished and the installer intent
        // was sent; the file must then equal the server's APK byte for byte.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertArrayEquals(s.apkBytes(), Files.readAllBytes(apk.toPath()));
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // The notification's content intent is unwrapped to the Intent it saved, and the list
        // screen is launched with exactly that intent, as a tap on the notification would launch
        // it.
        Intent fromNotification = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        ListView l = controlList(fromNotification);
        View row = row(l, 0);
        assertEquals(str(R.string.str_download_open), text(row, R.id.id_download_item_switch));
        assertEquals(str(R.string.str_download_state_competion), text(row, R.id.id_download_item_progress));
        // Clicking the finished row by its row id must start a view intent for the same file URI
        // as the installer intent.
        l.performItemClick(row, 0, id);
        assertEquals("file://" + apk, nextActivity().getDataString());
        // After the exit button and ok() the activity must be finishing; the service is checked
        // for stopping itself only once the activity is destroyed.
        control.get().findViewById(R.id.id_btn_download_exist).performClick();
        ok();
        assertTrue(control.get().isFinishing());
        control.pause().stop().destroy();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    // Job 21: a download resumes from its .tmp with a Range request; too little space stops it.
    @Test
    public void resumesFromTmpAndStopsWithoutSpace() throws Exception {
        File apk = new File(path("TeleBlocker_2.0.1.apk"));
        apk.getParentFile().mkdirs();
        // Seeds a .tmp holding the first 1000 bytes of the APK, so the finished file must still
        // match in full and the first request must ask only for the rest with Range bytes=1000-.
        Files.write(new File(apk + ".tmp").toPath(), Arrays.copyOf(s.apkBytes(), 1000));
        start(queue("TeleBlocker_2.0.1.apk"));
        until(apk::exists);
        assertArrayEquals(s.apkBytes(), Files.readAllBytes(apk.toPath()));
        assertEquals("bytes=1000-", s.requests().get(0).header("range"));
        // Reports external storage as 100 blocks with only 1 free and available, so the next
        // download, Other.apk, cannot fit; it is the second row and must show the no-space state
        // while no file is created.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        int id = queue("Other.apk");
        start(id);
        ListView l = controlList(new Intent(app(), DownloadControlActivity.class));
        until(() -> str(R.string.str_download_state_no_space).equals(text(row(l, 1), R.id.id_download_item_progress)));
        assertFalse(new File(path("Other.apk")).exists());
    }

    // Job 21: a failing download retries; a tap on its row pauses it (the task stops), another
    // continues it to the end.
    @Test
    public void retryingDownloadPausesAndContinuesFromTheList() throws Exception {
        // Every request under /AppStore/File answers 503, so the task keeps retrying and its row
        // text begins with the retry state.
        s.failPath("/AppStore/File", 503);
        int id = queue("TeleBlocker_2.0.1.apk");
        start(id);
        ListView l = controlList(new Intent(app(), DownloadControlActivity.class));
        until(() -> text(row(l, 0), R.id.id_download_item_progress).startsWith(str(R.string.str_download_state_retry)));
        // The request count is taken before the pause tap; after a one-second wait it must be
        // unchanged, showing the paused task sent no further request.
        int asked = s.count("/AppStore/File");
        l.performItemClick(row(l, 0), 0, id);
        assertEquals(str(R.string.str_download_continue), text(row(l, 0), R.id.id_download_item_switch));
        assertEquals(str(R.string.str_download_state_pause), text(row(l, 0), R.id.id_download_item_progress));
        Thread.sleep(1000);
        assertEquals(asked, s.count("/AppStore/File"));
        // Failures are cleared before the second tap so the continued download can run to the
        // finished file.
        s.clearFailures();
        l.performItemClick(row(l, 0), 0, id);
        File apk = new File(path("TeleBlocker_2.0.1.apk"));
        until(apk::exists);
        assertArrayEquals(s.apkBytes(), Files.readAllBytes(apk.toPath()));
    }

    // Job 21: the delete screen deletes the ticked download, then all after "select all".
    @Test
    public void deleteScreenDeletesTickedDownloads() {
        // With storage nearly full the started download cannot finish, so both rows stay in the
        // table and the delete list shows two entries.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        int first = queue("A.apk");
        queue("B.apk");
        start(first);
        DownloadDeleteActivity d = Robolectric.buildActivity(DownloadDeleteActivity.class).setup().get();
        ListView l = d.findViewById(R.id.id_text_delete_list);
        until(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
        // Ticks the first row by its row id; delete then removes only that row, leaving B.apk
        // first.
        l.performItemClick(row(l, 0), 0, first);
        d.findViewById(R.id.id_text_delete_delete).performClick();
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("B.apk", text(row(l, 0), R.id.id_text_delete_item_name));
        // Select all followed by delete must empty both the list and the download_list table.
        d.findViewById(R.id.id_text_delete_select).performClick();
        d.findViewById(R.id.id_text_delete_delete).performClick();
        assertEquals(0, l.getAdapter().getCount());
        try (Cursor c = new DownloadDBHelper(app()).getReadableDatabase().rawQuery("SELECT * FROM download_list", null)) {
            assertEquals(0, c.getCount());
        }
    }

    // Job 21: a failing download keeps no file open while it waits to retry; with external storage
    // gone the download reports no space instead of failing in the background.
    @Test
    public void failedDownloadClosesItsFileAndUnmountedStorageIsReported() throws Exception {
        s.failPath("/AppStore/File", 503);
        DownloadTask t = new DownloadTask(app(), queue("Failing.apk"), path("Failing.apk"), 0);
        t.execute(URL);
        // Waits for the task state 4 while the server keeps failing, then counts this process's
        // open file descriptors that resolve to the .tmp file; there must be none.
        until(() -> t.getDownloadState() == 4);
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) if (fd.getCanonicalPath().endsWith("/Failing.apk.tmp")) open++;
        // The task is cancelled before the assertion so it stops even when the assertion fails.
        t.cancel(true);
        assertEquals(0, open);
        s.clearFailures();
        // With external storage unmounted the second task must return 5 within 15 seconds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownloadTask u = new DownloadTask(app(), queue("Other.apk"), path("Other.apk"), 0);
        assertEquals(5, (int) u.execute(URL).get(15, TimeUnit.SECONDS));
    }

    // Job 21: the system restarts the sticky service with no intent; it starts nothing.
    @Test
    public void restartedServiceWithoutIntentStartsNothing() {
        // Built without an intent; a start command with a null intent must still return
        // START_STICKY and no file request may reach the server.
        service = Robolectric.buildService(DownloadService.class).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        assertEquals(0, s.count("/AppStore/File"));
    }
}
