/*
 * Builds the sticker pack screen: a native ad set up through NativeAdManager, an interstitial, and
 * a three-column grid of the pack's stickers through StoryListAdapter. Tapping a cell opens
 * ShowActivity with the pack and the tapped position, then shows the interstitial if one has
 * loaded. The interstitial is reloaded after each close. finish asks NativeAdManager to load a
 * native ad when it reports no valid cached ads.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.StoryApp;
import com.ralnodor.lovelystory.emojibirthday.lovedata.NativeAdManager;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

/**
 * <p>This activity displays all the stickers inside a sticker pack in a grid.</p>
 */
public class VelyTailsActivity extends AppCompatActivity {
    private StoryListSti story;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private StoryListAdapter storyAdapter;
    private NativeAdLayout nativeAdContainer;

    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_velytails);

        nativeAdContainer=findViewById(R.id.emoji_native);

        // The application instance rather than this activity is passed, together with the type
        // extra from the intent, which is null if the extra is absent.
        NativeAdManager.getInstance().setupDefaultNative(StoryApp.instance,nativeAdContainer,getIntent().getStringExtra(StickerConstants.stickerTypeKey));

         // Loaded once here and again in onAdClosed, so a new ad is requested after each display
         // for the next tap.
         interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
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
                // Opening the ad and leaving the app are logged under the interstitial placement
                // with the screen key "gifdetail".
                StickerConstants.logAdEvent(VelyTailsActivity.this,StickerConstants.adxInterPlacement,"gifdetail","show");

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                StickerConstants.logAdEvent(VelyTailsActivity.this,StickerConstants.adxInterPlacement,"gifdetail","left");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The pack extra is passed unchanged to the adapter and, on each tap, on to ShowActivity.
        story = getIntent().getParcelableExtra(StickerConstants.stickerPackKey);
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView = findViewById(R.id.emoji_recy);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        storyAdapter =new StoryListAdapter(getLayoutInflater(), this, story);
        recyclerView.setAdapter(storyAdapter);

        storyAdapter.listener=new StoryListAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The detail screen is started before the interstitial check; when no ad has
                // loaded, the user goes straight there without one.
                Intent intent=new Intent(VelyTailsActivity.this,ShowActivity.class);
                intent.putExtra(StickerConstants.stickerPackKey,story);
                intent.putExtra(StickerConstants.stickerPositionKey,pos);
                startActivity(intent);
                if (interstitialAd!=null&& interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        };


        findViewById(R.id.emoji_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() on every call, including from the back button, and only starts
        // a load when the cache count is zero or less.
        if (NativeAdManager.getInstance().countValidCachedAds()<=0)
            NativeAdManager.getInstance().loadNativeAd(StoryApp.instance);
    }

    /**
     * Adds spacing to the left and bottom of each grid item.
     */
    public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * The value is in raw pixels, not dp, so the gap looks smaller on denser screens; top and
         * right offsets stay 0 because outRect is not changed there.
         */
        private int spacing = 40;

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;
        }
    }

}
