/*
 * Builds one list from a Flow and its Progress: a row per progress day, then, if the flow has
 * recommended media, a header row and a row per recommended ContentBean. Row types depend on the
 * progress class. A ContinueProgress yields 1 for days, 2 for the unfinished current day and 3 for
 * the header, and any other class yields 4, 5 and 6. Recommended rows are 0, or 7 for albums while
 * isAlbumLayer is true. onCreateViewHolder maps each type to a layout, onBindViewHolder fills it,
 * and onViewRecycled cancels cover loads. setFlow, setProgress and a changed playback track each
 * rebind every row.
 */
package app.ui.content;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.widget.DividerView;

import androidx.palette.graphics.Palette;

import app.state.IntCache;
import app.state.PlayedManager;
import app.state.RestrictManager;
import app.util.DayLabels;
import app.util.DensityUtils;
import app.util.ThreadPoolManager;
import app.util.ValueUtils;

import java.time.format.DateTimeFormatter;
import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<Flow> {

    /**
     * Bottom margin of the last row; every other content row gets itemSpacing.
     */
    public final int bottomSpacing;
    public final int itemSpacing;
    public final RequestOptions imageOptions;
    /**
     * Null until setProgress is called, and while it is null no day rows are counted.
     */
    public Flow.Progress progress;
    public Flow flow;
    /**
     * Read only by onPlaybackTrack to skip needless rebinds; binding does not use it.
     */
    public MusicPlaybackTrack track;
    public final ContentClickListener listener;
    /**
     * Formats the month and day shown in day titles for ContinueProgress rows.
     */
    public DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("M月d日");
    public String sourceTag;

    public void setFlow(Flow flow) {
        this.flow = flow;
        notifyDataSetChanged();
    }

    public void setProgress(Flow.Progress progress) {
        this.progress = progress;
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // Rebinds only when the new track is not equal to the stored one; while the stored track
        // is null, every call rebinds, even one with a null argument.
        if (this.track == null || !this.track.equals(track)) {
            this.track = track;
            notifyDataSetChanged();
        }
    }

    /**
     * Overridden with an empty body, so VIP ad events are dropped instead of being passed to
     * FeedListeners; onAd below does the same.
     */
    @Override
    public void onVipAd(VipAdBean res) {

    }

    @Override
    public void onFlagChanged(Boolean isShow) {
        FeedListeners.dispatchToggle(this, isShow);
    }


    @Override
    public void onAd(AdBean res) {

    }

    @Override
    public void setSource(String source) {
        this.sourceTag = source;
    }

    @Override
    public void setItems(Flow data) {
        setFlow(data);
    }

    /**
     * Flow may be null, in which case getItemCount() reports no rows.
     */
    public FlowAdapter(Flow flow, ContentClickListener listener) {
        this.flow = flow;
        this.listener = listener;

        int rect_radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.rect_radius);
        this.bottomSpacing = App.getInstance().getResources().getDimensionPixelSize(R.dimen.last_item_margin);
        this.itemSpacing = DensityUtils.dpToPx(App.getInstance(), 8.0F);

        this.imageOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(rect_radius));
    }

    @Override
    public int getItemViewType(int position) {
        // While progress is null, progressCount is 0, so progress is dereferenced only when it is
        // set.
        int progressCount = getProgressCount();
        if (position < progressCount) {
            // Only a current day that is not yet complete gets the percent type (2 or 5); every
            // other day, including a completed current day, gets the plain day type (1 or 4).
            if(progress.isCurrentDay(position)) {
                if(!progress.isCompleteDay(position)){
                    return (progress instanceof Flow.ContinueProgress)?2:5;
                }
            }
            return (progress instanceof Flow.ContinueProgress)?1:4;
        }
        // This is reached only when recommendations exist, since getItemCount() counts the header only then.
        if (position == progressCount) {
            // Header row: 3 for a ContinueProgress, 6 otherwise; onBindViewHolder sends both to
            // its final else, which returns without touching the view.
            return (progress instanceof Flow.ContinueProgress)?3:6;
        } else {
            // 推荐
            int contentIndex = position - (getProgressCount() + getRecommendHeaderCount());

            // contentIndex counts from the first recommendation, so 7 day rows plus a header map
            // position 8 to index 0; the size check keeps get in range, and anything not matched
            // falls to type 0.
            if (RestrictManager.getInstance().isAlbumLayer() && getRecommendedCount() > contentIndex) {
                if (flow.flowContent.recommendedMedias.get(contentIndex).isAlbum()) {
                    return 7;
                }
            }
        }
        // Types 0 and 7 share the content_item_3 layout and ContentViewHolder; the separate type
        // only keeps album rows in their own recycling pool.
        return 0;
    }

    @SuppressLint({"NonConstantResourceId", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The day, percent and header branches return early, so only content rows reach the margin
        // code at the end.
        int viewType = getItemViewType(position);
        if (viewType == 4) {
            DayHolder vh = (DayHolder) holder;
            vh.dayIndex = position;
            vh.dayProgress = progress;

            // Rows number days from 1, so position 0 shows 1.
            vh.dayNumber.setText(String.format("%d", position + 1));
            vh.dayTitle.setVisibility(View.GONE);

            boolean complete = progress.isCompleteDay(position);
            // DayLabels.label receives the same 1-based day, and completion picks between the
            // finished and the pending status text.
            vh.statusText.setText(String.format(complete ? "已听完第%s个音频" : "完整收听第%s个音频", DayLabels.label(position + 1)));

            vh.checkMark.setVisibility(complete ? View.VISIBLE : View.GONE);
            // When the day is complete, the check mark takes the number's place; INVISIBLE rather
            // than GONE keeps the number's space so the row does not shift.
            vh.dayNumber.setVisibility(complete ? View.INVISIBLE : View.VISIBLE);

            // The divider shows below every day but the last: with getMaxProgress 7, positions 0
            // to 5 show it and 6 hides it. Its end point is opaque only for completed days.
            vh.divider.setVisibility(position < progress.getMaxProgress() - 1 ? View.VISIBLE : View.INVISIBLE);
            vh.divider.setEndPointAlpha(complete ? 255 : 0);
            return;

        } else if (viewType == 5) {
            PercentHolder vh = (PercentHolder) holder;
            vh.dayIndex = position;
            vh.progress = progress;

            vh.dayNumber.setText(String.format("%d", position + 1));
            vh.statusText.setText(String.format("完整收听第%s个音频", DayLabels.label(position + 1)));

            // Type 5 never shows a percentage, unlike type 2.
            vh.percentText.setVisibility(View.GONE);

            vh.divider.setVisibility(position < progress.getMaxProgress() - 1 ? View.VISIBLE : View.INVISIBLE);
            vh.divider.setEndPointAlpha(0);
            return;
        } else if (viewType == 1) {
            DayHolder vh = (DayHolder) holder;
            vh.dayIndex = position;
            vh.dayProgress = progress;

            vh.dayNumber.setText(String.format("%d", position + 1));
            // The cast holds because type 1 is only returned for a ContinueProgress; dayIndex 2
            // shows begin plus two days in the month and day pattern.
            vh.dayTitle.setText(String.format("第%s天 %s",
                    DayLabels.label(vh.dayIndex + 1), ((Flow.ContinueProgress) progress).begin.plusDays(vh.dayIndex).format(dateFormat)));

            boolean complete = progress.isCompleteDay(position);
            // Pending days show the current day's task count through DayLabels.shortLabel.
            vh.statusText.setText(complete ? "已完成" : String.format("完整收听%s个音频", DayLabels.shortLabel(progress.currentTaskCount())));

            vh.checkMark.setVisibility(complete ? View.VISIBLE : View.GONE);
            vh.dayNumber.setVisibility(complete ? View.INVISIBLE : View.VISIBLE);

            vh.divider.setVisibility(position < progress.getMaxProgress() - 1 ? View.VISIBLE : View.INVISIBLE);
            vh.divider.setEndPointAlpha(complete ? 255 : 0);
            return;

        } else if (viewType == 2) {
            PercentHolder vh = (PercentHolder) holder;
            vh.dayIndex = position;
            vh.progress = progress;

            vh.dayNumber.setText(String.format("%d", position + 1));
            // Shows the dated title only for a ContinueProgress and hides it otherwise.
            if (progress instanceof Flow.ContinueProgress) {
                vh.dayTitle.setText(String.format("第%s天 %s",
                        DayLabels.label(vh.dayIndex + 1), ((Flow.ContinueProgress) progress).begin.plusDays(vh.dayIndex).format(dateFormat)));
                vh.dayTitle.setVisibility(View.VISIBLE);
            } else {
                vh.dayTitle.setVisibility(View.GONE);
            }
            vh.statusText.setText(String.format("完整收听%s个音频即可完成今日任务", DayLabels.shortLabel(progress.currentTaskCount())));

            // The percentage shows only strictly between 0 and 1: 0.456 becomes 45.6 and prints as
            // 46 with %2.0f. From 1 upward the text hides and the divider end point turns opaque.
            float percent = progress.getPercentOfCurrentDay();
            vh.percentText.setVisibility((percent > 0 && percent < 1) ?
                    View.VISIBLE : View.GONE);
            vh.percentText.setText(String.format("已完成%2.0f%%", percent * 100));

            vh.divider.setVisibility(position < progress.getMaxProgress() - 1 ? View.VISIBLE : View.INVISIBLE);
            vh.divider.setEndPointAlpha(percent >= 1 ? 255 : 0);
            return;
        } else if (viewType == 0 || viewType == 7) {
            ContentListAdapter.ContentViewHolder vh = (ContentListAdapter.ContentViewHolder) holder;
            // Same position-to-index mapping as getItemViewType.
            int index = position - (getProgressCount() + getRecommendHeaderCount());
            vh.content = flow.flowContent.recommendedMedias.get(index);

            vh.titleView.setText(vh.content.getTitle());

            vh.subtitleView.setText(vh.content.getSubTitle());
            vh.subtitleView.setVisibility(
                    TextUtils.isEmpty(vh.content.getSubTitle()) ? View.GONE : View.VISIBLE
            );

            // The VIP badge needs a VIP item, isVoiceAllowed and not isHideVipIcon, all at once.
            vh.vipBadge.setVisibility(
                    vh.content.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon()?
                            View.VISIBLE : View.GONE
            );

            // The voice, album and forecast badges are touched only while their RestrictManager
            // flag is on; otherwise each keeps the visibility it already had on this holder.
            if (RestrictManager.getInstance().isVoiceIconEnabled()) {
                vh.voiceBadge.setVisibility(
                        vh.content.isVoice() && !vh.content.isVip() ?
                                View.VISIBLE : View.GONE
                );
            }

            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                vh.albumBadge.setVisibility(
                        vh.content.isAlbum() ?
                                View.VISIBLE : View.GONE
                );

                // The course icon is used only when isCourseIcon is on and the item is an album
                // course; any other album uses the album icon.
                vh.albumBadge.setImageResource(
                        (RestrictManager.getInstance().isCourseIcon()) && vh.content.isAlbumCourse() ?
                                R.drawable.content_icon_course : R.drawable.content_icon_album);
            }

            if (RestrictManager.getInstance().isForecast()) {
                vh.forecastBadge.setVisibility(
                        vh.content.isForecast() ?
                                View.VISIBLE : View.GONE
                );
            }

            // The new and hot badges use INVISIBLE so their space stays reserved.
            vh.newBadge.setVisibility(
                    vh.content.isNew() ?
                            View.VISIBLE : View.INVISIBLE
            );
            vh.hotBadge.setVisibility(
                    vh.content.isHot() ?
                            View.VISIBLE : View.INVISIBLE
            );

            // An empty or null duration hides the text but keeps its space.
            String duration = flow.flowContent.recommendedMedias.get(index).getDuration();
            if (!TextUtils.isEmpty(duration)) {
                vh.durationView.setText(duration);
                vh.durationView.setVisibility(View.VISIBLE);
            } else {
                vh.durationView.setVisibility(View.INVISIBLE);
            }

            // Runs after the duration code, so a locked item hides the duration even when one was
            // set.
            if (vh.content.showLock() && !RestrictManager.getInstance().isVoiceAllowed()) {
                vh.lockIcon.setVisibility(View.VISIBLE);
                vh.durationView.setVisibility(View.INVISIBLE);
            } else {
                vh.lockIcon.setVisibility(View.GONE);
            }

            // Reset first so a recycled holder never shows the previous item's bar; the album's
            // own progress then shows if it is above 0.
            vh.progressBar.setVisibility(View.GONE);
            if (vh.content.isAlbum()) {
                int progress = vh.content.albumContent.getProgress();
                if (progress > 0) {
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.progressBar.setProgress(progress);
                }
                // The played count is read on a ThreadPoolManager thread. When it gives a positive
                // getMaxProgress, the value is posted to the main thread and applied only if the
                // holder still holds the same ContentBean by reference, so a holder rebound in the
                // meantime ignores the late value.
                ContentTask task = new ContentTask() {
                    @Override
                    public void run() {
                        Long count = PlayedManager.getInstance().getPlayedCount(content.albumContent.id);
                        if (count != null) {
                            int maxProgress = content.albumContent.getMaxProgress(count.intValue());
                            if (maxProgress > 0) {
                                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (content == vh.content) {
                                            vh.progressBar.setVisibility(View.VISIBLE);
                                            vh.progressBar.setProgress(maxProgress);
                                        }
                                    }
                                });
                            }
                        }
                    }
                };
                // The item is captured before execute, so the comparison in the task uses the
                // content this bind started with.
                task.setContent(vh.content);
                ThreadPoolManager.getInstance().execute(task);
            }

            // Built from the item's cover colors and used as the Glide placeholder until the image
            // loads; it is also passed to bindContentDetails.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, vh.content.getCoverColors());
            vh.barView.setBackgroundColor(vh.content.getBarColor());

            // A color cached for this cover is applied at once; without one, the cards keep
            // whatever color they had until the palette listener runs.
            Optional.ofNullable(IntCache.getInstance().get(vh.content.getCover()))
                    .ifPresent((color) -> {
                        Optional.ofNullable(vh.coverCard).ifPresent((v) -> v.setCardBackgroundColor(color));
                        Optional.ofNullable(vh.cardBorder).ifPresent((v) -> v.setCardBackgroundColor(color));
                    });
            // Tagged with the bound ContentBean, so a palette that arrives after the holder was
            // rebound is ignored. Otherwise ValueUtils.resolveAndSave, given the bar color and the
            // cover, returns the color painted on both cards.
            ContentListAdapter.CoverColorListener coverColorListener = new ContentListAdapter.CoverColorListener() {
                @Override
                public void onPaletteReady(Palette palette) {
                    if (this.tag != vh.content) return;
                    int barColor = ValueUtils.resolveAndSave(palette, vh.content.getBarColor(), vh.content.getCover());

                    Optional.ofNullable(vh.coverCard).ifPresent((v) -> v.setCardBackgroundColor(barColor));
                    Optional.ofNullable(vh.cardBorder).ifPresent((v) -> v.setCardBackgroundColor(barColor));
                }
            };
            coverColorListener.setTag(vh.content);
            // Glide is tied to vh.root, and the request is cleared in onViewRecycled.
            Glide.with(vh.root)
                    .load(flow.flowContent.recommendedMedias.get(index).getCover())
                    .placeholder(gradientDrawable)
                    .apply(imageOptions)
                    .transition(MyAppGlideModule.transition())
                    .listener(coverColorListener)
                    .into(vh.coverView);

            // Reads vh.content when tapped, so it always sends the item bound last, with false as
            // the second argument.
            vh.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(vh.content, false, sourceTag);
                    }
                }
            });

            // Shown by default; this comes after the badge code because quick-easy, course and
            // text items also hide the new and hot badges set above.
            vh.quickIcon.setVisibility(View.VISIBLE);
            if (vh.content.isQuickEasy() || vh.content.isCourseRes() || vh.content.isTxtRes()) {
                vh.quickIcon.setVisibility(View.GONE);
                vh.newBadge.setVisibility(View.GONE);
                vh.hotBadge.setVisibility(View.GONE);
            }
            // bindContentDetails runs last, with the same item, placeholder, source and listener.
            vh.bindContentDetails(vh.content, gradientDrawable, sourceTag, listener);
        } else {
            return;
        }

        // Only content rows reach here. The last position gets bottomSpacing and every other
        // content row gets itemSpacing, so with 11 rows, position 10 gets bottomSpacing.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // 设置 margin
        int bottomMargin = (position == getItemCount() - 1) ? bottomSpacing : itemSpacing;

        // 应用新的 margin 设置
        layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                bottomMargin // 最后一个位置使用 bottomSpacing，其它位置使用 itemSpacing
        );

        // 重新设置 layoutParams
        holder.itemView.setLayoutParams(layoutParams);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 4, 5 and 6 use linear layouts and 1, 2 and 3 use gradient layouts; 0, 7 and any
        // other type use content_item_3.
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_day_item, parent, false);
            return new DayHolder(view);
        }
        if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_percent_item, parent, false);
            return new PercentHolder(view);
        }
        if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_remind_item, parent, false);
            return new EmptyHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gradient_day_item, parent, false);
            return new DayHolder(view);
        }
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gradient_percent_item, parent, false);
            return new PercentHolder(view);
        }
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gradient_remind_item, parent, false);
            return new EmptyHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item_3, parent, false);
        return new ContentListAdapter.ContentViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The holder's getItemViewType gives the type it was created with, so only content holders
        // have a cover request to clear; clearing keeps a late load from landing in a reused
        // ImageView.
        final int type = holder.getItemViewType();
        if (type == 0 || type == 7) {
            ContentListAdapter.ContentViewHolder vh = (ContentListAdapter.ContentViewHolder) holder;
            Glide.with(vh.root).clear(vh.coverView);
        }
        super.onViewRecycled(holder);
    }

    /**
     * A null at any step of the chain counts as no recommendations.
     */
    public int getRecommendedCount() {
        return (flow != null && flow.flowContent != null && flow.flowContent.recommendedMedias != null) ?
                flow.flowContent.recommendedMedias.size() : 0;
    }

    public final int getRecommendHeaderCount() {
        return getRecommendedCount() > 0 ? 1 : 0;
    }

    public int getProgressCount() {
        // Days are counted only while a flow is set, matching getItemCount(), which returns 0 without one.
        return (flow != null && progress != null) ? progress.getMaxProgress() : 0;
    }

    @Override
    public int getItemCount() {
        // With 7 days and 3 recommendations the count is 7 + 1 + 3 = 11. With no recommendations
        // it is 7, and with no progress but 3 recommendations it is 4.
        if (flow == null) return 0;
        return getProgressCount() + getRecommendHeaderCount() + getRecommendedCount();
    }

    /** Background task bound to the content item it loads data for. */
    public abstract static class ContentTask implements Runnable {
        /**
         * Set by setContent before the task runs; the task compares it with the holder's current
         * item.
         */
        public ContentBean content;

        public void setContent(ContentBean content) {
            this.content = content;
        }
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Inherits all the day views and adds percent_text; types 2 and 5 set its own progress field,
     * not dayProgress.
     */
    public static class PercentHolder extends DayHolder {

        public final TextView percentText;
        public Flow.Progress progress;

        public PercentHolder(@NonNull View itemView) {
            super(itemView);
            percentText = itemView.findViewById(R.id.percent_text);
        }
    }

    /**
     * Used directly for types 1 and 4 and as the base of PercentHolder; dayIndex and dayProgress
     * are filled on each bind.
     */
    public static class DayHolder extends RecyclerView.ViewHolder {

        public final TextView dayNumber;
        public final View checkMark;
        public final TextView dayTitle;
        public final TextView statusText;
        public final DividerView divider;
        public int dayIndex;
        public Flow.Progress dayProgress;

        public DayHolder(@NonNull View itemView) {
            super(itemView);
            dayNumber = itemView.findViewById(R.id.number);
            checkMark = itemView.findViewById(R.id.check_mark);
            dayTitle = itemView.findViewById(cn.seltador.ease.R.id.title);
            statusText = itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
