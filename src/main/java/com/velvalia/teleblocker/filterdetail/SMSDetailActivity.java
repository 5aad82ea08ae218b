/*
 * Lists the blocked messages of one block type, newest first, and offers actions on each. The
 * Block_Type extra picks the table in DatabaseHelper.BLOCK_TABLE_NAME and derives the rule type.
 * refresh re-queries that table into a new SMSAdapter; it runs again after a delete or revert and
 * whenever the SMS_BLOCK broadcast arrives. A tap opens SMSReadActivity for the row, and a long
 * press offers delete, revert, rule removal, allow-listing, calling and replying. These actions
 * use the row id and raw address that SMSAdapter stores as view tags, and the cursor and database
 * opened by refresh stay open until onDestroy closes them.
 */
package com.velvalia.teleblocker.filterdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalia.teleblocker.ContactsControl;
import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;

import java.util.HashMap;

public class SMSDetailActivity extends Activity {
    
    /**
     * Broadcast action sent after a message is blocked; receiving it reloads the list.
     */
    private final String SMS_BLOCK_ACTION = "com.velvalia.teleblocker.SMS_BLOCK";
    private Context           mContext;
    private int               mBlock_type;
    private int               mRule_type;
    private DatabaseHelper    mDBHelper;
    private SQLiteDatabase    mDB;
    private SMSAdapter        mAdapter;
    private Cursor            mCursor;
    
    /**
     * API level compared in replyBySMS to choose between the two smsto URI forms.
     */
    public final int SDK_VERSION_2_1 = 7;
    private final String URI_SMS_TO_16 = "smsto://";
    private final String URI_SMS_TO_21 = "smsto:";
    private final String KEY_SMS_BODY = "sms_body";
    
