/*
 * A custom view that draws one line of content, either the title alone or title, icon and body
 * side by side, and scrolls it left by one pixel on each updateAutoRoll call. Once the content's
 * right edge reaches the left edge of the view, drawing restarts at the right edge. Callers set
 * the content and flags through the setters, and getRollWidth turns them into a pixel width that
 * is kept in step with the layout onDraw uses. onMeasure records the view width and the text
 * baseline that both drawing and wrapping depend on. Releasing a touch opens WebActivity with the
 * stored URL.
 */
package com.velvalia.autoroll;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velvalia.net.app.WebActivity;

public class AutoRollView extends View {
	private final String TAG = "AutoRollView";

	// final
	private final String DEFAULT_TEXT_SIZE = "20dip";

	// for draw
	private int mIntStartPosX = 50;
	/**
	 * Text baseline y, derived from the measured height and text size in onMeasure.
	 */
	private int mIntStartPosY = 0;
	/**
	 * Pixel width of everything drawn, from getRollWidth; updateAutoRoll compares it with the
	 * start x to decide when to wrap.
	 */
	private int mRollWidth = 0;
	/**
	 * Measured width, used as the x where scrolling restarts.
	 */
	private int mViewWidth;
	private int mIntTitleSpacingX;
	private Bitmap mBmpIcon;
	private String mStrBody;
	private String mStrTitle;
	private String mStrURL;
	private Paint mPaint;
	private int mIntTextColor;
	private int mIntTextSize;
	/**
	 * True draws only the title; false draws title, icon and body.
	 */
	private boolean mBoolDefault;
	private boolean mBoolUpdate;
	/**
	 * When true onDraw fills the view with mIntBgColor first; the default 0 is a fully transparent
	 * colour.
	 */
	private boolean mBoolBgColor;
	private int mIntBgColor;

	private Context mContext;

	// default construction
	public AutoRollView(Context context) {
		super(context);
		Log.i(TAG, "Default construction");
		mContext = context;

		initComponents();
		initPaint();
	}

