/*
 * Keeps a process-wide cache of preloaded Facebook Audience Network native ads and draws one into
 * a layout. loadNativeAd passes a series of throttles and requests an ad only while no valid one
 * is cached. Its listener pushes a loaded ad onto the front of the static cachedAds.
 * setupDefaultNative then takes the front entry, marks it consumed and binds it to an inflated
 * layout. Both methods call countValidCachedAds first, which drops entries older than 15 minutes
 * or already consumed. The throttle timestamps live on the instance, so they hold across calls
 * only when callers use the one from getInstance.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ralnodor.lovelystory.emojibirthday.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeAdManager {

    /**
     * Newest ad first, because onAdLoaded inserts at index 0 and setupDefaultNative reads index 0.
     * countValidCachedAds reassigns this field to a pruned list.
     */
    public static List<CachedNativeAd> cachedAds = new CopyOnWriteArrayList<CachedNativeAd>();

    private static NativeAdManager instance = null;

    private static String primaryPlacementId = "YOUR_PRIMARY_PLACEMENT_ID";

    private static String secondaryPlacementId = "YOUR_SECONDARY_PLACEMENT_ID";

    private static String emptyPlacementId = "";

    NativeAd nativeAd;

    public MediaView adMedia;

    /**
     * Shared and advanced only by onError: primary, then secondary, then empty. Once it is empty,
     * loadNativeAd returns early for the rest of the process.
     */
    private static String currentPlacementId = primaryPlacementId;

    public MediaView adCoverMedia;

    /**
     * Null until the first request, so the first call skips the 12-second gap check.
     */
    private static Long lastRequestTime;

    public LinearLayout adContainer;

    public TextView adTitle;

    public TextView adSocialContext;

    public TextView adBody;

    public TextView adSponsored;

    public Button adCallToAction;

    public AdOptionsView adChoices;

    /**
     * Both start at 0, so the current time minus 0 far exceeds the one-hour and ten-minute windows
     * and the first load is not blocked.
     */
    private long lastNoFillTime = 0;

    private long lastTooFrequentTime = 0;

    public static NativeAdManager getInstance() {

        if (instance == null) {

            instance = new NativeAdManager();
        }

        return instance;
    }

    /**
     * Returns the input unchanged when it is null or empty. Otherwise it returns a new list
     * without consumed entries, in the same order.
     */
    private static List<CachedNativeAd> filterUnconsumed(List<CachedNativeAd> cached) {

        if(cached != null && cached.size() > 0) {

            List<CachedNativeAd> res = new ArrayList<CachedNativeAd>();

            for (CachedNativeAd item : cached) {

                if (! item.consumed) {

                    res.add(item);
                }
            }

            cached = res;
        }

        return cached;
    }

    /**
     * Removes ads loaded more than 15 minutes ago, then removes consumed ones, and returns the
     * count left. For example, an ad loaded 16 minutes ago is dropped even if it was never shown.
     */
    public static int countValidCachedAds() {

        if(cachedAds != null && cachedAds.size() > 0) {

            List<CachedNativeAd> recentAds = new ArrayList<CachedNativeAd>();

            for (CachedNativeAd item : cachedAds) {

                // keep ads loaded within the last 15 minutes
                if (Math.abs(System.currentTimeMillis() - item.loadedAt) <= 900000L) {

                    recentAds.add(item);
                }
            }

            cachedAds = recentAds;
        }

        cachedAds = filterUnconsumed(cachedAds);

        return cachedAds.size();
    }

    /**
     * Requests an ad only when every guard passes and the cache holds no valid ad. Any exception
     * raised along the way is caught and ignored.
     */
    public final void loadNativeAd(Context context) {

        try {

            boolean hasSocialApp = StickerConstants.isSocialAppInstalled(context);

            if (!hasSocialApp) {

                return;
            }

            String currPlacementId = currentPlacementId;

            if(TextUtils.isEmpty(currPlacementId)) {

                return;
            }

            // Guards run in order, and each one ends the call: a request within the last 12
            // seconds, a too-frequent error within the last hour, or a no-fill error within the
            // last 10 minutes. For example, after a no-fill 5 minutes ago, 300000 ms is under
            // 600000, so nothing is requested.
            long currentTime = System.currentTimeMillis();

            if(lastRequestTime != null) {

                long loadDelayTime = Math.abs(currentTime - lastRequestTime);

                if(loadDelayTime <= 12000L) {

                    return;
                }
            }

            long tooFrequentDuration = Math.abs(currentTime - lastTooFrequentTime);

            if(tooFrequentDuration <= (60 * 60 * 1000)) {

                return;
            }

            long noFillDuration = Math.abs(currentTime - lastNoFillTime);

            if(noFillDuration <= (10 * 60 * 1000)) {

                return;
            }

            int numValidAds = countValidCachedAds();

            if(numValidAds <= 0) {

                // Set before loading, so the 12-second guard also covers the time the request is
                // in flight.
                lastRequestTime = System.currentTimeMillis();

                if (nativeAd != null) {

                    nativeAd.unregisterView();
                }
                nativeAd = new NativeAd(context, currPlacementId);

                nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {


                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                        Log.d("ppppppp", "==========" + adError.getErrorMessage());

                        if(adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {

                            lastTooFrequentTime = System.currentTimeMillis();
                        }
                        if(adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                            lastNoFillTime = System.currentTimeMillis();
                        }

                        // fall back to the next placement when the current one is rejected
                        if (adError.getErrorMessage().contains("#606") || adError.getErrorCode() == 1203) {

                            // An empty id matches neither branch and stays empty, which makes the
                            // TextUtils.isEmpty guard stop all later loads.
                            if(currentPlacementId.equals(primaryPlacementId)) {

                                currentPlacementId = secondaryPlacementId;
                            } else if(currentPlacementId.equals(secondaryPlacementId)) {

                                currentPlacementId = emptyPlacementId;
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(final Ad ad) {

                        // Ignores a callback from an ad that a later request has replaced, so only
                        // the latest requested ad is cached.
                        if (nativeAd == null || nativeAd != ad) {

                            return;
                        }

                        CachedNativeAd item = new CachedNativeAd();

                        item.nativeAd = nativeAd;

                        item.loadedAt = System.currentTimeMillis();

                        item.consumed = false;

                        cachedAds.add(0, item);

                        // Runs back through the same guards. With the ad just cached, the valid
                        // count is at least one, so this call does not start another request.
                        loadNativeAd(context);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {


                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {


                    }
                }).build());
            }

        } catch(Exception err) {


        }
    }

    /**
     * Shows the newest valid cached ad in container and marks it consumed; shows nothing when no
     * valid ad is cached. The ad's clicks and impressions are logged under type.
     */
    public void setupDefaultNative(Context context, NativeAdLayout container, String type) {

        if (countValidCachedAds() <= 0) {

            return;
        }

        CachedNativeAd item = cachedAds.get(0);

        // Marked before binding, so the next countValidCachedAds call drops it and the same ad is
        // not shown twice.
        item.consumed = true;

        NativeAd ad = item.nativeAd;

        // Detaches the ad from any views it was registered with before it is bound to the new
        // layout.
        ad.unregisterView();

        // Inflated without attaching, then the container is cleared and given only this layout, so
        // repeated calls do not stack ads.
        adContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, container, false);

        container.removeAllViews();

        container.addView(adContainer);

        adTitle = adContainer.findViewById(R.id.native_ad_title);
        adSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        adBody = adContainer.findViewById(R.id.native_ad_body);
        adSponsored = adContainer.findViewById(R.id.native_ad_sponsored_label);
        adCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);
        adMedia = adContainer.findViewById(R.id.native_icon_view);
        adCoverMedia = adContainer.findViewById(R.id.native_ad_media);

        adChoices = new AdOptionsView(context, ad, container);
        RelativeLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoices, 0);

        adTitle.setText(ad.getAdvertiserName());
        adSocialContext.setText(ad.getAdSocialContext());
        adBody.setText(ad.getAdBodyText());
        adSponsored.setText(ad.getSponsoredTranslation());
        adCallToAction.setText(ad.getAdCallToAction());
        adCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(adMedia);
        clickableViews.add(adCoverMedia);
        if (ad.hasCallToAction()) {
            clickableViews.add(adCallToAction);
        }

        // Replaces the load listener, so clicks and impressions of this shown ad are logged under
        // type.
        ad.setAdListener(new NativeAdLogListener(this, context, type));
        // The cover media is the main media view and the icon view is the ad icon. Only the listed
        // views respond to clicks.
        ad.registerViewForInteraction(adContainer, adCoverMedia, adMedia, clickableViews);
    }
}
