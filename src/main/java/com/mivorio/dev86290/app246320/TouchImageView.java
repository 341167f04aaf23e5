/*
 * An ImageView that draws its bitmap through a matrix, fitting and centering it on each measure,
 * and gives touches and pinches to TouchListener and ScaleListener, both built with this view.
 * Bitmap size is recorded whenever an image is set; onMeasure turns it into a fit scale, centering
 * offsets, content size and pan limits. canScrollHorizontally compares the matrix translation
 * against those values. The fields are package-visible, so code in the same package that holds
 * this view can read and change them.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	/**
	 * Drawn through setImageMatrix; with ScaleType.MATRIX it alone decides placement and size.
	 */
	Matrix matrix = new Matrix();

	int mode = TouchListener.NONE;

	// Remember some things for zooming
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();
	float minZoom = 1f;
	float maxZoom = 3f;
	/**
	 * Reset to 1 on every measure.
	 */
	float currentZoom = 1f;
	float offsetX;
	float offsetY;
	float viewWidth;
	float viewHeight;
	float maxOffsetX;
	float maxOffsetY;
	float contentWidth;
	float contentHeight;
	float bitmapWidth;
	float bitmapHeight;

	ScaleGestureDetector scaleDetector;

	Context context;
	/**
	 * Nine-slot buffer reused by getValues so no array is allocated per call.
	 */
	float[] matrixValues;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);

		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		// Placeholder transform until onMeasure replaces the whole matrix with setScale.
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new TouchListener(this));
	}
	
	@Override
	public boolean canScrollHorizontally(int direction) {
		// With contentWidth 1000, zoom 1, view 400, translation -300 and direction 1: imageX 300,
		// 299 > 0 and 699 < 1000, so this returns true.
		matrix.getValues(matrixValues);
		
		float imageX = Math.abs(matrixValues[Matrix.MTRANS_X]);
		float imageWidth = Math.round(contentWidth * currentZoom);
		
        // An image narrower than the view never scrolls.
        if (imageWidth < viewWidth)
            return false;
        
        if (imageX-direction <= 0)
			return false;
		
        if (imageX+viewWidth-direction >= imageWidth)
            return false;
		
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec); 

		// Rescale image to fit
		float scale = Math.min(viewWidth/bitmapWidth, viewHeight/bitmapHeight);
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
		// Every measure discards any zoom and refits the image.
		currentZoom = 1f;
		offsetY = viewHeight - (scale * bitmapHeight);
		offsetX = viewWidth - (scale * bitmapWidth);
		offsetY /= 2;
		offsetX /= 2;
		matrix.postTranslate(offsetX, offsetY);
		// Equal to the scaled bitmap size, since the offsets are the empty margins on each side.
		contentWidth = viewWidth - (2 * offsetX);
		contentHeight = viewHeight - (2 * offsetY);
		// At zoom 1 with offsetX 0 this is 400 - 400 - 0 = 0, so no horizontal pan.
		maxOffsetX = (viewWidth * currentZoom) - viewWidth - (2 * offsetX * currentZoom);
		maxOffsetY = (viewHeight * currentZoom) - viewHeight - (2 * offsetY * currentZoom);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap keeps the previous dimensions.
		if(bm!=null)
		{
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Drawables that are not BitmapDrawable leave the recorded size unchanged.
		if(drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			if(bitmapDrawable.getBitmap()!=null)
			{
				bitmapWidth =bitmapDrawable.getBitmap().getWidth();
				bitmapHeight = bitmapDrawable.getBitmap().getHeight();
			}

		}		
	}

	@Override
	public void setImageResource(int resId) {
		// Each resource load puts the zoom limit back to 3.
		setMaxZoom(3f);
		super.setImageResource(resId);
		// Passing the loaded drawable through the override above records its bitmap size.
		setImageDrawable(getDrawable());
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}


}
