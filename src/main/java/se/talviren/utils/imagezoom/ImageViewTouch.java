package se.talviren.utils.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import se.talviren.utils.imagezoom.easing.Cubic;
import se.talviren.utils.imagezoom.easing.Easing;

/**
 * Image view showing one bitmap with pan (drag) and zoom (pinch, double tap). The bitmap is first
 * fitted into the view; zoom runs from that fit to four times it (at least 2:1). Taps are reported
 * in bitmap pixels, and a tap on a bubble drawn by a subclass goes to sendUserToExhibitor.
 */
public class ImageViewTouch extends ImageView
{
	public interface OnImageViewTouchDoubleTapListener
	{
		/**
		 * x and y are the tapped bitmap pixel.
		 */
		void onSingleTap (MotionEvent e, int x, int y);

		/**
		 * Runs when the zoom of a double tap has ended.
		 */
		void onDoubleTap ();

		void sendUserToExhibitor ();
	}

	private static final long ZOOM_DURATION = 300;
	private static final long FRAME_DELAY = 16;

	/**
	 * Free for subclasses to hold a point in view coordinates.
	 */
	protected PointF mLastClickedPoint;

	/**
	 * Bubbles a subclass draws over the image. Their bounds, in view coordinates, are emptied
	 * before each draw, so only a bubble drawn in the last pass takes taps.
	 */
	protected NinePatchDrawable bubble;
	protected NinePatchDrawable bubble_greyed;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mMinScale = 1f;
	private float mMaxScale = 4f;

	/**
	 * Set when the bitmap must be fitted into the view, done once the view has a size.
	 */
	private boolean mFitPending;
	/**
	 * Bitmap pixel to centre once the view has a size and a bitmap.
	 */
	private PointF mPendingCenter;

	private final Easing mEasing = new Cubic();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnImageViewTouchDoubleTapListener mListener;

	public ImageViewTouch (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setDoubleTapListener (OnImageViewTouchDoubleTapListener listener)
	{
		mListener = listener;
	}

	/**
	 * Shows the bitmap. With reset false the current zoom and position stay, except for the first
	 * bitmap, which is fitted into the view.
	 */
	public void setImageBitmap (Bitmap bitmap, boolean reset)
	{
		boolean first = getDrawable() == null;
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// One drawable unit per bitmap pixel, so the matrix alone maps view and bitmap coordinates.
		drawable.setTargetDensity(bitmap.getDensity());
		setImageDrawable(drawable);
		if (reset || first)
		{
			mFitPending = true;
		}
		applyPending();
	}

	/**
	 * Moves the image so that bitmap pixel (x, y) is in the middle of the view, as far as the
	 * image edges allow.
	 */
	public void setBitmapRect (int x, int y)
	{
		mPendingCenter = new PointF(x, y);
		applyPending();
	}

	/**
	 * The shown image's rectangle in view coordinates.
	 */
	public RectF getBitmapRect ()
	{
		RectF rect = new RectF();
		Drawable drawable = getDrawable();
		if (drawable != null)
		{
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		return rect;
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		applyPending();
	}

	@Override
	protected void onDraw (Canvas canvas)
	{
		if (bubble != null) bubble.setBounds(0, 0, 0, 0);
		if (bubble_greyed != null) bubble_greyed.setBounds(0, 0, 0, 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
		{
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	private void applyPending ()
	{
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
		if (mFitPending)
		{
			mFitPending = false;
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			mMinScale = Math.min(getWidth() / width, getHeight() / height);
			mMaxScale = Math.max(mMinScale * 4, 2f);
			mMatrix.setScale(mMinScale, mMinScale);
			mMatrix.postTranslate((getWidth() - width * mMinScale) / 2, (getHeight() - height * mMinScale) / 2);
		}
		if (mPendingCenter != null)
		{
			float[] point = { mPendingCenter.x, mPendingCenter.y };
			mPendingCenter = null;
			mMatrix.mapPoints(point);
			mMatrix.postTranslate(getWidth() / 2f - point[0], getHeight() / 2f - point[1]);
		}
		center();
	}

	private float getScale ()
	{
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomTo (float scale, float centerX, float centerY)
	{
		scale = Math.max(mMinScale, Math.min(mMaxScale, scale));
		float factor = scale / getScale();
		mMatrix.postScale(factor, factor, centerX, centerY);
		center();
	}

	/**
	 * Keeps the image inside the view: centred where smaller than the view, otherwise without a
	 * gap at an edge. Then shows the matrix.
	 */
	private void center ()
	{
		RectF rect = getBitmapRect();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
		else if (rect.left > 0) dx = -rect.left;
		else if (rect.right < getWidth()) dx = getWidth() - rect.right;
		if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
		else if (rect.top > 0) dy = -rect.top;
		else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	private static boolean isTapped (Drawable drawable, MotionEvent e)
	{
		return drawable != null && drawable.getBounds().contains((int) e.getX(), (int) e.getY());
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown (MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			mMatrix.postTranslate(-distanceX, -distanceY);
			center();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed (MotionEvent e)
		{
			if (mListener == null || getDrawable() == null) return false;
			if (isTapped(bubble, e) || isTapped(bubble_greyed, e))
			{
				mListener.sendUserToExhibitor();
				return true;
			}
			Matrix inverse = new Matrix();
			mMatrix.invert(inverse);
			float[] point = { e.getX(), e.getY() };
			inverse.mapPoints(point);
			mListener.onSingleTap(e, Math.round(point[0]), Math.round(point[1]));
			return true;
		}

		/**
		 * Doubles the zoom around the tapped point, or goes back to the fit once at the most.
		 */
		@Override
		public boolean onDoubleTap (MotionEvent e)
		{
			final float from = getScale();
			final float to = from >= mMaxScale * 0.99f ? mMinScale : Math.min(from * 2, mMaxScale);
			final float x = e.getX();
			final float y = e.getY();
			final long start = SystemClock.uptimeMillis();
			post(new Runnable()
			{
				public void run ()
				{
					long time = Math.min(ZOOM_DURATION, SystemClock.uptimeMillis() - start);
					zoomTo((float) mEasing.easeOut(time, from, to - from, ZOOM_DURATION), x, y);
					if (time < ZOOM_DURATION)
					{
						postDelayed(this, FRAME_DELAY);
					}
					else if (mListener != null)
					{
						mListener.onDoubleTap();
					}
				}
			});
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale (ScaleGestureDetector detector)
		{
			zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}
}
