/*
 * Shows the voices of one album as single-line rows, each either locked or playable, and marks the
 * row whose voice is the album's current track. The feed pushes data through setItems, playback
 * changes through onPlaybackTrack and a search keyword through setSource, and the first two rebind
 * every row. Binding reads the prepared and playing state from MusicServiceUtils2 at that moment,
 * so the icons reflect playback as of the last rebind. Taps go out through ContentClickListener
 * with the stored keyword, except the pause icon, which toggles playback itself.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;

import app.util.MusicServiceUtils2;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class LockedVoiceListAdapter extends RecyclerView.Adapter<LockedVoiceListAdapter.VoiceLockHolder>
        implements FeedListener<List<VoiceContent>> {
    public final ContentClickListener listener;
    /**
     * Album this list belongs to; a current track can mark a row as selected only when its
     * parentId equals this value.
     */
    public final long albumId;
    public List<VoiceContent> items;
    public MusicPlaybackTrack currentTrack;
    public String keyword;

    /**
     * A null list is swapped for an empty one; setItems can still store null, which getItemCount
     * counts as empty.
     */
    public LockedVoiceListAdapter(List<VoiceContent> items, long albumId,
                                  ContentClickListener listener) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.albumId = albumId;
        this.listener = listener;

        int size = App.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.album_corner_radius);
        App.getInstance().getResources().getDimensionPixelSize(R.dimen.list_last_item_margin);

        RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(size));
    }

    @Override
    public VoiceLockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_voice_locked, parent, false);
        return new VoiceLockHolder(view);
    }

    /**
     * Keeps the given list reference itself rather than a copy, then rebinds all rows.
     */
    @Override
    public synchronized void setItems(List<VoiceContent> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Stores the track and always rebinds, because the prepared and playing state are read during
     * binding.
     */
    @Override
    public synchronized void onPlaybackTrack(MusicPlaybackTrack track) {
        this.currentTrack = track;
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
    public void onBindViewHolder(final VoiceLockHolder holder, int position) {
        // Positions index items directly, since this adapter has no header row.
        VoiceContent current = items.get(position);
        holder.content = current;

        holder.titleView.setText(current.getTitle());

        final boolean isPrepared = MusicServiceUtils2.isPrepared();
        // this row's voice is the current track of this album
        final boolean selected = isPrepared
                && currentTrack != null
                && currentTrack.voiceContent != null
                && currentTrack.parentId == albumId
                && currentTrack.idType == IdType.QuickEasy
                && holder.content.equals(currentTrack.voiceContent);

        // Only a selected row can count as playing, so unlocked rows of other albums or other id
        // types show the play icon.
        final boolean isPlaying = selected
                && MusicServiceUtils2.isPlaying();

        // The title is disabled exactly when the voice is locked.
        holder.titleView.setEnabled(!holder.content.showLock());
        holder.secondIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        holder.firstIcon.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

        // Both branches set the lock icon and alpha because holders are reused, so a row that was
        // locked before gets its lock hidden and full opacity back. A locked row hides both play
        // icons whatever the playback state.
        if (holder.content.showLock()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.firstIcon.setVisibility(View.GONE);
            holder.secondIcon.setVisibility(View.GONE);
            holder.titleView.setAlpha(0.7f);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
            holder.titleView.setAlpha(1f);
        }

        // Handlers read holder.content when tapped, so they act on the voice last bound to this
        // holder. A tap on the row passes false as the second argument and a tap on the play icon
        // passes true; both carry the keyword from setSource.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceSelected(holder.content, false, keyword);
                }
            }
        });
        holder.firstIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVoiceSelected(holder.content, true, keyword);
                }
            }
        });
        // The pause icon toggles playback through MusicServiceUtils2 instead of reporting to the
        // listener.
        holder.secondIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    MusicServiceUtils2.togglePlayPause();
                }
            }
        });
    }

    @Override
    public void onVipAd(VipAdBean ad) {

    }

    /**
     * Hands the restriction flag and this adapter to FeedListeners.dispatchToggle; the ad
     * callbacks here do nothing.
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
    public static class VoiceLockHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public VoiceContent content;
        public final ImageView firstIcon;
        public final ImageView secondIcon;
        public final ImageView lockIcon;
        public final View itemView;

        public VoiceLockHolder(View v) {
            super(v);
            itemView = v;
            titleView = v.findViewById(R.id.title);
            firstIcon = v.findViewById(R.id.first_icon);
            secondIcon = v.findViewById(R.id.second_icon);
            lockIcon = v.findViewById(R.id.lock_icon);
        }
    }
}
