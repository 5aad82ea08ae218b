/*
 * Parcelable record of one column entry: ID, name, enabled flag, URL, resource and request
 * interval, all held as strings exactly as set and null until set. writeToParcel and
 * readFromParcel walk the six fields in the same order, ID through interval, so a parcelled object
 * and its rebuilt copy match field for field.
 */
package com.velvalia.net.txprotocol;

import android.os.Parcel;
import android.os.Parcelable;

public class XmlColumnSet implements Parcelable{
    
    private String mStrColumnID;
    private String mStrColumnName;
    private String mStrColumnEnabled;
    private String mStrColumnURL;
    private String mStrColumnRes;
    /**
     * The request interval is stored as text, so any numeric use must parse it and cope with null
     * or non-numeric values.
     */
    private String mStrReqInterval;
    
    public XmlColumnSet(){
        
    }
    
    public XmlColumnSet(Parcel in) {
        readFromParcel(in);
    }
    
    public String getColumnID(){
        return mStrColumnID;
    }
    
    public void setColumnID(String strValue){
        mStrColumnID = strValue;
    }
    
    public String getColumnName(){
        return mStrColumnName;
    }
    
    public void setColumnName(String strValue){
        mStrColumnName = strValue;
    }
    
    public String getColumnEnabled(){
        return mStrColumnEnabled;
    }
    
    public void setColumnEnabled(String strValue){
        mStrColumnEnabled = strValue;
    }
    
    public String getColumnURL(){
        return mStrColumnURL;
    }
    
    public void setColumnURL(String strValue){
        mStrColumnURL = strValue;
    }
    
    public String getColumnRes(){
        return mStrColumnRes;
    }
    
    public void setColumnRes(String strValue){
        mStrColumnRes = strValue;
    }
    
    public String getReqInterval(){
        return mStrReqInterval;
    }
    
    public void setReqInterval(String strValue){
        mStrReqInterval = strValue;
    }
    
    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStrColumnID);
        dest.writeString(mStrColumnName);
        dest.writeString(mStrColumnEnabled);
        dest.writeString(mStrColumnURL);
        dest.writeString(mStrColumnRes);
        dest.writeString(mStrReqInterval);
    }
    
    /**
     * Android finds this CREATOR by name to rebuild instances. It delegates to the Parcel
     * constructor, which reads in write order.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public XmlColumnSet createFromParcel(Parcel in) {
            return new XmlColumnSet(in);
        }
        
        @Override
        public XmlColumnSet[] newArray(int size) {
            return new XmlColumnSet[size];
        }
    };
    
    /**
     * A new field must be added at the same position here and in writeToParcel.
     */
    private void readFromParcel(Parcel in){
        mStrColumnID = in.readString();
        mStrColumnName = in.readString();
        mStrColumnEnabled = in.readString();
        mStrColumnURL = in.readString();
        mStrColumnRes = in.readString();
        mStrReqInterval = in.readString();
    }
}
