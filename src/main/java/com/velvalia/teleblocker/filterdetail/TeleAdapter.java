/*
 * Binds each row of a blocked-call cursor into a list item showing a call icon, caller name,
 * number, location and a time or date. bindView reads columns by position: 0 is the id, 1 the
 * address, 2 the location and 3 the call time in milliseconds. The caller's name comes from
 * DatabaseTools.mContactsData. The address is tried as stored, then with the country-code prefix
 * removed or added. The row id and raw address are stored as view tags for the list's click
 * handlers.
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

public class TeleAdapter extends SimpleCursorAdapter {
    
    private Context     mContext;
    private String      mStrCountryCode;
    
    private class ViewHolder {
        ImageView icon;
        TextView  name;
        TextView  location;
        TextView  number;
        TextView  date;
    }

    public TeleAdapter(Context context, int layout, Cursor c,
            HashMap<String, String> names, int rule_type, int block_type) {
        // The mappings are empty because every view is filled by hand in bindView.
        super(context, layout, c, new String[]{ }, new int[]{ });
        mContext = context;
        mStrCountryCode = mContext.getString(R.string.sms_country_code);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        
        ViewHolder holder = new ViewHolder();
        holder.icon     = (ImageView)view.findViewById(R.id.id_tele_item_icon);
        holder.name     = (TextView)view.findViewById(R.id.id_tele_item_name);
        holder.location = (TextView)view.findViewById(R.id.id_tele_item_location);
        holder.number   = (TextView)view.findViewById(R.id.id_tele_item_number);
        holder.date     = (TextView)view.findViewById(R.id.id_tele_item_date);
        
        int    _id       = cursor.getInt(0);
        String address   = cursor.getString(1);
        String location  = cursor.getString(2);
        long   call_date = cursor.getLong(3);
        
        // The row id is kept on the view for the list's click handlers.
        view.setTag(new Integer(_id));

        holder.icon.setImageResource(R.drawable.sym_action_call);
        
        String contactsName = "";
        contactsName = DatabaseTools.mContactsData.get(address);
        if (contactsName == null || "".equals(contactsName)) {
            // When the prefix appears, that many characters are cut from the front; otherwise it
            // is prepended. Contacts saved in either form can then match.
            if (address.contains(mStrCountryCode)) {
                String addressTemp = address.substring(mStrCountryCode.length());
                contactsName = DatabaseTools.mContactsData.get(addressTemp);
                if (contactsName != null && !"".equals(contactsName)) {
                    holder.name.setText(contactsName);
                    holder.number.setText(address);
                } else {
                    // With no contact name, the address goes into the name view and the number
                    // view is blanked, so the number is not shown twice.
                    holder.name.setText(address);
                    holder.number.setText("");
                }
            } else {
                String addressTemp = mStrCountryCode + address;
                contactsName = DatabaseTools.mContactsData.get(addressTemp);
                if (contactsName != null && !"".equals(contactsName)) {
                    holder.name.setText(contactsName);
                    holder.number.setText(address);
                } else {
                    holder.name.setText(address);
                    holder.number.setText("");
                }
            }
        } else {
            holder.name.setText(contactsName);
            holder.number.setText(address);
        }
        
        // The raw address is stored rather than the displayed name, for the actions that need the
        // number.
        holder.name.setTag(address);
        
        holder.location.setText(location);
        
        Date date = new Date(call_date);     
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        // Calls 24 hours (86,400,000 ms) old or more use the date_format resource. Newer ones show
        // only hours and minutes, for example 09:30.
        if ((System.currentTimeMillis() - call_date) >= (1000 * 60 * 60 * 24)) {
            fmt = new SimpleDateFormat(mContext.getString(R.string.date_format));
        }
        String time = fmt.format(date);        
        holder.date.setText(time);
    }

}
