package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    /**
     * Binds to the looper of the constructing thread, which must have one. Deliveries run there.
     */
    final Handler handler = new Handler();
    final IconLoadTask loaderTask = new IconLoadTask(this);
    final IconCache iconCache;
    final ArrayList pendingRequests;
    private int iconArrayResId;
    Thread loaderThread;
    WeakReference iconArrayRef;
    WeakReference contextRef;

    IconLoader(IconCache iconCache, Context context) {
        contextRef = null;
        iconArrayRef = null;
        iconArrayResId = 0;
        // The thread is created here and started by the first loadIcon.
        loaderThread = new Thread(loaderTask);

        this.iconCache = iconCache;
        pendingRequests = new ArrayList();
        iconArrayResId = R.array.activity_icons;
        contextRef = new WeakReference(context);
        Resources res = context.getResources();
        if (res != null) {
            // If getResources returns null, iconArrayRef stays null until the load task rebuilds
            // it.
            iconArrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_icons));
        }
    }

    /**
     * Queues the icon at index for target and starts a worker thread to drain the queue; a
     * thread that has already run cannot be started again, so a fresh one takes its place.
     */
    public final void loadIcon(int index, DrawableTarget target) {
        IconRequest request = new IconRequest(this);
        request.iconIndex = index;
        request.target = target;
        synchronized (loaderTask) {
            pendingRequests.add(request);
        }
        if (loaderThread.getState() != Thread.State.NEW) {
            loaderThread = new Thread(loaderTask);
        }
        loaderThread.start();
    }

    public final void recycleIcons() {
        if (iconArrayRef != null) {
            TypedArray iconArray = (TypedArray) iconArrayRef.get();
            if (iconArray != null) {
                iconArray.recycle();
            }
        }
    }

    /**
     * Recycles the current array before obtaining a fresh one for the same resource id.
     */
    public final void reloadIcons(Resources res) {
        recycleIcons();
        if (res != null) {
            iconArrayRef = new WeakReference(res.obtainTypedArray(iconArrayResId));
        }
    }
}
