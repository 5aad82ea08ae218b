/*
 * Checks the main screen as the launcher opens it. stubs.Device is installed before each test;
 * launch builds TeleBlockerActivity from the package's launch intent, lets posted work run, and
 * then finds the main list. Tests read the list, flipper and title buttons through helpers from
 * Ui. They cover the two tabs, the group check icons kept in shared preferences, and the coloured
 * blocked counts with the log screens they open. They also cover the settings screen feeding the
 * flipper, the help screen and the recommend menu item.
 */
package com.velvalia.teleblocker;

import static com.velvalia.teleblocker.Ui.app;
import static com.velvalia.teleblocker.Ui.follow;
import static com.velvalia.teleblocker.Ui.idle;
import static com.velvalia.teleblocker.Ui.next;
import static com.velvalia.teleblocker.Ui.row;
import static com.velvalia.teleblocker.Ui.tap;
import static com.velvalia.teleblocker.Ui.text;
import static com.velvalia.teleblocker.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvalia.teleblocker.database.DatabaseTools;
import com.velvalia.teleblocker.filterdetail.SMSDetailActivity;
import com.velvalia.teleblocker.filterdetail.TeleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1-4, 8 and 9: the main screen, its two tabs, the settings, help and the recommend SMS. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<TeleBlockerActivity> main;
    private TeleBlockerActivity a;
    private ListView list;

    @Before
    public void setUp() {
        stubs.Device.install();
    }

    private void launch() {
        // Started from the launch intent the package manager reports, as the home screen would
        // start it; idle runs before the list is looked up.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        main = Robolectric.buildActivity(TeleBlockerActivity.class, launcher).setup();
        a = main.get();
        idle();
        list = (ListView) a.findViewById(R.id.id_main_list_layout);
    }

    /**
     * Collects the text of every flipper child in order, not only the one on display.
     */
    private List<String> flipper() {
        ViewGroup f = (ViewGroup) a.findViewById(R.id.flipper);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < f.getChildCount(); i++) {
            out.add(((TextView) f.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the resource id the row's check drawable was created from, so tests compare against
     * R.drawable ids rather than images.
     */
    private int icon(int pos) {
        ImageView v = (ImageView) row(list, pos).findViewById(R.id.id_filter_group_item_checked);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsMainScreenLoadsContactsAndStartsService() {
        // The contact is added before launch so the load at startup finds it; mContactsData is
        // then keyed by the number.
        Ui.contact("Li Lei", "13800138000");
        launch();
        assertEquals("Filter groups", ((Button) a.findViewById(R.id.id_main_title_filter_group)).getText());
        assertEquals("Filter details", ((Button) a.findViewById(R.id.id_main_title_filter_details)).getText());
        assertEquals(Arrays.asList("Tap here to set the blocking modes"), flipper());
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.filter_group_content)),
                texts(list, R.id.id_filter_group_item_content1));
        assertEquals("Blocks calls", text(row(list, 1), R.id.id_filter_group_item_content2));
        // The started service must be TeleBlockerService and must resolve through the package
        // manager, which needs it declared in the manifest.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(TeleBlockerService.class.getName(), service.getComponent().getClassName());
        assertNotNull(app().getPackageManager().resolveService(service, 0));
        assertEquals("Li Lei", DatabaseTools.mContactsData.get("13800138000"));
        main.pause().stop().destroy();
    }

    @Test
    public void groupCheckIconTogglesItsGroup() {
        launch();
        // Row 2's state is stored as BlackList2; clicking its icon sets only that key, the state
        // survives pause and resume, and a second click clears it.
        SharedPreferences sp = app().getSharedPreferences("TeleBlockerSharedData", 0);
        assertEquals(R.drawable.btn_check_off, icon(2));
        row(list, 2).findViewById(R.id.id_filter_group_item_checked).performClick();
        assertTrue(sp.getBoolean("BlackList2", false));
        assertFalse(sp.getBoolean("BlackList1", false) || sp.getBoolean("BlackList3", false));
        assertEquals(R.drawable.btn_check_on, icon(2));
        main.pause().resume();
        assertEquals(R.drawable.btn_check_on, icon(2));
        row(list, 2).findViewById(R.id.id_filter_group_item_checked).performClick();
        assertFalse(sp.getBoolean("BlackList2", true));
        assertEquals(R.drawable.btn_check_off, icon(2));
    }

    @Test
    public void detailsTabShowsColouredCountsAndOpensLogs() {
        // One blocked call and eleven blocked messages give the counts 1 and 11 on rows 2 and 3,
        // while rows 0 and 1 stay at 0.
        DatabaseTools.insertBlockPhone(app(), 2, "13800138000", "北京", 1L, "");
        for (int i = 0; i < 11; i++) {
            DatabaseTools.insertBlockSMS(app(), 3, "10086", "", 1L, 0, 1, "hi", "");
        }
        // Preset to 3 so the test can check that opening the details tab resets it to 0.
        TeleBlockerService.mBlockPhone = 3;
        launch();
        a.findViewById(R.id.id_main_title_filter_details).performClick();
        assertEquals(0, TeleBlockerService.mBlockPhone);
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.filter_detail_content)),
                texts(list, R.id.id_filter_detail_item_content1));
        // Zero counts, 1 and 11 each expect their own colour; the span covers only the digits
        // inside the parentheses, e.g. Calls(1) from index 6 to 7.
        int[] colours = {0xff00ff00, 0xff00ff00, 0xffffa500, 0xffff0000};
        String[] counts = {"Calls(0)", "Messages(0)", "Calls(1)", "Messages(11)"};
        for (int i = 0; i < 4; i++) {
            Spanned s = (Spanned) ((TextView) row(list, i).findViewById(R.id.id_filter_detail_item_content2)).getText();
            assertEquals(counts[i], s.toString());
            ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
            assertEquals(colours[i], spans[0].getForegroundColor());
            assertEquals(counts[i].indexOf('(') + 1, s.getSpanStart(spans[0]));
            assertEquals(counts[i].length() - 1, s.getSpanEnd(spans[0]));
        }
        // Row 2 opens TeleDetailActivity with Block_Type 2, and row 3 opens SMSDetailActivity,
        // whose title names the blacklist.
        tap(list, 2);
        assertEquals(2, next(TeleDetailActivity.class).getIntExtra("Block_Type", -1));
        tap(list, 3);
        SMSDetailActivity sms = follow(SMSDetailActivity.class);
        assertEquals("Messages by blacklist ", ((TextView) sms.findViewById(R.id.id_blacklist_title)).getText());
        // After returning, the message count is still 11, and switching back to the groups tab
        // shows the group rows again.
        main.pause().resume();
        assertEquals("Messages(11)", text(row(list, 3), R.id.id_filter_detail_item_content2));
        a.findViewById(R.id.id_main_title_filter_group).performClick();
        assertEquals("Allow list", text(row(list, 3), R.id.id_filter_group_item_content1));
    }

    @Test
    public void settingsAreSavedAndShownInTheFlipper() {
        launch();
        // Tapping the flipper opens SettingActivity; with nothing saved, calls start on the none
        // option.
        a.findViewById(R.id.flipper).performClick();
        SettingActivity s = follow(SettingActivity.class);
        assertEquals(R.id.id_phone_setting_radio_none,
                ((RadioGroup) s.findViewById(R.id.id_phone_setting_radio_group)).getCheckedRadioButtonId());
        ((RadioButton) s.findViewById(R.id.id_phone_setting_radio_block_all)).performClick();
        ((RadioButton) s.findViewById(R.id.id_message_setting_radio_contacts)).performClick();
        // The flipper picks up saved modes only when the main screen resumes; a type set to none
        // adds no line, as the second check shows.
        main.pause().resume();
        assertEquals(Arrays.asList("Tap here to set the blocking modes", "Calls:Block all",
                "Messages:Contacts only"), flipper());
        ((RadioButton) s.findViewById(R.id.id_phone_setting_radio_none)).performClick();
        main.pause().resume();
        assertEquals(Arrays.asList("Tap here to set the blocking modes", "Messages:Contacts only"), flipper());
        // A fresh SettingActivity must restore the saved message option.
        SettingActivity again = Ui.start(SettingActivity.class, new Intent(app(), SettingActivity.class));
        assertEquals(R.id.id_message_setting_radio_contacts,
                ((RadioGroup) again.findViewById(R.id.id_message_setting_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void helpShowsVersionFromManifest() {
        launch();
        // The collected texts of the about view go into the assertion message, so a failure shows
        // what was actually displayed.
        Ui.menu(a, R.string.main_str_menu_help_about);
        HelpActivity h = follow(HelpActivity.class);
        List<String> lines = new ArrayList<String>();
        collect(h.findViewById(R.id.id_about_view), lines);
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("Version: 1.0", "Model: TeleBlocker",
                "Company: Velvalia", "Site: http://www.community.example",
                "E-mail: support@community.example", "Introduction: ")));
    }

    /**
     * Unlike Launcher.texts, keeps every TextView text, empty ones included, each as its own
     * entry, and also descends into groups.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void recommendOpensSmsComposer() {
        launch();
        Ui.menu(a, R.string.main_str_menu_recommend);
        // Expects a SENDTO intent whose smsto: URI holds no number, with the body taken from the
        // string resource.
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(a.getString(R.string.main_str_recommend_sms_body), sms.getStringExtra("sms_body"));
    }
}
