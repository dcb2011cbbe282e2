/*
 * Adapts a list of section nodes into one vertical list. Its rows are, in order, an optional sleep
 * tip card, an optional ad, an optional VIP ad, an optional bottom VIP card, then one row per
 * node. Each node row holds its own horizontal RecyclerView, built as a single line, a 3-row grid
 * or a 2-row grid depending on RestrictManager flags and the node's item count. A shared
 * ScrollPositionRestorer keeps that inner offset per outer position. The FeedListener callbacks
 * swap nodes, the ad, the VIP ad or the header flag and notify the list.
 */
package app.section.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.section.SectionFragment;

import androidx.palette.graphics.Palette;

import app.state.IntCache;
import app.state.RestrictManager;
import app.recycler.GallerySnapHelper;
import app.recycler.GridSpacingDecoration;
import app.ui.content.ContentAdapter2;
import app.ui.content.ContentListAdapter;
import app.ui.content.ContentListAdapter2;
import app.ui.content.FeedListener;
import app.util.DensityUtils;
import app.util.ThreadPoolManager;
import app.util.ValueUtils;

import com.bumptech.glide.Glide;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Row order and counts come from getItemViewType and the four get*Count methods. Changing the
 * order in one requires the same change in the other and in the node index arithmetic in
 * onBindViewHolder.
 */
public class SectionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<NodeBean>> {
    public List<NodeBean> nodes;
    public final SectionFragment.SectionNodeListener listener;
    public AdBean ad;
    public MusicPlaybackTrack currentTrack;
    public VipAdBean vipAd;
    public VipAdBean bottomVipAd;
    public final ScrollPositionRestorer scrollRestorer;
    /**
     * Null and false both hide the sleep card; see getHeaderCount.
     */
    public Boolean headerVisible;
    public final SleepCardListener sleepListener;

    public SectionAdapter2(List<NodeBean> nodes, SectionFragment.SectionNodeListener listener, SleepCardListener sleepListener) {
        this.nodes = nodes;
        this.listener = listener;
        // Converts the start padding dimension to whole pixels, rounding up (15.5 px becomes 16),
        // so the restorer can subtract it from saved child x values.
        float wid = App.getInstance().getResources().getDimension(R.dimen.section_list_padding_start);
        int offset = (int) Math.ceil(wid);
        this.scrollRestorer = new ScrollPositionRestorer(offset);
        this.sleepListener = sleepListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are 0 node row, 1 ad, 2 VIP ad, 3 sleep card, 4 bottom VIP card, 5 album ad,
        // 6 three-row node grid and 7 two-row node grid. Each holder created here must match the
        // cast made for the same type in onBindViewHolder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_ad_item, parent, false);
            return new AdViewHolder(view);
        }

