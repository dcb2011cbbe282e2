/*
 * Binds ContentBean items into a RecyclerView list and fills each row with badges, duration, lock,
 * album progress and a rounded cover. Album rows use a separate layout when RestrictManager
 * enables the album layer. For each album row, binding hands a ContentProgressLoader to the thread
 * pool, which posts a recalculated progress back through ProgressUpdater. The card color comes
 * first from IntCache and later from a Glide palette listener tagged with the bound item. Feed
 * callbacks replace the list or the playback track and redraw every row, and clicks report the
 * item with a key built by buildKey from the current source.
 */
package app.ui.content;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import androidx.palette.graphics.Palette;

import app.state.IntCache;
import app.state.RestrictManager;
import app.util.ThreadPoolManager;
import app.util.ValueUtils;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter6 extends RecyclerView.Adapter<ContentAdapter6.ContentHolder> implements FeedListener<List<ContentBean>> {

    /**
     * Held by reference, not copied; setItems may set it to null, which getItemCount reports as
     * zero rows.
     */
    public List<ContentBean> items;
    public final ContentClickListener listener;
    public String source;

    /**
     * Center-crops, then rounds corners by the rounded_corner_radius6 dimension; built once and
     * applied to every cover load.
     */
    public final BaseRequestOptions<?> requestOptions;

    /**
     * Last track passed to onPlaybackTrack, used only to skip redundant full redraws.
     */
    public MusicPlaybackTrack playbackTrack;

    public ContentAdapter6(List<ContentBean> items, ContentClickListener listener) {
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
        this.listener = listener;
        final Resources r = App.getInstance().getResources();
        final int cornerRadius = r.getDimensionPixelSize(R.dimen.rounded_corner_radius6);
        this.requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius));

    }

    /**
     * Concatenates the Class object's toString, so a source of "home" yields "homeclass
     * app.ui.content.ContentAdapter6"; a null source gives a key starting with "null".
     */
    public static String buildKey(String source) {
        return source + ContentAdapter6.class;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 only when the album layer is on and the row is an album; the size check makes a
        // stale position fall back to type 0 instead of throwing.
        if (RestrictManager.getInstance().isAlbumLayer() && getItemCount() > position){
            ContentBean bean = items.get(position);
            if (bean.isAlbum()) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_list_content6;
        if(viewType ==1){
            //专辑
            layoutId = R.layout.item_list_content6_album;
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ContentHolder(view);
    }

    @Override
    public void onBindViewHolder(ContentHolder holder, int position) {
        // Set first because the palette listener, the progress loader and later clicks all read or
        // compare against this field.
        holder.content = items.get(position);
        holder.titleView.setText(items.get(position).getTitle());
        holder.subtitleView.setText(holder.content.getSubTitle());
        holder.subtitleView.setVisibility(TextUtils.isEmpty(holder.content.getSubTitle()) ? View.GONE:View.VISIBLE);

        holder.vipBadge.setVisibility(holder.content.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon() ? View.VISIBLE : View.GONE);
        // The voice badge is only updated while this feature is on; otherwise it keeps whatever
        // visibility the layout or an earlier bind left.
        if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
            holder.voiceBadge.setVisibility(holder.content.isVoice() && !holder.content.isVip() ? View.VISIBLE : View.GONE);
        }

        if(RestrictManager.getInstance().isNotAlbumLayer()) {
            holder.albumBadge.setVisibility(holder.content.isAlbum() ? View.VISIBLE : View.GONE);
            holder.albumBadge.setImageResource(RestrictManager.getInstance().isCourseIcon() && holder.content.isAlbumCourse() ? R.drawable.ic_course_top : R.drawable.ic_album_top);
        }

        if (RestrictManager.getInstance().isForecast()) {
            holder.forecastBadge.setVisibility(holder.content.isForecast() ? View.VISIBLE : View.GONE);
        }

        // INVISIBLE rather than GONE keeps the badge's space; the quick-resource check further
        // down may still switch these to GONE.
        holder.newBadge.setVisibility(holder.content.isNew() ? View.VISIBLE : View.INVISIBLE);
        holder.hotBadge.setVisibility(holder.content.isHot() ? View.VISIBLE : View.INVISIBLE);
        holder.unreadDot.setVisibility(holder.content.showUnRead() ? View.VISIBLE : View.INVISIBLE);
        final String duration = items.get(position).getDuration();
        if (!TextUtils.isEmpty(duration)) {
            holder.durationView.setText(duration);
            holder.durationView.setVisibility(View.VISIBLE);
        } else {
            holder.durationView.setVisibility(View.INVISIBLE);
        }
        //加锁
        if (holder.content.showLock() && !RestrictManager.getInstance().isVoiceAllowed()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            // Runs after the duration block, so a locked row hides the duration even when one
            // exists.
            holder.durationView.setVisibility(View.INVISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // Reset on every bind because holders are recycled; only albums with positive stored
        // progress show it again.
        holder.progressBar.setVisibility(View.INVISIBLE);
        //专辑
        if (holder.content.isAlbum()) {
            int progress = holder.content.albumContent.getProgress();
            if (progress > 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
            }
            //重新计算
            final ContentListAdapter.ContentTask task = new ContentProgressLoader(this, holder);
            // The stored progress shows at once; the loader then recomputes it from the played
            // count off the main thread and overwrites it only if this holder still shows the same
            // item.
            task.setContent(holder.content);
            ThreadPoolManager.getInstance().execute(task);
        }

        final GradientDrawable defaultBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.content.getCoverColors());
        holder.barView.setBackgroundColor(holder.content.getBarColor());
        // A color cached earlier for this cover URL is applied straight away, so the card is
        // tinted without waiting for the image to load.
        Optional.ofNullable(IntCache.getInstance().get(holder.content.getCover())).ifPresent((color) -> {
            Optional.ofNullable(holder.coverCard).ifPresent((card) -> card.setCardBackgroundColor(color));
            Optional.ofNullable(holder.cardBorder).ifPresent((card) -> card.setCardBackgroundColor(color));
        });
        final ContentListAdapter.CoverColorListener coverColorListener = new ContentListAdapter.CoverColorListener() {
            @Override
            public void onPaletteReady(Palette palette) {
                // tag is the item this listener was created for; if the holder has been rebound
                // since, a late palette result is dropped instead of tinting another item's card.
                if (tag != holder.content) return;
                int color = ValueUtils.resolveAndSave(palette, holder.content.getBarColor(), holder.content.getCover());
                Optional.ofNullable(holder.coverCard).ifPresent((card) -> card.setCardBackgroundColor(color));
                Optional.ofNullable(holder.cardBorder).ifPresent((card) -> card.setCardBackgroundColor(color));
            }
        };
        coverColorListener.setTag(holder.content);
        // defaultBg, a top-left to bottom-right gradient of the item's cover colors, shows until
        // the image arrives.
        RequestBuilder<Drawable> item = Glide.with(holder.root).load(holder.content.getCover())
                .placeholder(defaultBg)
                .transition(MyAppGlideModule.transition())
                .listener(coverColorListener);

        //处理圆角图片
        item
                .apply(requestOptions).into(holder.coverView);

        // Reads holder.content at click time, so a tap reports whatever item is bound at that
        // moment.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onContentClick(holder.content, false, buildKey(source));
            }
        });
        // Reset to visible on each bind, then hidden for quick, course and text resources, which
        // also lose the hot and new badges set above.
        holder.quickIcon.setVisibility(View.VISIBLE);
        if (holder.content.isQuickEasy() || holder.content.isCourseRes() || holder.content.isTxtRes()) {
            holder.quickIcon.setVisibility(View.GONE);
            holder.hotBadge.setVisibility(View.GONE);
            holder.newBadge.setVisibility(View.GONE);
        }
        holder.bindContentDetails(holder.content, defaultBg, buildKey(source), listener);
        //流程跟踪
        holder.checkPlayTrace(holder.content);
    }


    @Override
    public void onViewRecycled(ContentHolder holder) {
        // Cancels any pending cover request so a load that finishes late cannot draw into a view
        // already reused for another row.
        Glide.with(holder.root).clear(holder.coverView);
        super.onViewRecycled(holder);
    }

    @Override
    public void setItems(List<ContentBean> items) {
        // Takes the caller's list as is and redraws every row; a null list shows zero rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // Redraws only when the track differs by equals; while none is stored, any call redraws,
        // even one passing null.
        if (playbackTrack == null || !playbackTrack.equals(track)) {
            this.playbackTrack = track;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onVipAd(VipAdBean bean) {

    }

    @Override
    public void onFlagChanged(Boolean ignored) {
        FeedListeners.dispatchToggle(this, ignored);
    }

    @Override
    public void onAd(AdBean bean) {

    }

    @Override
    public void setSource(String key) {
        this.source = key;
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public static class ContentHolder extends ContentListAdapter.ContentViewHolder {
        public ContentHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            // Appends the subtitle text in quotes to the base holder string.
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }
}
