package com.velvalia.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Modes are matched with contains() in the order below, so a type string that holds several mode
 * names runs only the first matching branch. The rotation modes are checked before the slide
 * modes. A type that matches no mode leaves the frame untransformed.
 */
public class CustomAnimation extends Animation {

	public static String MODE_UP_DOWN="MODE_UP_DOWN";
	
	public static String MODE_DOWN_UP="MODE_DOWN_UP";

	public static String MODE_LEFT_RIGHT="MODE_LEFT_RIGHT";

	public static String MODE_RIGHT_LEFT="MODE_RIGHT_LEFT";
	
	public static String MODE_PUSH_PULL="MODE_PUSH_PULL";
	
	public static String MODE_ROTATION_Y="MODE_ROTATION_Y";
	
	public static String MODE_ROTATION_X="MODE_ROTATION_X";
	
	public static String MODE_ROTATION_Z="MODE_ROTATION_Z";
	/**
	 * Creates a new animation of the given mode.  The rotation is defined by its
	 * start angle and its end angle.  Both angles are in degrees. The rotation
	 * occurs around the center of the view, at a distance Z from the camera, if
	 * specified.
	 *
	 * @param type one of the MODE_* constants
	 * @param fromDegrees the start angle of the 3D rotation
	 * @param toDegrees the end angle of the 3D rotation
	 * @param centerX the X center of the 3D rotation
	 * @param centerY the Y center of the 3D rotation
	 * @param depthZ the distance along Z used for the translation
	 * @param reverse true if the translation should be reversed, false otherwise
	 */
	public CustomAnimation( final String type, float fromDegrees, float toDegrees,
			float centerX, float centerY, float depthZ, boolean reverse) {
		mType=type;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, not in the constructor, so applyTransformation only works
		// after the framework has called initialize().
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = mFromDegrees;
		// Linear sweep from fromDegrees to toDegrees. For example, 90 to 0 at interpolatedTime
		// 0.25 gives 67.5 degrees.
		float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final Camera camera = mCamera;

		final Matrix matrix = t.getMatrix();

		// save and restore keep each frame's translate and rotate from adding onto the next
		// frame's.
		camera.save();
		if( mType.contains(MODE_ROTATION_Y) ){
			if (mReverse) {
				// When reversed, the depth grows from 0 to depthZ; otherwise it shrinks from
				// depthZ to 0. With depthZ 310 at time 0.5, both give 155.
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateY(degrees);
			
		}else if(mType.contains(MODE_ROTATION_X)){
			if (mReverse) {
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateX(degrees);
			
		}else if(mType.contains(MODE_ROTATION_Z)){
			if (mReverse) {
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateZ(degrees);
			
		}else if( mType.contains(MODE_UP_DOWN) ){
			if (mReverse) {
				// The slide distance is twice the center, which is the full height when centerY is
				// half the height. For example, with height 800 at time 0.5 the shift is 400.
				camera.translate(0.0f, (centerY*2) * interpolatedTime, 0.0f);
			} else {
				camera.translate(0.0f, (centerY*2) * (1.0f - interpolatedTime), 0.0f);
			}
		}else if(mType.contains(MODE_DOWN_UP)){
			if (mReverse) {
				camera.translate(0.0f, (-centerY*2) * interpolatedTime, 0.0f);
			} else {
				camera.translate(0.0f, (-centerY*2) * (1.0f - interpolatedTime), 0.0f);
			}
		}else if(mType.contains(MODE_RIGHT_LEFT)){
			if (mReverse) {
				camera.translate((centerX*2) * interpolatedTime, 0.0f, 0.0f);
			} else {
				camera.translate((centerX*2) * (1.0f-interpolatedTime), 0.0f, 0.0f);
			}
		}else if(mType.contains(MODE_LEFT_RIGHT)){
			if (mReverse) {
				camera.translate((-centerX*2) * interpolatedTime, 0.0f, 0.0f);
			} else {
				camera.translate((-centerX*2) * (1.0f-interpolatedTime), 0.0f, 0.0f);
			}
		}else if(mType.contains(MODE_PUSH_PULL)){
			if (mReverse) {
				camera.translate(0.0f, (centerY*2) * interpolatedTime, mDepthZ*interpolatedTime);
			} else {
				camera.translate(0.0f, (centerY*2) * (1.0f - interpolatedTime), mDepthZ * (1.0f - interpolatedTime));
			}
			// Push-pull both slides and moves in depth, and it also rotates about X by the
			// interpolated angle.
			camera.rotateX(degrees);
		}
		
		// The matrix must be read before restore(), because restore discards this frame's camera
		// state.
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting to the origin first and back afterwards makes the transform pivot on (centerX,
		// centerY) instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;
	private final String mType;
}
