/*
 * Holds the four fields parsed from an app ID response and moves them across a Parcel, writing and
 * reading them as strings in the same order.
 */
package com.velvalia.appupdate;

import android.os.Parcel;
import android.os.Parcelable;

public class XmlAppIdResSet implements Parcelable {

	private String mStrResCode;
	private String mStrResMessage;
	private String mStrAppId;
	private String mStrAppVersion;
	
	public XmlAppIdResSet() {
		
	}
	
	/**
	 * Used by CREATOR to rebuild an instance from a Parcel written by writeToParcel.
	 */
	public XmlAppIdResSet(Parcel in) {
		readFromParcel(in);
	}
	
	public String getResCode() {
		return mStrResCode;
	}
	
	public void setResCode(String strValue) {
		mStrResCode = strValue;
	}
	
	public String getResMessage() {
		return mStrResMessage;
	}
	
	public void setResMessage(String strValue) {
		mStrResMessage = strValue;
	}
	
	public String getAppId() {
		return mStrAppId;
	}
	
	public void setAppId(String strValue) {
		mStrAppId = strValue;
	}
	
	public String getAppVersion() {
		return mStrAppVersion;
	}
	
	public void setAppVersion(String strValue) {
		mStrAppVersion = strValue;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel, since Parcel strings carry no names; swapping two
		// lines would swap their values after a round trip.
		dest.writeString(mStrResCode);
		dest.writeString(mStrResMessage);
		dest.writeString(mStrAppId);
		dest.writeString(mStrAppVersion);
	}
	
	private void readFromParcel(Parcel in) {
		mStrResCode = in.readString();
		mStrResMessage = in.readString();
		mStrAppId = in.readString();
		mStrAppVersion = in.readString();
	}

	/**
	 * Used by the platform to rebuild instances and arrays of this class from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = 
		new Parcelable.Creator() {
		@Override
		public XmlAppIdResSet createFromParcel(Parcel in) {
			return new XmlAppIdResSet(in);
		}
		
		@Override
		public XmlAppIdResSet[] newArray(int size) {
			return new XmlAppIdResSet[size];
		}
	};

}
