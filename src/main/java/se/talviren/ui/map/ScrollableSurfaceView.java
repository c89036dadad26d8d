package se.talviren.ui.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.fair83.R;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.valronix.utils.VersionedGestureDetector;

public class ScrollableSurfaceView 	extends SurfaceView 
									implements VersionedGestureDetector.OnGestureListener, 
									SurfaceHolder.Callback {

	public enum SHAPE_TYPE {
		STAND,
		FAVORITE,
		CATEGORY
	}

	// Map icons
	private Bitmap food;
	private Bitmap info;
	private Bitmap meeting;
	private Resources mResources;
	private Paint clearScreenPaint;
	private Paint shapeFillPaint;
	private Paint shapeStrokePaint;
	private Paint standNumberPaint;
	private Bitmap mBackgroundBitmap;
	private Bitmap mCachedBitmap;
	private Matrix matrix;
	private Context mContext;
	private VersionedGestureDetector gestureDetector;
	private Logger logger = LoggerFactory.getLogger(ScrollableSurfaceView.class);
	private FairMap mFairMap;	
	private int mWidth, mHeight;
	/**
	 * Max number of points to keep in memory while dragging.
	 */
	private static final int MAXPOINTS = 5;

	private ArrayList<Path> mPaths = new ArrayList<Path>();
	
	// Speed parameters for scrolling the view
	private float speedX = 0;
	private float speedY = 0;
	private float mOffsetX = 0;
	private float mOffsetY = 0;
	private float mScale = 1;
	// Friction parameter used to slow down the motion
	private float friction = 0.85f;
	// Lowest speed to stop updating the view
	private float stopThreshold = 0.05f;
	private AnimationThread thread;
	private ArrayList<Pair<PointF, Long>> dragPoints = new ArrayList<Pair<PointF,Long>>();
	private PointF down = new PointF();
	private Object lock = new Object();

	/**
	 * This format has no alpha and uses 2 bytes per pixel. For example, 2000x1500 takes 6 MB,
	 * against 12 MB for ARGB_8888.
	 */
	private Bitmap.Config mCachedBC =  Bitmap.Config.RGB_565;

	public void setDimension(int width, int height) {
		mWidth=width;
		mHeight=height;
	}

	/**
	 * Removes the cache, clearing out some memory. Cache will be created
	 * again on next onDraw()
	 */
	public void clearCache() {
		this.mCachedBitmap = null;
	}

	/* ------------------------------------------------------------------------
	 * Constructors and init methods 
	 * ------------------------------------------------------------------------ */
	public ScrollableSurfaceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	public ScrollableSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public ScrollableSurfaceView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		clearScreenPaint = new Paint();
		clearScreenPaint.setColor(Color.BLACK);
		clearScreenPaint.setStyle(Paint.Style.FILL);

		// Setup shape color from colors defined in resources
		mResources = mContext.getResources();
		setShapePaint(SHAPE_TYPE.STAND);
		standNumberPaint = new Paint();
		standNumberPaint.setColor(Color.LTGRAY);
		standNumberPaint.setStyle(Paint.Style.FILL);
		standNumberPaint.setTextAlign(Paint.Align.CENTER);
		
		// Initialise the Bitmap of severals icons
		food = BitmapFactory.decodeResource(getResources(), R.drawable.icon_food);
		info = BitmapFactory.decodeResource(getResources(), R.drawable.icon_info);
		meeting = BitmapFactory.decodeResource(getResources(), R.drawable.icon_meeting);
		
		matrix = new Matrix();
		
		// Setup gesture detector using the versioned wrapper.
		gestureDetector = VersionedGestureDetector.newInstance(context, this);
		getHolder().addCallback(this);
	}
		
	/* ------------------------------------------------------------------------
	 * Setters
	 * ------------------------------------------------------------------------ */
	
	public void setImage(Bitmap bitmap) {
		this.mBackgroundBitmap = bitmap;
	}
	public void setFairMap(FairMap fairMap) {
		this.mFairMap = fairMap;
	}
	
	public void setShapePaint(SHAPE_TYPE type) {
		int shapeFillColor = mResources.getColor(R.color.stand_fill);
		int shapeStrokeColor = mResources.getColor(R.color.stand_stroke);
		switch (type) {
		case CATEGORY:
			shapeFillColor = mResources.getColor(R.color.category_fill);
			shapeStrokeColor = mResources.getColor(R.color.category_stroke);
			break;
		case FAVORITE:
			shapeFillColor = mResources.getColor(R.color.favorite_fill);
			shapeStrokeColor = mResources.getColor(R.color.favorite_stroke);
			break;
		default:
			// No further custom behavior
			break;
		}
		
		// Fill
		shapeFillPaint = new Paint();
		shapeFillPaint.setColor(shapeFillColor);
		shapeFillPaint.setStyle(Paint.Style.FILL);
		
		// Stroke
		shapeStrokePaint = new Paint();
		shapeStrokePaint.setColor(shapeStrokeColor);
		shapeStrokePaint.setStyle(Paint.Style.STROKE);
	}
	
	public void setScale(float scale) {
		// Calculate new offset based on previous offset to make sure
		// the view stays in the center when scaling.
		final int bmpW = mBackgroundBitmap.getWidth();
		final int bmpH = mBackgroundBitmap.getHeight();
		// Width/height based on old scale
		final float oldW = bmpW * mScale;
		final float oldH = bmpH * mScale;
		// New width/height based on new scale
		final float newW = bmpW * scale;
		final float newH = bmpH * scale;
		// Delta is how many pixels that have changed in width/height
		final float deltaW = (newW - oldW) / 2;
		final float deltaH = (newH - oldH) / 2;
		mOffsetX = mOffsetX - deltaW;
		mOffsetY = mOffsetY - deltaH;
		mScale = scale;
		this.speedX = 0;
		this.speedY = 0;
	}
	
	public void removePaths() {
		mPaths.clear();
		// Under the drawing lock, so the animation thread never draws a recycled cache.
		synchronized (lock) {
			if(mCachedBitmap != null) {
				mCachedBitmap.recycle();
				mCachedBitmap = null;
			}
		}
	}

	/* ------------------------------------------------------------------------
	 * Paths
	 * ------------------------------------------------------------------------ */
	
	public void addPath(Path path, boolean center) {
		synchronized (mPaths) {
			this.mPaths.add(path);
			// Center on selection
			if (center) {
				RectF bounds = new RectF();
				path.computeBounds(bounds, true);
				// Offsets need to be made negative, after that take zoom into 
				// consideration.
				mOffsetX = (bounds.centerX() - mWidth / mScale / 2) * -1;

				mOffsetY = (bounds.centerY() - mHeight / mScale/ 2) * -1;

				mOffsetX = mOffsetX * mScale;
				mOffsetY = mOffsetY * mScale;
				logger.debug("offsets x: " + mOffsetX + ", y: " + mOffsetY);

			}
		}
		
	}

	/**
	 * Animates the view by updating the view offsets with current movement
	 * speed. This method also makes sure the view stays within the plane
	 * and applies the friction factor to slow down the movement.
	 */
	public void animateView() {
		if (isInEditMode() == false) {
			RectF bounds = new RectF();
			bounds.right = mBackgroundBitmap.getWidth() * mScale;
			bounds.bottom = mBackgroundBitmap.getHeight() * mScale;
			// The offset is kept between -(scaled size - view size) and 0. For example, a 1000 px
			// bitmap at scale 1.5 in a 480 px view gives minX = -1020.
			int minX = (int) (Math.abs(bounds.width() - getWidth()) * -1f);
			int maxX = 0;
			int minY = (int) (Math.abs(bounds.height() - getHeight()) * -1f);
			int maxY = 0;

			if(bounds.width() > getWidth()){
				// Speed is measured as start minus end, so it is subtracted to move the map along
				// with the finger.
				mOffsetX = mOffsetX - speedX; 
				if (mOffsetX > maxX) {
					mOffsetX = maxX;
				}
				if (mOffsetX < minX) {
					mOffsetX = minX;
				}
				// Speed falls by 15% each frame and is zeroed below 0.05, so the slowdown depends
				// on how often frames are drawn.
				speedX = speedX * friction; 
				if(Math.abs(speedX) < stopThreshold)
					speedX = 0;
			}else{
				mOffsetX = 0f;
				speedX = 0f;
			}
			
			if(bounds.height() > getHeight()){
				mOffsetY = mOffsetY - speedY; 
				if (mOffsetY > maxY) {
					mOffsetY = maxY;
				}
				if (mOffsetY < minY) {
					mOffsetY = minY;
				}
				speedY = speedY * friction; 
				if(Math.abs(speedY) < stopThreshold)
					speedY = 0;
			}else{
				mOffsetY = 0;
				speedY = 0;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(canvas != null && mBackgroundBitmap != null){
			// Icons, paths and stand numbers are baked into the cache only once. Later addPath
			// calls appear only after clearCache or removePaths drops the cache, which they may do
			// at any time, so the cache is read once here.
			final Bitmap cached = mCachedBitmap;
			if(cached == null){
				final int bw = mBackgroundBitmap.getWidth();
				final int bh = mBackgroundBitmap.getHeight();
				mCachedBitmap = Bitmap.createBitmap(bw, bh, mCachedBC);
				bakeBitmap(new Canvas(mCachedBitmap));
				drawToCanvas(canvas);
			}else{
				synchronized (cached) {
					drawToCanvas(canvas);
				}
			}
		}
	}
	
	private void drawToCanvas(Canvas canvas) {
		if (mCachedBitmap != null) {
			synchronized (lock) {
				try {
					// Make sure the view offset is within view bounds
					animateView();
					// The speed offset values needs to be scaled to consist
					// with the scale value.
					final float ox = mOffsetX / mScale;
					final float oy = mOffsetY / mScale;
					canvas.scale(mScale, mScale);
					canvas.drawPaint(clearScreenPaint);
					canvas.drawBitmap(mCachedBitmap, ox, oy, null);
				} catch (NullPointerException ex) {
					logger.error(ex.toString());
				}
			}
		}
	}
	
	public void bakeBitmap(Canvas canvas) {
		if(canvas != null){
			// Draw the background
			canvas.drawPaint(clearScreenPaint);
			if (mBackgroundBitmap != null) {
				canvas.drawBitmap(mBackgroundBitmap, 0, 0, null);
			}
		
			drawMapIcons(canvas);
			
			// Draw shapes
			if (mPaths != null && mPaths.size() > 0) {
				synchronized (mPaths) {
					for (Path p : mPaths) {
						canvas.drawPath(p, shapeFillPaint);
						canvas.drawPath(p, shapeStrokePaint);
					}
				}
			}
			
			// The stand number layer is baked only on screens denser than medium.
			if(mResources.getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_MEDIUM)
				drawTextLayer(canvas);
		}
	}

	private void drawTextLayer(Canvas canvas) {
		standNumberPaint.setTextSize(9);
		standNumberPaint.setAntiAlias(true);
		standNumberPaint.setSubpixelText(true);
		
		// Needs setFairMap before the first bake on screens above medium density.
		for (Stand st : mFairMap.getStands()) {
			if(st != null && st.getName() != null){
				RectF standBounds = new RectF();
				Point standCenter = mFairMap.getStandAsPoint(st.getId());
				Path standPath = mFairMap.getStandAsPath(st.getId());
				// Try to make sure the stand number text fits the stand, otherwise
				// don't display it.
				standPath.computeBounds(standBounds, true);
				float textW = standNumberPaint.measureText(st.getName());
				// Stand names are skipped unless the text is at least 2 px narrower than the stand
				// bounds.
				if(textW < (standBounds.width() - 2)) {
					// Draw text vertically centered
					final int tx = standCenter.x+1;
					final int ty = standCenter.y+2;
					canvas.drawText(st.getName(), tx, ty, standNumberPaint);
				}
			}
		}
	}
	
	private void drawMapIcons(Canvas canvas){
		
		int[] foodpositions = {353, 328, 717, 850, 1297, 997, 1297, 419};
		for (int i = 0; i < foodpositions.length; i+=2) {
			// The array holds x,y pairs, so its length must stay even. Scaling by 0.15 about that
			// point puts the icon's top-left at 0.85 of it, e.g. x 353 gives about 300.
			matrix.setScale( 0.15f, 0.15f, foodpositions[i], foodpositions[i+1]);
			canvas.drawBitmap(food, matrix, null);	
		}
		
		matrix.setScale(0.15f, 0.15f, 524, 592);
		canvas.drawBitmap(info, matrix, null);
		
		matrix.setScale(0.15f, 0.15f, 360, 125);
		canvas.drawBitmap(meeting, matrix, null);
	}
	
	/* ------------------------------------------------------------------------
	 * Surface View SurfaceHolder.Callback
	 * ------------------------------------------------------------------------ */
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		logger.debug("surfaceChanged()");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logger.debug("surfaceCreated()");
		// Start animation thread
		startThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logger.debug("surfaceDestroyed()");
		// Cleanup
		stopThread();
	}
	
	/* ------------------------------------------------------------------------
	 * Animation thread
	 * ------------------------------------------------------------------------ */
	
	public void startThread() {
		if (thread == null) {
			thread = new AnimationThread(getHolder(), this);
			thread.startThread();
		}
	}
	
	public void stopThread() {
		if (thread != null) {
			thread.stopThread();
			// A Thread can be started only once, so the next startThread builds a new one.
			thread = null;
		}
	}
	
	public void pauseThread() {
		if (thread != null) {
			thread.pauseThread();
		}
	}
	
	public void resumeThread() {
		if (thread != null) {
			thread.resumeThread();
		}
	}
	
	/**
	 * Inner thread class which runs and updates the view at regural intervals.
	 */
	private static class AnimationThread extends Thread {
		
		private enum ThreadState {
			START, PAUSE, STOP;
		}
		private SurfaceHolder surfaceHolder;
		private ScrollableSurfaceView view;
		private volatile ThreadState state = ThreadState.STOP;
		
		public AnimationThread(SurfaceHolder surfaceHolder, ScrollableSurfaceView view) {
			this.surfaceHolder = surfaceHolder;
			this.view = view;
		}
		
		public void startThread() {
			this.state = ThreadState.START;
			super.start();
		}
		
		public void stopThread() {
			this.state = ThreadState.STOP;
			boolean retry = true;
			// The join is retried until the loop has seen STOP and run returns.
			while (retry) {
				try {
					join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
		
		public void pauseThread() {
			this.state = ThreadState.PAUSE;
		}
		
		public void resumeThread() {
			this.state = ThreadState.START;
		}
		
		public void run() {
			while (state != ThreadState.STOP) {
				Canvas c = null;
				try {
					// While paused, the loop locks no canvas and wakes once a second only to notice a stop.
					c = this.state == ThreadState.PAUSE ? null : surfaceHolder.lockCanvas(null);
					long sleepTime = 1000;
					if (this.state == ThreadState.PAUSE) {
						// Still checks for stop state while paused
						sleepTime = 1000;
					} else {
						sleepTime = 4;
						synchronized (surfaceHolder) {
							view.onDraw(c);
						}
					}
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
	
	/* ------------------------------------------------------------------------
	 * Gesture OnGestureListener
	 * ------------------------------------------------------------------------ */
	@Override
	public void onDown(float x, float y) {
		dragPoints.add(new Pair<PointF, Long>(new PointF(x, y), System.currentTimeMillis()));
		this.down.x = x;
		this.down.y = y;
		this.speedX = 0;
		this.speedY = 0;
		// Unpause animation thread
		resumeThread();
	}
	@Override
	public void onMove(float x, float y) {
		// Reads the last point recorded, so a drag must start with onDown.
		final Pair<PointF, Long> prev = dragPoints.get(dragPoints.size()-1);
		dragPoints.add(new Pair<PointF, Long>(new PointF(x, y), System.currentTimeMillis()));
		// Keeps only the 5 latest points, so the fling speed reflects the end of the drag.
		if(dragPoints.size() > MAXPOINTS)
			dragPoints.remove(0);
		// Update screen location to show scrolling of map
		synchronized (lock) {
			// The map follows the finger directly. Moving right by 10 px raises the offset by 10.
			final float dx = prev.first.x - x;
			final float dy = prev.first.y - y;
			mOffsetX = mOffsetX - dx;
			mOffsetY = mOffsetY - dy;
		}
	}
	@Override
	public void onUp(float x, float y) {
		// Released the finger, the fling is now underway
		synchronized (lock) {
			final Pair<PointF, Long> p1 = dragPoints.get(0);
			// The fling speed is distance over time between the oldest and newest kept points,
			// divided by scale and times 10. For example, 100 px over 50 ms at scale 1 gives 100 *
			// 10 / 50 = 20 per frame.
			final Pair<PointF, Long> p2 = dragPoints.get(dragPoints.size()-1);
			final float dx = (p1.first.x - p2.first.x) / this.mScale;
			final float dy = (p1.first.y - p2.first.y) / this.mScale;
			// At least 1 ms, so a tap lifted within the millisecond it went down gives no NaN speed.
			final long deltaTime = Math.max(1, System.currentTimeMillis() - p1.second);
			// Divide using milliseconds
			this.speedX = (dx * 10) / deltaTime;
			this.speedY = (dy * 10) / deltaTime;
			dragPoints.clear();
		}
	}
	
	
	/* ------------------------------------------------------------------------
	 * View Events
	 * ------------------------------------------------------------------------ */
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

}
