package com.dalvodex.bellringer;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches that the activity hands on into swipes, double taps and long presses.
 * Android's GestureDetector recognises them; a mostly horizontal fling is a swipe.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float dx = e2.getX() - e1.getX();
		if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		listener.onLongPress();
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();

		void onLongPress();
	}
}
