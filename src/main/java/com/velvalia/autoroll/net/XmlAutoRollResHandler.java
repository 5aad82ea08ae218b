/*
 * Builds an XmlColumnResSet from an XML response as a SAX handler. startElement creates container
 * objects or raises one flag per field element, characters passes the element's text to the setter
 * for the raised flag, and endElement lowers flags and links finished parts together. Containers
 * must open before their fields get text: ResponseInfo before ResCode, ResMessage and
 * ChannelCount; ChannelSet before any channel field; ConfigInfo before the first ChannelSet
 * closes. All state lives in fields shared by the three callbacks, so one handler follows one
 * parse at a time, and the result is read through getColumeResSet once parsing ends.
 */
package com.velvalia.autoroll.net;

import android.util.Log;

import com.velvalia.net.txprotocol.XmlChannelSet;
import com.velvalia.net.txprotocol.XmlColumnResSet;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 自动滚动栏目响应信息解析
 */
public class XmlAutoRollResHandler extends DefaultHandler
{
	/**
	 * Log tag for the per-piece messages written in characters().
	 */
	private final String TAG = "XML Colume Response Handler";

	// 以下是规定的标签
	private final String ELEMENT_RESPONSE_INFO = "ResponseInfo";

	/**
	 * Field element names. Each has a flag below that is raised at its start tag and lowered at
	 * its end tag.
	 */
	private final String ELEMENT_RES_CODE = "ResCode";

	private final String ELEMENT_RES_MESSAGE = "ResMessage";

	private final String ELEMENT_CONFIG_INFO = "ConfigInfo";

	private final String ELEMENT_CHANNEL_COUNT = "ChannelCount";

	private final String ELEMENT_CHANNEL_SET = "ChannelSet";

	private final String ELEMENT_CHANNEL_ID = "ChannelID";

	private final String ELEMENT_CHANNEL_NAME = "ChannelName";

	private final String ELEMENT_CHANNEL_ENABLED = "ChannelEnabled";

	private final String ELEMENT_CHANNEL_RES = "ChannelRes";

	private final String ELEMENT_DISPLAY_MODE = "DisplayMode";

	private final String ELEMENT_DISPLAY_BGCOLOR = "DisplayBgColor";

	private final String ELEMENT_DISPLAY_TEXT_COLOR = "DisplayTextColor";

	private final String ELEMENT_DISPLAY_TEXT_SIZE = "DisplayTextSize";

	private final String ELEMENT_CHANNEL_URL = "ChannelURL";

	private final String ELEMENT_DELIVER_TIME = "DeliverTime";

	private final String ELEMENT_INFO_TITLE = "InfoTitle";

	private final String ELEMENT_INFO_CONTENT = "InfoContent";
	
	private final String ELEMENT_ICON_URL = "IconURL";

	/**
	 * Result of the parse. A new one is made at each ResponseInfo start tag, so a later
	 * ResponseInfo replaces an earlier one, and the field stays null until the first.
	 */
	private XmlColumnResSet mColumeResSet;

	/**
	 * Channel records in document order. The list is made at ConfigInfo start, grows at each
	 * ChannelSet end, and is attached to the result at ResponseInfo end. A second ConfigInfo
	 * starts an empty list and drops the records gathered so far.
	 */
	private List<XmlChannelSet> mListChannelSet;

	/**
	 * Record being filled. The list holds this same object, so a fresh one at each ChannelSet
	 * start keeps the records apart; without it every entry would be one object holding the last
	 * values.
	 */
	private XmlAutoRollDataSet mChannelSet;

	/**
	 * 一些简单的标志位
	 */
	private boolean mResCodeTag = false;

	private boolean mResMessageTag = false;

	private boolean mChannelCountTag = false;

	private boolean mChannelIDTag = false;

	private boolean mChannelNameTag = false;

	private boolean mChannelEnabledTag = false;

	private boolean mChannelResTag = false;

	private boolean mDisplayModeTag = false;

	private boolean mDisplayBgColorTag = false;

	private boolean mDisplayTextColorTag = false;

	private boolean mDisplayTextSizeTag = false;

	private boolean mChannelURLTag = false;

	private boolean mDeliverTimeTag = false;

	private boolean mInfoTitleTag = false;

	private boolean mInfoContentTag = false;
	
	private boolean mIconURLTag = false;

	/** Text of the current element, joined from all its pieces. */
	private StringBuilder mText = new StringBuilder();

