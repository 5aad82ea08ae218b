/*
 * SAX handler that builds an XmlColumnResSet from a ResponseInfo reply holding ResCode, ResMessage
 * and a ConfigInfo block with ChannelCount and repeated ChannelSet entries. Container elements
 * create objects when they open: ResponseInfo creates the result, ConfigInfo a fresh list, and
 * ChannelSet a new XmlChannelSet. Text elements work through flags that startElement sets,
 * characters fills and endElement clears. On close, each ChannelSet is added to the list and
 * ConfigInfo attaches the list to the result, so the elements must nest in that order.
 */
package com.velvalia.net.txprotocol;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlColumnResHandler extends DefaultHandler {
    private final String ELEMENT_RESPONSE_INFO = "ResponseInfo";
    private final String ELEMENT_RES_CODE = "ResCode";
    private final String ELEMENT_RES_MESSAGE = "ResMessage";
    private final String ELEMENT_CONFIG_INFO = "ConfigInfo";
    private final String ELEMENT_CHANNEL_COUNT = "ChannelCount";
    private final String ELEMENT_CHANNEL_SET = "ChannelSet";
    private final String ELEMENT_CHANNEL_ID = "ChannelID";
    private final String ELEMENT_CHANNEL_NAME = "ChannelName";
    private final String ELEMENT_CHANNEL_ENABLED = "ChannelEnabled";
    private final String ELEMENT_CHANNEL_RES = "ChannelRes";
    /**
     * Unlike XmlChannelResHandler, this handler reads the channel address from ChannelURL, not
     * RedirectURL.
     */
    private final String ELEMENT_CHANNEL_URL = "ChannelURL";
    
    /**
     * One flag per text element. characters checks them in declaration order and writes to the
     * first one that is set.
     */
    private boolean mResCodeTag;
    private boolean mResMessageTag;
    private boolean mChannelCountTag;
    private boolean mChannelIDTag;
    private boolean mChannelNameTag;
    private boolean mChannelEnabledTag;
    private boolean mChannelResTag;
    private boolean mChannelURLTag;
    
    /**
     * Result for the current ResponseInfo. Channel text goes instead to mChannelSet, the entry
     * that is currently open.
     */
    private XmlColumnResSet mColumeResSet;
    private XmlChannelSet mChannelSet;
    /**
     * Collects finished ChannelSet entries until ConfigInfo closes and hands the list to
     * mColumeResSet.
     */
    private List<XmlChannelSet> mListChannelSet;
    
    public XmlColumnResHandler() {
        mResCodeTag = false;
        mResMessageTag = false;
        mChannelCountTag = false;
        mChannelIDTag = false;
        mChannelNameTag = false;
        mChannelEnabledTag = false;
        mChannelResTag = false;
        mChannelURLTag = false;
    }
    
    @Override
    public void startElement(String uri, String localName,
            String name, Attributes attributes)throws SAXException {
        if(localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO)){
            mColumeResSet = new XmlColumnResSet();
        }
        else if(localName.equalsIgnoreCase(ELEMENT_RES_CODE)){
            mResCodeTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)){
            mResMessageTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO)){
            // Each ConfigInfo starts a new list, so entries from an earlier block are not carried
            // over.
            mListChannelSet = new ArrayList<XmlChannelSet>();
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_COUNT)){
            mChannelCountTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_SET)){
            // A new object per ChannelSet keeps list entries separate; reusing one would make
            // every list element the same object.
            mChannelSet = new XmlChannelSet();
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_ID)){
            mChannelIDTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_NAME)){
            mChannelNameTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_ENABLED)){
            mChannelEnabledTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_RES)){
            mChannelResTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_URL)){
            mChannelURLTag = true;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length)throws SAXException {
        if(mResCodeTag){
            mColumeResSet.setResCode(append(mColumeResSet.getResCode(), ch, start, length));
        }
        else if(mResMessageTag){
            mColumeResSet.setResMessage(append(mColumeResSet.getResMessage(), ch, start, length));
        }
        else if(mChannelCountTag){
            // ChannelCount is stored as text and never compared with the list. A reply claiming 3
            // with two ChannelSet elements yields a list of two.
            mColumeResSet.setChannelCount(append(mColumeResSet.getChannelCount(), ch, start, length));
        }
        else if(mChannelIDTag){
            // Channel fields need an open ChannelSet, since they write into mChannelSet.
            mChannelSet.setChannelID(append(mChannelSet.getChannelID(), ch, start, length));
        }
        else if(mChannelNameTag){
            mChannelSet.setChannelName(append(mChannelSet.getChannelName(), ch, start, length));
        }
        else if(mChannelEnabledTag){
            mChannelSet.setChannelEnabled(append(mChannelSet.getChannelEnabled(), ch, start, length));
        }
        else if(mChannelResTag){
            mChannelSet.setChannelRes(append(mChannelSet.getChannelRes(), ch, start, length));
        }
        else if(mChannelURLTag){
            mChannelSet.setChannelURL(append(mChannelSet.getChannelURL(), ch, start, length));
        }
    }
    
    @Override
    public void endElement(String uri, String localName,
            String name)throws SAXException {
        if(localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO)){
            
        }
        else if(localName.equalsIgnoreCase(ELEMENT_RES_CODE)){
            mResCodeTag = false;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)){
            mResMessageTag = false;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO)){
            // The list is attached only here, so a reply without a ConfigInfo element leaves
            // getListChannelSet on the result null.
            mColumeResSet.setListChannelSet(mListChannelSet);
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_COUNT)){
            mChannelCountTag = false;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_SET)){
            // The entry is added when it closes, after all its child text has arrived.
            mListChannelSet.add(mChannelSet);
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_ID)){
            mChannelIDTag = false;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_NAME)){
            mChannelNameTag = false;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_ENABLED)){
            mChannelEnabledTag = false;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_RES)){
            mChannelResTag = false;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_URL)){
            mChannelURLTag = false;
            
        }
    }
    
    /**
     * Joins the text that the parser may deliver in several chunks to what the element already holds.
     */
    private String append(String strText, char[] ch, int start, int length){
        return (strText == null ? "" : strText) + new String(ch, start, length);
    }
    
    public XmlColumnResSet getColumeResSet(){
        // Null until ResponseInfo opens; the channel list is complete only after ConfigInfo has
        // closed.
        return mColumeResSet;
    }
}
