/*
 * Holds one fee entry of a downloadable app as four strings for id, type, cost and days, and moves
 * it across a Parcel. XmlDownloadAppSet writes and reads a list of these with writeTypedList and
 * this class's CREATOR.
 */
package com.velvalia.appupdate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class XmlDownloadFeeSet <br>
 * 类描述: 下载项目属性类<br>
 */
public class XmlDownloadFeeSet implements Parcelable {

	private String mStrId;
	private String mStrType;
	private String mStrCost;
	private String mStrDays;

	public XmlDownloadFeeSet() {

	}

	/**
	 * Called by CREATOR; reads the four strings in writeToParcel order.
	 */
	public XmlDownloadFeeSet(Parcel in) {
		readFromParcel(in);
	}

	public String getId() {
		return mStrId;
	}

	public void setId(String strValue) {
		mStrId = strValue;
	}

	public String getType() {
		return mStrType;
	}

	public void setType(String strValue) {
		mStrType = strValue;
	}

	public String getCost() {
		return mStrCost;
	}

	public void setCost(String strValue) {
		mStrCost = strValue;
	}

	public String getDays() {
		return mStrDays;
	}

	public void setDays(String strValue) {
		mStrDays = strValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as readFromParcel; Parcel strings are positional, so reordering either side
		// scrambles the fields.
		dest.writeString(mStrId);
		dest.writeString(mStrType);
		dest.writeString(mStrCost);
		dest.writeString(mStrDays);
	}

	protected void readFromParcel(Parcel in) {
		mStrId = in.readString();
		mStrType = in.readString();
		mStrCost = in.readString();
		mStrDays = in.readString();
	}

	/**
	 * Passed by XmlDownloadAppSet to readTypedList to rebuild each fee entry.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public XmlDownloadFeeSet createFromParcel(Parcel in) {
			return new XmlDownloadFeeSet(in);
		}

		@Override
		public XmlDownloadFeeSet[] newArray(int size) {
			return new XmlDownloadFeeSet[size];
		}
	};
}
