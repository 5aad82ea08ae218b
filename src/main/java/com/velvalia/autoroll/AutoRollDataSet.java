/*
 * Holds one rolling-banner entry (text, icon, link, colours, spacing and flags) and can be sent
 * through an Android Parcel. writeToParcel and readFromParcel must visit the fields in the same
 * order, since a Parcel carries no field names. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.velvalia.autoroll;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AutoRollDataSet implements Parcelable
{
	private String mStrTitle;		// 标题
	private Bitmap mBitmapIcon;		// 图标
	private String mStrBody;		// 信息
	private String mStrURL;			// 点击转向的URL
	private int mIntStartPosX;		// 文字开始处理的位置
	/**
	 * Kept as text such as "20dip" and passed unparsed to the view.
	 */
	private String mStrTextSize;	// 文字大小
	/**
	 * AutoRollHelper treats zero as unset, so the view then keeps its own background colour.
	 */
	private int mIntBgColor;		// 背景颜色
	private int mIntTextColor;		// 文字颜色
	private int mIntTitleSpacingX;
	private int mIntIconSpacingX;
	private String mStrAnimationType;
	/**
	 * Copied to the view's update flag by AutoRollHelper.setAutoRollInfo; the default entry sets
	 * it to true.
	 */
	private boolean mBoolUpdate;
	
	// 是否是默认信息
	private boolean mBoolDefault;
	
	// 该信息的背景色是否进行淡化处理
	private boolean mBoolBgColor;
	
	public AutoRollDataSet()
	{
	}
	
	public AutoRollDataSet(Parcel in)
	{
		readFromParcel(in);
	}
	
	public String getTitle()
	{
		return mStrTitle;
	}
	
	public void setTitle(String strValue)
	{
		mStrTitle = strValue;
	}
	
	public Bitmap getIcon()
	{
		return mBitmapIcon;
	}
	
	public void setIcon(Bitmap bitmap)
	{
		mBitmapIcon = bitmap;
	}
	
	public String getBody()
	{
		return mStrBody;
	}
	
	public void setBody(String strValue)
	{
		mStrBody = strValue;
	}

	
	public String getURL()
	{
		return mStrURL;
	}

	public void setURL(String strValue)
	{
		mStrURL = strValue;
	}

	
	public int getStartPosX()
	{
		return mIntStartPosX;
	}

	public void setStartPosX(int nPosX)
	{
		mIntStartPosX = nPosX;
	}

	public String getTextSize()
	{
		return mStrTextSize;
	}
	
	public void setTextSize(String nSize)
	{
		mStrTextSize = nSize;
	}
	
	public int getBgColor()
	{
		return mIntBgColor;
	}
	
	public void setBgColor(int nColor)
	{
		mIntBgColor = nColor;
	}

	public int getTextColor()
	{
		return mIntTextColor;
	}

	public void setTextColor(int nColor)
	{
		mIntTextColor = nColor;
	}
	
	public int getTitleSpacingX()
	{
		return mIntTitleSpacingX;
	}

	public void setTitleSpacingX(int nSpacingX)
	{
		mIntTitleSpacingX = nSpacingX;
	}
	
	public int getIconSpacingX()
	{
		return mIntIconSpacingX;
	}

	public void setIconSpacingX(int nSpacingX)
	{
		mIntIconSpacingX = nSpacingX;
	}

	public String getAnimationType()
	{
		return mStrAnimationType;
	}

	public void setAnimationType(String strValue)
	{
		mStrAnimationType = strValue;
	}
	
	public boolean isUpdate()
	{
		return mBoolUpdate;
	}

	public void setUpdate(boolean update)
	{
		mBoolUpdate = update;
	}

	public boolean isDefault()
	{
		return mBoolDefault;
	}
	public void setDefault(boolean isDefault)
	{
		mBoolDefault = isDefault;
	}

	public boolean isBgColor()
	{
		return mBoolBgColor;
	}

	/**
	 * Overloads the int setBgColor. A call such as setBgColor(0) picks the int version and sets
	 * the colour, not this flag.
	 */
	public void setBgColor(boolean isBgColor)
	{
		mBoolBgColor = isBgColor;
	}

	
	
	@Override
	public int describeContents()
	{
		// should return 0
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mStrTitle);
		// The Bitmap goes through writeValue, which tags the value's type so that readValue, given
		// a class loader, can rebuild it.
		dest.writeValue(mBitmapIcon);
		dest.writeString(mStrBody);
		dest.writeString(mStrURL);
		dest.writeInt(mIntStartPosX);
		dest.writeString(mStrTextSize);
		dest.writeInt(mIntBgColor);
		dest.writeInt(mIntTextColor);
		dest.writeInt(mIntTitleSpacingX);
		dest.writeInt(mIntIconSpacingX);
		dest.writeString(mStrAnimationType);
		// The three flags are packed into one array in the fixed order update, default, bgColor,
		// and readFromParcel unpacks them in that order, so adding a flag means changing both
		// sides.
		boolean[] arrayBoolAttrs = {mBoolUpdate, mBoolDefault, mBoolBgColor};
		dest.writeBooleanArray(arrayBoolAttrs);
	}

	
	/**
	 * Parcelable requires this exact public static field name so Parcel can create instances when
	 * unmarshalling.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public AutoRollDataSet createFromParcel(Parcel in)
		{
			return new AutoRollDataSet(in);
		}

		public AutoRollDataSet[] newArray(int size)
		{
			return new AutoRollDataSet[size];
		}
	};
	
	private void readFromParcel(Parcel in)
	{
		mStrTitle = in.readString();
		mBitmapIcon = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
		mStrBody = in.readString();
		mStrURL = in.readString();
		mIntStartPosX = in.readInt();
		mStrTextSize = in.readString();
		mIntBgColor = in.readInt();
		mIntTextColor = in.readInt();
		mIntTitleSpacingX = in.readInt();
		mIntIconSpacingX = in.readInt();
		mStrAnimationType = in.readString();
		// The array length must equal the written one (three), because readBooleanArray rejects a
		// mismatch.
		boolean[] arrayBoolAttrs = new boolean[3];
		in.readBooleanArray(arrayBoolAttrs);
		mBoolUpdate = arrayBoolAttrs[0];
		mBoolDefault = arrayBoolAttrs[1];
		mBoolBgColor = arrayBoolAttrs[2];
	}
}
