package com.torrelix.jcompass.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

/**
 * Flips between the children of a container using a 3D rotation in two halves. The first half
 * turns from 0 to the target angle. Then the visible child is swapped and the second half turns
 * back to 0.
 */
public class View3DFlipper {

	private ViewGroup mContainer;
	private int mCurrentViewIndex = 0;
	private boolean mInitialized;
	private int mRotationAngle = 0;
	private float mDepthZ;
	/** Animation duration in milliseconds. */
	private float mAnimationDuration;
	private final Rotate3dAnimation.Rotate_Axis mRotationAxis;
	private boolean mSwitchViews = false;
	private View mCurrentView;
	private View mNextView;
	private boolean mApplyReverse;

	public View3DFlipper(ViewGroup container, int initialIndex, Rotate3dAnimation.Rotate_Axis rotationAxis) {
		mContainer = container;
		mCurrentViewIndex = initialIndex;
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mDepthZ = 100;
		mAnimationDuration = 200;
		mRotationAxis = rotationAxis;
	}
	
	public int getCurrentIndex() {
		return mCurrentViewIndex;
	}

	public void ShowPreviousView() {

		mSwitchViews = false;
		// An edge bounce lowers the depth to 10, so it is set back to 100 before a normal flip.
		mDepthZ = 100;
		// At the first child there is nothing to switch to. A shallow 30 degree turn at depth 10
		// makes a bounce that leaves the same view showing.
		if (mCurrentViewIndex <= 0) {
			mRotationAngle = -30;
			mDepthZ = 10f;
		} else {
			mSwitchViews = true;
			mRotationAngle = -90;
			mCurrentView = mContainer.getChildAt(mCurrentViewIndex);
			// The index changes before the animation starts, so getCurrentIndex already returns
			// the target index while the flip runs.
			mNextView = mContainer.getChildAt(--mCurrentViewIndex);
		}

		prepareContainer();

		mContainer.clearAnimation();
		// Each half takes half of mAnimationDuration. For example, 200 ms gives two 100 ms halves.
		applyRotation(0, mRotationAngle,(long) (mAnimationDuration / 2), true, new DisplayNextView());
	}

	public void ShowNextView() {
		prepareContainer();

		mSwitchViews=false;
		// An edge bounce lowers the depth to 10, so it is set back to 100 before a normal flip.
		mDepthZ = 100;
		final int lastView = mContainer.getChildCount() - 1;
		if(mCurrentViewIndex >= lastView) {
			mRotationAngle = 30;
			mDepthZ = 10f;
		} else {
			mSwitchViews = true;
			mRotationAngle = 90;
			mCurrentView = mContainer.getChildAt(mCurrentViewIndex);
			mNextView = mContainer.getChildAt(++mCurrentViewIndex);
		}
		
		mContainer.clearAnimation();
		applyRotation(0,  mRotationAngle, (long) (mAnimationDuration / 2), true,new DisplayNextView());
	}
	
	/**
	 * Listener for the first half of the rotation; when it ends, the views
	 * are swapped and the rotation is finished.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		
		
		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
		 */
		@Override
		public void onAnimationStart(Animation animation) {
		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted so the swap and the second half run on a later pass of the UI thread, after
			// this callback returns, not inside the ending animation's callback.
			mContainer.post(new SwapViews());
		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
		 */
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	private final class SwapViews implements Runnable {

		public SwapViews() {
		}

		@Override
		public void run() {
			// mCurrentView and mNextView are only assigned when a switch was chosen. On a bounce
			// they may hold earlier views or null, so they are only touched under this flag.
			if(mSwitchViews){
				mCurrentView.setVisibility(View.GONE);
				mNextView.setVisibility(View.VISIBLE);
			}
			if(mApplyReverse){
				// The second half goes from the end angle back to 0. It has no listener, so the
				// chain stops here.
				applyRotation( mRotationAngle, 0,  (long) (mAnimationDuration / 2), false, null);
			}else{
				applyRotation( mRotationAngle, 0,  (long) (mAnimationDuration / 2), false, null);
			}
		}
	}

	private void prepareContainer() {
		if (!mInitialized) {
			mInitialized = true;
		}
	}

	private void applyRotation(float fromDegrees, float toDegrees) {
		applyRotation( fromDegrees, toDegrees, 0, true, null);
	}

	/**
	 * Creates a Rotate3dAnimation, sets up the animation listener and
	 * starts the animation on the container.
	 *
	 * @param start 		the start angle
	 * @param end 			the end angle
	 * @param duration		animation duration
	 * @param applyReverse	whether to apply the rotation reversed or not
	 * @param listener  	the animation listener
	 */
	private void applyRotation( float start, float end, long duration,
			boolean applyReverse,Animation.AnimationListener listener) {

		// Find the center of the container
		final float xOffset = mContainer.getWidth() / 2.0f;
		final float yOffset = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotationAnimation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, xOffset, yOffset, mDepthZ, applyReverse, mRotationAxis);

		// Set the animation's parameters
		rotation.setDuration(duration);
		// Keeps the container at the end angle between the two halves. Without it, the container
		// would snap back to flat before the second half starts.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateDecelerateInterpolator());
		if(listener!=null)
			rotation.setAnimationListener(listener);

		mContainer.startAnimation(rotation);		
	}

}
