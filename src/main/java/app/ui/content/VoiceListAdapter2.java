/*
 * Shows a queue of voices as rows with a title, an optional type label and a duration. One row,
 * chosen by position through setSelectedId, shows an animation in place of the more button.
 * Binding reads the prepared and playing state from MusicServiceUtils2 at that moment, so
 * setItems, onPlaybackTrack and a changed setSelectedId rebind all rows to refresh it. Tapping an
 * unselected row reports its index through onVoiceAtIndex, and the more button reports through
 * onVoiceAtPosition with the keyword from setSource.
 */
package app.ui.content;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;

import com.airbnb.lottie.LottieAnimationView;

import app.util.MusicServiceUtils2;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class VoiceListAdapter2 extends RecyclerView.Adapter<VoiceListAdapter2.VoiceHolder>
        implements FeedListener<List<VoiceContent>> {
    public final ContentClickListener listener;
    public List<VoiceContent> items;
    /**
     * -1 matches no position, so no row is selected until setSelectedId sets one.
     */
    public long selectedId = -1;
    public String keyword;
    /**
     * Extra ids counted as played when a voice's own played flag is false; may be null.
     */
    public List<Long> playedIds;

    /**
     * A null list becomes an empty one; setItems can still store null, which getItemCount counts
     * as empty.
     */
    public VoiceListAdapter2(List<VoiceContent> items,
                             ContentClickListener listener) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.listener = listener;

        int size = App.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.album_corner_radius);
        App.getInstance().getResources().getDimensionPixelSize(R.dimen.list_last_item_margin);

        RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(size));
    }

    @Override
    public VoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_voice_queue, parent, false);
        return new VoiceHolder(view);
    }

    @Override
    public synchronized void setItems(List<VoiceContent> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only when the id actually changes, e.g. selecting 3 twice refreshes once.
     */
    public void setSelectedId(long id) {
        if (selectedId != id) {
            selectedId = id;
            notifyDataSetChanged();
        }
    }

    /**
     * The track itself is not kept; the rebind lets each row re-read the playing state from
     * MusicServiceUtils2.
     */
    @Override
    public synchronized void onPlaybackTrack(MusicPlaybackTrack track) {
        notifyDataSetChanged();
    }

    @Override
    public void setSource(String source) {
        this.keyword = source;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final VoiceHolder holder, int position) {
        // Captured for the click handlers; setItems and setSelectedId rebind all rows, which
        // refreshes the captured value.
        final int position2 = position;
        final VoiceContent current = items.get(position);
        holder.content = current;
        boolean played = current.played;
        if (!played) {
            played = playedIds != null && playedIds.contains(current.id);
        }

        // Title and subtitle both receive playerTitle through VoiceHolder.setTitle.
        holder.setTitle(holder.content.playerTitle);

        String typeName = current.getTypeName();
        // A non-empty type name is shown with a dash prefix, e.g. a type name of Rain becomes
        // -Rain; otherwise the label is hidden.
        if (!TextUtils.isEmpty(typeName)) {
            holder.typeView.setText(String.format("-%s", typeName));
            holder.typeView.setVisibility(View.VISIBLE);
        } else {
            holder.typeView.setVisibility(View.GONE);
        }

        holder.durationView.setText(current.getDurationInAlbum());

        final boolean isPrepared = MusicServiceUtils2.isPrepared();
        // the selected row is tracked by its position, not by content id
        final boolean selected = isPrepared && position2 == selectedId;
        final boolean isPlaying = selected
                && MusicServiceUtils2.isPlaying();

        holder.titleView.setEnabled(true);
        // Selected rows swap the spacer and more button for the animation, which runs while
        // playing and pauses otherwise. Each of these properties is set on every bind because
        // holders are reused.
        holder.spacer.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.animationView.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (isPlaying) {
            holder.animationView.resumeAnimation();
        } else {
            holder.animationView.pauseAnimation();
        }
        holder.moreButton.setVisibility(selected ? View.GONE : View.VISIBLE);

        holder.titleView.setAlpha(1f);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing; any other row reports its
                // index and voice.
                if (selectedId != position2) {
                    if (listener != null) {
                        listener.onVoiceAtIndex(position2, holder.content);
                    }
                }
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the row's position and voice with false and the keyword set by
                    // setSource.
                    listener.onVoiceAtPosition(position2, holder.content, false, keyword);
                }
            }
        });
    }

    @Override
    public void onVipAd(VipAdBean ad) {

    }

    /**
     * Hands the restriction flag and this adapter to FeedListeners.dispatchToggle; the ad
     * callbacks are left empty.
     */
    @Override
    public void onFlagChanged(Boolean restrictFlag) {
        FeedListeners.dispatchToggle(this, restrictFlag);
    }

    @Override
    public void onAd(AdBean ad) {

    }

    /**
     * Caches the row's views and the voice last bound to it, which the click handlers read.
     */
    public static class VoiceHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView typeView;
        public final TextView durationView;
        public VoiceContent content;
        public final ImageView moreButton;
        public final ImageView playIcon;
        public final LottieAnimationView animationView;
        public final Space spacer;
        public final View itemView;

        public VoiceHolder(View v) {
            super(v);
            this.itemView = v;
            titleView = v.findViewById(R.id.title);
            subtitleView = v.findViewById(R.id.subtitle);
            typeView = v.findViewById(R.id.type);
            durationView = v.findViewById(R.id.duration);
            moreButton = v.findViewById(R.id.more_button);
            playIcon = v.findViewById(R.id.play_icon);
            animationView = v.findViewById(R.id.animation_view);
            spacer = v.findViewById(R.id.spacer);
        }

        /**
         * Writes the same text to both the title and subtitle views.
         */
        public final void setTitle(CharSequence title) {
            subtitleView.setText(title);
            titleView.setText(title);
        }
    }
}
