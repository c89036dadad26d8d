/*
 * Image view over the zoomable map that draws a position marker, a pin for the selected stand and
 * a bubble holding the stand and exhibitor names. Callers pass points in the map bitmap's pixel
 * coordinates through setPinCoordinates and setInfoIndicatorCoordinates. onDraw converts them to
 * view coordinates with revertCoordinates on every repaint, so the markers follow zoom and pan.
 * mLastClickedPoint serves as scratch for the converted point of the marker currently being drawn,
 * so drawPin and drawBubble rely on onDraw setting it just before.
 */
package se.talviren.ui.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import se.talviren.fair83.R;
import se.talviren.utils.imagezoom.ImageViewTouch;

public class OverlayImageViewTouch extends ImageViewTouch {

	/**
	 * Toggled by showBubble and hideBubble; when false, the pin is drawn without its bubble.
	 */
	private boolean mShowBubble = true;

	private RectF rectf;

	private PointF mSelectedPoint;
	/**
	 * Stays at (0, 0) until set, and onDraw treats a zero x or y as no indicator.
	 */
	private PointF mInfoIndicatorPoint;

	private String mSelectedStandName;
	private String mSelectedExhibitorName;

	private Bitmap pin;
	private Bitmap bubble_arrow;
	private Bitmap bubble_arrow_up;
	private Bitmap my_position;

	public OverlayImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLastClickedPoint = new PointF();
		mSelectedPoint = new PointF();
		mInfoIndicatorPoint = new PointF();

		Resources resources = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		pin = BitmapFactory.decodeResource(resources, R.drawable.pin, options);
		bubble_arrow = BitmapFactory.decodeResource(resources, R.drawable.bubble_arrow, options);
		bubble_arrow_up = BitmapFactory.decodeResource(resources, R.drawable.bubble_arrow_up, options);
		bubble = (NinePatchDrawable) this.getResources().getDrawable(R.drawable.bubble);
		bubble_greyed = (NinePatchDrawable) this.getResources().getDrawable(R.drawable.bubble_greyed);

