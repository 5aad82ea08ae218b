/*
 * Lets the user pick keywords, contacts, call-log numbers or SMS senders and adds the picked items
 * as rules to a target group. onCreate reads the import kind (chooseEvent) and the group (keyRule)
 * from the intent, then fills the list with either ImportKeyWordAdapter over the KeyWords.txt
 * asset or ImportPhoneNumAdapter over a cursor. List taps and the select-all and invert buttons
 * change the adapter's mIsChecked array, whose index matches the row and cursor position. The
 * confirm button turns the checked entries into rules through DatabaseTools.insertRule and closes
 * the screen. A receiver rebuilds the cursor adapter on the app's CALL_LOG_CHANGE broadcast, and
 * onDestroy unregisters it and closes the cursor.
 */
package com.velvalia.teleblocker.filtergroup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.velvalia.teleblocker.ContactsControl;
import com.velvalia.teleblocker.R;
import com.velvalia.teleblocker.database.DatabaseTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImportPhoneNumActivity extends Activity implements OnClickListener {
   
    private ListView mListViewNum;
    
    //mChoosEvent=0时对应导入关键字，否则对应导入号码
    private int mChoosEvent, mRule_type;
    /**
     * Cursor for import kinds 1 to 3; it stays null for keywords and is closed in onDestroy.
     */
    private Cursor mCursor;
    private ImportPhoneNumAdapter mImportAdapter;
    private Context mContext;
    private ImportKeyWordAdapter mKeywordsAdapter;
    private String mStrCountryCode;
    private String[] mKeyWords;
    private final String TAG = "ImportPhoneNumActivity";
    /**
     * Replaces the cursor adapter when the app's CALL_LOG_CHANGE broadcast arrives, so the list
     * reflects the changed rows.
     */
    private BroadcastReceiver callLogChangeReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The key-word list (mChoosEvent 0) has no cursor and is left as it is.
            if ("com.velvalia.teleblocker.CALL_LOG_CHANGE".equals(action) && 0 != mChoosEvent) {
                                //监听通话记录改变，如果有就显示
                if(null != mImportAdapter){
                	// The current checks are copied and handed to the new adapter, which lines
                	// them up with the end of its rows; if the old array is longer than the new
                	// row count, all checks are dropped.
                	boolean[] isChecked = new boolean[mImportAdapter.mIsChecked.length];
                	System.arraycopy(mImportAdapter.mIsChecked, 0, isChecked, 0, isChecked.length);
                	if (null != mCursor) {
					
						mImportAdapter = new ImportPhoneNumAdapter(mContext, mCursor,
									R.layout.filter_group_import_phone_num_item,
									mChoosEvent, DatabaseTools.mContactsData, isChecked);
					} else {
						
						finish();
					}
                }else{
                	
                	if (null != mCursor) {
                			
                		mImportAdapter = new ImportPhoneNumAdapter(mContext, mCursor,
								R.layout.filter_group_import_phone_num_item,
								mChoosEvent, DatabaseTools.mContactsData, null);
                	} else {
					
                		finish();
                	}
                }
               mListViewNum.setAdapter(mImportAdapter);
            }
        }
      };
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.filter_group_import_phone_num);
        
        mContext = this;
        
        mStrCountryCode = mContext.getString(R.string.sms_country_code);
        
        IntentFilter filter = new IntentFilter("com.velvalia.teleblocker.CALL_LOG_CHANGE");
        // The receiver is registered before the extras are read and stays registered until
        // onDestroy, which must unregister it.
        this.registerReceiver(callLogChangeReceiver, filter);
        
        //获得导入类型
        mChoosEvent = getIntent().getIntExtra("chooseEvent", -1);
        //获得导入的目标组名
        mRule_type = getIntent().getIntExtra("keyRule", -1);
        //如果获取不到该信息，关闭该activity
        if (0 > mRule_type || 0 > mChoosEvent)
        {
            finish();
        }
        else if(0 == mChoosEvent){
            mKeyWords = getKeyWords();
        }
        
        mListViewNum = (ListView)findViewById(R.id.id_import_list_view);
        // Kinds 1, 2 and 3 open a cursor over contacts (through ContactsControl), the call log and
        // the SMS inbox; kind 0 and unknown kinds leave mCursor null.
        if (1 == mChoosEvent) {//联系人
					
						ContactsControl mContactsControl = new ContactsControl(mContext);
						mCursor = mContactsControl.getAllNumbers();
						
				} else if (2 == mChoosEvent) {//通话记录
					
						// Newest calls come first, so rows added later appear at the front, which
						// is where ImportPhoneNumAdapter keeps new rows unchecked.
						String sortOrder = "date desc";
						mCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
								null, null, null, sortOrder);
						
				} else if (3 == mChoosEvent) {//短信
					
						mCursor = mContext.getContentResolver().query(
								Uri.parse("content://sms/inbox"), null, null, null, null);
						
				}
        
        if (0 == mChoosEvent) {
            
            mKeywordsAdapter = new ImportKeyWordAdapter(mContext, mKeyWords);
            mListViewNum.setAdapter(mKeywordsAdapter);
            
        } else if (null != mCursor) {
            
            mImportAdapter = new ImportPhoneNumAdapter(mContext, mCursor,
                        R.layout.filter_group_import_phone_num_item,
                        mChoosEvent, DatabaseTools.mContactsData, null);
            mListViewNum.setAdapter(mImportAdapter);
            
        } else {
            
            // With no cursor for a number import, including when the extras were missing, the
            // activity finishes.
            finish();
            
        }
        
        // A tap flips the checked entry at the tapped position and redraws the list; position is
        // the same index the adapters use for mIsChecked.
        mListViewNum.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View item,
                    int position,
                    long id) {
              //选中CheckBox,更新operation
                if (0 == mChoosEvent){
                    mKeywordsAdapter.mIsChecked[position] = !mKeywordsAdapter.mIsChecked[position];
                    mKeywordsAdapter.notifyDataSetChanged();
                        
                }else{
                    mImportAdapter.mIsChecked[position] = !mImportAdapter.mIsChecked[position];
                    mImportAdapter.notifyDataSetChanged();
              }
               
            }
            
        });
        
        Button mBtnImportConfirm = (Button)findViewById(R.id.id_import_btn_confirm);
        mBtnImportConfirm.setOnClickListener(this);
        Button mBtnImportSelectAll = (Button)findViewById(R.id.id_import_btn_select_all);
        mBtnImportSelectAll.setOnClickListener(this);
        Button mBtnImportAntiSelection = (Button)findViewById(R.id.id_import_btn_anti_selection);
        mBtnImportAntiSelection.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        //解注册
        unregisterReceiver(callLogChangeReceiver);
        // The cursor is closed here rather than when the adapter is replaced, because every
        // adapter the receiver builds shares this same cursor.
        if (null != mCursor) {
            mCursor.close();
        }
        
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        // Confirm writes every checked entry to the group given by keyRule, then closes the
        // activity even if nothing was checked.
        case R.id.id_import_btn_confirm://确定
            
            if (0 == mChoosEvent) {
                
               insertKeyWords(mRule_type);
                    
                } else {
                    
               insertNumber(mRule_type);
                    
                }
          
            this.finish();
            break;
            
        case R.id.id_import_btn_select_all://全选
            // Select all and invert only rewrite the adapter's check array; nothing is written to
            // the database until confirm.
            if (0 == mChoosEvent){
                
                for(int i = 0;i < mKeywordsAdapter.mIsChecked.length;i++){
                    
                    mKeywordsAdapter.mIsChecked[i] = true;
                    
                }
                mKeywordsAdapter.notifyDataSetChanged();
                
            }else{
                
            for(int i = 0;i < mImportAdapter.mIsChecked.length;i++){
                
                mImportAdapter.mIsChecked[i] = true;
                
            }
            mImportAdapter.notifyDataSetChanged();
            
        }
            break;
            
        case R.id.id_import_btn_anti_selection://反选
            
            if (0 == mChoosEvent){
                
                for(int i = 0;i < mKeywordsAdapter.mIsChecked.length;i++){
                    
                    mKeywordsAdapter.mIsChecked[i] = !mKeywordsAdapter.mIsChecked[i];
                }
                
                mKeywordsAdapter.notifyDataSetChanged();
                
            } else {
                
            for(int i = 0;i < mImportAdapter.mIsChecked.length;i++){
                
                mImportAdapter.mIsChecked[i] = !mImportAdapter.mIsChecked[i];
            }
            
            mImportAdapter.notifyDataSetChanged();
                
            }
            break;
                
        default:
            break;

        }
    }
    
    /**
     * Walks the cursor from position 0 while moveToPosition succeeds, so cursor position i matches
     * mIsChecked[i]; each checked row becomes one rule of type 0 holding the number and the name
     * found for it.
     */
    private void insertNumber(int rule_type) {
        
      for (int i = 0; null != mCursor && true == mCursor.moveToPosition(i); i++) {
            
            if (true == mImportAdapter.mIsChecked[i]) {
                
                int type = -1;
                String content = "";
                String name = "";
                if (1 == mChoosEvent) {//联系人

                    type = 0;
                    // Contacts rows read number and name from the column names that
                    // ContactsControl defines.
                    ContactsControl mContactsControl = new ContactsControl(mContext);
                    content = mCursor.getString(mCursor.getColumnIndex(mContactsControl.COLUMN_PHONE_NUMBER));
                    name = mCursor.getString(mCursor.getColumnIndex(mContactsControl.COLUMN_PHONE_NAME)); 

                    
                } else if (2 == mChoosEvent) {//通话记录

                    type = 0;
                    content = mCursor.getString(mCursor.getColumnIndexOrThrow("number"));
                    name = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                                       
                } else if (3 == mChoosEvent) {//短信

                    type = 0;
                    content = mCursor.getString(mCursor.getColumnIndexOrThrow("address"));
					
                    // SMS rows carry only an address, so the name comes from the contacts map. It
                    // is tried with the address as stored and then with the country code removed
                    // or added; when neither key is found the name passed on is null.
                    if (content.contains(mStrCountryCode)) {
                        
                        name = DatabaseTools.mContactsData.get(content);
                        if(name == null || "".equals(name)){
                            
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
                }

                DatabaseTools.insertRule(mContext, rule_type, type, content, name);
                
            }
            
        }
        
    }
    
    /**
     * Joins every checked keyword into one comma-separated string and stores it as a single rule
     * of type 1. For example, checked "a" and "b" build "a,b,", and the trailing comma is cut to
     * store "a,b"; with nothing checked the string is empty and no rule is inserted.
     */
    private void insertKeyWords(int rule_type) {
        
        StringBuffer sbKeyWords = new StringBuffer();
        for(int i = 0;i < mKeywordsAdapter.mIsChecked.length;i++){
            
            if(true == mKeywordsAdapter.mIsChecked[i]){
                
                sbKeyWords.append(mKeyWords[i]).append(",");
            }
            
        }
        
        int type = 1;
        String strKeyWord = sbKeyWords.toString();
        if(1 <= strKeyWord.length()){
        	
        	DatabaseTools.insertRule(mContext, rule_type, type, strKeyWord.substring(0, strKeyWord.length()-1), "");
        }
        
    }
    
    /**
     * Reads the KeyWords.txt asset and splits it on commas. Lines are joined with no separator, so
     * lines "a,b" and ",c" yield "a", "b", "c", while "ab" followed by "c,d" yields "abc" and "d".
     * On an IOException it returns null.
     */
    private String[] getKeyWords() {
        
        AssetManager am = mContext.getResources().getAssets();
        InputStream in;
        
        String[] fileArray = null;
        try {
            in = am.open("KeyWords.txt");
            InputStreamReader is = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(is);
            StringBuffer sbWords = new StringBuffer();
            String tempStr = "";
            // tempStr starts as an empty string so the loop runs once; appending it adds nothing,
            // and the loop ends when readLine returns null at end of file.
            while(null != tempStr){
                
                sbWords.append(tempStr);
                tempStr = br.readLine();
                
            }
            fileArray = sbWords.toString().split(",");
            br.close();
            is.close();
            in.close();
            
        } catch (IOException e) {
            
            e.printStackTrace();
            return null;
        }
        
        return fileArray;
    }    
    
}
