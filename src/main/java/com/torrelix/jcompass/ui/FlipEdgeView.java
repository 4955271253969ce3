/*
 * Draws, in its own view, the 3D depth behind a separate face view whenever that face is rotated.
 * setFace wires in the face. Each onDraw then reads the face's current rotation, size, position,
 * camera distance and scale, and draws a flat engraved bowl, a projected shadow clipped to the
 * bowl, and a stack of projected rim slices. projectSlice writes the shared mMatrix, and the
 * caller concatenates that matrix straight after, so the two calls must stay paired. The gradient
 * shaders are cached per radius, and nothing here redraws on its own, so the view updates only
 * when something invalidates it.
 */
package com.torrelix.jcompass.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the depth of a flipping dial face: while the face is rotated, a bowl at rest size in the
 * face's coordinates, a shadow clipped to that bowl, and the face's rim as stacked thickness
 * <b>slices</b> projected through the face's own rotation and camera distance.
 *
 * <p>Each slice is offset along the dial's <b>normal</b>, so the band curves with the face as it
 * flips.
 */
public class FlipEdgeView extends View {

    /**
     * Converted with display density: at density 2 this is 18 px, which with 1.5 px slices gives
     * 12 slices.
     */
    private static final float THICKNESS_DP = 9f;

    /** One depth step, in pixels. */
    private static final float SLICE_PX = 1.5f;

    /** Rim colour while the face is seen head-on. */
    private static final int EDGE_SHADOW = 0xFF4A3814;

    /** Rim colour while the face is edge-on, at {@code rotationX + rotationY} = ±90. */
    private static final int EDGE_LIT = 0xFFD9B45A;

    /** Colour of the deepest slice, the back of the rim. */
    private static final int EDGE_BACK = 0xFF2A1F0A;

    /** The bowl, as a fraction of the face view's smaller side. */
    private static final float BOWL_FRACTION = 0.66f;

    /**
     * Shared by every slice, and its colour is reset on each loop pass.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBowlBase = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBowlShade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBowlGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEngraving = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBowlLip = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The bowl radius the bowl shaders were built for.
    private float mBowlFor = -1f;
    // The face radius the shadow shader was built for.
    private float mShadowFor = -1f;
    private final Path mBowlClip = new Path();
    private final Camera mCamera = new Camera();
    private final Matrix mMatrix = new Matrix();
    /**
     * Set by setFace. projectSlice dereferences it without a check, so it relies on onDraw having
     * already returned when this is null.
     */
    private View mFace;

    /** The face's circle, as a fraction of the face view's smaller side. */
    public static final float FACE_FRACTION = 0.65f;

    public FlipEdgeView(Context context) { super(context); }

