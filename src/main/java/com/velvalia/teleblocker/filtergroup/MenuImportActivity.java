/*
 * Shows a menu of sources for importing filter entries for the rule type in the "keyRule" extra.
 * Each choice opens ImportPhoneNumActivity with a "chooseEvent" code for the source and the same
 * rule type. It then closes the menu so that it does not stay on the back stack. Rule types 1 and
 * 3 lose the last entry.
 */
package com.velvalia.teleblocker.filtergroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvalia.teleblocker.R;

public class MenuImportActivity extends Activity {

    private final String TAG = "MenuImportActivity";

    private final int IMPORT_FROM_CONTACTS_POSITION = 0;
    private final int IMPORT_FROM_CALL_LOG_POSITION = 1;
    private final int IMPORT_FROM_INBOX_POSITION = 2;
    /**
     * This is the fourth list position. Its chooseEvent code is 0, unlike the other positions,
     * whose codes are the position plus one.
     */
    private final int IMPORT_KEY_WORDS = 3;

    private int mRule_type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_group_black_list_import_add);

        setTitle(R.string.filter_group_str_black_title_import);

        mRule_type = getIntent().getIntExtra("keyRule", -1);
        // finish() does not return from onCreate, so the menu is still built with -1 and the full
        // array.
        if (mRule_type < 0) {
            finish();
        }

        ListView mListViewImport = (ListView) findViewById(R.id.id_filter_group_import_list_view);
        String mImportStr[] = getResources().getStringArray(R.array.str_array_import);
        // 规则类型为1或3时，隐藏最后一个选项
        if (mRule_type == 1 || mRule_type == 3) {
            // Drops only the final entry, so with four entries the list shows positions 0 to 2 and
            // case IMPORT_KEY_WORDS cannot be reached.
            String tempStrArray[] = new String[mImportStr.length-1];
            System.arraycopy(mImportStr, 0, tempStrArray, 0, tempStrArray.length);
            mImportStr = tempStrArray;
        }
        MenuAdapter mArrayAdapter = new MenuAdapter(this, R.layout.filter_group_import_add_item, mImportStr);
        mListViewImport.setAdapter(mArrayAdapter);
        mListViewImport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
                // Position maps to chooseEvent as 0 to 1, 1 to 2, 2 to 3 and 3 to 0. The keyRule
                // extra is the same in every case.
                switch (position) {
                case IMPORT_FROM_CONTACTS_POSITION: {
                    Intent contactsIntent = new Intent(MenuImportActivity.this, ImportPhoneNumActivity.class);
                    contactsIntent.putExtra("chooseEvent", 1);
                    contactsIntent.putExtra("keyRule", mRule_type);
                    startActivity(contactsIntent);
                    // Closing after startActivity means back from the import screen skips this
                    // menu.
                    finish();
                    break;
                }
                case IMPORT_FROM_CALL_LOG_POSITION: {
                    Intent callLogIntent = new Intent(MenuImportActivity.this, ImportPhoneNumActivity.class);
                    callLogIntent.putExtra("chooseEvent", 2);
                    callLogIntent.putExtra("keyRule", mRule_type);
                    startActivity(callLogIntent);
                    finish();
                    break;
                }
                case IMPORT_FROM_INBOX_POSITION: {
                    Intent inboxIntent = new Intent(MenuImportActivity.this, ImportPhoneNumActivity.class);
                    inboxIntent.putExtra("chooseEvent", 3);
                    inboxIntent.putExtra("keyRule", mRule_type);
                    startActivity(inboxIntent);
                    finish();
                    break;
                    }
                case IMPORT_KEY_WORDS: {
                    Intent keyWordsIntent = new Intent(MenuImportActivity.this, ImportPhoneNumActivity.class);
                    keyWordsIntent.putExtra("chooseEvent", 0);
                    keyWordsIntent.putExtra("keyRule", mRule_type);
                    startActivity(keyWordsIntent);
                    finish();
                    break;
                }
                }
            }
        });

    }
}