		// Only the position marker is decoded at half size; the options object is shared, so this
		// must follow the other decodes.
		options.inSampleSize = 2;
		my_position = BitmapFactory.decodeResource(resources, R.drawable.my_position, options);
	}

	@Override
	/**
	 * Runs when the view is repainted
	 * 
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// mLastClickedPoint holds the view coordinates where the find
		// indicator and then the pin and info box are drawn
		rectf = getBitmapRect();

		mLastClickedPoint.set(revertCoordinates(mInfoIndicatorPoint.x, mInfoIndicatorPoint.y));
		// Drawing is skipped if either coordinate is zero, not only when both are.
		if (mInfoIndicatorPoint.x != 0 && mInfoIndicatorPoint.y != 0) {
			drawFindIndicator(canvas);
		}
		mLastClickedPoint.set(revertCoordinates(mSelectedPoint.x, mSelectedPoint.y));
		// A pin is drawn only once a stand name has been set through setPinCoordinates.
		if (mLastClickedPoint != null && mSelectedStandName != null) {
			drawPin(canvas);
		}
	}

	/**
	 * Draws the find indicator over the map
	 * @param canvas
	 */
	private void drawFindIndicator(Canvas canvas) {
		// Centres the marker bitmap on the converted point.
		int startX = (int) (mLastClickedPoint.x - (float) my_position.getWidth() / 2);
		int startY = ((int) mLastClickedPoint.y - (int) ((float) (my_position.getHeight()) / 2));
		canvas.drawBitmap(my_position, null, new Rect(startX, startY, startX + my_position.getWidth(), startY + my_position.getHeight()), null);
	}

	private void drawPin(Canvas canvas) {
		// Puts the pin's bottom edge on the point, centred horizontally and then shifted right by
		// 15% of its width; for a 40-pixel pin, startX is x - 20 + 6 = x - 14.
		int startX = (int) (mLastClickedPoint.x - (float) (pin.getWidth()) / 2);
		int startY = (int) mLastClickedPoint.y - pin.getHeight();
		float pinOffset = 0.15f;
		startX = startX + (int) (pin.getWidth() * pinOffset);

		canvas.drawBitmap(pin, null, new Rect(startX, startY, startX + pin.getWidth(), startY + pin.getHeight()), null);
		if (mShowBubble)
			drawBubble(canvas);
	}

	/**
	 * Draw the bubble with text where the stand is located.
	 * 
	 * @param canvas
	 */
	private void drawBubble(Canvas canvas) {
		// Pin bottom point is at mLastClickedPoint
		int startX;
		int startY;

		startX = (int) (mLastClickedPoint.x - (float) (pin.getWidth()) / 2);
		startY = (int) mLastClickedPoint.y - pin.getHeight();

		Paint p = new Paint();
		p.setColor(Color.WHITE);

		float TEXT_SIZE_IN_BUBBLE = 22;
		p.setTextSize(TEXT_SIZE_IN_BUBBLE);

		// Moves the bubble 66 pixels left of the pin's left edge, and upward by the arrow height,
		// 45 of spacing and 22 per text line, using two lines when an exhibitor name is present.
		// mSelectedExhibitorName must be non-null, because length() is called on it.
		startX = startX - 66;
		int bubbleSpacing = 45;
		float lineSpacing = 22;
		if (mSelectedExhibitorName.length() > 0) {
			startY = (int) (startY - ((bubble_arrow.getHeight() + bubbleSpacing) + (lineSpacing * 2)));
		} else {
			startY = (int) (startY - ((bubble_arrow.getHeight() + bubbleSpacing) + (lineSpacing)));
		}
		drawBubbleWithExhibitorName(startX, startY, canvas, p, TEXT_SIZE_IN_BUBBLE);
	}

	/**
	 * Calculate the X startpoint for the bubble to use
	 * 
	 * @param pointX
	 *            - The point you want the bubble to start on
	 * @param bubbleWidth
	 *            - Expected bubble width
	 * @param textsize
	 *            - The textsize which will be used
	 * @return - the X startpoint calculated
	 */
	private int calculateStartX(int pointX, int bubbleWidth, int textsize) {
		int width = getDrawable().getIntrinsicWidth();
		// Mixes the bitmap's intrinsic width with mSelectedPoint.x in map pixels. Example: width
		// 2000, x 1950, text size 22, bubble width 200 give 2000 - (1950 - 88 + 200) = -62, so
		// pointX moves 62 to the left; a positive deficit leaves it unchanged.
		int deficit = width - (int) (mSelectedPoint.x - (textsize * 4) + bubbleWidth);
		if (deficit <= 0)
			pointX += deficit;
		return pointX;
	}

	/**
	 * Draw a bubble pointing to the pin with the stand and exhibitor name
	 * 
	 * @param pointX
	 * @param pointY
	 * @param canvas
	 * @param p
	 * @param TEXT_SIZE_IN_BUBBLE
	 */
	private void drawBubbleWithExhibitorName(int pointX, int pointY, Canvas canvas, Paint p, float TEXT_SIZE_IN_BUBBLE) {
		boolean bubbleBelowPoint = false;
		// If the bubble would start above the view's top, it is placed 26 pixels below the point
		// and marked to use the upward arrow.
		if (pointY < 0) {
			pointY = (int) mLastClickedPoint.y + 26;
			bubbleBelowPoint = true;
		}
		int bubblePadding = 105;
		int pointXPadding = 0;
		// Width follows whichever name has more characters, measured in pixels plus 105 padding,
		// with a floor of 6 x 22 = 132.
		int bubbleWidth = (int) p.measureText(mSelectedStandName) + bubblePadding + pointXPadding;
		if (mSelectedExhibitorName.length() > mSelectedStandName.length()) {
			bubbleWidth = (int) p.measureText(mSelectedExhibitorName) + bubblePadding + pointXPadding;
		}
		if (bubbleWidth < 6 * TEXT_SIZE_IN_BUBBLE)
			bubbleWidth = (int) (6 * TEXT_SIZE_IN_BUBBLE);
		// With text size 22, the height is 62; a present exhibitor name raises the bottom to 84
		// for the second line.
		int bubbleHeight = (int) (40 + TEXT_SIZE_IN_BUBBLE);

		pointX = calculateStartX(pointX, bubbleWidth, (int) TEXT_SIZE_IN_BUBBLE);

		Rect bubbleRect = new Rect(pointX, pointY, pointX + bubbleWidth, pointY + bubbleHeight);
		// An empty exhibitor name draws the greyed bubble at the shorter height.
		if (mSelectedExhibitorName.length() > 0) {
			bubbleRect.bottom = pointY + (int) (TEXT_SIZE_IN_BUBBLE * 2 + 40);
			bubble.setBounds(bubbleRect);
			bubble.draw(canvas);
		} else {
			bubble_greyed.setBounds(bubbleRect);
			bubble_greyed.draw(canvas);
		}

		p.setAntiAlias(true);

		int padding_top = 15;
		int padding_left = 16;
		float offsetBottomExhibitorNameY = 5;

		// Baselines fall 37 and 64 pixels below the bubble top, stand name first.
		canvas.drawText(mSelectedStandName, pointX + padding_left, pointY + padding_top + TEXT_SIZE_IN_BUBBLE, p);
		canvas.drawText(mSelectedExhibitorName, pointX + padding_left - 1, pointY + padding_top + offsetBottomExhibitorNameY + 2 * TEXT_SIZE_IN_BUBBLE, p);

		// The arrow is centred on the pin point and sits under the bubble, or above it with the
		// upward bitmap when the bubble was flipped below the point.
		int arrowStart = (int) (mLastClickedPoint.x - ((float) bubble_arrow.getWidth()) / 2);
		if(bubbleBelowPoint){
			canvas.drawBitmap(bubble_arrow_up, null, new Rect(arrowStart, pointY - bubble_arrow.getHeight(), arrowStart + bubble_arrow.getWidth(), pointY), null);
		} else {
			canvas.drawBitmap(bubble_arrow, null, new Rect(arrowStart, bubbleRect.bottom, arrowStart + bubble_arrow.getWidth(), bubbleRect.bottom + bubble_arrow.getHeight()), null);
		}
	}

	/**
	 * Both names are read during drawing, so the exhibitor name must be non-null, with an empty
	 * string meaning none.
	 */
	public void setPinCoordinates(float x, float y, String standname, String exhibitorName) {
		mSelectedPoint.set(x, y);
		mSelectedStandName = standname;
		mSelectedExhibitorName = exhibitorName;
		invalidate();
	}

	public void setInfoIndicatorCoordinates(float x, float y) {
		mInfoIndicatorPoint.set(x, y);
		invalidate();
	}

	private PointF revertCoordinates(float x, float y) {
		rectf = getBitmapRect();
		float lastBitmapHeight = getDrawable().getIntrinsicHeight();
		float viewHeight = rectf.height();
		// Ratio of intrinsic to displayed size. Example: a 2000-pixel-wide bitmap shown 1000 wide
		// from left 50 gives deltaX 2, so x = 600 maps to 600 / 2 + 50 = 350.
		float deltaY = lastBitmapHeight / viewHeight;
		float lastBitmapWidth = getDrawable().getIntrinsicWidth();
		float viewWidth = rectf.width();
		float deltaX = lastBitmapWidth / viewWidth;
		return new PointF((x / deltaX) + rectf.left, (y / deltaY) + rectf.top);
	}

	public void showBubble() {
		mShowBubble = true;
		invalidate();
	}
	public void hideBubble() {
		mShowBubble = false;
		invalidate();
	}
}
