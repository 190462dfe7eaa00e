/*
 * Wraps the Chartboost SDK in one shared instance. setupAd creates that instance, subscribes it to
 * the activity's lifecycle signals and starts a Chartboost session using keys from AppKeys. Static
 * methods then cache interstitials for up to five named locations and show them, falling back to
 * the default interstitial when a name or index is not registered. Except for setupAd, each public
 * static method first checks that the instance and SDK handle exist, and only logs an error or
 * warning if setup has not run. The instance also acts as the SDK delegate: it allows
 * interstitials, turns off the more-apps feature and re-caches an ad after each dismissal.
 */
package com.selverel.libs.ads;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.utils.AppKeys;

import java.util.ArrayList;

public class ChartBoostUtils implements SignalManager.SignalListener, ChartboostDelegate {

    private static final String TAG = "ChartBoostUtils";

    /**
     * Created lazily by setupAd. The static methods read all their state through it, so they have
     * no effect until it exists.
     */
    private static ChartBoostUtils mSelf;

    private static final int MAX_NUM_LOCATION = 5;
    /**
     * Keeps registration order, because showAd(int) indexes into this list; index 0 is the first
     * name that was registered.
     */
    private ArrayList<String> mAdLocations;
    private Chartboost mChartBoost;

    public ChartBoostUtils() {
        super();
        mAdLocations = new ArrayList<String>();
    }

    public static void setupAd(SignalActivity act) {
        // Repeated calls reuse the same instance, so setupAd_ runs on it again and registers it
        // for signals again.
        if (mSelf == null) mSelf = new ChartBoostUtils();
        mSelf.setupAd_(act);
    }

    public void setupAd_(SignalActivity act) {

        SignalManager sm = act.getSignals();
        // Lifecycle signals from the activity then reach onSignal, which forwards start, stop and
        // destroy to the SDK.
        sm.registerAll(this);

        mChartBoost = Chartboost.sharedChartboost();
        mChartBoost.onCreate(act,
                AppKeys.getShared().chartboostId,
                AppKeys.getShared().chartboostSignature,
                this);
        mChartBoost.setImpressionsUseActivities(true);
        mChartBoost.startSession();
    }

    public static boolean registerLocation(String locationName) {
        boolean didSucceed = false;
        if (mSelf != null && mSelf.mChartBoost != null) {
            // Example: with five names already stored, a sixth call logs a warning and returns
            // false without caching anything.
            if (mSelf.mAdLocations.size() == MAX_NUM_LOCATION) {
                Log.w(TAG, "Maximum number of locations reached.  Cannot add more.");
            } else {
                // A duplicate name is rejected and returns false, so the same location is never
                // cached twice or given a second index.
                if (mSelf.mAdLocations.contains(locationName)) {
                    Log.d(TAG, "Already contain location name: " + locationName);
                } else {
                    mSelf.mAdLocations.add(locationName);
                    // Prefetches the ad so that a later showAd for this name has one ready to
                    // display.
                    mSelf.mChartBoost.cacheInterstitial(locationName);
                    didSucceed = true;
                }
            }

        } else {
            Log.e(TAG, "ChartBoost not setup.  Did you call setupAd()?");
        }
        return didSucceed;
    }

    public static boolean tryOnBackPressed() {
        boolean handled = false;
        if (mSelf != null && mSelf.mChartBoost != null) {
            // Passes back the SDK's answer; the caller should run its own back handling only when
            // this returns false.
            handled = mSelf.mChartBoost.onBackPressed();
        } else {
            Log.w(TAG, "ChartBoost not setup.  Did you call setupAd()?");
        }
        return handled;
    }

    public static void showAd() {
        if (mSelf != null && mSelf.mChartBoost != null) {
            mSelf.mChartBoost.showInterstitial();
            Log.d(TAG, "showAd() called");
        } else {
            Log.e(TAG, "ChartBoost not setup.  Did you call setupAd()?");
        }
    }

