/*
 * Binds a list of ContentBean items into RecyclerView rows. getItemViewType and onCreateViewHolder
 * pick a layout and holder class per item: wide, banner, plain and square rows share
 * BaseContentHolder binding, and card rows use CardHolder. onBindViewHolder fills text, badges and
 * covers. RestrictManager flags decide which badges are touched at all, and Glide loads each cover
 * with shared rounded-corner options. Album rows start an AlbumProgressTask on ThreadPoolManager,
 * which posts progress back to the holder's bar. Holders keep the bean they show, so late results
 * from background tasks and palette callbacks can be dropped after a rebind, and onViewRecycled
 * clears pending Glide loads.
 */
package app.ui.content;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.ContentBean;

import androidx.palette.graphics.Palette;

import app.state.IntCache;
import app.state.PlayedManager;
import app.state.RestrictManager;
import app.util.DensityUtils;
import app.util.ThreadPoolManager;
import app.util.ValueUtils;

import com.socks.library.KLog;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list. When the caller passes a non-null list, the adapter keeps that same reference,
     * so replaceItems also changes the caller's list in place.
     */
    public final List<ContentBean> items;
    public final ContentClickListener listener;
    /**
     * Source label passed to the click listener and to holder binding. Click listeners read it at
     * tap time, so setFrom affects later clicks without a rebind.
     */
    public String from;
    /**
     * Radius of the gradient placeholder for card rows. It is two pixels larger than the radius
     * Glide uses to round the loaded cover.
     */
    public final int cornerRadius;
    /**
     * Shared Glide options. The cover is centre-cropped first and rounded afterwards, so the
     * corners follow the cropped bounds.
     */
    public final BaseRequestOptions<?> options;
    public ContentListAdapter2(List<ContentBean> items, ContentClickListener listener, int height) {
        if (items == null) this.items = new ArrayList<>();
        else this.items = items;
        this.listener = listener;
        int roundedCornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.normal_corner_radius);
        cornerRadius = roundedCornerRadius + 2;
        options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(roundedCornerRadius))
                ;
    }

    /**
     * Base holder for all non-card rows. currentBean is the item bound last; click listeners read
     * it, and ProgressUpdateRunnable compares against it to discard stale progress.
     */
    public static class BaseContentHolder extends ContentListAdapter.ContentViewHolder {
        public ContentBean currentBean;
        public BaseContentHolder(@NonNull View itemView) {
            super(itemView);
        }

        @NonNull
        @Override
        public String toString() {
            // Appends the subtitle text so that logged holders can be told apart.
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }

    /**
     * Sizes the row to the screen width minus 16 dp on each side and keeps a 343:110
     * width-to-height ratio. For a 1080 px screen where 16 dp is 48 px, the row is 984 px wide and
     * 108240 / 343 = 315 px high after truncation. This relies on the view already having layout
     * params, which inflating with a parent supplies.
     */
    public static class WideHolder extends BaseContentHolder {
        public WideHolder(@NonNull View itemView) {
            super(itemView);
            int screenWidth = DensityUtils.getScreenSize(itemView.getContext()).x;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = screenWidth - DensityUtils.dpToPx(itemView.getContext(), 16) * 2;
            params.height = (int)(110f * params.width / 343);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Sized exactly like WideHolder; onCreateViewHolder uses it for the banner layout of view type
     * 2.
     */
    public static class BannerHolder extends BaseContentHolder {
        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            int screenWidth = DensityUtils.getScreenSize(itemView.getContext()).x;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = screenWidth - DensityUtils.dpToPx(itemView.getContext(), 16) * 2;
            params.height = (int)(110f * params.width / 343);
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Grid-style card whose size is computed once per process in static fields. App.getInstance()
     * must therefore be usable before this class loads, and a later change of screen width is not
     * picked up.
     */
    public static class SquareCardHolder extends BaseContentHolder {
        public final static int screenWidth = DensityUtils.getScreenSize(App.getInstance()).x, itemBaseWidth = DensityUtils.dpToPx(App.getInstance(), 186);
        public final static int spacing = DensityUtils.dpToPx(App.getInstance(), 16);
        /**
         * Number of 186 dp cards plus 16 dp gaps that fit across the screen, as a fraction;
         * columns is its integer part.
         */
        public final static float columnRatio = (screenWidth * 1.0f) / (itemBaseWidth + spacing), spareRatio;
        public final static int columns = (int)columnRatio;
        public final static int roundedColumns;
        public final static int itemWidth;
        public final static int itemHeight;
        static {
            // Fraction of a card width left over after the full columns
            spareRatio = ((screenWidth - spacing - (spacing + itemBaseWidth) * columns)) * 1.0f / itemBaseWidth;
            // Worked example: a 1080 px screen where 186 dp is 558 px and 16 dp is 48 px.
            // columnRatio is 1080 / 606 ≈ 1.78, so columns is 1 and roundedColumns is 2.
            // spareRatio is (1080 − 48 − 606) / 558 ≈ 0.76. itemWidth is (1080 − 144) / 2.2 ≈ 425,
            // and itemHeight is 425·244/186 ≈ 557.
            roundedColumns = Math.round(columnRatio);
            // roundedColumns cards of this width plus roundedColumns + 1 gaps fill the screen
            // width minus a fifth of one card.
            itemWidth = (int) ((screenWidth - spacing * (roundedColumns + 1)) / (roundedColumns + 0.2f));
            // Keeps the base card proportion of 186 wide by 244 high.
            itemHeight = (int)(itemWidth * 244 / 186f);
        }
        /**
         * True when the space left after the full columns is between 10% and 90% of a base card
         * width, bounds included. In the 1080 px example, 0.76 passes.
         */
        public static boolean isSpacingAdjustable() {
            return spareRatio >= 0.1f && spareRatio <= 0.9f;
        }
        public SquareCardHolder(@NonNull View itemView) {
            super(itemView);
            // With adjustable spacing the inflated size is kept. Otherwise the card is forced to
            // itemWidth by itemHeight, and the description gets four lines.
            if (isSpacingAdjustable()) return;
            descriptionView.setLines(4);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Holder for card view types 4 and 5. Some badge views may be absent from a given card layout,
     * which is why newBadge and indexText are null-checked during binding.
     */
    public static class CardHolder extends ContentCardAdapter2.CardViewHolder {
        public final TextView indexText;
        public final View vipBadge, newBadge, forecastBadge2, voiceBadge3;
        public final ImageView albumIcon;
        public CardHolder(@NonNull View itemView) {
            super(itemView);
            TextView typeText = itemView.findViewById(R.id.textType);
            vipBadge = itemView.findViewById(R.id.badgeVip);
            voiceBadge3 = itemView.findViewById(R.id.badgeVoice3);
            albumIcon = itemView.findViewById(R.id.badgeAlbum);
            newBadge = itemView.findViewById(R.id.badgeNew);
            forecastBadge2 = itemView.findViewById(R.id.badgeForecast);
            indexText = itemView.findViewById(R.id.textIndex);

            int screenWidth = DensityUtils.getScreenSize(itemView.getContext()).x;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // For a 1080 px screen where 16 dp is 48 px and 29 dp is 87 px, the width is 1080 − 96
            // − 87 = 897 px. The height is left as the layout sets it.
            params.width = screenWidth - DensityUtils.dpToPx(itemView.getContext(), 16) * 2 - DensityUtils.dpToPx(itemView.getContext(), 29);
            itemView.setLayoutParams(params);
            if (RestrictManager.getInstance().isGroupSpace()) {
                titleText.setLines(2);
            }
        }

        @Override
        public void updateState(long total, String text) {
            super.updateState(total, text);
        }
    }

    /**
     * Runs on the thread pool to look up the album's played count from PlayedManager. setContent
     * must be called before execute, because run reads content.albumContent. The holder is
     * captured at bind time so the result can be posted to its progress bar.
     */
    public static class AlbumProgressTask extends ContentListAdapter.ContentTask {
        public final BaseContentHolder holder;
        public AlbumProgressTask(BaseContentHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            Long count = PlayedManager.getInstance().getPlayedCount(content.albumContent.id);
            KLog.v(content.albumContent.title + " progress-count: " + count);
            // A null count, or a percentage of zero or less, posts nothing, so the bar keeps the
            // value bind gave it.
            if (count != null) {
                int percent = content.albumContent.getMaxProgress(count.intValue());
                KLog.v(content.albumContent.title + " progress-percent: " + percent);
                if (percent > 0) {
                    // View.post runs the update on the UI thread, because the views must not be
                    // touched from the pool thread.
                    holder.progressBar.post(new ProgressUpdateRunnable(this, percent));
                }
            }
        }

        /**
         * Holds the task rather than only the holder. At run time it can then compare the task's
         * content with whatever the holder shows by then.
         */
        public static class ProgressUpdateRunnable implements Runnable {
            public final AlbumProgressTask task;
            public final int progress;
            public ProgressUpdateRunnable(AlbumProgressTask task, int progress) {
                this.task = task;
                this.progress = progress;
            }
            @Override
            public void run() {
                // Only apply if the holder still shows the same content
                if (task.content == task.holder.currentBean) {
                    task.holder.progressBar.setVisibility(View.VISIBLE);
                    task.holder.progressBar.setProgress(progress);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseContentHolder) {
            final BaseContentHolder contentHolder = (BaseContentHolder) holder;
            // currentBean is assigned first because the progress runnable, the click listener and
            // the helpers at the end of this branch all read it later, not the position.
            contentHolder.currentBean = items.get(position);
            contentHolder.titleView.setText(contentHolder.currentBean.getTitle());
            contentHolder.subtitleView.setText(contentHolder.currentBean.getSubTitle());
            contentHolder.subtitleView.setVisibility(TextUtils.isEmpty(contentHolder.currentBean.getSubTitle()) ? View.GONE : View.VISIBLE);
            // The VIP badge needs all three conditions: a VIP bean, voice allowed, and the icon
            // not hidden.
            if (contentHolder.currentBean.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon()) {
                contentHolder.vipBadge.setVisibility(View.VISIBLE);
            } else {
                contentHolder.vipBadge.setVisibility(View.GONE);
            }
            // Only plain content rows (type 0) touch the voice badge, and only when the feature is
            // on. Otherwise the badge keeps whatever visibility the layout or an earlier bind
            // left.
            if (RestrictManager.getInstance().isVoiceBadgeEnabled() && holder.getItemViewType() == 0) {
                if (contentHolder.currentBean.isVoice() && !contentHolder.currentBean.isVip()) {
                    contentHolder.voiceBadge.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.voiceBadge.setVisibility(View.GONE);
                }
            }
            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                if (contentHolder.currentBean.isAlbum()) {
                    contentHolder.albumBadge.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.albumBadge.setVisibility(View.GONE);
                }
                // The badge image is set on every bind under this flag, even when the badge is
                // hidden. Course albums get the course icon only when the course-icon flag is also
                // on.
                int resId = (RestrictManager.getInstance().isCourseIcon() && contentHolder.currentBean.isAlbumCourse()) ? R.drawable.ic_album_course_badge : R.drawable.ic_album_badge;
                contentHolder.albumBadge.setImageResource(resId);
            }
            if (RestrictManager.getInstance().isForecast()) {
                if (contentHolder.currentBean.isForecast()) {
                    contentHolder.forecastBadge.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.forecastBadge.setVisibility(View.GONE);
                }
            }
            // INVISIBLE rather than GONE keeps these views' space in the layout when they are not
            // shown.
            contentHolder.newBadge.setVisibility(contentHolder.currentBean.isNew() ? View.VISIBLE : View.INVISIBLE);
            contentHolder.hotBadge.setVisibility(contentHolder.currentBean.isHot() ? View.VISIBLE : View.INVISIBLE);
            contentHolder.unreadDot.setVisibility(contentHolder.currentBean.showUnRead() ? View.VISIBLE : View.INVISIBLE);

            String duration = contentHolder.currentBean.getDuration();
            if (!TextUtils.isEmpty(duration)) {
                contentHolder.durationView.setText(duration);
                contentHolder.durationView.setVisibility(View.VISIBLE);
            } else {
                contentHolder.durationView.setVisibility(View.INVISIBLE);
            }
            // Runs after the duration step, so a locked item hides its duration even when it has
            // one.
            if (contentHolder.currentBean.showLock() && !RestrictManager.getInstance().isVoiceAllowed()) {
                contentHolder.lockIcon.setVisibility(View.VISIBLE);
                contentHolder.durationView.setVisibility(View.INVISIBLE);
            } else {
                contentHolder.lockIcon.setVisibility(View.GONE);
            }
            // Reset on every bind because holders are reused; without it, an album's bar would
            // reappear on a later non-album row.
            contentHolder.progressBar.setVisibility(View.GONE);
            if (contentHolder.currentBean.isAlbum()) {
                // The progress stored on the bean is shown at once. The task below may then
                // replace it with a value computed from the played count.
                int percent = contentHolder.currentBean.albumContent.getProgress();
                if (percent > 0) {
                    contentHolder.progressBar.setVisibility(View.VISIBLE);
                    contentHolder.progressBar.setProgress(percent);
                }
                AlbumProgressTask task = new AlbumProgressTask(contentHolder);
                task.setContent(contentHolder.currentBean);
                ThreadPoolManager.getInstance().execute(task);
            }

            // Gradient placeholder built from the bean's cover colours, shown while Glide loads.
            // It is also passed to bindContentDetails.
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, contentHolder.currentBean.getCoverColors());
            contentHolder.barView.setBackgroundColor(contentHolder.currentBean.getBarColor());
            Glide.with(contentHolder.root)
                    .load(contentHolder.currentBean.getCover())
                    .placeholder(shape)
                    .transition(MyAppGlideModule.transition())
                    .apply(options)
                    .into(contentHolder.coverView);
            // The listener reads currentBean when tapped, so a recycled holder reports the item it
            // currently shows.
            contentHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(contentHolder.currentBean, false, from);
                    }
                }
            });
            // Reset to visible on every bind, then hidden for quick, course and text items. The
            // same check also overrides the new and hot badges set above, because it runs after
            // them.
            contentHolder.quickIcon.setVisibility(View.VISIBLE);
            if (contentHolder.currentBean.isQuickEasy() || contentHolder.currentBean.isCourseRes() || contentHolder.currentBean.isTxtRes()) {
                contentHolder.quickIcon.setVisibility(View.GONE);
                contentHolder.hotBadge.setVisibility(View.GONE);
                contentHolder.newBadge.setVisibility(View.GONE);
            }
            contentHolder.bindContentDetails(contentHolder.currentBean, shape, from, listener);
            contentHolder.checkPlayTrace(contentHolder.currentBean);
        } else if (holder instanceof CardHolder) {
            final CardHolder cardHolder = (CardHolder)holder;
            // content plays the role of currentBean for card rows; the palette callback and click
            // listener read it later.
            cardHolder.content = items.get(position);
            String typeName = cardHolder.content.getTypeName();
            // When duration display is allowed, type and duration are joined. Type "Talk" with
            // duration "10 min" gives "Talk • 10 min". An empty type shows the duration alone, and
            // an empty duration leaves the type unchanged.
            if (RestrictManager.getInstance().isShowDurationAllowed()) {
                String duration = cardHolder.content.getDurationCh();
                if (!TextUtils.isEmpty(duration)) {
                    if (TextUtils.isEmpty(typeName)) {
                        typeName = cardHolder.content.getDurationCh();
                    } else {
                        typeName = String.format("%s • %s", typeName, duration);
                    }
                }
            }
            cardHolder.typeText.setText(typeName);
            // An empty label hides the view but keeps its space.
            cardHolder.typeText.setVisibility(TextUtils.isEmpty(typeName) ? View.INVISIBLE : View.VISIBLE);
            cardHolder.titleText.setText(cardHolder.content.getTitle());
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, cardHolder.content.getCoverColors());
            shape.setCornerRadius(cornerRadius);
            // A colour already cached in IntCache under this cover is applied at once. Either card
            // view may be missing from the layout, hence the null checks.
            Optional.ofNullable(IntCache.getInstance().get(cardHolder.content.getCover()))
                    .ifPresent(color -> {
                        Optional.ofNullable(cardHolder.coverCardLeft).ifPresent(view -> view.setCardBackgroundColor(color));
                        Optional.ofNullable(cardHolder.coverCardRight).ifPresent(view -> view.setCardBackgroundColor(color));
                    });
            // Once the cover loads, the colour derived from its palette by
            // ValueUtils.resolveAndSave is applied to both card views in place of any cached one.
            ContentListAdapter.CoverColorListener callback = new ContentListAdapter.CoverColorListener() {
                @Override
                public void onPaletteReady(Palette palette) {
                    // Ignore results for content the holder no longer shows
                    if (tag != cardHolder.content) return;
                    int color = ValueUtils.resolveAndSave(palette, cardHolder.content.getBarColor(), cardHolder.content.getCover());
                    Optional.ofNullable(cardHolder.coverCardLeft).ifPresent(view -> view.setCardBackgroundColor(color));
                    Optional.ofNullable(cardHolder.coverCardRight).ifPresent(view -> view.setCardBackgroundColor(color));
                }
            };
            // Must be set before the load starts, because onPaletteReady compares this tag with
            // the holder's content and drops the result for a bean that is no longer shown.
            callback.setTag(cardHolder.content);
            Glide.with(cardHolder.root)
                    .load(cardHolder.content.getCover())
                    .placeholder(shape)
                    .transition(MyAppGlideModule.transition())
                    .apply(options)
                    .listener(callback)
                    .into(cardHolder.coverImage);
            cardHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(cardHolder.content, false, from);
                    }
                }
            });
            if (cardHolder.content.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon()) {
                cardHolder.vipBadge.setVisibility(View.VISIBLE);
            } else {
                cardHolder.vipBadge.setVisibility(View.GONE);
            }
            // Unlike content rows, card rows touch the voice badge for every card view type when
            // the feature is on.
            if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
                if (cardHolder.content.isVoice() && !cardHolder.content.isVip()) {
                    cardHolder.voiceBadge3.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.voiceBadge3.setVisibility(View.GONE);
                }
            }
            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                if (cardHolder.content.isAlbum()) {
                    cardHolder.albumIcon.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.albumIcon.setVisibility(View.GONE);
                }
                int resId = (RestrictManager.getInstance().isCourseIcon() && cardHolder.content.isAlbumCourse()) ? R.drawable.ic_album_course_badge : R.drawable.ic_album_badge;
                cardHolder.albumIcon.setImageResource(resId);
            }
            // Placed after the other badge steps so that, for new items, hiding the VIP, voice and
            // album badges wins over what those steps set.
            if (RestrictManager.getInstance().isNewIconOrActive() && cardHolder.newBadge != null) {
                cardHolder.newBadge.setVisibility(cardHolder.content.isNew() ? View.VISIBLE : View.GONE);
                if (cardHolder.content.isNew()) {
                    cardHolder.vipBadge.setVisibility(View.GONE);
                    cardHolder.voiceBadge3.setVisibility(View.GONE);
                    cardHolder.albumIcon.setVisibility(View.GONE);
                }
            }
            if (RestrictManager.getInstance().isForecast()) {
                cardHolder.forecastBadge2.setVisibility(cardHolder.content.isForecast() ? View.VISIBLE : View.GONE);
            }
            // Shows a 1-based rank: position 0 is labelled "1". When the flag is off, the index
            // view keeps whatever visibility it already had.
            if (RestrictManager.getInstance().isIndexEnabled()) {
                Optional.ofNullable(cardHolder.indexText).ifPresent(tv -> {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("" + (position + 1));
                });
            }
            cardHolder.bind(cardHolder.content, shape, from, listener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the types from getItemViewType to layouts: 1 is wide, 3 is a text resource sized
        // like a wide row, 2 is a banner, 5 is an album card and 4 a flat card. Any other type
        // gets the plain item layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_content_wide, parent, false);
            return new WideHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_content_txt_res, parent, false);
            return new WideHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_content_banner, parent, false);
            return new BannerHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_content_card2_album, parent, false);
            return new CardHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_content_card2_flat, parent, false);
            return new CardHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_content, parent, false);
            // The flag is read only when a holder is created, so changing it affects only holders
            // made afterwards.
            if (RestrictManager.getInstance().isScrollCut()) {
                return new SquareCardHolder(view);
            } else {
                return new BaseContentHolder(view);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof CardHolder) {
            final CardHolder cardHolder = (CardHolder) holder;
            // Posting defers requestLayout until after the attach, so the title goes through
            // another layout pass once the view is in the window.
            cardHolder.titleText.post(cardHolder.titleText::requestLayout);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears the pending Glide request, so a load that finishes after recycling cannot land in
        // a reused view.
        if (holder instanceof BaseContentHolder) {
            final BaseContentHolder contentHolder = (BaseContentHolder) holder;
            Glide.with(contentHolder.root).clear(contentHolder.coverView);
        } else if (holder instanceof CardHolder) {
            ContentCardAdapter2.CardViewHolder contentHolder = (CardHolder) holder;
            Glide.with(contentHolder.root).clear(contentHolder.coverImage);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Empties the shared list, refills it and redraws every row; null or empty data leaves the
     * adapter empty. Because clear runs before addAll, passing the adapter's own items list leaves
     * it with no items.
     */
    public void replaceItems(List<ContentBean> data) {
        items.clear();
        if (data != null && !data.isEmpty()) items.addAll(data);
        notifyDataSetChanged();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in priority order. A text resource is type 3 even if it is also a course, and
        // pre-course (2) beats course (1). Card layouts give 5 for albums when the album-layer
        // flag is on and 4 otherwise; everything else is 0.
        ContentBean content = items.get(position);
        if (content.isTxtRes()) return 3;
        if (content.isPreCourse()) return 2;
        if (content.isCourse()) return 1;
        if (RestrictManager.getInstance().isCardLayout()) {
            if (RestrictManager.getInstance().isAlbumLayer() && content.isAlbum()) {
                return 5;
            }
            return 4;
        }
        return 0;
    }
}
