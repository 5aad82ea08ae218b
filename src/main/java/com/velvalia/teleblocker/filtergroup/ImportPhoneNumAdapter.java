/*
 * Binds cursor rows of contacts, call-log entries or SMS messages into checkable import rows,
 * choosing columns by the import kind chooseEvent (1, 2 or 3). The public mIsChecked array holds
 * one checked flag per cursor position; the hosting activity toggles it and reads it back when
 * importing, and bindView draws the check image from it. A row shows the name on top with the
 * number below when a name is known, and otherwise the number alone on top. For SMS rows the name
 * is looked up in the contacts map given to the constructor.
 */
package com.velvalia.teleblocker.filtergroup;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvalia.teleblocker.ContactsControl;
import com.velvalia.teleblocker.R;

import java.util.Map;

public class ImportPhoneNumAdapter extends SimpleCursorAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    //记录电话号码
    private String mPhone;
    //记录名称
    private String mName;
    // 自定义库中联系人类
    private ContactsControl mContactsControl;
    //当前类型
    private int mChoosEvent;
    /**
     * Country-code string from resources, used to try an SMS address both with and without that
     * prefix.
     */
    private String mStrCountryCode;
    //联系人的电话和姓名集合
    private Map<String,String> mapPhoneNum;

    private final String TAG = "BlackListViewAdapter";
    //为了记录整张List中CheckBox的选中状态
    public boolean [] mIsChecked;
  
    private class ViewHolder {
        TextView mLabelName;
        TextView mLabelPhone;
        ImageView mImageCheck;
        ImageView mImageType;
        
    }

    public ImportPhoneNumAdapter(Context context,
        Cursor c,
        int layoutResource,
        int chooseEvent,
        Map<String, String> mapContactsData,
        boolean [] oldChecked) {
    
        // Empty from/to arrays mean SimpleCursorAdapter maps no columns itself; bindView fills
        // every view.
        super(context, layoutResource, c, new String[]{}, new int[]{});
        mInflater = LayoutInflater.from(context);
        mContext = context;
        
        mStrCountryCode = mContext.getString(R.string.sms_country_code);
        
        mChoosEvent = chooseEvent;
        mContactsControl = new ContactsControl(mContext);
        // The cursor must not be null here, since its row count sizes the check array.
        mIsChecked = new boolean [c.getCount()];
        //之前的选择
        if(oldChecked != null){
            
            // Old checks are copied to the end of the new array, so rows added at the front start
            // unchecked; for example, old length 3 and new length 5 copy old[0..2] into new[2..4].
            // When the old array is longer, every old check is dropped.
            int oldLength = oldChecked.length;
            int newLength = mIsChecked.length;
            if(oldLength <= newLength){
                
                for(int i = 0;i < oldLength;i++){
                    
                    mIsChecked[newLength-oldLength+i] = oldChecked[i];
                }
            }
        }
        
        mapPhoneNum = mapContactsData;
        
    }

    @Override
    public void bindView(View view,
        Context context,
        Cursor cursor) {
    
        // A new holder is built on each bind and not stored; it only groups the view lookups for
        // this call.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mLabelName = (TextView)view.findViewById(R.id.id_filter_group_label_import_name);
        viewHolder.mLabelPhone = (TextView)view.findViewById(R.id.id_filter_group_label_import_phone);
        // The name label starts empty and the phone label hidden on every bind because row views
        // are recycled. The phone label is shown only when both a name and a number exist.
        viewHolder.mLabelName.setText("");
        viewHolder.mLabelPhone.setVisibility(View.INVISIBLE);
        viewHolder.mImageCheck = (ImageView)view.findViewById(R.id.id_filter_group_import_image_check_box);
        viewHolder.mImageType = (ImageView)view.findViewById(R.id.id_filter_group_import_image_call_type);
        
        // The cursor position indexes mIsChecked. The cursor requeries itself when its rows
        // change; rows it gained start unchecked at the front, as in the constructor.
        int position = cursor.getPosition();
        if (mIsChecked.length < cursor.getCount()) {
            boolean[] isChecked = new boolean[cursor.getCount()];
            // For example, 4 flags and a count of 6 copy the flags into indices 2 to 5, leaving 0
            // and 1 unchecked.
            System.arraycopy(mIsChecked, 0, isChecked, isChecked.length - mIsChecked.length, mIsChecked.length);
            mIsChecked = isChecked;
        }
        if (mIsChecked[position]) {
            
            viewHolder.mImageCheck.setImageResource(R.drawable.btn_check_on);
           
        } else {
            
            viewHolder.mImageCheck.setImageResource(R.drawable.btn_check_off);
        }
        //联系人
        if (1 == mChoosEvent) {
            
            // mPhone and mName are fields overwritten on each bind and hold only the row being
            // drawn.
            mPhone = cursor.getString(cursor.getColumnIndex(mContactsControl.COLUMN_PHONE_NUMBER));
            mName = cursor.getString(cursor.getColumnIndex(mContactsControl.COLUMN_PHONE_NAME));
            // A null or empty number leaves the name label empty.
            if (null != mPhone && !"".equals(mPhone)) {
                
                if (null != mName && !"".equals(mName)) {
                    
                    viewHolder.mLabelPhone.setVisibility(View.VISIBLE);
                    viewHolder.mLabelName.setText(mName);
                    viewHolder.mLabelPhone.setText(mPhone);
                    
                } else {
                  
                    viewHolder.mLabelName.setText(mPhone);
                   
                }
            }
            //通话记录
        } else if (2 == mChoosEvent) {
            
            mName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            mPhone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        
                // Only call-log rows make the type icon visible; an incoming, missed or outgoing
                // type sets its image, and any other type keeps whatever image the recycled view
                // had.
                viewHolder.mImageType.setVisibility(View.VISIBLE);
                if (CallLog.Calls.INCOMING_TYPE == type) {
                    
                    //来电
                    viewHolder.mImageType.setImageResource(android.R.drawable.sym_call_incoming);
                    
                }else if(CallLog.Calls.MISSED_TYPE == type){
                    
                    //未接
                    viewHolder.mImageType.setImageResource(android.R.drawable.sym_call_missed);
                    
                }else if(CallLog.Calls.OUTGOING_TYPE == type){
                    
                    //拨出
                    viewHolder.mImageType.setImageResource(android.R.drawable.sym_call_outgoing);
                    
                }
        
            if (null != mPhone && !"".equals(mPhone)) {
                
                if (null != mName && !"".equals(mName)) {
                    
                    viewHolder.mLabelPhone.setVisibility(View.VISIBLE);
                    viewHolder.mLabelName.setText(mName);
                    viewHolder.mLabelPhone.setText(mPhone);
                    
                } else {
                    
                    viewHolder.mLabelName.setText(mPhone);
                    
                }
                
            }
            
            //短信
        } else if (3 == mChoosEvent) {
            
            mPhone = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            
            if (null != mPhone && !"".equals(mPhone)) {
                
                // An address containing the country code is also tried with that many leading
                // characters removed; one without it is also tried with the code put in front. The
                // labels show the address as stored.
                if (mPhone.contains(mStrCountryCode)) {
                    
                    mName = mapPhoneNum.get(mPhone);
                    if(mName == null || "".equals(mName)){
                        
                        String tempNumber = mPhone.substring(mStrCountryCode.length());
                        mName = mapPhoneNum.get(tempNumber);
                        
                    }
                } else {
                    
                    mName = mapPhoneNum.get(mPhone);
                    if(mName == null || "".equals(mName)){
                        
                        String tempNumber = mStrCountryCode + mPhone;
                        mName = mapPhoneNum.get(tempNumber);
                    }
                }
                
                if (null != mName && !"".equals(mName)) {
                    
                    viewHolder.mLabelPhone.setVisibility(View.VISIBLE);
                    viewHolder.mLabelName.setText(mName);
                    viewHolder.mLabelPhone.setText(mPhone);
                    
                } else {
                    
                    viewHolder.mLabelName.setText(mPhone);
                    
                }
                
            }
            
            //关键字
        } else if (0 == mChoosEvent) {
            

          }
        
    }
    
    /**
     * Returns the live array, not a copy, so changes by the caller affect what the rows show.
     */
    public boolean[] getIsCheckedArray(){
        
        return this.mIsChecked;
        
    }
    
}