        if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_ad_album_item, parent, false);
            return new AdViewHolder(view);
        }

        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vip_ad_cover, parent, false);
            return new VipAdHolder(view);
        }
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sleep_card, parent, false);
            return new SleepCardHolder(view);
        }

        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(RestrictManager.getInstance().isSectionTitle() ? R.layout.vip_bottom_ad_section_item : R.layout.vip_bottom_ad_item,
                            parent, false);
            // Uses the holder class from SectionAdapter, which case 4 of onBindViewHolder casts
            // to.
            return new SectionAdapter.VipAdHolder(view);
        }

        if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(RestrictManager.getInstance().isSectionTitle() ? R.layout.section_node_title_item : R.layout.section_node_item,
                            parent, false);
            return new NodeGridHolder(view);
        }

        if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(RestrictManager.getInstance().isSectionTitle() ? R.layout.section_node_title_item : R.layout.section_node_item,
                            parent, false);
            return new GridNodeHolder(view);
        }

        // Type 0, and any type not listed above, gets the single-line node holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(RestrictManager.getInstance().isSectionTitle() ?
                R.layout.section_node_title_item : R.layout.section_node_item, parent, false);
        return new NodeRowHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);

        switch (type) {
            case 6:
                final NodeGridHolder holder2 = (NodeGridHolder) holder;
                // The node index skips the optional rows above. With the sleep card and an ad
                // shown and no VIP ads, position 2 maps to node 0.
                int idx = position - getHeaderCount() - getAdCount() - getVipAdCount() - getBottomVipAdCount();
                NodeBean node2 = nodes.get(idx);
                holder2.node = node2;
                holder2.title.setText(node2.name);
                holder2.moreText.setText(cn.seltador.ease.R.string.more);
                holder2.moreText.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onNodeUpdate(holder2.node);
                    }
                });
                ((ContentListAdapter2) holder2.recyclerView.getAdapter()).setFrom(node2.tagCode);
                ((ContentListAdapter2) holder2.recyclerView.getAdapter()).replaceItems(node2.contentList);
                // Restores the inner list's saved horizontal offset for this outer position after
                // its items are replaced.
                scrollRestorer.restoreScrollState(holder2.recyclerView, position);
                SectionAdapter.BindTask task = new SectionAdapter.BindTask() {
                    private void onItemClick(NodeGridHolder holder, View v) {
                        if (listener != null) {
                            listener.onNodeOpen(holder.node);
                        }
                    }

                    private void applyVisibility(NodeGridHolder holder, View v, boolean visible) {
                        // The holder may have been rebound to another node while the task ran in
                        // the pool. The update is dropped unless the task's node is still the
                        // holder's node.
                        if (this.node == holder.node) {
                            v.setVisibility(visible ? View.VISIBLE : View.GONE);
                            v.setOnClickListener(v2 -> onItemClick(holder, v2));
                        }
                    }

                    private void postVisibility(NodeGridHolder holder, boolean visible, View v) {
                        // post moves the view change back to the view's thread, since run executes
                        // on a ThreadPoolManager thread.
                        v.post(() -> applyVisibility(holder, v, visible));
                    }

                    @Override
                    public void run() {
                        // The container is shown only when play-all is allowed and the node passes
                        // isAllMusicOrWhiteNoiseVoice; clicking it opens the node through the
                        // listener.
                        boolean visible = RestrictManager.getInstance().isPlayAll() && holder2.node.isAllMusicOrWhiteNoiseVoice();
                        // The layout may lack action_container, in which case nothing is posted.
                        Optional.ofNullable(holder2.container).ifPresent(v -> postVisibility(holder2, visible, v));
                    }
                };
                // setNode is called before execute so the task carries the node it was built for,
                // which applyVisibility compares against.
                task.setNode(node2);
                ThreadPoolManager.getInstance().execute(task);
                break;
            case 7:
                final GridNodeHolder holder11 = (GridNodeHolder) holder;
                // Same binding as the single-line row, but on the two-row grid holder and without
                // the background visibility task.
                int idx11 = position - getHeaderCount() - getAdCount() - getVipAdCount() - getBottomVipAdCount();
                NodeBean node11 = nodes.get(idx11);
                holder11.node = node11;
                holder11.title.setText(node11.name);
                holder11.moreText.setText(cn.seltador.ease.R.string.more);
                holder11.moreText.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onNodeUpdate(holder11.node);
                    }
                });
                ((ContentAdapter2) holder11.recyclerView.getAdapter()).setKeyword(node11.tagCode);
                ((ContentAdapter2) holder11.recyclerView.getAdapter()).replaceItems(node11.contentList);
                scrollRestorer.restoreScrollState(holder11.recyclerView, position);
                break;
            case 1:
            case 5:
                AdViewHolder adHolder = (AdViewHolder) holder;
                // Both ad layouts share AdViewHolder. The adapter's current ad is copied into the
                // holder so later callbacks can compare against what this holder shows.
                adHolder.ad = ad;

                adHolder.titleView.setText(adHolder.ad.getTitle());
                adHolder.subtitleView.setText(adHolder.ad.targetSubTitle);
                adHolder.subtitleView.setVisibility(TextUtils.isEmpty(adHolder.ad.targetSubTitle) ? View.GONE : View.VISIBLE);
                adHolder.vipBadge.setVisibility(adHolder.ad.isVip()
                        && RestrictManager.getInstance().isVoiceAllowed()
                        && !RestrictManager.getInstance().isHideVipIcon() ? View.VISIBLE : View.GONE);
                // When this flag is off, the voice badge keeps whatever visibility the layout or
                // an earlier bind gave it; the album and forecast badges below behave the same
                // way.
                if (RestrictManager.getInstance().isAlbumLayer()) {
                    adHolder.voiceBadge.setVisibility(adHolder.ad.isVoice() && !adHolder.ad.isVip() ? View.VISIBLE : View.GONE);
                }
                if (RestrictManager.getInstance().isNotAlbumLayer()) {
                    adHolder.albumBadge.setVisibility(adHolder.ad.isAlbum() ? View.VISIBLE : View.GONE);
                    adHolder.albumBadge.setImageResource(RestrictManager.getInstance().isCourseIcon()
                            && adHolder.ad.isAlbumCourse() ? R.drawable.ic_badge_course : R.drawable.ic_badge_album);
                }
                if (RestrictManager.getInstance().isForecast()) {
                    adHolder.forecastBadge.setVisibility(adHolder.ad.isForecast() ? View.VISIBLE : View.GONE);
                }
                // INVISIBLE keeps the badge's space in the layout, unlike the GONE used for the
                // other badges.
                adHolder.newBadge.setVisibility(adHolder.ad.isNew() ?
                        View.VISIBLE : View.INVISIBLE);
                adHolder.hotBadge.setVisibility(adHolder.ad.isHot() ?
                        View.VISIBLE : View.INVISIBLE);
                adHolder.unreadDot.setVisibility(adHolder.ad.showUnRead() ? View.VISIBLE : View.INVISIBLE);

                String duration = adHolder.ad.getDuration();
                if (!TextUtils.isEmpty(duration)) {
                    adHolder.durationView.setText(duration);
                    adHolder.durationView.setVisibility(View.VISIBLE);
                } else {
                    adHolder.durationView.setVisibility(View.INVISIBLE);
                }

                // A gradient from the ad's cover colors serves as the Glide placeholder and is
                // also passed to bindAd.
                GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        adHolder.ad.getCoverColors());
                adHolder.barView.setBackgroundColor(adHolder.ad.getBarColor());

                // A color cached under this image URL is applied at once, before the palette of a
                // fresh load arrives. coverCard and cardBorder may be absent from the layout, so
                // each is checked.
                Optional.ofNullable(IntCache.getInstance().get(adHolder.ad.img))
                        .ifPresent(color -> {
                            Optional.ofNullable(adHolder.coverCard).ifPresent(v -> v.setCardBackgroundColor(color));
                            Optional.ofNullable(adHolder.cardBorder).ifPresent(v -> v.setCardBackgroundColor(color));
                        });
                ContentListAdapter.CoverColorListener colorListener = new ContentListAdapter.CoverColorListener() {
                    @Override
                    public void onPaletteReady(Palette palette) {
                        // The listener is tagged with the ad it was made for. If the holder shows
                        // another ad by the time the palette arrives, the result is ignored.
                        if (this.tag != adHolder.ad) {
                            return;
                        }
                        // The color is taken from the palette by ValueUtils.resolveAndSave, with
                        // the bar color and image URL passed along, and the returned color is
                        // applied to both cards.
                        int dominant = ValueUtils.resolveAndSave(palette, adHolder.ad.getBarColor(), adHolder.ad.img);
                        Optional.ofNullable(adHolder.coverCard).ifPresent(v -> v.setCardBackgroundColor(dominant));
                        Optional.ofNullable(adHolder.cardBorder).ifPresent(v -> v.setCardBackgroundColor(dominant));
                    }
                };
                colorListener.setTag(adHolder.ad);
                Glide.with(adHolder.coverView)
                        .load(adHolder.ad.img)
                        .placeholder(bg)
                        .transition(MyAppGlideModule.transition())
                        .listener(colorListener)
                        .into(adHolder.coverView);

                // Clicking the whole item reports the ad with false and its code. bindAd and
                // hideUnreadDot then apply the base holder's own binding.
                adHolder.root.setOnClickListener(v -> {
                    if (this.listener != null) {
                        this.listener.onAdClick(adHolder.ad, false, adHolder.ad.code);
                    }
                });
                adHolder.bindAd(adHolder.ad, bg, adHolder.ad.code, this.listener);
                adHolder.hideUnreadDot(adHolder.ad);
                break;
            case 0:
                final NodeRowHolder holder1 = (NodeRowHolder) holder;
                // Same index arithmetic as the three-row grid case; this row uses the single-line
                // holder.
                int idx1 = position - getHeaderCount() - getAdCount() - getVipAdCount() - getBottomVipAdCount();
                NodeBean node1 = nodes.get(idx1);
                holder1.node = node1;
                holder1.title.setText(node1.name);
                holder1.moreText.setText(cn.seltador.ease.R.string.more);
                holder1.moreText.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onNodeUpdate(holder1.node);
                    }
                });
                ((ContentAdapter2) holder1.recyclerView.getAdapter()).setKeyword(node1.tagCode);
                ((ContentAdapter2) holder1.recyclerView.getAdapter()).replaceItems(node1.contentList);
                scrollRestorer.restoreScrollState(holder1.recyclerView, position);
                break;
            case 2:
                VipAdHolder vip = (VipAdHolder) holder;
                vip.vipAd = this.vipAd;
                // Top padding is 16 dp when no ad row sits above the VIP ad and 4 dp when one
                // does; the other paddings are kept.
                vip.itemView.setPadding(vip.itemView.getPaddingLeft(), DensityUtils.dpToPx(vip.itemView.getContext(), getAdCount() == 0 ? 16.0F : 4.0F),
                        vip.itemView.getPaddingRight(), vip.itemView.getPaddingBottom());
                Glide.with(vip.cover)
                        .load(vip.vipAd.img)
                        .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                        .into(vip.cover);
                vip.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVipAdShow(vip.vipAd, false, null);
                    }
                });
                break;
            case 3:
                SleepCardHolder sleep = (SleepCardHolder) holder;
                // The icon with id delete is the card's click target, and clicks go to
                // sleepListener when it is set.
                sleep.icon.setOnClickListener(v -> {
                    if (sleepListener != null) {
                        sleepListener.onSleepCardClick();
                    }
                });
                // With the story tips flag on, the title is replaced by a fixed text; otherwise
                // the layout's text stays.
                if (RestrictManager.getInstance().isStoryTips()) {
                    sleep.title.setText("担心失眠？只要认真听，就会被催眠，获得完美的睡眠");
                }
                break;
            case 4:
                SectionAdapter.VipAdHolder vip1 = (SectionAdapter.VipAdHolder) holder;
                vip1.adItem = bottomVipAd;
                // Type 4 is only returned while bottomVipAd is non-null, and the type is
                // recomputed at the top of this method, so adItem is set here.
                Glide.with(vip1.image).load(vip1.adItem.img).into(vip1.image);
                vip1.root.setOnClickListener(v -> onVipAdClicked(vip1, v));
                break;
        }
    }

    private void onVipAdClicked(SectionAdapter.VipAdHolder vip, View view) {
        if (listener != null) {
            listener.onVipAdClick(vip.adItem, false, null);
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 when there are no nodes, so ads and the sleep card alone never show; otherwise
        // each optional row adds one.
        int count = nodes != null ? nodes.size() : 0;
        if (count == 0) {
            return 0;
        }
        return getHeaderCount() + getAdCount() + getVipAdCount() + getBottomVipAdCount() + count;
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        // 提示框, 优先级最高
        if (headerCount > 0 && position == 0) {
            return 3;
        }
        // 广告
        if (ad != null && position == headerCount) {
            // Album ads get type 5 and the album layout only when the special album ad flag is on.
            if (RestrictManager.getInstance().isSpecialAlbumAd() &&
                    ad.isAlbum()) {
                return 5;
            }
            return 1;
        }

        // 会员广告
        int vipAdPosition = getAdCount() + headerCount;
        if (vipAd != null && position == vipAdPosition) {
            return 2;
        }

        // 会员卡片
        int bottomVipAdPosition = getAdCount() + headerCount + getVipAdCount();
        if (bottomVipAd != null && position == bottomVipAdPosition) {
            return 4;
        }

        // This rule is checked before the two-column rule, so a node that qualifies for both
        // becomes type 6.
        if (RestrictManager.getInstance().isAlternateGridRow()) {
            boolean option = !RestrictManager.getInstance().isColumnPosition();
            // 隔行使用3格横向网格
            int idx = position - getHeaderCount() - getAdCount() - getVipAdCount() - getBottomVipAdCount();
            // option false selects even node indexes and true selects odd ones. With
            // isColumnPosition false, nodes 1, 3 and 5 become three-row grids if they have at
            // least 3 items.
            if (idx % 2 == (option ? 1 : 0)) {
                // A null node or a null content list counts as 0 items and falls through to the
                // later rules.
                int count = Optional.ofNullable(nodes.get(idx)).map(node -> node.contentList).map(List::size).orElse(0);
                if (count >= 3) {
                    return 6;
                }
            }
        }
        // 条目较多时使用网格布局
        if (RestrictManager.getInstance().isTwoColumnList()) {
            int idx = position - getHeaderCount() - getAdCount() - getVipAdCount() - getBottomVipAdCount();
            int count = Optional.ofNullable(nodes.get(idx)).map(node -> node.contentList).map(List::size).orElse(0);
            // A node with 10 or more items gets the two-row grid.
            if (count >= 10) {
                return 7;
            }
        }

        return 0;
    }

    @Override
    public void setItems(List<NodeBean> nodes) {
        // Lists that are the same object or have equal elements skip the full refresh.
        if (Objects.equals(this.nodes, nodes)) {
            return;
        }
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    @Override
    public void setSource(String source) {
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // Any change of track, including a change to or from null, redraws every row.
        if (currentTrack != null && currentTrack.equals(track)) {
            return;
        }
        currentTrack = track;
        notifyDataSetChanged();
    }

    @Override
    public void onVipAd(VipAdBean ad) {
        // Always refreshes, even when the same VIP ad is set again.
        this.vipAd = ad;
        notifyDataSetChanged();
    }

    @Override
    public void onFlagChanged(Boolean flag) {
        if (headerVisible == flag) {
            return;
        }

        // The header count is read before and after the change so that only the single row at
        // position 0 is inserted or removed. For example, null to true goes from 0 to 1 and calls
        // notifyItemInserted(0).
        int old = getHeaderCount();

        headerVisible = flag;
        // With no nodes, getItemCount is 0 and the header row does not exist, so nothing is
        // notified; the new flag is still stored.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        int count = getHeaderCount();
        if (count < old) {
            notifyItemRemoved(0);
        } else if (count > old) {
            notifyItemInserted(0);
        }
    }

    @Override
    public void onAd(AdBean ad) {
        // An equal ad, or null replaced by null, skips the full refresh.
        if (Objects.equals(this.ad, ad)) {
            return;
        }
        this.ad = ad;
        notifyDataSetChanged();
    }

    /**
     * The four counts are each 0 or 1, and they are the only source for row positions in
     * getItemViewType, getItemCount and the node index.
     */
    public final int getHeaderCount() {
        return headerVisible != null && headerVisible ? 1 : 0;
    }

    public final int getAdCount() {
        return ad != null ? 1 : 0;
    }

    public final int getVipAdCount() {
        return vipAd != null ? 1 : 0;
    }

    public final int getBottomVipAdCount() {
        return bottomVipAd != null ? 1 : 0;
    }


    /**
     * Shared by ad types 1 and 5; its views come from the base holder.
     */
    public static class AdViewHolder extends ContentListAdapter2.BaseContentHolder {
        public AdBean ad;

        public AdViewHolder(View view) {
            super(view);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }


    /**
     * Holds the top VIP ad image; the bind sets its top padding according to whether an ad row
     * sits above it.
     */
    public static class VipAdHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView cover;
        public VipAdBean vipAd;

        public VipAdHolder(View view) {
            super(view);
            itemView = view;
            cover = view.findViewById(R.id.image_cover);
        }
    }

    public static class SleepCardHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public SleepCardHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.delete);
            title = view.findViewById(R.id.tips_content);
        }
    }

    /**
     * Inner rather than static because the nested adapter is built with the outer adapter's
     * listener. It shows one horizontal line of items, and snap is attached only when the scroll
     * snap flag is on.
     */
    public class NodeRowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView moreText;
        public final View itemView;
        public final RecyclerView recyclerView;
        public NodeBean node;


        public NodeRowHolder(View view) {
            super(view);
            this.itemView = view;
            title = view.findViewById(R.id.name);
            moreText = view.findViewById(cn.seltador.ease.R.id.content);
            recyclerView = view.findViewById(R.id.node_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new ContentAdapter2(new ArrayList<>(), listener, 0));
            if (RestrictManager.getInstance().isScrollSnap()) {
                new GallerySnapHelper().attachToRecyclerView(recyclerView);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + moreText.getText() + "'";
        }
    }

    /**
     * A three-row horizontal grid with 12 dp spacing that always snaps. The layout may lack
     * action_container, which leaves container null.
     */
    public class NodeGridHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView moreText;
        public final View itemView;
        public final RecyclerView recyclerView;
        public final View container;
        public NodeBean node;


        public NodeGridHolder(View view) {
            super(view);
            this.itemView = view;
            title = view.findViewById(R.id.name);
            moreText = view.findViewById(cn.seltador.ease.R.id.content);
            container = view.findViewById(R.id.action_container);
            recyclerView = view.findViewById(R.id.node_list);
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3, RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new GridSpacingDecoration(3, DensityUtils.dpToPx(App.getInstance(), 12.0F), false));
            recyclerView.setAdapter(new ContentListAdapter2(new ArrayList<>(), listener, 0));
            new GallerySnapHelper().attachToRecyclerView(recyclerView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + moreText.getText() + "'";
        }
    }

    /**
     * A two-row horizontal grid with 24 dp spacing. Its ContentAdapter2 gets an extra true
     * argument that NodeRowHolder does not pass.
     */
    public class GridNodeHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView moreText;
        public final View itemView;
        public final RecyclerView recyclerView;
        public NodeBean node;


        public GridNodeHolder(View view) {
            super(view);
            this.itemView = view;
            title = view.findViewById(R.id.name);
            moreText = view.findViewById(cn.seltador.ease.R.id.content);
            recyclerView = view.findViewById(R.id.node_list);
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new ContentAdapter2(new ArrayList<>(), listener, 0, true));
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, DensityUtils.dpToPx(view.getContext(), 24.0F), false));
            if (RestrictManager.getInstance().isScrollSnap()) {
                new GallerySnapHelper().attachToRecyclerView(recyclerView);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + moreText.getText() + "'";
        }
    }

    /**
     * Receives clicks on the sleep card icon; the adapter may hold it as null, in which case
     * clicks are ignored.
     */
    public interface SleepCardListener {
        void onSleepCardClick();
    }
}
