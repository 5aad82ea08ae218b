/*
 * Builds an XmlShakeResSet, with its list of XmlColumnSet entries, from a SAX stream of a
 * ResponseInfo document. Each leaf element has a flag that startElement raises and endElement
 * lowers, and characters sends text to the field of the first raised flag, appending so that
 * chunked text is joined. Container elements create objects instead: ResponseInfo creates the
 * result, ConfigInfo the list and ColumnSet one entry. The entry is added to the list at its end
 * tag, and the list is attached to the result when ResponseInfo closes. Names are compared without
 * case, and the result is read with getShakeResSet after parsing.
 */
package com.velvalia.net.txprotocol;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlShakeResHandler extends DefaultHandler {
	private final String ELEMENT_RESPONSE_INFO = "ResponseInfo";
	private final String ELEMENT_RES_CODE = "ResCode";
	private final String ELEMENT_RES_MESSAGE = "ResMessage";
	private final String ELEMENT_USER_ID = "UserID";
	private final String ELEMENT_PASSWORD = "Password";
	private final String ELEMENT_CONFIG_INFO = "ConfigInfo";
	private final String ELEMENT_COLUMN_COUNT = "ColumnCount";
	private final String ELEMENT_COLUMN_SET = "ColumnSet";
	private final String ELEMENT_COLUMN_ID = "ColumnID";
	private final String ELEMENT_COLUMN_NAME = "ColumnName";
	private final String ELEMENT_COLUMN_URL = "ColumnURL";
	private final String ELEMENT_COLUMN_RES = "ColumnRes";
	private final String ELEMENT_REQ_INTERVAL = "ReqInterval";
	/**
	 * Created at each ConfigInfo start; if a document has none, it stays null or keeps the list
	 * from an earlier parse with this handler, and ResponseInfo attaches whichever it holds.
	 */
	private List<XmlColumnSet> mListColumnSet;
	private XmlColumnSet mColumnSet;
	private XmlShakeResSet mShakeResSet;
	private boolean mResCodeTag = false;
	private boolean mResMessageTag = false;
	private boolean mUserIdTag = false;
	private boolean mPasswordTag = false;
	private boolean mColumnCountTag = false;
	private boolean mColumnIDTag = false;
	private boolean mColumnNameTag = false;
	private boolean mColumnURLTag = false;
	private boolean mColumnResTag = false;
	private boolean mReqIntervalTag = false;

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Order matters: ResponseInfo must open before any of its leaf elements, ConfigInfo before
		// any ColumnSet, and every column leaf must sit inside a ColumnSet, or characters and
		// endElement act on a null object.
		if (localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO)) {
			mShakeResSet = new XmlShakeResSet();
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_CODE)) {
			mResCodeTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)) {
			mResMessageTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_USER_ID)) {
			mUserIdTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_PASSWORD)) {
			mPasswordTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO)) {
			mListColumnSet = new ArrayList<XmlColumnSet>();
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_COUNT)) {
			mColumnCountTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_SET)) {
			mColumnSet = new XmlColumnSet();
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_ID)) {
			mColumnIDTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_NAME)) {
			mColumnNameTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_URL)) {
			mColumnURLTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_RES)) {
			mColumnResTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_REQ_INTERVAL)) {
			mReqIntervalTag = true;
		}
	}

	/**
	 * An element that carries no text never reaches this method, so its field stays null rather
	 * than empty; when more than one flag is up, the first branch wins.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (mResCodeTag) {
			mShakeResSet.setResCode(append(mShakeResSet.getResCode(), ch, start, length));
		} else if (mResMessageTag) {
			mShakeResSet.setResMessage(append(mShakeResSet.getResMessage(), ch, start, length));
		} else if (mUserIdTag) {
			mShakeResSet.setUserID(append(mShakeResSet.getUserID(), ch, start, length));
		} else if (mPasswordTag) {
			mShakeResSet.setPassword(append(mShakeResSet.getPassword(), ch, start, length));
		} else if (mColumnCountTag) {
			mShakeResSet.setColumnCount(append(mShakeResSet.getColumnCount(), ch, start, length));
		} else if (mColumnIDTag) {
			mColumnSet.setColumnID(append(mColumnSet.getColumnID(), ch, start, length));
		} else if (mColumnNameTag) {
			mColumnSet.setColumnName(append(mColumnSet.getColumnName(), ch, start, length));
		} else if (mColumnURLTag) {
			mColumnSet.setColumnURL(append(mColumnSet.getColumnURL(), ch, start, length));
		} else if (mColumnResTag) {
			mColumnSet.setColumnRes(append(mColumnSet.getColumnRes(), ch, start, length));
		} else if (mReqIntervalTag) {
			mColumnSet.setReqInterval(append(mColumnSet.getReqInterval(), ch, start, length));
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO)) {
			mShakeResSet.setListColumnSet(mListColumnSet);
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_CODE)) {
			mResCodeTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)) {
			mResMessageTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_USER_ID)) {
			mUserIdTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_PASSWORD)) {
			mPasswordTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO)) {

		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_COUNT)) {
			mColumnCountTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_SET)) {
			// Adding at the end tag means each entry is listed only after all of its child
			// elements have been read.
			mListColumnSet.add(mColumnSet);
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_ID)) {
			mColumnIDTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_NAME)) {
			mColumnNameTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_URL)) {
			mColumnURLTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_COLUMN_RES)) {
			mColumnResTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_REQ_INTERVAL)) {
			mReqIntervalTag = false;
		}
	}

	/**
	 * Joins the text that the parser may deliver in several chunks to what the element already holds.
	 */
	private String append(String strText, char[] ch, int start, int length) {
		// Starting from an empty string when the field is still null keeps the first chunk from
		// being prefixed with the text null.
		return (strText == null ? "" : strText) + new String(ch, start, length);
	}

	/**
	 * Null until a ResponseInfo start tag has been seen.
	 */
	public XmlShakeResSet getShakeResSet() {
		return this.mShakeResSet;
	}
}
