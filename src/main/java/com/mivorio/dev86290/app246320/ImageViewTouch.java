/*
 * Adds pinch zoom, gesture handling and stepped zoom to ImageViewTouchBase. Each touch event goes
 * to the scale detector first, and to the gesture detector only while no pinch is in progress.
 * When a finger lifts, the scale is pulled back into the range from 1 to the maximum zoom.
 * initialize picks detector classes by platform version, each new bitmap sets zoomStep to a third
 * of the maximum zoom, and getScaleTarget cycles zoomState to step through zoom levels.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase
{
    protected GestureDetector gestureDetector;
    protected GestureListener gestureListener;
    ScaleDetector scaleDetector;
    protected ImageScaleListener scaleListener;
    protected boolean dragging;
    protected float lastScale;
    protected float zoomStep;
    protected int touchSlop;
    protected int zoomState;

    public ImageViewTouch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // zoomState 1 steps zoom in towards maxZoom, any other value resets to 1
    protected final float getScaleTarget(float zoom, float maxZoom)
    {
    	float target = maxZoom;

        if (zoomState == 1)
        {
        	// Worked example with maxZoom 3, so zoomStep is 1. From zoom 1: 1*2+1=3 is within 3,
        	// so the target is 2. From zoom 2: 2*1+2=4 is over 3, so the target stays 3 and the
        	// state becomes -1. The next call resets the state to 1 and returns 1.
        	if ((zoomStep * 2 + zoom) <= maxZoom)
        		target = zoom + zoomStep;
        	else
        		zoomState = -1;
        }
        else
        {
        	zoomState = 1;
        	target = 1;
        }

        return target;
    }

    @Override
    protected final void initialize()
    {
        super.initialize();
        this.touchSlop = ViewConfiguration.getTouchSlop();
        this.gestureListener = new GestureListener(this);
        this.scaleListener = new ImageScaleListener(this);
        Context context = getContext();
        ScaleDetector detector;
        // Build.VERSION.SDK is a string and is parsed here. Platforms older than Froyo get
        // LegacyScaleDetector.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
            detector = new LegacyScaleDetector(context);
        else
            detector = new FroyoScaleDetector(context);
        // Connects the detector to the listener that applies the scale changes.
        detector.listener = this.scaleListener;
        this.scaleDetector = detector;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
            this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        else
            this.gestureDetector = new GestureDetector(getContext(), this.gestureListener, null, true);

        // Starting with zoomState 1 makes the first getScaleTarget call step the zoom inward.
        this.lastScale = 1;
        this.zoomState = 1;
    }

    @Override
    protected final void onScaleChanged(float scale)
    {
        super.onScaleChanged(scale);

        // During a pinch lastScale is not updated, so it keeps the scale from before the gesture.
        if (!this.scaleDetector.isInProgress())
            this.lastScale = scale;
    }

    @Override
    public final void setImageBitmap(BitmapHolder bitmap, boolean reset)
    {
        super.setImageBitmap(bitmap, reset);
        // zoomStep is recomputed from the new bitmap's maximum zoom.
        this.zoomStep = getMaxZoom() / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        this.scaleDetector.onTouchEvent(event);

        // Gesture handling is skipped during a pinch so that the pinch is not also read as a
        // scroll or a tap.
        if (!this.scaleDetector.isInProgress())
            this.gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.dragging = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, a scale below 1 animates back to 1 using the short
                // duration argument. A scale above the maximum animates back to the maximum using
                // the longer one.
                if (getScale() < 1f)
                    zoomTo(1f, 50);
                if (getScale() > getMaxZoom())
                    zoomTo(getMaxZoom(), 500);
                break;
        }

        // Returns true for every event, so the view receives the rest of each gesture.
        return true;
    }
}
