/*
 * Lists an array of keyword strings with a check mark per row, keeping the checked state in the
 * public mIsChecked array, one entry per keyword by index. The hosting activity flips those
 * entries and calls notifyDataSetChanged, after which getView redraws the check image from the
 * array.
 */
package com.velvalia.teleblocker.filtergroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalia.teleblocker.R;

public class ImportKeyWordAdapter extends BaseAdapter {
	private String [] mKeyWordArray;
	private LayoutInflater mInflater;
	
	//为了记录整张List中CheckBox的选中状态
	public boolean [] mIsChecked;

	private class ViewHolder {
		TextView mName;
		ImageView mCheckImage;
	}

	public ImportKeyWordAdapter(Context context, String [] arrayString) {

		// The check array is sized from arrayString, so arrayString must not be null; all entries
		// start unchecked.
		mIsChecked = new boolean [arrayString.length];
		
		mKeyWordArray = arrayString;

		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return mKeyWordArray.length;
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
		ViewHolder viewHolder = new ViewHolder();
		// A fresh row is inflated on every call; convertView is not reused.
		convertView = mInflater.inflate(R.layout.filter_group_import_phone_num_item, null);
		viewHolder.mName = (TextView) convertView.findViewById(R.id.id_filter_group_label_import_name);
		viewHolder.mCheckImage = (ImageView) convertView.findViewById(R.id.id_filter_group_import_image_check_box);
		if (mIsChecked[position]) {
			viewHolder.mCheckImage.setImageResource(R.drawable.btn_check_on);
		} else {
			viewHolder.mCheckImage.setImageResource(R.drawable.btn_check_off);
		}

		viewHolder.mName.setText(mKeyWordArray[position]);

		return convertView;
	}
	
	public boolean[] getIsCheckedArray() {
	
		return mIsChecked;
	}
}
