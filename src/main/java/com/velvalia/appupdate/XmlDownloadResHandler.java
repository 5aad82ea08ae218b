/*
 * Builds an XmlDownloadAppSet from a SAX stream that describes one downloadable app, its fee list
 * and its license. startElement clears the text buffer and arms mTagRead only for the leaf
 * elements whose text is kept. While it is armed, characters appends text, and endElement stores
 * the buffer into whichever object is open. Fee and License blocks each get a fresh holder at
 * their start tag and are attached to the app set at their end tag. mTagFee and mTagLicense tell
 * the shared Type element where its value goes.
 */
package com.velvalia.appupdate;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDownloadResHandler extends DefaultHandler
{
	/**
	 * Result object. It is replaced at each media start tag, so in a stream with several media
	 * elements only the last one's data survives. The constructor creates one, so the getter never
	 * returns null even when no media element appears.
	 */
	private XmlDownloadAppSet mXmlResSet;
	/**
	 * Exists only between the Fees start and end tags, so Fee elements must sit inside a Fees
	 * block for endElement to have a list to add to.
	 */
	private List<XmlDownloadFeeSet> mListFees;
	private XmlDownloadFeeSet mFeeSet;
	private XmlDownloadLicenseSet mLicenseSet;
	/**
	 * Text of the current leaf element, built up across characters calls and cleared at every
	 * start tag.
	 */
	private String mStrContent;
	
	/**
	 * Tag names are compared with equalsIgnoreCase against the SAX localName, so both ObjectUrl
	 * and objecturl match. The parser must report local names for any branch to fire.
	 */
	private final String ELEMENT_MEDIA = "media";
	private final String ELEMENT_RES_CODE = "ResCode";
	private final String ELEMENT_RES_MESSAGE = "ResMessage";
	private final String ELEMENT_DDVERSION = "DDVersion";
	private final String ELEMENT_TYPE = "Type";
	private final String ELEMENT_SIZE = "Size";
	private final String ELEMENT_APP_ID = "appId";
	private final String ELEMENT_OBJECT_URL = "ObjectUrl";
	private final String ELEMENT_NOTIFY_URL = "installNotifyURL";
	private final String ELEMENT_NAME = "Name";
	private final String ELEMENT_VENDOR = "Vendor";
	private final String ELEMENT_ICON_URL = "IconUrl";
	private final String ELEMENT_APP_VERSION = "appVersion";
	private final String ELEMENT_CLASS_ID = "ClassID";
	private final String ELEMENT_FEE_VERSION = "FeeVersion";
	private final String ELEMENT_FEES = "Fees";
	private final String ELEMENT_FEE = "Fee";
	private final String ELEMENT_FEE_ID = "Id";
	private final String ELEMENT_FEE_COST = "Cost";
	private final String ELEMENT_LICENSE = "License";
	private final String ELEMENT_EXPIRE = "Expire";
	private final String ELEMENT_TRIALMINUTES = "TrialMinutes";
	
	/**
	 * True only inside a leaf element whose text is kept, which keeps the whitespace and text of
	 * container elements out of mStrContent.
	 */
	private boolean mTagRead = false;
	/**
	 * Set while inside Fee or License so that Type, used by all three objects, is routed to the
	 * open holder. Fee wins if both flags are set.
	 */
	private boolean mTagFee = false;
	private boolean mTagLicense = false;
	
    public XmlDownloadResHandler()
	{
		super();
		mXmlResSet = new XmlDownloadAppSet();
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		// Cleared for every element so text from an earlier sibling never leaks into the next
		// value.
		mTagRead = false;
		mStrContent = "";
		
		if (localName.equalsIgnoreCase(ELEMENT_MEDIA))
		{
			mXmlResSet = new XmlDownloadAppSet();
		}
		else if (localName.equalsIgnoreCase(ELEMENT_RES_CODE))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_DDVERSION))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_TYPE))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_SIZE))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_APP_ID))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_OBJECT_URL))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_NOTIFY_URL))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_NAME))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_VENDOR))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_ICON_URL))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_APP_VERSION))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_CLASS_ID))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE_VERSION))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEES))
		{
			mListFees = new ArrayList<XmlDownloadFeeSet>();
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE))
		{
			mFeeSet = new XmlDownloadFeeSet();
			mTagFee = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE_ID))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE_COST))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_LICENSE))
		{
			mLicenseSet = new XmlDownloadLicenseSet();
			mTagLicense = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_EXPIRE))
		{
			mTagRead = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_TRIALMINUTES))
		{
			mTagRead = true;
		}
	}
	
	/**
	 * SAX may deliver one element's text in several chunks, so the chunks are joined rather than
	 * assigned: Name text split as "Te" and "st" ends up as "Test".
	 */
	public void characters(char ch[], int start, int length) throws SAXException
	{
		if (mTagRead)
		{
			mStrContent = mStrContent + new String(ch,start,length);
		}
	}
	
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		// Disarmed at each end tag, so text between this end tag and the next start tag is
		// dropped.
		mTagRead = false;
		if (localName.equalsIgnoreCase(ELEMENT_RES_CODE))
		{
			mXmlResSet.setResCode(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE))
		{
			mXmlResSet.setResMessage(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_DDVERSION))
		{
			mXmlResSet.setDDVersion(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_TYPE))
		{
			// Type appears at app, Fee and License level, and the open-block flags decide which
			// object receives it.
			if (mTagFee)
			{
				mFeeSet.setType(mStrContent);
			}
			else if (mTagLicense)
			{
				mLicenseSet.setType(mStrContent);
			}
			else
			{
				mXmlResSet.setType(mStrContent);
			}
			
		}
		else if (localName.equalsIgnoreCase(ELEMENT_SIZE))
		{
			mXmlResSet.setSize(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_APP_ID))
		{
			mXmlResSet.setId(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_OBJECT_URL))
		{
			mXmlResSet.setObjectUrl(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_NOTIFY_URL))
		{
			mXmlResSet.setNotifyUrl(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_NAME))
		{
			mXmlResSet.setName(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_VENDOR))
		{
			mXmlResSet.setVendor(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_ICON_URL))
		{
			mXmlResSet.setIconUrl(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_CLASS_ID))
		{
			mXmlResSet.setClassID(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_APP_VERSION))
		{
			mXmlResSet.setAppVersion(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE_VERSION))
		{
			mXmlResSet.setFeeVersion(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEES))
		{
			// Hands the finished list to the app set and drops the reference, so a later Fees
			// block starts with its own list.
			mXmlResSet.setFees(mListFees);
			mListFees = null;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE))
		{
			// A Fee's Id and Cost must come before this end tag, because mFeeSet is nulled here
			// and only exists inside a Fee.
			mListFees.add(mFeeSet);
			mTagFee = false;
			mFeeSet = null;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE_ID))
		{
			mFeeSet.setId(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_FEE_COST))
		{
			mFeeSet.setCost(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_LICENSE))
		{
			// Expire and TrialMinutes are only valid inside License, since mLicenseSet is null
			// outside that block.
			mXmlResSet.setLicenseSet(mLicenseSet);
			mLicenseSet = null;
			mTagLicense = false;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_EXPIRE))
		{
			mLicenseSet.setExpire(mStrContent);
		}
		else if (localName.equalsIgnoreCase(ELEMENT_TRIALMINUTES))
		{
			mLicenseSet.setTrialMinutes(mStrContent);
		}
	}
	
	/**
	 * Meant to be read after the parse completes. During parsing it returns a partly filled
	 * object.
	 */
	public XmlDownloadAppSet getXmlResSet()
	{
		return mXmlResSet;
	}
}
