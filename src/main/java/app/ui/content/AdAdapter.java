/*
 * Turns a list of AdBean banner ads into RecyclerView cards. The view type decides two things: the
 * album or the plain layout, and whether the card is full width (one ad) or narrower (several
 * ads). Binding fills text, a gradient placeholder and badges, then loads the cover with Glide. A
 * palette callback, or a color already cached in IntCache, tints the card. setAds refills the
 * shared list in place, and the source string set by setSource is handed to the click listener.
 */
package app.ui.content;

import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.state.IntCache;
import app.state.RestrictManager;
import app.util.ValueUtils;
import app.util.DensityUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;

import androidx.palette.graphics.Palette;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

//广告
public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdHolder> {

    /**
     * Keeps the caller's list object as given, so setAds clears and refills that same list rather
     * than replacing it.
     */
    public final List<AdBean> ads;
    public final com.bumptech.glide.request.BaseRequestOptions<?> requestOptions;
    public final ContentClickListener listener;
    /**
     * Placeholder radius is 2px larger than the Glide RoundedCorners radius; with an 8px dimension
     * the placeholder uses 10px and the loaded image 8px.
     */
    public final int cornerRadius;
    /**
     * The click listener reads this field at click time, but bindAd receives the value current at
     * bind time.
     */
    public String source;

    public AdAdapter(List<AdBean> ads, ContentClickListener listener) {
        if (ads == null) {
            this.ads = new ArrayList<>();
        } else {
            this.ads = ads;
        }
        this.listener = listener;
        int radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.cover_corner_radius);
        this.cornerRadius = radius + 2;
        this.requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius));
    }

    @NonNull
    @Override
    public AdHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 2 and 3 are album ads and get the album layout; types 0 and 1 get the plain
        // one.
        View root = LayoutInflater.from(parent.getContext()).inflate((viewType == 2 || viewType == 3) ? R.layout.content_banner_ad_item_album : R.layout.content_banner_ad_item, parent, false);
        // Types 1 and 3 mean the list holds exactly one ad, so the full-width AlbumAdHolder is
        // used; types 0 and 2 get the narrower AdHolder.
        if (viewType == 1) {
            return new AlbumAdHolder(root);
        } else if (viewType == 3) {
            return new AlbumAdHolder(root);
        } else if (viewType == 2) {
            return new AdHolder(root);
        } else {
            return new AdHolder(root);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AdHolder holder, int position) {
        // Must be assigned first: the palette callback and the click listener read holder.ad later
        // to find the currently bound ad.
        holder.ad = ads.get(position);

        holder.titleView.setText(holder.ad.getTitle());
        holder.subtitleView.setText(holder.ad.targetSubTitle);
        holder.subtitleView.setVisibility(TextUtils.isEmpty(holder.ad.targetSubTitle) ? View.GONE : View.VISIBLE);

        holder.barView.setBackgroundColor(holder.ad.getBarColor());

        GradientDrawable drawableSource = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.ad.getCoverColors());
        drawableSource.setCornerRadius(cornerRadius);
        // The cache is keyed by image URL, so a color resolved on an earlier bind is applied
        // before this load finishes; either card may be absent in a layout, hence the null checks.
        Optional.ofNullable(IntCache.getInstance().get(holder.ad.img)).ifPresent(color -> {
            Optional.ofNullable(holder.coverCard).ifPresent(card -> card.setCardBackgroundColor(color));
            Optional.ofNullable(holder.cardBorder).ifPresent(border -> border.setCardBackgroundColor(color));
        });

        ContentListAdapter.CoverColorListener callback = new ContentListAdapter.CoverColorListener() {
            @Override
            public void onPaletteReady(Palette palette) {
                // 持有者已绑定到其他广告时忽略
                if (tag != holder.ad) return;

                // The bar color is the fallback, and the image URL passed here is the same key the
                // IntCache lookup above reads.
                int color = ValueUtils.resolveAndSave(palette, holder.ad.getBarColor(),holder.ad.img);
                Optional.ofNullable(holder.coverCard).ifPresent(card -> card.setCardBackgroundColor(color));
                Optional.ofNullable(holder.cardBorder).ifPresent(border -> border.setCardBackgroundColor(color));
            }
        };

        // Tag must be set before the load starts, so the callback can tell whether the holder
        // still shows this ad.
        callback.setTag(holder.ad);
        Glide.with(holder.root)
                .load(holder.ad.img)
                .placeholder(drawableSource)
                .transition(MyAppGlideModule.transition())
                .apply(requestOptions)
                .listener(callback)
                .into(holder.coverView);


        // These badges use INVISIBLE and keep their space, while the VIP badge below uses GONE.
        holder.newBadge.setVisibility(holder.ad.isNew() ? View.VISIBLE : View.INVISIBLE);
        holder.hotBadge.setVisibility(holder.ad.isHot() ? View.VISIBLE : View.INVISIBLE);
        holder.unreadDot.setVisibility(holder.ad.showUnRead() ? View.VISIBLE : View.INVISIBLE);
        // Shown only if the ad is VIP, the VIP badge is enabled, and the user is not already VIP.
        holder.vipBadge.setVisibility(holder.ad.isVip() && RestrictManager.getInstance().isVipBadgeEnabled() && !RestrictManager.getInstance().isVipUser()? View.VISIBLE : View.GONE);

        {
            // When a badge flag is off, its visibility is left as it was, from the layout or an
            // earlier bind of this holder.
            if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
                // VIP ads never show the voice badge, even if they are voice items.
                holder.voiceBadge.setVisibility(holder.ad.isVoice() && !holder.ad.isVip() ? View.VISIBLE : View.GONE);
            }
            //专辑角标：课程专辑使用课程图标
            if (RestrictManager.getInstance().isAlbumBadgeEnabled()) {
                holder.albumBadge.setVisibility(holder.ad.isAlbum() ? View.VISIBLE : View.GONE);
                // The course icon needs both the global course flag and the ad's own course flag;
                // otherwise the album icon is used.
                holder.albumBadge.setImageResource(RestrictManager.getInstance().isAlbumCourseEnabled() && holder.ad.isAlbumCourse() ? R.drawable.ic_badge_course : R.drawable.ic_badge_album);
            }

            if (RestrictManager.getInstance().isForecastBadgeEnabled()) {
                holder.forecastBadge.setVisibility(holder.ad.isForecast() ? View.VISIBLE : View.GONE);
            }
        }

        String duration = holder.ad.getDuration();
        if (!TextUtils.isEmpty(duration)) {
            holder.durationView.setText(duration);
            holder.durationView.setVisibility(View.VISIBLE);
        } else {
            holder.durationView.setVisibility(View.INVISIBLE);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // holder.ad is read when the click happens, so a rebound holder reports its
                    // current ad.
                    listener.onAdClick(holder.ad, false, source);
                }
            }
        });
        holder.bindAd(holder.ad, drawableSource, source, listener);
    }

    @Override
    public void onViewRecycled(@NonNull AdHolder holder) {
        // Cancels any pending cover load so it cannot land in the view after the holder is reused
        // for another ad.
        Glide.with(holder.root).clear(holder.coverView);

        super.onViewRecycled(holder);
    }

    /**
     * Null and empty input both leave an empty list; every row is then refreshed.
     */
    public void setAds(List<AdBean> ads) {
        this.ads.clear();
        if (ads != null && !ads.isEmpty()) {
            this.ads.addAll(ads);
        }
        notifyDataSetChanged();
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getItemCount() {
        if (ads == null) {
            return 0;
        }
        return ads.size();
    }

    @Override
    public int getItemViewType(int position) {
        final boolean albumLayer = RestrictManager.getInstance().isAlbumLayerEnabled();
        // The bounds check keeps the lookup safe for any position; an ad counts as an album only
        // when the album layer is enabled.
        final boolean album = albumLayer && getItemCount() > position && ads.get(position).isAlbum();
        // With exactly one ad the full-width types are used, 3 for an album and 1 otherwise.
        if (getItemCount() == 1) {
            return album ? 3 : 1;
        } else {
            return album ? 2 : 0;
        }
    }

    /**
     * Runs after the AdHolder sizing and overrides it. Width is the screen width minus 16dp per
     * side, and height keeps a 284:158 ratio: on a 1080px screen at density 3, width 984 and
     * height 547.
     */
    public static class AlbumAdHolder extends AdHolder {
        public AlbumAdHolder(@NonNull View root) {
            super(root);

            final Point size = DensityUtils.getScreenSize(root.getContext());
            final int padding = DensityUtils.dpToPx(root.getContext(), 16);
            int width = size.x - padding * 2;
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = (int) (layoutParams.width * 158 / 284d);

            root.setLayoutParams(layoutParams);
        }
    }

    /**
     * Width is the screen width minus 32dp, scaled by 284/343, and height keeps the 284:158 ratio:
     * 984 available gives width 814 and height 452.
     */
    public static class AdHolder extends ContentListAdapter2.BaseContentHolder {
        public AdBean ad;

        public AdHolder(@NonNull View root) {
            super(root);
            final Point size = DensityUtils.getScreenSize(root.getContext());
            final int padding = DensityUtils.dpToPx(root.getContext(), 16);
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            layoutParams.width = (int) ((size.x - padding * 2) * 284 / 343f);
            layoutParams.height = (int) (layoutParams.width * 158 / 284d);

            root.setLayoutParams(layoutParams);
        }
    }
}
