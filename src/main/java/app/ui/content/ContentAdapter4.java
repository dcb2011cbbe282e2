/*
 * Lists ContentBean items. An item uses the album layout when the album layer is enabled and the
 * item is an album. The first row can show a "seconds until playback" countdown. It is refreshed
 * through a payload notify on row 0 by setCountdownSeconds. The last row gets an extra bottom
 * margin. A changed playback track triggers a full refresh, and the source set here is passed to
 * every bindContent call.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.state.RestrictManager;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import cn.seltador.ease.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容列表，第一项可显示播放倒计时
 */
public class ContentAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ContentBean>> {

    /**
     * Replaced by reference in setItems and may become null; getContentCount returns 0 then.
     */
    public List<ContentBean> items;
    public final ContentClickListener listener;
    public String source;
    public final RequestOptions requestOptions;
    /**
     * Used only to detect a change; an equal track does not cause a refresh.
     */
    public MusicPlaybackTrack track;
    /**
     * Bottom margin for the last row, twice the dimension: a 12px dimension gives 24px.
     */
    public final int lastItemMargin;
    /**
     * Zero or below hides the countdown.
     */
    public long countdownSeconds;

    public ContentAdapter4(List<ContentBean> items, ContentClickListener listener) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.listener = listener;
        int cornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.album_corner_radius);
        this.lastItemMargin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.list_last_item_margin) * 2;
        this.requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(cornerRadius));
    }

    @Override
    public int getItemCount() {
        return getContentCount();
    }

    public final int getContentCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        final boolean albumLayer = RestrictManager.getInstance().isAlbumLayerEnabled();
        // The size check keeps the lookup safe when the list is shorter than the position or null.
        final boolean album = albumLayer && items != null && items.size() > position && items.get(position).isAlbum();
        if (album) {
            viewType = 1;
        }
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @LayoutRes final int layoutId;
        switch (viewType) {
            case 1:
                layoutId = R.layout.voice_list_album_item;
                break;
            default:
                layoutId = R.layout.voice_list_item;
                break;
        }

        View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        ContentHolder holder = new ContentHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder _holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 0 || viewType == 1) {
            ContentHolder holder = (ContentHolder) _holder;
            // holder.item is stored in the same step, so the holder keeps a reference to the item
            // it shows.
            holder.bindContent(holder.item = items.get(position), this.source, listener, requestOptions);
            // Visible only on row 0 with a positive count; 5 shows "5s后播放". Text is not touched
            // when the count is not positive.
            holder.countdownView.setVisibility(position == 0 && this.countdownSeconds > 0L ? View.VISIBLE : View.GONE);
            if (this.countdownSeconds > 0L) {
                holder.countdownView.setText(String.format("%ds后播放", this.countdownSeconds));
            }
        }
        // Holders are recycled, so every other row is reset to 0; left and right margins are
        // forced to 0 and the top margin is kept.
        int marginB = position == getItemCount() - 1 ? lastItemMargin : 0;
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)_holder.itemView.getLayoutParams();
        layoutParams.setMargins(0, layoutParams.topMargin, 0, marginB);
        _holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The library's default three-argument bind calls the full two-argument bind, so a payload
        // update still rebinds the whole row before the countdown lines below run.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            return;
        }
        ContentHolder holder2 = (ContentHolder) holder;
        holder2.countdownView.setVisibility(position == 0 && this.countdownSeconds > 0L ? View.VISIBLE : View.GONE);
        if (this.countdownSeconds > 0L) {
            holder2.countdownView.setText(String.format("%ds后播放", this.countdownSeconds));
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only content view types own a cover, so only those have their Glide load cancelled.
        final int viewType = holder.getItemViewType();
        if (viewType == 0 || viewType == 1) {
            ContentListAdapter2.BaseContentHolder contentHolder = (ContentHolder) holder;
            Glide.with(contentHolder.root).clear(contentHolder.coverView);
        }
        super.onViewRecycled(holder);
    }

    public static class ContentHolder extends ContentListAdapter2.BaseContentHolder {
        public final TextView countdownView;
        public ContentBean item;

        public ContentHolder(View view) {
            super(view);
            this.countdownView = view.findViewById(R.id.countdown);
        }
    }

    @Override
    public void setItems(List<ContentBean> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public void setCountdownSeconds(long seconds) {
        // The payload value itself is not read; the bind reads this field.
        this.countdownSeconds = seconds;

        // 只刷新第0项的倒计时
        notifyItemChanged(0, seconds);
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // The first call always refreshes, because no track is stored yet.
        if (this.track == null || !this.track.equals(track)) {
            this.track = track;

            notifyDataSetChanged();
        }
    }

    @Override
    public void setSource(String source) {
        // Read at bind time, so rows bound earlier keep the old source until rebound.
        this.source = source;

    }

    @Override
    public void onVipAd(VipAdBean vipAdBean) {

    }

    @Override
    public void onFlagChanged(Boolean displayFlag) {
        // The flag change is forwarded to FeedListeners with this adapter.
        FeedListeners.dispatchToggle(this, displayFlag);
    }

    @Override
    public void onAd(AdBean adBean) {

    }
}
