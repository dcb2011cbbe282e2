/*
 * Shows playlists as grid rows below a header at position 0, like PlaylistAdapter2, but with three
 * view types: an empty-state header when there are no playlists, a normal header otherwise, and
 * one row per playlist. Both header kinds report taps through onHeaderClick and are never bound.
 * Rows map a position to items[position - 1], show the name, song count and a small-radius rounded
 * cover through Glide, and report taps through onItemClick. Because the header type depends on the
 * item count, setItems with notifyDataSetChanged is what switches between the empty and the normal
 * header.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PlaylistHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FeedListener<List<PlaylistContent>> {
    /**
     * Center-crop with rounded corners sized by cover_corner_radius_small, shared by every cover
     * load.
     */
    public final com.bumptech.glide.request.BaseRequestOptions<?> imageOptions;
    public List<PlaylistContent> items;
    public final Listener listener;
    public MusicPlaybackTrack currentTrack;

    /**
     * A null list is replaced with an empty one, so the adapter starts out showing only the
     * empty-state header.
     */
    public PlaylistHeaderAdapter(List<PlaylistContent> items, Listener listener) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.listener = listener;
        int size = App.getInstance().getResources().getDimensionPixelSize(R.dimen.cover_corner_radius_small);
        imageOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(size));
    }

    @Override
    public int getItemCount() {
        // one extra row for the header at position 0
        return (items == null ? 0 : items.size()) + 1;
    }

    @Override
    public void setSource(String source) {

    }

    @Override
    public void onVipAd(VipAdBean ad) {

    }

    @Override
    public void onFlagChanged(Boolean restrictFlag) {
        FeedListeners.dispatchToggle(this, restrictFlag);
    }

    @Override
    public void onAd(AdBean ad) {

    }

    @Override
    public int getItemViewType(int position) {
        // 2: header of an empty list, 1: header, 0: playlist item
        if (position == 0) {
            // getItemCount() returns 1 only when items is null or empty, so an empty list gets its own header
            // type, 2, instead of 1.
            if (getItemCount() == 1) {
                return 2;
            } else {
                return 1;
            }
        }

        // Positions from 1 up are playlist rows. For example, 3 playlists give a count of 4:
        // position 0 is type 1 and positions 1 to 3 are type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Empty-state header: a fixed grid layout whose tap also calls onHeaderClick. A plain
        // ViewHolder is enough because nothing is bound into it.
        if (viewType == 2) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_grid_empty, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                }
            });

            return new RecyclerView.ViewHolder(view) {
            };
        }
        // Normal header from getItemLayoutRes, wired the same way as the empty-state one.
        if (viewType == 1) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutRes(), parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                }
            });

            return new RecyclerView.ViewHolder(view) {
            };
        }

        // Playlist rows inflate getEmptyLayoutRes, which returns the grid row layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getEmptyLayoutRes(), parent, false);

        return new PlaylistItemHolder(v);
    }

    public int getEmptyLayoutRes() {
        return R.layout.item_playlist_grid_row;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaylistItemHolder) {
            final PlaylistItemHolder itemHolder = (PlaylistItemHolder) holder;
            // Skips the header: position 1 reads items[0]. Position 0 is always a header type, so
            // index never becomes -1 here.
            final int index = position - 1;
            itemHolder.playlist = items.get(index);

            itemHolder.titleView.setText(itemHolder.playlist.name);
            // Song count with the 首 suffix, e.g. a count of 5 shows 5首.
            itemHolder.countView.setText(String.format("%d首", itemHolder.playlist.count));
            Glide.with(itemHolder.itemView).load(itemHolder.playlist.imgUrl)
                    .transition(MyAppGlideModule.transition())
                    .apply(imageOptions)
                    .into(itemHolder.coverView);

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The second argument is true only for the first playlist.
                        listener.onItemClick(itemHolder.playlist, index == 0);
                    }
                }
            });
        }
    }

    /**
     * Header layout for the non-empty case; unlike PlaylistAdapter2, it does not depend on the
     * theme.
     */
    public int getItemLayoutRes() {
        return R.layout.item_playlist_grid_create;
    }

    /**
     * Clears the cover so a pending load cannot land on a reused row and the old image is
     * released; header holders have nothing to clear.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof PlaylistItemHolder) {
            PlaylistItemHolder itemHolder = (PlaylistItemHolder) holder;
            Glide.with(itemHolder.coverView).clear(itemHolder.coverView);
        }

        super.onViewRecycled(holder);
    }

    @Override
    public void setItems(List<PlaylistContent> items) {
        // Null is accepted here because getItemCount() counts a null list as empty.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only on a changed track; while no track is stored, every call rebinds.
     */
    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        if (currentTrack == null || !currentTrack.equals(track)) {
            currentTrack = track;
            notifyDataSetChanged();
        }
    }

    /**
     * Tap callbacks: onItemClick for a playlist row and onHeaderClick for either kind of header.
     */
    public interface Listener {
        void onItemClick(PlaylistContent playlistContent, boolean showHeader);

        void onHeaderClick();
    }

    /**
     * Holds a playlist row's views and the playlist last bound to it, which its click handler
     * reads.
     */
    public static class PlaylistItemHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView coverView;
        public final View itemView;
        public final TextView countView;
        public PlaylistContent playlist;

        public PlaylistItemHolder(View v) {
            super(v);
            itemView = v;
            titleView = v.findViewById(R.id.title);
            countView = v.findViewById(R.id.count);
            coverView = v.findViewById(R.id.cover);
        }
    }
}
