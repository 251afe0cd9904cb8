/*
 * Asks an external app to add one of this app's sticker packs. The request names the pack by
 * identifier and name, along with the authority of the content provider that serves it. It is sent
 * to one package with request code 200, and only results for that code are examined.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;

public class PaierActivity extends AppCompatActivity {
    @NonNull
    static Intent createStickerPackIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(StickerConstants.packIdKey, identifier);
        // This authority must match the content provider the packs are served from, so the
        // receiving app can read them.
        intent.putExtra(StickerConstants.packAuthorityKey, "com.ralnodor.lovelystory.emojibirthday.StoryLovelyProvider");
        intent.putExtra(StickerConstants.packNameKey, stickerPackName);
        return intent;
    }

    final void sendToWhatsApp(String identifier, String stickerPackName, String whatsAppPackageName) {
        Intent stickerPackIntent = createStickerPackIntent(identifier, stickerPackName);
        // Setting the package restricts delivery to the named app instead of letting the system
        // pick a handler.
        stickerPackIntent.setPackage(whatsAppPackageName);
        try {
            // If no activity in that package handles the action, the exception is caught and the
            // request ends silently.
            startActivityForResult(stickerPackIntent, 200);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // A cancelled result may carry a validation_error extra in its data, which is read
            // only when data is present.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    data.getStringExtra("validation_error");
                }
            }
        }
    }
}
