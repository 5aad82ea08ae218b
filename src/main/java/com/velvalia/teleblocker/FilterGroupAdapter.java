/*
 * Shows filter categories with a toggle icon on each row; getView reads the saved flag to pick the
 * icon, and a tap on the icon flips that flag in preferences and redraws only that icon.
 */
package com.velvalia.teleblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows with a label, a type and a check icon. The check state is kept in the
 * "TeleBlockerSharedData" preferences under "BlackList" plus the row position. types must be at
 * least as long as contents.
 */
public class FilterGroupAdapter extends BaseAdapter {
	
	private String[] mListContent;
	private String[] mListType;
	private LayoutInflater mInflater;
	private SharedPreferences mSharedData;
	private Context mContext;
	
	public FilterGroupAdapter(Context context,
			String[] contents, String[] types){
		

		mListContent = contents;
		mListType = types;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		mSharedData = mContext.getSharedPreferences("TeleBlockerSharedData", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return mListContent.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(
				R.layout.filter_group_list_item, null);// 不复用convertView，每次重新创建
		ViewHolder holder = new ViewHolder();
		holder.text1 = (TextView)convertView
				.findViewById(R.id.id_filter_group_item_content1);
		holder.text2 = (TextView)convertView
				.findViewById(R.id.id_filter_group_item_content2);
		holder.icon = (ImageView)convertView
				.findViewById(R.id.id_filter_group_item_checked);
		holder.text1.setText(mListContent[position]);
		holder.text2.setText(mListType[position]);
		// The flag is tied to the row position, so reordering contents changes which row each
		// saved flag belongs to. Example: position 2 uses BlackList2; a missing key reads as off.
		String key = "BlackList" + position;
		boolean value = mSharedData.getBoolean(key, false);
		if(value)
			holder.icon.setImageResource(R.drawable.btn_check_on);
		else
			holder.icon.setImageResource(R.drawable.btn_check_off);
		convertView.setTag(position);
		// The position is stored on the icon because the listener reads it from the clicked view
		// rather than from getView's arguments.
		holder.icon.setTag(position);
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();
				String key = "BlackList" + index;
				
				// Reads the current value fresh from preferences instead of from the icon, then
				// inverts it.
				boolean value = mSharedData.getBoolean(key, false);
				if(!value){
					value = true;
				}
				else{
					value = false;
				}
				// commit writes before returning; the icon then shows the new value whether or not
				// the write succeeded.
				mSharedData.edit().putBoolean(key, value).commit();
				if(value)
					((ImageView)v).setImageResource(R.drawable.btn_check_on);
				else
					((ImageView)v).setImageResource(R.drawable.btn_check_off);
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView text1;
		TextView text2;
		ImageView icon;
	}

}
