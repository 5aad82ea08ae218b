/*
 * Holds the integer codes and string keys shared by the screens, the blocking service and the
 * database layer. The list codes also serve as array indexes: the service reads the flags
 * "BlackList0" to "BlackList3" into a four-slot array indexed by BLACK_LIST_TEL_SMS,
 * BLACK_LIST_TEL, BLACK_LIST_SMS and WHITE_LIST. Those four values must therefore stay distinct
 * and within 0 to 3.
 */
package com.velvalia.teleblocker;

public class TeleBlockerConstants
{
    private final String SP_NAME = "TeleBlock";

    /**
     * -1 lies outside the 0 to 3 list range, so it cannot collide with a list index.
     */
    public static final int NORMAL = -1;

    /**
     * The service checks this list for both calls and messages, matching either by number or by
     * location.
     */
    public static final int BLACK_LIST_TEL_SMS = 0;

    /**
     * This list is checked for calls only; the message check skips it.
     */
    public static final int BLACK_LIST_TEL = 1;

    /**
     * This list is checked for messages only, by number, by content or by location.
     */
    public static final int BLACK_LIST_SMS = 2;

    /**
     * When its flag is on, a match here is tested first and stops all later list checks.
     */
    public static final int WHITE_LIST = 3;

    public static final String STRING_VALUE_UNDEFINED = "ValueUndefined";

    public static final int INTEGER_VALUE_UNDEFINED = -1;

    // 短信收件箱URI
    public static final String SMS_INBOX_URI = "content://sms/inbox";

    // 短信表属性
    public static final String SMS_PERSON = "person";

    public static final String SMS_ADDRESS = "address";

    // 各界面间传递对象：Intent传参参数的KEY
    public static final String INTENT_KEY_ADD_NEW_EVENT = "addNewEvent";

    public static final String INTENT_KEY_CHOOSE_EVENT = "chooseEvent";

    public static final String INTENT_KEY_SHOW_CONTENT = "showContent";

    
    public static final String INTENT_KEY_RULE = "keyRule";

    public static final String INTENT_KEY_UPDATE_ID = "UpdateId";

    public static final String INTENT_KEY_SELECT_TYPE = "selectType";

    public static final String INTENT_KEY_DB_EVENT = "dbEvent";

    //记录当前APP版本号的KEY
    public static final String KEY_INSTALLED_APP_VERSION = "InstalledAppVersion";

    //app install统计回调地址的KEY
    public static final String KEY_INSTALL_NOTIFY_URL = "InstallNotifyURL";

    /**
     * The value stored under this key is a radio button view id, not one of the codes in this
     * class.
     */
    public static final String KEY_MESSAGE_SET = "message_set";

    public static final String KEY_PHONE_SET = "phone_set";

    public static final int ADD_NEW_PHONE_NUM = 0;

    public static final int ADD_NEW_KEY_WORDS = 1;

    public static final int ADD_NEW_LOCATION = 2;

    /**
     * The service stores these rule codes as the block type of each logged entry.
     */
    public static final int RULE_TYPE_TEL = 0;

    public static final int RULE_TYPE_SMS = 1;

    public static final int RULE_TYPE_LOCATION = 2;

    public static final int CHOOSE_KEY_WORDS = 0;

    public static final int CHOOSE_PHONE_NUM_FROM_CONTACTS = 1;

    public static final int CHOOSE_PHONE_NUM_FROM_CALL_LOG = 2;

    public static final int CHOOSE_PHONE_NUM_FROM_INBOX = 3;

    public static final int ANTY_SELECTION = 1;

    public static final int SELECT_ALL = 0;

    public static final int INSERT_IN_TO = 0;

    public static final int UPDATE = 1;
    
    /**
     * SettingActivity and the service must open this same file to share the settings.
     */
    public static final String SHARED_DATA_NAME = "TeleBlockerSharedData";

    // 保存app apk文件的根目录
    public static final String APP_APK_DIR = "/velvalia/teleblocker/"; 

    // 保存app apk文件时使用的文件名称
    public static final String APP_APK_NAME = "TeleBlocker_(version).apk"; 
    
    public static final String HOT_RECOMMEND_URL = "/AppStore/GetHotRecommend";

    // 向云端获取app download id
    public static final String APP_ID_URL = "/AppStore/GetAppId"; 

    // 向云端下载app的路径
    public static final String APP_DOWNLOAD_URL = "/AppStore/Download/"; 

    // app store 服务器域名
    public static final String APP_DOMAIN_URL = "http://store.example";

}
