/*
 * Shows a menu of ways to add a filter entry for the rule type passed in the "keyRule" extra,
 * trimming entries that this rule type does not offer. A tap starts AddNewActivity with an event
 * code and the same rule type, then closes this menu.
 */
package com.velvalia.teleblocker.filtergroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvalia.teleblocker.R;

public class MenuAddActivity extends Activity {

    private final String TAG = "MenuAddActivity";

    private final int ADD_PHONE_NUM_POSITION = 0;
    private final int ADD_LOCATION_POSITION = 1;
    private final int ADD_KEY_WORDS_POSITION = 2;

    private int mRule_type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_group_black_list_import_add);

        setTitle(R.string.filter_group_str_black_title_add);

        mRule_type = getIntent().getIntExtra("keyRule", -1);
        // finish() only schedules closing, so onCreate keeps going and builds the list with -1,
        // which skips both trims.
        if (mRule_type < 0) {
            finish();
        }

        ListView mListViewAdd = (ListView) findViewById(R.id.id_filter_group_import_list_view);
        String mAddStr[] = getResources().getStringArray(R.array.str_array_add);
        // 规则类型为1时，隐藏最后一个选项
        if (mRule_type == 1) {
            // Copies all but the last entry, so a three-entry array keeps only positions 0 and 1.
            String tempStrArray[] = new String[mAddStr.length-1];
            System.arraycopy(mAddStr, 0, tempStrArray, 0, tempStrArray.length);
            mAddStr = tempStrArray;
        }
        // 规则类型为3时，隐藏最后两个选项
        if (mRule_type == 3) {
            String tempStrArray[] = new String[mAddStr.length-2];
            System.arraycopy(mAddStr, 0, tempStrArray, 0, tempStrArray.length);
            mAddStr = tempStrArray;
        }
        MenuAdapter mArrayAdapter = new MenuAdapter(this, R.layout.filter_group_import_add_item, mAddStr);
        mListViewAdd.setAdapter(mArrayAdapter);
        mListViewAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
                // List positions do not match event codes: position 1 sends 2 and position 2 sends
                // 1. Positions removed by the trim cannot be tapped, so with a three-entry array,
                // rule 3 reaches only case 0.
                switch (position) {
                case ADD_PHONE_NUM_POSITION:
                    intentToAdd(0);
                    break;
                case ADD_LOCATION_POSITION:
                    intentToAdd(2);
                    break;
                case ADD_KEY_WORDS_POSITION:
                    intentToAdd(1);
                    break;
                }
            }

            private void intentToAdd(int addNewEvent) {
                Intent addIntent = new Intent(MenuAddActivity.this, AddNewActivity.class);
                addIntent.putExtra("addNewEvent", addNewEvent);
                addIntent.putExtra("dbEvent", 0);
                addIntent.putExtra("keyRule", mRule_type);
                startActivity(addIntent);
                // Finishing after the launch takes this menu off the back stack, so back from the
                // add screen skips it.
                finish();
            }
        });

    }

}
