/*
 * Draws a ring of twelve dots whose opacity fades around the circle, and animates it with a
 * Handler message that redraws the view and advances mProgress every 100 ms. Either constructor
 * posts the first message, and each handled message posts the next. onDestroy() removes pending
 * messages to stop the loop, so the owner must call it, as WebActivity does.
 */
package com.velvalia.net.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velvalia.utils.Debug;

public class WebWaitView extends View {

	/**
	 * Handler，用来刷新界面
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
			if (this != null) {
				// Rescheduling on every message keeps the animation going until onDestroy()
				// removes message 0.
				mHandler.sendEmptyMessageDelayed(0, 100);
				mProgress++;
				Debug.e("err", ".....................run");
			}
		}

	};

	
	/**
	 * 内部标记，用来计算要画哪一个点的颜色
	 */
	private int mProgress;
	
	/**
	 * 控件宽
	 */
	private int mViewWidth;
	
	/**
	 * 控件高
	 */
	private int mViewHeight;
	
	
	public WebWaitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	public WebWaitView(Context context) {
		super(context);
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mViewWidth = measureWidth(widthMeasureSpec);
		mViewHeight = measureHeight(heightMeasureSpec);
		
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	private int measureWidth(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}
	
	private int measureHeight(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		
		Paint paint = new Paint();
		
		// Both the radius and the centre come from the height, and drawing starts at the top-left,
		// so the ring fits a square view. Dots sit on a circle of radius minus 5 so they stay
		// inside it.
		int radius = mViewHeight / 2;
		
		int spotRadius = 5;
		int cycleRadius = radius-spotRadius;
		// 12个点
		for (int i = 0; i < 12; i++) {
			// This rotates which position each dot takes: at mProgress 3 the most opaque dot (i =
			// 0) lands at index 3, a quarter turn from index 0.
			int index = (mProgress + i) % 12;
			float y = (float) (radius + Math.sin(index * Math.PI / 6) * cycleRadius);
			float x = (float) (radius + Math.cos(index * Math.PI / 6) * cycleRadius);
			
			paint.setStyle(Paint.Style.FILL);
			// Only the alpha byte is set, so the dots are black with alpha (12 - i) * 21, from 252
			// for i = 0 down to 21 for i = 11.
			paint.setColor((12 - i) * 21 << 24);
			
			canvas.drawCircle(x, y, spotRadius, paint);
		}
	}

	public void onDestroy() {
		mHandler.removeMessages(0);
	}
}
