/*
 * Shows a playlist as one primary list or, when that list is empty, an optional header row, a
 * secondary header row and a secondary list. The count helpers derive this row layout from
 * primaryItems, secondaryItems and showHeader, and getItemViewType, getItemCount and
 * onBindViewHolder map positions through them. Each setter replaces its input and refreshes the
 * whole list. Of the FeedListener callbacks, a changed track refreshes the list, a flag change is
 * forwarded, and the rest do nothing.
 */
package app.ui.content;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;

import java.time.format.DateTimeFormatter;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ContentBean>> {

    public final ContentClickListener listener;
    public List<ContentBean> primaryItems;
    public List<ContentBean> secondaryItems;
    public boolean showHeader;
    /**
     * Last track given to onPlaybackTrack, compared with equals to skip redundant refreshes.
     */
    public MusicPlaybackTrack currentTrack;
    public final PlaylistContent playlist;

    public PlaylistAdapter(List<ContentBean> videos, PlaylistContent list, ContentClickListener l) {
        DateTimeFormatter.ofPattern("M月d日");
        primaryItems = videos;
        listener = l;
        int radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.album_corner_radius);
        App.getInstance().getResources().getDimensionPixelSize(R.dimen.map_height);
        RequestOptions glideOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius));
        playlist = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View v;
        if (position == 1) { // playlist header
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_header, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        } else if (position == 2) { // playlist secondary header
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_secondary, parent, false);
            TextView title = v.findViewById(R.id.title);
            return new RecyclerView.ViewHolder(v) {
            };
        }
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);
        PlaylistHolder ah = new PlaylistHolder(v);
        return ah;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Only item rows are bound.
        if (getItemViewType(position) == 0) {
            PlaylistHolder ah = (PlaylistHolder)holder;
            ContentBean item;

            // 先检查是否属于主列表
            if (position < primaryCount())
                item = primaryItems.get(position);
            else {
                // Primary and secondary rows never coexist, so here this subtracts the header
                // rows. With showHeader on and three secondary items, positions 0 and 1 are
                // headers and position 2 maps to offset 2 - 0 - 1 - 1 = 0.
                int offset = position - primaryCount() - headerCount() - secondaryHeaderCount();
                item = secondaryItems.get(offset);
            }
            ah.item = item;

            ah.title.setText(ah.item.getPlayerTitle());
            String typeName = ah.item.getTypeName();
            if (!TextUtils.isEmpty(typeName)) {
                ah.typeView.setText(String.format("-%s", typeName));
                ah.typeView.setVisibility(View.VISIBLE);
            } else {
                ah.typeView.setVisibility(View.GONE);
            }
            ah.duration.setText(ah.item.getDurationCh());
            // Title, spacer, playing animation, option icon and alpha are reset on every bind
            // because holders are reused; the action icon is hidden whenever a playlist was given.
            ah.title.setEnabled(true);
            ah.spacer.setVisibility(View.VISIBLE);
            ah.playingAnimation.setVisibility(View.GONE);
            ah.playingAnimation.pauseAnimation();
            ah.optionIcon.setVisibility(View.GONE);
            ah.actionIcon.setVisibility(playlist!=null ? View.GONE : View.VISIBLE);
            ah.title.setAlpha(1.0f);

            // The handler captures this bind's item and acts only when it carries a VoiceContent.
            ah.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        VoiceContent voiceContent = item.voiceContent;
                        if (voiceContent!=null) {
                            listener.onVoiceDetailClick(voiceContent, null);
                        }
                    }
                }
            });
        }
    }

    public int primaryCount() {
        return primaryItems == null ? 0 : primaryItems.size();
    }

    /**
     * headerCount, secondaryHeaderCount and secondaryCount all return 0 while primary items exist,
     * which keeps the two layouts exclusive.
     */
    public int headerCount() {
        if (primaryCount() > 0) return 0;
        return showHeader ? 1 : 0;
    }

    public final int secondaryHeaderCount() {
        if (primaryCount() > 0) return 0;
        return secondaryCount() > 0 ? 1 : 0;
    }

    public int secondaryCount() {
        if (primaryCount() > 0) return 0;
        return secondaryItems == null ? 0 : secondaryItems.size();
    }

    @Override
    public int getItemCount() {
        // With no primary items, the header shown and four secondary items: 1 + 1 + 0 + 4 = 6
        // rows.
        return headerCount()+secondaryHeaderCount()+primaryCount()+secondaryCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return 1; // 头部header, 位置0
        else if (position==headerCount() && secondaryHeaderCount()>0) return 2; // 次级列表header
        return 0;
    }

    @Override
    public void setItems(List<ContentBean> items) {
        primaryItems = items;
        notifyDataSetChanged();
    }

    public void setSecondaryItems(List<ContentBean> items) {
        secondaryItems = items;
        notifyDataSetChanged();
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // While currentTrack is null, every call, even one passing null, stores the track and
        // refreshes; otherwise only a track not equal to the current one does.
        if (this.currentTrack==null || !this.currentTrack.equals(track)) {
            this.currentTrack = track;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setSource(String type) {
        // noop
    }

    @Override
    public void onFlagChanged(Boolean favor) {
        // Hands the flag change to FeedListeners together with this adapter.
        FeedListeners.dispatchToggle(this, favor);
    }

    @Override
    public void onVipAd(VipAdBean news) {
        // noop
    }

    @Override
    public void onAd(AdBean bean) {
        // noop
    }

    public static class PlaylistHolder extends VoiceAdapter.VoiceViewHolder {
        public ContentBean item;
        public final TextView typeView;
        public final View spacer;
        public PlaylistHolder(View v) {
            super(v);
            typeView = v.findViewById(R.id.type);
            spacer = v.findViewById(R.id.spacer);
        }
    }
}
