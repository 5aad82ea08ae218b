/*
 * Shows the channels of the column passed in the launching Intent under the "ColumnSet" extra, and
 * lets each channel be switched on or off through ChannelEnableAdapter. onCreate builds the layout
 * in code. onStart shows progress dialog id 0 and starts an HttpColumnConnection: its OnSuccess
 * fills the ListView and removes the dialog, and its OnError removes the dialog, shows the message
 * and closes the screen. Cancelling the dialog cancels the request and closes the screen as well.
 * mColumnConnection is the in-flight request shared by onStart, the cancel listener and onDestroy.
 */
package com.velvalia.net.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalia.net.txprotocol.XmlChannelSet;
import com.velvalia.net.txprotocol.XmlColumnSet;
import com.velvalia.teleblocker.R;

import java.util.ArrayList;

/**
 * 频道列表选择界面
 */
public class ChannelEnableActivity extends Activity {

	final private String TAG = "ChannelEnableActivity";

	private Context mContext;
	// 频道数据
	private XmlColumnSet mAutoRollColumn;

	private ArrayList<XmlChannelSet> mChannelDataSet;

	/**
	 * The outstanding channel search. Each onStart cancels the old one and replaces it.
	 */
	private HttpColumnConnection mColumnConnection;

	// 显示数据的列表
	ListView mListView;

	/**
	 * onCreate()中构建布局
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// 整体布局是垂直的
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		// 第一个Title是频道列表
		TextView channelTitle = new TextView(mContext);
		channelTitle.setText(mContext.getString(R.string.channel_list_title));
		channelTitle.setTextSize(30);
		channelTitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams channelTitleParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		channelTitleParam.topMargin = 10;
		layout.addView(channelTitle, channelTitleParam);

		// 添加一个直线分隔
		TextView lineTextView = new TextView(mContext);
		lineTextView.setGravity(Gravity.CENTER);
		lineTextView.setBackgroundColor(Color.WHITE);
		// A full-width TextView one pixel high with a white background draws the separator line.
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		lineParam.topMargin = 10;

		layout.addView(lineTextView, lineParam);

		// 列表布局
		mListView = new ListView(mContext);
		LinearLayout.LayoutParams listViewParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listViewParam.topMargin = 10;
		listViewParam.leftMargin = 5;
		listViewParam.rightMargin = 5;

		layout.addView(mListView, listViewParam);

		setContentView(layout);

		mContext = this;
		// 获取上层窗口传递而来的频道
		mAutoRollColumn = getIntent().getParcelableExtra("ColumnSet");
	}

	/**
	 * 搜索频道窗口
	 * 
	 * @param id
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// The id argument is not checked, so every id gets the same cancelable spinner; onStart
		// and the connection callbacks use it as id 0.
		ProgressDialog searchDialog = new ProgressDialog(mContext);

		searchDialog.setTitle(mContext.getString(R.string.channel_list_search));
		searchDialog
				.setMessage(mContext.getString(R.string.channel_list_search_message));

		// 不确定的圆形状头像
		searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		searchDialog.setIndeterminate(true);

		searchDialog.setCancelable(true);
		searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消连接
				if (mColumnConnection != null) {
					mColumnConnection.cancel();
				}

				// 结束当前窗口
				finish();

			}
		});

		return searchDialog;
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(TAG, "on start");

		// onStart runs each time the screen comes back to the foreground, so the dialog and the
		// search repeat, and any earlier request is cancelled first.
		showDialog(0);

		if (mColumnConnection != null) {
			mColumnConnection.cancel();
		}
		// 实现搜索频道成功操作接口
		mColumnConnection = new HttpColumnConnection(mContext, mAutoRollColumn) {
			/**
			 * 搜索频道成功，获取频道名称
			 */
			protected void OnSuccess() {
				// The cast needs getListChannelSet to return an ArrayList. If the list is null, no
				// adapter is set, but the dialog is still removed.
				mChannelDataSet = (ArrayList<XmlChannelSet>) getResSet()
						.getListChannelSet();
				if (mChannelDataSet != null) {
					// The adapter holds this list by reference, so toggling a row changes the
					// channel flags in this list directly.
					ChannelEnableAdapter channelNameAdapter = new ChannelEnableAdapter(
							mContext, mChannelDataSet, mListView);

					mListView.setAdapter(channelNameAdapter);
				}

				removeDialog(0);
			}

			/**
			 * 搜索频道失败
			 */
			protected void OnError(int errCode, String errMsg) {
				super.OnError(errCode, errMsg);

				// 显示出错信息
				removeDialog(0);
				Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();

				// 结束当前窗口
				finish();
			}

		};

		// The request starts only after both callbacks are defined and mColumnConnection is
		// assigned, so onCancel and onDestroy can reach it.
		mColumnConnection.connection();
	}

	@Override
	protected void onDestroy() {
		// 窗口销毁时取消仍在进行的搜索，不再回调已销毁的窗口
		if (mColumnConnection != null) {
			mColumnConnection.cancel();
		}
		super.onDestroy();
	}
}
