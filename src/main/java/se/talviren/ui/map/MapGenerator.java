/*
 * Renders the fair map into one RGB_565 bitmap held in a static field: the background image, fixed
 * facility icons, an outline for every stand, and then filled highlight shapes for the paths that
 * callers add. The constructor allocates that bitmap once, sized from the map image's reported
 * dimensions, and builds a canvas, paints and icons over it. Callers set a FairMap, add or clear
 * highlight paths, mark one path as selected, and call invalidateBitmap. That call redraws
 * synchronously on the calling thread through GenerateTask, after first handing the bitmap to the
 * listener. mPaths and mPathIds are parallel lists, changed only while mPaths is locked.
 */
package se.talviren.ui.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Inject;

import java.util.ArrayList;

import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.valronix.file.IFileHandler;
import se.valronix.utils.ImageUtils;

public class MapGenerator {

    public enum SHAPE_TYPE {STAND, FAVORITE, CATEGORY}

    public interface MapGeneratorListener {
        void onBitmapGenerated(Bitmap generatedBitmap);
    }

    /**
     * Highlight shapes drawn over the stand outlines; the stand id at the same index of mPathIds
     * belongs to each path.
     */
    ArrayList<Path> mPaths = new ArrayList<Path>();
    ArrayList<Integer> mPathIds = new ArrayList<Integer>();
    /**
     * Field containing the bitmap which is being used on the imageview
     */
    public static Bitmap mBakedBitmap;

    private final ImageManager imageManager;
    private IFileHandler fileHandler;
    /**
     * The canvas used to draw on into mBakedBitmap
     */
    private Canvas mCanvas;
    /**
     * Draw map text, paints
     */
    private FairMap mFairMap;
    private Paint mStandNumberPaint;
    Paint mShapeFillPaint;
    Paint mShapeStrokePaint;
    /**
     * Map icons
     */
    private Bitmap mFoodIcon;
    private Bitmap mToiletIcon;
    private Bitmap mInfoIcon;
    private Bitmap mMeetingIcon;
    private Matrix mIconMatrix;
    /**
     * Stand id paired with mSelectedPath, re-added to mPathIds whenever removePaths keeps the
     * selected path.
     */
    private int mSelectedPathId;
    /**
     * Android context
     */
    private Context mContext;
    private Resources mResources;
    /**
     * Map listener
     */
    MapGeneratorListener mListener;

    /**
     * Keeps track of the path which will be highlighted
     */
    private Path mSelectedPath;

    /**
     * The map's background
     */
    Bitmap mBackground;

    public static final double SCALE_UPDATE_VALUE = 0.25d;

    /**
     * Draws the background, icons and stand shapes into the baked bitmap
     */
    private class GenerateTask extends AsyncTask<Void, Void, Void> {

        /**
         * Canvas over mBakedBitmap handed in by generateBitmap; it shadows the outer field of the
         * same name.
         */
        private Canvas mCanvas;

        public GenerateTask(Canvas canvas) {
            mCanvas = canvas;
        }

        @Override
        /**
         * Runs before the generation
         */
        protected void onPreExecute() {
            // The listener receives the bitmap object before anything is drawn; since drawing goes
            // into that same bitmap, it holds the finished map once doInBackground returns.
            if (mListener != null) {
                mListener.onBitmapGenerated(mBakedBitmap);
            }
        }

