/*
 * Looks up a column entry by name in a parsed shake response and returns the first entry whose
 * name equals the given one exactly, case included. It returns null when the name, the response or
 * its list is null, or when nothing matches.
 */
package com.velvalia.net.utils;

import android.util.Log;

import com.velvalia.net.txprotocol.XmlColumnSet;
import com.velvalia.net.txprotocol.XmlShakeResSet;

import java.util.List;

public class ShakeHandColumnParser {

	private XmlShakeResSet mShakeResSet;

	public ShakeHandColumnParser(XmlShakeResSet shakeResSet) {
		mShakeResSet = shakeResSet;
	}

	/*
	 * 获取栏目对象。
	 */
	public XmlColumnSet parse(String columnName) {
		if (columnName == null) {
			return null;
		}
		if (mShakeResSet == null) {
			return null;
		}

		List<XmlColumnSet> columSets = mShakeResSet.getListColumnSet();
		if (columSets == null) {
			return null;
		}

		for (XmlColumnSet columSet : columSets) {
			Log.i("ColumnParser", "this column name is :"
					+ columSet.getColumnName());
			if (columSet.getColumnName().equals(columnName)) {
				return columSet;
			}
		}

		return null;
	}
}
