/*
 * Delivers a drawable to an ImageView only if the view's tag still equals the Integer given at
 * construction, so a view retagged for another icon keeps its image. The view is held through a
 * soft reference, and its tag is cleared once the drawable is applied, so a later delivery for the
 * same tag is ignored.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckingImageTarget implements DrawableTarget {
    private final SoftReference imageRef;
    private final int tagValue;

    public TagCheckingImageTarget(ImageView image, int tag) {
        imageRef = new SoftReference(image);
        tagValue = tag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView view = (ImageView) imageRef.get();
        if (view != null) {
            Object viewTag = view.getTag();
            // Only apply the image if the view still belongs to the requested icon
            if (viewTag != null && (viewTag instanceof Integer)) {
                Integer imageTag = (Integer) viewTag;
                if (imageTag.intValue() == tagValue) {
                    view.setTag(null);
                    view.setImageDrawable(drawable);
                }
            }
        }
    }
}
