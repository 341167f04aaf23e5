/*
 * Fills the AdNetwork role with no ad code: it reports itself unconfigured, fails to initialize,
 * show or attach, and returns no view and zero resource ids. Callers therefore see a network that
 * never produces an ad.
 */
package com.mivorio.dev86290.app246320;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Network that does nothing and reports every operation as unsupported.
public final class LeadBoltNetwork extends AdNetwork {

    @Override
    public final View createAdView(LayoutInflater layoutInflater) {
        // No view is ever created, so a caller gets null to add.
        return null;
    }

    @Override
    protected final boolean isConfigured() {
        return false;
    }

    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup viewGroup, AdCallback callback) {
        return false;
    }

    @Override
    protected final boolean attachAdView(View view) {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return 0;
    }

    @Override
    protected final int getAdViewId() {
        return 0;
    }
}
