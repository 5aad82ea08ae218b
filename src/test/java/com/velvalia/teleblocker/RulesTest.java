/*
 * Drives the rule screens of a filter group through their real views. The tests list, delete and
 * clear rules, add and edit them through the add screen, and import them from contacts, the call
 * log, the inbox and the key-word list. Each test seeds the content providers or the rule table,
 * starts a screen with the group number in the keyRule extra, and follows the activity it opens.
 * It then checks the stored rules, which are written as type:content:name strings. Type 0 is a
 * number, 1 is a key word and 2 is a location, as the tests' own expectations show.
 */
package com.velvalia.teleblocker;

import static com.velvalia.teleblocker.Ui.app;
import static com.velvalia.teleblocker.Ui.follow;
import static com.velvalia.teleblocker.Ui.idle;
import static com.velvalia.teleblocker.Ui.row;
import static com.velvalia.teleblocker.Ui.rules;
import static com.velvalia.teleblocker.Ui.tap;
import static com.velvalia.teleblocker.Ui.text;
import static com.velvalia.teleblocker.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalia.teleblocker.database.DatabaseTools;
import com.velvalia.teleblocker.filtergroup.AddNewActivity;
import com.velvalia.teleblocker.filtergroup.BlackListActivity;
import com.velvalia.teleblocker.filtergroup.ImportPhoneNumActivity;
import com.velvalia.teleblocker.filtergroup.MenuAddActivity;
import com.velvalia.teleblocker.filtergroup.MenuImportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 5-7: the rule list of a group, adding and editing rules, importing them. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() {
        stubs.Device.install();
    }

    private static Intent rule(Class<?> cls, int keyRule) {
        // keyRule carries the group number. Every screen here passes it on to the screens it
        // opens, as the menu checks below confirm.
        return new Intent(app(), cls).putExtra("keyRule", keyRule);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Types into the add screen and taps Save; the screen closes. */
    private static void save(AddNewActivity add, String input) {
        ((EditText) add.findViewById(R.id.id_filter_group_add_edit_content)).setText(input);
        // Save closes the screen whether or not anything was stored, so the assertion holds for
        // empty and duplicate input as well.
        add.findViewById(R.id.id_filter_group_add_btn_confirm).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void ruleListShowsDeletesClearsAndOpensMenus() {
        // The contact is stored with +86, but the rule below has the bare number. The row still
        // shows the contact's name, so the lookup matches either form.
        Ui.contact("Han Meimei", "+8613800138000");
        DatabaseTools.insertRule(app(), 1, 1, "中奖", "");
        DatabaseTools.insertRule(app(), 1, 2, "北京", "");
        DatabaseTools.insertRule(app(), 1, 0, "13800138000", "");
        TeleBlockerActivity main = Ui.start(TeleBlockerActivity.class, new Intent(app(), TeleBlockerActivity.class));
        // Row 1 of the main list opens the calls blacklist, and that is why the rules above were
        // written to group 1.
        tap(list(main, R.id.id_main_list_layout), 1);
        BlackListActivity b = follow(BlackListActivity.class);
        assertEquals("Blacklist (calls)", ((TextView) b.findViewById(R.id.id_blacklist_title)).getText());
        ListView l = list(b, R.id.id_blacklist_list);
        List<String> names = texts(l, R.id.id_filter_group_label_black_name);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < names.size(); i++) {
            shown.add(names.get(i) + "/" + text(row(l, i), R.id.id_filter_group_label_black_phone));
        }
        // The rows are sorted before comparing, so the test does not depend on list order. Each
        // row pairs the name line with the second line, which holds the number or the rule's type.
        Collections.sort(shown);
        assertEquals(Arrays.asList("Han Meimei/13800138000", "中奖/Key words", "北京/Location"), shown);
        assertTrue(row(l, names.indexOf("北京")).performLongClick());
        // Item 0 of the long-press dialog deletes the pressed rule. Only the location rule
        // disappears from the table.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(Arrays.asList("1:中奖:", "0:13800138000:"), rules(1));
        // The adapter count drops right away, so the list is refreshed without reopening the
        // screen.
        assertEquals(2, l.getAdapter().getCount());
        Ui.menu(b, R.string.filter_group_str_menu_import);
        assertEquals(1, Ui.next(MenuImportActivity.class).getIntExtra("keyRule", -1));
        Ui.menu(b, R.string.filter_group_str_menu_add);
        assertEquals(1, Ui.next(MenuAddActivity.class).getIntExtra("keyRule", -1));
        b.findViewById(R.id.id_blacklist_clear).performClick();
        // Clearing only happens after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.emptyList(), rules(1));
        assertEquals(0, l.getAdapter().getCount());
        // With no rules left, the screen shows the empty-list tip text.
        assertEquals("Press Menu to import or add rules",
                ((TextView) b.findViewById(R.id.id_blacklist_none_tips)).getText().toString());
    }

    @Test
    public void addNumbersSplitOnBothCommasAndEditByTap() {
        Ui.contact("Li Lei", "13800138000");
        MenuAddActivity m = Ui.start(MenuAddActivity.class, rule(MenuAddActivity.class, 0));
        ListView l = list(m, R.id.id_filter_group_import_list_view);
        // For group 0 the add menu offers all three rule types. Row 0 is Number.
        assertEquals(Arrays.asList("Number", "Location", "Key words"), texts(l, R.id.id_text_view));
        tap(l, 0);
        assertTrue(m.isFinishing());
        AddNewActivity add = follow(AddNewActivity.class);
        assertEquals("Numbers", ((TextView) add.findViewById(R.id.id_filter_group_add_title)).getText());
        // The input is split on both the full-width and the ASCII comma. Blank pieces are dropped
        // and the rest trimmed, so this gives three numbers. Only the number that matches a
        // contact gets a name.
        save(add, " 13800138000，010,,62345678 ");
        assertEquals(Arrays.asList("0:13800138000:Li Lei", "0:010:", "0:62345678:"), rules(0));

        BlackListActivity b = Ui.start(BlackListActivity.class, rule(BlackListActivity.class, 0));
        ListView bl = list(b, R.id.id_blacklist_list);
        int pos = texts(bl, R.id.id_filter_group_label_black_name).indexOf("010");
        tap(bl, pos);
        AddNewActivity edit = follow(AddNewActivity.class);
        assertEquals("010", ((EditText) edit.findViewById(R.id.id_filter_group_add_edit_content)).getText().toString());
        // Editing replaces 010 with two new rules. They are appended after the existing ones,
        // which is why 62345678 now comes before 0755.
        save(edit, "0755,075583765566");
        assertEquals(Arrays.asList("0:13800138000:Li Lei", "0:62345678:", "0:0755:", "0:075583765566:"), rules(0));
    }

    @Test
    public void keywordAndLocationRulesEmptyInputAndDuplicates() {
        MenuAddActivity m = Ui.start(MenuAddActivity.class, rule(MenuAddActivity.class, 2));
        tap(list(m, R.id.id_filter_group_import_list_view), 2);
        // Key-word input is trimmed but not split, so the full-width comma stays inside one rule.
        save(follow(AddNewActivity.class), " 发票，中奖 ");
        m = Ui.start(MenuAddActivity.class, rule(MenuAddActivity.class, 2));
        tap(list(m, R.id.id_filter_group_import_list_view), 1);
        AddNewActivity loc = follow(AddNewActivity.class);
        assertEquals("Location", ((TextView) loc.findViewById(R.id.id_filter_group_add_title)).getText());
        save(loc, "北京");
        // empty input saves nothing, for numbers, key words and locations
        for (int event = 0; event < 3; event++) {
            // Blank input with addNewEvent 0, 1 and 2 in add mode (dbEvent 0) stores nothing for
            // any rule type.
            save(Ui.start(AddNewActivity.class, rule(AddNewActivity.class, 2).putExtra("addNewEvent", event)
                    .putExtra("dbEvent", 0)), "  ");
        }
        // a duplicate rule is not stored twice
        m = Ui.start(MenuAddActivity.class, rule(MenuAddActivity.class, 2));
        tap(list(m, R.id.id_filter_group_import_list_view), 1);
        // Adding the same location a second time leaves a single 北京 rule.
        save(follow(AddNewActivity.class), "北京");
        assertEquals(Arrays.asList("1:发票，中奖:", "2:北京:"), rules(2));
        // tapping the key-word rule edits it in place; blank edit input keeps it
        BlackListActivity b = Ui.start(BlackListActivity.class, rule(BlackListActivity.class, 2));
        ListView bl = list(b, R.id.id_blacklist_list);
        tap(bl, texts(bl, R.id.id_filter_group_label_black_name).indexOf("发票，中奖"));
        // Saving from the editor opened by a tap replaces the key word in place instead of adding
        // a rule.
        save(follow(AddNewActivity.class), "退订");
        tap(bl, texts(bl, R.id.id_filter_group_label_black_name).indexOf("北京"));
        // Blank input in edit mode leaves the location rule unchanged.
        save(follow(AddNewActivity.class), " ");
        assertEquals(Arrays.asList("1:退订:", "2:北京:"), rules(2));
        // the calls group offers no key words, the allow list numbers only
        m = Ui.start(MenuAddActivity.class, rule(MenuAddActivity.class, 1));
        // Group 1 offers two add choices and group 3 only one, compared with three for group 0
        // above.
        assertEquals(2, list(m, R.id.id_filter_group_import_list_view).getAdapter().getCount());
        m = Ui.start(MenuAddActivity.class, rule(MenuAddActivity.class, 3));
        assertEquals(1, list(m, R.id.id_filter_group_import_list_view).getAdapter().getCount());
        MenuImportActivity imp = Ui.start(MenuImportActivity.class, rule(MenuImportActivity.class, 3));
        // Group 3's import list has no key-word source, while group 0 offers one at position 3.
        assertEquals(Arrays.asList("Contacts", "Call log", "Inbox"),
                texts(list(imp, R.id.id_filter_group_import_list_view), R.id.id_text_view));
    }

    // A key word with an apostrophe is stored as typed, and not a second time.
    @Test
    public void keywordWithApostropheIsStoredAsTypedOnce() {
        for (int i = 0; i < 2; i++) {
            // addNewEvent 1 opens the key-word form. Saving the same text twice must store it
            // once, apostrophe and all.
            save(Ui.start(AddNewActivity.class, rule(AddNewActivity.class, 2).putExtra("addNewEvent", 1)
                    .putExtra("dbEvent", 0)), "don't");
        }
        assertEquals(Arrays.asList("1:don't:"), rules(2));
    }

    private ImportPhoneNumActivity importFrom(int keyRule, int position) {
        MenuImportActivity m = Ui.start(MenuImportActivity.class, rule(MenuImportActivity.class, keyRule));
        tap(list(m, R.id.id_filter_group_import_list_view), position);
        // Tapping a source closes the import menu before the list screen opens.
        assertTrue(m.isFinishing());
        return follow(ImportPhoneNumActivity.class);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling lets the work posted by the click update the list and the table before the next
        // check.
        idle();
    }

    @Test
    public void importFromContactsSelectAllConfirm() {
        Ui.contact("Li Lei", "13800138000");
        Ui.contact("Han Meimei", "13807550000");
        ImportPhoneNumActivity imp = importFrom(0, 0);
        ListView l = list(imp, R.id.id_import_list_view);
        // Contacts are listed in the order they were inserted.
        assertEquals(Arrays.asList("Li Lei", "Han Meimei"), texts(l, R.id.id_filter_group_label_import_name));
        click(imp, R.id.id_import_btn_select_all);
        // Confirm stores every checked entry with its contact name and closes the screen.
        click(imp, R.id.id_import_btn_confirm);
        assertTrue(imp.isFinishing());
        assertEquals(Arrays.asList("0:13800138000:Li Lei", "0:13807550000:Han Meimei"), rules(0));
    }

    @Test
    public void importSelectionFromCallLogInboxAndKeyWords() {
        Ui.contact("Li Lei", "13800138000");
        ContentValues v = new ContentValues();
        for (int i = 0; i < 3; i++) {
            v.clear();
            v.put("number", "1390000000" + i);
            // Dates of 0, 1000 and 2000 make the last entry the newest, and only that entry has a
            // name.
            v.put("date", 1000L * i);
            v.put("type", 1 + i);
            v.put("name", i == 2 ? "Wang" : null);
            app().getContentResolver().insert(Uri.parse("content://call_log/calls"), v);
        }
        for (String from : new String[] {"+8613800138000", "10086"}) {
            v.clear();
            v.put("address", from);
            v.put("type", 1);
            v.put("body", "hi");
            app().getContentResolver().insert(Uri.parse("content://sms"), v);
        }
        // v still holds the last inbox message. Changing only the type and address adds a sent
        // message from 95555, which the inbox import must leave out.
        v.put("type", 2);
        v.put("address", "95555");
        app().getContentResolver().insert(Uri.parse("content://sms"), v);
        // The main screen is started once and closed before any import screen is opened.
        TeleBlockerActivity main = Ui.start(TeleBlockerActivity.class, new Intent(app(), TeleBlockerActivity.class));
        main.finish();

        // call log, newest first: tap the first two, invert -> only the oldest
        ImportPhoneNumActivity imp = importFrom(1, 1);
        ListView l = list(imp, R.id.id_import_list_view);
        // Newest first, so Wang (13900000002) is at the top. Rows without a name show their number
        // instead.
        assertEquals(Arrays.asList("Wang", "13900000001", "13900000000"),
                texts(l, R.id.id_filter_group_label_import_name));
        tap(l, 0);
        tap(l, 1);
        // Inverting the selection after checking rows 0 and 1 leaves only row 2, 13900000000,
        // checked, as its check image shows.
        click(imp, R.id.id_import_btn_anti_selection);
        ImageView check = (ImageView) row(l, 2).findViewById(R.id.id_filter_group_import_image_check_box);
        assertEquals(R.drawable.btn_check_on, shadowOf(check.getDrawable()).getCreatedFromResId());
        click(imp, R.id.id_import_btn_confirm);
        // The name is stored as null, because that call-log entry had no name.
        assertEquals(Arrays.asList("0:13900000000:null"), rules(1));

        // inbox: received messages only, sender names from the contacts (+86 either way)
        imp = importFrom(0, 2);
        l = list(imp, R.id.id_import_list_view);
        // The sent message from 95555 is missing, and the +86 sender is shown under the contact
        // stored without +86.
        assertEquals(Arrays.asList("Li Lei", "10086"), texts(l, R.id.id_filter_group_label_import_name));
        click(imp, R.id.id_import_btn_select_all);
        click(imp, R.id.id_import_btn_confirm);

        // key words from the assets: select all, untap two -> one rule of the rest
        imp = importFrom(0, 3);
        l = list(imp, R.id.id_import_list_view);
        // The key-word source lists nine entries.
        assertEquals(9, l.getAdapter().getCount());
        click(imp, R.id.id_import_btn_select_all);
        tap(l, 0);
        // After select all, unchecking the first and last entries leaves seven. Confirm stores
        // them as one type-1 rule, joined with ASCII commas.
        tap(l, 8);
        click(imp, R.id.id_import_btn_confirm);
        assertEquals(Arrays.asList("0:+8613800138000:Li Lei", "0:10086:null", "1:代开,中奖,贷款,推销,促销,优惠,彩票:"),
                rules(0));
        // confirming with nothing selected imports nothing
        imp = importFrom(0, 3);
        click(imp, R.id.id_import_btn_confirm);
        // With nothing selected, confirm adds no rule, so the count stays at the three rules
        // above.
        assertEquals(3, rules(0).size());
    }

    @Test
    public void inboxImportTakesMessagesArrivingWhileShown() {
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "hi");
        app().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        ImportPhoneNumActivity imp = importFrom(0, 2);
        ListView l = list(imp, R.id.id_import_list_view);
        v.put("address", "95555");
        // This message is inserted while the import screen is open.
        app().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        // The list already contains the new message without any tap, so the screen picks up
        // changes to the inbox as they happen.
        assertEquals(Arrays.asList("10086", "95555"), texts(l, R.id.id_filter_group_label_import_name));
        click(imp, R.id.id_import_btn_select_all);
        click(imp, R.id.id_import_btn_confirm);
        assertEquals(Arrays.asList("0:10086:null", "0:95555:null"), rules(0));
    }
}
