/*
 * Binds the stickers of one StoryListSti into a RecyclerView, one square ImageView per sticker,
 * each loaded from its asset URI. The constructor fixes the cell size, the padding and the pack.
 * onCreateViewHolder applies the size and padding once per view, and onBindViewHolder sets the
 * image and forwards taps by position to itemClickListener.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerProviderHelper;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

public final class StoryAdapter extends RecyclerView.Adapter {
    /**
     * Must be set before a cell is tapped; the constructor does not set it.
     */
    OnItemClickListener itemClickListener;
    /**
     * Zero means no limit; the constructor always sets it to 0.
     */
    private final int maxCount;
    private final LayoutInflater inflater;
    private final int padding;
    @NonNull
    private final StoryListSti story;
    private final int stickerSize;


    @Override
    public final int getItemCount() {
        int size =story.stickers.size();
        // A positive maxCount caps the count: 10 stickers with maxCount 6 give 6. With 0, all
        // stickers are shown.
        return this.maxCount > 0 ? Math.min(size, this.maxCount) : size;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, final int pos) {
        ImageViewHolder holder = (ImageViewHolder) h;
        holder.stickerImage.setImageURI(StickerProviderHelper.buildStickerAssetUri(this.story.identifier, this.story.stickers.get(pos).fileName));
        // The listener captures the position passed at bind time, so a view that is rebound later
        // reports its new position.
        holder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(pos);
            }
        });
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = this.inflater.inflate(R.layout.stroy_layout, parent, false);
        ImageViewHolder holder = new ImageViewHolder(layout);
        // Width and height both take stickerSize, which makes a square cell; padding is applied
        // equally on all four sides.
        ViewGroup.LayoutParams layoutParams = holder.stickerImage.getLayoutParams();
        int size = this.stickerSize;
        layoutParams.width = size;
        layoutParams.height = size;
        holder.stickerImage.setLayoutParams(layoutParams);
        holder.stickerImage.setPadding(this.padding, this.padding, this.padding, this.padding);
        return holder;
    }


    final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;

         ImageViewHolder(View v) {
            super(v);
            this.stickerImage =  v.findViewById(R.id.sticker_add);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int pos);
    }


    public StoryAdapter(@NonNull LayoutInflater layoutInflater, int imageSize, int padding, @NonNull StoryListSti story) {
        this.stickerSize = imageSize;
        this.padding = padding;
        this.maxCount = 0;
        this.inflater = layoutInflater;
        this.story = story;
    }
}
