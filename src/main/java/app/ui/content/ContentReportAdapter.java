/*
 * Builds a report screen in a RecyclerView: an optional report card at the top, then, when content
 * items exist, a header row followed by one row per item. getReportCount, getContentHeaderCount
 * and getContentCount define that layout, and getItemViewType and onBindViewHolder subtract the
 * first two from a position to index items. ReportHolder fills the card with a seven-bar practice
 * chart, a radar chart of labels, up to five favourite labels, a favourite item and a relax
 * moment. For users who are not VIP, some of these sections are swapped for upsell buttons that
 * open the VIP centre. After binding, every row gets a bottom margin that is larger on the last
 * row.
 */
package app.ui.content;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Report;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.FavorTypeView;
import cn.seltador.ease.widget.RadarView;

import app.state.UserSession;
import app.state.RestrictManager;
import app.util.DensityUtils;

import java.util.stream.Collectors;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Comparator;

public class ContentReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ContentBean>> {

    /**
     * Rows after the header; null counts as empty.
     */
    public List<ContentBean> items;//内容数据
    /**
     * Source of the top card; a null or empty report removes that row.
     */
    public Report report;//报表数据
    public final ContentClickListener listener;
    public final RequestOptions imageOptions;

    public String sourceTag;
    /**
     * Bottom margin of the final row; all other rows use itemMargin, which is 8 dp.
     */
    public final int lastItemMargin;
    public final int itemMargin;

