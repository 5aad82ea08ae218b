/*
 * Drives the main screen of a call and SMS blocker. It starts the blocking service, shows rotating
 * tips for the current phone and SMS settings, offers a two-tab list of filter groups or
 * blocked-item details, and shows a banner whose content comes from a server. On creation,
 * mHandler sends a shake-hand request. Its success supplies the AutoRoll column that schedules
 * periodic banner fetches, and it also triggers the installed-version check and the automatic
 * update check. Update checks, whether automatic or from the menu, lead to a confirm dialog, a
 * download-info request and a row in the download database for DownloadService. Service broadcasts
 * refresh the screen and show or remove a database-creation dialog until onDestroy unregisters
 * them.
 */
package com.velvalia.teleblocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.velvalia.appupdate.XmlAppIdResHandler;
import com.velvalia.appupdate.XmlAppIdResSet;
import com.velvalia.appupdate.XmlDownloadAppSet;
import com.velvalia.appupdate.XmlDownloadResHandler;
import com.velvalia.autoroll.AutoRollHelper;
import com.velvalia.autoroll.AutoRollView;
import com.velvalia.autoroll.net.HttpAutoRollConnection;
import com.velvalia.autoroll.net.HttpAutoRollIconConnection;
import com.velvalia.download.DownloadDBHelper;
import com.velvalia.download.DownloadService;
import com.velvalia.hotrecommend.HotRecommendAdapter;
import com.velvalia.hotrecommend.HotRecommendSet;
import com.velvalia.hotrecommend.XmlHotRecommendResHandler;
import com.velvalia.hotrecommend.XmlHotRecommendResSet;
import com.velvalia.net.app.ChannelEnableActivity;
import com.velvalia.net.app.HttpShakeHandConnection;
import com.velvalia.net.app.WebActivity;
import com.velvalia.net.txprotocol.HttpRequestTask;
import com.velvalia.net.txprotocol.XmlChannelSet;
import com.velvalia.net.txprotocol.XmlColumnResSet;
import com.velvalia.net.txprotocol.XmlColumnSet;
import com.velvalia.net.txprotocol.XmlShakeResSet;
import com.velvalia.net.utils.ShakeHandColumnParser;
import com.velvalia.teleblocker.filterdetail.SMSDetailActivity;
import com.velvalia.teleblocker.filterdetail.TeleDetailActivity;
import com.velvalia.teleblocker.filtergroup.BlackListActivity;
import com.velvalia.utils.Debug;
import com.velvalia.utils.Utils;
import com.fendafen.adsdk.view.AdView;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the item-click listener for the hot recommend dialog list; the animation callbacks
 * are empty.
 */
