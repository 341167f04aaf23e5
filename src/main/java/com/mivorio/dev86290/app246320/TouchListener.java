/*
 * Every touch goes to the view's scale detector first, and then the action decides what happens. A
 * down starts a drag, and a move pans while dragging and re-bounds the image through
 * ScaleListener.keepInView. An up, or a lifted second finger, ends the gesture. The matrix is
 * applied and the view redrawn after every event.
 */
package com.mivorio.dev86290.app246320;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches of a TouchImageView: passes them to its scale detector, pans the image with one finger
 * and treats a touch that hardly moved as a click.
 */
final class TouchListener implements View.OnTouchListener
{
	/**
	 * Gesture modes stored in view.mode. ScaleListener sets ZOOM when a pinch begins, which stops
	 * move events from panning.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int CLICK = 3;

	final TouchImageView view;

	TouchListener(TouchImageView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		view.scaleDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				view.lastTouch.set(x, y);
				view.startTouch.set(view.lastTouch);
				view.mode = DRAG;
				break;

			case MotionEvent.ACTION_MOVE:
				if (view.mode == DRAG)
				{
					view.matrix.postTranslate(x - view.lastTouch.x, y - view.lastTouch.y);
					ScaleListener.keepInView(view);
					view.lastTouch.set(x, y);
				}
				break;

			case MotionEvent.ACTION_UP:
				view.mode = NONE;
				// A lift that ends less than 3 pixels from the starting point on both axes counts
				// as a click.
				if (Math.abs(x - view.startTouch.x) < CLICK && Math.abs(y - view.startTouch.y) < CLICK)
					view.performClick();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the gesture, so the remaining finger does not
				// pan until a new down event arrives.
				view.mode = NONE;
				break;
		}

		view.setImageMatrix(view.matrix);
		view.invalidate();
		return true;
	}
}
