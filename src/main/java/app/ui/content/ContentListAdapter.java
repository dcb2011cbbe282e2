package app.ui.content;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.reader.NewReaderActivity;

import app.section.adapter.SectionAdapter;
import app.state.CardManager;
import app.state.IntCache;
import app.state.RestrictManager;
import app.share.BitmapUtils;
import app.util.ThreadPoolManager;

import androidx.palette.graphics.Palette;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

// RecyclerView adapter that manages multiple view types for content lists
// Handles regular content items, ads, vip ads, and covers each one showing differently
public class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ContentBean>> {
    // options for loading cover images with rounded corners
    public final com.bumptech.glide.request.RequestOptions coverOptions;
    // list of all content items to display
    public List<ContentBean> contents;

    // special ads shown at different positions in the list
    public AdBean topAd;
    public VipAdBean vipAd;
    public VipAdBean bottomAd;
    // currently playing track
    public MusicPlaybackTrack playingTrack;
    // listener that receives click events from all items
    public final ContentClickListener listener;
    // source tag passed on to click callbacks
    public String sourceTag;

    // creates adapter with content list and click listener
    public ContentListAdapter(List<ContentBean> contents, ContentClickListener adapterListener) {
        if (contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents = contents;
        }
        this.listener = adapterListener;
        // rounded corners for cover images
        int r = App.getInstance().getResources().getDimensionPixelSize(R.dimen.radius_8);
        this.coverOptions = new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(r));
    }

    private void onVipAdClick(SectionAdapter.VipAdHolder vipAdHolder, View view) {
        // notify listener when vip ad is clicked
        if (listener != null) {
            listener.onVipAdClick(vipAdHolder.adItem, false, null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bind data to different view holder types based on item type
        switch (getItemViewType(position)) {
            case 0:
            case 4: {
                // bind content row with cover image and download overlay
                ContentViewHolder contentHolder = (ContentViewHolder) holder;
                // calculate index in contents list after removing ad positions
                int index = position - topAdCount() - vipAdCount() - bottomAdCount();
                if (position < 2) {
                    // first items use index directly without ad adjustment
                    index = position;
                }
                contentHolder.content = this.contents.get(index);
                contentHolder.titleView.setText(contentHolder.content.getTitle());
                contentHolder.subtitleView.setText(contentHolder.content.getSubTitle());
                contentHolder.subtitleView.setVisibility(TextUtils.isEmpty(contentHolder.content.getSubTitle()) ? 8 : 0);
                contentHolder.vipBadge.setVisibility((contentHolder.content.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon()) ? 0 : 8);
                // show voice badge when allowed
                if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
                    contentHolder.voiceBadge.setVisibility((contentHolder.content.isVoice() && !contentHolder.content.isVip()) ? 0 : 8);
                }
                // show album badge when allowed
                if (RestrictManager.getInstance().isNotAlbumLayer()) {
                    contentHolder.albumBadge.setVisibility(contentHolder.content.isAlbum() ? 0 : 8);
                    // use course icon for album courses when configured
                    contentHolder.albumBadge.setImageResource((!RestrictManager.getInstance().isCourseIcon() || !contentHolder.content.isAlbumCourse()) ? R.drawable.bg_circle_border : R.drawable.bg_circle_border_course);
                }
                // show forecast badge when enabled
                if (RestrictManager.getInstance().isForecast()) {
                    contentHolder.forecastBadge.setVisibility(contentHolder.content.isForecast() ? 0 : 8);
                }
                contentHolder.newBadge.setVisibility(contentHolder.content.isNew() ? 0 : 4);
                contentHolder.hotBadge.setVisibility(contentHolder.content.isHot() ? 0 : 4);
                contentHolder.unreadDot.setVisibility(contentHolder.content.showUnRead() ? 0 : 4);
                // display duration text if available
                String duration = contents.get(index).getDuration();
                if (!TextUtils.isEmpty(duration)) {
                    contentHolder.durationView.setText(duration);
                    contentHolder.durationView.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.durationView.setVisibility(View.INVISIBLE);
                }
                // show lock icon for premium content when user lacks access
                if (contentHolder.content.showLock()
                        && !RestrictManager.getInstance().isVoiceAllowed()) {
                    contentHolder.lockIcon.setVisibility(View.VISIBLE);
                    contentHolder.durationView.setVisibility(View.INVISIBLE);
                } else {
                    contentHolder.lockIcon.setVisibility(View.GONE);
                }
                // hide progress bar initially until album progress loads
                contentHolder.progressBar.setVisibility(View.GONE);
                if (contentHolder.content.isAlbum()) {
                    int max = contentHolder.content.albumContent.getProgress();
                    if (max > 0) {
                        contentHolder.progressBar.setVisibility(View.VISIBLE);
                        contentHolder.progressBar.setProgress(max);
                    }
                    ContentTask task = new ListAlbumProgressTask(this, contentHolder);
                    // load album progress in background to avoid blocking ui
                    task.setContent(contentHolder.content);
                    ThreadPoolManager.getInstance().execute(task);
                }
                // generate gradient from content cover colors
                GradientDrawable colorsDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, contentHolder.content.getCoverColors());
                contentHolder.barView.setBackgroundColor(contentHolder.content.getBarColor());
                // apply cached color to card views while palette loads
                Optional.ofNullable(IntCache.getInstance().get(contentHolder.content.getCover()))
                        .ifPresent(clr -> {
                            Optional.ofNullable(contentHolder.coverCard).ifPresent(o -> o.setCardBackgroundColor(clr));
                            Optional.ofNullable(contentHolder.cardBorder).ifPresent(o -> o.setCardBackgroundColor(clr));
                        });

                CoverColorListener coverListener = new CoverColorListener() {
                    @Override
                    public void onPaletteReady(Palette palette) {
                        if (this.tag != contentHolder.content) {
                            return;
                        }
                        // extract color from cover image and apply to cards
                        int selected = app.util.ValueUtils.resolveAndSave(palette, contentHolder.content.getBarColor(), contentHolder.content.getCover());
                        Optional.ofNullable(contentHolder.coverCard).ifPresent(o -> o.setCardBackgroundColor(selected));
                        Optional.ofNullable(contentHolder.cardBorder).ifPresent(o -> o.setCardBackgroundColor(selected));
                    }
                };
                coverListener.setTag(contentHolder.content);
                // glide loads cover image with gradient placeholder and applies filters
                com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(contentHolder.root).load(contents.get(index).getCover()).placeholder(colorsDrawable);
                request
                        .apply(coverOptions)
                        .transition(MyAppGlideModule.transition())
                        .listener(coverListener)
                        .into(contentHolder.coverView);

                // click listener for entire card
                contentHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onContentClick(contentHolder.content, false, sourceTag);
                        }
                    }
                });

                contentHolder.quickIcon.setVisibility(View.VISIBLE);
                // hide quick action icon for certain content types like quick easy
                if (contentHolder.content.isQuickEasy()
                        || contentHolder.content.isCourseRes()
                        || contentHolder.content.isTxtRes()) {
                    contentHolder.quickIcon.setVisibility(View.GONE);
                    contentHolder.hotBadge.setVisibility(View.GONE);
                    contentHolder.newBadge.setVisibility(View.GONE);
                }

                contentHolder.bindContentDetails(contentHolder.content, colorsDrawable, sourceTag, listener);
                // check play trace to update the unread dot
                contentHolder.checkPlayTrace(contentHolder.content);
                break;
            }
            case 1:
            case 5: {
                // bind top ad with overlay and voice content display support
                AdListViewHolder adViewHolder = (AdListViewHolder) holder;
                adViewHolder.ad = topAd;
                adViewHolder.titleView.setText(adViewHolder.ad.getTitle());
                adViewHolder.subtitleView.setText(adViewHolder.ad.targetSubTitle);
                adViewHolder.subtitleView.setVisibility(TextUtils.isEmpty(adViewHolder.ad.targetSubTitle) ? View.GONE : View.VISIBLE);
                adViewHolder.vipBadge.setVisibility((adViewHolder.ad.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon()) ? View.VISIBLE : View.GONE);
                // show voice badge when allowed
                if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
                    adViewHolder.voiceBadge.setVisibility((adViewHolder.ad.isVoice() && !adViewHolder.ad.isVip()) ? View.VISIBLE : View.GONE);
                }
                if (RestrictManager.getInstance().isNotAlbumLayer()) {
                    adViewHolder.albumBadge.setVisibility(adViewHolder.ad.isAlbum() ? View.VISIBLE : View.GONE);
                    adViewHolder.albumBadge.setImageResource((!RestrictManager.getInstance().isCourseIcon() || !adViewHolder.ad.isAlbumCourse()) ? R.drawable.bg_circle_border : R.drawable.bg_circle_border_course);
                }
                if (RestrictManager.getInstance().isForecast()) {
                    adViewHolder.forecastBadge.setVisibility(adViewHolder.ad.isForecast() ? View.VISIBLE : View.GONE);
                }
                adViewHolder.newBadge.setVisibility(adViewHolder.ad.isNew() ? View.VISIBLE : View.INVISIBLE);
                adViewHolder.hotBadge.setVisibility(adViewHolder.ad.isHot() ? View.VISIBLE : View.INVISIBLE);
                adViewHolder.unreadDot.setVisibility(adViewHolder.ad.showUnRead() ? View.VISIBLE : View.INVISIBLE);
                String str = adViewHolder.ad.getDuration();
                if (!TextUtils.isEmpty(str)) {
                    adViewHolder.durationView.setText(str);
                    adViewHolder.durationView.setVisibility(View.VISIBLE);
                } else {
                    adViewHolder.durationView.setVisibility(View.INVISIBLE);
                }

                GradientDrawable progressDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, adViewHolder.ad.getCoverColors());
                adViewHolder.barView.setBackgroundColor(adViewHolder.ad.getBarColor());

                Optional.ofNullable(IntCache.getInstance().get(adViewHolder.ad.img))
                        .ifPresent(clr -> {
                            Optional.ofNullable(adViewHolder.coverCard).ifPresent(o -> o.setCardBackgroundColor(clr));
                            Optional.ofNullable(adViewHolder.cardBorder).ifPresent(o -> o.setCardBackgroundColor(clr));
                        });
                CoverColorListener coverListener = new CoverColorListener() {
                    @Override
                    public void onPaletteReady(Palette palette) {
                        if (this.tag != adViewHolder.ad) {
                            return;
                        }
                        int selected = app.util.ValueUtils.resolveAndSave(palette, adViewHolder.ad.getBarColor(), adViewHolder.ad.img);
                        Optional.ofNullable(adViewHolder.coverCard).ifPresent(o -> o.setCardBackgroundColor(selected));
                        Optional.ofNullable(adViewHolder.cardBorder).ifPresent(o -> o.setCardBackgroundColor(selected));
                    }
                };
                coverListener.setTag(adViewHolder.ad);
                Glide.with(adViewHolder.coverView).load(adViewHolder.ad.img)
                        .placeholder(progressDrawable)
                        .transition(MyAppGlideModule.transition())
                        .listener(coverListener)
                        .into(adViewHolder.coverView);

                adViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClick(adViewHolder.ad, false, adViewHolder.ad.code);
                        }
                    }
                });
                adViewHolder.bindAd(adViewHolder.ad, progressDrawable, adViewHolder.ad.code, listener);
                adViewHolder.hideUnreadDot(adViewHolder.ad);
                break;
            }
            case 2: {
                CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
                coverViewHolder.vipAd = this.vipAd;
                Glide.with(coverViewHolder.cover).load(coverViewHolder.vipAd.img).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(coverViewHolder.cover);
                coverViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notify listener when vip banner is clicked
                        if (listener != null) {
                            listener.onVipAdShow(coverViewHolder.vipAd, false, null);
                        }
                    }
                });

                break;
            }
            case 3: {
                SectionAdapter.VipAdHolder vipAdHolder = (SectionAdapter.VipAdHolder) holder;
                vipAdHolder.adItem = bottomAd;
                Glide.with(vipAdHolder.image).load(vipAdHolder.adItem.img).into(vipAdHolder.image);
                vipAdHolder.root.setOnClickListener(v -> onVipAdClick(vipAdHolder, v));
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create new holder instance for view type
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_content_ad, parent, false);
            return new AdListViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_content_ad_2, parent, false);
            return new AdListViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_vip_top, parent, false);
            return new CoverViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_vip_ad, parent, false);
            return new SectionAdapter.VipAdHolder(view);
        }
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_content_album, parent, false);
            return new ContentViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_content, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // clear glide requests when view is recycled
        switch (holder.getItemViewType()) {
            case 0:
            case 4: {
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                Glide.with(viewHolder.root).clear(viewHolder.coverView);
                break;
            }
            case 1: {
                AdListViewHolder viewHolder = (AdListViewHolder) holder;
                Glide.with(viewHolder.root).clear(viewHolder.coverView);
                break;
            }
            case 5: {
                AdListViewHolder viewHolder = (AdListViewHolder) holder;
                Glide.with(viewHolder.root).clear(viewHolder.coverView);
                break;
            }
            case 2: {
                CoverViewHolder viewHolder = (CoverViewHolder) holder;
                Glide.with(viewHolder.root).clear(viewHolder.cover);
                break;
            }
        }
        super.onViewRecycled(holder);
    }

    // returns number of top ads (0 or 1)
    public final int topAdCount() {
        return topAd == null ? 0 : 1;
    }

    // returns number of bottom ads (0 or 1)
    public final int bottomAdCount() {
        return bottomAd == null ? 0 : 1;
    }

    // returns total number of content items
    public final int contentCount() {
        return contents != null ? contents.size() : 0;
    }

    public final int vipAdCount() {
        return vipAd == null ? 0 : 1;
    }

    // refresh when playing track changes
    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        if (playingTrack == null || !playingTrack.equals(track)) {
            playingTrack = track;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<ContentBean> contents) {
        this.contents = contents;
        notifyDataSetChanged();
    }

    public void setContents(List<ContentBean> contents) {
        setItems(contents);
    }

    @Override
    public void onVipAd(VipAdBean ad) {
        this.vipAd = ad;
        notifyDataSetChanged();
    }

    @Override
    public void setSource(String src) {
        this.sourceTag = src;
    }

    @Override
    public void onAd(AdBean ad) {
        this.topAd = ad;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // return 0 if empty, otherwise sum of all item types
        int count = contentCount();
        if (count == 0) {
            return 0;
        }
        return topAdCount() + vipAdCount() + bottomAdCount() + count;
    }

    @Override
    public int getItemViewType(int position) {
        int tops = topAdCount();
        int vips = vipAdCount();
        int bottoms = bottomAdCount();
        int size = contentCount();

        // determine view type based on position and ad presence
        if (tops > 0) {
            // show ad after content if list is short
            if (size <= 2 && position == size) {
                if (RestrictManager.getInstance().isAlbumLayer() && topAd.isAlbum()) {
                    return 5;
                }
                return 1;
            }

            if (size > 2 && position == 2) {
                if (RestrictManager.getInstance().isAlbumLayer() && topAd.isAlbum()) {
                    return 5;
                }
                return 1;
            }
        }

        if (vips > 0) {
            if (size <= (2 + tops) && position == (size + tops)) {
                return 2;
            }

            if (size > 2 && position == (2 + tops)) {
                return 2;
            }
        }

        if (bottoms > 0) {
            if (size <= (2 + tops + vips) && position == (tops + vips + size)) {
                return 3;
            }

            if (size > 2 && position == (2 + tops + vips)) {
                return 3;
            }
        }

        int index = position - topAdCount() - vipAdCount() - bottomAdCount();
        if (index < 2) {
            // first items use index directly
            index = position;
        }

        if (RestrictManager.getInstance().isAlbumLayer() && size > index && contents.get(index).isAlbum()) {
            return 4;
        }

        // regular content row by default
        return 0;
    }

    @Override
    public void onFlagChanged(Boolean isPlaying) {
        FeedListeners.dispatchToggle(this, isPlaying);
    }

    // holder for the vip banner image
    public static class CoverViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView cover;
        public VipAdBean vipAd;

        public CoverViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.cover = itemView.findViewById(R.id.cover);
        }
    }

    // holder for ads with voice content overlay and action buttons
    public static class AdListViewHolder extends ContentViewHolder {
        public AdBean ad;

        public AdListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }

    // holder for regular content items with overlay and voice actions
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView descriptionView;
        public final TextView typeLabel;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView durationView;
        public final ProgressBar progressBar;
        public final ImageView coverView;
        public final View barView;
        public final View overlayView;
        public final View vipBadge;
        public final View newBadge;
        public final View unreadDot;
        public final View hotBadge;
        public final View forecastBadge;
        public final View voiceBadge;
        public final ImageView albumBadge;
        public final View lockIcon;
        public final ImageView quickIcon;

        public final ImageView avatarView;
        public final ImageView playButton;
        public final ImageView moreButton;
        public final ImageView altButton;
        public final ImageView shareButton;

        public final CardView coverCard;
        public final CardView cardBorder;

        public ContentBean content;

        public ContentViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.subtitleView = itemView.findViewById(R.id.subtitle);
            this.durationView = itemView.findViewById(R.id.duration);
            this.coverView = itemView.findViewById(R.id.cover);
            this.barView = itemView.findViewById(R.id.barView);
            this.vipBadge = itemView.findViewById(R.id.vipBadge);
            this.newBadge = itemView.findViewById(R.id.newBadge);
            this.forecastBadge = itemView.findViewById(R.id.forecastBadge);
            this.hotBadge = itemView.findViewById(R.id.hotBadge);
            this.voiceBadge = itemView.findViewById(R.id.voiceBadge);
            this.albumBadge = itemView.findViewById(R.id.albumBadge);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            this.lockIcon = itemView.findViewById(R.id.lockIcon);
            this.unreadDot = root.findViewById(R.id.unReadDot);
            this.quickIcon = root.findViewById(R.id.quickIcon);
            this.overlayView = itemView.findViewById(R.id.overlay);
            this.typeLabel = itemView.findViewById(R.id.type);
            this.playButton = itemView.findViewById(R.id.play);
            this.descriptionView = itemView.findViewById(R.id.description);
            this.avatarView = itemView.findViewById(R.id.avatar);
            this.moreButton = itemView.findViewById(R.id.more);
            this.altButton = itemView.findViewById(R.id.alt);
            this.shareButton = itemView.findViewById(R.id.share);

            this.coverCard = itemView.findViewById(R.id.coverCard);
            this.cardBorder = itemView.findViewById(R.id.card_border);

            if (RestrictManager.getInstance().isMoreAction()) {
                this.shareButton.setVisibility(View.VISIBLE);
                this.moreButton.setVisibility(View.GONE);
            }
        }

        // shows the unread dot for voice content and hides it in the background once a play trace is found
        public void checkPlayTrace(ContentBean contentBean) {
            if (contentBean == null) {
                return;
            }
            if (contentBean.isVoice()) {
                if (contentBean.showUnRead()) {
                    this.unreadDot.setVisibility(View.VISIBLE);
                }

                PlayTraceTask traceTask = new PlayTraceTask(this, contentBean);
                traceTask.setContent(contentBean);
                ThreadPoolManager.getInstance().execute(traceTask);
            }
        }

        public void bindContent(ContentBean contentBean, String source, final ContentClickListener listener, com.bumptech.glide.request.RequestOptions options) {
            bindContentWithAlbum(contentBean, source, listener, options, true);
        }

        // bind content item data to ui views including badges, duration, and progress
        public void bindContentWithAlbum(ContentBean contentBean, String source, final ContentClickListener listener, com.bumptech.glide.request.RequestOptions options, boolean withAlbum) {
            this.content = contentBean;
            // set basic content fields
            titleView.setText(contentBean.getTitle());
            subtitleView.setText(content.getSubTitle());
            subtitleView.setVisibility(TextUtils.isEmpty(content.getSubTitle()) ? View.GONE : View.VISIBLE);
            vipBadge.setVisibility((contentBean.isVip() && RestrictManager.getInstance().isVoiceAllowed() && !RestrictManager.getInstance().isHideVipIcon()) ? View.VISIBLE : View.GONE);
            // show voice badge when allowed
            if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
                voiceBadge.setVisibility((contentBean.isVoice() && !contentBean.isVip()) ? View.VISIBLE : View.GONE);
            }

            if (RestrictManager.getInstance().isNotAlbumLayer()) {
                albumBadge.setVisibility(contentBean.isAlbum() ? View.VISIBLE : View.GONE);
                albumBadge.setImageResource((!RestrictManager.getInstance().isCourseIcon() || !contentBean.isAlbumCourse()) ? R.drawable.bg_circle_border : R.drawable.bg_circle_border_course);
            }

            if (RestrictManager.getInstance().isForecast()) {
                forecastBadge.setVisibility(contentBean.isForecast() ? View.VISIBLE : View.GONE);
            }
            newBadge.setVisibility(contentBean.isNew() ? View.VISIBLE : View.INVISIBLE);
            hotBadge.setVisibility(contentBean.isHot() ? View.VISIBLE : View.INVISIBLE);
            // display duration text if available
            String str = contentBean.getDuration();
            if (!TextUtils.isEmpty(str)) {
                durationView.setText(str);
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
            // show lock icon for premium content when user lacks access
            if (contentBean.showLock()
                    && !RestrictManager.getInstance().isVoiceAllowed()) {
                lockIcon.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.INVISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
            if (contentBean.isAlbum() && withAlbum) {
                int max = contentBean.albumContent.getProgress();
                if (max > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(max);
                }
                AlbumProgressLoader progressTask = new AlbumProgressLoader(this);
                // load album progress in background to avoid blocking ui
                progressTask.setContent(contentBean);
                ThreadPoolManager.getInstance().execute(progressTask);
            }
            GradientDrawable progressDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, contentBean.getCoverColors());
            barView.setBackgroundColor(contentBean.getBarColor());

            Optional.ofNullable(IntCache.getInstance().get(contentBean.getCover()))
                    .ifPresent(clr -> {
                        tintCards(clr);
                    });
            CoverColorListener listener2 = new CoverColorListener() {
                @Override
                public void onPaletteReady(Palette palette) {
                    if (this.tag != content) {
                        return;
                    }
                    int selected = app.util.ValueUtils.resolveAndSave(palette, content.getBarColor(), content.getCover());
                    Optional.ofNullable(coverCard).ifPresent(o -> o.setCardBackgroundColor(selected));
                    Optional.ofNullable(cardBorder).ifPresent(o -> o.setCardBackgroundColor(selected));
                }
            };
            listener2.setTag(content);
            com.bumptech.glide.RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(root).load(contentBean.getCover()).placeholder(progressDrawable);
            drawableRequestBuilder
                    .apply(options)
                    .transition(MyAppGlideModule.transition())
                    .listener(listener2)
                    .into(coverView);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(content, false, source);
                    }
                }
            });

            quickIcon.setVisibility(View.VISIBLE);
            // hide quick action icon for certain content types like quick easy
            if (contentBean.isQuickEasy()
                    || contentBean.isCourseRes()
                    || contentBean.isTxtRes()) {
                quickIcon.setVisibility(View.GONE);
                hotBadge.setVisibility(View.GONE);
                newBadge.setVisibility(View.GONE);
            }

            bindContentDetails(contentBean, progressDrawable, source, listener);
        }

        public void bindAd(AdBean adItem, Drawable drawable, String source, final ContentClickListener listener) {
            if (adItem.voiceContent == null) {
                overlayView.setVisibility(View.GONE);
                return;
            }

            overlayView.setBackground(drawable);

            String type = adItem.voiceContent.getTypeName();
            if (!TextUtils.isEmpty(type)) {
                typeLabel.setText(type);
                typeLabel.setVisibility(View.VISIBLE);
            } else {
                typeLabel.setVisibility(View.INVISIBLE);
            }

            Glide.with(avatarView).load(adItem.voiceContent.getArtistAvatar()).into(avatarView);

            String desc = adItem.voiceContent.description;
            if (!TextUtils.isEmpty(desc)) {
                descriptionView.setText(desc);
            } else {
                descriptionView.setText(adItem.voiceContent.playerTitle);
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClick(adItem, true, source);
                    }
                }
            });

            if (RestrictManager.getInstance().isFlipNess()) {
                overlayView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClick(adItem, true, source);
                    }
                });

                altButton.setVisibility(View.VISIBLE);
                altButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClick(adItem, false, source);
                    }
                });
            }

            if (RestrictManager.getInstance().isFlipReader()) {
                avatarView.setOnClickListener(v -> onAdArtistClick(adItem, v));
                avatarView.setClickable(!TextUtils.isEmpty(Optional.ofNullable(adItem.toContentBean()).map(ContentBean::getArtistAvatar).orElse("")));
            }

            if (adItem.voiceContent != null) {
                moreButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVoiceDetailClick(adItem.voiceContent, source);
                    }
                });

                shareButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVoiceClick(adItem.voiceContent, source);
                    }
                });
            }

            updateDownloadState(adItem.targetId, source);
        }

        public void bindContentDetails(ContentBean contentBean, Drawable drawable, String source, final ContentClickListener listener) {
            overlayView.setBackground(drawable);

            String type = contentBean.getTypeName();
            if (!TextUtils.isEmpty(type)) {
                typeLabel.setText(type);
                typeLabel.setVisibility(View.VISIBLE);
            } else {
                typeLabel.setVisibility(View.INVISIBLE);
            }

            Glide.with(avatarView).load(contentBean.getArtistAvatar()).into(avatarView);

            String desc = contentBean.getDescription();
            if (!TextUtils.isEmpty(desc)) {
                descriptionView.setText(desc);
            } else {
                descriptionView.setText(contentBean.getPlayerTitle());
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(contentBean, true, source);
                    }
                }
            });

            if (RestrictManager.getInstance().isFlipNess()) {
                overlayView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onContentClick(contentBean, true, source);
                    }
                });

                altButton.setVisibility(View.VISIBLE);
                altButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onContentClick(contentBean, false, source);
                    }
                });
            }

            if (RestrictManager.getInstance().isFlipReader()) {
                avatarView.setOnClickListener(v -> onArtistClick(contentBean, v));
                avatarView.setClickable(!TextUtils.isEmpty(contentBean.getArtistAvatar()));
            }

            if (contentBean.voiceContent != null) {

                moreButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVoiceDetailClick(contentBean.voiceContent, source);
                    }
                });

                shareButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVoiceClick(contentBean.voiceContent, source);
                    }
                });
            } else {
                moreButton.setOnClickListener(null);
                shareButton.setOnClickListener(null);
            }

            updateDownloadState(contentBean.getId(), source);
        }

        public void bindVoice(VoiceContent voiceContent, Drawable drawable, String source, final ContentClickListener listener) {
            overlayView.setBackground(drawable);

            String type = voiceContent.getTypeName();
            if (!TextUtils.isEmpty(type)) {
                typeLabel.setText(type);
                typeLabel.setVisibility(View.VISIBLE);
            } else {
                typeLabel.setVisibility(View.INVISIBLE);
            }

            Glide.with(avatarView).load(voiceContent.getArtistAvatar()).into(avatarView);

            String desc = voiceContent.description;
            if (!TextUtils.isEmpty(desc)) {
                descriptionView.setText(desc);
            } else {
                descriptionView.setText(voiceContent.playerTitle);
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVoiceSelected(voiceContent, true, source);
                    }
                }
            });

            if (RestrictManager.getInstance().isFlipNess()) {
                overlayView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVoiceSelected(voiceContent, true, source);
                    }
                });

                altButton.setVisibility(View.VISIBLE);
                altButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVoiceSelected(voiceContent, false, source);
                    }
                });
            }

            if (RestrictManager.getInstance().isFlipReader()) {
                avatarView.setOnClickListener(v -> playVoice(voiceContent, v));
                avatarView.setClickable(!TextUtils.isEmpty(voiceContent.getArtistAvatar()));
            }

            moreButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onVoiceDetailClick(voiceContent, source);
                }
            });

            shareButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onVoiceClick(voiceContent, source);
                }
            });

            updateDownloadState(voiceContent.id, source);
        }

        @Deprecated
        public void hideUnreadDot(AdBean adItem) {
            this.unreadDot.setVisibility(View.INVISIBLE);
        }

        public void updateDownloadState(long contentId, String source) {
            // fade in the overlay
            if (CardManager.getInstance().isFreshFor(contentId, source)) {
                overlayView.setAlpha(0.0f);
                overlayView.setVisibility(View.VISIBLE);
                overlayView.animate().setDuration(200).alpha(1.0f).start();
            } else if (CardManager.getInstance().needsRefresh(contentId, source)) {
                // show the overlay immediately
                overlayView.animate().cancel();
                overlayView.setAlpha(1.0f);
                overlayView.setVisibility(View.VISIBLE);
            } else if (CardManager.getInstance().isFreshMatch(contentId, source)) {
                // fade out, then hide
                overlayView.setAlpha(1.0f);
                overlayView.setVisibility(View.VISIBLE);
                overlayView.animate()
                        .setDuration(200)
                        .alpha(0.0f)
                        .withEndAction(() -> hideOverlay()).start();
            } else {
                overlayView.setVisibility(View.GONE);
            }
        }

        private void tintCards(Integer seledcted) {
            Optional.ofNullable(coverCard).ifPresent(o -> o.setCardBackgroundColor(seledcted));
            Optional.ofNullable(cardBorder).ifPresent(o -> o.setCardBackgroundColor(seledcted));
        }

        private void hideOverlay() {
            overlayView.setVisibility(View.GONE);
        }

        private void onArtistClick(ContentBean content, View view) {
            Optional.ofNullable(content.voiceContent).ifPresent(voiceContent -> {
                openReader(voiceContent);
            });
        }

        private void openReader(VoiceContent voiceContent) {
            NewReaderActivity.startByContent(avatarView.getContext(), voiceContent, "flip");
        }

        private void onAdArtistClick(AdBean content, View view) {
            Optional.ofNullable(content.toContentBean()).map(o -> o.voiceContent).ifPresent(voiceContent -> {
                openVoiceReader(voiceContent);
            });
        }

        private void openVoiceReader(VoiceContent voiceContent) {
            NewReaderActivity.startByContent(avatarView.getContext(), voiceContent, "flip");
        }

        private void playVoice(VoiceContent o, View view) {
            Optional.of(o).ifPresent(content -> {
                openVoiceDetail(content);
            });
        }

        private void openVoiceDetail(VoiceContent voiceContent) {
            NewReaderActivity.startByContent(avatarView.getContext(), voiceContent, "flip");
        }

        @Override
        public String toString() {
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }

    // glide listener that extracts a palette from album covers
    public abstract static class CoverColorListener implements com.bumptech.glide.request.RequestListener<Drawable> {
        public Object tag;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        @Override
        public boolean onLoadFailed(GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            if (this.tag instanceof ContentBean && !((ContentBean) this.tag).isAlbum()) {
                return false;
            }

            if (this.tag instanceof AdBean && !((AdBean) this.tag).isAlbum()) {
                return false;
            }

            Palette.Builder builder = Palette.from(BitmapUtils.toBitmap(resource));
            builder.maximumColorCount(4);
            builder.addFilter((rgb, hsl) -> hsl[2] > 0.4);
            // extract dominant color from cover image for card background tint
            builder.generate(this::onPaletteReady);

            return false;
        }

        public abstract void onPaletteReady(Palette palette);
    }

    public static abstract class ContentTask implements Runnable {
        public ContentBean content;

        public void setContent(ContentBean content) {
            this.content = content;
        }
    }
}
