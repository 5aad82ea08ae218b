/*
 * Shows one blocked message in full: sender, date and time, and body. The SMS_ID and Block_Type
 * extras from SMSDetailActivity select the row and its table, and a missing extra closes the
 * screen at once. The row is read by column position: 1 is the address, 3 the date in
 * milliseconds, 6 the body and 7 the remarks. The cursor and database are closed before onCreate
 * returns.
 */
package com.velvalia.teleblocker.filterdetail;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSReadActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_read_view);
        
        int id = getIntent().getIntExtra("SMS_ID", -1);
        int block_type = getIntent().getIntExtra("Block_Type", -1);
        if (id < 0 || block_type < 0) {
            finish();
            return;
        }
        
        String[] lables = getResources().getStringArray(R.array.read_sms_lable);
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = DatabaseHelper.BLOCK_TABLE_NAME[block_type];
        // The id is an int, so concatenating it keeps the clause numeric.
        String where = DatabaseHelper.SMS_COLUMN_NAME[0] + " = " + id;
        Cursor cursor = db.query(table, null, where, null, null, null, null);
        if (cursor != null) {
            // If no row matches, for example because it was deleted, the views are left unfilled.
            if (cursor.moveToNext()) {
                String name = cursor.getString(1);
                long dateVal = cursor.getLong(3);
                String content = cursor.getString(6);
                String remarks = cursor.getString(7);
                Date date = new Date(dateVal);
                // Uses the full date and time from the date_time_format resource, unlike the
                // list's hour-and-minute format for recent items.
                SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.date_time_format));
                String dateString = fmt.format(date);
                
                TextView nameLable = (TextView)findViewById(R.id.id_sms_read_name);
                TextView nameView = (TextView)findViewById(R.id.id_sms_read_name_content);
                TextView dateLable = (TextView)findViewById(R.id.id_sms_read_date);
                TextView dateView = (TextView)findViewById(R.id.id_sms_read_date_content);
                TextView contentLable = (TextView)findViewById(R.id.id_sms_read_tips);
                TextView contentView = (TextView)findViewById(R.id.id_sms_read_content);
                
                nameLable.setText(lables[0]);
                dateLable.setText(lables[1]);
                contentLable.setText(lables[2]);
                
                // Non-empty remarks replace the stored address as the displayed name.
                if (remarks == null || "".equals(remarks)) {
                    nameView.setText(name);
                } else {
                    nameView.setText(remarks);
                }
                dateView.setText(dateString);
                contentView.setText(content);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
    }

}
