/*
 * Stands in for the phone around the app in tests. boot() starts the main screen and its service
 * and waits for the location data, and it resets static state. The other helpers write
 * preferences, rules and contacts, or send phone-state and SMS broadcasts, then idle the main
 * looper so the app's receivers run before they return. Call outcomes are read from the endCall
 * count kept by the TelecomManager shadow. Message outcomes are read from the inbox counter, which
 * only grows when an ordered SMS broadcast gets past the blocker.
 */
package com.velvalia.teleblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.velvalia.teleblocker.database.DatabaseTools;

import java.io.ByteArrayOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** The phone around the app in the tests: starts it as the launcher does and sends the phone's broadcasts. */
final class Phone {
    static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    static Application app;
    static TeleBlockerActivity main;
    /** Messages that reached the inbox receiver below the blocker. */
    static int inbox;

    /** Robolectric's TelecomManager keeps no record of endCall; this one counts the calls it ended. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * The count is never reset, so ring() compares it before and after each call instead of
         * reading its absolute value.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /** Starts the main screen, builds the service it starts and waits (bounded) until the location data is loaded. */
    static void boot() {
        // Device stubs go in first, because the activity and service created below read the device
        // state.
        stubs.Device.install();
        app = RuntimeEnvironment.getApplication();
        // These static fields keep their values between tests, so they are reset to a known start
        // before anything reads them.
        TeleBlockerService.mBlockPhone = TeleBlockerService.mBlockSMS = 0;
        CallLogObserver.BLOCK_NUMBER = null;
        // A one-element array lets the anonymous receiver set a flag that the local wait loop
        // below can read.
        final boolean[] loaded = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                loaded[0] = true;
            }
        }, new IntentFilter(CreateLocationTask.ACTION_DB_END));
        inbox = 0;
        // This receiver is registered without a priority, so in an ordered delivery it sits below
        // the blocker. A message the blocker aborts never reaches it, and inbox stays unchanged.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                inbox++;
            }
        }, new IntentFilter(SMS_RECEIVED));
        main = Robolectric.buildActivity(TeleBlockerActivity.class).setup().get();
        // Robolectric does not run started services by itself, so the intent the activity started
        // is taken from the queue and the service is created from it.
        Robolectric.buildService(TeleBlockerService.class, shadowOf(app).getNextStartedService()).create();
        // The loop idles and polls every 10 ms for up to 30 s of real time, which lets the loading
        // work post its end broadcast.
        for (long end = System.currentTimeMillis() + 30000; !loaded[0] && System.currentTimeMillis() < end; ) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!loaded[0]) throw new AssertionError("location data not loaded");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pref(String key, Object value) {
        // commit() writes synchronously, so the app sees the value on its next read. Any value
        // that is not an Integer is cast to Boolean.
        if (value instanceof Integer) app.getSharedPreferences(TeleBlockerConstants.SHARED_DATA_NAME, 0).edit().putInt(key, (Integer) value).commit();
        else app.getSharedPreferences(TeleBlockerConstants.SHARED_DATA_NAME, 0).edit().putBoolean(key, (Boolean) value).commit();
    }

    static void enable(int... groups) {
        // Sets one flag per group. For example, enable(0, 2) writes BlackList0 and BlackList2 as
        // true.
        for (int g : groups) pref("BlackList" + g, true);
    }

    static void rule(int group, int type, String content) {
        DatabaseTools.insertRule(app, group, type, content, "");
    }

    static void contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("number", number);
        app.getContentResolver().insert(Uri.parse("content://contacts/phones"), v);
    }

    static void state(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // Without a number, the broadcast carries only the state, for example an idle state.
        if (number != null) i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(i);
        idle();
    }

    /** Rings from the number; true when the app ended the call. */
    static boolean ring(String number) {
        int before = Telecom.ended;
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        // The count only rises if endCall ran while the broadcast was being handled.
        return Telecom.ended > before;
    }

    /** Delivers a message as the phone does (ordered, GSM deliver PDU); true when it did not reach the inbox. */
    static boolean sms(String from, String body) {
        int before = inbox;
        // The broadcast is ordered so that a higher-priority receiver can abort it before the
        // inbox receiver. The pdus extra holds a single PDU.
        app.sendOrderedBroadcast(new Intent(SMS_RECEIVED).putExtra("pdus", new Object[] { pdu(from, body) }), null);
        idle();
        return inbox == before;
    }

    /** SMS-DELIVER PDU without SMSC, UCS2 body. */
    static byte[] pdu(String from, String body) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // A leading plus marks an international number. It is dropped from the digits and
            // selects the second byte in the address header instead.
            boolean intl = from.startsWith("+");
            String d = intl ? from.substring(1) : from;
            // The length byte counts digits, not bytes, so it is written before the padding. For
            // "10086" it is 5.
            o.write(new byte[] { 0, 4, (byte) d.length(), (byte) (intl ? 0x91 : 0x81) });
            // Numbers are packed two digits per byte, so an odd count gets an F filler.
            if (d.length() % 2 == 1) d += "F";
            // Each pair is written with its digits swapped. For example, "10086F" becomes 0x01,
            // 0x80, 0xF6.
            for (int i = 0; i < d.length(); i += 2) o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
            o.write(new byte[] { 0, 8, 0x42, 0x10, 0x12, 0x21, 0x43, 0x65, 0x23 });
            // The body is encoded as UTF-16BE, so the length byte counts bytes: "hi" gives 4.
            byte[] b = body.getBytes("UTF-16BE");
            o.write(b.length);
            o.write(b);
            return o.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
