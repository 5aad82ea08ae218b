/*
 * Parcelable record of one channel entry: ID, name, enabled flag, resource and URL, each kept as
 * the raw text from the reply. XmlColumnResHandler fills one per ChannelSet element, and
 * XmlColumnResSet parcels a list of them as a typed list.
 */
package com.velvalia.net.txprotocol;

import android.os.Parcel;
import android.os.Parcelable;

public class XmlChannelSet implements Parcelable {

    private String mStrChannelID;
    private String mStrChannelName;
    /**
     * Enabled state is stored as the element text, not converted to a boolean.
     */
    private String mStrChannelEnabled;
    private String mStrChannelRes;
    private String mStrChannelURL;
    
    public XmlChannelSet(){
        
    }
    
    public XmlChannelSet(Parcel in) {
        readFromParcel(in);
    }
    
    public String getChannelID(){
        return mStrChannelID;
    }
    
    public void setChannelID(String strValue){
        mStrChannelID = strValue;
    }
    
    public String getChannelName(){
        return mStrChannelName;
    }
    
    public void setChannelName(String strValue){
        mStrChannelName = strValue;
    }
    
    public String getChannelEnabled(){
        return mStrChannelEnabled;
    }
    
    public void setChannelEnabled(String strValue){
        mStrChannelEnabled = strValue;
    }
    
    public String getChannelRes(){
        return mStrChannelRes;
    }
    
    public void setChannelRes(String strValue){
        mStrChannelRes = strValue;
    }
    
    public String getChannelURL(){
        return mStrChannelURL;
    }
    
    public void setChannelURL(String strValue){
        mStrChannelURL = strValue;
    }
    
    @Override
    public int describeContents () {
        return 0;
    }

    /**
     * Field order here must match readFromParcel: ID, name, enabled, resource, URL.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStrChannelID);
        dest.writeString(mStrChannelName);
        dest.writeString(mStrChannelEnabled);
        dest.writeString(mStrChannelRes);
        dest.writeString(mStrChannelURL);
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public XmlChannelSet createFromParcel(Parcel in) {
            return new XmlChannelSet(in);
        }
        
        @Override
        public XmlChannelSet[] newArray(int size) {
            return new XmlChannelSet[size];
        }
    };
    
    /**
     * Unlike the other sets' readers this one is protected. Because the Parcel constructor calls
     * it, a subclass override would run during construction, before the subclass's own fields are
     * set.
     */
    protected void readFromParcel(Parcel in){
        mStrChannelID = in.readString();
        mStrChannelName = in.readString();
        mStrChannelEnabled = in.readString();
        mStrChannelRes = in.readString();
        mStrChannelURL = in.readString();
    }
}
