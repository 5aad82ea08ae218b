/*
 * Robolectric tests of the blocked-call and blocked-SMS log screens. Before each test the Phone
 * helpers boot the app and add one contact. Each test then sets rules, lets calls or messages be
 * blocked, and opens a log activity with its Block_Type extra. Rows are found by the number kept
 * as the tag of their name view, and the long-press menu is driven by item index through the
 * latest AlertDialog. Effects are read back from toasts, started intents, the rule tables and the
 * SMS inbox provider.
 */
package com.velvalia.teleblocker;

import static com.velvalia.teleblocker.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;
import com.velvalia.teleblocker.filterdetail.SMSDetailActivity;
import com.velvalia.teleblocker.filterdetail.SMSReadActivity;
import com.velvalia.teleblocker.filterdetail.TeleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Telecom.class)
public class BlockLogTest {
    /**
     * Set by open and searched by row; it holds the list of the log screen opened last.
     */
    private ListView list;

    @Before
    public void start() {
        boot();
        contact("Zhang San", "13800138000");
    }

    private <T extends Activity> T open(Class<T> cls, int blockType) {
        // The tests pass 2 with the call log and 3 with the SMS log, the same numbers given to
        // getBlockCount after a clear.
        T a = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("Block_Type", blockType)).setup().get();
        list = (ListView) a.findViewById(R.id.id_blacklist_list);
        return a;
    }

    /** The row whose name view carries the number; null when none. */
    private View row(int nameId, String number) {
        // Idles first so queued list updates are laid out; only on-screen children are searched,
        // so a row scrolled out of view also gives null.
        idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (number.equals(list.getChildAt(i).findViewById(nameId).getTag())) return list.getChildAt(i);
        return null;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Long-presses the row and picks a menu entry; returns the menu's length. */
    private int menu(View row, int which) {
        row.performLongClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Read before clicking: a mobile call row offers 5 entries, a fixed-line call row 4 and an
        // SMS row 6.
        int n = shadowOf(d).getItems().length;
        shadowOf(d).clickOnItem(which);
        idle();
        return n;
    }

    private static String rules(int group) {
        // Reads columns 2 and 3 by position in _id order, as "a|b;" per rule; a rule with an empty
        // column 3 prints like "0755|;".
        Cursor c = new DatabaseHelper(app).getReadableDatabase().query(DatabaseHelper.RULE_TABLE_NAME[group], null, null, null, null, null, "_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(2)).append('|').append(c.getString(3)).append(';');
        c.close();
        return sb.toString();
    }

    private static String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Joins action and data with a space; getNextStartedActivity consumes the intent, so each
        // check sees the next start.
        return i.getAction() + " " + i.getData();
    }

    private void clear(Activity a, int blockType) {
        // Confirming the clear empties the table, finishes the screen and shows a toast.
        a.findViewById(R.id.id_blacklist_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, DatabaseTools.getBlockCount(app, blockType));
        assertTrue(a.isFinishing());
        assertEquals("All records deleted", ShadowToast.getTextOfLatestToast());
    }

    /** Job 15: blocked-call log rows and long-press menu: delete, remove rule (with and without +86), allow list, call back, reply; clear. */
    @Test
    public void blockedCallLog() {
        enable(1);
        // Rules with and without the +86 prefix; one removal below takes both, leaving only the
        // location rule.
        rule(1, 0, "13800138000");
        rule(1, 0, "+8613800138000");
        rule(1, 2, "0755");
        assertTrue(ring("13800138000"));
        assertTrue(ring("075583765566"));
        TeleDetailActivity a = open(TeleDetailActivity.class, 2);
        View mobile = row(R.id.id_tele_item_name, "13800138000");
        assertEquals("Zhang San", text(mobile, R.id.id_tele_item_name));
        assertEquals("13800138000", text(mobile, R.id.id_tele_item_number));
        // Mobile rows show the city; fixed-line rows show city and province.
        assertEquals("北京", text(mobile, R.id.id_tele_item_location));
        // The date column shows a time of day in hours and minutes.
        assertTrue(text(mobile, R.id.id_tele_item_date).matches("\\d\\d:\\d\\d"));
        View fixed = row(R.id.id_tele_item_name, "075583765566");
        assertEquals("075583765566", text(fixed, R.id.id_tele_item_name));
        assertEquals("深圳,广东", text(fixed, R.id.id_tele_item_location));

        assertEquals(5, menu(mobile, 1));
        assertEquals("Rule removed", ShadowToast.getTextOfLatestToast());
        assertEquals("0755|;", rules(1));
        // A second removal finds no rule and says so in a toast.
        menu(mobile, 1);
        assertEquals("This number has no rule", ShadowToast.getTextOfLatestToast());
        menu(mobile, 2);
        // The allow list gets the number together with the contact's name.
        assertEquals("13800138000|Zhang San;", rules(3));
        menu(mobile, 3);
        assertEquals(Intent.ACTION_CALL + " tel://13800138000", started());
        menu(mobile, 4);
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800138000", started());
        // Entry 0 deletes the row: one row is left and the fixed-line row is gone.
        assertEquals(4, menu(fixed, 0));
        assertEquals(1, list.getAdapter().getCount());
        assertNull(row(R.id.id_tele_item_name, "075583765566"));
        clear(a, 2);
    }

    /** Job 16: blocked-SMS log: reading a message, long-press restore to the inbox, delete, remove rule, allow list, call back, reply; clear. */
    @Test
    public void blockedSmsLog() {
        enable(2);
        rule(2, 0, "+8613800138000");
        // The keywords are separated by a full-width comma.
        rule(2, 1, "中奖，贷款");
        assertTrue(sms("+8613800138000", "代开发票"));
        assertTrue(sms("10086", "您中奖了"));
        assertTrue(sms("95555", "低息贷款"));
        SMSDetailActivity a = open(SMSDetailActivity.class, 3);
        assertEquals(3, list.getAdapter().getCount());
        // The number stored in the tag has lost its +86 prefix.
        View mine = row(R.id.id_sms_item_name, "13800138000");
        assertEquals("Zhang San", text(mine, R.id.id_sms_item_name));
        assertEquals("代开发票", text(mine, R.id.id_sms_item_content));

        // A tap opens the reading screen; the test builds that screen from the intent the tap
        // started.
        list.performItemClick(mine, list.indexOfChild(mine), 0);
        SMSReadActivity read = Robolectric.buildActivity(SMSReadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Zhang San", ((TextView) read.findViewById(R.id.id_sms_read_name_content)).getText().toString());
        assertTrue(((TextView) read.findViewById(R.id.id_sms_read_date_content)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("代开发票", ((TextView) read.findViewById(R.id.id_sms_read_content)).getText().toString());

        // On SMS rows, entries 4 and 5 call and reply, 2 removes the rule, 3 adds to the allow
        // list and 1 restores.
        assertEquals(6, menu(mine, 4));
        assertEquals(Intent.ACTION_CALL + " tel://13800138000", started());
        menu(mine, 5);
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800138000", started());
        menu(mine, 2);
        assertEquals("Rule removed", ShadowToast.getTextOfLatestToast());
        assertEquals("中奖，贷款|;", rules(2));
        menu(mine, 3);
        assertEquals("13800138000|Zhang San;", rules(3));
        // Restoring writes the message to the inbox under the number without +86 and drops it from
        // the log.
        menu(mine, 1);
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        assertTrue(c.moveToNext());
        assertEquals("13800138000", c.getString(c.getColumnIndex("address")));
        assertEquals("代开发票", c.getString(c.getColumnIndex("body")));
        assertEquals(1, c.getCount());
        c.close();
        assertNull(row(R.id.id_sms_item_name, "13800138000"));
        // Entry 0 deletes the row, leaving one message.
        menu(row(R.id.id_sms_item_name, "10086"), 0);
        assertEquals(1, list.getAdapter().getCount());
        clear(a, 3);
    }

    /** Job 16: a long-press opens the menu only; after removing a rule, a log longer than one cursor window still scrolls. */
    @Test
    public void smsLogLongPressAndRemoveRuleThenScroll() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.beginTransaction();
        ContentValues v = new ContentValues();
        // i % 9000 cycles the suffix through 1000 to 9999: i = 0 gives 13800131000, and i = 9999
        // gives 1000 + 999, so the row with the largest date ends in 1999, the row pressed below.
        for (int i = 0; i < 10000; i++) {
            v.put("address", "1380013" + (1000 + i % 9000));
            v.put("location", "北京");
            v.put("date", 1000L * i);
            v.put("body", "您好，这是一条很长的推销短信，请回复退订。您好，这是一条很长的推销短信，请回复退订。您好，这是一条很长的推销短信，请回复退订。");
            db.insert(DatabaseHelper.BLOCK_TABLE_NAME[3], null, v);
        }
        // All ten thousand rows go straight into the SMS log table in one transaction.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        rule(2, 0, "13800131999");
        open(SMSDetailActivity.class, 3);
        View first = row(R.id.id_sms_item_name, "13800131999");
        float x = list.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, one second on the looper, then up at the same point makes a long press; no
        // activity may start afterwards, so the press did not also count as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Rule removed", ShadowToast.getTextOfLatestToast());
        // Jumps to the last of the 10000 rows; a row numbered as i = 0 or i = 9000 produced must
        // then be laid out.
        list.setSelection(9999);
        assertNotNull(row(R.id.id_sms_item_name, "13800131000"));
    }
}
