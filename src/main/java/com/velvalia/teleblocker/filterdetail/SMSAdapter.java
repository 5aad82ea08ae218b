/*
 * Binds each row of a blocked-message cursor into a list item showing an icon, the sender, a
 * location, the message body and a time or date. bindView reads columns by position: 0 is the id,
 * 1 the address, 2 the location, 3 the date in milliseconds and 6 the body, so the cursor must
 * keep that column order. The sender's name comes from the shared DatabaseTools.mContactsData map.
 * The address is tried as stored, then with the country-code prefix removed or added. The row id
 * and the raw address are stored as view tags for the list's click handlers to read back.
 */
package com.velvalia.teleblocker.filterdetail;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SMSAdapter extends SimpleCursorAdapter {
    
    private Context mContext;
    /**
     * Prefix from the sms_country_code resource, used to try the address with and without it when
     * looking up a contact name.
     */
    private String  mStrCountryCode;
    
    private class ViewHolder {
        ImageView icon;
        TextView  name;
        TextView  location;
        TextView  content;
        TextView  date;
    }
    

    public SMSAdapter(Context context, int layout, Cursor c,
            HashMap<String, String> names, int rule_type, int block_type) {
        // The from/to mappings are empty because super.bindView has nothing to map; every view is
        // filled by hand in bindView.
        super(context, layout, c, new String[]{ }, new int[]{ });
        mContext = context;
        
        mStrCountryCode = mContext.getString(R.string.sms_country_code);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        
        ViewHolder holder = new ViewHolder();
        holder.icon     = (ImageView)view.findViewById(R.id.id_sms_item_icon);
        holder.name     = (TextView)view.findViewById(R.id.id_sms_item_name);
        holder.location = (TextView)view.findViewById(R.id.id_sms_item_location);
        holder.content  = (TextView)view.findViewById(R.id.id_sms_item_content);
        holder.date     = (TextView)view.findViewById(R.id.id_sms_item_date);
        
        int    _id       = cursor.getInt(0);
        String address   = cursor.getString(1);
        String location  = cursor.getString(2);
        long   sms_date  = cursor.getLong(3);
        String body      = cursor.getString(6); 
        
        // The row id is kept on the view so click handlers can find the database row without the
        // cursor.
        view.setTag(new Integer(_id));
        
        holder.icon.setImageResource(R.drawable.sym_action_email);
        
        String contactsName = "";
        contactsName = DatabaseTools.mContactsData.get(address);
        if (contactsName == null || "".equals(contactsName)) {
            // When the prefix appears, that many characters are cut from the front; otherwise the
            // prefix is prepended. A contact saved in either form can then match.
            if (address.contains(mStrCountryCode)) {
                String addressTemp = address.substring(mStrCountryCode.length());
                contactsName = DatabaseTools.mContactsData.get(addressTemp);
                if (contactsName != null && !"".equals(contactsName)) {
                    holder.name.setText(contactsName);
                } else {
                    holder.name.setText(address);
                }
            } else {
                String addressTemp = mStrCountryCode + address;
                contactsName = DatabaseTools.mContactsData.get(addressTemp);
                if (contactsName != null && !"".equals(contactsName)) {
                    holder.name.setText(contactsName);
                } else {
                    holder.name.setText(address);
                }
            }
        } else {
            holder.name.setText(contactsName);
        }
        
        // The raw address is stored rather than the shown name, so the call and reply actions get
        // the number even when a contact name is displayed.
        holder.name.setTag(address);
        
        holder.location.setText(location);
        
        holder.content.setText(body);
        
        Date date = new Date(sms_date);     
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        // Messages 24 hours (86,400,000 ms) old or more use the date_format resource. Newer ones,
        // and any with a future timestamp, show only hours and minutes: a message 3 hours old
        // shows like 14:05.
        if ((System.currentTimeMillis() - sms_date) >= (1000 * 60 * 60 * 24)) {
            fmt = new SimpleDateFormat(mContext.getString(R.string.date_format));
        }
        String time = fmt.format(date);        
        holder.date.setText(time);
    }
}
