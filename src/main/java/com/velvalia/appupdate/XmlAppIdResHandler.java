/*
 * SAX handler that builds one XmlAppIdResSet from a response. A ResponseInfo start tag creates the
 * set, and the four leaf tags ResCode, ResMessage, AppId and AppVersion switch on text capture.
 * Each leaf's end tag stores the captured text into the set. Tag names are matched on localName,
 * ignoring case.
 */
package com.velvalia.appupdate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * class XmlAppIdResHandler <br>
 * 类描述: parse xml package responding to the product ID<br>
 */
public class XmlAppIdResHandler extends DefaultHandler {
	private final String TAG = "XmlAppIdResHandler";

	private XmlAppIdResSet mXmlResSet;
	private String mStrRead;
	private boolean mIsTagRead = false;

	// xml 标记
	private final String ELEMENT_RESPONSE_INFO = "ResponseInfo";
	private final String ELEMENT_RES_CODE = "ResCode";
	private final String ELEMENT_RES_MESSAGE = "ResMessage";
	private final String ELEMENT_APP_ID = "AppId";
	private final String ELEMENT_APP_VERSION = "AppVersion";

	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		// Each start tag clears the buffer, so a leaf holds only text gathered since its own start
		// tag.
		mStrRead = "";
		mIsTagRead = false;
		if (localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO)) {
			// A leaf end tag that comes before any ResponseInfo start finds this field still null.
			mXmlResSet = new XmlAppIdResSet();
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_CODE)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_APP_ID)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_APP_VERSION)) {
			mIsTagRead = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (mIsTagRead) {
			// SAX may split one text node across several characters calls, so the pieces are
			// appended.
			mStrRead += new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase(ELEMENT_RES_CODE)) {
			mXmlResSet.setResCode(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)) {
			mXmlResSet.setResMessage(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_APP_ID)) {
			mXmlResSet.setAppId(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_APP_VERSION)) {
			mXmlResSet.setAppVersion(mStrRead);
		}
	}

	public XmlAppIdResSet getXmlResSet() {
		return mXmlResSet;
	}
	
}
