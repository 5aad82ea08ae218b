/*
 * Holds the license terms of a downloadable app as three strings for type, trial minutes and
 * expiry, and moves them across a Parcel. XmlDownloadAppSet nests it with writeParcelable and
 * reads it back using this class's loader.
 */
package com.velvalia.appupdate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class XmlDownloadLicenseSet <br>
 * 类描述: 下载项目属性类<br>
 */
public class XmlDownloadLicenseSet implements Parcelable {

	private String mStrType;
	private String mStrTrialMinutes;
	private String mStrExpire;

	public XmlDownloadLicenseSet() {

	}

	public XmlDownloadLicenseSet(Parcel in) {
		readFromParcel(in);
	}

	public String getType() {
		return mStrType;
	}

	public void setType(String strValue) {
		mStrType = strValue;
	}

	public String getTrialMinutes() {
		return mStrTrialMinutes;
	}

	public void setTrialMinutes(String strValue) {
		mStrTrialMinutes = strValue;
	}

	public String getExpire() {
		return mStrExpire;
	}

	public void setExpire(String strValue) {
		mStrExpire = strValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matches readFromParcel; values stay strings as stored, with no parsing of minutes
		// or expiry.
		dest.writeString(mStrType);
		dest.writeString(mStrTrialMinutes);
		dest.writeString(mStrExpire);
	}

	protected void readFromParcel(Parcel in) {
		mStrType = in.readString();
		mStrTrialMinutes = in.readString();
		mStrExpire = in.readString();
	}

	/**
	 * Found by name through readParcelable when XmlDownloadAppSet is unparcelled.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public XmlDownloadLicenseSet createFromParcel(Parcel in) {
			return new XmlDownloadLicenseSet(in);
		}

		@Override
		public XmlDownloadLicenseSet[] newArray(int size) {
			return new XmlDownloadLicenseSet[size];
		}
	};
}
