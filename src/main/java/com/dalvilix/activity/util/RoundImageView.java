/*
 * Draws the image clipped to a circle centred in the view, then strokes up to two rings around it.
 * The thickness and the two ring colours are read once from XML attributes in the constructor. A
 * colour of 0 turns its ring off and gives that ring's width back to the image.
 */
package com.dalvilix.activity.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvilix.activity.R;

/**
 * 圆形图片，可带内外两圈边框（属性见 roundedimageview）
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness;
	private int mBorderInsideColor;
	private int mBorderOutsideColor;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// 每有一种边框颜色，图片半径就让出一圈
		int rings = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
		// Example: in a 200×160 view with both colours set and thickness 8, the radius is min(100,
		// 80) − 2×8 = 64.
		float radius = Math.min(cx, cy) - rings * mBorderThickness;
		path.reset();
		path.addCircle(cx, cy, radius, Path.Direction.CW);
		// Saving and restoring the canvas keeps the circular clip from cutting off the rings drawn
		// after it.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		// A stroke is centred on its circle, so the first ring sits half a thickness out. With
		// radius 64 and thickness 8 it draws at 68 and covers 64–72; the outer ring draws at 76
		// and covers 72–80, which reaches the shorter edge.
		float r = radius + mBorderThickness / 2f;
		if (mBorderInsideColor != 0) {
			paint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, r, paint);
			r += mBorderThickness;
		}
		if (mBorderOutsideColor != 0) {
			paint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, r, paint);
		}
	}
}
