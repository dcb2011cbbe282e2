/*
 * Lists VoiceContent items with a title, an optional subtitle and a rounded cover, and reports
 * taps to ContentClickListener.onVoiceSelected with the source label. As a FeedListener, it
 * receives a new list through setItems, the source through setSource and the playing track through
 * onPlaybackTrack. Each call updates fields read by later binds or clicks. A new list or a changed
 * track redraws every row, while setSource only stores the label.
 */
package app.ui.content;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音内容列表
 */
public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.VoiceHolder> implements FeedListener<List<VoiceContent>> {
    /**
     * Not final, because setItems replaces the reference itself without copying. It may become
     * null, which getItemCount treats as zero items.
     */
    public List<VoiceContent> items;
    /**
     * Last track reported through onPlaybackTrack; null until the first call.
     */
    public MusicPlaybackTrack currentTrack;
    public final ContentClickListener listener;
    public String from;
    /**
     * Glide options: centre crop first, then corners rounded to the normal radius.
     */
    public final BaseRequestOptions<?> options;
    public VoiceListAdapter(List<VoiceContent> items, ContentClickListener listener) {
        if (items == null) this.items = new ArrayList<>();
        else this.items = items;
        this.listener = listener;
        int roundedCornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.normal_corner_radius);
        options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(roundedCornerRadius))
                ;
    }

    @Override
    public void onVipAd(VipAdBean bean) {}

    @Override
    public void onAd(AdBean bean) {}

    /**
     * The title is forced visible at creation, whatever the layout sets.
     */
    public static class VoiceHolder extends ContentListAdapter.ContentViewHolder {
        public VoiceContent currentItem;
        public VoiceHolder(@NonNull View itemView) {
            super(itemView);
            titleView.setVisibility(View.VISIBLE);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull VoiceHolder holder, int position) {
        // currentItem is assigned first; the click listener reads it at tap time, so a recycled
        // row reports the item it now shows.
        holder.currentItem = items.get(position);
        holder.titleView.setText(items.get(position).getTitle());
        holder.subtitleView.setText(items.get(position).subTitle);
        holder.subtitleView.setVisibility(TextUtils.isEmpty(holder.currentItem.subTitle) ? View.GONE : View.VISIBLE);
        // The duration is hidden on every voice row.
        holder.durationView.setVisibility(View.INVISIBLE);
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.currentItem.getCoverColors());
        holder.barView.setBackgroundColor(holder.currentItem.getBarColor());
        Glide.with(holder.root)
                .load(items.get(position).getCover())
                .placeholder(shape)
                .apply(options)
                .transition(MyAppGlideModule.transition())
                .into(holder.coverView);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceSelected(holder.currentItem, false, from);
                }
            }
        });
        holder.bindVoice(holder.currentItem, shape, from, listener);
    }

    @NonNull
    @Override
    public VoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_voice_content, parent, false);
        return new VoiceHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull VoiceHolder holder) {
        // Cancels any pending cover load so it cannot land in a reused row.
        Glide.with(holder.root).clear(holder.coverView);
        super.onViewRecycled(holder);
    }

    @Override
    public void setItems(List<VoiceContent> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // Redraws only when the new track differs, by equals, from the stored one, so a repeat of
        // the same track is ignored. While nothing is stored, any track, even null, is stored and
        // triggers a redraw.
        if (currentTrack == null || !currentTrack.equals(track)) {
            currentTrack = track;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setSource(String source) {
        // Only stores the label. Bound rows pick it up on their next tap because the click
        // listener reads from at that moment.
        from = source;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