    public FlipEdgeView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Wires the dial this mirrors; {@code null} removes it. No-ops until {@link #onDraw} has a rotation to copy. */
    public void setFace(View face) {
        mFace = face;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View face = mFace;
        if (face == null) {
            return;
        }
        float rx = face.getRotationX();
        float ry = face.getRotationY();
        if (rx == 0f && ry == 0f) {
            return; // at rest there is no band and no bowl to draw
        }
        float width = face.getWidth();
        float height = face.getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        // The face's circle.
        float radius = Math.min(width, height) * FACE_FRACTION / 2f;
        // Drawn in the face's coordinates.
        canvas.save();
        // getLeft and getTop are relative to each view's parent, so this offset puts the canvas in
        // the face's local coordinates when both views share a parent.
        canvas.translate(face.getLeft() - getLeft(), face.getTop() - getTop());
        // Drawn first so the band only ever sits over the bowl.
        drawBowl(canvas, cx, cy, Math.min(width, height) * BOWL_FRACTION / 2f);

        // Match the face's projection: same rotation, same camera distance.
        float densityDpi = getResources().getDisplayMetrics().densityDpi;
        // getCameraDistance is in pixels, and dividing by densityDpi gives Camera the location
        // units it works in, so the slices get the same perspective as the face.
        mCamera.setLocation(0f, 0f, -face.getCameraDistance() / densityDpi);
        // How edge-on the face is, whichever way it tips.
        double facing = Math.toRadians(rx + ry);
        // Tipping on both axes adds up and can cancel out. For example, rx 30, ry 0 gives sin 30 =
        // 0.5; rx 90 gives 1; rx 45, ry -45 gives 0.
        float edgeOn = (float) Math.abs(Math.sin(facing));
        float thickness = THICKNESS_DP * getResources().getDisplayMetrics().density;
        // At least 2 slices: at density 3, 27 px / 1.5 = 18 slices.
        int slices = Math.max(2, Math.round(thickness / SLICE_PX));

        // Rebuilt only when the face radius changes. The cache is keyed on the radius alone.
        if (radius != mShadowFor) {
            mShadowFor = radius;
            mShadow.setShader(new RadialGradient(cx, cy, radius * 1.08f,
                    new int[]{0xB0000000, 0x80000000, 0x00000000},
                    new float[]{0f, 0.72f, 1f}, Shader.TileMode.CLAMP));
        }

        // The shadow sits part way behind the face and drops as the face turns edge-on.
        float shadowDepth = radius * SHADOW_DEPTH;
        // The shadow sits 0.45 of the face radius behind it: with radius 200, that is 90 px deep.
        projectSlice(rx, ry, shadowDepth, cx, cy);
        // Applied after projection, so the drop is in screen pixels: with radius 200 fully
        // edge-on, the shadow moves 24 px down.
        mMatrix.postTranslate(0f, radius * SHADOW_DROP * edgeOn);
        // The 0.6 power lifts the shadow early in the turn: edgeOn 0.5 gives 0.5^0.6 ≈ 0.66, or
        // alpha 168.
        mShadow.setAlpha(Math.round(255f * (float) Math.pow(edgeOn, 0.6)));
        mBowlClip.rewind();
        mBowlClip.addCircle(cx, cy, Math.min(width, height) * BOWL_FRACTION / 2f, Path.Direction.CW);
        canvas.save();
        // Clipping comes before concat, so the clip stays the flat bowl while only the shadow is
        // projected.
        canvas.clipPath(mBowlClip);
        canvas.concat(mMatrix);
        canvas.drawCircle(cx, cy, radius * 1.08f, mShadow);
        canvas.restore();
        // Deepest first, so the face end paints LAST and lands on top where the slices overlap.
        for (int i = slices; i >= 1; i--) {
            // Depths run from thickness down to one step. With 12 slices over 18 px, that is 18,
            // 16.5 … 1.5. Depth 0, the face itself, is not drawn.
            float depth = i * thickness / slices;
            projectSlice(rx, ry, depth, cx, cy);
            float fraction = (float) i / slices;
            // The back slice is EDGE_BACK. Other slices mix shadow toward lit by edgeOn, then
            // darken back toward EDGE_SHADOW by up to 45% with depth: fraction 0.5 moves 22.5% of
            // the way.
            mPaint.setColor(i == slices ? EDGE_BACK : blend(blend(EDGE_SHADOW, EDGE_LIT, edgeOn), EDGE_SHADOW, fraction * 0.45f));
            canvas.save();
            canvas.concat(mMatrix);
            canvas.drawCircle(cx, cy, radius, mPaint);
            canvas.restore();
        }
        // Undoes the translate into the face's coordinates.
        canvas.restore();
    }

    /**
     * Sets {@link #mMatrix} to project a circle drawn about {@code (cx, cy)}, pushed {@code depth}
     * deep along the face's normal, the way the face's own rotation and scale project it.
     */
    private void projectSlice(float rx, float ry, float depth, float cx, float cy) {
        // Saving and restoring the camera around the rotations keeps them from piling up across
        // calls, while the location set in onDraw stays.
        mCamera.save();
        mCamera.rotateX(rx);
        mCamera.rotateY(ry);
        // Coming after the rotations, this push follows the rotated face rather than the screen's
        // z axis.
        mCamera.translate(0f, 0f, depth);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        // Camera projects about the origin. These two translates move the centre of projection to
        // (cx, cy).
        mMatrix.preTranslate(-cx, -cy);
        mMatrix.postTranslate(cx, cy);
        // The face's own scale about its pivot.
        mMatrix.postScale(mFace.getScaleX(), mFace.getScaleY(), mFace.getPivotX(), mFace.getPivotY());
    }

    /** Engraved latitude rings, in degrees. */
    private static final float[] LATITUDES = {25f, 45f, 65f};
    /**
     * Radial engraved lines, spaced evenly every 45 degrees.
     */
    private static final int MERIDIANS = 8;

    /** Depth of the shadow behind the face, as a fraction of the face's radius. */
    private static final float SHADOW_DEPTH = 0.45f;

    /** Drop of the shadow when edge-on, as a fraction of the face's radius. */
    private static final float SHADOW_DROP = 0.12f;

    private void drawBowl(Canvas canvas, float cx, float cy, float radius) {
        // Shaders and stroke settings are built once per bowl radius and reused while the face
        // size stays the same.
        if (radius != mBowlFor) {
            mBowlFor = radius;
            mBowlBase.setShader(new RadialGradient(
                    cx, cy + radius * 0.2f, radius * 1.05f,
                    new int[]{0xFF9A7632, 0xFF7A5C26, 0xFF5A4419},
                    new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
            // Shades the upper wall of the dish.
            mBowlShade.setShader(new LinearGradient(
                    cx, cy - radius, cx, cy + radius * 0.1f,
                    0x55000000, 0x00000000, Shader.TileMode.CLAMP));
            // Light gathered at the bottom of the bowl.
            mBowlGlow.setShader(new RadialGradient(
                    cx, cy + radius * 0.78f, radius * 0.6f,
                    new int[]{0x99FFE3A0, 0x33FFD27A, 0x00FFD27A},
                    new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
            mEngraving.setStyle(Paint.Style.STROKE);
            // At least 1 px: a radius of 330 gives 1.5 px.
            mEngraving.setStrokeWidth(Math.max(1f, radius / 220f));
            mEngraving.setColor(0x55000000);
            // A thin dark lip at the bowl's edge.
            mBowlLip.setStyle(Paint.Style.STROKE);
            mBowlLip.setStrokeWidth(radius * 0.03f);
            mBowlLip.setShader(new RadialGradient(cx, cy, radius,
                    new int[]{0x00000000, 0x00000000, 0x40000000},
                    new float[]{0f, 0.94f, 1f}, Shader.TileMode.CLAMP));
        }
        canvas.drawCircle(cx, cy, radius, mBowlBase);
        for (float latitude : LATITUDES) {
            // Each ring's radius is radius · cos(latitude): 25° gives 0.906, 45° gives 0.707 and
            // 65° gives 0.423 of the bowl.
            canvas.drawCircle(cx, cy, radius * (float) Math.cos(Math.toRadians(latitude)), mEngraving);
        }
        for (int i = 0; i < MERIDIANS; i++) {
            double angle = i * 2 * Math.PI / MERIDIANS;
            canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(angle),
                    cy + radius * (float) Math.sin(angle), mEngraving);
        }
        canvas.drawCircle(cx, cy, radius, mBowlShade);
        canvas.drawCircle(cx, cy, radius, mBowlGlow);
        // Inset by half the stroke, so the lip's stroke ends at the bowl's edge.
        canvas.drawCircle(cx, cy, radius - mBowlLip.getStrokeWidth() / 2f, mBowlLip);
    }

    /**
     * Linear per-channel mix: fraction 0 gives colourA and 1 gives colourB. The result is always
     * opaque, whatever the inputs' alpha.
     */
    private static int blend(int colourA, int colourB, float fraction) {
        return Color.rgb(
                Math.round(Color.red(colourA) + (Color.red(colourB) - Color.red(colourA)) * fraction),
                Math.round(Color.green(colourA) + (Color.green(colourB) - Color.green(colourA)) * fraction),
                Math.round(Color.blue(colourA) + (Color.blue(colourB) - Color.blue(colourA)) * fraction));
    }
}
