/*
 * Feeds a ListView from a list of HotRecommendSet entries, one centered black text row per entry
 * showing its title. The list given to the constructor is held by reference, so getCount and
 * getView read whatever it holds at call time.
 */
package com.velvalia.hotrecommend;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvalia.utils.Utils;

import java.util.List;

/**
 * 推荐项集列表适配器，用于推荐项集的显示
 */
public class HotRecommendAdapter extends BaseAdapter {

	// 列表项的最小高度
	private final String LIST_ITEM_MIN_HEIGHT = "70dip";

	// 文字的大小
	private final float FONT_SIZE = 20;
	// 字体颜色
	private final int FONT_COLOR = Color.BLACK;

	// 列表数据
	private List<HotRecommendSet> mListItems;

	private Context mContext;

	public HotRecommendAdapter(Context argContext,
			List<HotRecommendSet> argListItems) {
		mContext = argContext;
		mListItems = argListItems;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HotRecommendSet dataSet = mListItems.get(position);

		TextView tv = new TextView(mContext);
		tv.setText(dataSet.getTitle());
		tv.setTextColor(FONT_COLOR);
		tv.setTextSize(FONT_SIZE);
		tv.setGravity(Gravity.CENTER);

		View item = tv;
		item.setTag(dataSet);

		// The dip string is passed to Utils.getPixelSize, and its result is used as the minimum
		// height. A long title can still make the row taller.
		item.setMinimumHeight(Utils.getPixelSize(mContext, LIST_ITEM_MIN_HEIGHT));

		return item;
	}

}
