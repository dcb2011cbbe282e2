/*
 * RecyclerView adapter for a section page: position 0 is a header row of several horizontal lists,
 * followed by an optional top VIP ad, an optional bottom ad and one row per NodeBean.
 * getItemViewType maps each position to a view type from 0 to 5, onCreateViewHolder inflates a
 * layout for that type picked from RestrictManager flags, and onBindViewHolder fills it,
 * subtracting the header and ad counts to find the node index. Inner lists are passed to one of
 * two ScrollPositionRestorer instances with a key per list. As a FeedListener it takes new node
 * lists, ads, playback tracks and toggle flags, and several of these trigger a full
 * notifyDataSetChanged.
 */
package app.section.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.section.SectionFragment;
import cn.seltador.ease.ui.viponly.VipOnlyActivity;

import cn.seltador.ease.R;

import app.state.RestrictManager;
import app.recycler.GallerySnapHelper;
import app.recycler.GridSpacingDecoration;
import app.ui.content.ContentAdapter2;
import app.ui.content.ContentListAdapter2;
import app.ui.content.FeedListener;
import app.ui.content.FeedListeners;
import app.util.DensityUtils;
import app.util.ThreadPoolManager;

import java.util.Optional;
import java.util.function.Consumer;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<NodeBean>> {
    /**
     * May be null; every use below is null-checked, and the same reference is handed to the inner
     * content adapters.
     */
    public final SectionFragment.SectionNodeListener listener;
    /**
     * When non-null it takes position 1 as view type 2 and shifts every node row down by one.
     */
    public VipAdBean topAd;
    /**
     * When non-null it sits right after the top ad, at position 1 without a top ad or 2 with one.
     */
    public VipAdBean bottomAd;

    /**
     * May be null, in which case getItemCount returns 0 and not even the header row is shown.
     */
    public List<NodeBean> nodes;
    /**
     * Last track seen by onPlaybackTrack, kept only to skip refreshes for a repeated track.
     */
    public MusicPlaybackTrack playingTrack;
    /**
     * Built from the margin_horizontal dimension rounded up to whole pixels; used for node rows
     * and the first four header rows.
     */
    public final ScrollPositionRestorer horizontalSpacing = new ScrollPositionRestorer((int) Math.ceil(App.getInstance().getResources().getDimension(R.dimen.margin_horizontal)));
    /**
     * Built from 6dp converted to pixels and rounded up; used only for the fifth header row.
     */
    public final ScrollPositionRestorer verticalSpacing = new ScrollPositionRestorer((int) Math.ceil(DensityUtils.dpToPx(App.getInstance(), 6.0f)));
    /**
     * Optional callback that receives the root view of each newly created header row.
     */
    public final ViewBindListener viewBinder;

    public SectionAdapter(List<NodeBean> model, SectionFragment.SectionNodeListener SectionInnerListener, ViewBindListener viewBindListener) {
        this.nodes = model;
        this.listener = SectionInnerListener;
        this.viewBinder = viewBindListener;
    }

    /**
     * Click handler for the bottom ad row; reports the holder's ad with false and null.
     */
    private void onVipAdClick(VipAdHolder vipAdHolder, View view) {
        if (this.listener != null) {
            this.listener.onVipAdClick(vipAdHolder.adItem, false, null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch follows the same view type numbers as onCreateViewHolder, so each cast below
        // matches the holder created for that type.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            final NodeListHolder nodeListHolder = (NodeListHolder) viewHolder;
            // Node index skips the header and ad slots; with both ads set, position 5 gives 5 - 1
            // - 1 - 1 = 2.
            int index = position - getHeaderCount() - getTopAdCount() - getBottomAdCount();
            NodeBean node = nodeListHolder.node = this.nodes.get(index);
            nodeListHolder.title.setText(node.name);
            // 0 is View.VISIBLE and 8 is View.GONE, so text-only nodes hide the header view.
            nodeListHolder.header.setVisibility(!nodeListHolder.node.isTxt() ? 0 : 8);
            nodeListHolder.subtitle.setText(R.string.more);
            // The listener reads holder.node at click time, so after a rebind it reports the node
            // now shown.
            nodeListHolder.subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SectionAdapter.this.listener != null) {
                        SectionAdapter.this.listener.onNodeUpdate(nodeListHolder.node);
                    }
                }
            });
            ((ContentAdapter2) nodeListHolder.list.getAdapter()).setKeyword(nodeListHolder.node.tagCode);
            ((ContentAdapter2) nodeListHolder.list.getAdapter()).replaceItems(nodeListHolder.node.contentList);
            // Keyed by adapter position, so each node row gets its own scroll entry in the
            // restorer.
            this.horizontalSpacing.restoreScrollState(nodeListHolder.list, position);
        } else if (itemViewType == 1) {
            MultiRowHolder multiRowHolder = (MultiRowHolder) viewHolder;
            // The holder constructor sets no adapters on these rows, so ofNullable skips any row
            // that has none yet.
            Consumer<RecyclerView.Adapter> notifyChanged = RecyclerView.Adapter::notifyDataSetChanged;
            Optional.ofNullable(multiRowHolder.rowFourth.getAdapter()).ifPresent(notifyChanged);
            Optional.ofNullable(multiRowHolder.rowFirst.getAdapter()).ifPresent(notifyChanged);
            Optional.ofNullable(multiRowHolder.rowSecond.getAdapter()).ifPresent(notifyChanged);
            Optional.ofNullable(multiRowHolder.rowThird.getAdapter()).ifPresent(notifyChanged);
            Optional.ofNullable(multiRowHolder.rowFifth.getAdapter()).ifPresent(notifyChanged);
            // Keys for the header rows are offset so they don't collide with item positions
            int rowKey = position + 1073741823;
            // Five consecutive keys, rowKey to rowKey + 4, one per header row; the fifth goes to
            // the 6dp restorer.
            this.horizontalSpacing.restoreScrollState(multiRowHolder.rowFourth, rowKey);
            this.horizontalSpacing.restoreScrollState(multiRowHolder.rowFirst, rowKey + 1);
            this.horizontalSpacing.restoreScrollState(multiRowHolder.rowSecond, rowKey + 2);
            this.horizontalSpacing.restoreScrollState(multiRowHolder.rowThird, rowKey + 3);
            this.verticalSpacing.restoreScrollState(multiRowHolder.rowFifth, rowKey + 4);
        } else if (itemViewType == 2) {
            final VipAdHolder vipAdHolder = (VipAdHolder) viewHolder;
            // Type 2 is only returned while topAd is non-null, so reading its img here has a bean
            // to read from.
            vipAdHolder.adItem = this.topAd;
            // Loaded without a transition, so the banner appears without an animation.
            Glide.with(vipAdHolder.image).load(vipAdHolder.adItem.img).transition(GenericTransitionOptions.withNoTransition()).into(vipAdHolder.image);
            vipAdHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SectionAdapter.this.listener != null) {
                        SectionAdapter.this.listener.onVipAdShow(vipAdHolder.adItem, false, null);
                    }
                }
            });
        } else if (itemViewType == 3) {
            // Type 3 marks a membershipOnly node; its node data is not used, only the vip_only
            // drawable and a click that opens VipOnlyActivity.
            VipAdHolder vipAdHolder2 = (VipAdHolder) viewHolder;
            Glide.with(vipAdHolder2.image).load(R.drawable.vip_only).into(vipAdHolder2.image);
            vipAdHolder2.root.setOnClickListener(view -> VipOnlyActivity.start(view.getContext()));
        } else if (itemViewType == 4) {
            VipAdHolder vipAdHolder3 = (VipAdHolder) viewHolder;
            // Type 4 is only returned while bottomAd is non-null.
            vipAdHolder3.adItem = this.bottomAd;
            Glide.with(vipAdHolder3.image).load(vipAdHolder3.adItem.img).into(vipAdHolder3.image);
            vipAdHolder3.root.setOnClickListener(view -> onVipAdClick(vipAdHolder3, view));
        } else if (itemViewType == 5) {
            final NodeHeaderHolder nodeHeaderHolder = (NodeHeaderHolder) viewHolder;
            // Same index arithmetic as view type 0.
            int index = position - getHeaderCount() - getTopAdCount() - getBottomAdCount();
            NodeBean node = nodeHeaderHolder.node = this.nodes.get(index);
            nodeHeaderHolder.title.setText(node.name);
            nodeHeaderHolder.header.setVisibility(!nodeHeaderHolder.node.isTxt() ? 0 : 8);
            nodeHeaderHolder.contentText.setText(R.string.more);
            nodeHeaderHolder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (SectionAdapter.this.listener != null) {
                        SectionAdapter.this.listener.onNodeUpdate(nodeHeaderHolder.node);
                    }
                }
            });
            ((ContentListAdapter2) nodeHeaderHolder.recyclerView.getAdapter()).setFrom(nodeHeaderHolder.node.tagCode);
            ((ContentListAdapter2) nodeHeaderHolder.recyclerView.getAdapter()).replaceItems(nodeHeaderHolder.node.contentList);
            // Keyed by adapter position, as for view type 0.
            this.horizontalSpacing.restoreScrollState(nodeHeaderHolder.recyclerView, position);
            // The flag checks run on a ThreadPoolManager thread; the result is applied through
            // View.post so the view change runs on the view's UI thread.
            BindTask bindTask = new BindTask() {
                // Opens the node held by the holder at click time.
                private void onActionClick(NodeHeaderHolder holder, View view) {
                    if (SectionAdapter.this.listener != null) {
                        SectionAdapter.this.listener.onNodeOpen(holder.node);
                    }
                }

                // Applies the computed visibility and click handler, using the node recorded by
                // setNode to detect a rebind.
                private void bindActionView(NodeHeaderHolder holder, View view, boolean visible) {
                    // Skip if the holder has been rebound to another node meanwhile
                    if (this.node == holder.node) {
                        view.setVisibility(visible ? 0 : 8);
                        view.setOnClickListener(clicked -> onActionClick(holder, clicked));
                    }
                }

                private void postBindActionView(NodeHeaderHolder holder, boolean visible, View view) {
                    view.post(() -> bindActionView(holder, view, visible));
                }

                @Override
                public void run() {
                    // The action is shown only when RestrictManager enables node actions and the
                    // node is all music or white noise voice.
                    boolean visible = RestrictManager.getInstance().isNodeActionEnabled() && nodeHeaderHolder.node.isAllMusicOrWhiteNoiseVoice();
                    // actionView comes from findViewById and may be null if the inflated layout
                    // has no action_container, so it is skipped then.
                    Optional.ofNullable(nodeHeaderHolder.actionView).ifPresent(view -> postBindActionView(nodeHeaderHolder, visible, view));
                }
            };
            // Records the node this bind was for; bindActionView compares it with holder.node once
            // the posted work runs.
            bindTask.setNode(nodeHeaderHolder.node);
            ThreadPoolManager.getInstance().execute(bindTask);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 1) {
            // Layout choice: isBelowBanner gives b_hidden_ad_multi_row_item; otherwise no premium
            // gives multi_row_item, no home navigation gives premium_now, a section title gives
            // premium_section_top, a newest title gives premium_newest or newest_on_the_left
            // depending on isNewestAboveEnabled, and anything else gives premium_top.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate((!RestrictManager.getInstance().isBelowBanner() ? !RestrictManager.getInstance().isPremiumAllowed() ? R.layout.multi_row_item : !RestrictManager.getInstance().isHomeNavigation() ? R.layout.multi_row_premium_now_item : !RestrictManager.getInstance().isSectionTitle() ? RestrictManager.getInstance().isNewestTitle() ? RestrictManager.getInstance().isNewestAboveEnabled() ? R.layout.multi_row_premium_newest_item : R.layout.multi_row_premium_newest_on_the_left_item : R.layout.multi_row_premium_top_item : R.layout.multi_row_premium_section_top_item : R.layout.b_hidden_ad_multi_row_item), viewGroup, false);
            MultiRowHolder multiRowHolder = new MultiRowHolder(inflate);
            // Only header rows are reported to the bind listener, once per created holder.
            ViewBindListener viewBindListener = this.viewBinder;
            if (viewBindListener != null) {
                viewBindListener.onViewBound(multiRowHolder.root);
            }
            return multiRowHolder;
        } else if (viewType == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vip_ad_banner, viewGroup, false);
            return new VipAdHolder(view);
        } else if (viewType == 3) {
            // Section-title mode swaps in the premium variant of the membership-only row.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(!RestrictManager.getInstance().isSectionTitle() ? R.layout.vip_only_node_item : R.layout.premium_only_node_item, viewGroup, false);
            return new VipAdHolder(view);
        } else if (viewType == 4) {
            // Section-title mode swaps in the section variant of the bottom ad row.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(!RestrictManager.getInstance().isSectionTitle() ? R.layout.bottom_ad_item : R.layout.bottom_ad_section_item, viewGroup, false);
            return new VipAdHolder(view);
        } else if (viewType == 5) {
            // Picks the same layout as the default branch below, but wraps it in a
            // NodeHeaderHolder, which uses a three-row horizontal grid.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(RestrictManager.getInstance().isSectionTitle() ? R.layout.node_section_item : R.layout.node_header_item, viewGroup, false);
            return new NodeHeaderHolder(view);
        }
        // View type 0, and any other value, falls through to a NodeListHolder.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(!RestrictManager.getInstance().isSectionTitle() ? R.layout.node_header_item : R.layout.node_section_item, viewGroup, false);
        return new NodeListHolder(view);
    }

    public final int getBottomAdCount() {
        // One slot when a bottom ad is set, otherwise none.
        return this.bottomAd != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Null nodes give an empty adapter; otherwise the header and ad slots are added, e.g. a
        // header, both ads and 4 nodes give 1 + 1 + 1 + 4 = 7.
        List<NodeBean> list = this.nodes;
        if (list == null) {
            return 0;
        }
        int headerCount = getHeaderCount() + getTopAdCount() + getBottomAdCount();
        List<NodeBean> list2 = this.nodes;
        return headerCount + (list2 != null ? list2.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header row whenever the adapter has items.
        if (position == 0) {
            return 1;
        }
        int headerCount = getHeaderCount();
        // The top ad follows the header, so it is at position 1.
        if (this.topAd != null && position == headerCount) {
            return 2;
        }
        // The bottom ad follows the top ad: position 2 with a top ad, position 1 without.
        if (this.bottomAd != null && position == getHeaderCount() + getTopAdCount()) {
            return 4;
        }
        // Same node index as in onBindViewHolder.
        int index = position - getHeaderCount() - getTopAdCount() - getBottomAdCount();
        if (index >= 0) {
            // Calling equals on the literal means a null tagCode simply fails the test.
            if ("membershipOnly".equals(this.nodes.get(index).tagCode)) {
                return 3;
            }
            if (RestrictManager.getInstance().isGridSectionEnabled()) {
                // Unless courses are hidden, the first node counts as column -1, so the parity
                // below shifts by one.
                int column = RestrictManager.getInstance().isHideCourse() ? index : index - 1;
                // Parity is 0 when isColumnPosition is set and 1 otherwise.
                int gridParity = 1 ^ (RestrictManager.getInstance().isColumnPosition() ? 1 : 0);
                // Rows matching the parity with at least 3 content items become grids. For index 0
                // without hidden courses, column is -1 and -1 % 2 is -1 in Java, so it never
                // matches.
                if (column % 2 == gridParity && Optional.ofNullable(this.nodes.get(index)).map(bean -> bean.contentList)
                        .map(List::size).orElse(0) >= 3) {
                    return 5;
                }
            }
        }
        // Also reached for ad-free positions that fall outside the node range, giving a plain node
        // row.
        return 0;
    }

    /**
     * One slot when a top ad is set, otherwise none.
     */
    public final int getTopAdCount() {
        return this.topAd != null ? 1 : 0;
    }

    @Override
    public void setItems(List<NodeBean> list) {
        // Objects.equals uses List.equals, so a list with equal contents, or null followed by
        // null, skips the refresh; a list changed in place compares equal to itself and is not
        // refreshed either.
        if (Objects.equals(this.nodes, list)) {
            return;
        }
        this.nodes = list;
        notifyDataSetChanged();
    }

    /**
     * Holder for view type 5: node title, a more link, an optional action view and a horizontal
     * three-row grid of content.
     */
    public class NodeHeaderHolder extends RecyclerView.ViewHolder {
        public NodeBean node;
        public final View root;
        public final View header;
        public final TextView title;
        public final TextView contentText;
        public final View actionView;
        public final RecyclerView recyclerView;

        public NodeHeaderHolder(View view) {
            super(view);
            this.root = view;
            this.header = view.findViewById(R.id.header);
            this.title = (TextView) view.findViewById(R.id.title);
            this.contentText = (TextView) view.findViewById(R.id.content);
            this.actionView = view.findViewById(R.id.action_container);
            this.recyclerView = (RecyclerView) view.findViewById(R.id.grid);
            // Span count 3 with orientation 0 makes a grid of three rows that scrolls
            // horizontally.
            this.recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3, 0, false));
            // 12dp spacing across the three spans.
            this.recyclerView.addItemDecoration(new GridSpacingDecoration(3, DensityUtils.dpToPx(App.getInstance(), 12.0f), false));
            this.recyclerView.setAdapter(new ContentListAdapter2(new ArrayList<>(), SectionAdapter.this.listener, 1));
            // The snap helper is attached unconditionally here, unlike NodeListHolder, which
            // checks isScrollSnap.
            new GallerySnapHelper().attachToRecyclerView(this.recyclerView);
        }

        @Override
        public String toString() {
            // Appends the more text for logging and debugging.
            return super.toString() + " '" + this.contentText.getText() + "'";
        }
    }

    /**
     * Only the single header row at position 0.
     */
    public final int getHeaderCount() {
        return 1;
    }

    /**
     * Holder for view type 0: node title, a more link and one horizontal content list.
     */
    public class NodeListHolder extends RecyclerView.ViewHolder {
        public NodeBean node;
        public final View root;
        public final View header;
        public final TextView title;
        public final TextView subtitle;
        public final RecyclerView list;

        public NodeListHolder(View view) {
            super(view);
            this.root = view;
            this.header = view.findViewById(R.id.header);
            this.title = (TextView) view.findViewById(R.id.title);
            this.subtitle = (TextView) view.findViewById(R.id.content);
            this.list = (RecyclerView) view.findViewById(R.id.grid);
            this.list.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
            this.list.setAdapter(new ContentAdapter2(new ArrayList(), SectionAdapter.this.listener, 1));
            // Snapping is attached only when RestrictManager enables scroll snap.
            if (RestrictManager.getInstance().isScrollSnap()) {
                new GallerySnapHelper().attachToRecyclerView(this.list);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.subtitle.getText() + "'";
        }
    }

    /**
     * Shared by view types 2, 3 and 4; adItem is only set for the two ad types and stays unset for
     * type 3.
     */
    public static class VipAdHolder extends RecyclerView.ViewHolder {
        public VipAdBean adItem;
        public final View root;
        public final ImageView image;

        public VipAdHolder(View view) {
            super(view);
            this.root = view;
            this.image = (ImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * Runnable that carries the node it was created for, so posted UI work can tell whether its
     * holder still shows that node.
     */
    public static abstract class BindTask implements Runnable {
        public NodeBean node;

        public void setNode(NodeBean nodeBean) {
            this.node = nodeBean;
        }
    }

    /**
     * Callback for the root view of each newly created header row.
     */
    public interface ViewBindListener {
        void onViewBound(View view);
    }

    /**
     * Holder for the header row: five horizontal lists plus a two-column grid.
     */
    public static class MultiRowHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView title;
        public final RecyclerView rowFirst;
        public final RecyclerView rowSecond;
        public final RecyclerView rowThird;
        public final RecyclerView rowFourth;
        public final RecyclerView rowFifth;
        public final RecyclerView gridRow;

        public MultiRowHolder(View view) {
            super(view);
            this.root = view;
            TextView titleView = (TextView) view.findViewById(R.id.title);
            // The title shown in toString comes from row_fourth_title, not from the view with id
            // title.
            this.title = (TextView) view.findViewById(R.id.row_fourth_title);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            this.rowFirst = (RecyclerView) view.findViewById(R.id.row_first);
            this.rowSecond = (RecyclerView) view.findViewById(R.id.row_second);
            this.rowThird = (RecyclerView) view.findViewById(R.id.row_third);
            this.rowFourth = (RecyclerView) view.findViewById(R.id.row_fourth);
            this.rowFifth = (RecyclerView) view.findViewById(R.id.row_fifth);
            this.gridRow = (RecyclerView) view.findViewById(R.id.grid_row);
            this.rowFourth.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
            this.rowFirst.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
            this.rowSecond.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
            this.rowThird.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
            this.rowFifth.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
            // Two-column grid in the default vertical orientation.
            this.gridRow.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
            // Snapping applies to the five horizontal rows only, never to the grid.
            if (RestrictManager.getInstance().isScrollSnap()) {
                new GallerySnapHelper().attachToRecyclerView(this.rowFourth);
                new GallerySnapHelper().attachToRecyclerView(this.rowFirst);
                new GallerySnapHelper().attachToRecyclerView(this.rowSecond);
                new GallerySnapHelper().attachToRecyclerView(this.rowThird);
                new GallerySnapHelper().attachToRecyclerView(this.rowFifth);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.title.getText() + "'";
        }
    }

    @Override
    public void onFlagChanged(Boolean bool) {
        FeedListeners.dispatchToggle(this, bool);
    }

    @Override
    public void setSource(String str) {
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack musicPlaybackTrack) {
        MusicPlaybackTrack musicPlaybackTrack2 = this.playingTrack;
        // Refreshes whenever no track is stored yet, even if the new one is null; afterwards only
        // a track that is not equal to the stored one triggers a refresh.
        if (musicPlaybackTrack2 == null || !musicPlaybackTrack2.equals(musicPlaybackTrack)) {
            this.playingTrack = musicPlaybackTrack;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onVipAd(VipAdBean vipAdBean) {
        // Setting or clearing the top ad adds or removes a slot and shifts every node position, so
        // the whole list is refreshed.
        this.topAd = vipAdBean;
        notifyDataSetChanged();
    }

    @Override
    public void onAd(AdBean adBean) {
        // The ad itself is not stored here; only a full refresh is triggered.
        notifyDataSetChanged();
    }
}
