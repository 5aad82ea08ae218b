/*
 * Drives the app's activities under Robolectric and reads back what they did, so a test can act as
 * a user and then check the stored rules. Every helper that can post work to the main looper
 * (start, tap, menu) calls idle() after it, so the test sees the settled state before it asserts.
 * follow and next take intents from the shadow application's queue of started activities, one per
 * call, so their calls must match the order in which the app started them. contact writes through
 * the legacy contacts paths, so it relies on a provider for authority contacts, such as the one
 * Device.install registers.
 */
package com.velvalia.teleblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalia.teleblocker.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: start and follow activities, tap rows and menu items, read the rule tables. */
final class Ui {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted work has happened before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the test gets it.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** The activity the app started last, checked to be cls, started from its own intent. */
    static <T extends Activity> T follow(Class<T> cls) {
        return start(cls, next(cls));
    }

    static Intent next(Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each recorded start can be
        // followed only once.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", i);
        // The intent must name its component, because an implicit intent gives null from
        // getComponent().
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The row view the list shows at position i (laid out if the window has not done it). */
    static View row(ListView l, int i) {
        idle();
        // Only visible positions have child views, at index position minus first visible position.
        // For example, with the first visible position at 0, three children and i = 5, the test 3
        // <= 5 holds, so the list is laid out at 480x2000 to create more rows.
        if (l.getChildCount() <= i - l.getFirstVisiblePosition()) {
            l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            l.layout(0, 0, 480, 2000);
        }
        // Gives null when i is still outside the laid-out rows, either above the first visible one
        // or beyond what 2000 pixels hold.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    static void tap(ListView l, int i) {
        // performItemClick hands the row view, the position and the adapter's id to the list's
        // item-click listener, as a real tap would.
        l.performItemClick(row(l, i), i, l.getItemIdAtPosition(i));
        idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row texts of a list, the TextView id given. */
    static List<String> texts(ListView l, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            out.add(text(row(l, i), id));
        }
        return out;
    }

    /** Picks the options-menu item with this title from the menu the activity builds. */
    static void menu(Activity a, int titleRes) {
        // A fresh RoboMenu is filled only by the activity's onCreateOptionsMenu, so
        // onPrepareOptionsMenu never runs and only items added at creation can be picked.
        Menu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        String title = a.getString(titleRes);
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            // contentEquals compares against the item's CharSequence title, which need not be a
            // String.
            if (title.contentEquals(item.getTitle())) {
                // With the options-panel feature, Activity routes this to onOptionsItemSelected,
                // as a tap in the options menu does.
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** "type:content:name" of each rule in a rule table, by _id. */
    static List<String> rules(int table) {
        List<String> out = new ArrayList<String>();
        // Columns are read by position 1 to 3, not by name, so a row whose columns 1 to 3 hold 2,
        // 123 and Bob gives "2:123:Bob". The table argument indexes RULE_TABLE_NAME.
        Cursor c = new DatabaseHelper(app()).getReadableDatabase().query(
                DatabaseHelper.RULE_TABLE_NAME[table], null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            out.add(c.getInt(1) + ":" + c.getString(2) + ":" + c.getString(3));
        }
        c.close();
        return out;
    }

    static void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        Uri person = app().getContentResolver().insert(Uri.parse("content://contacts/people"), v);
        // v still holds name, so the phones row gets the name, the person id and the number
        // together.
        v.put("person", Long.parseLong(person.getLastPathSegment()));
        v.put("number", number);
        app().getContentResolver().insert(Uri.parse("content://contacts/phones"), v);
    }
}
