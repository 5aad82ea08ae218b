/*
 * Shows a string array in a list, one filter_group_import_add_item row per entry with the string
 * in its id_text_view.
 */
package com.velvalia.teleblocker.filtergroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvalia.teleblocker.R;

public class MenuAdapter extends ArrayAdapter<String>{
	
	private String [] strArray;
	private LayoutInflater mInflater;
	
	public MenuAdapter(Context context, int resource, String[] objects) {
		
		super(context, resource, objects);
		
		mInflater = LayoutInflater.from(context);
		strArray = objects;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on each call and convertView is ignored; position indexes
		// strArray, the array passed to the constructor.
		convertView = mInflater.inflate(R.layout.filter_group_import_add_item, null);
		
		TextView textView = (TextView)convertView.findViewById(R.id.id_text_view);
		
		textView.setText(strArray[position]);
		
		return convertView;
		
	}
	
	
	
}