    /**
     * 定义广播接收器接收短信拦截器拦截短信后的广播
     */
    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads so that a message blocked while this screen is open appears at once.
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blacklist_view);
        
        mContext = this;
        
        // 动态注册广播接收器
        IntentFilter filter = new IntentFilter(SMS_BLOCK_ACTION);
        // Registered before the Block_Type check, so the unregister in onDestroy still has a match
        // after the early finish below.
        registerReceiver(blockReceiver, filter);
        
        mBlock_type = getIntent().getIntExtra("Block_Type", -1);
        // A missing extra (-1) closes the screen. Block types 0 and 1 share rule type 0, and
        // higher types map down by one: 2 becomes 1 and 3 becomes 2.
        if (mBlock_type < 0) {
            finish();
            return;
        } else if (mBlock_type < 2) {
            mRule_type = 0;
        } else {
            mRule_type = mBlock_type - 1;
        }
        
        TextView title = (TextView) findViewById(R.id.id_blacklist_title);
        String[] listContent = getResources().getStringArray(R.array.filter_detail_content);
        // The title is this block type's array entry cut before its first '(': 'Blocked (5)'
        // becomes 'Blocked '. Entries without '(' are used whole.
        int nEndPos = listContent[mBlock_type].indexOf("(");
        if (nEndPos != -1) {
            title.setText(listContent[mBlock_type].substring(0, nEndPos));
        }
        else {
            title.setText(listContent[mBlock_type]);
        }
        
        TextView tips = (TextView)findViewById(R.id.id_blacklist_tips);
        tips.setText(R.string.blacklist_sms_tip);
        
        TextView clear = (TextView) findViewById(R.id.id_blacklist_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.dialog_title_clear_sms)
                    .setMessage(R.string.dialog_message_clear_sms)
                    .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Clears this block type's stored messages, then leaves the screen
                                // because the list would now be empty.
                                DatabaseTools.clearAllSMSBlacklist(mContext, mBlock_type);
                                finish();
                                Toast.makeText(mContext, R.string.filter_details_toast_del_all, Toast.LENGTH_SHORT).show();
                            }
                    })
                    .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                     }).create();
         
                    dialog.show();
            }
        });
        
        final ListView blacklist = (ListView) findViewById(R.id.id_blacklist_list);
        mDBHelper = new DatabaseHelper(mContext);
        
        // Must come after the mDBHelper assignment just above, since refresh opens the database
        // through it.
        refresh();
        
        blacklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // This is the Integer row id set by SMSAdapter.bindView, not the list position or
                // adapter id.
                int _id = (Integer)view.getTag();
                
                Intent intent = new Intent(mContext, SMSReadActivity.class);
                intent.putExtra("Block_Type", mBlock_type);
                intent.putExtra("SMS_ID", _id);
                mContext.startActivity(intent);
            }
        });
        
        blacklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                final int db_id = (Integer)view.getTag();

                String[] items = mContext.getResources().getStringArray(R.array.sms_menu_names);
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.filter_details_dialog_menu)
                        .setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TextView nameView = (TextView)view.findViewById(R.id.id_sms_item_name);
                                // The raw sender address that SMSAdapter stored on the name view;
                                // the rule, allow-list, call and reply actions use it.
                                String number = nameView.getTag().toString();
                                
                                // Indices follow the order of the sms_menu_names array.
                                if (which == 0) {
                                    deleteSMS(db_id);
                                    refresh();
                                    
                                } else if (which == 1) {
                                    // Reverting comes before deleteSMS, so the row still exists
                                    // under db_id while revertSMS runs.
                                    DatabaseTools.revertSMS(mContext, mBlock_type, db_id);
                                    deleteSMS(db_id);
                                    refresh();
                                    
                                } else if (which == 2) {
                                    int count;
                                    count = removeRule(mRule_type, number);
                                    // removeRule sums both delete counts, so zero means neither
                                    // the bare nor the prefixed number had a rule.
                                    if (count <= 0) {
                                        Toast.makeText(mContext, R.string.filter_details_toast_no_this_num, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, R.string.filter_details_toast_have_del, Toast.LENGTH_SHORT).show();
                                    }
                                
                                } else if (which == 3) {
                                    addToAllowList(number);
                                    
                                } else if (which == 4) {
                                    callBack(number);
                                } else if (which == 5) {
                                    replyBySMS(number);
                                }
                            }
                })
                .create();
                
                dialog.show();
                
                // Consumed, so the item click does not also open the message.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        unregisterReceiver(blockReceiver);
        // Null when onCreate finished early, before refresh ran.
        if (mCursor != null) {
            mCursor.close();
        }
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
    }

    private void refresh() {
        final ListView blacklist = (ListView) findViewById(R.id.id_blacklist_list);
        // Table chosen by block type; deleteSMS and SMSReadActivity pick the same one.
        String tableName = DatabaseHelper.BLOCK_TABLE_NAME[mBlock_type];
        mDB = mDBHelper.getWritableDatabase();
        // The adapter set below replaces the one on the previous cursor.
        if (mCursor != null) {
            mCursor.close();
        }
        // Column 3 holds the message time in milliseconds, so descending order lists the newest
        // first.
        String order = DatabaseHelper.SMS_COLUMN_NAME[3] + " desc";
        // With no projection all columns come back in table order, which the positional reads in
        // SMSAdapter depend on.
        mCursor = mDB.query(tableName, null, null, null, null, null, order);
        TextView labelTips = (TextView)findViewById(R.id.id_blacklist_none_tips);
        // An empty table shows a none-found hint; otherwise the hint is blanked.
        if (mCursor.getCount() == 0) {
            labelTips.setText(R.string.filter_detail_str_toast_none_content);
        } else {
            labelTips.setText("");
        }
        HashMap<String, String> data = new HashMap<String, String>();
        mAdapter = new SMSAdapter(mContext, R.layout.blacklist_sms_list_item, mCursor,
                        data, mRule_type, mBlock_type);
        blacklist.setAdapter(mAdapter);
    }
    
    /**
     * Delete one entry from the block list
     * @param id
     */
    private void deleteSMS(int id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String table = DatabaseHelper.BLOCK_TABLE_NAME[mBlock_type];
        // Matches the single row whose id the adapter stored on the pressed view. The id is an
        // int, so concatenation yields a plain numeric clause.
        String where = DatabaseHelper.PHONE_COLUMN_NAME[0] + "=" + id;
        db.delete(table, where, null);
        db.close();
    }
    
    /**
     * Removes the rules for the number, with and without the "+86" prefix.
     * @return number of deleted rules
     */
    private int removeRule(int rule_type, String number) {
        // A database of its own: closing it below leaves mDB, under the list's cursor, open.
        SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
        String table = DatabaseHelper.RULE_TABLE_NAME[mRule_type];
        String where = DatabaseHelper.RULE_COLUMN_NAME[1] + " = 0 and "
                + DatabaseHelper.RULE_COLUMN_NAME[2] + " = ?";
        // Removes only rules whose RULE_COLUMN_NAME[1] is 0, first for the number as given, for
        // example 5551234.
        int count = db.delete(table, where, new String[] { number });
        where = DatabaseHelper.RULE_COLUMN_NAME[1] + " = 0 and "
                + DatabaseHelper.RULE_COLUMN_NAME[2] + " = ?";
        // Then removes them again with '+86' prepended, for example +865551234; the returned count
        // is the sum of both deletes.
        count += db.delete(table, where, new String[] { "+86" + number });
        db.close();
        
        return count;
    }
    
    private void addToAllowList(String number) {
        ContactsControl cc = new ContactsControl(mContext);
        String cName = "";
        ContentResolver cResolver = mContext.getContentResolver();
        String where = cc.COLUMN_PHONE_NUMBER + "==?";
        // Exact match on the contacts phone column. A null cursor or no matching row leaves the
        // name empty.
        Cursor phoneCursor = cResolver.query(cc.CONTACTS_PHONE_URI, null,
                where, new String[] { number }, null);
        if (phoneCursor != null) {
            // Only the first matching contact's name is used.
            if (phoneCursor.moveToNext()) {
                int nameIndex = phoneCursor.getColumnIndex(cc.COLUMN_PHONE_NAME);
                cName = phoneCursor.getString(nameIndex);
            }
            phoneCursor.close();
        }
        
        // The rule is inserted even when no contact name was found, with an empty name.
        DatabaseTools.insertRule(mContext, 3, 0, number, cName);
    }
    
    private void callBack(String number) {
        // An empty address places no call.
        if (!"".equals(number)) {
            // ACTION_CALL places the call directly instead of opening the dialer.
            Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + number));
            startActivity(myIntentDial);
        }
    }
    
    /**
     * 向该短信发回短信
     * @param number 短信地址
     */
    private void replyBySMS(String number) {
        // 获取当前系统版本号
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        // 向该短信发回短信
        Intent intent;
        Uri smsToUri;
        // From API level 7 on, the URI is 'smsto:' followed directly by the number.
        if (sdkVersion >= SDK_VERSION_2_1) {
            smsToUri = Uri.parse(URI_SMS_TO_21 + number);
        } else {
            smsToUri = Uri.parse(URI_SMS_TO_16 + number);
        }
        intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // Opens the message composer addressed to the number with an empty body.
        intent.putExtra(KEY_SMS_BODY, "");
        startActivity(intent);
    }
}
