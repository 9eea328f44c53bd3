/*
 * Plays a GIF resource as an animated android.graphics.Movie. The resource id and the paused flag
 * come from XML attributes in the constructor, or the resource is set later through
 * setMovieResource. Measuring asks for the movie's own size. Each draw picks a frame from the
 * uptime elapsed since the first draw, scales it to fit and centres it, then asks for the next
 * draw unless paused.
 */
package com.dalvilix.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalvilix.activity.R;

/**
 * 播放GIF（android.graphics.Movie）的View，属性 gif、paused
 */
public class GifMovieView extends View {
	private Movie mMovie;
	private long mMovieStart;
	private boolean mPaused;

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifMoviewViewStyle);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie只能软件绘制
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle,
				R.style.Widget_GifMoviewView);
		int gif = a.getResourceId(R.styleable.GifMoviewView_gif, 0);
		mPaused = a.getBoolean(R.styleable.GifMoviewView_paused, false);
		a.recycle();
		if (gif != 0) {
			setMovieResource(gif);
		}
	}

	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		// Resetting the start to 0 lets the next onDraw take its own time as the start, so a new
		// movie plays from its first frame.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize keeps the movie's own width and height unless the parent's measure spec
		// limits or fixes them.
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null movie, or one with no size, is skipped so that the scale below never divides by
		// zero.
		if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// A movie that reports no duration is treated as lasting 1000 ms, so the modulo below
		// never divides by zero.
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		if (!mPaused) {
			// Example: 2500 ms after the start, a 1000 ms movie shows frame time 500. While paused
			// the time is not moved, so the same frame is drawn again.
			mMovie.setTime((int) ((now - mMovieStart) % duration));
		}
		// 等比缩放到View中居中
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		// Example: a 100×50 movie in a 300×300 view scales by min(3, 6) = 3 to 300×150, and is
		// moved down (300 − 150) / 2 = 75 to centre it.
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (!mPaused) {
			// Invalidating from onDraw schedules the next frame, so the animation runs only while
			// the view keeps being drawn.
			invalidate();
		}
	}
}