    public static void showAd(int index) {
        if (mSelf != null && mSelf.mChartBoost != null) {
            // An index at or past the list size falls back to the default interstitial. For
            // example, with two locations registered, index 2 shows the default ad.
            if (index < mSelf.mAdLocations.size()) {
                mSelf.mChartBoost.showInterstitial(mSelf.mAdLocations.get(index));
            } else {
                showAd();
            }
            Log.d(TAG, "showAd(index) called");
        } else {
            Log.e(TAG, "ChartBoost not setup.  Did you call setupAd()?");
        }
    }

    public static void showAd(String locationName) {
        if (mSelf != null && mSelf.mChartBoost != null) {
            // A name that was never registered is not passed to the SDK; the default interstitial
            // is shown instead.
            if (containsAdLocation(locationName)) {
                mSelf.mChartBoost.showInterstitial(locationName);
            } else {
                showAd();
            }
            Log.d(TAG, "showAd(location) called");
        } else {
            Log.e(TAG, "ChartBoost not setup.  Did you call setupAd()?");
        }
    }

    private static boolean containsAdLocation(String name) {
        boolean contains = false;
        // Uses the same equals test as List.contains. It reads mSelf without a null check, so
        // callers must check mSelf first.
        for (String locationName : mSelf.mAdLocations) {
            if (locationName.equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    // - SignalListener methods

    @Override
    public void onSignal(Object signaler, Comparable<?> signalId, Object[] data) {

        Activity act;

        // If the signaler is not an Activity, the cast throws ClassCastException, which is caught
        // here so the signal is ignored with a warning.
        try {
            act = (Activity) signaler;
        } catch (Exception e) {
            Log.w(TAG, "onSignal signaler was not an Activity object.");
            return;
        }

        if (mChartBoost != null) {
            // Signal ids are compared as strings, and any id other than these three is ignored.
            if (signalId.equals("onStart")) {
                mChartBoost.onStart(act);
            } else if (signalId.equals("onStop")) {
                mChartBoost.onStop(act);
            } else if (signalId.equals("onDestroy")) {
                mChartBoost.onDestroy(act);
            }
        }
    }

    // - ChartboostDelegate methods

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        // Interstitials are always allowed to be shown.
        return true;
    }

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
        return false;
    }

    /**
     * More-apps is turned off for both requesting and displaying, so the more-apps callbacks below
     * are left empty.
     */
    @Override
    public boolean shouldDisplayMoreApps() {
        return false;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    @Override
    public boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }

    @Override
    public boolean shouldRequestMoreApps() {
        return false;
    }

    // - ChartboostDelegate callbacks

    @Override
    public void didCacheInterstitial(String location) {
        Log.d(TAG, "Cached interstitial for location: " + location);
    }

    @Override
    public void didClickInterstitial(String location) {
    }

    @Override
    public void didCloseInterstitial(String location) {
    }

    @Override
    public void didDismissInterstitial(String location) {
        // Re-cache the ad for a registered location, otherwise the default one
        if (mAdLocations.contains(location)) {
            mChartBoost.cacheInterstitial(location);
        } else {
            // A dismissal at an unregistered location refills the default interstitial cache.
            mChartBoost.cacheInterstitial();
        }
    }

    @Override
    public void didCacheMoreApps() {

    }

    @Override
    public void didShowMoreApps() {

    }

    @Override
    public void didFailToLoadMoreApps() {

    }

    @Override
    public void didDismissMoreApps() {

    }

    @Override
    public void didCloseMoreApps() {

    }

    @Override
    public void didClickMoreApps() {

    }

    @Override
    public void didFailToLoadInterstitial(String location) {
        Log.d(TAG, "Failed to Load Interstitial for location: " + location);
    }

    @Override
    public void didShowInterstitial(String location) {
        Log.d(TAG, "Showed Interstitial for location: " + location);
    }
}
