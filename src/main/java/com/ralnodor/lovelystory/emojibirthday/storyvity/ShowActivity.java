/*
 * Shows one sticker image from a pack and lets the user share it to one of two apps, with a native
 * banner ad above it. onCreate reads the pack and the index from the intent, loads the image with
 * Glide from the sticker asset URI, and wires the two share buttons. Each button checks
 * write-storage permission first. If the permission is missing, the button records its target in
 * shareToWhatsapp and requests it, and onRequestPermissionsResult resumes the share. A share
 * copies the asset to external app storage with copyAssetToExternal and hands the file to
 * shareImage, which sends it through a FileProvider URI in a chooser.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerProviderHelper;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShowActivity extends AppCompatActivity {
    /**
     * Only write access to external storage is needed; the same array is passed to both the check
     * and the request.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ImageView whatsappButton;
    private ImageView messengerButton;
    private StoryListSti story;
    private int storyIndex;
    private ImageView pictureView;
    private String storyFolder;
    private String imageName;
    /**
     * Records which share button started a permission request, so the result callback can pick the
     * target package; it stays true until the second button is pressed without permission.
     */
    private boolean shareToWhatsapp = true;

    /**
     * Rebuilt on every shareImage call, so it only holds the text extra of the last share.
     */
    StringBuilder shareBuilder;

    /**
     * Kept so onAdLoaded can confirm the callback is for this ad and onDestroy can release it; it
     * stays null when the ad block is skipped.
     */
    NativeBannerAd bannerAd;

    NativeAdLayout nativeAdLayout;
    LinearLayout adContentView;

    /**
     * Collects each permission not granted and returns true when none are missing. Below API 23
     * the check is skipped, so nothing is added and the result is true; an empty array also gives
     * true. Example: one permission on API 23 that is denied leaves one entry, and 1 <= 0 is
     * false.
     */
    public static boolean hasAllPermissions(String[] permissions, Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.size() <= 0;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19 the status bar is made translucent, so the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_show);

        // Any exception thrown while creating or loading the ad is caught and ignored, so the
        // image and buttons below are still set up.
        try {
            // The banner is only created when StickerConstants.isSocialAppInstalled returns true;
            // otherwise bannerAd stays null.
            if (StickerConstants.isSocialAppInstalled(this)) {
                bannerAd = new NativeBannerAd(this, "YOUR_PLACEMENT_ID");
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public final void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public final void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {
                        // Ignores a load callback for any ad other than the one held in bannerAd.
                        if (bannerAd == null || bannerAd != ad) {
                            return;
                        }
                        NativeBannerAd nativeBannerAd = bannerAd;
                        // The ad is rendered only when it is loaded and not invalidated.
                        if (nativeBannerAd == null || !(nativeBannerAd.isAdLoaded() && !nativeBannerAd.isAdInvalidated())) {
                            return;
                        }
                        // Clears any earlier view registration before the ad is bound to the newly
                        // inflated layout.
                        nativeBannerAd.unregisterView();
                        nativeAdLayout = findViewById(R.id.pic_natban);
                        // Inflated with attachToRoot false and then added explicitly, so each
                        // successful load appends one ad view to pic_natban.
                        adContentView = (LinearLayout) LayoutInflater.from(ShowActivity.this).inflate(R.layout.stroy_native_ban, nativeAdLayout, false);
                        nativeAdLayout.addView(adContentView);
                        RelativeLayout adChoicesContainer = adContentView.findViewById(R.id.ad_choices_container);
                        AdOptionsView adOptionsView = new AdOptionsView(ShowActivity.this, nativeBannerAd, nativeAdLayout);
                        // The choices container is emptied first, so a single AdOptionsView sits
                        // at index 0.
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        TextView nativeAdTitle = adContentView.findViewById(R.id.native_ad_title);
                        TextView nativeAdSocialContext = adContentView.findViewById(R.id.native_ad_social_context);
                        TextView sponsoredLabel = adContentView.findViewById(R.id.native_ad_sponsored_label);

                        MediaView nativeAdIconView = adContentView.findViewById(R.id.native_icon_view);
                        Button nativeAdCallToAction = adContentView.findViewById(R.id.native_ad_call_to_action);
                        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                        // INVISIBLE rather than GONE keeps the button's space in the layout when
                        // the ad has no call to action.
                        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                        // Title and icon are always clickable; the button is added only when there
                        // is a call to action, matching its visibility above.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdIconView);
                        if (nativeBannerAd.hasCallToAction()) {
                            clickableViews.add(nativeAdCallToAction);
                        }
                        nativeBannerAd.registerViewForInteraction(adContentView, nativeAdIconView, clickableViews);
                    }

                    @Override
                    public final void onAdClicked(Ad ad) {
                        // Clicks and impressions are logged under the same placement and screen
                        // key, differing only in the last argument.
                        StickerConstants.logAdEvent(ShowActivity.this,StickerConstants.fbNabanPlacement, "pic", "left");
                    }

                    @Override
                    public final void onLoggingImpression(Ad ad) {
                        StickerConstants.logAdEvent(ShowActivity.this,StickerConstants.fbNabanPlacement, "pic", "show");
                    }
                };
                // The listener is attached through the load config, so results arrive only through
                // the callbacks above.
                bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

            }
        }catch (Exception f){
            
        }


        // The pack extra must be present, and the index (0 by default) must be within its sticker
        // list, because both are dereferenced below without checks.
        story = getIntent().getParcelableExtra(StickerConstants.stickerPackKey);
        storyIndex = getIntent().getIntExtra(StickerConstants.stickerPositionKey, 0);
        whatsappButton = findViewById(R.id.pic_whatapp);
        messengerButton = findViewById(R.id.pic_messenger);
        pictureView = findViewById(R.id.pic_view);

        // Folder and file name are kept for the share handlers and the permission callback, which
        // rebuild the asset path from them.
        storyFolder = story.identifier;
        imageName = story.stickers.get(storyIndex).fileName;

        // DiskCacheStrategy.ALL lets Glide cache both the source data and the transformed image.
        Glide.with(this)
                .load(StickerProviderHelper.buildStickerAssetUri(story.identifier, story.stickers.get(storyIndex).fileName))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(pictureView);

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Below API 23 the check is skipped and the share goes straight ahead. Otherwise,
                // a missing permission sets the target and requests with code 301, and the share
                // then runs from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAllPermissions(storagePermissions, ShowActivity.this)) {
                    shareToWhatsapp = true;
                    ActivityCompat.requestPermissions(ShowActivity.this, storagePermissions, 301);
                    return;
                }
                // If the copy fails it returns null, and shareImage then does nothing.
                shareImage(StickerConstants.whatsAppPackage, copyAssetToExternal(ShowActivity.this, storyFolder, imageName));
            }
        });
        messengerButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAllPermissions(storagePermissions, ShowActivity.this)) {
                    // false marks StickerConstants.messengerPackage as the target for the result
                    // callback.
                    shareToWhatsapp = false;
                    ActivityCompat.requestPermissions(ShowActivity.this, storagePermissions, 301);
                    return;
                }
                shareImage(StickerConstants.messengerPackage, copyAssetToExternal(ShowActivity.this, storyFolder, imageName));
            }
        });

        findViewById(R.id.pic_back).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The ad view is unregistered and the ad destroyed before the activity is torn down;
        // nothing happens when no ad was created.
        NativeBannerAd nativeBannerAd = bannerAd;
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shares only when every result is PERMISSION_GRANTED; the first denial returns without
     * sharing. requestCode is not checked. An empty result array passes the loop and shares.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int i = 0;
        while (i < permissions.length) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                i++;
            } else {
                return;
            }
        }

        // The asset is copied again after the grant, and shareToWhatsapp picks the package chosen
        // by the button that asked.
        File f = copyAssetToExternal(this, storyFolder, imageName);
        shareImage(shareToWhatsapp ? StickerConstants.whatsAppPackage : StickerConstants.messengerPackage, f);
    }

    // Copies an asset image into the app's external files folder so it can be shared.
    // Returns null, and leaves no partial file, when the copy fails.
    public static File copyAssetToExternal(Context context, String packName, String name) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream in = null;
        FileOutputStream out = null;

        // The asset path is packName/name inside the app's assets.
        try {
            in = assetManager.open(packName + "/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Destination is the external files dir, then a folder named after the app name string,
        // then packName, then the file name.
        String path = String.valueOf(context.getExternalFilesDir(null));
        String appName = context.getString(R.string.app_name);
        File file = new File(path + "/" + appName + "/" + packName);
        // mkdirs creates every missing parent in one call; its result is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, name);
        // An existing file is kept here; opening the FileOutputStream below truncates it, so the
        // copy overwrites earlier content.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            int read;
            // Copies in 1024-byte chunks and writes only the bytes read. A 2500-byte asset takes
            // reads of 1024, 1024 and 452 before read returns -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            // Both streams are closed whether or not the copy succeeded; an IOException while
            // closing is ignored and does not change the returned value.
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return file;
    }

    private void shareImage(String packageName, File imageFile) {
        // A null file, as returned by a failed copy, ends the share without any message.
        if (imageFile == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // An empty package leaves the intent unrestricted, so the chooser may list any app that
        // accepts images.
        if (!packageName.equals("")) {
            shareIntent.setPackage(packageName);
        }

        // The text extra is a store details URL built from this app's package name.
        shareBuilder = new StringBuilder();
        shareBuilder.append("https://play.google.com/store/apps/details?id=");
        shareBuilder.append(getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBuilder.toString());
        shareIntent.setType("image/*");
        // getUriForFile uses the authority "<package>.provider" and throws
        // IllegalArgumentException if the file is not under a path configured for that provider.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShowActivity.this,
                getPackageName() + ".provider", imageFile));
        // Wrapped in a chooser titled "send..."; when setPackage was applied, only activities of
        // that package are offered.
        startActivity(Intent.createChooser(shareIntent, "send..."));
    }


}
