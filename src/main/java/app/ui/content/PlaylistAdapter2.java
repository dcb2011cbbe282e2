/*
 * Shows a list of playlists below one fixed header row at position 0. The header is inflated from
 * getItemLayoutRes and reports taps through onHeaderClick. Every later position maps to
 * items[position - 1], is inflated from getEmptyLayoutRes, and shows the playlist's name, song
 * count and a rounded cover loaded with Glide. Subclasses change the look by overriding those two
 * layout methods, as CompactPlaylistAdapter does. setItems always rebinds, while onPlaybackTrack
 * rebinds only when the track differs.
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

import app.state.RestrictManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        FeedListener<List<PlaylistContent>> {
    /**
     * Center-crop plus rounded corners sized by cover_corner_radius, built once and shared by
     * every cover load.
     */
    public final com.bumptech.glide.request.BaseRequestOptions<?> imageOptions;
    public final Listener listener;
    public List<PlaylistContent> items;
    /**
     * Last track received from onPlaybackTrack; in this class it only decides whether to rebind.
     */
    public MusicPlaybackTrack currentTrack;

    public PlaylistAdapter2(List<PlaylistContent> items,
                            Listener listener) {
        // A null list becomes an empty one, so getItemCount() is never below 1 and the header always shows.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.listener = listener;
        int size = App.getInstance().getResources().getDimensionPixelSize(
                R.dimen.cover_corner_radius);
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

    /**
     * Type 1 is the header at position 0 and type 0 is a playlist row, however many playlists
     * there are, so the header shows even for an empty list.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header gets its click listener once here and is never bound, because
        // onBindViewHolder skips holders that are not PlaylistItemHolder. Its layout is chosen at
        // creation, so a theme change only affects headers created afterwards.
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

            return new EmptyStateHolder(view);
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(getEmptyLayoutRes(), parent, false);
        return new PlaylistItemHolder(v);
    }

    /**
     * Layout for playlist rows, not for the header; subclasses override it together with
     * getItemLayoutRes.
     */
    public int getEmptyLayoutRes() {
        return R.layout.cover_list_item;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaylistItemHolder) {
            final PlaylistItemHolder itemHolder = (PlaylistItemHolder) holder;
            // Shifts by one for the header: position 1 reads items[0], and position 3 reads
            // items[2].
            final int index = position - 1;
            itemHolder.playlist = items.get(index);

            itemHolder.titleView.setText(itemHolder.playlist.name);
            // Song count with the 首 suffix, e.g. a count of 12 shows 12首.
            itemHolder.countView.setText(String.format("%d首", itemHolder.playlist.count));
            // Loads imgUrl into the cover with the app's shared transition and the rounded-corner
            // options.
            Glide.with(itemHolder.itemView).load(itemHolder.playlist.imgUrl)
                    .transition(MyAppGlideModule.transition())
                    .apply(imageOptions)
                    .into(itemHolder.coverView);

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The second argument is true only for the first playlist, index 0.
                        listener.onItemClick(itemHolder.playlist, index == 0);
                    }
                }
            });
        }
    }

    /**
     * Header layout, picked from RestrictManager's ambiance theme setting each time a header is
     * created.
     */
    public int getItemLayoutRes() {
        return RestrictManager.getInstance().isAmbianceTheme()
                ? R.layout.item_playlist_create_ambiance : R.layout.item_playlist_create;
    }

    /**
     * Clearing the cover cancels any pending load and releases the image, so a reused row does not
     * receive the previous playlist's cover.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof PlaylistItemHolder) {
            PlaylistItemHolder itemHolder = (PlaylistItemHolder) holder;
            Glide.with(itemHolder.coverView).clear(itemHolder.coverView);
        }

        super.onViewRecycled(holder);
    }

    /**
     * Keeps the list reference as given; a null list counts as empty, which leaves only the
     * header.
     */
    @Override
    public void setItems(List<PlaylistContent> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only when the track changes; while no track is stored, every call rebinds, even one
     * passing null.
     */
    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        if (currentTrack == null || !currentTrack.equals(track)) {
            currentTrack = track;
            notifyDataSetChanged();
        }
    }

    /**
     * Tap callbacks: onItemClick for a playlist row and onHeaderClick for the header.
     */
    public interface Listener {
        void onItemClick(PlaylistContent playlistContent, boolean showHeader);

        void onHeaderClick();
    }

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

    /**
     * Holder for the header. Its title switches to R.string.favor_create_folder when
     * RestrictManager asks for the alternate title, and that check runs only once, at creation.
     */
    public static class EmptyStateHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public EmptyStateHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.title);
            if (RestrictManager.getInstance().useAlternateHeaderTitle()) {
                textView.setText(R.string.favor_create_folder);
            }
        }
    }
}
