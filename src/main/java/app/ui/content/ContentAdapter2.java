/*
 * Binds ContentBean items into a RecyclerView as list rows, wide rows, banners, album cards or
 * dynamic cards. getItemViewType classifies each item, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills either a ContentHolder row or an AlbumCardHolder
 * card, with many badges gated by RestrictManager flags. Album rows show a cached progress value
 * at once and start an AlbumProgressTask that can refine it. Album cards tint their side cards
 * from a cached or palette-derived color. Holders are reused, so binding resets most view state
 * and onViewRecycled cancels pending image loads.
 */
package app.ui.content;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.state.IntCache;
import app.state.RestrictManager;
import app.util.DensityUtils;
import app.util.ThreadPoolManager;
import app.util.ValueUtils;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.ContentBean;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import java.util.Optional;

/**
 * 以卡片样式展示内容单元
 * @see SquareCardHolder
 */
public class ContentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so replaceItems clears and refills that same
     * list; a null argument is replaced by a new empty list.
     */
    public final List<ContentBean> items;
    /**
     * Picks the card_album_title2 layout variants for view types 4 and 5; it is read only when
     * holders are created.
     */
    public boolean useAltLayout;
    /**
     * Center-crop plus rounded corners of the radius_album size, shared by every Glide load in
     * this adapter.
     */
    public final BaseRequestOptions<?> glideOptions;
    public final ContentClickListener listener;
    /**
     * radius_album plus 2 px, used as the corner radius of album-card placeholders.
     */
    public final int cornerRadius;
    /**
     * Passed along with every click; the handlers read it when tapped, so setKeyword takes effect
     * without rebinding.
     */
    public String keyword;

    public ContentAdapter2(List<ContentBean> items, ContentClickListener listener, int cornerRadius) {
        this(items, listener, cornerRadius, false);
    }

    public ContentAdapter2(List<ContentBean> items, ContentClickListener listener, int cornerRadius, boolean titleAlt) {
        if (items==null)
            this.items = new ArrayList<>();
        else this.items = items;
        this.useAltLayout = titleAlt;
        this.listener = listener;
        int radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.radius_album);
        this.cornerRadius = radius + 2;
        this.glideOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius));
    }

    /**
     * Replaces all rows and refreshes the whole list; null or empty input leaves the adapter
     * empty.
     */
    public void replaceItems(List<ContentBean> items) {
        this.items.clear();
        if (items!=null && !items.isEmpty())
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layout) {
        View v;
        if (layout==1) { // course
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_content_list, parent, false);
            return new ContentHolder(v);
        } else if (layout==3) { // article
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_content_wide, parent, false);
            return new WideHolder(v);
        } else if (layout==2) { // banner
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_content_banner, parent, false);
            return new BannerHolder(v);
        } else if (layout==5) { // album
            v = LayoutInflater.from(parent.getContext())
                    .inflate(useAltLayout ? R.layout.card_album_title2 : R.layout.card_album, parent, false);
            return new AlbumCardHolder(v);
        } else if (layout==4) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(useAltLayout ? R.layout.card_album_title2_masked : R.layout.card_album_masked, parent, false);
            return new AlbumCardHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_content_dynamic, parent, false);
            // The dynamic layout gets the fixed-size SquareCardHolder only when scroll cut is on;
            // otherwise it is a plain ContentHolder.
            if (RestrictManager.getInstance().isScrollCut()) {
                return new SquareCardHolder(v);
            }
            return new ContentHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // BannerHolder, WideHolder and SquareCardHolder extend ContentHolder, so every view type
        // except 4 and 5 takes this branch.
        if (holder instanceof ContentHolder) {
            ContentHolder ah = (ContentHolder)holder;
            ContentBean item = items.get(position);
            // Stored first because the click handler, bindContentDetails and
            // ProgressUpdateRunnable's reuse check all read the bound item from the holder.
            ah.content2 = item;

            ah.titleView.setText(item.getTitle());
            ContentHolder finalAh = ah;
            {
                ah.subtitleView.setText(finalAh.content2.getSubTitle());
                ah.subtitleView.setVisibility(TextUtils.isEmpty(finalAh.content2.getSubTitle()) ? View.GONE : View.VISIBLE);
            }
            // The VIP badge needs all three: VIP content, voice allowed, and the VIP icon not
            // hidden.
            ah.vipBadge.setVisibility(ah.content2.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon() ? View.VISIBLE : View.GONE);
            // Badges under these flag checks are touched only when the flag is on; otherwise they
            // keep whatever the layout or a previous bind left. The voice badge is further limited
            // to view type 0 rows.
            if (RestrictManager.getInstance().isVoiceBadgeEnabled() && ah.getItemViewType() == 0) {
                ah.voiceBadge.setVisibility(ah.content2.isVoice() && !ah.content2.isVip() ? View.VISIBLE : View.GONE);
            }
            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                ah.albumBadge.setVisibility(ah.content2.isAlbum() ? View.VISIBLE : View.GONE);
                ah.albumBadge.setImageResource(RestrictManager.getInstance().isCourseIcon() && ah.content2.isAlbumCourse() ? R.drawable.ic_badge_course : R.drawable.ic_badge_album);
            }
            if (RestrictManager.getInstance().isForecast()) {
                ah.forecastBadge.setVisibility(ah.content2.isForecast() ? View.VISIBLE : View.GONE);
            }
            ah.newBadge.setVisibility(ah.content2.isNew() ? View.VISIBLE : View.INVISIBLE);
            ah.hotBadge.setVisibility(ah.content2.isHot() ? View.VISIBLE : View.INVISIBLE);

            ah.unreadDot.setVisibility(ah.content2.showUnRead() ? View.VISIBLE : View.INVISIBLE);
            String duration = ah.content2.getDuration();
            if (!TextUtils.isEmpty(duration)) {
                ah.durationView.setText(duration);
                ah.durationView.setVisibility(View.VISIBLE);
            } else ah.durationView.setVisibility(View.INVISIBLE);

            // Locked content swaps the duration for the lock icon, so this must run after the
            // duration step above.
            if (ah.content2.showLock() && !RestrictManager.getInstance().isVoiceAllowed()) {
                ah.lockIcon.setVisibility(View.VISIBLE);
                ah.durationView.setVisibility(View.INVISIBLE);
            } else ah.lockIcon.setVisibility(View.GONE);

            // Reset before the album check so a reused holder never shows the previous item's bar.
            // The cached getProgress value is shown at once, and AlbumProgressTask may overwrite
            // it later with a played-count percentage.
            ah.progressBar.setVisibility(View.GONE);
            if (ah.content2.isAlbum()) {
                int percent = ah.content2.albumContent.getProgress();
                if (percent>0) {
                    ah.progressBar.setVisibility(View.VISIBLE);
                    ah.progressBar.setProgress(percent);
                }

                ContentListAdapter.ContentTask task = new AlbumProgressTask(this, ah);
                task.setContent(ah.content2);
                ThreadPoolManager.getInstance().execute(task);
            }

            // This gradient of the cover colors is the Glide placeholder and is also handed to
            // bindContentDetails.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, ah.content2.getCoverColors());
            ah.barView.setBackgroundColor(ah.content2.getBarColor());

            Glide.with(ah.root)
                    .load(ah.content2.getCover())
                    .placeholder(gradientDrawable)
                    .transition(MyAppGlideModule.transition())
                    .apply(glideOptions)
                    .into(ah.coverView);

            ContentHolder finalAh1 = ah;
            // The handler reads finalAh1.content2 when tapped, so it reports whichever item the
            // holder is bound to at that moment.
            ah.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null) {
                        listener.onContentClick(finalAh1.content2, false, keyword);
                    }
                }
            });

            // Shown by default, then hidden for quick-easy, course and text resources, which also
            // lose the hot and new badges set earlier.
            ah.quickIcon.setVisibility(View.VISIBLE);
            if (ah.content2.isQuickEasy() || ah.content2.isCourseRes() || ah.content2.isTxtRes()) {
                ah.quickIcon.setVisibility(View.GONE);
                ah.hotBadge.setVisibility(View.GONE);
                ah.newBadge.setVisibility(View.GONE);
            }

            ah.bindContentDetails(ah.content2, gradientDrawable, keyword, listener);
            ah.checkPlayTrace(ah.content2);
        } else if (holder instanceof AlbumCardHolder) {
            final AlbumCardHolder ah = (AlbumCardHolder)holder;
            ah.content = items.get(position);

            String typeName = ah.content.getTypeName();
            ah.typeText.setText(typeName);
            ah.typeText.setVisibility(TextUtils.isEmpty(typeName) ? View.INVISIBLE : View.VISIBLE);
            ah.titleText.setText(ah.content.getTitle());

            // Rounded to cornerRadius so the placeholder matches the rounded cover.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, ah.content.getCoverColors());
            gradientDrawable.setCornerRadius(cornerRadius);

            // 应用缓存的颜色值
            Optional.ofNullable(IntCache.getInstance().get(ah.content.getCover()))
                    .ifPresent(c -> {
                        // Either side card may be missing in a layout variant, hence the
                        // null-tolerant wrap; this applies a previously cached color before Glide
                        // finishes.
                        Optional.ofNullable(ah.coverCardLeft).ifPresent(card -> card.setCardBackgroundColor(c));
                        Optional.ofNullable(ah.coverCardRight).ifPresent(card -> card.setCardBackgroundColor(c));
                    });

            ContentListAdapter.CoverColorListener paletteCallback = new ContentListAdapter.CoverColorListener() { // 防乱序，避免错误覆盖
                @Override
                public void onPaletteReady(@NonNull Palette palette) {
                    // tag was set to the ContentBean at bind time; a reference mismatch means the
                    // holder now shows another item.
                    if (tag != ah.content)
                        return;
                    // The color resolved from the palette, the bar color and the cover replaces
                    // the cached tint applied above.
                    int colorValue = ValueUtils.resolveAndSave(palette, ah.content.getBarColor(), ah.content.getCover());
                    Optional.ofNullable(ah.coverCardLeft).ifPresent(card -> card.setCardBackgroundColor(colorValue));
                    Optional.ofNullable(ah.coverCardRight).ifPresent(card -> card.setCardBackgroundColor(colorValue));
                }
            };
            paletteCallback.setTag(ah.content);

            Glide.with(ah.root)
                    .load(ah.content.getCover())
                    .placeholder(gradientDrawable)
                    .transition(MyAppGlideModule.transition())
                    .apply(glideOptions)
                    .listener(paletteCallback)
                    .into(ah.coverImage);

            ah.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null) {
                        listener.onContentClick(ah.content, false, keyword);
                    }
                }
            });

            ah.vipBadge.setVisibility(ah.content.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon() ? View.VISIBLE : View.GONE);
            if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
                ah.voiceBadge2.setVisibility(ah.content.isVoice() && !ah.content.isVip() ? View.VISIBLE : View.GONE);
            }
            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                ah.albumIcon.setVisibility(ah.content.isAlbum() ? View.VISIBLE : View.GONE);
                ah.albumIcon.setImageResource(RestrictManager.getInstance().isCourseIcon() && ah.content.isAlbumCourse() ? R.drawable.ic_badge_course : R.drawable.ic_badge_album);
            }
            if (RestrictManager.getInstance().isForecast()) {
                ah.forecastBadge.setVisibility(ah.content.isForecast() ? View.VISIBLE : View.GONE);
            }
            // newBadge2 exists only in some layouts, hence the null check. A new item hides the
            // VIP, voice and album badges, so this step must follow their assignments.
            if (RestrictManager.getInstance().isNewIconOrActive() && ah.newBadge2!=null) {
                ah.newBadge2.setVisibility(ah.content.isNew() ? View.VISIBLE : View.GONE);
                if (ah.content.isNew()) {
                    ah.vipBadge.setVisibility(View.GONE);
                    ah.voiceBadge2.setVisibility(View.GONE);
                    ah.albumIcon.setVisibility(View.GONE);
                }
            }

            // Duration and type label share typeLabel2; when both flags are on, the type-label
            // step runs second and its text wins.
            if (RestrictManager.getInstance().isShowDurationAllowed() && ah.typeLabel2 !=null) {
                String text = ah.content.getDurationCh();
                if (!TextUtils.isEmpty(text)) {
                    ah.typeLabel2.setText(text);
                    ah.typeLabel2.setVisibility(View.VISIBLE);
                } else ah.typeLabel2.setVisibility(View.GONE);
            }
            if (RestrictManager.getInstance().isTypeLabelEnabled() && ah.typeLabel2 !=null) {
                if (!TextUtils.isEmpty(typeName)) {
                    ah.typeLabel2.setText(typeName);
                    ah.typeLabel2.setVisibility(View.VISIBLE);
                } else ah.typeLabel2.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps typeText's space in the layout.
                ah.typeText.setVisibility(View.INVISIBLE);
            }

            ah.bind(ah.content, gradientDrawable, keyword, listener);
        }
    }

    @Override
    public int getItemCount() {
        return items==null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ContentBean entry = items.get(position);
        if (entry.isTxtRes()) {
            return 3;
        }
        if (entry.isPreCourse()) {
            return 2;
        }
        if (entry.isCourse()) {
            return 1;
        }

        if (RestrictManager.getInstance().isAlbumCardEnabled()) {
            boolean isAlbum = RestrictManager.getInstance().isAlbumLayer()
                    && entry.isAlbum();
            return isAlbum ? 5 : 4;
        }
        return 0;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Posting requestLayout defers re-measuring the title until after the attach pass.
        if (holder instanceof AlbumCardHolder) {
            AlbumCardHolder ah = (AlbumCardHolder)holder;
            ah.titleText.post(() -> {
                ah.titleText.requestLayout();
            });
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the Glide target cancels any pending load so it cannot land in the image view
        // after the holder is reused.
        if (holder instanceof ContentHolder) {
            ContentHolder ah = (ContentHolder)holder;
            {
                Glide.with(ah.root).clear(ah.coverView);
            }
        } else if (holder instanceof AlbumCardHolder) {
            AlbumCardHolder ah = (AlbumCardHolder)holder;
            Glide.with(ah.root).clear(ah.coverImage);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Row holder for every non-card view type; content2 is the currently bound item.
     */
    public static class ContentHolder extends ContentListAdapter2.BaseContentHolder {

        public ContentBean content2;

        public ContentHolder(View itemView) {
            super(itemView);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }

    /**
     * Adds the card badge and label views found by id; findViewById gives null where a layout
     * lacks an id, which the bind code checks for typeLabel2 and newBadge2.
     */
    public static class AlbumCardHolder extends ContentCardAdapter2.CardViewHolder {

        public final TextView typeLabel2;
        public final View newBadge2;
        public final View vipBadge;
        public final View voiceBadge2;
        public final ImageView albumIcon; // CourseIcon & AlbumIcon

        public AlbumCardHolder(View v) {
            super(v);
            TextView typeLabel = v.findViewById(R.id.card_type);
            typeLabel2 = v.findViewById(R.id.duration); // type name / duration
            vipBadge = v.findViewById(R.id.vip_badge2);
            voiceBadge2 = v.findViewById(R.id.voice_badge2);
            albumIcon = v.findViewById(R.id.album_badge2);
            newBadge2 = v.findViewById(R.id.badge_new2);

            // Group-space mode fixes every card title at two lines.
            if (RestrictManager.getInstance().isGroupSpace()) {
                titleText.setLines(2);
            }
        }
    }

    public static class BannerHolder extends ContentHolder {
        /**
         * Width is the screen minus 16 dp on each side, height follows a 343:110 ratio; a 1000 px
         * width gives 1000 * 110 / 343 = 320 px after truncation.
         */
        public BannerHolder(View itemView) {
            super(itemView);
            int screenSize = DensityUtils.getScreenSize(itemView.getContext()).x;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = screenSize - DensityUtils.dpToPx(itemView.getContext(), 16) * 2;
            params.height = (int) (params.width * 110 / 343.0f);
            itemView.setLayoutParams(params);
        }
    }

    public static class WideHolder extends ContentHolder {
        /**
         * Same sizing as BannerHolder: screen width less 32 dp, 343:110 ratio.
         */
        public WideHolder(View itemView) {
            super(itemView);
            int screenSize = DensityUtils.getScreenSize(itemView.getContext()).x;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = screenSize - DensityUtils.dpToPx(itemView.getContext(), 16) * 2;
            params.height = (int) (params.width * 110 / 343.0f);
            itemView.setLayoutParams(params);
        }
    }

    public static class SquareCardHolder extends ContentHolder {

        /**
         * Computed once when the class is first loaded, so a later change of screen width is not
         * reflected.
         */
        public static final int screenWidth = DensityUtils.getScreenSize(App.getInstance()).x;
        public static final int cardWidth = DensityUtils.dpToPx(App.getInstance(), 186);
        public static final int margin = DensityUtils.dpToPx(App.getInstance(), 16);

        /**
         * columnRatio is how many cards plus a margin fit across the screen; spareRatio is the
         * width left after one more margin, as a fraction of a card. With a 1440 px screen, 651 px
         * card and 56 px margin: ratio 2.04, 2 columns, spare (1440 - 56 - 1414) / 651, about
         * -0.05.
         */
        public static final float columnRatio = (1.0f * screenWidth) / (cardWidth + margin);
        public static final int columnCount = (int)columnRatio;
        public static final float spareRatio = (1.0f * (screenWidth - margin - columnCount * (cardWidth + margin))) / cardWidth;
        public static final int spanCount = Math.round(columnRatio);
        /**
         * Width left after spanCount + 1 margins, divided by spanCount + 0.2. In the example:
         * (1440 - 168) / 2.2 gives 578 px wide, and 578 * 244 / 186 gives 758 px tall.
         */
        public static final int itemWidth = (int) ((screenWidth - (spanCount + 1) * margin) / (spanCount + 0.2f));
        public static final int itemHeight = (int) (itemWidth * 244 / 186.0f);

        /**
         * True when the leftover is between 10% and 90% of a card width; the layout's own size is
         * then kept.
         */
        public static boolean hasSpareWidth() {
            return SquareCardHolder.spareRatio >= 0.1f && SquareCardHolder.spareRatio <= 0.9f;
        }

        public SquareCardHolder(View itemView) {
            super(itemView);
            // Only screens without spare width get the computed fixed size and a four-line
            // description; the example above, with spare near -0.05, falls in this case.
            if (SquareCardHolder.hasSpareWidth()) {
                return;
            }
            descriptionView.setLines(4);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = SquareCardHolder.itemWidth;
            params.height = SquareCardHolder.itemHeight;
            itemView.setLayoutParams(params);
        }
    }
}
