/*
 * SAX handler that turns a ResponseInfo reply carrying ResCode, ResMessage and RedirectURL into
 * one XmlChannelResSet. startElement raises a flag for the text element being entered, characters
 * appends text to that flag's field, and endElement lowers the flag. Element names are compared
 * case-insensitively against localName, so the parser must be namespace-aware for any element to
 * match.
 */
package com.velvalia.net.txprotocol;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlChannelResHandler extends DefaultHandler{
    private final String ELEMENT_RESPONSE_INFO = "ResponseInfo";
    private final String ELEMENT_RES_CODE = "ResCode";
    private final String ELEMENT_RES_MESSAGE = "ResMessage";
    private final String ELEMENT_CHANNEL_URL = "RedirectURL";
    
    /**
     * At most one flag is expected to be set. If several were, characters serves the first in
     * ResCode, ResMessage, RedirectURL order.
     */
    private boolean mResCodeTag;
    private boolean mResMessageTag;
    private boolean mChannelURLTag;

    private XmlChannelResSet mChannelResSet;
    
    public XmlChannelResHandler() {
        mResCodeTag = false;
        mResMessageTag = false;
        mChannelURLTag = false;
    }
    
    @Override
    public void startElement(String uri, String localName,
            String name, Attributes attributes)throws SAXException {
        if(localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO)){
            // ResponseInfo must open before any of its text elements, because characters writes
            // into this object. A second ResponseInfo replaces the first result.
            mChannelResSet = new XmlChannelResSet();
        }
        else if(localName.equalsIgnoreCase(ELEMENT_RES_CODE)){
            mResCodeTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)){
            mResMessageTag = true;
        }
        else if(localName.equalsIgnoreCase(ELEMENT_CHANNEL_URL)){
            mChannelURLTag = true;
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length)throws SAXException {
        if(mResCodeTag){
            // Text is appended rather than assigned, so chunks "20" and "0" end up as "200".
            mChannelResSet.setResCode(append(mChannelResSet.getResCode(), ch, start, length));
        }
        else if(mResMessageTag){
            mChannelResSet.setResMessage(append(mChannelResSet.getResMessage(), ch, start, length));
        }
        else if(mChannelURLTag){
            mChannelResSet.setChannelURL(append(mChannelResSet.getChannelURL(), ch, start, length));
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
    
    public XmlChannelResSet getChannelResSet(){
        // Null until a ResponseInfo element has been seen.
        return mChannelResSet;
    }
}
