/*
 * Binds each block-list cursor row into a row view, choosing the icon and two labels by rule type.
 * Type 0 rows are phone numbers. Each is looked up in the shared contacts map
 * DatabaseTools.mContactsData, first as stored and then with the country-code string taken off or
 * put on, so a contact saved in either form still shows its name. Type 1 rows show a keyword and
 * type 2 rows a location, each with a fixed caption in the second label; other types leave the row
 * as it was.
 */
package com.velvalia.teleblocker.filtergroup;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseTools;

public class BlackListAdapter extends SimpleCursorAdapter {

    private Context mContext;
    private final String TAG = "BlackListViewAdapter";
    private String mStrCountryCode;
    private class ViewHolder {
        ImageView mImageType;
        TextView mName;
        TextView mPhone;
    }
    public BlackListAdapter(Context context,
            Cursor c,
            int layoutResource) {
        // Empty from/to arrays mean SimpleCursorAdapter maps no columns itself; bindView fills
        // every view.
        super(context, layoutResource, c, new String[]{}, new int[]{});

        mContext = context;
        mStrCountryCode = mContext.getString(R.string.sms_country_code);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImageType = (ImageView)view.findViewById(R.id.id_filter_group_image_black_type);
        viewHolder.mName = (TextView)view.findViewById(R.id.id_filter_group_label_black_name);
        viewHolder.mPhone = (TextView)view.findViewById(R.id.id_filter_group_label_black_phone);

        String name;
        // 第1列为规则类型，第2列为规则内容
        int type = cursor.getInt(1);
        String content = cursor.getString(2);
        // The rule type is kept as the row view's tag, where code holding the view can read it
        // without the cursor.
        view.setTag(type);

        if(type == 0){
            if (content.contains(mStrCountryCode)) {
                
                name = DatabaseTools.mContactsData.get(content);
                if(name == null || "".equals(name)){
									
                    // Drops as many leading characters as the country code has; for example, a
                    // 3-character code and a 14-character entry leave the last 11 characters for
                    // the second lookup.
                    String tempNumber = content.substring(mStrCountryCode.length());
                    name = DatabaseTools.mContactsData.get(tempNumber);
                    
                }
                
            } else {
                
                name = DatabaseTools.mContactsData.get(content);
                if(name == null || "".equals(name)){
                    
                    String tempNumber = mStrCountryCode + content;
                    name = DatabaseTools.mContactsData.get(tempNumber);
                    
                }
                
            }
            viewHolder.mImageType.setImageResource(R.drawable.number);
            // With a name, the name goes on top and the number below; without one, the number
            // takes the top label and the bottom label is cleared.
            if (null != name && !"".equals(name)) {
                
                viewHolder.mName.setText(name);
                viewHolder.mPhone.setText(content);
                
            } else {
              
                viewHolder.mName.setText(content);
                viewHolder.mPhone.setText("");
               
            }
            
        }else if(1 == type){
            //type类型可为关键字或位置匹配，识别图标和name设为关键字
                viewHolder.mImageType.setImageResource(R.drawable.message);
                viewHolder.mName.setText(content);
                viewHolder.mPhone.setText(R.string.black_list_adapter_key_words);
        } else if(2 == type){
            viewHolder.mImageType.setImageResource(R.drawable.location);
            viewHolder.mName.setText(content);
            viewHolder.mPhone.setText(R.string.black_list_adapter_location);
        }
    }
}
