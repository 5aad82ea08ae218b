/*
 * Robolectric tests of call and message blocking, driven through the Phone helpers. boot runs
 * before every test, and each test sets groups, rules, modes and contacts before feeding in calls,
 * messages or call states. The asserts read the results of ring and sms as whether the event was
 * blocked. Outcomes are also read back from the block tables by column position, from the
 * notification text, the call log, the list adapters and the shared preferences. The asset test
 * instead builds its own apk and runs the location loader on it directly.
 */
package com.velvalia.teleblocker;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static com.velvalia.teleblocker.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;
import com.velvalia.teleblocker.filterdetail.SMSDetailActivity;
import com.velvalia.teleblocker.filterdetail.TeleDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Telecom.class)
public class BlockingTest {
    @Before
    public void start() {
        boot();
    }

    /**
     * Reads columns 1 and 2 and the last column by position, giving "number|place|name;" per row,
     * with null where no contact matched; a null order leaves SQLite's own order.
     */
    private static String row(int table, String order) {
        Cursor c = new DatabaseHelper(app).getReadableDatabase().query(DatabaseHelper.BLOCK_TABLE_NAME[table], null, null, null, null, null, order);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getString(c.getColumnCount() - 1)).append(';');
        c.close();
        return sb.toString();
    }

    private static String notice() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Content text of the first active notification; it fails when none is posted.
        return shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString();
    }

    private static int calls() {
        // Counts every call-log row, whatever its type.
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void callLog(String number) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        // Marked new and missed and dated now; idle lets observers of the call log react.
        v.put(CallLog.Calls.NEW, 1);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis());
        v.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        idle();
    }

    /** Job 10: a blocked call is ended with the ringer silenced, logged, counted, shown, and its call-log entry removed. */
    @Test
    public void incomingCallIsBlocked() {
        // Opening the filter details first gives the main list an adapter to compare with after
        // the block.
        main.findViewById(R.id.id_main_title_filter_details).performClick();
        ListView mainList = (ListView) main.findViewById(R.id.id_main_list_layout);
        Object before = mainList.getAdapter();
        // The log screen is already open before the call, so its count of 1 shows that it
        // refreshed.
        TeleDetailActivity log = Robolectric.buildActivity(TeleDetailActivity.class,
                new Intent(app, TeleDetailActivity.class).putExtra("Block_Type", 2)).setup().get();
        enable(TeleBlockerConstants.BLACK_LIST_TEL);
        rule(TeleBlockerConstants.BLACK_LIST_TEL, 0, "13800138000");
        contact("Zhang San", "13800138000");
        // An unrelated missed call, logged before the block, must survive it.
        callLog("13912345678");
        TelecomManager tm = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // Telecom is made to ring, so the block can be seen ending the call.
        tm.addNewIncomingCall(new PhoneAccountHandle(new ComponentName(app, "sim"), "1"), new Bundle());
        assertTrue(tm.isRinging());

        assertTrue(ring("13800138000"));
        assertFalse(tm.isRinging());
        // The block table gets the number, its place and the contact's name.
        assertEquals("13800138000|北京|Zhang San;", row(2, null));
        assertEquals("Blocked 1 calls and 0 messages", notice());
        assertEquals(1, ((ListView) log.findViewById(R.id.id_blacklist_list)).getAdapter().getCount());
        // A new adapter replaced the main list's old one, and its row 2 reads Calls(1).
        assertNotSame(before, mainList.getAdapter());
        TextView count = (TextView) mainList.getAdapter().getView(2, null, mainList).findViewById(R.id.id_filter_detail_item_content2);
        assertEquals("Calls(1)", count.getText().toString());
        // A call-log entry for the blocked number is removed, so only the earlier entry is
        // counted.
        callLog("13800138000");
        assertEquals(1, calls());
        // A number with no rule rings through.
        assertFalse(ring("13912345678"));
    }

    /** Job 12: a compressed prefix asset is stored whole, though the inflater hands it out in pieces. */
    @Test
    public void compressedPrefixAssetIsReadWhole() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each line is a four-digit index, '|', then 0 followed by two digits from 10 to 99: i = 5
        // gives "0005|015\r\n".
        for (int i = 0; i < 10000; i++) sb.append(String.format("%04d|0%d\r\n", i, 10 + i % 90));
        byte[] text = sb.toString().getBytes("GBK"), packed = new byte[text.length];
        // true gives raw deflate data with no zlib header, the form zip entries hold; packed is as
        // long as the text, which is room enough for this repetitive input in one deflate call.
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(text);
        d.finish();
        CRC32 crc = new CRC32();
        crc.update(text);
        ZipEntry e = new ZipEntry("139.txt");
        e.setSize(text.length);
        // deflate returns the compressed length, which goes into the entry together with the size
        // and the CRC.
        e.setCompressedSize(d.deflate(packed));
        e.setCrc(crc.getValue());
        // dat is itself a zip holding 139.txt; it is then stored as assets/139.dat inside a
        // temporary apk.
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(dat);
        z.putNextEntry(e);
        z.write(text);
        z.close();
        File apk = File.createTempFile("assets", ".apk");
        z = new ZipOutputStream(new FileOutputStream(apk));
        z.putNextEntry(new ZipEntry("assets/139.dat"));
        z.write(dat.toByteArray());
        z.close();
        AssetManager am = new AssetManager();
        am.addAssetPath(apk.getPath());
        // These Resources read only that apk, so the task loads this asset and not the app's.
        Resources res = new Resources(am, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // doInBackground runs directly on the test thread; the wrapper answers getResources with
        // the test resources.
        new CreateLocationTask(new ContextWrapper(app) {
            public Resources getResources() { return res; }
        }).doInBackground();
        // Under key 139 the map holds the whole text, not just one inflater piece.
        assertEquals(sb.toString(), DatabaseTools.mPhoneData.get("139"));
    }

    /** Job 11: a blocked message is logged, kept from the inbox and counted; others pass. */
    @Test
    public void incomingSmsIsBlocked() {
        main.findViewById(R.id.id_main_title_filter_details).performClick();
        ListView mainList = (ListView) main.findViewById(R.id.id_main_list_layout);
        Object before = mainList.getAdapter();
        SMSDetailActivity log = Robolectric.buildActivity(SMSDetailActivity.class,
                new Intent(app, SMSDetailActivity.class).putExtra("Block_Type", 3)).setup().get();
        enable(TeleBlockerConstants.BLACK_LIST_SMS);
        rule(TeleBlockerConstants.BLACK_LIST_SMS, 1, "发票");
        // The log holds the number without +86 and null for the name, since no contact matches.
        assertTrue(sms("+8613800138000", "代开发票，请联系"));
        assertEquals("13800138000|北京|null;", row(3, null));
        assertEquals("Blocked 0 calls and 1 messages", notice());
        assertEquals(1, ((ListView) log.findViewById(R.id.id_blacklist_list)).getAdapter().getCount());
        assertNotSame(before, mainList.getAdapter());
        // Without the keyword the message passes and the count stays at 1.
        assertFalse(sms("+8613800138000", "明天见"));
        assertEquals(1, DatabaseTools.getBlockCount(app, 3));
    }

    /** Job 12: the location data loads behind the main screen's progress dialog; lookup of mobile and fixed lines. */
    @Test
    public void numberLocation() {
        // shown on DB_BRGIN, removed on DB_END (Robolectric's removeDialog forgets the dialog without dismissing it)
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // Dialog 0 was shown last and is no longer held by the activity.
        assertEquals(Integer.valueOf(0), shadowOf(main).getLastShownDialogId());
        assertNull(shadowOf(main).getDialogById(0));
        // Each result reads [kind, area code, place, local part]. Mobiles give 1 and keep the
        // whole number; fixed lines give 0 and drop the area code, e.g. 01062345678 gives 010 and
        // 62345678. Unknown, too short or null numbers give an empty list.
        String[][] cases = {
            { "13800138000", "[1, 010, 北京, 13800138000]" }, { "13807550000", "[1, 0755, 深圳,广东, 13807550000]" },
            { "18621001234", "[1, 021, 上海, 18621001234]" }, { "01062345678", "[0, 010, 北京, 62345678]" },
            { "075583765566", "[0, 0755, 深圳,广东, 83765566]" }, { "0755", "[0, 0755, 深圳,广东, ]" },
            { "13899990000", "[]" }, { "13112345678", "[]" }, { "138001", "[]" }, { "99", "[]" }, { null, "[]" } };
        for (String[] c : cases) assertEquals(c[0], c[1], DatabaseTools.findNumberArea(app, DatabaseTools.mPhoneData, c[0]).toString());
    }

    /** Job 13: a short answered call from an unknown number asks to blacklist it; OK stores the rule. */
    @Test
    public void shortCallPrompt() {
        // A zero duration sends no OFFHOOK, so a bare hang-up asks nothing; 1.1 s answered does
        // prompt.
        assertFalse(shortCall("13912345678", 0));
        assertTrue(shortCall("13912345678", 1100));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals("13912345678", prompt.getStringExtra("Number"));
        BlacklistAddActivity a = Robolectric.buildActivity(BlacklistAddActivity.class, prompt).setup().get();
        a.findViewById(R.id.id_blacklist_add_ok).performClick();
        assertTrue(DatabaseTools.findPhone(app, TeleBlockerConstants.BLACK_LIST_TEL_SMS, "13912345678"));
        // The toast joins its parts with no spaces between them.
        assertEquals("Added13912345678Add to blacklist", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Once listed, the number is not asked about again, and a contact's number is never asked
        // about.
        assertFalse(shortCall("13912345678", 1100));
        contact("Li Si", "13700000000");
        assertFalse(shortCall("13700000000", 1100));
    }

    /** An answered call of the given length (real time: the code reads the wall clock), then hang-up; true when the prompt opened. */
    private static boolean shortCall(String number, long millis) {
        // Cleared so that peek sees only what this call started; peek leaves the intent in place.
        shadowOf(app).clearNextStartedActivities();
        if (millis > 0) state(EXTRA_STATE_OFFHOOK, null);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        state(EXTRA_STATE_IDLE, number);
        Intent i = shadowOf(app).peekNextStartedActivity();
        return i != null && BlacklistAddActivity.class.getName().equals(i.getComponent().getClassName());
    }

    /** Job 14: the boot broadcast starts the service. */
    @Test
    public void bootStartsService() {
        // Cleared so the next started service must come from the broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(TeleBlockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Call modes: each setting against a stranger, a contact and an allow-listed number; an unknown setting resets. */
    @Test
    public void callModes() {
        contact("Li Si", "13700000000");
        rule(TeleBlockerConstants.WHITE_LIST, 0, "13600000000");
        // Each row holds a setting id, then the expected block for a stranger, a contact and an
        // allow-listed number; 12345 is an id no radio button has.
        int[][] modes = {
            { R.id.id_phone_setting_radio_allow_all, 0, 0, 0 }, { R.id.id_phone_setting_radio_block_all, 1, 1, 1 },
            { R.id.id_phone_setting_radio_contacts_and_allowlist, 1, 0, 0 }, { R.id.id_phone_setting_radio_contacts, 1, 0, 1 },
            { R.id.id_phone_setting_radio_allowlist, 1, 1, 0 }, { 12345, 0, 0, 0 } };
        for (int[] m : modes) {
            pref(TeleBlockerConstants.KEY_PHONE_SET, m[0]);
            int[] got = { ring("13800138000") ? 1 : 0, ring("13700000000") ? 1 : 0, ring("13600000000") ? 1 : 0 };
            assertArrayEquals(Arrays.toString(m), Arrays.copyOfRange(m, 1, 4), got);
        }
        // The unknown id was replaced by the none setting.
        assertEquals(R.id.id_phone_setting_radio_none, app.getSharedPreferences(TeleBlockerConstants.SHARED_DATA_NAME, 0).getInt(TeleBlockerConstants.KEY_PHONE_SET, 0));
        // 0 + 3 + 1 + 2 + 2 + 0 = 8 calls blocked across the six settings, all logged in table 0.
        assertEquals(8, DatabaseTools.getBlockCount(app, 0));
    }

    /** Call rules per group: disabled groups, numbers, locations (mobile and fixed), the allow list winning, SMS-only group. */
    @Test
    public void callRules() {
        rule(0, 0, "13800138000");
        rule(1, 2, "0755");
        rule(2, 0, "13900000000");
        // Rules do nothing until their group is enabled.
        assertFalse(ring("13800138000"));
        assertFalse(ring("13807550000"));
        enable(0, 1, 2);
        assertTrue(ring("13800138000"));
        // The location rule matches a mobile whose prefix maps to that area as well as a fixed
        // line in it.
        assertTrue(ring("13807550000"));
        assertTrue(ring("075583765566"));
        // A mobile with no known place rings, and so does a number ruled only in group 2.
        assertFalse(ring("13899990000"));
        assertFalse(ring("13900000000"));
        // The group-0 hit is logged in table 0; the two location hits go to table 2, in _id order.
        assertEquals("13800138000|北京|null;", row(0, null));
        assertEquals("13807550000|深圳,广东|null;075583765566|深圳,广东|null;", row(2, "_id"));
        rule(3, 0, "13800138000");
        assertTrue(ring("13800138000"));
        // Once enabled, group 3 wins over the group-0 rule for the same number.
        enable(3);
        assertFalse(ring("13800138000"));
        // A fixed line matches its whole number or its local part exactly, never a part of a rule.
        rule(0, 0, "62345678");
        rule(0, 0, "020888866661");
        assertTrue(ring("01062345678"));
        // The rule is longer than the number, and the number being its prefix is not enough.
        assertFalse(ring("02088886666"));
    }

    /** Message modes and rules: keywords with both commas, numbers, locations, country code, allow list. */
    @Test
    public void messageModesAndRules() {
        contact("Li Si", "13700000000");
        rule(3, 0, "13600000000");
        int[][] modes = {
            { R.id.id_message_setting_radio_allow_all, 0, 0, 0 }, { R.id.id_message_setting_radio_block_all, 1, 1, 1 },
            { R.id.id_message_setting_radio_contacts_and_allowlist, 1, 0, 0 }, { R.id.id_message_setting_radio_contacts, 1, 0, 1 },
            { R.id.id_message_setting_radio_allowlist, 1, 1, 0 }, { 12345, 0, 0, 0 } };
        for (int[] m : modes) {
            pref(TeleBlockerConstants.KEY_MESSAGE_SET, m[0]);
            int[] got = { sms("+8613800138000", "hi") ? 1 : 0, sms("+8613700000000", "hi") ? 1 : 0, sms("13600000000", "hi") ? 1 : 0 };
            assertArrayEquals(Arrays.toString(m), Arrays.copyOfRange(m, 1, 4), got);
        }
        // The same sum as for calls, 8, this time in table 1.
        assertEquals(8, DatabaseTools.getBlockCount(app, 1));
        // Both the full-width and the ASCII comma split keywords.
        rule(0, 1, "中奖，贷款,促销");
        rule(0, 0, "13800138000");
        rule(2, 2, "北京");
        rule(1, 0, "13900000000");
        assertFalse(sms("10086", "您中奖了"));
        enable(0, 1, 2);
        // Five messages are blocked here: three by keywords, the +86 number, and the fixed line by
        // the location rule; group 1's number rule blocks no message.
        assertTrue(sms("10086", "您中奖了"));
        assertTrue(sms("10086", "低息贷款"));
        assertTrue(sms("10086", "周末促销"));
        assertTrue(sms("+8613800138000", "hi"));
        assertTrue(sms("01062345678", "hi"));
        assertFalse(sms("13900000000", "hi"));
        assertFalse(sms("10086", "账单"));
        // Four of the five land in table 1, and the location hit lands in table 3.
        assertEquals(4, DatabaseTools.getBlockCount(app, 1) - 8);
        assertEquals("01062345678|北京|null;", row(3, null));
        rule(3, 0, "10086");
        enable(3);
        // The allow-listed sender passes despite the keyword.
        assertFalse(sms("10086", "您中奖了"));
    }

    /** A message in two parts where only the first part holds a keyword is blocked whole; both parts are logged. */
    @Test
    public void multipartSmsBlockedByEarlierPart() {
        enable(TeleBlockerConstants.BLACK_LIST_SMS);
        rule(TeleBlockerConstants.BLACK_LIST_SMS, 1, "发票");
        // Both parts arrive in one broadcast, and only the first holds the keyword.
        app.sendOrderedBroadcast(new Intent(SMS_RECEIVED).putExtra("pdus", new Object[] { pdu("+8613800138000", "代开发票，"), pdu("+8613800138000", "请联系") }), null);
        idle();
        // inbox stays 0 because neither part reached it, and both parts are logged.
        assertEquals(0, inbox);
        assertEquals(2, DatabaseTools.getBlockCount(app, 3));
    }
}