    public ContentReportAdapter(Report report, List<ContentBean> items, ContentClickListener listener) {
        this.report = report;
        this.items = items;
        this.listener = listener;
        int imageCorner = App.getInstance().getResources().getDimensionPixelSize(R.dimen.image_corner);
        lastItemMargin = App.getInstance()
                .getResources()
                .getDimensionPixelSize(R.dimen.content_last_margin);
        itemMargin = DensityUtils.dpToPx(App.getInstance(), 8);
        imageOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(imageCorner));
    }


    public int getContentCount() {
        //内容有数据
        return items != null ? items.size() : 0;
    }

    /**
     * The header is tied to the item list, so it disappears when there are no items, even if the
     * report card is shown.
     */
    public final int getContentHeaderCount() {
        //内容有数据
        return getContentCount() > 0 ? 1 : 0;
    }


    /**
     * One card at most, and only when the report is non-null and not empty.
     */
    public int getReportCount() {
        //报表数据有效
        return report != null && !report.isEmpty() ? 1 : 0;
    }

    @Override
    public void setItems(List<ContentBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setReport(Report report) {
        this.report = report;
        notifyDataSetChanged();
    }

    @Override
    public void setSource(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public void onVipAd(VipAdBean ad) {

    }

    @Override
    public void onAd(AdBean ad) {

    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {

    }

    @Override
    public void onFlagChanged(Boolean flag) {
        FeedListeners.dispatchToggle(this, flag);
    }

    @Override
    public int getItemCount() {
        // With a report and 3 items this gives 1 + 1 + 3 = 5 rows; with no report and no items it
        // gives 0.
        return getReportCount() + getContentHeaderCount() + getContentCount();
    }

    @Override
    public int getItemViewType(final int position) {
        // View type codes: 0 plain item, 1 report card, 2 content header, 3 album item.
        int type = 0;
        int reportCount = getReportCount();

        if (position < reportCount) {
            //报表
            type = 1;
        } else if (position == reportCount && getContentHeaderCount() > 0) {
            //内容
            type = 2;
        } else {
            //内容项
            int index = position - getReportCount() - getContentHeaderCount();

            // The size check keeps the lookup in range; an album gets the typed layout only when
            // the album layer flag is on.
            if (RestrictManager.getInstance().isAlbumLayer()
                    && items != null
                    && items.size() > index
                    && items.get(index).isAlbum()) {
                type = 3;
            }
        }

        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_report_header_item, parent, false);
            return new ReportHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_header_item, parent, false);
            return new HeaderHolder(view);
        } else {
            @LayoutRes int layoutResId = R.layout.item_content_content_list;
            if (viewType == 3) {
                layoutResId = R.layout.item_content_content_typed_list;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new ContentItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the position rather than checking the holder class, so this
        // must match the types onCreateViewHolder created.
        final int viewType = getItemViewType(position);
        if (viewType == 1) {
            // Read once per bind; every VIP gate in the card below uses this value.
            boolean isVip = UserSession.getInstance().isVip();
            ReportHolder _holder = (ReportHolder) holder;
            _holder.report = report;

            // Picks one of two icons depending on the report's isMoreLikeBetterSleep result.
            int resId = report.isMoreLikeBetterSleep() ? R.drawable.ic_less_good_sleep : R.drawable.ic_good_sleep;
            _holder.moreLikeIcon.setImageResource(resId);
            _holder.bindTimeText();
            //显示标签数据
            if (report.improvedLabels != null) {
                _holder.setLabelChart(report.improvedLabels);
            }
            //显示时间段图表
            if (report.practiceTimesOfDay != null) {
                _holder.setPracticeBars(report.practiceTimesOfDay);
            }

            //显示内容喜欢
            _holder.sleepSection.setVisibility(report.betterSleepFav != null && !report.betterSleepFav.isEmpty() ? View.VISIBLE : View.GONE);
            if (report.betterSleepFav != null && !report.betterSleepFav.isEmpty()) {
                _holder.bindFavorItem(report.betterSleepFav, imageOptions, listener);
                _holder.bindFavorLabels(report.betterSleepFav);
                // VIP users see the badges and action groups; other users see vipGroup instead.
                // INVISIBLE keeps the card's layout fixed in both cases.
                _holder.newBadge.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
                _holder.forecastBadge.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
                _holder.actionGroupA.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
                _holder.actionGroupB.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
                _holder.vipGroup.setVisibility(isVip ? View.INVISIBLE : View.VISIBLE);
                // Opens the VIP centre with the "report_sleep" source tag.
                _holder.vipButton.setOnClickListener(view -> VipCenterActivity.startFrom(_holder.vipGroup.getContext(), true, "report_sleep"));
            }
            //显示减压时间
            _holder.relaxSection.setVisibility(report.relaxMoment != null && !report.relaxMoment.isEmpty() ? View.VISIBLE : View.GONE);
            // The relax section follows the same pattern: it is shown and bound only for a
            // non-empty relax moment.
            if (report.relaxMoment != null && !report.relaxMoment.isEmpty()) {
                _holder.ofWeekText.setText(report.relaxMoment.ofWeek);
                _holder.ofDayText.setText(report.relaxMoment.ofDay);
                // Loads the day image with default Glide options, not the rounded imageOptions.
                com.bumptech.glide.Glide.with(_holder.relaxImage)
                        .load(report.relaxMoment.getOfDayImgRes())
                        .into(_holder.relaxImage);
                // VIP users see the day and week blocks; other users see the relax upsell group
                // with its own button.
                _holder.dayContainer.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
                _holder.weekContainer.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
                _holder.relaxContainer.setVisibility(isVip ? View.INVISIBLE : View.VISIBLE);
                // Same VIP centre entry as above, with the "report_relax" source tag.
                _holder.relaxButton.setOnClickListener(view -> VipCenterActivity.startFrom(_holder.vipGroup.getContext(), true, "report_relax"));

            }

        } else if (viewType == 2) {
            HeaderHolder _holder = (HeaderHolder) holder;
            // The action line shows only when the report card is present.
            _holder.actionText.setVisibility(getReportCount() > 0 ? View.VISIBLE : View.GONE);

            boolean isNewUser = UserSession.getInstance().isNewUser();
            // The default title and icon depend on whether the user is new.
            _holder.titleText.setText(isNewUser ? "从这里开始Ease之旅吧" : "为你推荐");
            _holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(isNewUser ? R.drawable.ic_usage_guide : R.drawable.ic_recommend, 0, 0, 0);

            // This branch runs only when getReportCount() > 0, which means report is non-null, so
            // the relax moment lookups below are within that guarantee. It drops the icon and
            // replaces the title with one of two prompts chosen by whether a relax moment exists.
            if (_holder.actionText.getVisibility() == View.VISIBLE) {
                _holder.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                _holder.titleText.setText(report.relaxMoment != null && !report.relaxMoment.isEmpty() ? "～ 试试助眠内容吧 ～" : "～ 试试减压内容吧 ～");
                _holder.actionText.setText(report.relaxMoment != null && !report.relaxMoment.isEmpty() ? "科学制作，有效改善睡眠" : "给大脑放松一下");
            }
        } else {
            ContentItemHolder _holder = (ContentItemHolder) holder;
            // Same index mapping as getItemViewType.
            int dataIndex = position - getReportCount() - getContentHeaderCount();
            _holder.bindContent(items.get(dataIndex), sourceTag, listener, imageOptions);

            // Hides the bar for quick, course and text items.
            _holder.barView.setVisibility(_holder.content.isQuickEasy() || _holder.content.isCourseRes() || _holder.content.isTxtRes() ? View.GONE : View.VISIBLE);
        }

        //设置间距
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Runs for every row type, including the report card and header; only the final position
        // gets lastItemMargin.
        int bottomMargin = position == getItemCount() - 1 ? lastItemMargin : itemMargin;
        p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, bottomMargin);
        holder.itemView.setLayoutParams(p);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        final int viewType = holder.getItemViewType();
        // Only item rows load covers, so only they have a Glide request to cancel before the
        // holder is reused.
        if (viewType == 0 || viewType == 3) {
            //清除封面图片加载
            ContentListAdapter2.BaseContentHolder _holder = (ContentListAdapter2.BaseContentHolder) holder;
            com.bumptech.glide.Glide.with(_holder.root).clear(_holder.coverView);
        }
        super.onViewRecycled(holder);
    }

    //报表头部相关Holder
    public static class ReportHolder extends RecyclerView.ViewHolder {

        public Report report;
        public final View sleepSection;
        public final View relaxSection;
        /**
         * Five label slots, filled by bindFavorLabels in descending count order.
         */
        public final FavorTypeView[] favorViews = new FavorTypeView[5];
        public final View dayContainer;
        public final View weekContainer;
        public final View relaxContainer;
        public final View relaxButton;

        public final View actionGroupA;
        public final View actionGroupB;
        public final View newBadge;
        public final View forecastBadge;

        public final View vipGroup;
        public final View vipButton;
        public final View timeContainer;
        public final View favorGroup;
        public final ImageView favorImage;
        public final ImageView moreLikeIcon;
        public final ImageView relaxImage;
        public final TextView ofWeekText;
        public final TextView ofDayText;
        public final TextView minuteText;
        public final TextView favorTitle;
        public final TextView favorCount;
        public final TextView hourText;
        /**
         * Seven bars, one per value of practiceTimesOfDay; extra values are ignored.
         */
        public final View[] barViews = new View[7];
        public final RadarView radarView;

        public ReportHolder(@NonNull View itemView) {
            super(itemView);
            relaxSection = itemView.findViewById(R.id.relax_section);
            sleepSection = itemView.findViewById(R.id.sleep_section);
            moreLikeIcon = itemView.findViewById(R.id.more_like_icon);
            hourText = itemView.findViewById(R.id.hour_text);
            timeContainer = itemView.findViewById(R.id.hour_container);
            minuteText = itemView.findViewById(R.id.minute_text);

            barViews[0] = itemView.findViewById(R.id.bar01);
            barViews[1] = itemView.findViewById(R.id.bar02);
            barViews[2] = itemView.findViewById(R.id.bar03);
            barViews[3] = itemView.findViewById(R.id.bar04);
            barViews[4] = itemView.findViewById(R.id.bar05);
            barViews[5] = itemView.findViewById(R.id.bar06);
            barViews[6] = itemView.findViewById(R.id.bar07);

            radarView = itemView.findViewById(R.id.radar);

            TextView text;
            View journeyGroup = itemView.findViewById(R.id.journey_group);
            text = journeyGroup.findViewById(R.id.group_title);
            text.setText("你一天中的减压时刻");
            // This is the same view as journeyGroup, so hiding it hides the day title, text and
            // image together.
            dayContainer = itemView.findViewById(R.id.journey_group);
            weekContainer = itemView.findViewById(R.id.week_group);
            relaxContainer = itemView.findViewById(R.id.report_relax_group);
            relaxButton = relaxContainer.findViewById(R.id.button);
            ofDayText = itemView.findViewById(R.id.journey_group).findViewById(R.id.group_content);
            relaxImage = itemView.findViewById(R.id.journey_group).findViewById(R.id.item_cover);
            ofWeekText = itemView.findViewById(R.id.week_group).findViewById(R.id.group_content);

            newBadge = itemView.findViewById(R.id.sleep_new_group);
            forecastBadge = itemView.findViewById(R.id.sleep_forecast_group);
            actionGroupA = itemView.findViewById(R.id.sleep_title_group);
            actionGroupB = itemView.findViewById(R.id.favor_make_group);

            vipGroup = itemView.findViewById(R.id.report_sleep_group);
            vipButton = vipGroup.findViewById(R.id.button);

            // Looked up by the same id as forecastBadge, so both fields refer to one view, and the
            // VIP rule that hides forecastBadge also hides the favourite item.
            favorGroup = itemView.findViewById(R.id.sleep_forecast_group);
            favorTitle = favorGroup.findViewById(R.id.company_title);
            favorImage = favorGroup.findViewById(R.id.company_image);
            favorCount = favorGroup.findViewById(R.id.favor_count);

            favorViews[0] = itemView.findViewById(R.id.favor01);
            favorViews[1] = itemView.findViewById(R.id.favor02);
            favorViews[2] = itemView.findViewById(R.id.favor03);
            favorViews[3] = itemView.findViewById(R.id.favor04);
            favorViews[4] = itemView.findViewById(R.id.favor05);
        }

        /**
         * Maps a 0..1 fraction to a height in dp, up to 84 dp; for example 0.5 gives 42 dp.
         */
        public final float barHeightFor(float percent) {
            return 12 * 7 * percent;
        }

        //设置练习时间段(7桶)
        public void setPracticeBars(List<Integer> practiceBars) {
            if (practiceBars == null) {
                return;
            }

            //找最大值
            float max = 1;
            // max starts at 1, so the divisor below is at least 1 and an all-zero list gives
            // zero-height bars instead of dividing by zero.
            for (Integer value : practiceBars) {
                max = Math.max(value, max);
            }

            // Example: values 2, 4, 8 give max 8, so the bars become 0.25, 0.5 and 1.0 of 84 dp,
            // which is 21, 42 and 84 dp before conversion to pixels.
            int count = Math.min(barViews.length, practiceBars.size());
            for (int i = 0; i < count; i++) {
                ViewGroup.LayoutParams lp = barViews[i].getLayoutParams();
                lp.height
                        = DensityUtils.dpToPx(App.getInstance(), barHeightFor(practiceBars.get(i) / max));
            }
        }

        //标签雷达图
        public void setLabelChart(List<Report.LabelCount> labelCounts) {
            // With fewer than three labels the radar chart is left as it was.
            if (labelCounts == null || labelCounts.size() < 3) {
                return;
            }
            //题目项（标签）
            radarView.setTitles(labelCounts.stream().map(e -> e.name).
                    collect(Collectors.toCollection(ArrayList::new)));
            //分数值（百分比）
            List<Double> data = labelCounts.stream().map(e -> e.percent).collect(Collectors.toList());
            radarView.setData(data);
            //项目数
            radarView.setCount(labelCounts.size());
        }

        public void bindTimeText() {
            minuteText.setText(report.getMinuteText());
            hourText.setText(report.getHourText());
            hourText.setVisibility(TextUtils.isEmpty(hourText.getText()) ? View.GONE : View.VISIBLE);
            timeContainer.setVisibility(hourText.getVisibility());
        }

        //显示喜欢的标签
        public void bindFavorLabels(Report.BetterSleepFav betterSleepFav) {
            String[] labelTitles = new String[0];
            if (betterSleepFav.labelCounts != null) {
                // Sorts labels by count, highest first, and keeps only their names.
                labelTitles = betterSleepFav.labelCounts.stream().sorted(Comparator.comparingInt((Report.LabelCount labelCount) -> labelCount.count).reversed())
                        .map(labelCount -> labelCount.name).toArray(size -> new String[size]);
            }
            // Example: counts b=7, c=5, a=3 put b, c and a in the first three slots, and the last
            // two slots are hidden below.
            int count = Math.min(labelTitles.length, favorViews.length);
            int i = 0;
            for (i = 0; i < count; i++) {
                favorViews[i].setLabel(labelTitles[i]);
                favorViews[i].setVisibility(View.VISIBLE);
            }

            //其余设置为隐藏
            for (i = count; i < favorViews.length; i++) {
                // INVISIBLE keeps empty slots in place so the filled labels do not shift.
                favorViews[i].setVisibility(View.INVISIBLE);
            }
        }

        //显示内容
        public void bindFavorItem(Report.BetterSleepFav betterSleepFav,
                                  com.bumptech.glide.request.BaseRequestOptions<?> imageOptions, ContentClickListener listener) {
            //次数
            favorCount.setText(String.format("%d", betterSleepFav.count));

            ContentBean media = betterSleepFav.favMedia;
            // Without a favourite media item only the count is updated; the title, cover and click
            // listener keep what an earlier bind gave them.
            if (media == null) {
                return;
            }

            //封面
            favorTitle.setText(media.getPlayerTitle());
            GradientDrawable cover = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR, media.getCoverColors());
            com.bumptech.glide.RequestBuilder<Drawable> coverRequest =
                    com.bumptech.glide.Glide.with(itemView)
                            .load(media.getCover())
                            .placeholder(cover);
            coverRequest
                    .apply(imageOptions)
                    .transition(MyAppGlideModule.transition())
                    .into(favorImage);

            // Clicks pass true and a null source tag instead of the adapter's sourceTag.
            favorGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(media, true, null);
                    }
                }
            });
        }
    }

    //内容标题Holder
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * The title's text and start drawable are set per bind.
         */
        public final TextView titleText;
        public final TextView actionText;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            actionText = itemView.findViewById(R.id.action);
        }
    }

    /**
     * Plain content row; all fields and bindContent come from BaseContentHolder.
     */
    public static class ContentItemHolder extends ContentListAdapter2.BaseContentHolder {

        public ContentItemHolder(@NonNull View view) {
            super(view);
        }

    }
}
