/*
 * Shows one sticker pack, received as a StoryListSti intent extra, as a grid with an add button,
 * an already-added view and, when StickerConstants.isSocialAppInstalled reports true, a native
 * banner ad. onCreate wires the grid, whose span count is recomputed from the list width on
 * layout, and the adapter, whose taps open ShowActivity at the tapped position. Each onResume
 * starts an AddStatusTask that checks the whitelist off the main thread and then shows either
 * addButton or alreadyAddedView, and onPause cancels that task. The add button picks between the
 * two app packages by their enabled and whitelisted state before sending or offering the pack.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerWhitelistChecker;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class lyAddActivity extends PaierActivity {
    /**
     * Starts at one span and is changed only by layoutListener.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView stickerList;
    private StoryAdapter adapter;
    /**
     * Last span count applied; it starts at 0, so the first layout that yields a nonzero count
     * updates the grid.
     */
    private int spanCount;
    private ImageView addButton;
    private View alreadyAddedView;
    private View divider;
    private StoryListSti storyList;
    /**
     * Replaced on every resume and cancelled in onPause.
     */
    private AddStatusTask loadTask;
    NativeBannerAd bannerAd;
    NativeAdLayout adContainer;
    LinearLayout nativeBannerView;

    // Adjusts the grid's span count to the list width
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            // Integer division of the list width by the image size: a 1080 px wide list with 240
            // px images gives 4 columns, and the leftover width stays unused.
            int spanCount = stickerList.getWidth() / stickerList.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.sticker_details_image_size);
            // Global layout fires often, so the grid is reset and rebound only when the count
            // actually changes.
            if (lyAddActivity.this.spanCount != spanCount) {
                layoutManager.setSpanCount(spanCount);
                lyAddActivity.this.spanCount = spanCount;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private void updateDivider(RecyclerView recyclerView) {
            // An offset above 0 means the list has moved away from its top, so the divider is
            // shown only then.
            boolean scrolled = recyclerView.computeVerticalScrollOffset() > 0;
            if (lyAddActivity.this.divider != null) {
                lyAddActivity.this.divider.setVisibility(scrolled ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Both callbacks update the divider, so it follows the scroll motion as well as each
            // change of scroll state.
            super.onScrollStateChanged(recyclerView, newState);
            updateDivider(recyclerView);
        }

        @Override
        public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDivider(recyclerView);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_lyadd);
        try {
            // The ad is requested only when this check passes, and any exception while setting it
            // up is caught below, so the screen still loads without an ad.
            if (StickerConstants.isSocialAppInstalled(this)) {
                bannerAd = new NativeBannerAd(this, "YOUR_PLACEMENT_ID");
                bannerAd.loadAd(
                        bannerAd.buildLoadAdConfig()
                                .withAdListener(new NativeAdListener() {
                                    @Override
                                    public void onMediaDownloaded(Ad ad) {

                                    }
                                    @Override
                                    public void onError(Ad ad, AdError adError) {

                                    }
                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        // Impressions and clicks are logged through
                                        // StickerConstants.logAdEvent with the same placement and
                                        // "stick" tag, differing only in the last argument.
                                        StickerConstants.logAdEvent( lyAddActivity.this, StickerConstants.fbNabanPlacement, "stick", "show");

                                    }
                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        StickerConstants.logAdEvent(lyAddActivity.this, StickerConstants.fbNabanPlacement, "stick", "left");

                                    }
                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        NativeBannerAd nativeBannerAd = bannerAd;
                                        // Acts only for the current bannerAd once it is loaded and
                                        // still valid; a stale or invalidated ad leaves the layout
                                        // untouched.
                                        if (nativeBannerAd != null && nativeBannerAd == ad && nativeBannerAd.isAdLoaded() &&
                                                !nativeBannerAd.isAdInvalidated()) {
                                            // Any earlier view binding is dropped before the ad is
                                            // bound to a freshly inflated layout.
                                            nativeBannerAd.unregisterView();
                                            adContainer = findViewById(R.id.sticker_natban);
                                            LayoutInflater inflater = LayoutInflater.from(lyAddActivity.this);
                                            // Inflated with attachToRoot false so the layout
                                            // params come from adContainer, and then added
                                            // explicitly on the next line.
                                            nativeBannerView = (LinearLayout) inflater.inflate(
                                                    R.layout.stroy_native_ban, adContainer, false);
                                            adContainer.addView(nativeBannerView);
                                            RelativeLayout relativeLayout =
                                                    nativeBannerView.findViewById(R.id.ad_choices_container);
                                            AdOptionsView adOptionsView = new AdOptionsView(lyAddActivity.this,
                                                    nativeBannerAd, adContainer);
                                            // The choices container is cleared first so only one
                                            // AdOptionsView sits at index 0.
                                            relativeLayout.removeAllViews();
                                            relativeLayout.addView(adOptionsView, 0);
                                            TextView nativeAdTitle = nativeBannerView.findViewById(R.id.native_ad_title);
                                            TextView nativeAdSocialContext =
                                                    nativeBannerView.findViewById(R.id.native_ad_social_context);
                                            TextView sponsoredLabel = nativeBannerView.findViewById(R.id.native_ad_sponsored_label);
                                            MediaView nativeAdIconView = nativeBannerView.findViewById(R.id.native_icon_view);
                                            Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.native_ad_call_to_action);
                                            nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                            // INVISIBLE rather than GONE keeps the button's space,
                                            // so the banner does not shift when the ad has no call
                                            // to action.
                                            nativeAdCallToAction.setVisibility(
                                                    nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                            nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                            nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                                            sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                                            // Title and icon are always clickable; the
                                            // call-to-action button joins them only when the ad
                                            // has one, matching its visibility above.
                                            List<View> clickableViews = new ArrayList<>();
                                            clickableViews.add(nativeAdTitle);
                                            clickableViews.add(nativeAdIconView);
                                            if (nativeBannerAd.hasCallToAction()) {
                                                clickableViews.add(nativeAdCallToAction);
                                            }
                                            // nativeAdIconView is passed as the icon view, so the
                                            // SDK renders the ad icon into it.
                                            nativeBannerAd.registerViewForInteraction(nativeBannerView,
                                                    nativeAdIconView, clickableViews);
                                        }
                                    }

                                }).build());
            }
        }
        catch (Exception e) {

        }

        // The pack read here is shared by the adapter, the click handlers and every AddStatusTask
        // run.
        storyList = getIntent().getParcelableExtra(StickerConstants.stickerPackKey);
        addButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedView = findViewById(R.id.already_added_text);
        // One span until layoutListener computes the real count from the measured width.
        layoutManager = new GridLayoutManager(this, 1);
            stickerList = findViewById(R.id.sticker_list);
            stickerList.setLayoutManager(layoutManager);
            // The layout listener sizes the columns and the scroll listener toggles the divider.
            stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            stickerList.addOnScrollListener(scrollListener);
            divider = findViewById(R.id.divider);

        if (adapter == null) {
            // The adapter gets the same image size resource that layoutListener divides by, so
            // cell size and column width agree.
            adapter = new StoryAdapter(getLayoutInflater(),
                    getResources().getDimensionPixelSize(R.dimen.sticker_details_image_size),
                    getResources().getDimensionPixelSize(R.dimen.sticker_details_image_padding), storyList);
            stickerList.setAdapter(this.adapter);
            // Tapping a sticker opens ShowActivity with the whole pack and the tapped position as
            // extras.
            adapter.itemClickListener = new StoryAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(int position) {
                    Intent intent = new Intent(lyAddActivity.this, ShowActivity.class);
                    intent.putExtra(StickerConstants.stickerPackKey, storyList);
                    intent.putExtra(StickerConstants.stickerPositionKey, position);
                    startActivity(intent);
                }
            };
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String identifier = storyList.identifier;
                String packName = storyList.name;
                try {
                    PackageManager pm= getPackageManager();

                    // The click does nothing when neither package is enabled; one enabled package
                    // is enough to continue.
                    if (!StickerWhitelistChecker.isPackageEnabled(StickerConstants.whatsAppPackage,
                            pm)) {
                        if (!StickerWhitelistChecker.isPackageEnabled(StickerConstants.whatsAppBusinessPackage, pm)) {
                            return;
                        }
                    }
                    // Both whitelist states are read for the pack identifier taken from storyList.
                    boolean whatsAppWhitelisted = StickerWhitelistChecker.isWhatsAppWhitelisted(lyAddActivity.this, identifier);
                    boolean isWhatsAppBusinessWhitelisted = StickerWhitelistChecker.isWhatsAppBusinessWhitelisted(lyAddActivity.this, identifier);
                    // When only one app has the pack it is sent to the other through
                    // sendToWhatsApp, and when both have it nothing happens; for example,
                    // whitelisted in the business app only means it goes to whatsAppPackage.
                    if (whatsAppWhitelisted || isWhatsAppBusinessWhitelisted) {
                        if (!whatsAppWhitelisted) {
                            sendToWhatsApp(identifier, packName, StickerConstants.whatsAppPackage);
                            return;
                        } else if (!isWhatsAppBusinessWhitelisted) {
                            sendToWhatsApp(identifier, packName, StickerConstants.whatsAppBusinessPackage);
                            return;
                        } else {
                            return;
                        }
                    }
                    // Reached only when neither app has the pack: the intent from
                    // createStickerPackIntent is offered through a chooser titled by
                    // funny_add_to_whatsapp, with request code 200.
                    Intent createStickerPackIntent = PaierActivity.createStickerPackIntent(identifier, packName);
                    try {
                        startActivityForResult(Intent.createChooser(
                                createStickerPackIntent, getString(
                                        R.string.funny_add_to_whatsapp)), 200);

                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                catch (Exception ignore){

                }
            }
        });
        // The back image just finishes this activity.
        findViewById(R.id.fanhui_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyAddActivity.this.finish();
            }
        });

        findViewById(R.id.pricy_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyPolicyUrl = "https://docs.example/privacy-policy";
                // Opens the policy page in whatever app handles ACTION_VIEW for that URI.
                if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                    Uri uri = Uri.parse(privacyPolicyUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        });
        alreadyAddedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PackageManager packageManager = lyAddActivity.this.getPackageManager();

                // Opens the app through its launcher intent only when whatsAppPackage is enabled;
                // the business package is not considered here.
                if (StickerWhitelistChecker.isPackageEnabled(StickerConstants.whatsAppPackage,
                        packageManager)) {
                    Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(StickerConstants.whatsAppPackage);
                    startActivity(launchIntentForPackage);
                }
            }
        });
    }
    /**
     * Checks whether the pack is whitelisted off the main thread and then toggles the add and
     * already-added views. It holds the activity through a WeakReference so a pending task does
     * not keep a finished activity in memory.
     */
    static final class AddStatusTask extends AsyncTask {
        private final WeakReference<lyAddActivity> activityRef;

        AddStatusTask(lyAddActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The cast works because onResume passes a StoryListSti[] as the whole varargs array,
            // so params is that array itself.
            StoryListSti sti = ((StoryListSti[]) params)[0];
            lyAddActivity activity = this.activityRef.get();
            // If the activity has been collected, FALSE is returned and onPostExecute then finds
            // no activity to update.
            if (activity == null) {
                return Boolean.FALSE;
            }
            return StickerWhitelistChecker.isWhitelisted(activity, sti.identifier);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread and is skipped by AsyncTask for a cancelled task; true hides
            // addButton and shows alreadyAddedView, false does the reverse.
            Boolean added = (Boolean) result;
            lyAddActivity activity = this.activityRef.get();
            if (activity != null) {
                if (added) {
                    activity.addButton.setVisibility(View.GONE);
                    activity.alreadyAddedView.setVisibility(View.VISIBLE);
                    return;
                }
                activity.addButton.setVisibility(View.VISIBLE);
                activity.alreadyAddedView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onDestroy() {
        // The ad's view binding is released and the ad destroyed before the activity is torn down.
        if (bannerAd != null) {
            bannerAd.unregisterView();
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AddStatusTask task = this.loadTask;
        // cancel(true) also interrupts the background thread and keeps onPostExecute from running,
        // so a paused screen is not updated.
        if (task != null && !task.isCancelled()) {
            this.loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AsyncTask can execute only once, so a fresh task runs on every resume and the status
        // is rechecked each time the screen returns, for example after the chooser closes.
        this.loadTask = new AddStatusTask(this);
        this.loadTask.execute(new StoryListSti[]{this.storyList});
    }
}
