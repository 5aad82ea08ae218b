/*
 * Collects the text of three configuration elements from a SAX parse into vendor, channel id and
 * mobile package strings. startElement clears the shared text buffer and turns capture on only for
 * those three names, compared without case. characters then appends every chunk to the buffer, and
 * endElement copies the buffer into the matching result. Results are read through the getters
 * after parsing, and clearData resets them so the handler can be reused.
 */
package com.velvalia.net.txprotocol;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlConfigHandler extends DefaultHandler {

	private final String TAG = "XMLConfigHandler";

	private final String KEY_HANDSET_VENDOR = "x-handset-vendor";

	private final String KEY_CHANNEL_ID = "x-channelid";
	
	private final String KEY_MOBILE_PACKAGE = "x-mobilepackage"; 

	private boolean mIsTagRead;

	private String mVendor;

	private String mChannelId;

	private String mStrRead;

	public XmlConfigHandler() {
		mIsTagRead = false;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		// Resetting here keeps the text of one element out of the next, even though the capture
		// flag is not cleared at end tags.
		mStrRead = "";
		mIsTagRead = false;

		if (localName.equalsIgnoreCase(KEY_HANDSET_VENDOR)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(KEY_CHANNEL_ID)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(KEY_MOBILE_PACKAGE)) {
			mIsTagRead = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (mIsTagRead) {
			mStrRead += new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase(KEY_HANDSET_VENDOR)) {
			mVendor = mStrRead;
		} else if (localName.equalsIgnoreCase(KEY_CHANNEL_ID)) {
			mChannelId = mStrRead;
		} else if (localName.equalsIgnoreCase(KEY_MOBILE_PACKAGE)) {
			mMobilePackage = mStrRead;
		}
	}

	public String getVendor() {
		return mVendor;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public String getMobilePackage() {
		return mMobilePackage;
	}
	
	private String mMobilePackage;
	
	public void clearData(){
		mVendor = null;
		mChannelId = null;
		mMobilePackage = null;
	}

}