        @Override
        /**
         * Runs during the generation
         */
        protected Void doInBackground(Void... params) {
            // Add background
            if (mBackground != null && mBakedBitmap != null)
                mCanvas.drawBitmap(mBackground, null, new RectF(0, 0, mBakedBitmap.getWidth(), mBakedBitmap.getHeight()), null);

            // Draw map icons
            MapGenerator.this.drawMapIcons(mCanvas);

            // Draw all standshapes on top of it
            mShapeStrokePaint.setStrokeWidth(2);

            // Every stand first gets a 2-pixel outline in the default colour, so the highlight
            // paths drawn afterwards sit on top of it; setFairMap must have been called before
            // this runs.
            for (Stand stand : mFairMap.getStands()) {
                Path path = mFairMap.getStandAsPath(stand.getId());

                mShapeStrokePaint.setColor(mResources.getColor(R.color.default_stroke));
                mCanvas.drawPath(path, mShapeStrokePaint);
            }
            try {
                // Draw paths
                if (mPaths != null && (mPaths.size() > 0)) {
                    // Locked so that addPath or removePaths on another thread cannot change the
                    // list while it is iterated.
                    synchronized (mPaths) {
                        for (Path path : mPaths) {
                            // This is a reference comparison: only the exact Path object passed to
                            // setSelectedPath gets the stand colours, and every other path gets
                            // the category colours.
                            if (path != mSelectedPath) {
                                mShapeFillPaint.setColor(mResources.getColor(R.color.category_fill));
                                mShapeStrokePaint.setColor(mResources.getColor(R.color.category_stroke));

                                mCanvas.drawPath(path, mShapeFillPaint);
                                mCanvas.drawPath(path, mShapeStrokePaint);
                            } else {
                                if (path != null) {
                                    mShapeFillPaint.setColor(mResources.getColor(R.color.stand_fill));
                                    mShapeStrokePaint.setColor(mResources.getColor(R.color.stand_stroke));

                                    mCanvas.drawPath(path, mShapeFillPaint);
                                    mCanvas.drawPath(path, mShapeStrokePaint);
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                Log.e("MapGenerator", "drawing the highlighted paths failed", e);
            }
            return null;
        }

    }

    public void restart() {
        // Reloads only the background; it appears on the next invalidateBitmap.
        mBackground = imageManager.getMapImage();
    }

    @Inject
    public MapGenerator(Context context, ImageManager imageManager, IFileHandler fileHandler) {
        this.fileHandler = fileHandler;
        this.imageManager = imageManager;
        mContext = context;
        mResources = mContext.getResources();
        // init reads mResources, fileHandler and imageManager, so it must run after they are
        // assigned.
        init();
    }

    public void clearBitmaps() {

    }

    public void setGeneratorListener(MapGeneratorListener listener) {
        this.mListener = listener;
    }

    public void setFairMap(FairMap fairMap) {
        mFairMap = fairMap;
    }

    /**
     * Clears all highlights but puts the selected path and its id back, so the selection stays
     * drawn.
     */
    public void removePaths() {
        synchronized (mPaths) {
            mPaths.clear();
            mPathIds.clear();
            if (mSelectedPath != null) {
                mPaths.add(mSelectedPath);
                mPathIds.add(mSelectedPathId);
            }
        }

    }

    public void addPath(Path path, boolean center, int standId) {
        synchronized (mPaths) {
            // Path and id are appended inside one locked block, so indices in the two lists stay
            // paired.
            mPaths.add(path);
            mPathIds.add(standId);
        }
    }

    public void invalidateBitmap() {
        Log.d("MapGenerator", "invalidateBitmap");
        generateBitmap();
    }

    private void init() {
        System.gc();

        // mBakedBitmap is static, so only the first instance allocates it; later instances wrap
        // the same bitmap in their own canvas.
        if (mBakedBitmap == null) {
            // createBakedBitmap sizes the bitmap from the outWidth and outHeight of these options,
            // divided by a sample size that doubles each time memory runs out.
            BitmapFactory.Options options = ImageUtils.getBitmapOptions("Map.png", fileHandler, mContext.getAssets());
            mBakedBitmap = createBakedBitmap(options);
        }
        mBackground = imageManager.getMapImage();

        mCanvas = new Canvas(mBakedBitmap);

        mStandNumberPaint = new Paint();
        mStandNumberPaint.setColor(Color.LTGRAY);
        mStandNumberPaint.setStyle(Paint.Style.FILL);
        mStandNumberPaint.setTextAlign(Align.CENTER);

        setShapePaint(SHAPE_TYPE.STAND);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Icons are decoded at full size in RGB_565; if memory runs out partway, the remaining
        // icons stay null and drawMapIcons then draws none of them.
        bitmapOptions.inPreferredConfig = Config.RGB_565;
        bitmapOptions.inSampleSize = 1;

        try {
            mFoodIcon = BitmapFactory.decodeResource(mResources, R.drawable.icon_food, bitmapOptions);
            mToiletIcon = BitmapFactory.decodeResource(mResources, R.drawable.icon_toilet, bitmapOptions);
            mInfoIcon = BitmapFactory.decodeResource(mResources, R.drawable.icon_info, bitmapOptions);
            mMeetingIcon = BitmapFactory.decodeResource(mResources, R.drawable.icon_meeting, bitmapOptions);
        } catch (OutOfMemoryError oome) {
        }

        mIconMatrix = new Matrix();
    }

    /**
     * Recurses until createBitmap succeeds. An OutOfMemoryError leaves b null and triggers another
     * attempt at the image size divided by the next sample size.
     */
    private Bitmap createBakedBitmap(Options options) {
        // Example: a 2000x1600 image with inSampleSize 0 is tried at 2000x1600; on
        // OutOfMemoryError inSampleSize becomes 2 and the retry is 1000x800, then 4 gives 500x400.
        Bitmap b = null;
        try {
            Config bmpConf = Config.RGB_565;
            int sampleSize = Math.max(1, options.inSampleSize);
            b = Bitmap.createBitmap(options.outWidth / sampleSize, options.outHeight / sampleSize, bmpConf);
        } catch (OutOfMemoryError oome) {
        }

        if (b == null) {
            System.gc();

            // Sample size is written back into options, so each recursive call divides the
            // dimensions by the doubled value.
            options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
            b = createBakedBitmap(options);
        }

        return b;
    }

    /**
     * Only the fill and stroke styles are set here; colours and stroke width are assigned per
     * shape inside GenerateTask.
     */
    public void setShapePaint(SHAPE_TYPE type) {
        mShapeFillPaint = new Paint();
        mShapeFillPaint.setStyle(Style.FILL);

        mShapeStrokePaint = new Paint();
        mShapeStrokePaint.setStyle(Style.STROKE);

    }

    /**
     * Generate new bitmap based on filters and paths
     */
    private void generateBitmap() {
        GenerateTask gt = new GenerateTask(mCanvas);
        // Drawn once, here: executing the task as well drew the same canvas from a second thread
        // at the same time.
        gt.onPreExecute();
        // Runs on the caller's thread, so this method returns only after the whole map has been
        // redrawn into mBakedBitmap.
        gt.doInBackground();
    }

    /**
     * Draws a stand's name only when it fits its shape: the measured width must be under the path
     * bounds' width minus 4, and text size 9 under the bounds' height minus 2. For example, 40x12
     * bounds with a 30-pixel name draw it at centre x+1, y+4, while a 38-pixel name is skipped.
     */
    void drawTextLayer(Canvas canvas) {
        mStandNumberPaint.setTextSize(9.0f);
        mStandNumberPaint.setAntiAlias(true);
        mStandNumberPaint.setSubpixelText(true);
        /**
         * Draw stand texts
         */
        if (mFairMap.getStands() != null) {
            for (Stand st : mFairMap.getStands()) {
                if (st == null || st.getName() == null)
                    continue;

                RectF standBounds = new RectF();
                Point standCenter = mFairMap.getStandAsPoint(st.getId());
                Path standPath = mFairMap.getStandAsPath(st.getId());
                standPath.computeBounds(standBounds, true);

                float textW = mStandNumberPaint.measureText(st.getName());
                if (textW < (standBounds.width() - 4) && mStandNumberPaint.getTextSize() < (standBounds.height() - 2)) {
                    int tx = standCenter.x + 1;
                    int ty = standCenter.y + 4;

                    if (mPathIds.contains(st.getId())) {
                        mStandNumberPaint.setColor(Color.DKGRAY);
                    } else {
                        mStandNumberPaint.setColor(Color.DKGRAY);
                    }
                    canvas.drawText(st.getName(), tx, ty, mStandNumberPaint);
                }
            }
        }
    }

    void drawMapIcons(Canvas canvas) {
        // Recreated per call; the icon helpers reuse this matrix, each resetting it with setScale
        // before drawing.
        mIconMatrix = new Matrix();

        // The hidemapicons resource turns off all icon drawing, as do icons that could not be decoded.
        boolean hideMapIcons = mResources.getBoolean(R.bool.hidemapicons);

        if (!hideMapIcons && mFoodIcon != null && mToiletIcon != null && mInfoIcon != null && mMeetingIcon != null) {
            Paint p = new Paint();
            p.setAntiAlias(false);
            p.setFilterBitmap(false);

            drawFoodIcons(canvas, p);
            drawToiletIcons(canvas, p);

            // setScale pivots on the given point, so the icon origin lands at 0.87 of the pivot:
            // for pivot (525, 585) the icon's top-left is about (457, 509), and it spans 0.13 of
            // its size.
            mIconMatrix.setScale(0.13f, 0.13f, 525, 585);
            canvas.drawBitmap(mInfoIcon, mIconMatrix, p);

            mIconMatrix.setScale(0.13f, 0.13f, 350, 130);
            canvas.drawBitmap(mMeetingIcon, mIconMatrix, p);
        }
    }

    private void drawFoodIcons(Canvas canvas, Paint p) {
        // Consecutive x, y pairs, each used as the scale pivot for one food icon.
        int[] foodpositions = {1000, 410, 1310, 410, 710, 800, 1300, 980};
        for (int i = 0; i < foodpositions.length; i += 2) {
            mIconMatrix.setScale(0.13f, 0.13f, foodpositions[i], foodpositions[i + 1]);
            canvas.drawBitmap(mFoodIcon, mIconMatrix, p);
        }
    }

    private void drawToiletIcons(Canvas canvas, Paint p) {
        // Consecutive x, y pairs, giving eight toilet icons placed the same way as the food icons.
        int positions[] = {320, 340, 385, 340, 820, 410, 1170, 410, 525, 515, 795, 890, 1080, 990, 1520, 990};
        for (int i = 0; i < positions.length; i += 2) {
            mIconMatrix.setScale(0.13f, 0.13f, positions[i], positions[i + 1]);
            canvas.drawBitmap(mToiletIcon, mIconMatrix, p);
        }
        Log.d("MapGenerator", "this.mToiletIcon: " + mToiletIcon.toString());
    }

    public void setSelectedPath(Path selectedPath, int pathId) {
        // The path is later matched by reference in GenerateTask, and its id is kept for
        // removePaths.
        this.mSelectedPath = selectedPath;
        this.mSelectedPathId = pathId;
    }
}
