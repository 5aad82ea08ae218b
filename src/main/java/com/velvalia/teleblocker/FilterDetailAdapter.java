/*
 * Builds each filter-detail row by reading that position's block count from
 * DatabaseTools.getBlockCount and coloring the count by size.
 */
package com.velvalia.teleblocker;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvalia.teleblocker.database.DatabaseTools;

/**
 * List of filter categories. Each row shows a label and a type followed by that position's block
 * count. types must be at least as long as contents, since getCount uses only contents.
 */
public class FilterDetailAdapter extends BaseAdapter {
	
	private String[] mListContent;
	private String[] mListType;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public FilterDetailAdapter(Context context,
			String[] contents, String[] types){
		

		mListContent = contents;
		mListType = types;
		mInflater = LayoutInflater.from(context);
		
		mContext = context;
	}

	@Override
	public int getCount() {
		// Row count comes from contents only; each position indexes both arrays and is passed
		// straight to getBlockCount.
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
				R.layout.filter_detail_list_item, null);// 不复用convertView，每次重新创建
		ViewHolder holder = new ViewHolder();
		holder.text1 = (TextView)convertView
				.findViewById(R.id.id_filter_detail_item_content1);
		holder.text2 = (TextView)convertView
				.findViewById(R.id.id_filter_detail_item_content2);
		holder.text1.setText(mListContent[position]);
		
		// Queried again on each getView call, so counts reflect the database whenever the list
		// redraws.
		int count = DatabaseTools
				.getBlockCount(mContext, position);
		String strNumber = mListType[position] + "(" + count + ")";
		// The span covers only the digits inside the parentheses. Example: type SMS with count 12
		// gives SMS(12), startIndex 4 and endIndex 6, coloring 12.
		int startIndex = mListType[position].length() + 1;
		int endIndex = strNumber.length() - 1;
		SpannableStringBuilder ssb = new SpannableStringBuilder(strNumber);
		// Green for 0, orange for any other count up to 10, red above 10.
		int color = 0xffff0000;
		if(count == 0)
			color = 0xff00ff00;
		else if(count <= 10)
			color = 0xffffa500;
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
		ssb.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.text2.setText(ssb);
		return convertView;
	}
	
	private class ViewHolder{
		TextView text1;
		TextView text2;
	}

}