	/**
	 * Tags are matched by localName, ignoring case. SAX leaves localName empty when the parser is
	 * not namespace-aware, and then no tag here matches. Every start tag clears the gathered text;
	 * a field element's start tag then only raises its flag, and its text arrives in characters().
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		// Clearing here keeps the text of one element, and any whitespace after its end tag, out
		// of the next field's value.
		mText.setLength(0);
		if (localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO))
		{
			mColumeResSet = new XmlColumnResSet();
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_CODE))
		{
			mResCodeTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE))
		{
			mResMessageTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO))
		{
			mListChannelSet = new ArrayList<XmlChannelSet>();
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_COUNT))
		{
			mChannelCountTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_SET))
		{
			mChannelSet = new XmlAutoRollDataSet();
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_ID))
		{
			mChannelIDTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_NAME))
		{
			mChannelNameTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_ENABLED))
		{
			mChannelEnabledTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_RES))
		{
			mChannelResTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_MODE))
		{
			mDisplayModeTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_BGCOLOR))
		{
			mDisplayBgColorTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_TEXT_COLOR))
		{
			mDisplayTextColorTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_TEXT_SIZE))
		{
			mDisplayTextSizeTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_URL))
		{
			mChannelURLTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_DELIVER_TIME))
		{
			mDeliverTimeTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_INFO_TITLE))
		{
			mInfoTitleTag = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_INFO_CONTENT))
		{
			mInfoContentTag = true;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_ICON_URL))
		{
			mIconURLTag = true;
		}
	}

	/**
	 * Text while no flag is raised is dropped, including whitespace between tags. SAX may split
	 * one element's text over several calls; the pieces are joined since the last start tag, and
	 * the setter gets the whole text so far each time.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		mText.append(ch, start, length);
		// Only the first raised flag in this chain gets the text. Example: ResCode text split into
		// "10" and "0" calls setResCode("10") and then setResCode("100"), so the last call leaves
		// the whole value. An empty element such as <ChannelName/> never reaches this method, so
		// its setter is not called at all.
		if (mResCodeTag)
		{
			// ResponseInfo must already have opened, or mColumeResSet is null here.
			mColumeResSet.setResCode(mText.toString());
			// Logs only this piece, not the joined text, so a split value appears as several log
			// lines.
			Log.i(TAG, "RESCode :" + new String(ch, start, length));
		} else if (mResMessageTag)
		{
			mColumeResSet.setResMessage(mText.toString());
			Log.i(TAG, "RESMes :" + new String(ch, start, length));
		} else if (mChannelCountTag)
		{
			mColumeResSet.setChannelCount(mText.toString());
			Log.i(TAG, "channel count :" + new String(ch, start, length));
		} else if (mChannelIDTag)
		{
			// Channel fields write to the record made by the latest ChannelSet start tag; text
			// before any ChannelSet finds mChannelSet null.
			mChannelSet.setChannelID(mText.toString());
			Log.i(TAG, "channel id :" + new String(ch, start, length));
		} else if (mChannelNameTag)
		{
			mChannelSet.setChannelName(mText.toString());
			Log.i(TAG, "channel name :" + new String(ch, start, length));
		} else if (mChannelEnabledTag)
		{
			mChannelSet.setChannelEnabled(mText.toString());
			Log.i(TAG, "channel enable :" + new String(ch, start, length));
		} else if (mChannelResTag)
		{
			mChannelSet.setChannelRes(mText.toString());
			Log.i(TAG, "channel RES :" + new String(ch, start, length));
		} else if (mDisplayModeTag)
		{
			mChannelSet.setDisplayMode(mText.toString());
			Log.i(TAG, "display mode :" + new String(ch, start, length));
		} else if (mDisplayBgColorTag)
		{
			mChannelSet.setDisplayBgColor(mText.toString());
			Log.i(TAG, "bg color :" + new String(ch, start, length));
		} else if (mDisplayTextColorTag)
		{
			mChannelSet.setDisplayTextColor(mText.toString());
			Log.i(TAG, "text color :" + new String(ch, start, length));
		} else if (mDisplayTextSizeTag)
		{
			mChannelSet.setDisplayTextSize(mText.toString());
			Log.i(TAG, "text size :" + new String(ch, start, length));
		} else if (mChannelURLTag)
		{
			mChannelSet.setChannelURL(mText.toString());
			Log.i(TAG, "channel url :" + new String(ch, start, length));
		} else if (mDeliverTimeTag)
		{
			mChannelSet.setDeliverTime(mText.toString());
			Log.i(TAG, "deliver time :" + new String(ch, start, length));
		} else if (mInfoTitleTag)
		{
			mChannelSet.setInfoTitle(mText.toString());
			Log.i(TAG, "title :" + new String(ch, start, length));
		} else if (mInfoContentTag)
		{
			mChannelSet.setInfoContent(mText.toString());
			Log.i(TAG, "content :" + new String(ch, start, length));
		}
		else if (mIconURLTag)
		{
			mChannelSet.setIconURL(mText.toString());
			Log.i(TAG, "icon url :" + new String(ch, start, length));
		}
	}

	/**
	 * Lowers the flag of a closing field element, so whitespace and other text between tags
	 * reaches no setter, and links finished containers into their parents.
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		if (localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO))
		{
			// Hands over the list from the latest ConfigInfo. If none appeared in this parse, the
			// result gets whatever the field already held, which is null on a first parse.
			mColumeResSet.setListChannelSet(mListChannelSet);

		} else if (localName.equalsIgnoreCase(ELEMENT_RES_CODE))
		{
			mResCodeTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE))
		{
			mResMessageTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO))
		{
			// 配置信息结束时无需处理
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_COUNT))
		{
			mChannelCountTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_SET))
		{
			// Adds the record once all its fields have been set. A ConfigInfo start tag must come
			// first, or the list is null.
			mListChannelSet.add(mChannelSet);
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_ID))
		{
			mChannelIDTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_NAME))
		{
			mChannelNameTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_ENABLED))
		{
			mChannelEnabledTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_RES))
		{
			mChannelResTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_MODE))
		{
			mDisplayModeTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_BGCOLOR))
		{
			mDisplayBgColorTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_TEXT_COLOR))
		{
			mDisplayTextColorTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_DISPLAY_TEXT_SIZE))
		{
			mDisplayTextSizeTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_CHANNEL_URL))
		{
			mChannelURLTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_DELIVER_TIME))
		{
			mDeliverTimeTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_INFO_TITLE))
		{
			mInfoTitleTag = false;
		} else if (localName.equalsIgnoreCase(ELEMENT_INFO_CONTENT))
		{
			mInfoContentTag = false;
		}
		else if (localName.equalsIgnoreCase(ELEMENT_ICON_URL))
		{
			mIconURLTag = false;
		}

	}

	/**
	 * Returns null until a ResponseInfo start tag has been seen. Read it after the parse ends,
	 * because the channel list is attached only at the ResponseInfo end tag.
	 */
	public XmlColumnResSet getColumeResSet()
	{
		return mColumeResSet;
	}
}
