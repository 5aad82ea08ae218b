/*
 * Holds eight response-header values as strings, filled by HttpRequestTask.setResHeaders, so
 * callers can read the content type, redirect location and caching data of a reply. A field stays
 * null when its header was absent. The class is Parcelable so a set can be passed between Android
 * components; writeToParcel and readFromParcel must keep the same field order, with Expires
 * written and read before Cache-Control.
 */
package com.velvalia.net.txprotocol;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpResHeaderSet implements Parcelable
{
	// 请求内容类型
	private String mStrContentType;
	// 内容解码方式
	private String mStrContentEncoding;
	// 实体内容的大小
	private String mStrContentLength;
	// 缓存控制
	private String mStrCacheControl;
	// 资源缓存截止日期
	private String mStrExpires;
	// 资源上次修改的日期时间
	private String mStrLastModified;
	// 特定版本资源的标记值
	private String mStrEtag;
	// 通知Web客户端将请求重定向的位置
	private String mStrLocation;

	public HttpResHeaderSet()
	{
	}
	
	/**
	 * Used only by CREATOR to rebuild a set from a parcel.
	 */
	public HttpResHeaderSet(Parcel in)
	{
		readFromParcel(in);
	}
	
	/***
	 * 获取请求的内容类型
	 */
	public String getContentType()
	{
		return mStrContentType;
	}
	
	public void setContentType(String strValue)
	{
		mStrContentType = strValue;
	}
	
	/***
	 * 获取请求内容的解码方式
	 */
	public String getContentEncoding()
	{
		return mStrContentEncoding;
	}
	
	public void setContentEncoding(String strValue)
	{
		mStrContentEncoding = strValue;
	}
	
	/***
	 * 获取实体内容的大小
	 */
	public String getContentLength()
	{
		return mStrContentLength;
	}
	
	public void setContentLength(String strValue)
	{
		// Stored unparsed, so a caller that needs a number must parse it and handle null.
		mStrContentLength = strValue;
	}
	
	/***
	 * 获取资源过期时间
	 */
	public String getExpires()
	{
		return mStrExpires;
	}
	
	public void setExpires(String strValue)
	{
		mStrExpires = strValue;
	}
	
	/***
	 * 获取缓存控制
	 */
	public String getCacheControl()
	{
		return mStrCacheControl;
	}
	
	public void setCacheControl(String strValue)
	{
		mStrCacheControl = strValue;
	}
	
	/***
	 * 获取资源上次修改时间
	 */
	public String getLastModified()
	{
		return mStrLastModified;
	}
	
	public void setLastModified(String strValue)
	{
		mStrLastModified = strValue;
	}

	/***
	 * 获取Etag
	 */
	public String getEtag()
	{
		return mStrEtag;
	}
	
	public void setEtag(String strValue)
	{
		mStrEtag = strValue;
	}
	
	/***
	 * 获取请求重定向的新地址
	 */
	public String getLocation()
	{
		return mStrLocation;
	}
	
	public void setLocation(String strValue)
	{
		mStrLocation = strValue;
	}

	@Override
	public int describeContents()
	{
		// Returns 0 because only strings are written, and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This write order must match readFromParcel exactly; swapping any two lines makes the
		// values land in the wrong fields when unparcelled.
		dest.writeString(mStrContentType);
		dest.writeString(mStrContentEncoding);
		dest.writeString(mStrContentLength);
		dest.writeString(mStrExpires);
		dest.writeString(mStrCacheControl);
		dest.writeString(mStrLastModified);
		dest.writeString(mStrEtag);
		dest.writeString(mStrLocation);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public HttpResHeaderSet createFromParcel(Parcel in)
		{
			return new HttpResHeaderSet(in);
		}

		@Override
		public HttpResHeaderSet[] newArray(int size)
		{
			// Returns an array of nulls, which the parcel machinery fills.
			return new HttpResHeaderSet[size];
		}
	};

	private void readFromParcel(Parcel in)
	{
		// Reads fields in the same order writeToParcel wrote them, including Expires before
		// CacheControl.
		mStrContentType = in.readString();
		mStrContentEncoding = in.readString();
		mStrContentLength = in.readString();
		mStrExpires = in.readString();
		mStrCacheControl = in.readString();
		mStrLastModified = in.readString();
		mStrEtag = in.readString();
		mStrLocation = in.readString();
	}

}
