/*
 * Plays a two-stage 3D flip on one view. applyRotation starts a 500 ms accelerating
 * CustomAnimation from the begin angle to the end angle while the view moves away along Z. When it
 * ends, the listener posts SwapViews, which calls the subclass hook changeView and then plays a
 * 1000 ms decelerating animation from the end angle back to 0 as the view returns. The mode and
 * angle fields carry state from the first stage to the second.
 */
package com.velvalia.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public abstract class CustomViewAnimation {

	private View mParentView;
	private float mDegreeBegin = 0;
	private float mDegreeEnd = 90;
	private String mType;

    private Animation.AnimationListener mListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting runs the swap on the view's message queue after this callback returns, not
            // inside the finishing animation.
            mParentView.post(new SwapViews());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

	
	public CustomViewAnimation(Context context, View parentView) {
		mParentView = parentView;
	}

	
	private final class SwapViews implements Runnable {
		public void run() {
			final float centerX = mParentView.getWidth() / 2.0f;
			final float centerY = mParentView.getHeight() / 2.0f;
			CustomAnimation rotation;

            changeView(mParentView);

			// Reverse false makes CustomAnimation's depth shrink from 310 to 0, undoing the first
			// stage; with no listener set, the flip ends here.
			rotation = new CustomAnimation(mType, mDegreeEnd, 0, centerX, centerY, 310.0f, false);
			rotation.setDuration(1000);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mParentView.startAnimation(rotation);
		}
	}


	public void setDegreeBegin(int degree) {
        this.mDegreeBegin = degree;
    }


    public void setDegreeEnd(int degree) {
        this.mDegreeEnd = degree;
    }


    public void applyRotation(String mode, float ratation_begin_degree, float rotation_end_degree) {
		float centerX = mParentView.getWidth()/2.0f;
		float centerY = mParentView.getHeight()/2.0f;
		
		mType = mode;
		mDegreeBegin = ratation_begin_degree;
		mDegreeEnd = rotation_end_degree;
		CustomAnimation rotation;
		// For MODE_ROTATION_Y from 0 to 90, the view turns edge-on while its depth grows from 0 to
		// 310.
		rotation = new CustomAnimation(mType, mDegreeBegin, mDegreeEnd, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(mListener);
		
		mParentView.startAnimation(rotation);
	}

    public abstract void changeView(View v);

}
