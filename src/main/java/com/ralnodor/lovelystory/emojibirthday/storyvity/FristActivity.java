/*
 * Shows a menu of sticker categories. Each tapped category opens a detail screen with one sticker
 * pack, picked by a fixed index into storyPacks. StoryLoader reads those packs from the app's own
 * content provider on a background thread and hands the list back on the main thread. Until it
 * does, or when it fails, storyPacks is empty or null and taps do nothing. An interstitial ad is
 * loaded at start, shown after a category screen is launched if it is ready, and reloaded each
 * time it closes. A native banner ad is requested only when StickerConstants.isSocialAppInstalled
 * returns true. onDestroy releases that ad and cancels the loader.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.StoryLovelyProvider;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerProviderHelper;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FristActivity extends AppCompatActivity implements View.OnClickListener{

    public InterstitialAd interstitialAd;

    /**
     * Starts empty and is replaced as a whole by StoryLoader.onPostExecute. On any load failure
     * the loader delivers null, so this field can become null and every reader must check for both
     * null and empty.
     */
    private ArrayList<StoryListSti> storyPacks = new ArrayList<>();
    private StoryLoader storyLoader;
    private ImageView loveImage, bannerImage;

    LinearLayout nativeBannerView;
    NativeAdLayout adLayout;
    NativeBannerAd nativeBannerAd;
    /**
     * One field reused by every case of onClick, so it only ever holds the intent built for the
     * most recent tap.
     */
    private Intent launchIntent;

    @Override
    public void onClick(View v) {
        // Each case maps a view id to a fixed index into storyPacks and, for the detail screen, a
        // type string. For example, story_birthday sends pack 1 with type "birthday". The indices
        // depend on the order in which StickerProviderHelper.parseStickerPacks returns packs from
        // the provider cursor.
        switch (v.getId()) {

            case R.id.birthday_sticker:
                // Ignores taps made before StoryLoader has delivered its list, and taps after it
                // delivered null on failure.
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                // birthday_sticker is the only case that opens lyAddActivity, and the only one
                // that passes no sticker type extra.
                launchIntent = new Intent(FristActivity.this, lyAddActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(0));
                startActivity(launchIntent);
                // The interstitial is shown only if it has finished loading. Otherwise the tap
                // just opens the screen with no ad, and the pending load continues.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;

            case R.id.stroy_loveimg:
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                launchIntent = new Intent(FristActivity.this, VelyTailsActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                // Uses the highest index of any case, so the love tile needs the provider to
                // return at least eight packs.
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(7));
                launchIntent.putExtra(StickerConstants.stickerTypeKey, "love");
                startActivity(launchIntent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;

            case R.id.story_banner:
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                launchIntent = new Intent(FristActivity.this, VelyTailsActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(4));
                launchIntent.putExtra(StickerConstants.stickerTypeKey, "banner");
                startActivity(launchIntent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case R.id.story_heart:
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                launchIntent = new Intent(FristActivity.this, VelyTailsActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(6));
                launchIntent.putExtra(StickerConstants.stickerTypeKey, "heart");
                startActivity(launchIntent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case R.id.story_emoji:
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                launchIntent = new Intent(FristActivity.this, VelyTailsActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(3));
                launchIntent.putExtra(StickerConstants.stickerTypeKey, "emoji");
                startActivity(launchIntent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case R.id.story_birthday:
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                launchIntent = new Intent(FristActivity.this, VelyTailsActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(1));
                launchIntent.putExtra(StickerConstants.stickerTypeKey, "birthday");
                startActivity(launchIntent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case R.id.animals:
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                launchIntent = new Intent(FristActivity.this, VelyTailsActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(2));
                launchIntent.putExtra(StickerConstants.stickerTypeKey, "animals");
                startActivity(launchIntent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
            case R.id.cute_girl:
                if (storyPacks == null || storyPacks.isEmpty()) {
                    return;
                }
                launchIntent = new Intent(FristActivity.this, VelyTailsActivity.class);
                launchIntent.putExtra(StickerConstants.showUpButtonKey, false);
                launchIntent.putExtra(StickerConstants.stickerPackKey, storyPacks.get(5));
                launchIntent.putExtra(StickerConstants.stickerTypeKey, "girl");
                startActivity(launchIntent);
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frist);

        // Loading starts at once, before any views are wired. Its result arrives later through
        // onPostExecute, so nothing in onCreate can rely on storyPacks being filled.
        storyLoader = new StoryLoader(this);
        storyLoader.execute();

        try {
            // When the check returns false, only an analytics event is logged and no native banner
            // is ever requested for this screen.
            if (!StickerConstants.isSocialAppInstalled(FristActivity.this)) {
                StickerConstants.logAdEvent(FristActivity.this, StickerConstants.isFlagKey, "face", "book");
            } else {
                // Kept in a field so onAdLoaded can match the callback's ad against it and
                // onDestroy can release it.
                nativeBannerAd = new NativeBannerAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d("ppppppp", "===nb=======" + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Drops callbacks for any ad object other than the one this activity
                        // currently holds, including after the field has been set to null.
                        if (nativeBannerAd == null || nativeBannerAd != ad) {
                            return;
                        }

                        inflateAd(nativeBannerAd);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // A click on the native banner is logged as "left", and an impression as
                        // "show". The interstitial logs the same two verbs under its own placement
                        // key.
                        StickerConstants.logAdEvent(FristActivity.this, StickerConstants.fbNabanPlacement, "frist", "left");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        StickerConstants.logAdEvent(FristActivity.this, StickerConstants.fbNabanPlacement, "frist", "show");

                    }
                };

                // Loading is asynchronous; the view is built only later, from onAdLoaded through
                // inflateAd.
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
}
        } catch (Exception e) {
        }

        // Requested on every launch of this screen, whichever branch the native banner check took.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // onAdOpened and onAdLeftApplication are the only interstitial callbacks that log
                // events; the others just call the base class.
                StickerConstants.logAdEvent(FristActivity.this, StickerConstants.adxInterPlacement, "frist", "show");

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                StickerConstants.logAdEvent(FristActivity.this, StickerConstants.adxInterPlacement, "frist", "left");

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Each close starts a fresh load, so a later category tap can show another
                // interstitial once that load completes.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
        interstitialAd.loadAd(adRequest);

        loveImage = findViewById(R.id.stroy_loveimg);
        bannerImage = findViewById(R.id.stroy_bannerimg);


        // With DiskCacheStrategy.ALL, Glide keeps both the decoded source and the transformed
        // image on disk, so later launches can skip decoding these drawables.
        Glide.with(this).load(R.drawable.romantic_love).diskCacheStrategy(DiskCacheStrategy.ALL).into(loveImage);
        Glide.with(this).load(R.drawable.banner).diskCacheStrategy(DiskCacheStrategy.ALL).into(bannerImage);

        // bannerImage only receives the picture; the banner category is opened through the
        // story_banner view registered here.
        findViewById(R.id.story_banner).setOnClickListener(this);
        findViewById(R.id.story_heart).setOnClickListener(this);
        findViewById(R.id.story_emoji).setOnClickListener(this);
        findViewById(R.id.story_birthday).setOnClickListener(this);
        findViewById(R.id.birthday_sticker).setOnClickListener(this);
        findViewById(R.id.animals).setOnClickListener(this);
        findViewById(R.id.cute_girl).setOnClickListener(this);
        // loveImage serves as both the Glide target and the clickable view for the "love" case (id
        // stroy_loveimg).
        loveImage.setOnClickListener(this);

    }

    /**
     * Builds the native banner UI from ad metadata inside main_natban and registers it for clicks.
     * It returns without touching the layout if the ad is missing, not loaded, or invalidated.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        if (nativeBannerAd == null || !nativeBannerAd.isAdLoaded() || nativeBannerAd.isAdInvalidated()) {
            return;
        }
        // Clears any earlier view registration before the ad is bound to the newly inflated views.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.

        adLayout = findViewById(R.id.main_natban);

        LayoutInflater inflater = LayoutInflater.from(FristActivity.this);
        // Inflate the Ad view.
        nativeBannerView = (LinearLayout) inflater.inflate(R.layout.stroy_native_ban, adLayout, false);
        // The view is inflated with attachToRoot false and then added explicitly, so it takes the
        // container's layout params without being attached twice.
        adLayout.addView(nativeBannerView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = nativeBannerView.findViewById(R.id.ad_choices_container);
        // The options view is tied to this ad and to the outer adLayout. Any earlier content of
        // its container is removed so exactly one options view sits at position 0.
        AdOptionsView adOptionsView = new AdOptionsView(FristActivity.this, nativeBannerAd, adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeBannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the row when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the title, icon and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdIconView);
        // The button is only made clickable when the ad has a call to action, matching its
        // visibility above.
        if (nativeBannerAd.hasCallToAction()) {
            clickableViews.add(nativeAdCallToAction);
        }
        // The whole banner view is registered, with the icon view passed as the ad's icon; only
        // the views in clickableViews respond to taps.
        nativeBannerAd.registerViewForInteraction(
                nativeBannerView,
                nativeAdIconView,
                clickableViews);
    }

    @Override
    public void onDestroy() {
        // Unregisters the views before destroying the ad, so the ad no longer refers to this
        // activity's layout.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
        }
        super.onDestroy();
        // Cancelling stops onPostExecute from running, so a load that finishes after destruction
        // never writes storyPacks.
        if (storyLoader != null && !storyLoader.isCancelled()) {
            storyLoader.cancel(true);
        }
    }


    /**
     * Static, and holds the activity only through a WeakReference, so a pending load does not keep
     * a finished activity in memory.
     */
    final static class StoryLoader extends AsyncTask<Object, Object, Object> {
        private WeakReference<FristActivity> activityRef;

        StoryLoader(FristActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        protected Object doInBackground(Object... params) {
            return loadStoryPacks();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The pair's first value is an error message and its second the pack list. Only the
            // list is used, and it is null whenever the message is set.
            Pair<String, ArrayList<StoryListSti>> messageAndPacks = (Pair<String, ArrayList<StoryListSti>>) result;
            FristActivity activity = activityRef.get();
            // The activity may have been collected while loading ran; in that case the result is
            // dropped.
            if (activity != null) {
                activity.storyPacks = messageAndPacks.second;
            }
        }

        private Pair<String, ArrayList<StoryListSti>> loadStoryPacks() {
            try {
                // Read once on the background thread; if the activity is already gone, the load is
                // skipped with an error message.
                Context context = activityRef.get();
                if (context == null) {
                    return new Pair<>("could not fetch sticker packs", null);
                }
                Cursor cursor = context.getContentResolver().query(StoryLovelyProvider.AUTHORITY_URI, null, null, null, null);
                HashSet<String> identifiers = new HashSet<>();
                ArrayList<StoryListSti> packs = StickerProviderHelper.parseStickerPacks(cursor);
                for (StoryListSti storyPack : packs) {
                    if (!identifiers.contains(storyPack.identifier)) {
                        identifiers.add(storyPack.identifier);
                    }
                }
                for (StoryListSti storyPack : packs) {
                    // Every pack gets its sticker files loaded here, on the background thread, so
                    // onClick later passes fully filled packs in the intent.
                    storyPack.setStickers(StickerProviderHelper.loadStickerFiles(context, storyPack));
                }
                // An empty result is reported as an error with a null list, which leaves
                // storyPacks null rather than empty.
                if (packs.size() == 0) {
                    return new Pair<>("could not find any packs", null);
                }
                return new Pair<>(null, packs);
            } catch (Exception e) {
                // Any exception from the query or parsing becomes a message-only result, so
                // failures reach onPostExecute as a null list instead of crashing the task.
                return new Pair<>(e.getMessage(), null);
            }
        }
    }
}
