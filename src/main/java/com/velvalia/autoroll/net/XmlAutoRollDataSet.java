/*
 * Extends XmlChannelSet with one auto-roll channel's display settings (mode, colours, text size)
 * and content (deliver time, title, body, icon URL) as strings, and moves them through a Parcel.
 * writeToParcel writes the parent's fields and then these eight strings in a fixed order, and
 * readFromParcel reads them back in the same order; changing one without the other shifts every
 * later field. CREATOR rebuilds instances through the Parcel constructor, which passes the parcel
 * to XmlChannelSet.
 */
package com.velvalia.autoroll.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvalia.net.txprotocol.XmlChannelSet;

public class XmlAutoRollDataSet extends XmlChannelSet {
	/**
	 * Passed on as the animation type by HttpAutoRollIconConnection.
	 */
	private String mStrDisplayMode;
	/**
	 * Colour strings are parsed with NetTools.parseColor before use.
	 */
	private String mStrDisplayBgColor;
	private String mStrDisplayTextColor;
	private String mStrDisplayTextSize;

	private String mStrDeliverTime;
	private String mStrInfoTitle;
	private String mStrInfoContent;
	/**
	 * Downloaded and decoded into the channel's icon; null skips the download.
	 */
	private String mStrIconURL;

	public XmlAutoRollDataSet() {

	}

	public XmlAutoRollDataSet(Parcel in) {
		super(in);
	}

	public String getDisplayMode() {
		return mStrDisplayMode;
	}

	public void setDisplayMode(String strValue) {
		mStrDisplayMode = strValue;
	}

	public String getDisplayBgColor() {
		return mStrDisplayBgColor;
	}

	public void setDisplayBgColor(String strValue) {
		mStrDisplayBgColor = strValue;
	}

	public String getDisplayTextColor() {
		return mStrDisplayTextColor;
	}

	public void setDisplayTextColor(String strValue) {
		mStrDisplayTextColor = strValue;
	}

	public String getDisplayTextSize() {
		return mStrDisplayTextSize;
	}

	public void setDisplayTextSize(String strValue) {
		mStrDisplayTextSize = strValue;
	}

	public String getDeliverTime() {
		return mStrDeliverTime;
	}

	public void setDeliverTime(String strValue) {
		mStrDeliverTime = strValue;
	}

	public String getInfoTitle() {
		return mStrInfoTitle;
	}

	public void setInfoTitle(String strValue) {
		mStrInfoTitle = strValue;
	}

	public String getInfoContent() {
		return mStrInfoContent;
	}

	public void setInfoContent(String strValue) {
		mStrInfoContent = strValue;
	}
	
	public String getIconURL() {
		return mStrIconURL;
	}

	public void setIconURL(String strValue) {
		mStrIconURL = strValue;
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go first so readFromParcel can read them back in the same order.
		super.writeToParcel(dest, flags);
		dest.writeString(mStrDisplayMode);
		dest.writeString(mStrDisplayBgColor);
		dest.writeString(mStrDisplayTextColor);
		dest.writeString(mStrDisplayTextSize);

		dest.writeString(mStrDeliverTime);
		dest.writeString(mStrInfoTitle);
		dest.writeString(mStrInfoContent);
		dest.writeString(mStrIconURL);
	}

	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// Must mirror the order in writeToParcel exactly.
		mStrDisplayMode = in.readString();
		mStrDisplayBgColor = in.readString();
		mStrDisplayTextColor = in.readString();
		mStrDisplayTextSize = in.readString();

		mStrDeliverTime = in.readString();
		mStrInfoTitle = in.readString();
		mStrInfoContent = in.readString();
		mStrIconURL = in.readString();
	}

	/**
	 * Parcel looks up this static field by the name CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public XmlAutoRollDataSet createFromParcel(Parcel in) {
			return new XmlAutoRollDataSet(in);
		}

		@Override
		public XmlAutoRollDataSet[] newArray(int size) {
			return new XmlAutoRollDataSet[size];
		}
	};
}
