/*
 * Coordinates ad fallback using state held entirely in static fields, so every instance shares one
 * set of networks and counters. onAdLoaded resets fallbackIndex to 0. Each onAdFailed with a
 * parent view advances fallbackIndex by one and scans indexes from there up to maxIndex for a
 * network. If one is picked, this manager becomes its listener, it is marked as a fallback, and it
 * is attached to the ad view found under the parent by that network's view id.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {
    private static final boolean verbose = false;
    private static NativeAdNetwork nativeAd;
    private static BannerNetwork banner;
    private static InterstitialNetwork interstitial;
    private static LeadBoltNetwork leadBolt;
    private static VideoNetwork video;
    private static AdLoader adLoader;
    private static AdTracker adTracker;
    private static boolean pending;
    private static int fallbackIndex;
    private static int indexC;
    private static int indexD;
    private static int indexE;
    private static int fallbackCount;
    private static int indexG;
    private static int indexH;
    private static int indexI;
    private static int indexJ;
    private static int indexK;
    private static int indexL;
    private static int indexM;
    private static int indexN;
    private static int indexO;
    private static int indexP;
    /**
     * leadBoltEnabled is a constant false, so both maxIndex and the LeadBolt branch in onAdFailed
     * are evaluated with it off.
     */
    private static final boolean leadBoltEnabled = false;
    /**
     * With leadBoltEnabled false this is max(0, 7) = 7; set to true it is max(1, 7), which is
     * still 7.
     */
    private static final int maxIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);

    static {
        // fallbackIndex and fallbackCount start at 0, each lettered index starts at -1, and
        // pending starts false.
        fallbackIndex = 0;
        indexC = -1;
        indexD = -1;
        indexE = -1;
        fallbackCount = 0;
        indexG = -1;
        indexH = -1;
        indexI = -1;
        indexJ = -1;
        indexK = -1;
        indexL = -1;
        indexM = -1;
        indexN = -1;
        indexO = -1;
        indexP = -1;
        pending = false;
    }

    static void pauseNetworks() {
        if (nativeAd != null) {
            NativeAdNetwork network = nativeAd;
        }
        if (banner != null) {
            BannerNetwork network = banner;
        }
        if (interstitial != null) {
            InterstitialNetwork network = interstitial;
        }
        if (leadBolt != null) {
            LeadBoltNetwork network = leadBolt;
        }
        if (video != null) {
            VideoNetwork network = video;
        }
        if (adLoader != null) {
            AdLoader loader = adLoader;
        }
        if (adTracker != null) {
            AdTracker tracker = adTracker;
        }
    }

    static void resumeNetworks() {
        if (nativeAd != null) {
            NativeAdNetwork network = nativeAd;
        }
        if (banner != null) {
            BannerNetwork network = banner;
        }
        if (interstitial != null) {
            InterstitialNetwork network = interstitial;
        }
        if (leadBolt != null) {
            LeadBoltNetwork network = leadBolt;
        }
        if (video != null) {
            VideoNetwork network = video;
        }
        if (adLoader != null) {
            AdLoader loader = adLoader;
        }
        if (adTracker != null) {
            AdTracker tracker = adTracker;
        }
    }

    static void destroyNetworks() {
        if (nativeAd != null) {
            NativeAdNetwork network = nativeAd;
        }
        if (banner != null) {
            BannerNetwork network = banner;
        }
        if (interstitial != null) {
            InterstitialNetwork network = interstitial;
        }
        if (leadBolt != null) {
            LeadBoltNetwork network = leadBolt;
        }
        if (video != null) {
            VideoNetwork network = video;
        }
        if (adLoader != null) {
            AdLoader loader = adLoader;
        }
        if (adTracker != null) {
            AdTracker tracker = adTracker;
        }
    }

    @Override
    public final void onAdLoaded() {
        // A successful load sets fallbackIndex back to 0, so the next failure scans from index 1
        // again.
        fallbackIndex = 0;
    }

    @Override
    public final void onAdFailed(View parent) {
        // A null parent leaves fallbackIndex untouched and picks no network.
        if (parent != null) {
            AdNetwork network = null;
            // fallbackIndex is advanced before the scan, so two failures with no load between them
            // start the scan at 1 and then at 2.
            int index = fallbackIndex + 1;
            fallbackIndex = index;
            // Walk the fallback order until a network is chosen or the list is exhausted
            while (true) {
                // From a start of 1, the loop steps through 1 to 7 and stops when index reaches 8.
                if (index > maxIndex) {
                    break;
                } else if (leadBoltEnabled && index == -1) {
                    // The LeadBolt network is created on its first pick and kept in the static
                    // field for later failures.
                    if (leadBolt == null) {
                        leadBolt = new LeadBoltNetwork();
                    }
                    network = leadBolt;
                    break;
                } else {
                    index++;
                }
            }
            // The picked network gets this manager as its listener and is flagged as a fallback
            // before any attach.
            if (network != null) {
                network.listener = this;
                network.isFallback = true;
            }
            if (network != null) {
                View adView = ViewAdapter.findAdView(parent, network.getAdViewId());
                // If the parent holds no view with that id, the network stays unattached.
                if (adView != null) {
                    network.attachAdView(adView);
                }
            }
        }
    }
}
