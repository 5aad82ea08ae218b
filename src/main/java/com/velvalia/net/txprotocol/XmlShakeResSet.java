/*
 * Holds the parsed shake response (its code, message, user id, password, column count as text and
 * the list of column entries) and carries it across Android Parcels. writeToParcel and
 * readFromParcel must handle the fields in exactly the same order, since a Parcel stores values by
 * position, so a new field has to be added to both at the same place. CREATOR rebuilds an instance
 * through the Parcel constructor.
 */
package com.velvalia.net.txprotocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class XmlShakeResSet implements Parcelable {

	private String mStrResCode;

	private String mStrResMessage;

	private String mStrUserID;

	private String mStrPassword;

	private String mStrColumnCount;

	private List<XmlColumnSet> mListColumnSet;

	public XmlShakeResSet() {

	}

	public XmlShakeResSet(Parcel in) {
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

	public String getUserID() {
		return mStrUserID;
	}

	public void setUserID(String strValue) {
		mStrUserID = strValue;
	}

	public String getPassword() {
		return mStrPassword;
	}

	public void setPassword(String strValue) {
		mStrPassword = strValue;
	}

	public String getColumnCount() {
		return mStrColumnCount;
	}

	public void setColumnCount(String strValue) {
		mStrColumnCount = strValue;
	}

	public List<XmlColumnSet> getListColumnSet() {
		return mListColumnSet;
	}

	public void setListColumnSet(List<XmlColumnSet> listColumnSet) {
		mListColumnSet = listColumnSet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStrResCode);
		dest.writeString(mStrResMessage);
		dest.writeString(mStrUserID);
		dest.writeString(mStrPassword);
		dest.writeString(mStrColumnCount);
		// A null list is written as a marker and read back as null by createTypedArrayList, so a
		// missing list survives the trip.
		dest.writeTypedList(mListColumnSet);
	}

	private void readFromParcel(Parcel in) {
		mStrResCode = in.readString();
		mStrResMessage = in.readString();
		mStrUserID = in.readString();
		mStrPassword = in.readString();
		mStrColumnCount = in.readString();

		// Each entry is rebuilt by XmlColumnSet.CREATOR, so XmlColumnSet must read its own fields
		// in the order it writes them.
		mListColumnSet = in.createTypedArrayList(XmlColumnSet.CREATOR);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public XmlShakeResSet createFromParcel(Parcel in) {
			return new XmlShakeResSet(in);
		}

		@Override
		public XmlShakeResSet[] newArray(int size) {
			return new XmlShakeResSet[size];
		}
	};
}
