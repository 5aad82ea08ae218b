/*
 * Helpers for the server-fed job tests. They wait for results that background threads post to the
 * main looper, moving the paused clock when work is scheduled for later. They also drive the main
 * activity's options menu, read the intents it starts and press the latest alert dialog. Every
 * wait is bounded by real time, so a result that never arrives fails the test instead of hanging
 * it.
 */
package com.velvalia.teleblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helpers for the server-fed jobs: bounded waits on the real threads, menu, dialogs. */
final class Net {
    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** Runs the main looper until the condition holds; background threads get up to 15 s. */
    static void until(BooleanSupplier c) {
        // The 15 s deadline is measured on the monotonic nanoTime clock, which is unaffected by
        // the looper's simulated time.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // The looper is idled before each check so that results posted from background threads
            // are handled before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // The 20 ms real sleep gives background threads time to run. An interrupt fails the
            // test instead of being swallowed.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * Only the latest toast is compared. If an older toast with the same text is still the latest,
     * this returns at once.
     */
    static void untilToast(String text) { until(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Advances the paused main looper's clock by the given seconds and runs every message that
     * falls due on the way.
     */
    static void idleFor(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    /** Like until, moving the clock a second per round, for work the code schedules later. */
    static void stepUntil(BooleanSupplier c) { until(() -> { idleFor(1); return c.getAsBoolean(); }); }

    static String str(int id) { return app().getString(id); }

    /** The main screen as the launcher starts it. */
    static TeleBlockerActivity main() { return Robolectric.buildActivity(TeleBlockerActivity.class).setup().get(); }

    /** Its options menu, built as the system builds it; the activity keeps and refreshes it. */
    static Menu menu(TeleBlockerActivity a) {
        // Each call builds a fresh RoboMenu, so two calls give two separate menus.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    static MenuItem item(Menu m, int title) {
        // Matches on the visible title text against the resource string. It returns null when no
        // item has that title, which callers use to test for absence.
        for (int i = 0; i < m.size(); i++) if (str(title).contentEquals(m.getItem(i).getTitle())) return m.getItem(i);
        return null;
    }

    /** Selects the menu item as the options menu would. */
    static void select(TeleBlockerActivity a, Menu m, int title) { a.onOptionsItemSelected(item(m, title)); }

    /**
     * Takes the next started intent off the queue, so repeated calls walk through the activities
     * in the order they were started.
     */
    static Intent nextActivity() { return shadowOf(app()).getNextStartedActivity(); }

    static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    static void ok() {
        // Presses the positive button of the latest dialog, then idles so the work posted by the
        // click runs before the caller checks anything.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passing a null convertView builds a fresh row from the adapter's current data, not the row
     * on screen, so the row reflects changes made after the list was shown.
     */
    static android.view.View row(ListView l, int pos) { return l.getAdapter().getView(pos, null, l); }
}
