/*
 * Parcelable holder for a channel reply: result code, message and redirect URL, all kept as
 * strings and null until set. writeToParcel and readFromParcel must handle the three fields in the
 * same order, or values land in the wrong fields.
 */
package com.velvalia.net.txprotocol;

import android.os.Parcel;
import android.os.Parcelable;

public class XmlChannelResSet implements Parcelable{

    private String mStrResCode;
    private String mStrResMessage;
    private String mStrChannelURL;
    
    public XmlChannelResSet() { 
    }
    
    public XmlChannelResSet(Parcel in) {
        readFromParcel(in);
    }
    
    public String getResCode(){
        return mStrResCode;
    }
    
    public void setResCode(String strValue){
        mStrResCode = strValue;
    }
    
    public String getResMessage(){
        return mStrResMessage;
    }
    
    public void setResMessage(String strValue){
        mStrResMessage = strValue;
    }
    
    public String getChannelURL(){
        return mStrChannelURL;
    }
    
    public void setChannelURL(String strValue){
        mStrChannelURL = strValue;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {      
        dest.writeString(mStrResCode);
        dest.writeString(mStrResMessage);
        dest.writeString(mStrChannelURL);
    }
        
    /**
     * Android finds this CREATOR by name to unmarshal the type. It rebuilds each instance through
     * the Parcel constructor, which reads the fields in write order.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {   
        @Override
        public XmlChannelResSet createFromParcel(Parcel in) {
            return new XmlChannelResSet(in);
        }
        @Override
        public XmlChannelResSet[] newArray(int size) {
            return new XmlChannelResSet[size];
        }
    };
    
    private void readFromParcel(Parcel in){
        mStrResCode = in.readString();
        mStrResMessage = in.readString();
        mStrChannelURL = in.readString();
    }

}
