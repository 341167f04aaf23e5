/*
 * A panel that docks at the bottom of its parent and either slides up into view or slides down
 * while fading out, keeping its open or closed flag across instance-state saving. setOpen is the
 * single place that changes state. It records the new flag, pins the panel to the parent's bottom
 * when opening, and builds one AnimationSet from a vertical slide plus, when closing, the fade
 * loaded in the constructor, timed by the duration read from layout attributes. An animated close
 * keeps the view visible and gives the end of the slide to hideListener; an unanimated close sets
 * it GONE at once.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

    /**
     * Default length in milliseconds, replaced by the panelDuration attribute when the layout sets
     * one.
     */
    private int duration = 300;
    /**
     * setOpen compares against this, so repeated calls with the current value do nothing at all.
     */
    private boolean open = false;

    private Animation fadeAnimation = null;

    /**
     * Attached only to the closing slide, so it fires when the hide animation ends.
     */
    Animation.AnimationListener hideListener = new HideAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs,
                StyleableResources.SlidingPanel, 0, 0);

        duration = attributes.getInt(R.styleable.SlidingPanel_panelDuration, 300);

        // The TypedArray must not be read after recycle, so the duration is copied out first.
        attributes.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        // Stored as 1 or 0 because SavedState parcels it with writeInt.
        savedState.state = open ? 1 : 0;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restores without animation; a panel saved closed leaves setOpen as a no-op because open
        // already starts false.
        setOpen(savedState.state == 1, false);
    }

    public final void setOpen(boolean bVisible, boolean bAnimate)
    {
        if(bVisible != open)
        {
            Rect rect = new Rect();
            // True when any part of the view is on screen, so an animated close is skipped for a
            // panel that cannot be seen.
            boolean bVisibleAtCurrentLocation = getLocalVisibleRect(rect);
            TranslateAnimation slide = null;
            // Sharing the interpolator makes the AccelerateInterpolator set below apply to both
            // slide and fade.
            AnimationSet animations = new AnimationSet(true);
            // The flag changes before any branch, so it is updated even when no animation runs.
            open = bVisible;

            if (open)
            {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setLayoutParams(layoutParams);

                setVisibility(View.VISIBLE);
                // With height 200 the slide starts 200px below the final spot and rises to 0.
                if (bAnimate)
                    slide = new TranslateAnimation(0, 0, getHeight(), 0);
            }

            else if (bAnimate && bVisibleAtCurrentLocation)
            {
                // The reverse of the opening slide: from 0 down by the full height, paired with
                // the fade.
                slide = new TranslateAnimation(0, 0, 0, getHeight());
                slide.setAnimationListener(hideListener);
                animations.addAnimation(fadeAnimation);
            }
            else
                setVisibility(View.GONE);

            // slide is null when closing without animation, so nothing is started.
            if (bAnimate && slide != null)
            {
                animations.addAnimation(slide);
                // Set on the whole set, so it governs slide and fade alike.
                animations.setDuration(duration);
                animations.setInterpolator(new AccelerateInterpolator(1.0f));
                startAnimation(animations);
            }
        }
    }

    /**
     * Carries the open flag after the superclass state; the Parcel constructor reads the int in
     * the same order writeToParcel writes it.
     */
    static class SavedState extends View.BaseSavedState {

        SavedState(Parcel source) {
            super(source);
            state = source.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }


        int state;


        /**
         * Used by the framework to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

    }
}
