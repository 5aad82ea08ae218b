/*
 * Drives a banner area that alternates between an AdView and an AutoRollView showing
 * AutoRollDataSet entries. A Handler runs two self-reposting message loops. MSG_AUTOROLL_RUN
 * redraws the rolling view every 10 ms, and MSG_AUTOROLL_CHANGE picks the next slot and swaps
 * views through a CustomViewAnimation. mAutoRollPosition 0 means the ad slot, and n from 1 to the
 * list size means entry n-1, so with two entries the cycle is ad, entry 0, entry 1, ad. Callers
 * supply the list with setAutoRoll and bracket display with startAutoRoll and stopAutoRoll.
 */
package com.velvalia.autoroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.velvalia.animation.CustomAnimation;
import com.velvalia.animation.CustomViewAnimation;
import com.velvalia.teleblocker.R;
import com.fendafen.adsdk.view.AdView;

import java.util.ArrayList;

public class AutoRollHelper
{
	private final String TAG = "";
	private Context mContext;
	// 自动滚动设置
	private FrameLayout mAutoRollLayout;
	private AutoRollView mAutoRollView;
	private AdView mAdView;
	private ArrayList<AutoRollDataSet> mAutoRollDatas;
	private int mAutoRollSize;
	/**
	 * Advanced inside changeView rather than in handleMessage, so the slot chosen on the next tick
	 * depends on the previous transition's callback having run.
	 */
	public int mAutoRollPosition;
	 // 运行消息处理
    private final int MSG_AUTOROLL_RUN = 1;
    // 定时更新自动滚动内容
    private final int MSG_AUTOROLL_CHANGE = 2;
    /**
     * Entry slots stay 15 seconds before the next change.
     */
    private final int AUTOROLL_CHANGE_SPEED = 15 * 1000;
    /**
     * The ad slot stays 30 seconds.
     */
    private final int AUTOROLL_FENDAFEN_CHANGE_SPEED = 30 * 1000;
    // 用于检查自动滚动的内容是否存在
    private final int AUTOROLL_CHECK_SPEED = 1 * 1000;
    // 自动滚动刷新间隔（毫秒）
    private final int AUTOROLL_DELAY = 10;
    // autoroll默认值设定
    private final String WECLOME_TITLE = "示例社区欢迎您!";
    private final String WECLOME_URL = "http://www.community.example";
    
    public AutoRollHelper(Context context,FrameLayout autoRollLayout,AutoRollView arView, AdView adView)
    {
    	mContext = context;
    	mAutoRollLayout = autoRollLayout;
    	mAutoRollView = arView;
    	mAdView = adView;
    }
    
    /**
     * Stored by reference. The change loop reads its size on each tick and may append the default
     * entry when it is empty.
     */
    public void setAutoRoll(ArrayList<AutoRollDataSet> datas)
    {
    	mAutoRollDatas = datas;
    }
    
    /**
     * Zero colours and a null text size mean unset, so the view keeps what it showed for the
     * previous entry. For example, the default entry's bgColor of 0 leaves the existing
     * background.
     */
    public void setAutoRollInfo(AutoRollDataSet data)
    {
    	mAutoRollView.setTitle(data.getTitle());
		mAutoRollView.setBody(data.getBody());
		mAutoRollView.setBitmapIcon(data.getIcon());
		mAutoRollView.setURL(data.getURL());
		
		int nColor = data.getBgColor();
		if (nColor != 0)
		{
			mAutoRollView.setBgColor(nColor);
		}
		String strValue = data.getTextSize();
		if (strValue != null)
		{
			mAutoRollView.setTextSize(strValue);
		}
		nColor = data.getTextColor();
		if (nColor != 0)
		{
			mAutoRollView.setTextColor(nColor);
		}
		mAutoRollView.setUpdateFlag(data.isUpdate());
		mAutoRollView.setDefaultFlag(data.isDefault());
		mAutoRollView.setBgColorFlag(data.isBgColor());
    }
    
