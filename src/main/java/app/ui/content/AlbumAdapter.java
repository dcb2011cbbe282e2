/*
 * Shows a list of AlbumContent as rows of the cover_list_item layout, each with a title, a track
 * count and a Glide-loaded cover drawn over a gradient placeholder. Tapping a row wraps its album
 * in a ContentBean and passes it, with the source title, to the ContentClickListener. As a
 * FeedListener the adapter takes new lists through setItems and the source title through
 * setSource. It redraws every row when the playback track changes and ignores the ad callbacks.
 */
package app.ui.content;

import android.graphics.drawable.GradientDrawable;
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
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑Adapter
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> implements FeedListener<List<AlbumContent>> {
    /**
     * May be null; the row click handler checks it before each call.
     */
    public final ContentClickListener listener;
    /**
     * Built once in the constructor and shared by every row's cover request.
     */
    public final BaseRequestOptions<?> requestOptions;
    /**
     * The constructor turns null into an empty list, but setItems stores whatever it is given, so
     * getItemCount still guards against null.
     */
    public List<AlbumContent> albums;
    /**
     * Read when a row is tapped, not when it is bound, so a later setSource also applies to rows
     * already on screen.
     */
    public String title;
    /**
     * Last track seen by onPlaybackTrack, kept only to skip redundant full redraws.
     */
    public MusicPlaybackTrack playbackTrack;

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * Overwritten on every bind; the click handler reads it at tap time, so a recycled row
         * reports the album it currently shows.
         */
        public AlbumContent album;
        public final View rootView;
        public final TextView titleView;
        public final TextView countView;
        public final ImageView coverView;

        /**
         * Looks up the three child views once per inflated row, so binding never searches the
         * hierarchy again.
         */
        public AlbumViewHolder(View v) {
            super(v);
            this.rootView = v;
            titleView = (TextView) v.findViewById(R.id.title);
            countView = (TextView) v.findViewById(R.id.count);
            coverView = (ImageView) v.findViewById(R.id.cover);
        }
    }

    public AlbumAdapter(List<AlbumContent> albums, ContentClickListener listener) {
        if(albums == null){
            this.albums = new ArrayList<>();
        }else{
            this.albums = albums;
        }
        this.listener = listener;
        // The dimension is converted to pixels through the application's resources, so no Context
        // is needed at construction.
        int cornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.cover_corner_radius);
        // Glide applies these in order: CenterCrop first fills the target bounds, then
        // RoundedCorners rounds the cropped bitmap. Reversing them would round before cropping,
        // and the crop could cut the rounded corners away.
        requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius));
    }

    @Override
    public void setSource(String title) {
        this.title = title;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_list_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        holder.album = albums.get(position);
        holder.titleView.setText(albums.get(position).title);
        // A count of 12, for example, produces "12首".
        holder.countView.setText(String.format("%d首", albums.get(position).getVoiceCount()));
        // Gradient from the album's cover colours, running top-left to bottom-right, shown while
        // the cover loads.
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.album.getCoverColors());
        Glide.with(holder.rootView).load(albums.get(position).cover)
                .placeholder(backgroundDrawable)
                .transition(MyAppGlideModule.transition())
                .apply(requestOptions)
                .into(holder.coverView);
        // A new listener replaces the previous one on each bind.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ContentBean bean = new ContentBean();
                    // playFirst is passed as false, with the album carried in albumContent.
                    bean.type = "A";
                    bean.albumContent = holder.album;
                    listener.onContentClick(bean, false, title);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(AlbumViewHolder holder) {
        // Cancels any pending cover load so a late result cannot land in a reused row, and
        // releases the bitmap.
        Glide.with(holder.rootView).clear(holder.coverView);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void setItems(List<AlbumContent> albums) {
        // Stores the caller's list as given and redraws every row.
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public void onFlagChanged(Boolean flag) {
        FeedListeners.dispatchToggle(this, flag);
    }

    @Override
    public void onVipAd(VipAdBean bean) {

    }

    @Override
    public void onAd(AdBean bean) {

    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack musicPlaybackTrack) {
        // Redraws only when the track differs. For example, two calls with an equal track trigger
        // one redraw; a null track while none is stored also redraws.
        if (playbackTrack == null || !playbackTrack.equals(musicPlaybackTrack)) {
            this.playbackTrack = musicPlaybackTrack;
            notifyDataSetChanged();
        }
    }
}
