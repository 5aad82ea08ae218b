/*
 * Turns a parsed column result into a list of AutoRollDataSet entries, downloading each enabled
 * channel's icon asynchronously and decoding it as a thumbnail. mCount holds the number of
 * channels and mIconCount the number handled so far: disabled channels, channels without an icon
 * URL and finished downloads. When the two meet, OnSuccess fires and the counter resets, and a
 * subclass reads the list through getAutoRoll at that point. Entries are appended as channels
 * finish, so a downloaded entry may land after entries that needed no download.
 */
package com.velvalia.autoroll.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.velvalia.autoroll.AutoRollDataSet;
import com.velvalia.net.txprotocol.HttpDownloadTask;
import com.velvalia.net.txprotocol.XmlChannelSet;
import com.velvalia.net.txprotocol.XmlColumnResSet;
import com.velvalia.net.utils.NetTools;
import com.velvalia.teleblocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpAutoRollIconConnection {
	
	private final String TAG = "AutoRollConnection";
	
	/**
	 * Total channels in the result set; stays 0 when the set has no channel list.
	 */
	private int mCount;
	private int mIconCount;

	private Context mContext;
	private ArrayList<AutoRollDataSet> mAutoRolls;
	private XmlColumnResSet mColumnResSet;

	public HttpAutoRollIconConnection(Context context,
			XmlColumnResSet columnResSet) {
		this.mContext = context;
		this.mColumnResSet = columnResSet;
	}

	// connect
	public void connection() {
		// With no channel list nothing is fetched and getAutoRoll returns null.
		if (mColumnResSet.getListChannelSet() != null) {
			mCount = mColumnResSet.getListChannelSet().size();
		}

		if (mCount > 0) {
			mAutoRolls = new ArrayList<AutoRollDataSet>();
			getAutoRollIcons();
		}
	}

	public ArrayList<AutoRollDataSet> getAutoRoll() {
		return mAutoRolls;
	}

	protected void OnSuccess() {

	}

	// get auto roll icons
	private void getAutoRollIcons() {
		// get each image by its icon url
		Iterator<?> channel = mColumnResSet.getListChannelSet().iterator();
		XmlChannelSet xmlChannelSet;
		while (channel.hasNext()) {
			xmlChannelSet = (XmlChannelSet) channel.next();
			// A disabled channel counts as handled but adds no entry; getChannelEnabled must not
			// return null here.
			if (!xmlChannelSet.getChannelEnabled().equalsIgnoreCase("true")) {
				mIconCount++;
			} else {
				// Every enabled channel must be an XmlAutoRollDataSet for this cast to succeed.
				final XmlAutoRollDataSet autorollChannel = (XmlAutoRollDataSet) xmlChannelSet;

				if (autorollChannel.getIconURL() != null) {
					// download the icon
					new HttpDownloadTask(mContext) {
						@Override
						protected void onPostExecute(String result) {
							Bitmap bmp = null;
							if (result != null) {
								String[] arrayTemp = result.split(";");
								// The reply is ;-separated, with the status code first and the
								// saved file name last, such as "200;icon.png".
								String strFileName = arrayTemp[arrayTemp.length - 1];
								String strFilePath = mContext.getFileStreamPath(strFileName).getAbsolutePath();

								try {
									if ("200".equals(arrayTemp[0].trim())) {
										Log.i(TAG, "file path:" + strFilePath);
										Log.i(TAG,
												"file exists:"
														+ new File(strFilePath)
																.exists());

										// 32 is passed as the thumbnail size.
										bmp = NetTools.getThumbBitmap(
												strFilePath, 32); // 32 is icon
																	// size
									} else {
										Log.i(TAG,	"download icon no suceess");
									}

								} catch (Exception e) {
									Log.i(TAG,	"download icon exception :"	+ e.toString());
									e.printStackTrace();
								}
								
								// delete temp file
								File tempFile = new File(strFilePath);
								if (tempFile.exists()) {
									tempFile.delete();
								}
							}
							
							// A failed download still counts and adds an entry with a null icon,
							// so the count can still reach mCount.
							mIconCount++;
							mAutoRolls.add(getAutoRollInfo(autorollChannel, bmp));
							if (mIconCount >= mCount) {
								mIconCount = 0;
								OnSuccess();
							}
						}
					}.execute(autorollChannel.getIconURL());
				} else {
					mIconCount++;
					mAutoRolls.add(getAutoRollInfo(autorollChannel, null));
				}
			}

			// Checked after each channel so that, when the rest were handled without a download,
			// OnSuccess fires here; if downloads are still pending, the last one to finish fires
			// it instead.
			if (mIconCount >= mCount) {
				mIconCount = 0;
				OnSuccess();
			}
		}
	}
	
	private AutoRollDataSet getAutoRollInfo(XmlAutoRollDataSet channelSet, Bitmap icon) {
		AutoRollDataSet autoRollData = new AutoRollDataSet();
		String strText = channelSet.getInfoTitle();
		String strBody = channelSet.getInfoContent();

		// A channel with no title, body or icon falls back to the default title and URL from
		// resources.
		if (strText == null && strBody == null && icon == null) {
			autoRollData
					.setTitle(mContext.getString(R.string.autoroll_default_title));
			autoRollData
					.setURL(mContext.getString(R.string.autoroll_default_url));
		} else {
			autoRollData.setTitle(strText);
			autoRollData.setBody(strBody);
			autoRollData.setIcon(icon);
			autoRollData.setURL(channelSet.getChannelURL());
		}

		// Colours arrive as strings and are converted by NetTools.parseColor.
		if (channelSet.getDisplayBgColor() != null) {
			int bgColor = NetTools
					.parseColor(channelSet.getDisplayBgColor());
			autoRollData.setBgColor(bgColor);
		}

		if (channelSet.getDisplayTextColor() != null) {
			int textColor = NetTools
					.parseColor(channelSet.getDisplayTextColor());
			autoRollData.setTextColor(textColor);
		}

		String strTextSize = channelSet.getDisplayTextSize();
		if (strTextSize != null) {
			autoRollData.setTextSize(strTextSize.trim());
		}

		String animationType = channelSet.getDisplayMode();
		autoRollData.setAnimationType(animationType);

		// Every entry is marked for update, non-default (full layout) and background-filled.
		autoRollData.setUpdate(true);
		autoRollData.setDefault(false);
		autoRollData.setBgColor(true);
		
		return autoRollData;
	}
}
