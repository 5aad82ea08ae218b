/*
 * Holds one recommendation, a title and a URL, filled by XmlHotRecommendResHandler through the
 * setters and passed between components as a Parcelable. writeToParcel and readFromParcel use the
 * same field order, title then URL; if one order changes and the other does not, the two values
 * swap.
 */
package com.velvalia.hotrecommend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre class="prettyprint">每一组推荐项数据所包含的各个项参见xml定义</pre>
 */
public class HotRecommendSet implements Parcelable {
	// 推荐项标题
	private String mStrTitle;
	// 推荐项URL
	private String mStrUrl;

	public HotRecommendSet() {
	}

	/**
	 * Called by CREATOR to rebuild an entry, reading the fields in the order writeToParcel wrote
	 * them.
	 */
	public HotRecommendSet(Parcel source) {
		readFromParcel(source);
	}

	public String getTitle() {
		return mStrTitle;
	}

	public void setTitle(String argStrTitle) {
		this.mStrTitle = argStrTitle;
	}

	public String getUrl() {
		return mStrUrl;
	}

	public void setUrl(String argStrUrl) {
		this.mStrUrl = argStrUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStrTitle);
		dest.writeString(mStrUrl);
	}

	private void readFromParcel(Parcel source) {
		mStrTitle = source.readString();
		mStrUrl = source.readString();
	}

	/**
	 * XmlHotRecommendResSet.readFromParcel passes this CREATOR to readTypedList to rebuild each
	 * list element.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public HotRecommendSet createFromParcel(Parcel source) {
			return new HotRecommendSet(source);
		}

		@Override
		public HotRecommendSet[] newArray(int size) {
			return new HotRecommendSet[size];
		}
	};
}

/*
 * 推荐项 HOT_RECOMMEND_SET
 * <ResponseInfo>
 *      <ResCode>SUCCESS</ResCode>
 *      <ResMessage>操作会生效，3分钟后可用</ResMessage>
 *      <ConfigInfo>
 *              <TotalCount>x</TotalCount>
 *              <Items>
 *                      <ItemTitle>Item</ItemTitle>
 *                      <ItemURL>...</ItemURL>
 *              </Items>
 *      </ConfigInfo>
 */
