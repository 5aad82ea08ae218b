/*
 * Runs a SAX parse to completion inside the constructor, feeding the given handler from either an
 * open stream or a URL that it opens itself. Callers then take results from the handler returned
 * by getXMLHandler, which is null if any step threw, since every exception is logged and
 * swallowed. Both paths make the parser namespace-aware, so handlers that match on localName
 * receive it. Both also resolve external entities to empty content, so no outside resource is
 * fetched.
 */
package com.velvalia.net.utils;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSaxParser {

	private final String TAG = "XML SAX Parser";

	// Resolves every external entity to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	private String mStrURL;

	private DefaultHandler mXMLHandler;

	/*
	 * 解析XML对象的类
	 */
	public XmlSaxParser(InputStream in, DefaultHandler xmlHandler) {
		mXMLHandler = xmlHandler;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);

			xr.setContentHandler(mXMLHandler);
			// The stream passed in is left open; closing it is the caller's job.
			InputSource inputSource = new InputSource(in);
			xr.parse(inputSource);

		} catch (Exception e) {
			Log.e(TAG, "XML Parsing Excpetion = " + e);
			mXMLHandler = null;
		}
	}

	/*
	 * 解析XML对象的类
	 */
	public XmlSaxParser(String strURL, DefaultHandler xmlHandler) {
		mStrURL = strURL;
		mXMLHandler = xmlHandler;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			URL sourceUrl = new URL(mStrURL);

			xr.setContentHandler(mXMLHandler);
			InputStream in = sourceUrl.openStream();
			try {
				xr.parse(new InputSource(in));
			} finally {
				// Closed in finally because this constructor opened the stream.
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "XML Parsing Excpetion = " + e);
			mXMLHandler = null;
		}
	}

	public DefaultHandler getXMLHandler() {
		return mXMLHandler;
	}
}