    /**
     * Pending messages are removed first so that a second call does not start a second redraw
     * loop. The change message is posted at once so the first slot is chosen immediately.
     */
    public void startAutoRoll()
    {
    	mHandler.removeMessages(MSG_AUTOROLL_RUN);
        mHandler.removeMessages(MSG_AUTOROLL_CHANGE);
    	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_RUN), AUTOROLL_DELAY);
	    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_CHANGE), 0);
    }
    
    /**
     * Removing both message types ends both self-reposting loops.
     */
    public void stopAutoRoll()
    {
    	mHandler.removeMessages(MSG_AUTOROLL_RUN);
        mHandler.removeMessages(MSG_AUTOROLL_CHANGE);
    }
    
    /**
     * Used when the list is empty. Title and URL come from string resources, and bgColor 0 keeps
     * the view's own background.
     */
    private AutoRollDataSet getDefaultDataSet()
	{
		AutoRollDataSet defaultSet = new AutoRollDataSet();
		defaultSet.setTitle(mContext.getString(R.string.autoroll_default_title));
		defaultSet.setURL(mContext.getString(R.string.autoroll_default_url));
		defaultSet.setBgColor(0);
		defaultSet.setTextSize("20dip");
		defaultSet.setTextColor(0xFFFFFF00);
		defaultSet.setUpdate(true);
		defaultSet.setDefault(true);
		return defaultSet;
	}
    
    /**
     * Created in a field initialiser, so it binds to the looper of the thread that constructs the
     * helper, and all view changes happen on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_AUTOROLL_RUN:
                	// Redraw tick that reposts itself every AUTOROLL_DELAY ms until stopAutoRoll
                	// removes it.
                	mAutoRollView.updateAutoRoll();
                	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_RUN), AUTOROLL_DELAY);
                    break;
                    
                case MSG_AUTOROLL_CHANGE:
                	if (mAutoRollDatas != null)
                	{
                		mAutoRollLayout.setVisibility(View.VISIBLE);
                        mAdView.setVisibility(View.INVISIBLE);
                        mAutoRollView.setVisibility(View.INVISIBLE);
                        
                		// Size is sampled before the default entry is appended. With an empty list
                		// mAutoRollSize is 0 for this tick, the ad slot is chosen, and after the
                		// transition the position goes from 1 back to 0.
                		mAutoRollSize = mAutoRollDatas.size();
                		if (mAutoRollSize == 0)
                		{
                			// 如果没有AutoRoll的内容，则增加默认AutoRoll的消息
                			mAutoRollDatas.add(getDefaultDataSet());
                		}
                		// Handles a list that shrank between ticks: position 3 with a list now of
                		// 2 resets to the ad slot. A position equal to the size is still valid and
                		// shows the last entry.
                		if (mAutoRollPosition > mAutoRollSize)
                		{
                			mAutoRollPosition = 0;
                		}
                		
                		if (mAutoRollPosition > 0)
                		{
                			// The incoming entry's animation type selects the transition, and null
                			// falls back to down-up.
                			String strType = mAutoRollDatas.get(mAutoRollPosition - 1).getAnimationType();
                			if (strType == null)
                			{
                				strType = CustomAnimation.MODE_DOWN_UP;
                			}
                			
                			CustomViewAnimation cva = new CustomViewAnimation(mContext,mAutoRollLayout)
    						{
    		            		public void changeView(View v)
    		            		{
    		            			// Rechecked inside the callback because the list may have
    		            			// changed since the tick. If the index no longer exists, the
    		            			// cycle restarts at the ad slot.
    		            			if (mAutoRollDatas != null
    		            				&& mAutoRollDatas.size() > mAutoRollPosition - 1)
    		            			{
    		    		            	setAutoRollInfo(mAutoRollDatas.get(mAutoRollPosition - 1));
    		    		            	
    		    		            	mAdView.setVisibility(View.INVISIBLE);
    		                            mAutoRollView.setVisibility(View.VISIBLE);
    		                            mAutoRollView.invalidate();
    		                            
    		                            // Wraps after the last entry: with size 2, position 2
    		                            // becomes 3 and resets to 0.
    		                            mAutoRollPosition++;
    		                            if (mAutoRollPosition > mAutoRollSize)
    		                            {
    		                            	mAutoRollPosition = 0;
    		                            }
    		            			}
    		            			else
    		            			{
    		            				mAutoRollPosition = 0;
    		            			}
    		            		}
    		            	};
    		            	cva.applyRotation(strType, 0, 90);
                    		
    		            	// Clearing first keeps exactly one pending change message.
    		            	mHandler.removeMessages(MSG_AUTOROLL_CHANGE);
    	    				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_CHANGE), AUTOROLL_CHANGE_SPEED);
                		}
                		else
                		{
                			// The ad slot always uses the down-up transition.
                			String strType = CustomAnimation.MODE_DOWN_UP;
                			
                			CustomViewAnimation cva = new CustomViewAnimation(mContext,mAutoRollLayout)
    						{
    		            		public void changeView(View v)
    		            		{
    		                        mAdView.setVisibility(View.VISIBLE);
    		                        mAutoRollView.setVisibility(View.INVISIBLE);
    		                        mAutoRollView.invalidate();
    		                        
    		                        mAutoRollPosition++;
    		                        if (mAutoRollPosition > mAutoRollSize)
    		                        {
    		                        	mAutoRollPosition = 0;
    		                        }
    		            		}
    		            	};
    		            	cva.applyRotation(strType, 0, 90);
                    		
    		            	mHandler.removeMessages(MSG_AUTOROLL_CHANGE);
    	    				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_CHANGE), AUTOROLL_FENDAFEN_CHANGE_SPEED);
                		}
                	}
                	else
                	{
                		// With no list yet, the loop polls every second and keeps the whole area
                		// gone until setAutoRoll supplies a list.
                		mHandler.removeMessages(MSG_AUTOROLL_CHANGE);
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTOROLL_CHANGE), AUTOROLL_CHECK_SPEED);
                		mAutoRollView.setVisibility(View.GONE);
                        mAdView.setVisibility(View.GONE);
                        mAutoRollView.invalidate();
                        mAutoRollLayout.setVisibility(View.GONE);
                    }
                	break;

                default:
                	super.handleMessage(msg);
                	break;
            }
        }
    };
}
