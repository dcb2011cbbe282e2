/*
 * Shows a list of content items as rounded-corner rows, and albums get a card layout when
 * RestrictManager enables that style. Each row is filled by the holder's bindContentWithAlbum;
 * this adapter then shows or hides the cover gradient, badges, unread dot and play trace depending
 * on whether the user is a paying VIP. The list, the source tag and the playing track arrive
 * through the FeedListener callbacks. Any change to the list or the track redraws the whole list
 * with notifyDataSetChanged, and Glide loads are cleared when a row is recycled.
 */
package app.ui.content;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.state.RestrictManager;
import app.state.UserSession;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import cn.seltador.ease.R;

/**
 * 用圆角显示，专辑显示新样式
 */
public class ContentAdapter5 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ContentBean>> {

    /**
     * Passed to every row bind as the source tag; setSource does not redraw, so only rows bound
     * afterwards see a new value.
     */
    public String source;
    public final ContentClickListener listener;
    /**
     * May become null through setItems, which is why every count goes through the null-safe
     * getContentCount.
     */
    public List<ContentBean> contents;
    /**
     * Fixed at 0 by the constructor, so the last row's bottom margin matches every other row.
     */
    public final int lastItemBottomMargin;
    /**
     * Built once and shared by all rows; CenterCrop runs before RoundedCorners so the corners are
     * cut from the already cropped image.
     */
    public final RequestOptions imageOptions;
    /**
     * Remembers the last reported track so that a repeated report of the same track does not
     * trigger a redraw.
     */
    public MusicPlaybackTrack currentTrack;

    public ContentAdapter5(List<ContentBean> contents, ContentClickListener listener) {
        if (contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents = contents;
        }
        this.listener = listener;
        // The radius comes from a dimension resource read through the App singleton, so it is
        // already in pixels for the current screen density.
        int cornerRounded = App.getInstance().getResources().getDimensionPixelSize(R.dimen.album_corner_radius);
        imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(cornerRounded));
        lastItemBottomMargin = 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 needs both the card-style flag and an album at this position; the count check
        // keeps an out-of-range position from reaching contents.get.
        if (RestrictManager.getInstance().useAlbumCardStyle() && getContentCount() > position) {
            ContentBean content = contents.get(position);
            if (content.isAlbum()) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use ContentViewHolder, so both layouts must contain the badge and image
        // views that its constructor looks up and makes visible.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.voice_list_album_item : R.layout.voice_list_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type == 0 || type == 1) {
            ContentViewHolder normalHolder = (ContentViewHolder) holder;
            // Cancels any pending cover load, so a late image cannot land in a view that has been
            // reused for another item.
            Glide.with(normalHolder.root).clear(normalHolder.coverView);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // The track is compared with equals. The first report always redraws, even a null one,
        // because currentTrack starts as null.
        if (currentTrack == null || !currentTrack.equals(track)) {
            currentTrack = track;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onVipAd(VipAdBean advBean) {
    }

    @Override
    public void onAd(AdBean advBean) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // The type is recomputed from the position rather than taken from the holder, so it
        // reflects the current card-style flag.
        int type = getItemViewType(position);
        if (type == 0 || type == 1) {
            ContentViewHolder normalHolder = (ContentViewHolder)rawHolder;
            normalHolder.content3 = contents.get(position);
            // The pay state is read again on every bind, so a redraw after a VIP change updates
            // every row.
            boolean payer = UserSession.getInstance().isPayVip();
            normalHolder.bindContentWithAlbum(normalHolder.content3, source, listener, imageOptions, payer);
            // The lock icon is hidden on every row after the holder's own bind.
            normalHolder.lockIcon.setVisibility(View.GONE);
            // A top-left to bottom-right gradient is built from the item's cover colors; it is
            // visible only to non-payers, together with the badge image.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, normalHolder.content3.getCoverColors());
            normalHolder.coverImage.setImageDrawable(drawable);
            normalHolder.coverImage.setVisibility(payer ? View.GONE : View.VISIBLE);
            normalHolder.badgeImage.setVisibility(payer ? View.GONE : View.VISIBLE);
            if (payer) {
                // For payers, INVISIBLE keeps the dot's space in the layout, so the row content
                // does not shift when unread state changes.
                normalHolder.unreadDot.setVisibility(normalHolder.content3.showUnRead() ? View.VISIBLE : View.INVISIBLE);
                normalHolder.checkPlayTrace(normalHolder.content3);
            } else {
                normalHolder.durationView.setVisibility(View.GONE);
                normalHolder.vipBadge.setVisibility(View.GONE);
                normalHolder.hotBadge.setVisibility(View.GONE);
                normalHolder.newBadge.setVisibility(View.GONE);
                normalHolder.albumBadge.setVisibility(View.GONE);
            }
            // This runs after the pay branch, so hiding badges overrides whatever that branch
            // chose for the VIP badge.
            if (RestrictManager.getInstance().hideContentBadges()) {
                normalHolder.vipBadge.setVisibility(View.GONE);
                normalHolder.voiceBadge.setVisibility(View.GONE);
            }
        }
        // Only the last position gets lastItemBottomMargin. With 10 items, position 9 gets it and
        // positions 0 to 8 get 0. Left and right margins are forced to 0 and the top margin is
        // kept.
        int bottomMargin = position != (getItemCount() - 1) ? 0 : lastItemBottomMargin;
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) rawHolder.itemView.getLayoutParams();
        params.setMargins(0, params.topMargin, 0, bottomMargin);
        rawHolder.itemView.setLayoutParams(params);
    }

    public final int getContentCount() {
        return contents != null ? contents.size() : 0;
    }

    @Override
    public void setItems(List<ContentBean> data) {
        // Keeps the caller's list reference as given; a null list shows zero rows.
        contents = data;
        notifyDataSetChanged();
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getItemCount() {
        return getContentCount();
    }

    /**
     * Adds the cover overlay and badge views to the base holder; content3 holds the item bound
     * last.
     */
    public static class ContentViewHolder extends ContentListAdapter2.BaseContentHolder {
        public ImageView badgeImage;
        public ImageView coverImage;
        public ContentBean content3;
        public ContentViewHolder(View view) {
            super(view);
            badgeImage = view.findViewById(R.id.badge);
            coverImage = view.findViewById(R.id.image);
            // Both views start visible, and onBindViewHolder then hides them for paying VIP users.
            badgeImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }
    }
}
