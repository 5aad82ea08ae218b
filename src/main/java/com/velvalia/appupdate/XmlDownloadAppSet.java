/*
 * Holds one downloadable app as parsed data: response code and message, a descriptor made of
 * string fields, a list of XmlDownloadFeeSet entries and one XmlDownloadLicenseSet. It travels
 * across a Parcel as fourteen strings, then the fee list as a typed list, then the license as a
 * nested Parcelable. readFromParcel reads them back in that same order.
 */
package com.velvalia.appupdate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * class XmlDownloadAppSet <br>
 * 类描述: 下载应用数据结构<br>
 */
public class XmlDownloadAppSet implements Parcelable {

	private String mStrResCode;
	private String mStrResMessage;
	private String mStrDDVersion;

	private String mStrType;
	private String mStrSize;
	private String mStrId;
	private String mStrObjectUrl;
	private String mStrNotifyUrl;
	private String mStrName;
	private String mStrVendor;
	private String mStrIconUrl;
	private String mStrAppVersion;
	private String mStrClassID;
	private String mStrFeeVersion;
	/**
	 * Starts as an empty list, so getFees is non-null unless setFees is given null; field
	 * initializers run before the constructor body, so readFromParcel can fill this list.
	 */
	private List<XmlDownloadFeeSet> mListFees = new ArrayList<XmlDownloadFeeSet>();
	/**
	 * Stays null until setLicenseSet or a Parcel read supplies one.
	 */
	private XmlDownloadLicenseSet mLicenseSet;
	
	public XmlDownloadAppSet() {
		
	}
	
	public XmlDownloadAppSet(Parcel in) {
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
	
	public String getDDVersion() {
		return mStrDDVersion;
	}
	
	public void setDDVersion(String strValue) {
		mStrDDVersion = strValue;
	}
	
	public String getType() {
		return mStrType;
	}
	
	public void setType(String strValue) {
		mStrType = strValue;
	}
	
	public String getSize() {
		return mStrSize;
	}
	
	public void setSize(String strValue) {
		mStrSize = strValue;
	}
	
	public String getId() {
		return mStrId;
	}
	
	public void setId(String strValue) {
		mStrId = strValue;
	}
	
	public String getObjectUrl() {
		return mStrObjectUrl;
	}
	
	public void setObjectUrl(String strValue) {
		mStrObjectUrl = strValue;
	}
	
	public String getNotifyUrl() {
		return mStrNotifyUrl;
	}
	
	public void setNotifyUrl(String strValue) {
		mStrNotifyUrl = strValue;
	}
	
	public String getName() {
		return mStrName;
	}
	
	public void setName(String strValue) {
		mStrName = strValue;
	}
	
	public String getVendor() {
		return mStrVendor;
	}
	
	public void setVendor(String strValue) {
		mStrVendor = strValue;
	}
	
	public String getIconUrl() {
		return mStrIconUrl;
	}
	
	public void setIconUrl(String strValue) {
		mStrIconUrl = strValue;
	}
	
	public String getAppVersion() {
		return mStrAppVersion;
	}
	
	public void setAppVersion(String strValue) {
		mStrAppVersion = strValue;
	}
	
	public String getClassID() {
		return mStrClassID;
	}
	
	public void setClassID(String strValue) {
		mStrClassID = strValue;
	}
	
	public String getFeeVersion() {
		return mStrFeeVersion;
	}
	
	public void setFeeVersion(String strValue) {
		mStrFeeVersion = strValue;
	}
	
	/**
	 * Returns the stored list itself, so entries the caller adds become part of this object and of
	 * what writeToParcel sends.
	 */
	public List<XmlDownloadFeeSet> getFees() {
		return mListFees;
	}
	
	/**
	 * Keeps the caller's list as the field, replacing the initial empty one.
	 */
	public void setFees(List<XmlDownloadFeeSet> listFees) {
		mListFees = listFees;
	}
	
	public XmlDownloadLicenseSet getLicenseSet() {
		return mLicenseSet;
	}
	
	public void setLicenseSet(XmlDownloadLicenseSet licenseSet) {
		mLicenseSet = licenseSet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStrResCode);
		dest.writeString(mStrResMessage);
		dest.writeString(mStrDDVersion);
		dest.writeString(mStrType);
		dest.writeString(mStrSize);
		dest.writeString(mStrId);
		dest.writeString(mStrObjectUrl);
		dest.writeString(mStrNotifyUrl);
		dest.writeString(mStrName);
		dest.writeString(mStrVendor);
		dest.writeString(mStrIconUrl);
		dest.writeString(mStrAppVersion);
		dest.writeString(mStrClassID);
		dest.writeString(mStrFeeVersion);
		// Fees go out as a typed list of element contents without class names, so the reader must
		// supply XmlDownloadFeeSet.CREATOR to rebuild them.
		dest.writeTypedList(mListFees);
		// writeParcelable also records the class name, and a null license comes back as null.
		dest.writeParcelable(mLicenseSet, flags);
	}
	
	/**
	 * Protected so a subclass can extend it; it must consume fields in exactly the writeToParcel
	 * order.
	 */
	protected void readFromParcel(Parcel in) {
		mStrResCode = in.readString();
		mStrResMessage = in.readString();
		mStrDDVersion = in.readString();
		mStrType = in.readString();
		mStrSize = in.readString();
		mStrId = in.readString();
		mStrObjectUrl = in.readString();
		mStrNotifyUrl = in.readString();
		mStrName = in.readString();
		mStrVendor = in.readString();
		mStrIconUrl = in.readString();
		mStrAppVersion = in.readString();
		mStrClassID = in.readString();
		mStrFeeVersion = in.readString();
		in.readTypedList(mListFees, XmlDownloadFeeSet.CREATOR);
		// The license class's loader is passed so the platform can resolve the class name that
		// writeParcelable wrote.
		mLicenseSet = in.readParcelable(XmlDownloadLicenseSet.class
				.getClassLoader());
	}

	/**
	 * Used by the platform to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public XmlDownloadAppSet createFromParcel(Parcel in) {
			return new XmlDownloadAppSet(in);
		}

		@Override
		public XmlDownloadAppSet[] newArray(int size) {
			return new XmlDownloadAppSet[size];
		}
	};
}