public class TeleBlockerActivity extends Activity implements
		AnimationListener, OnItemClickListener {

	//debug
	private final String TAG = "TeleBlockerActivity";
	//Menu Id
	private Menu mMenu;
	/**
	 * Option menu ids. The order argument in onCreateOptionsMenu decides where each item appears,
	 * not these values.
	 */
	private final int MENU_ID_RECOMMEND = 1;
	private final int MENU_ID_HELP_AOUT = 2;
	private final int MENU_ID_SETTING = 3;
	/**
	 * This item is only added once the banner download has produced a non-empty channel list.
	 */
	private final int MENU_ID_CHANNEL_SET = 5;
	private final int MENU_ID_APP_UPDATE = 4;
	
	private final int MENU_HOT_RECOMMEND = 6;
	//Dialog Id value
	private final int DLG_CREATE_DB = 0;
	/**
	 * Dialog ids for showDialog and removeDialog. Callers remove a dialog before showing it so
	 * that onCreateDialog rebuilds it with current data.
	 */
	private final int DLG_CONNECT_HOT_RECOMMEND = 2;
	private final int DLG_HOT_RECOMMEND = 3;
	
	//Sdk version code 2.1
	public final int SDK_VERSION_2_1 = 7;
	
	//URI send SMS version 1.6
	private final String URI_SMS_TO_16 = "smsto://";
	//URI send SMS version 2.1
	private final String URI_SMS_TO_21 = "smsto:";
	//Key of send SMS
	private final String KEY_SMS_BODY = "sms_body";
	//action of telephony block
	private final String TELEPHONY_BLOCK_ACTION = "com.velvalia.teleblocker.TELE_BLOCK";
	//action of SMS block
	private final String SMS_BLOCK_ACTION = "com.velvalia.teleblocker.SMS_BLOCK";

	//send shake hand
	private final int MSG_SHAKE_HAND = 0;
	//auto roll connection
	private final int MSG_AUTOROLL_CONNECTION = 1;
	//Auto roll RUN
	private final int MSG_AUTOROLL_RUN = 2;
	//Auto roll delay
	private final int AUTOROLL_DELAY = 30;
	//Shake hand delay
	private final int SHAKE_HAND_DELAY = 1 * 60 * 1000;
	//Auto roll retry
	private final int SHAKE_AUTOROLL_DEFAULT_DELAY = 1 * 60 * 1000;
	
	//toast X
	private final int TOAST_OFFSET_X = 0;
	//toast Y
	private final int TOAST_OFFSET_Y = 150;
	
	//Context
	private Context mContext;
	//shared preferences
	private SharedPreferences mSharedData;
	//auto roll 图片容器
	private AutoRollView mAutoRollView;
	//auto roll广告容器
	private AdView mAdView;
	//自动滚动条帮助类
	private AutoRollHelper mAutoRollHelper;
	//Filter group and Filter details button
	private Button mTitleFilterGroup;
	/**
	 * Together with mTitleFilterGroup, acts as a tab; the tab whose background is the button
	 * drawable is the selected one.
	 */
	private Button mTitleFilterDetails;
	//auto roll configure
	private XmlColumnSet mAutoRollColumn;
	//auto roll res set
	private XmlColumnResSet mAutoRollColumnRes;
	//auto roll channels
	private ArrayList<XmlChannelSet> mAutoRollChannels;
	//shake hand
	private HttpShakeHandConnection mShakeConnection;
	//Shake hand res set
	private XmlShakeResSet mShakeResSet;
	//AutoRoll connection
	private HttpAutoRollConnection mAutoRollConnection;
	//Dialog show of flag
	private boolean mIsAppUpdateDialogShown = false;
	//between onResume and onPause
	private boolean mIsResumed = false;
	
	//app version
	private String mStrAppVersion;
	//app id
	private String mStrAppId;

	//app update task
	private HttpRequestTask mAppUpdateTask;
	//hot recommend list view data
	private List<HotRecommendSet> mListRecommends;
	//hot recommend task request
	private HttpRequestTask mHotRecommendTask;

	/**
	 * 屏蔽列表容器
	 */
	private ListView mListView;
	/**
	 * 记录标题NoSetting状态
	 */
	private int mCheckedView;
	/**
	 * 程序入口, 创建所有联系人,设置过滤设置
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The blocking service runs apart from this screen; startService on a running service does
		// not create a second instance.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 启动服务
		Intent intent = new Intent(getApplicationContext(),
				TeleBlockerService.class);
		startService(intent);
		
		//init hot recommend listView data
		mListRecommends = new ArrayList<HotRecommendSet>();
		// 注册广播接收来自服务的消息
		IntentFilter teleFilter = new IntentFilter(TELEPHONY_BLOCK_ACTION);
		// These receivers stay registered until onDestroy, so they also fire while paused; the
		// block receivers check mIsResumed before refreshing.
		registerReceiver(teleBlockReceiver, teleFilter);
		IntentFilter smsFilter = new IntentFilter(SMS_BLOCK_ACTION);
		registerReceiver(SMSBlockReceiver, smsFilter);
		
		// The service brackets database creation with these two actions; the begin action shows a
		// non-cancelable dialog and the end action removes it.
		IntentFilter dbBeginFilter = new  IntentFilter("com.velvalia.teleblocker.DB_BRGIN");
		registerReceiver(dbBeginReceiver, dbBeginFilter);
		
		IntentFilter dbEndFilter = new  IntentFilter("com.velvalia.teleblocker.DB_END");
		registerReceiver(dbEndReceiver, dbEndFilter);
		//得到上下文
		mContext = getApplicationContext();
		//获取SharedPreferences对象
		mSharedData = mContext.getSharedPreferences("TeleBlockerSharedData", MODE_PRIVATE);
		
		// The flipper cycles through the tip views that onResume rebuilds each time.
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_up_out));
		mAutoRollView = (AutoRollView) findViewById(R.id.id_autoroll);
		mAdView = (AdView) findViewById(R.id.id_fendafen_autoroll);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.id_autoroll_layout);
		// The helper owns the banner container, with both the image banner view and the ad view.
		mAutoRollHelper = new AutoRollHelper(mContext, frameLayout, mAutoRollView, mAdView);
		// The first shake-hand request goes out at once; everything server-driven (banner, install
		// notify, update check) follows from its success.
		mHandler.sendEmptyMessage(MSG_SHAKE_HAND);
		// 初始化标题按钮
		mTitleFilterGroup = (Button) findViewById(R.id.id_main_title_filter_group);
		mTitleFilterDetails = (Button) findViewById(R.id.id_main_title_filter_details);
		// Sets mCheckedView so that the next onResume rebuilds the same tab rather than resetting
		// to the first one.
		mTitleFilterGroup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						/**设置标题按钮的状态*/
						mCheckedView = 0;
						mTitleFilterGroup.setBackgroundResource(R.drawable.button);
						mTitleFilterDetails.setBackgroundColor(Color.TRANSPARENT);
						mListView = (ListView) findViewById(R.id.id_main_list_layout);
						String[] arrayContent = mContext.getResources().getStringArray(
										R.array.filter_group_content);
						String[] arrayType = mContext.getResources().getStringArray(
										R.array.filter_group_type);
						FilterGroupAdapter adapter = new FilterGroupAdapter(mContext,
								arrayContent, arrayType);
						mListView.setAdapter(adapter);
						mListView.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										/**启动联系人列表Activity*/
										Intent intent = new Intent(mContext,
												BlackListActivity.class);
										// The list position becomes the rule index that
										// BlackListActivity reads under "keyRule".
										intent.putExtra("keyRule", position);
										startActivity(intent);
									}
								});
					}
				});
		mTitleFilterDetails.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opening the details tab counts as seeing the blocked items: the service
						// notification is cancelled and its static counters are reset to zero.
						NotificationManager nm = 
							(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(TeleBlockerService.ID_NOTIFICATION_LAUNCHER);
						TeleBlockerService.mBlockPhone = 0;
						TeleBlockerService.mBlockSMS = 0;
						/**设置标题按钮的状态*/
						mCheckedView = 1;
						mTitleFilterGroup.setBackgroundColor(Color.TRANSPARENT);
						mTitleFilterDetails.setBackgroundResource(R.drawable.button);
						/** 设置屏蔽列表 */
						mListView = (ListView) findViewById(R.id.id_main_list_layout);
						String[] arrayContent = mContext.getResources().getStringArray(
										R.array.filter_detail_content);
						String[] arrayType = mContext.getResources().getStringArray(
										R.array.filter_detail_type);
						FilterDetailAdapter adapter = new FilterDetailAdapter(mContext,
								arrayContent, arrayType);
						mListView.setAdapter(adapter);
						mListView.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										/**启动电话屏蔽明细或短信屏蔽明细Activity*/
										if (position % 2 == 0){
											Intent intent = new Intent(mContext,
													TeleDetailActivity.class);
											intent.putExtra("Block_Type", position);
											startActivity(intent);
										} else {
											Intent intent = new Intent(mContext,
													SMSDetailActivity.class);
											intent.putExtra("Block_Type", position);
											startActivity(intent);
										}
									}
								});
					}
				});
		//读取所有联系人
		ContactsChangeObserver.getContactsData(mContext);
	}

	/**
	 * 恢复时更新显示(修改过滤设置后或启动服务后)显示过滤设置和Notification
	 */
	@Override
	protected void onResume() {
		// Rebuilds the tips and the list on every resume. The block receivers also call it
		// directly, so a new block event refreshes the screen in place.
		super.onResume();
		Log.i(TAG, "onResume");
		mIsResumed = true;
		// Clearing first keeps repeated calls from piling up duplicate tip views.
		mFlipper.removeAllViews();
		// The "tap to set" hint is always the first flipper page, so the flipper is never empty.
		TextView view = new TextView(mContext);
		view.setText(R.string.main_str_check_to_set);
		view.setTextSize(15);
		view.setTextColor(Color.YELLOW);
		view.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		mFlipper.addView(view, params);
		// An empty string means the phone setting is "none", and no page is added for it.
		String strTitle = getPhoneTips();
		if (!"".equals(strTitle)) {
			view = new TextView(mContext);
			view.setText(strTitle);
			view.setTextSize(15);
			view.setTextColor(Color.YELLOW);
			view.setGravity(Gravity.CENTER);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			mFlipper.addView(view, params);
		}
		strTitle = getMessageTips();
		if (!"".equals(strTitle)) {
			view = new TextView(mContext);
			view.setText(strTitle);
			view.setTextSize(15);
			view.setTextColor(Color.YELLOW);
			view.setGravity(Gravity.CENTER);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			mFlipper.addView(view, params);
		}
		// Tapping the tips opens the settings. Any change shows up on return, because this method
		// rebuilds the tips.
		mFlipper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SettingActivity.class);
				startActivity(intent);
			}
		});
		
		// Banner rotation runs only between resume and pause; onPause stops it.
		mAutoRollHelper.startAutoRoll();
		// 0 restores the filter-group tab; any other value restores the details tab, with the same
		// adapters and click routing as the tab buttons.
		if (mCheckedView == 0) {
			/**设置标题按钮的状态*/
			mTitleFilterGroup.setBackgroundResource(R.drawable.button);
			mTitleFilterDetails.setBackgroundColor(Color.TRANSPARENT);
			/** 设置屏蔽列表 */
			mListView = (ListView) findViewById(R.id.id_main_list_layout);
			String[] arrayContent = mContext.getResources().getStringArray(
					R.array.filter_group_content);
			String[] arrayType = mContext.getResources().getStringArray(
					R.array.filter_group_type);
			FilterGroupAdapter adapter = new FilterGroupAdapter(mContext,
					arrayContent, arrayType);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					/**启动联系人列表Activity*/
					Intent intent = new Intent(mContext,
							BlackListActivity.class);
					intent.putExtra("keyRule", position);
					startActivity(intent);
				}
			});
		} else {
			/**设置标题按钮的状态*/
			mTitleFilterGroup.setBackgroundColor(Color.TRANSPARENT);
			mTitleFilterDetails.setBackgroundResource(R.drawable.button);
			/** 设置屏蔽列表 */
			mListView = (ListView) findViewById(R.id.id_main_list_layout);
			String[] arrayContent = mContext.getResources().getStringArray(
					R.array.filter_detail_content);
			String[] arrayType = mContext.getResources().getStringArray(
					R.array.filter_detail_type);
			FilterDetailAdapter adapter = new FilterDetailAdapter(mContext,
					arrayContent, arrayType);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					/**启动电话屏蔽明细或短信屏蔽明细Activity*/
					if (position % 2 == 0){
						Intent intent = new Intent(mContext,
								TeleDetailActivity.class);
						intent.putExtra("Block_Type", position);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								SMSDetailActivity.class);
						intent.putExtra("Block_Type", position);
						startActivity(intent);
					}
				}
			});
		}

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		// Clearing mIsResumed stops broadcast-driven refreshes. Pending MSG_AUTOROLL_CONNECTION
		// messages are not removed here, so periodic banner fetches continue until onDestroy.
		super.onPause();
		Log.i(TAG, "onPause");
		mIsResumed = false;
		mAutoRollHelper.stopAutoRoll();
		mHandler.removeMessages(MSG_AUTOROLL_RUN);
	}
	
	/**
	 * 关闭程序的处理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//cancel listener
		unregisterReceiver(teleBlockReceiver);
		unregisterReceiver(SMSBlockReceiver);
		unregisterReceiver(dbBeginReceiver);
		unregisterReceiver(dbEndReceiver);
		
		//cancel task
		if (mHotRecommendTask != null) {
			mHotRecommendTask.cancel(true);
		}
		if (mAppUpdateTask != null) {
			mAppUpdateTask.cancel(true);
			Log.i(TAG, "mAppUpdateTask cancel");
		}
		
		if (mShakeConnection != null) {
			mShakeConnection.destroy();
		}
		if (mAutoRollConnection != null) {
			mAutoRollConnection.destroy();
		}
		// Passing null removes every pending message and callback, which stops shake-hand retries
		// and the banner fetch timer.
		mHandler.removeCallbacksAndMessages(null);
		Log.i(TAG, "onDestroy");
	}

	/**
	 * 创建数据库进度对话框和热门推荐对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids fall through and return null.
		Dialog dialog = null;
		switch (id) {
		case DLG_CREATE_DB:
			ProgressDialog createDbDialog = new ProgressDialog(this);
			createDbDialog.setTitle(R.string.main_str_create_db_title);
			createDbDialog.setMessage(getString(R.string.main_str_create_db_message));
			createDbDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			createDbDialog.setIndeterminate(true);
			// Not cancelable, so only the DB_END broadcast closes it.
			createDbDialog.setCancelable(false);
			dialog = createDbDialog;
			break;
		case DLG_CONNECT_HOT_RECOMMEND:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.menu_hot_recommend);
			progressDialog.setMessage(getString(R.string.prompt_hot_recommend_dialog));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			// Backing out of the connecting dialog cancels the request and clears the field, so
			// onDestroy does not cancel it again.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mHotRecommendTask != null) {
						Debug.i(TAG, "Connect Hot Recommend Dialog onCancelled");
						mHotRecommendTask.cancel(true);
						mHotRecommendTask = null;
					}
				}
			});
			dialog = progressDialog;
			break;
		case DLG_HOT_RECOMMEND:
			// The adapter is bound to whatever mListRecommends holds when the dialog is created.
			// requestHotRecommend therefore removes the dialog before showing it, so each new list
			// is picked up.
			ListView listView = new ListView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			listView.setLayoutParams(params);
			listView.setBackgroundColor(Color.WHITE);
			listView.setCacheColorHint(Color.TRANSPARENT);
			HotRecommendAdapter adapter = new HotRecommendAdapter(mContext, mListRecommends);
			listView.setAdapter(adapter);
			// Row clicks go to this activity's onItemClick, which opens the row's URL.
			listView.setOnItemClickListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_hot_recommend);
			builder.setView(listView);
			// The empty handler just lets the button close the dialog.
			builder.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu so that the banner download can clear and rebuild it once channels
		// arrive.
		mMenu = menu;

		// 如果获取到频道数据，则显示改频道的菜单
		if (mAutoRollChannels != null && mAutoRollChannels.size() > 0) {
			menu.add(0, MENU_ID_CHANNEL_SET, 0, R.string.main_str_menu_customize);
		}
		// Resulting order: hot recommend (1), app update (2), help/about (3), recommend by SMS
		// (4).
		mMenu.add(0, MENU_ID_RECOMMEND, 4, R.string.main_str_menu_recommend);
		mMenu.add(0, MENU_ID_HELP_AOUT, 3, R.string.main_str_menu_help_about);
		mMenu.add(0, MENU_ID_APP_UPDATE, 2, R.string.menu_app_update);
		menu.add(0, MENU_HOT_RECOMMEND, 1, R.string.menu_hot_recommend);
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_RECOMMEND:
			// Opens the SMS composer with a prefilled recommendation text and no recipient.
			showSMSView(getString(R.string.main_str_recommend_sms_body));
			break;
		case MENU_ID_HELP_AOUT:
			Intent intentHelp = new Intent();
			intentHelp.setClass(this, HelpActivity.class);
			startActivity(intentHelp);
			break;
		case MENU_ID_SETTING:
			Intent intentSetting = new Intent(mContext,
					SettingActivity.class);
			startActivity(intentSetting);
			break;
		case MENU_ID_CHANNEL_SET:
			startEnableActivity();
			break;
		case MENU_ID_APP_UPDATE:
			// Clearing the flag lets a manual check show the update dialog again, even if the
			// automatic check already showed it.
			mIsAppUpdateDialogShown = false;
			manualGetAppId();
			break;
		case MENU_HOT_RECOMMEND:
			// The progress dialog is recreated on each request; requestHotRecommend removes it
			// when the response arrives.
			removeDialog(DLG_CONNECT_HOT_RECOMMEND);
			showDialog(DLG_CONNECT_HOT_RECOMMEND);
			requestHotRecommend();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/* Hot Recommend List View ItemClick,
	 * open WebActivity*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Expects the row view's tag to hold the HotRecommendSet for that row. A null or empty URL
		// does nothing.
		HotRecommendSet dataSet = (HotRecommendSet) view.getTag();
		String strUrl = dataSet.getUrl();
		if (strUrl != null && !strUrl.equals("")) {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("URL", strUrl);
			startActivity(intent);
		}
	}

	// AutoRoll connection
	private void startAutoRollConnection() {
		// Destroys the previous connection so that only one banner fetch is in flight at a time.
		if (mAutoRollConnection != null) {
			mAutoRollConnection.destroy();
		}
		// Without the AutoRoll column from the shake hand there is nothing to request, and the
		// method does nothing.
		if (mAutoRollColumn != null) {
			mAutoRollConnection = new HttpAutoRollConnection(mContext, mAutoRollColumn) {

				// On failure, any pending fetch is replaced by a single retry one minute later, so
				// the retry and the regular timer never both run.
				protected void OnError(int resultCode, String errorMessage) {
					mHandler.removeMessages(MSG_AUTOROLL_CONNECTION);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_CONNECTION),
							SHAKE_AUTOROLL_DEFAULT_DELAY);
				}

				protected void OnSuccess() {
					// 开始下载图片
					mAutoRollColumnRes = getResSet();
					Log.i(TAG, "begin download pic res: " + mAutoRollColumnRes.getResCode());
					HttpAutoRollIconConnection picConn = new HttpAutoRollIconConnection(
							TeleBlockerActivity.this.mContext, mAutoRollColumnRes) {

						protected void OnSuccess() {
							Log.i(TAG, "download pic end ");
							// The helper receives the downloaded images; the channel list from the
							// same result decides whether the customize menu item appears.
							mAutoRollHelper.setAutoRoll(getAutoRoll());
							mAutoRollChannels = (ArrayList<XmlChannelSet>) mAutoRollColumnRes.getListChannelSet();
							// 添加频道的菜单选项
							if (mMenu != null) {
								// Clearing and calling onCreateOptionsMenu again adds the channel
								// item. If the menu was never created, it will see the channels
								// when it first is.
								mMenu.clear();
								onCreateOptionsMenu(mMenu);
							}
						}
					};
					picConn.connection();
				}
			};
			mAutoRollConnection.connection();
		}
	}

	// 启动频道设置界面
	private void startEnableActivity() {
		Intent intent = new Intent(mContext,
				ChannelEnableActivity.class);
		// Hands the AutoRoll column to the channel screen; the menu item leading here only exists
		// after a column was fetched.
		intent.putExtra("ColumnSet", mAutoRollColumn);
		startActivity(intent);
	}
	
	/**
	 * 根据SDK版本打开发送短信界面
	 */
	private void showSMSView(String strBody) {
		/**
		 * get sdk version, if below 2.1, use "smsto://",
		 * or use "smsto:" when version beyond 2.1
		 */
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is a string; an unparsable value counts as 0 and selects the older
			// URI form.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			sdkVersion = 0;
		}

		Uri uri;
		if (sdkVersion >= SDK_VERSION_2_1) {
			uri = Uri.parse(URI_SMS_TO_21);
		} else {
			uri = Uri.parse(URI_SMS_TO_16);
		}
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(KEY_SMS_BODY, strBody);
		startActivity(it);
	}

	/**
	 * 得到提示信息, 信息设置状态
	 * 
	 * @return
	 */
	private String getMessageTips() {
		// The stored value is a radio-button resource id. "None" returns an empty string. Known
		// choices return "label:choice". Any other stored value is reset to "none" and returns the
		// "none" text once, then an empty string on later calls.
		String strMessage = getString(R.string.set_message) + ":";
		int checkId = mSharedData.getInt("message_set",
				R.id.id_message_setting_radio_none);
		if (checkId == R.id.id_message_setting_radio_none) {
			return "";
		} else if (checkId == R.id.id_message_setting_radio_allow_all) {
			strMessage += this.getString(R.string.set_radio_allow_all);
			return strMessage;
		} else if (checkId == R.id.id_message_setting_radio_block_all) {
			strMessage += this.getString(R.string.set_radio_block_all);
			return strMessage;
		} else if (checkId == R.id.id_message_setting_radio_contacts_and_allowlist) {
			strMessage += this
					.getString(R.string.set_radio_contacts_and_allowlist);
			return strMessage;
		} else if (checkId == R.id.id_message_setting_radio_contacts) {
			strMessage += this.getString(R.string.set_radio_contacts);
			return strMessage;
		} else if (checkId == R.id.id_message_setting_radio_allowlist) {
			strMessage += this.getString(R.string.set_radio_allowlist);
			return strMessage;
		} else {
			strMessage += this.getString(R.string.set_radio_none);
			mSharedData.edit()
					.putInt("message_set", R.id.id_message_setting_radio_none)
					.commit();
			return strMessage;
		}
	}

	/**
	 * 得到提示信息, 电话设置状态
	 * 
	 * @return
	 */
	private String getPhoneTips() {
		// Same mapping as getMessageTips, read from the "phone_set" preference.
		String strMessage = getString(R.string.set_phone) + ":";
		int checkId = mSharedData.getInt("phone_set",
				R.id.id_phone_setting_radio_none);
		if (checkId == R.id.id_phone_setting_radio_none) {
			return "";
		} else if (checkId == R.id.id_phone_setting_radio_allow_all) {
			strMessage += this.getString(R.string.set_radio_allow_all);
			return strMessage;
		} else if (checkId == R.id.id_phone_setting_radio_block_all) {
			strMessage += this.getString(R.string.set_radio_block_all);
			return strMessage;
		} else if (checkId == R.id.id_phone_setting_radio_contacts_and_allowlist) {
			strMessage += this
					.getString(R.string.set_radio_contacts_and_allowlist);
			return strMessage;
		} else if (checkId == R.id.id_phone_setting_radio_contacts) {
			strMessage += this.getString(R.string.set_radio_contacts);
			return strMessage;
		} else if (checkId == R.id.id_phone_setting_radio_allowlist) {
			strMessage += this.getString(R.string.set_radio_allowlist);
			return strMessage;
		} else {
			strMessage += this.getString(R.string.set_radio_none);
			mSharedData.edit()
					.putInt("phone_set", R.id.id_phone_setting_radio_none)
					.commit();
			return strMessage;
		}
	}

	/**
	 * 检查已安装的版本, 版本变化时发送安装通知, 并记录当前版本
	 */
	private void checkInstalledMessage() {
		// Sends the install notification at most once per version change.
		String strAppVersion = getAppVersion();
		
		// Defaulting to the current version makes a first run count as unchanged, so no
		// notification is sent.
		String strInstalledVersion = mSharedData.getString("InstalledAppVersion", strAppVersion);
		Debug.i(TAG, "InstalledVersion = " + strInstalledVersion);

		if (!strInstalledVersion.equalsIgnoreCase(strAppVersion)) {
			// getDdFile saves this URL before downloading an update, so after the update installs
			// the version differs and the URL is present.
			String strNotifyUrl = mSharedData.getString("InstallNotifyURL", "ValueUndefined");
			if (!strNotifyUrl.equalsIgnoreCase("ValueUndefined")) {
				sendInstallNotify(strNotifyUrl);
				Debug.i(TAG, "InstallNotifyUrl = " + strNotifyUrl);
			}
		}

		// Always records the current version, so the next run compares against it.
		SharedPreferences.Editor editor = mSharedData.edit();
		editor.putString("InstalledAppVersion", strAppVersion);
		editor.commit();
	}
	
	// 获取已安装应用的版本信息
	private String getAppVersion() {
		// "ValueUndefined" is returned when the package info cannot be read. The same sentinel
		// marks a missing notify URL in checkInstalledMessage.
		String strVersion = "ValueUndefined";
		
		String strPackageName = mContext.getPackageName();
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo;

		try {
			packageInfo = packageManager.getPackageInfo(strPackageName, 0);
			strVersion = packageInfo.versionName;

		} catch (Exception e) {
			Log.e(TAG, "Get PackageInfo Exception: " + e);
		}
		
		return strVersion;
	}
	
	/**
	 * Posts a fixed body to the given URL and ignores the response content. Any exception is
	 * printed and swallowed, and the connection is always disconnected.
	 */
	private void sendInstallNotify(String strNotifyUrl) {
		String strUserName = "900";

	    HttpURLConnection urlConnection = null;
	    try {
	        URL url = new URL(strNotifyUrl);
	        urlConnection = (HttpURLConnection) url.openConnection();
	        // Enabling output makes HttpURLConnection send a POST.
	        urlConnection.setDoOutput(true);
	        
	        OutputStreamWriter out = new OutputStreamWriter(
	        urlConnection.getOutputStream());
	        out.write(strUserName);
	        out.flush();
	        out.close();
	        // Opening the input stream completes the request before disconnecting.
	        urlConnection.getInputStream().close();
	        
	    } catch (Exception e1) {
	        e1.printStackTrace();
	    } finally {
	        if (urlConnection != null) {
	            urlConnection.disconnect();
	        }
	    }
	}

	// 自动向服务器请求得到AppId
	private void autoGetAppId() {
		// Runs after a successful shake hand and fails silently. Unlike the manual check, it
		// stores its task so onDestroy can cancel it.
		String strUrl = "http://appstore.example/AppStore/GetAppId";
		XmlAppIdResHandler appIdResHandler = new XmlAppIdResHandler();
		mAppUpdateTask = new HttpRequestTask(mContext, appIdResHandler) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// The result string starts with a status code before the first ';'; only "200"
					// is processed.
					String[] arrayResult = result.split(";");
					String strReturnCode = arrayResult[0].trim();
					if ("200".equals(strReturnCode)) {
						XmlAppIdResHandler handler = (XmlAppIdResHandler) getXMLHandler();
						if (handler != null) {
							XmlAppIdResSet xmlResSet = handler.getXmlResSet();
							
							mStrAppVersion = xmlResSet.getAppVersion();
							Debug.i(TAG, "AppVersion = " + mStrAppVersion);
							mStrAppId = xmlResSet.getAppId();
							Debug.i(TAG, "AppId = " + mStrAppId);

							String strVersion = getAppVersion();
							// Versions are compared case-insensitively. Any difference, newer or
							// not, opens the update dialog.
							if (!strVersion.equalsIgnoreCase(mStrAppVersion)) {
								showAppUpdateDialog();
							}
						}
					}
				}
			}
		};
		mAppUpdateTask.execute(strUrl);
	}

	// 向服务器请求得到AppId
	private void manualGetAppId() {
		// Same request as autoGetAppId, but every outcome is reported by toast. No network gives a
		// toast; the same version gives "latest version".
		String strUrl = "http://appstore.example/AppStore/GetAppId";
		XmlAppIdResHandler appIdResHandler = new XmlAppIdResHandler();
		HttpRequestTask reqTask = new HttpRequestTask(mContext, appIdResHandler) {
			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					String strError = getString(R.string.no_network);
					showToast(strError);
				} else {
					String[] arrayResult = result.split(";");

					String strReturnCode = arrayResult[0].trim();
					if ("200".equals(strReturnCode)) {
						XmlAppIdResHandler handler = (XmlAppIdResHandler) getXMLHandler();
						if (handler != null) {
							XmlAppIdResSet xmlResSet = handler.getXmlResSet();
							
							mStrAppVersion = xmlResSet.getAppVersion();
							Debug.i(TAG, "AppVersion = " + mStrAppVersion);
							mStrAppId = xmlResSet.getAppId();
							Debug.i(TAG, "AppId = " + mStrAppId);

							String strVersion = getAppVersion();
							if (strVersion.equalsIgnoreCase(mStrAppVersion)) {
								String strToast = getString(R.string.toast_app_last_version);
								showToast(strToast);
							} else {
								showAppUpdateDialog();
							}
						} else {
							showToast(getString(R.string.xml_error));
						}
					} else {
						showToast(getString(R.string.bad_requset));
					}
				}
			}
		};
		reqTask.execute(strUrl);
	}
	
	/**
	 * The flag allows only one update dialog. The automatic path never resets it; only the menu
	 * item does.
	 */
	private void showAppUpdateDialog() {
		// 弹出更新确认对话框
		if (!mIsAppUpdateDialogShown) {
			mIsAppUpdateDialogShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_app_update_dialog);
			String strMessage = getString(R.string.prompt_app_update_dialog);
			// Replaces the literal word "version" in the prompt text with the server's version
			// string.
			strMessage = strMessage.replace("version", mStrAppVersion);
			builder.setMessage(strMessage);
			builder.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts the download-address request, which uses the app
							// id from the preceding id request.
							getDdFile();
						}
					});
			builder.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	// 向服务器发出请求，获得应用的下载地址
	private void getDdFile() {
		// Relies on mStrAppId set by a prior successful id request.
		String strUrl = "http://appstore.example/AppStore/Download/" + mStrAppId;
		XmlDownloadResHandler downloadResHandler = new XmlDownloadResHandler();
		HttpRequestTask reqTask = new HttpRequestTask(mContext,
				downloadResHandler) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					String[] arrayResult = result.split(";");
					// A leading code of 200 means a parsed download set; any other code shows the
					// second ';' field as the message.
					int nRetCode = Integer.parseInt(arrayResult[0]);

					if (200 == nRetCode) {
						XmlDownloadResHandler handler = (XmlDownloadResHandler) getXMLHandler();
						if (handler != null) {
							XmlDownloadAppSet xmlResSet = handler.getXmlResSet();
							// A null result code means success. Any non-null code means an error,
							// and its message is shown.
							if (xmlResSet.getResCode() == null) {
								String strToast = TeleBlockerActivity.this.mContext.getString(R.string.toast_is_downloading);
								showToast(strToast);

								SharedPreferences.Editor editor = mSharedData.edit();
								// Saved so checkInstalledMessage can post to it once the new
								// version runs.
								editor.putString("InstallNotifyURL", xmlResSet.getNotifyUrl());
								editor.commit();
								
								String strDownloadUrl = xmlResSet.getObjectUrl();							
								downloadApp(strDownloadUrl);
								Debug.i(TAG, "downloadUrl= " + xmlResSet.getObjectUrl());
							} else {
								String strCodeMsg = xmlResSet.getResMessage();
								showToast(strCodeMsg);
							}
						}

					} else {
						String strToast = arrayResult[1];
						showToast(strToast);
					}
				}
			}
		};
		reqTask.execute(strUrl);
	}

	/**
	 * Adds or updates a row in the "download_list" table, keyed by URL, then passes its id to
	 * DownloadService. For example, version "2.0" gives the file "TeleBlocker_2.0.apk" under
	 * external storage at "/velvalia/teleblocker/".
	 */
	private void downloadApp(String strDownloadUrl) {
		// 向下载管理数据库添加下载数据
		DownloadDBHelper downloadDBHelper = new DownloadDBHelper(mContext);
		SQLiteDatabase db = downloadDBHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Category -1 marks this entry as the app's own update.
		values.put("category", -1);
		values.put("name", getString(R.string.app_name) + "(" + mStrAppVersion + ")");

		String strAppApkName = "TeleBlocker_(version).apk";
		strAppApkName = strAppApkName.replace("(version)", mStrAppVersion);
		String strAppPath = Utils.getExternalStoragePath() + "/velvalia/teleblocker/"
				+ strAppApkName;
		values.put("path", strAppPath);

		values.put("url", strDownloadUrl);
		values.put("date", System.currentTimeMillis());

		String strWhere = "url = ?";
		String[] whereArgs = new String[] { strDownloadUrl };

		Cursor cursor = db.query("download_list", null,
				strWhere, whereArgs, null, null, null);

		int id;
		// An existing row with the same URL is updated and keeps its id, so repeating an update
		// does not add duplicates.
		if (cursor != null && cursor.moveToNext()) {
			int nIndex = cursor.getColumnIndex("_id");
			id = cursor.getInt(nIndex);
			db.update("download_list", values, strWhere, whereArgs);

		} else {
			// SQLiteDatabase.insert returns -1 on failure, and that value is passed to the service
			// unchanged.
			id = (int) db.insert("download_list",
					null, values);
		}

		if (cursor != null) {
			cursor.close();
		}

		db.close();
			
		// The service looks up the row by "download_id" to learn the URL and target path.
		Intent service = new Intent(mContext, DownloadService.class);
		service.putExtra("download_id", id);
		startService(service);
	}

	// 请求得到排行榜数据
	private void requestHotRecommend() {
		String strUrl = "http://appstore.example/AppStore/GetHotRecommend";
		XmlHotRecommendResHandler hotRecommendHandler = new XmlHotRecommendResHandler();
		mHotRecommendTask = new HttpRequestTask(mContext, hotRecommendHandler) {
			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is removed first, so it closes whatever the outcome.
				removeDialog(DLG_CONNECT_HOT_RECOMMEND);

				if (result == null) {
					String strError = getString(R.string.no_network);
					showToast(strError);
				} else {
					String[] arrayResult = result.split(";");

					String strReturnCode = arrayResult[0].trim();
					if ("200".equals(strReturnCode)) {
						XmlHotRecommendResHandler handler = (XmlHotRecommendResHandler) getXMLHandler();
						if (handler != null) {
							XmlHotRecommendResSet xmlResSet = handler.getXmlResSet();
							// The response code is compared case-insensitively against "SUCCESS".
							if (xmlResSet.getResCode().equalsIgnoreCase("SUCCESS")) {
								// The list is replaced before the dialog is recreated, so the new
								// adapter is built on it.
								mListRecommends = xmlResSet.getRecommends();
								removeDialog(DLG_HOT_RECOMMEND);
								showDialog(DLG_HOT_RECOMMEND);

							} else {
								showToast(xmlResSet.getResMessage());
							}
						} else {
							showToast(getString(R.string.xml_error));
						}
					} else {
						showToast(getString(R.string.bad_requset));
					}
				}
			}
		};
		mHotRecommendTask.execute(strUrl);
	}
	
	/******************* Toast *************************/
	private void showToast(String strToast) {
		// Wraps the default toast view in a horizontal layout and pins it to the top center,
		// offset 150 pixels down.
		Toast toast = Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT);
		View tView = toast.getView();
		LinearLayout newView = new LinearLayout(mContext);
		newView.setOrientation(LinearLayout.HORIZONTAL);
		newView.addView(tView);
		toast.setView(newView);

		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				TOAST_OFFSET_X, TOAST_OFFSET_Y);
		toast.show();
	}

	/**
	 * for observing the Telephony Intent;
	 */
	BroadcastReceiver teleBlockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only while the screen is visible; otherwise the next normal onResume shows
			// the new state.
			if (mIsResumed) {
				TeleBlockerActivity.this.onResume();
			}
		}

	};

	/**
	 * for observing the SMS Intent;
	 */
	BroadcastReceiver SMSBlockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same gated refresh as the telephony receiver.
			if (mIsResumed) {
				TeleBlockerActivity.this.onResume();
			}
		}

	};
	
	private BroadcastReceiver dbBeginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter already limits delivery to this action; the check keeps other actions
			// from opening the dialog.
			if ("com.velvalia.teleblocker.DB_BRGIN".equals(action)) {
				showDialog(DLG_CREATE_DB);
			}
		}
	};
	
	private BroadcastReceiver dbEndReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// removeDialog also discards the dialog, so a later DB_BRGIN builds a new one.
			if ("com.velvalia.teleblocker.DB_END".equals(action)) {
				removeDialog(DLG_CREATE_DB);
			}
		}
	};

	/**
	 * Set in onCreate; onResume refills it with tip views each time.
	 */
	private ViewFlipper mFlipper;
	/**
	 * Empty callbacks; no animation registers this activity as its listener in the shown code.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * 定时刷新handler
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the activity. It sequences the shake hand, the banner
		// fetch timer and their retries.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHAKE_HAND:
				// Each attempt creates a new connection. A failure posts another attempt after
				// SHAKE_HAND_DELAY (one minute), and this repeats until it succeeds or onDestroy
				// clears the messages.
				mShakeConnection = new HttpShakeHandConnection(mContext) {
					// Shake hand error
					protected void OnError(int resultCode, String errorMessage) {
						mHandler.sendEmptyMessageDelayed(MSG_SHAKE_HAND, SHAKE_HAND_DELAY);
					}

					// Shake hand success
					protected void OnSuccess() {
						mShakeResSet = getShakeResSet();
						ShakeHandColumnParser shakeColumnParser = new ShakeHandColumnParser(mShakeResSet);
						// The "AutoRoll" column supplies the banner request settings; if it is
						// absent, no banner fetches are ever scheduled.
						mAutoRollColumn = shakeColumnParser.parse("AutoRoll");
						if (mAutoRollColumn != null) {
							// 启动定时获取autoroll图片的定时器
							mHandler.sendEmptyMessage(MSG_AUTOROLL_CONNECTION);
							Log.i(TAG, "start autoroll connection");
						}
						
						// The install notification and the automatic update check run only after a
						// successful shake hand.
						checkInstalledMessage();
						autoGetAppId();
					}
				};
				mShakeConnection.connection();
				break;
			// 定时获取autoroll图片
			case MSG_AUTOROLL_CONNECTION:
				// 取得AutoRoll时间间隔
				long autoRollUpdateDelay = Long.parseLong(mAutoRollColumn.getReqInterval());
				// 启动连接
				startAutoRollConnection();
				// 启动定时器
				if (autoRollUpdateDelay > 0) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_CONNECTION), 
							autoRollUpdateDelay * 1000);
				} else {
					// A zero or negative interval fetches once and removes any pending fetch,
					// ending the loop.
					mHandler.removeMessages(MSG_AUTOROLL_CONNECTION);
				}
				break;
			// No action is taken for this message.
			case MSG_AUTOROLL_RUN:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
}
