/*
 * Runs in the background, watches incoming calls and SMS, decides from the saved settings and rule
 * tables whether to block each one, and records every block. onCreate registers two broadcast
 * receivers and two database observers, and onDestroy removes them. A ringing call goes through
 * doRinging, checkPhoneSettingBlock and endPhoneAidl, then it is logged, counted, notified and
 * broadcast. Messages take the parallel path and are stopped with abortBroadcast. The check
 * methods set the shared field mBlockType as a side effect, and the caller reads it right after
 * for the database insert, so the check must run before the insert.
 */
package com.velvalia.teleblocker;

import static com.velvalia.teleblocker.TeleBlockerConstants.BLACK_LIST_SMS;
import static com.velvalia.teleblocker.TeleBlockerConstants.BLACK_LIST_TEL;
import static com.velvalia.teleblocker.TeleBlockerConstants.BLACK_LIST_TEL_SMS;
import static com.velvalia.teleblocker.TeleBlockerConstants.KEY_MESSAGE_SET;
import static com.velvalia.teleblocker.TeleBlockerConstants.KEY_PHONE_SET;
import static com.velvalia.teleblocker.TeleBlockerConstants.RULE_TYPE_LOCATION;
import static com.velvalia.teleblocker.TeleBlockerConstants.RULE_TYPE_SMS;
import static com.velvalia.teleblocker.TeleBlockerConstants.RULE_TYPE_TEL;
import static com.velvalia.teleblocker.TeleBlockerConstants.SHARED_DATA_NAME;
import static com.velvalia.teleblocker.TeleBlockerConstants.WHITE_LIST;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velvalia.teleblocker.database.DatabaseHelper;
import com.velvalia.teleblocker.database.DatabaseTools;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class TeleBlockerService extends Service
{
    private final String TAG = "TeleBlockerService";

    private SharedPreferences mSharedData;

    private static final String CALL_ACTION = "android.intent.action.PHONE_STATE";

    private static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private final String TELEPHONY_BLOCK_ACTION = "com.velvalia.teleblocker.TELE_BLOCK";

    private final String SMS_BLOCK_ACTION = "com.velvalia.teleblocker.SMS_BLOCK";

    /**
     * These counters are static and are never reset here, so they keep counting for as long as the
     * process lives; each one feeds the notification text.
     */
    public static int mBlockPhone = 0;

    public static int mBlockSMS = 0;

    private final String RINGING = "RINGING";

    private final String OFFHOOK = "OFFHOOK";

    private final String IDLE = "IDLE";

    private ContactsChangeObserver mContactsObserver;

    public static final int ID_NOTIFICATION_LAUNCHER = 1;

    private CallLogObserver mObserver;

    private int mPhoneSetting;

    private int mMessageSetting;

    /**
     * A null value means the line has not gone off-hook since the last idle. doOffhook sets it and
     * doIdle clears it.
     */
    private Long mOffhookTime;

    /**
     * Kept because the idle broadcast may carry no number; doIdle then uses the number from the
     * ringing broadcast.
     */
    private String mRingingNumber;

    private Context mContext;

    /**
     * Written only by the check methods, and only on the branches that return true. On other paths
     * it keeps its last value.
     */
    private int mBlockType;

    private static final String MMS_ACTION = "android.provider.Telephony.WAP_PUSH_RECEIVED";

    private static final String MMS_MIME_TYPE = "application/vnd.wap.mms-message";

    private String mStrCountryCode;

    /**
     * Slots 0 to 3 follow the list codes and are reloaded from preferences on every blacklist
     * check.
     */
    private boolean[] mIsEnable = new boolean[4];

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding returns null, so the service is only used in its started form.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = getApplicationContext();
        mSharedData = getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE);
        // Used by SMSReceiver to cut a country prefix off sender addresses before they are matched
        // against the lists.
        mStrCountryCode = mContext.getString(R.string.sms_country_code);
        // 注册第一个短信BroadcastReceiver
        IntentFilter filter = new IntentFilter(SMS_ACTION);
        // SMS_RECEIVED is an ordered broadcast. Priority 20 places this receiver ahead of
        // receivers with lower priority, and abortBroadcast can then keep the message from
        // reaching them.
        filter.setPriority(20);
        registerReceiver(SMSReceiver, filter);

        // 注册第一个通话状态BroadcastReceiver
        IntentFilter phoneFilter = new IntentFilter(CALL_ACTION);
        phoneFilter.setPriority(20);
        registerReceiver(phoneReceiver, phoneFilter);

        // 注册通话记录数据库监视器observer
        mObserver = new CallLogObserver(new Handler(), this);
        // With false, only changes notified for this exact URI are reported, not changes under
        // child URIs.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, mObserver);

        // 注册联系人数据库监视器observer
        ContactsControl cc = new ContactsControl(this);
        mContactsObserver = new ContactsChangeObserver(new Handler(), this);
        getContentResolver().registerContentObserver(cc.CONTACTS_PEOPLE_URI, false, mContactsObserver);
        
        // The same observer is registered for a second URI. The single unregister call in
        // onDestroy removes it from both.
        getContentResolver().registerContentObserver(cc.CONTACTS_PHONE_URI, false, mContactsObserver);

        CreateLocationTask createTask = new CreateLocationTask(this);
        createTask.execute();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // 取消电话状态监听
        unregisterReceiver(phoneReceiver);
        // 取消短信监听
        unregisterReceiver(SMSReceiver);
        // 取消联系人 、通话记录数据库监听
        getContentResolver().unregisterContentObserver(mObserver);
        // Receivers and observers are removed here so that no callback runs after the service has
        // stopped.
        getContentResolver().unregisterContentObserver(mContactsObserver);
    }

    private void doRinging(String number)
    {
        // Re-read on every ring so that a change made in SettingActivity applies to the next call.
        mPhoneSetting = mSharedData.getInt(KEY_PHONE_SET, R.id.id_phone_setting_radio_none);
        boolean isBlock = checkPhoneSettingBlock(mPhoneSetting, number);

        // Because of short-circuit evaluation, hang-up is only tried for calls that should be
        // blocked. Nothing is logged or counted unless endCall reports success.
        if (isBlock && endPhoneAidl(this))// 如果是要拦截的电话就拦截，挂断成功才记录
        {
            // 记录电话信息及拦截日期
            CallLogObserver.BLOCK_NUMBER = number;
            CallLogObserver.BLOCK_DATE = System.currentTimeMillis();
            // The Handler binds to the looper of the thread that runs the receiver, so the delayed
            // clear runs on that same thread.
            Handler handler = new Handler();
            handler.postDelayed(new LogRunable(), 2000);
            // 拦截信息插入数据库及通知界面更新拦截号码
            String area = "";
            ArrayList<String> numbers = DatabaseTools.findNumberArea(this, DatabaseTools.mPhoneData,
                    number);
            // The area is used only when the lookup returns exactly four entries, in which case
            // the third entry is taken. In any other case the area stays empty.
            if (numbers != null && numbers.size() == 4)
            {
                area = numbers.get(2);
            }
            // 获取联系人姓名
            String name = getContactsName(number);
            // mBlockType was set by checkPhoneSettingBlock a few lines above on the path that
            // returned true.
            DatabaseTools.insertBlockPhone(this, mBlockType, number, area, System.currentTimeMillis(), name);
            mBlockPhone++;
            String strNotifyInfo = getString(R.string.service_str_block);
            // The resource text holds %p and %m placeholders. For example, after 3 blocked calls
            // and 1 blocked message, they become "3" and "1".
            strNotifyInfo = strNotifyInfo.replace("%p", String.valueOf(mBlockPhone));
            strNotifyInfo = strNotifyInfo.replace("%m", String.valueOf(mBlockSMS));
            showNotify(strNotifyInfo);
            // 发送电话拦截广播
            Intent intent = new Intent(TELEPHONY_BLOCK_ACTION);
            sendBroadcast(intent);
        }
    }

    /**
     * Resets the markers set in doRinging, so that later call-log changes are not taken for the
     * blocked call.
     */
    class LogRunable implements Runnable
    {
        @Override
        public void run()
        {
            CallLogObserver.BLOCK_NUMBER = null;
            CallLogObserver.BLOCK_DATE = 0;
        }
    }

    private void doOffhook()
    {
        // 记录摘机时间
        mOffhookTime = new Long(System.currentTimeMillis());
    }

    private void doIdle(String number)
    {
        // 有摘机记录时判断是否提示加入黑名单
        if (mOffhookTime != null)
        {
            // 来电号码已知且通话时长在0到5之间时进入提示加入黑名单界面
            int callTime = (int) ((System.currentTimeMillis() - mOffhookTime) / 1000);
            if ((callTime <= 5) && callTime > 0 && number != null)
            {

                boolean isShowTip = true;

                // 查询电话是否属于联系人及黑白名单，如果存在则不进行提示
                // 查找联系人
                ContactsControl cc = new ContactsControl(mContext);
                // This is an exact string comparison, so the same number stored in another format
                // does not count as a match.
                String selection = cc.COLUMN_PHONE_NUMBER + " = ?";
                String[] selectionArgs = new String[] { String.valueOf(number) };
                Cursor phoneCursor = mContext.getContentResolver().query(cc.CONTACTS_PHONE_URI, null, selection,
                        selectionArgs, null);
                if (null != phoneCursor && phoneCursor.moveToNext())
                {
                    isShowTip = false;
                }
                if (phoneCursor != null)
                {
                    phoneCursor.close();
                }
                // 查找数据库中是否存在
                DatabaseHelper dbHelper = new DatabaseHelper(mContext);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Each of the four rule tables is queried on its third rule column. A hit in any
                // table, or in contacts, suppresses the tip.
                String dbSel = DatabaseHelper.RULE_COLUMN_NAME[2] + " = ?";
                Cursor blackAllCursor = db.query(DatabaseHelper.RULE_TABLE_NAME[0], null, dbSel, selectionArgs, null,
                        null, null);
                if (blackAllCursor != null && blackAllCursor.moveToNext())
                {

                    isShowTip = false;
                }
                if (blackAllCursor != null)
                {
                    blackAllCursor.close();
                }
                Cursor blackPhoneCursor = db.query(DatabaseHelper.RULE_TABLE_NAME[1], null, dbSel, selectionArgs,
                        null, null, null);
                if (blackPhoneCursor != null && blackPhoneCursor.moveToNext())
                {

                    isShowTip = false;
                }
                if (blackPhoneCursor != null)
                {
                    blackPhoneCursor.close();
                }

                Cursor blackSmsCursor = db.query(DatabaseHelper.RULE_TABLE_NAME[2], null, dbSel, selectionArgs, null,
                        null, null);

                if (blackSmsCursor != null && blackSmsCursor.moveToNext())
                {
                    isShowTip = false;
                }
                if (blackSmsCursor != null)
                {
                    blackSmsCursor.close();
                }
                Cursor allowCursor = db.query(DatabaseHelper.RULE_TABLE_NAME[3], null, dbSel, selectionArgs, null,
                        null, null);

                if (allowCursor != null && allowCursor.moveToNext())
                {
                    isShowTip = false;
                }
                if (allowCursor != null)
                {
                    allowCursor.close();
                }
                // Closed only after all four queries have run, because every query uses this one
                // handle.
                db.close();
                if (isShowTip)
                {
                    showTips(number);
                }
            }
            // Cleared whether or not the tip was shown, so an idle event that follows no off-hook
            // does nothing.
            mOffhookTime = null;
        }
    }

    /**
     * 显示提示界面
     */
    private void showTips(String number)
    {
        Intent intent = new Intent(mContext, BlacklistAddActivity.class);
        // NEW_TASK is required because the service context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // BlacklistAddActivity must read the number under this exact extra key.
        intent.putExtra("Number", number);
        mContext.startActivity(intent);
    }

    /**
     * 通过TelecomManager挂断电话
     * 
     * @param context 上下文
     * @return 是否已挂断
     */
    private boolean endPhoneAidl(Context context)
    {
        // Any exception is turned into false. Examples are a missing permission or a missing
        // system service, and in those cases doRinging records nothing.
        try
        {
            TelecomManager telecomManager = (TelecomManager) context
                    .getSystemService(Context.TELECOM_SERVICE);

            // The ringer is silenced first so that the phone stops ringing even if endCall then
            // fails.
            telecomManager.silenceRinger();
            return telecomManager.endCall();
        }
        catch (Exception e)
        {
            Log.e("phone", "e................." + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 标题栏通知
     */
    private void showNotify(String notifyText)
    {

        // 获取状态通知栏
        NotificationManager noMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.icon;
        Intent intent = new Intent(this, TeleBlockerActivity.class);
        intent = new Intent("com.velvalia.testdtatdada");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new Notification(icon, notifyText, System.currentTimeMillis());
        CharSequence contentTitle = getString(R.string.app_name);
        CharSequence contentText = notifyText;
        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
        // A fixed id means each new notification replaces the previous one instead of stacking up.
        noMgr.notify(ID_NOTIFICATION_LAUNCHER, notification);
    }

    private BroadcastReceiver SMSReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(SMS_ACTION))
            {
                Bundle bundle = intent.getExtras();
                SmsMessage[] messages = null;
                boolean isBlock = false;
                if (bundle != null)
                {
                    // Each element of "pdus" is one raw PDU as a byte array. A multipart message
                    // arrives as several elements, and each one is checked separately.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++)
                    {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    for (SmsMessage currentMessage : messages)
                    {
                        String number = currentMessage.getDisplayOriginatingAddress();
                        String content = currentMessage.getDisplayMessageBody();
                        // The test is contains, but the cut always removes as many leading
                        // characters as the code is long. A sender address that starts with the
                        // code is left with the local number only.
                        if (number.contains(mStrCountryCode))
                        {
                            number = number.substring(mStrCountryCode.length());
                        }

                        mMessageSetting = mSharedData.getInt(KEY_MESSAGE_SET,
                                R.id.id_message_setting_radio_none);

                        // The message check is the left operand, so it runs for every part and
                        // refreshes mBlockType each time. Once any part is blocked, isBlock stays
                        // true, so every later part in the same broadcast is also logged.
                        isBlock = checkMessageSettingBlock(mMessageSetting, number, content) || isBlock;
                        if (isBlock)// 如果是要拦截的短信就拦截
                        {
                            // 获取号码归属地
                            String area = "";
                            ArrayList<String> numbers = DatabaseTools.findNumberArea(TeleBlockerService.this,
                                    DatabaseTools.mPhoneData, number);
                            if (numbers != null && numbers.size() == 4)
                            {
                                area = numbers.get(2);
                            }
                            String name = getContactsName(number);
                            DatabaseTools.insertBlockSMS(context, mBlockType, number, area,
                                    System.currentTimeMillis(), 0, 1, content, name);
                        }
                    }
                }
                // A multipart message counts as one blocked SMS in the counter and aborts the
                // broadcast once.
                if (isBlock)
                {
                    abortBroadcast();
                    mBlockSMS++;
                    String strNotify = getString(R.string.service_str_block);
                    strNotify = strNotify.replace("%p", String.valueOf(mBlockPhone));
                    strNotify = strNotify.replace("%m", String.valueOf(mBlockSMS));
                    showNotify(strNotify);
                    // 发送短信拦截广播
                    Intent blockIntent = new Intent(SMS_BLOCK_ACTION);
                    sendBroadcast(blockIntent);

                }
            }
        }
    };

    /**
     * 电话广播接收
     */
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 监听电话状态通知
            Bundle bundle = intent.getExtras();
            // These literals match the values of TelephonyManager's EXTRA_STATE_RINGING,
            // EXTRA_STATE_OFFHOOK and EXTRA_STATE_IDLE.
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            String incomingNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (RINGING.equals(state))// 电话响了
            {
                // A ring without a number is neither checked nor remembered.
                if (incomingNumber != null)// 来电号码不为空
                {
                    mRingingNumber = incomingNumber;
                    doRinging(incomingNumber);
                }
            }
            else if (OFFHOOK.equals(state))// 当拨电或接电状态时，记录时间
            {
                doOffhook();
            }
            else
            // 电话挂断，挂断广播不带号码时用响铃时的号码
            {
                // This branch handles IDLE and any other state. mRingingNumber is cleared
                // afterwards, so a stale number cannot leak into the next call.
                doIdle(incomingNumber != null ? incomingNumber : mRingingNumber);
                mRingingNumber = null;
            }
        }
    };

    /**
     * Turns the saved radio id into a decision. "none" defers to the per-list switches, "allow
     * all" never blocks and "block all" always blocks. The three contact or allow-list modes block
     * any number that is missing from the named sources. Every blocking branch sets mBlockType to
     * 0.
     */
    private boolean checkPhoneSettingBlock(int setting, String number)
    {
        boolean isBlock = false;
        if (setting == R.id.id_phone_setting_radio_none)
        {
            isBlock = checkPhoneBlacklistBlock(number);
        }
        else if (setting == R.id.id_phone_setting_radio_allow_all)
        {
            isBlock = false;
        }
        else if (setting == R.id.id_phone_setting_radio_block_all)
        {
            mBlockType = 0;
            isBlock = true;
        }
        else if (setting == R.id.id_phone_setting_radio_contacts_and_allowlist)
        // 联系人及允许名单
        {
            // Contacts are searched first, and the white-list table is queried only when the
            // number is not a contact.
            if (findContacts(number) || DatabaseTools.findPhone(TeleBlockerService.this, WHITE_LIST, number))
            {
                isBlock = false;
            }
            else
            {
                mBlockType = 0;
                isBlock = true;
            }
        }
        else if (setting == R.id.id_phone_setting_radio_contacts)
        {
            if (findContacts(number))
            {
                isBlock = false;
            }
            else
            {
                mBlockType = 0;
                isBlock = true;
            }
        }
        else if (setting == R.id.id_phone_setting_radio_allowlist)
        {
            if (DatabaseTools.findPhone(TeleBlockerService.this, WHITE_LIST, number))
            {
                isBlock = false;
            }
            else
            {
                mBlockType = 0;
                isBlock = true;
            }
        }
        else
        // 防止setting被置为非法参数
        {
            // An unrecognised id, such as one left by an older layout, does not block. It also
            // resets the saved setting to "none" for later events.
            isBlock = false;
            mSharedData.edit().putInt(KEY_PHONE_SET, R.id.id_phone_setting_radio_none).commit();
        }

        return isBlock;
    }

    /**
     * Mirrors checkPhoneSettingBlock for messages. It passes the message body on to the list
     * check, and every blocking branch sets mBlockType to RULE_TYPE_SMS.
     */
    private boolean checkMessageSettingBlock(int setting, String number, String message)
    {
        boolean isBlock = false;
        if (setting == R.id.id_message_setting_radio_none)
        {
            isBlock = checkMessageBlacklistBlock(number, message);
        }
        else if (setting == R.id.id_message_setting_radio_allow_all)
        {
            isBlock = false;
        }
        else if (setting == R.id.id_message_setting_radio_block_all)
        {
            mBlockType = RULE_TYPE_SMS;
            isBlock = true;
        }
        else if (setting == R.id.id_message_setting_radio_contacts_and_allowlist)
        // 联系人及允许名单
        {
            if (findContacts(number) || DatabaseTools.findPhone(TeleBlockerService.this, WHITE_LIST, number))
            {
                isBlock = false;
            }
            else
            {
                mBlockType = RULE_TYPE_SMS;
                isBlock = true;
            }
        }
        else if (setting == R.id.id_message_setting_radio_contacts)
        {
            if (findContacts(number))
            {
                isBlock = false;
            }
            else
            {
                mBlockType = RULE_TYPE_SMS;
                isBlock = true;
            }
        }
        else if (setting == R.id.id_message_setting_radio_allowlist)
        {
            if (DatabaseTools.findPhone(TeleBlockerService.this, WHITE_LIST, number))
            {
                isBlock = false;
            }
            else
            {
                mBlockType = RULE_TYPE_SMS;
                isBlock = true;
            }
        }
        else
        // 防止setting被置为非法参数
        {
            isBlock = false;
            mSharedData.edit().putInt(KEY_MESSAGE_SET, R.id.id_message_setting_radio_none).commit();
        }

        return isBlock;
    }

    /**
     * The order fixes which rule wins. First comes the white list, then the combined list by
     * number and then by location, then the call-only list. The SMS-only list is never consulted
     * for calls. Each list counts only when its flag is on; for example, with the white-list flag
     * off, a number that is in both the white list and the combined list is blocked.
     */
    private boolean checkPhoneBlacklistBlock(String number)
    {
        boolean isBlock = false;

        for (int i = 0; i < 4; i++)
        {
            String key = "BlackList" + i;
            // A missing flag reads as false, so a list that was never switched on is ignored.
            mIsEnable[i] = mSharedData.getBoolean(key, false);
        }

        if (mIsEnable[WHITE_LIST] && DatabaseTools.findPhone(TeleBlockerService.this, WHITE_LIST, number))
        {
            isBlock = false;
        }
        else if (mIsEnable[BLACK_LIST_TEL_SMS]
                && DatabaseTools.findPhone(TeleBlockerService.this, BLACK_LIST_TEL_SMS, number))
        {
            mBlockType = RULE_TYPE_TEL;
            isBlock = true;
        }
        else if (mIsEnable[BLACK_LIST_TEL_SMS]
                && DatabaseTools.findLocation(TeleBlockerService.this, BLACK_LIST_TEL_SMS, number))
        {
            mBlockType = RULE_TYPE_TEL;
            isBlock = true;
        }
        else if (mIsEnable[BLACK_LIST_TEL]
                && DatabaseTools.findPhone(TeleBlockerService.this, BLACK_LIST_TEL, number))
        {
            mBlockType = RULE_TYPE_LOCATION;
            isBlock = true;
        }
        else if (mIsEnable[BLACK_LIST_TEL]
                && DatabaseTools.findLocation(TeleBlockerService.this, BLACK_LIST_TEL, number))
        {
            mBlockType = RULE_TYPE_LOCATION;
            isBlock = true;
        }

        return isBlock;
    }

    /**
     * Uses the same order as the call check, but each blacklist is tried by number, then by
     * message content, then by location. Only the combined list and the SMS-only list take part;
     * the call-only list is never consulted.
     */
    private boolean checkMessageBlacklistBlock(String number, String message)
    {
        boolean isBlock = false;

        for (int i = 0; i < 4; i++)
        {
            String key = "BlackList" + i;
            mIsEnable[i] = mSharedData.getBoolean(key, false);
        }

        if (mIsEnable[WHITE_LIST] && DatabaseTools.findPhone(TeleBlockerService.this, WHITE_LIST, number))
        {
            isBlock = false;
        }

        else if (mIsEnable[BLACK_LIST_TEL_SMS]
                && DatabaseTools.findPhone(TeleBlockerService.this, BLACK_LIST_TEL_SMS, number))
        {
            mBlockType = RULE_TYPE_SMS;
            isBlock = true;
        }
        else if (mIsEnable[BLACK_LIST_TEL_SMS]
                && DatabaseTools.findMessage(TeleBlockerService.this, BLACK_LIST_TEL_SMS, message))
        {
            mBlockType = RULE_TYPE_SMS;
            isBlock = true;
        }
        else if (mIsEnable[BLACK_LIST_TEL_SMS]
                && DatabaseTools.findLocation(TeleBlockerService.this, BLACK_LIST_TEL_SMS, number))
        {
            mBlockType = RULE_TYPE_SMS;
            isBlock = true;
        }

        else if (mIsEnable[BLACK_LIST_SMS]
                && DatabaseTools.findPhone(TeleBlockerService.this, BLACK_LIST_SMS, number))
        {
            mBlockType = 3;
            isBlock = true;
        }
        else if (mIsEnable[BLACK_LIST_SMS]
                && DatabaseTools.findMessage(TeleBlockerService.this, BLACK_LIST_SMS, message))
        {
            mBlockType = 3;
            isBlock = true;
        }
        else if (mIsEnable[BLACK_LIST_SMS]
                && DatabaseTools.findLocation(TeleBlockerService.this, BLACK_LIST_SMS, number))
        {
            mBlockType = 3;
            isBlock = true;
        }
        return isBlock;
    }

    /**
     * 查找电话是否存在联系人 存在， 返回true， 不存在返回false.
     */
    private boolean findContacts(String number)
    {
        ContactsControl cc = new ContactsControl(this);
        ContentResolver resolver = getContentResolver();
        String selection = cc.COLUMN_PHONE_NUMBER + "== ?";
        Cursor phoneCursor = resolver.query(cc.CONTACTS_PHONE_URI, null, selection,
                new String[] { String.valueOf(number) }, null);

        if (null != phoneCursor && phoneCursor.moveToNext())
        {
            phoneCursor.close();
            return true;
        }
        else
        {
            if (null != phoneCursor)
            {
                phoneCursor.close();
            }
            return false;
        }
    }

    /**
     * 查找号码对应的联系人姓名，不存在返回null
     */
    private String getContactsName(String number)
    {
        ContactsControl cc = new ContactsControl(this);
        String selection = cc.COLUMN_PHONE_NUMBER + "== ?";
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = resolver.query(cc.CONTACTS_PHONE_URI, null, selection,
                new String[] { String.valueOf(number) }, null);

        if (null != phoneCursor && phoneCursor.moveToNext())
        {
            String name = phoneCursor.getString(phoneCursor
                    .getColumnIndexOrThrow(cc.COLUMN_PHONE_NAME));
            phoneCursor.close();
            return name;
        }
        if (null != phoneCursor)
        {
            phoneCursor.close();
        }
        return null;
    }
}
