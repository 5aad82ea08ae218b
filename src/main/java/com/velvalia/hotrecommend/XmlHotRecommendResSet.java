/*
 * Carries a parsed recommendation reply: the result code, the message, the total count kept as raw
 * text, and the list of entries. XmlHotRecommendResHandler fills it through the setters, and it
 * can be passed in a Parcel. writeToParcel and readFromParcel use the same order, three strings
 * then the typed list, and the two must stay aligned.
 */
package com.velvalia.hotrecommend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre class="prettyprint">对XML解析后的返回信息数据集合<br>
 * 包括返回消息值，返回消息的描述<br>
 * 当前推荐项总数<br>
 * 推荐项列表
 */
public class XmlHotRecommendResSet implements Parcelable {

	// 返回消息值
	private String mStrResCode;
	// 返回消息的描述
	private String mStrResMessage;
	// 当前推荐项总数
	private String mStrRecommendCount;
	// 推荐项列表
	private List<HotRecommendSet> mListRecommends = new ArrayList<HotRecommendSet>();

	public XmlHotRecommendResSet() {
	}

	public XmlHotRecommendResSet(Parcel source) {
		readFromParcel(source);
	}

	public String getResCode() {
		return mStrResCode;
	}

	public void setResCode(String argStrResCode) {
		mStrResCode = argStrResCode;
	}

	public String getResMessage() {
		return mStrResMessage;
	}

	public void setResMessage(String argStrResMessage) {
		mStrResMessage = argStrResMessage;
	}

	/**
	 * The count is the unparsed TotalCount text and is not checked against the size of the list.
	 */
	public String getRecommendCount() {
		return mStrRecommendCount;
	}

	public void setRecommendCount(String argStrRecommendCount) {
		mStrRecommendCount = argStrRecommendCount;
	}

	public List<HotRecommendSet> getRecommends() {
		return mListRecommends;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show up
	 * here.
	 */
	public void setRecommends(List<HotRecommendSet> argRecommends) {
		mListRecommends = argRecommends;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStrResCode);
		dest.writeString(mStrResMessage);
		dest.writeString(mStrRecommendCount);
		// Each entry is written through HotRecommendSet.writeToParcel.
		dest.writeTypedList(mListRecommends);
	}

	private void readFromParcel(Parcel source) {
		mStrResCode = source.readString();
		mStrResMessage = source.readString();
		mStrRecommendCount = source.readString();
		// readTypedList fills an existing list. The field initializer has already created that
		// list before the constructor calls this method.
		source.readTypedList(mListRecommends, HotRecommendSet.CREATOR);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public XmlHotRecommendResSet createFromParcel(Parcel source) {
			return new XmlHotRecommendResSet(source);
		}

		@Override
		public XmlHotRecommendResSet[] newArray(int size) {
			return new XmlHotRecommendResSet[size];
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
