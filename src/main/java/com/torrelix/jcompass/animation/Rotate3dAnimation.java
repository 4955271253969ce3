package com.torrelix.jcompass.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the X or Y axis between two angles, around a centre point, while pushing it
 * back along the Z axis. With reverse the depth grows from 0 to depthZ over the animation,
 * otherwise it shrinks from depthZ to 0.
 */
public class Rotate3dAnimation extends Animation {

	public enum Rotate_Axis {
		X_AXIS, Y_AXIS
	}

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final Rotate_Axis mAxis;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse, Rotate_Axis axis) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
		mAxis = axis;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
		final Camera camera = mCamera;
		final Matrix matrix = t.getMatrix();

		camera.save();
		if (mReverse) {
			camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		if (mAxis == Rotate_Axis.X_AXIS) {
			camera.rotateX(degrees);
		} else {
			camera.rotateY(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// Moves the centre to the origin for the turn and back afterwards.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
