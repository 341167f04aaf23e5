/*
 * Abstract base for ad networks. Subclasses supply view inflation, the configuration check,
 * initialisation, showing and view attachment, plus the layout and view ids these use.
 */
package com.mivorio.dev86290.app246320;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Base of the ad networks. No ad SDK is part of this build; every network shows
// nothing and reports every operation as unsupported.
public abstract class AdNetwork {
    /**
     * Where this network reports whether its ad loaded or failed.
     */
    AdFallbackListener listener;
    boolean isFallback;

    public abstract View createAdView(LayoutInflater layoutInflater);

    protected abstract boolean isConfigured();

    public abstract boolean initialize(Activity activity);

    public abstract boolean showAd(Activity activity, ViewGroup viewGroup, AdCallback callback);

    protected abstract boolean attachAdView(View view);

    protected abstract int getLayoutResId();

    protected abstract int getAdViewId();
}
