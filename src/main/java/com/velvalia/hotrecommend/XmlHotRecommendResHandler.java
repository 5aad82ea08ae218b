/*
 * Turns a SAX stream of a recommendation reply into one XmlHotRecommendResSet. As elements open,
 * startElement creates the result, the entry list and each entry, and it turns on text capture for
 * leaf elements; characters appends the captured text; endElement stores that text into the object
 * that is open. ResponseInfo must therefore open before ResCode, ResMessage or TotalCount close,
 * ConfigInfo before any Items, and Items before its ItemTitle and ItemURL, or a setter runs on
 * null. Element names are matched on the local name, ignoring case.
 */
package com.velvalia.hotrecommend;

import com.velvalia.utils.Debug;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHotRecommendResHandler extends DefaultHandler {

	private final String TAG = "XmlHotRecommendResHandler";
	private final String ELEMENT_RESPONSE_INFO = "ResponseInfo";
	private final String ELEMENT_RES_CODE = "ResCode";
	private final String ELEMENT_RES_MESSAGE = "ResMessage";

	private final String ELEMENT_CONFIG_INFO = "ConfigInfo";

	private final String ELEMENT_RECOMMEND_COUNT = "TotalCount";
	private final String ELEMENT_RECOMMEND_SET = "Items";
	private final String ELEMENT_RECOMMEND_TITLE = "ItemTitle";
	private final String ELEMENT_RECOMMEND_URL = "ItemURL";

	private XmlHotRecommendResSet mXmlResSet;
	private List<HotRecommendSet> mListRecommends;
	private HotRecommendSet mDataSet;

	/**
	 * True while inside a leaf element whose text is kept; mStrRead collects that text.
	 */
	private boolean mIsTagRead = false;
	private String mStrRead;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Every opening element clears the buffer and the flag. Text from one leaf therefore never
		// carries into the next, and container elements capture nothing.
		mStrRead = "";
		mIsTagRead = false;

		if (localName.equalsIgnoreCase(ELEMENT_RESPONSE_INFO)) {
			mXmlResSet = new XmlHotRecommendResSet();
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_CODE)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO)) {
			mListRecommends = new ArrayList<HotRecommendSet>();
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_COUNT)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_SET)) {
			mDataSet = new HotRecommendSet();
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_TITLE)) {
			mIsTagRead = true;
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_URL)) {
			mIsTagRead = true;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (mIsTagRead) {
			// SAX may deliver one text node in pieces. For example, "ab" sent as "a" then "b"
			// leaves mStrRead as "ab" by the time endElement runs.
			mStrRead += new String(ch, start, length);
			Debug.e(TAG, "mStrRead = " + mStrRead);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		if (localName.equalsIgnoreCase(ELEMENT_RES_CODE)) {
			mXmlResSet.setResCode(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_RES_MESSAGE)) {
			mXmlResSet.setResMessage(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_COUNT)) {
			mXmlResSet.setRecommendCount(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_SET)) {
			// Each closed Items entry is appended in document order and the reference is cleared,
			// so the next Items starts from a new object.
			mListRecommends.add(mDataSet);
			mDataSet = null;
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_TITLE)) {
			mDataSet.setTitle(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_RECOMMEND_URL)) {
			mDataSet.setUrl(mStrRead);
		} else if (localName.equalsIgnoreCase(ELEMENT_CONFIG_INFO)) {
			// The list is attached only when ConfigInfo closes. If ConfigInfo never appears, the
			// result keeps its own empty default list.
			mXmlResSet.setRecommends(mListRecommends);
		}
	}

	/**
	 * Returns null if no ResponseInfo element was seen. Call it after parsing has finished.
	 */
	public XmlHotRecommendResSet getXmlResSet() {
		return mXmlResSet;
	}

}
