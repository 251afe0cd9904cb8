/*
 * Shows each sticker of a StoryListSti as an image, loaded by Glide from a URI that
 * StickerProviderHelper builds from the pack identifier and the sticker's file name. The item
 * count is the sticker list size, capped by itemLimit when that is positive. Tapping an image
 * reports its adapter position to listener, which is read at click time and so needs to be set
 * before the first tap.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerProviderHelper;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

public final class StoryListAdapter
        extends RecyclerView.Adapter {
    /**
     * Receives the position of each tapped image and is looked up on every click rather than
     * captured at bind time.
     */
    OnStickerClickListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    // 0 means no limit on the number of shown items
    private final int itemLimit = 0;
    @NonNull
    private final StoryListSti storyList;

    public StoryListAdapter(@NonNull LayoutInflater layoutInflater, Context context, @NonNull StoryListSti stickerPack) {
        this.inflater = layoutInflater;
        this.context = context;
        this.storyList = stickerPack;
    }
    @Override
    public final int getItemCount() {
        // For 12 stickers a limit of 0 returns 12, while a limit of 8 would return 8.
        int size = this.storyList.stickers.size();
        int limit = this.itemLimit;

        if (limit > 0) {
            return Math.min(size, limit);
        }
        return size;
    }
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        StoryViewHolder holder = (StoryViewHolder) viewHolder;
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so scrolling
        // back to a sticker avoids reloading it.
        Glide.with(this.context).load(
                StickerProviderHelper.buildStickerAssetUri(
                        this.storyList.identifier,
                        this.storyList.stickers.get(position).fileName
                ))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        // Holders are recycled, so a new listener is set on each bind and it carries the position
        // being bound now.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StoryListAdapter.this.listener.onItemClick(position);
            }
        });
    }
    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        return new StoryViewHolder(
                this.inflater.inflate(R.layout.velytails_item, parent, false));
    }
    public interface OnStickerClickListener {
        void onItemClick(int position);
    }
    /**
     * Looks up the ImageView once per holder so binding does not repeat findViewById.
     */
    final class StoryViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;

        StoryViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.emoji_sticker);
        }
    }
}
