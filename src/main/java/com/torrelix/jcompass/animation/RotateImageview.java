package com.torrelix.jcompass.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rotates the drawn image by the set direction in degrees. The pivot is at
 * (width/2, height/2), so a 200x100 view turns about (100, 50).
 */
public class RotateImageview extends ImageView {

	float direction=0f;
	Paint paint;
	
	public RotateImageview(Context context) {
		super(context);
	}
	
	public RotateImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		float py = this.getHeight() / 2f;
		float px = this.getWidth() / 2f;
		canvas.rotate(direction, px, py);
		super.onDraw(canvas);
	}
	
	public void setDirection(float direction) {
		this.direction = direction;
		invalidate();
	}

}