	public AutoRollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "construction");
		mContext = context;

		initComponents();
		initPaint();
	}

	// init components
	private void initComponents() {
		Log.i(TAG, "initComponents");
		mIntTitleSpacingX = 5;
		mBoolUpdate = false;
		mBoolDefault = true;
		mBoolBgColor = true;
		mIntBgColor = 0;
	}

	// init paint
	private void initPaint() {
		Log.i(TAG, "initPaint");
		mIntTextColor = Color.YELLOW;
		// "20dip" becomes 20 times the display density, so at density 1.5 the text is 30 px.
		mIntTextSize = getPixelSize(mContext, DEFAULT_TEXT_SIZE);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mIntTextSize);
		mPaint.setColor(mIntTextColor);
	}

	public void setTitle(String strTitle) {
		mStrTitle = strTitle;
	}

	public String getTitle() {
		return mStrTitle;
	}

	public void setBitmapIcon(Bitmap bmpIcon) {
		mBmpIcon = bmpIcon;
	}

	public Bitmap getBitmapIcon() {
		return mBmpIcon;
	}

	public void setBody(String strContent) {
		mStrBody = strContent;
	}

	public String getBody() {
		return mStrBody;
	}

	public void setURL(String strURL) {
		mStrURL = strURL;
	}

	public String getURL() {
		return mStrURL;
	}

	public void setStartPosX(int nPosX) {
		mIntStartPosX = nPosX;
	}

	public int getStartPosX() {
		return mIntStartPosX;
	}

	public void setTextSize(int nSize) {
		mIntTextSize = nSize;
		// The value is used as pixels directly; mRollWidth keeps its old value until getRollWidth
		// runs again.
		mPaint.setTextSize(mIntTextSize);
	}

	public void setTextSize(String nSize) {
		// The string form reads its leading digits as dp, as getPixelSize does.
		mIntTextSize = getPixelSize(mContext, nSize);
		mPaint.setTextSize(mIntTextSize);
	}

	public int getTextSize() {
		return mIntTextSize;
	}

	public void setTextColor(int nColor) {
		mIntTextColor = nColor;
		mPaint.setColor(mIntTextColor);
	}

	public void setUpdateFlag(boolean bUpdate) {
		mBoolUpdate = bUpdate;
		// Recomputes the roll width at once so the next wrap check sees the current content.
		if (mBoolUpdate) {
			getRollWidth();
		}
	}

	public boolean getUpdateFlag() {
		return mBoolUpdate;
	}

	public void setDefaultFlag(boolean bDefault) {
		mBoolDefault = bDefault;

		// Only true recomputes the width, as the title alone; false keeps the previous mRollWidth
		// until getRollWidth runs.
		if (mBoolDefault) {
			if (mStrTitle != null) {
				mRollWidth = (int) mPaint.measureText(mStrTitle);
			}
		}
	}

	public boolean getDefaultFlag() {
		return mBoolDefault;
	}

	public void setBgColorFlag(boolean bSetting) {
		mBoolBgColor = bSetting;
	}
	
	public boolean getBgColorFlag() {
		return mBoolBgColor;
	}

	public void setBgColor(int nValue) {
		mIntBgColor = nValue;
	}

	public int getBgColor() {
		return mIntBgColor;
	}

	private void getRollWidth() {
		// Adds up the same pieces onDraw places: title, spacing, icon, spacing, body. With a 100
		// px title, 32 px icon, 200 px body and spacing 5 the width is 342.
		mRollWidth = 0;
		if (mStrTitle != null) {
			mRollWidth = (int) mPaint.measureText(mStrTitle);
		}
		if (mBoolDefault) {
			// Default mode draws only the title.
			return;
		}
		// The two gaps onDraw leaves after the title and after the icon.
		mRollWidth += 2 * mIntTitleSpacingX;
		if (mBmpIcon != null) {
			mRollWidth += mBmpIcon.getWidth();
		}
		if (mStrBody != null) {
			mRollWidth += (int) mPaint.measureText(mStrBody);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		Log.i(TAG, "onMeasure width = " + width + " height = " + height);
		setMeasuredDimension(width, height);

		// Stored so updateAutoRoll can restart scrolling at the right edge.
		mViewWidth = width;

		mIntStartPosY = height * 2 / 3;
		// Centres a line of mIntTextSize pixels vertically: height 60 and size 30 give a baseline
		// of (60 - 30) / 2 + 30 = 45.
		mIntStartPosY = (height - mIntTextSize) / 2 + mIntTextSize;
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);

		// Width always takes the spec size, whatever the spec mode.
		result = specSize;

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Without an exact height the view takes a fraction of the available size: 1/20 in
			// portrait, 1/10 in landscape, so 800 px in portrait gives 40. Any other orientation
			// keeps 20.
			int nRollRatio = 20;
			Configuration config = getResources().getConfiguration();
			if (config.orientation == config.ORIENTATION_LANDSCAPE) {
				// a screen is landscape
				// modify roll screen ratio
				nRollRatio = 10;
			} else if (config.orientation == config.ORIENTATION_PORTRAIT) {
				// a screen is portrait
				nRollRatio = 20;
			}

			result = specSize / nRollRatio;
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBoolBgColor) {
			canvas.drawColor(mIntBgColor);
		}

		if (mBoolDefault) {
			// draw title
			if (mStrTitle != null) {
				canvas.drawText(mStrTitle, mIntStartPosX, mIntStartPosY, mPaint);
			}
		} else {
			// Pieces are placed left to right from the current scroll position; each one present
			// advances nPosX by its width.
			int nPosX = mIntStartPosX;

			if (mStrTitle != null) {
				canvas.drawText(mStrTitle, nPosX, mIntStartPosY, mPaint);
				nPosX += (int) mPaint.measureText(mStrTitle);
			}

			nPosX += mIntTitleSpacingX;
			if (mBmpIcon != null) {
				// The icon is centred vertically within the view's height, not on the text
				// baseline.
				int nPosY = (getHeight() - mBmpIcon.getHeight()) / 2;
				canvas.drawBitmap(mBmpIcon, nPosX, nPosY, mPaint);
				nPosX += mBmpIcon.getWidth();
			}

			nPosX += mIntTitleSpacingX;
			if (mStrBody != null) {
				canvas.drawText(mStrBody, nPosX, mIntStartPosY, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Any touch release opens the URL; returning true claims the whole gesture so the up event
		// arrives.
		if (action == MotionEvent.ACTION_UP) {
			startBrowser(mStrURL);
		}

		return true;
	}

	// updateAutoRoll
	public void updateAutoRoll() {
		// Recomputed on every tick so content changes made through the setters take effect.
		getRollWidth();

		mIntStartPosX--;
		// Wraps once the content is fully off the left side: with a width of 342, the start x
		// reaching -342 resets it to mViewWidth.
		if (mIntStartPosX + mRollWidth <= 0) {
			mIntStartPosX = mViewWidth;
		}

		// Schedules onDraw with the new position.
		invalidate();
	}

	// start browser
	private void startBrowser(String url) {

		Log.i(TAG, "startBrowser: " + url);
		// With no URL set, a touch does nothing beyond logging.
		if (url != null) {
			Intent browserIntent = new Intent(mContext, WebActivity.class);
			browserIntent.putExtra("URL", url);
			mContext.startActivity(browserIntent);
		}
	}

	// getPixelSize
	private int getPixelSize(Context context, String strValue) {
		// Reads the leading run of digits, so "20dip" gives 20. A value that starts with no digit
		// leaves an empty substring, and parseInt then throws NumberFormatException.
		int nValueLenght = strValue.length();
		int nIndex = 0;
		for (nIndex = 0; nIndex < nValueLenght; nIndex++) {
			if (strValue.charAt(nIndex) < '0'
					|| strValue.charAt(nIndex) > '9') {
				break;
			}
		}

		float fValue = Integer.parseInt(strValue.substring(0, nIndex));

		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (fValue * scale + 0.5f);
	}
}
