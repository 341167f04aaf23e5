/*
 * Runnable that starts a stored Animation on a weakly held View when run. It does nothing if the
 * view has been collected, the animation is null, or the view is GONE.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class ViewAnimationRunner implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public ViewAnimationRunner(View v, Animation anim) {
        viewRef = new WeakReference<View>(v);
        animation = anim;
    }

    @Override
    public final void run() {
        View v = viewRef.get();
        Animation anim = animation;
        if (v != null && anim != null && v.getVisibility() != View.GONE) {
            v.startAnimation(anim);
        }
    }
}
