package se.valronix.utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns touch events into down, move and up callbacks for one finger: the first finger down is
 * followed until it lifts, other fingers are ignored.
 */
public class VersionedGestureDetector {

	public interface OnGestureListener {
		void onDown(float x, float y);

		void onMove(float x, float y);

		void onUp(float x, float y);
	}

	private final OnGestureListener mListener;

	/**
	 * Pointer id of the followed finger, -1 while none is down.
	 */
	private int mPointerId = -1;

	private VersionedGestureDetector(OnGestureListener listener) {
		mListener = listener;
	}

	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
		return new VersionedGestureDetector(listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPointerId = event.getPointerId(0);
				mListener.onDown(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE: {
				int index = event.findPointerIndex(mPointerId);
				if (index >= 0) {
					mListener.onMove(event.getX(index), event.getY(index));
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				int index = event.findPointerIndex(mPointerId);
				// A lifted second finger leaves the followed one alone.
				if (index >= 0 && (event.getActionMasked() != MotionEvent.ACTION_POINTER_UP
						|| index == event.getActionIndex())) {
					mPointerId = -1;
					mListener.onUp(event.getX(index), event.getY(index));
				}
				break;
			}
		}
		return true;
	}
}
