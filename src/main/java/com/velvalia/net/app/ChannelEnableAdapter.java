/*
 * Renders one row per XmlChannelSet, with a status icon, the channel name and a button that
 * toggles the channel on the server. A click opens a confirmation dialog. On OK the button shows a
 * wait text and an HttpChannelEnableConnection is sent to an enable or disable URL built from the
 * channel ID; its callbacks then update the row through setChannelEnable and the model through
 * setChannelEnabled. Row views are found by fixed ids: 1 is the button, 2 the icon and 3 the name.
 * The button's tag holds its row, and the row's tag holds the list position, so every method that
 * touches a row depends on these ids and tags.
 */
package com.velvalia.net.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalia.net.txprotocol.HttpConstants;
import com.velvalia.net.txprotocol.XmlChannelResSet;
import com.velvalia.net.txprotocol.XmlChannelSet;
import com.velvalia.teleblocker.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 频道列表适配器，用频道的显示
 */
public class ChannelEnableAdapter extends BaseAdapter {

	final private String TAG = "ChannelNameAdapter";

	// 列表数据
	private List<XmlChannelSet> mList;
	private Context mContext;

	/**
	 * The ListView argument is not stored. The list is kept by reference, and channel flags are
	 * changed in it directly.
	 */
	public ChannelEnableAdapter(Context context, List<XmlChannelSet> datas,
			ListView lisView) {
		mContext = context;
		mList = datas;
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the boxed position rather than the channel entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is built on every call and convertView is not reused. The ViewHolder only
		// groups the three views locally and is never attached as a tag.
		ViewHolder viewHolder = new ViewHolder();

		RelativeLayout layout = new RelativeLayout(mContext);

		viewHolder.channelSetting = new Button(mContext);
		viewHolder.channelSetting.setGravity(Gravity.CENTER);
		// The ids are the same in every row. They only need to be unique within one row, because
		// every findViewById in this class is called on a row layout.
		viewHolder.channelSetting.setId(1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getPixelSize(mContext, "80dip"), LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = 5;
		layout.addView(viewHolder.channelSetting, layoutParams);

		viewHolder.channelEnable = new ImageView(mContext);
		viewHolder.channelEnable.setId(2);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The icon and the name are aligned to the button's top and bottom edges, so all three
		// line up vertically.
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		layoutParams.leftMargin = 5;
		layout.addView(viewHolder.channelEnable, layoutParams);

		viewHolder.channelName = new TextView(mContext);
		viewHolder.channelName.setGravity(Gravity.CENTER);
		viewHolder.channelName.setId(3);
		viewHolder.channelName.setTextSize(20);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
		layoutParams.leftMargin = 5;
		layout.addView(viewHolder.channelName, layoutParams);

		viewHolder.channelName.setText(mList.get(position).getChannelName());
		// Enabled means the flag equals "true" ignoring case. Any other value counts as disabled,
		// and a null flag throws.
		boolean bEnabled = mList.get(position).getChannelEnabled()
				.equalsIgnoreCase("true");

		viewHolder.channelSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The position is read back through the tags at click time, so the current flag
				// decides the request. For example, a flag of "TRUE" gives bEnabled true, and the
				// dialog asks to disable.
				View item = (View) v.getTag();
				int position = ((Integer) item.getTag()).intValue();

				// 更改频道状态
				boolean bEnabled = mList.get(position).getChannelEnabled()
						.equalsIgnoreCase("true");

				showEnableDialog(item, mList.get(position), null, !bEnabled);
			}
		});

		// The row tag holds the position and the button tag holds the row; together they let the
		// click listener find both.
		layout.setTag(position);
		viewHolder.channelSetting.setTag(layout);
		setChannelEnable(layout, bEnabled);

		layout.setClickable(true);
		return layout;
	}

	/**
	 * 显示频道是否启用对话框
	 * 
	 * @param argItem
	 * @param argMsg
	 * @param argEnable
	 */
	private void showEnableDialog(final View argItem, final XmlChannelSet argChannel,
			String argMsg, final boolean argEnable) {

		String strMsg;
		// With no message given, the channel's own text from getChannelRes is shown; the only
		// caller in this class passes null.
		if (argMsg == null) {
			strMsg = argChannel.getChannelRes();
		} else {
			strMsg = argMsg;
		}

		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.channel_list_title))
				.setMessage(strMsg)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// 更改频道状态
								ViewHolder viewHolder = new ViewHolder();
								// The wait text marks the row as busy until a connection callback
								// redraws it through setChannelEnable.
								viewHolder.channelSetting = (Button) argItem
										.findViewById(1);
								viewHolder.channelSetting
										.setText(mContext
												.getString(R.string.channel_list_wait));

								starChannelEnable(argItem, argChannel, argEnable);
							}
						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {

							// Cancel leaves both the row and the model unchanged.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 频道开启和关闭 通过channelID 向开发平台请求
	 * 
	 * @param argItem
	 * @param argChannel
	 * @param argEnabled
	 */
	private void starChannelEnable(final View argItem,
			final XmlChannelSet argChannel, final boolean argEnabled) {

		String strURL = "";
		// argEnabled is the requested state: true picks the enable path and false the disable
		// path, each with the channel ID appended. For example, ID 42 with true gives
		// .../ChannelEnable/TXAndroid/42.
		if (argEnabled) {
			// 开启频道
			strURL = "http://channel.example/OperPlat/ChannelEnable/TXAndroid/"
					+ argChannel.getChannelID();

		} else {
			// 关闭频道
			strURL = "http://channel.example/OperPlat/ChannelDisable/TXAndroid/"
					+ argChannel.getChannelID();
		}

		HttpChannelEnableConnection channelConnection = new HttpChannelEnableConnection(
				mContext, strURL) {

			protected void OnSuccess() {
				XmlChannelResSet channelResSet = getResSet();
				String resCode = channelResSet.getResCode();
				Log.i(TAG, "channel enable ResCode:" + resCode);
				// A null ResCode throws here. SUCCESS updates both row and model. REDIRECT opens
				// the reply's RedirectURL and leaves the button on the wait text. The ALREADY_ codes sync
				// row and model to the server state. Any other code, and OnError, restores the row
				// to its previous state and leave the model unchanged.
				if (resCode.equalsIgnoreCase("SUCCESS")) {

					// 设置频道开启状态
					setChannelEnable(argItem, argEnabled);

					if (argEnabled) {
						argChannel.setChannelEnabled("true");
					} else {
						argChannel.setChannelEnabled("false");
					}

					showToast(mContext, channelResSet.getResMessage());

				} else if (resCode.equalsIgnoreCase(HttpConstants.RES_REDIRECT)) {

					startBrowser(channelResSet.getChannelURL());

				} else if (resCode.equalsIgnoreCase(HttpConstants.RES_ALREADY_ENABLED)) {

					// 设置频道已经开启状态
					setChannelEnable(argItem, true);
					argChannel.setChannelEnabled("true");
					// 显示对话框
					showToast(mContext, channelResSet.getResMessage());

				} else if (resCode.equalsIgnoreCase(HttpConstants.RES_ALREADY_DISABLED)) {

					// 已经关闭
					setChannelEnable(argItem, false);
					argChannel.setChannelEnabled("false");
					// 显示对话框
					showToast(mContext, channelResSet.getResMessage());

				} else {
					// 设置频道操作状态
					setChannelEnable(argItem, !argEnabled);
					showToast(mContext, channelResSet.getResMessage());

				
				}

			}

			protected void OnError(int errCode, String errMsg) {
				// 设置频道操作状态

				setChannelEnable(argItem, !argEnabled);
				showToast(mContext, errMsg);

			}
		};
		channelConnection.connection();
	}

	/**
	 * 显示到浏览器上
	 * 
	 * @param argURL
	 */
	private void startBrowser(String argURL) {
		Log.i(TAG, "channel enable start browser: " + argURL);
		// Starts WebActivity with the target under the "URL" extra, using the adapter's context.
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("URL", argURL);
		mContext.startActivity(intent);
	}

	private void setChannelEnable(View item, boolean argEnable) {

		// Both bitmaps are decoded from the assets on every call, even though only one is shown.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.channelEnable = (ImageView) item.findViewById(2);
		viewHolder.channelName = (TextView) item.findViewById(3);
		viewHolder.channelSetting = (Button) item.findViewById(1);

		Bitmap enableImage = null;
		Bitmap disenableImage = null;

		// If an asset fails to open, the stack trace is printed and the bitmaps not yet decoded
		// stay null. The icon is then cleared, while the button text is still updated.
		try {

			AssetManager am = mContext.getAssets();
			InputStream is = am.open("channel_disable.png");
			disenableImage = BitmapFactory.decodeStream(is);
			is.close();
			is = am.open("channel_enable.png");
			enableImage = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The button names the next action: an enabled channel shows the disable text, and a
		// disabled one shows the enable text.
		if (argEnable) {

			viewHolder.channelEnable.setImageBitmap(enableImage);
			viewHolder.channelSetting.setText(mContext
					.getString(R.string.channel_list_disable));
		} else {
			viewHolder.channelEnable.setImageBitmap(disenableImage);
			viewHolder.channelSetting
					.setText(R.string.channel_list_enable);
		}

	}

	/**
	 * 显示Toast框
	 * 
	 * @param context
	 * @param strText
	 *            显示的内容
	 */
	private void showToast(Context context, String strText) {

		// The stock toast view is moved into a new LinearLayout, which becomes the toast's view.
		// The 150 offset is in pixels from the top edge.
		Toast toastView = Toast.makeText(context, strText, Toast.LENGTH_SHORT);

		View view = toastView.getView();

		LinearLayout toastLayout = new LinearLayout(context);

		toastLayout.setOrientation(LinearLayout.HORIZONTAL);

		toastLayout.addView(view);

		toastView.setView(toastLayout);

		toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);

		toastView.show();

	}

	/**
	 * Groups the three row views for local use only.
	 */
	private class ViewHolder {
		ImageView channelEnable;
		TextView channelName;
		Button channelSetting;
	}

	/**
	 * 这里是将DIP的int值转为PIEXL
	 * 
	 * @param context
	 * @param size
	 *            大小为dip * (dip前面必须为数字)
	 */
	private int getPixelSize(Context context, String size) {
		// Only the leading digits are read and the unit suffix is ignored. For example, "80dip" at
		// density 1.5 gives 80*1.5+0.5 = 120.5, which the cast turns into 120. A string that does
		// not start with a digit makes parseInt throw NumberFormatException.
		int i = 0;
		int length = size.length();
		// 跳过头部数字
		while (i < length && size.charAt(i) >= '0' && size.charAt(i) <= '9')
			i++;
		float fSize = Integer.parseInt(size.substring(0, i));

		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive sizes to the nearest pixel.
		return (int) (fSize * scale + 0.5f);
	}

}
