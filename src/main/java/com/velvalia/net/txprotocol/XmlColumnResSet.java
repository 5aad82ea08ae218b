/*
 * Parcelable result of a column request: result code, message, channel count text and the list of
 * XmlChannelSet entries filled by XmlColumnResHandler. writeToParcel writes the three strings and
 * then the typed list. readFromParcel reads them back in that same order and rebuilds each entry
 * through XmlChannelSet.CREATOR.
 */
package com.velvalia.net.txprotocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class XmlColumnResSet implements Parcelable{
    
    private String mStrResCode;
    private String mStrResMessage;
    /**
     * Kept as the reply's text and not checked against the list size.
     */
    private String mStrChannelCount;
    /**
     * Null on a new object until setListChannelSet is called. getListChannelSet returns the same
     * list the handler built, not a copy.
     */
    private List<XmlChannelSet> mListChannelSet;
    
    public XmlColumnResSet() { 
    }
    
    public XmlColumnResSet(Parcel in) {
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
    
    public String getChannelCount(){
        return mStrChannelCount;
    }
    
    public void setChannelCount(String strValue){
        mStrChannelCount = strValue;
    }
    
    public List<XmlChannelSet> getListChannelSet(){
        return mListChannelSet;
    }
    
    public void setListChannelSet(List<XmlChannelSet> listChannelSet){
        mListChannelSet = listChannelSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {      
        dest.writeString(mStrResCode);
        dest.writeString(mStrResMessage);
        dest.writeString(mStrChannelCount);
        dest.writeTypedList(mListChannelSet);
    }
        
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {   
        @Override
        public XmlColumnResSet createFromParcel(Parcel in) {
            return new XmlColumnResSet(in);
        }
        @Override
        public XmlColumnResSet[] newArray(int size) {
            return new XmlColumnResSet[size];
        }
    };
    
    private void readFromParcel(Parcel in){
        mStrResCode = in.readString();
        mStrResMessage = in.readString();
        mStrChannelCount = in.readString();
        // readTypedList fills an existing list
        if(mListChannelSet == null){
            mListChannelSet = new ArrayList<XmlChannelSet>();
        }
        in.readTypedList(mListChannelSet, XmlChannelSet.CREATOR);
    }

}
