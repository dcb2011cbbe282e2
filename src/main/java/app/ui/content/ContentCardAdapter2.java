/*
 * Binds a list of ContentBean items to cover cards in a RecyclerView, with RestrictManager flags
 * choosing the layout, the badges, the title and label text, and which buttons get handlers.
 * onCreateViewHolder inflates one of three layouts and, under scroll cutting, builds a
 * SizedCardViewHolder that may narrow cards so the last one peeks past the screen edge.
 * onBindViewHolder fills text and badges and starts the Glide cover load with a gradient
 * placeholder and a palette callback that recolours the cover cards. It then calls
 * CardViewHolder.bind, which wires click handlers and ends in updateState to set the highlight
 * from CardManager.
 */
package app.ui.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.reader.NewReaderActivity;

import androidx.palette.graphics.Palette;

import app.state.IntCache;
import app.state.RestrictManager;
import app.state.CardManager;
import app.util.ValueUtils;
import app.util.DensityUtils;

import java.util.Optional;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

public class ContentCardAdapter2 extends RecyclerView.Adapter<ContentCardAdapter2.CardViewHolder> {

    public final ContentClickListener listener;
    /**
     * Holds the caller's list by reference when one is given, so setItems clears and refills that
     * same list object.
     */
    public final List<ContentBean> items;
    public final int cornerRadius;
    /**
     * Built once per adapter: centre-crop, then round corners by cornerRadius. Every cover load
     * applies it.
     */
    public final BaseRequestOptions<?> requestOptions;

    /**
     * Source tag reported to click callbacks; the root click reads it when clicked, while bind
     * captures the value current at bind time.
     */
    public String tag;

    public ContentCardAdapter2(List<ContentBean> list, ContentClickListener contentClickListener) {
        if (null == list) {
            items = new ArrayList<>();
        } else {
            items = list;
        }
        listener = contentClickListener;
        // The Glide rounding and the placeholder gradient share this radius, so placeholder and
        // loaded cover have matching corners.
        cornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.cardCornerSize) + 0;
        requestOptions = new RequestOptions().transform(new CenterCrop(),
                new RoundedCorners(cornerRadius));
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 1 (album items, see getItemViewType) picks its own layout only while scroll
        // cutting is on; otherwise every item gets card_content_2.
        int layoutResId = RestrictManager.getInstance().isScrollCut() ?
                (viewType == 1 ? R.layout.card_content_2_scroll_2 : R.layout.card_content_2_scroll_1) :
                R.layout.card_content_2;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Only scroll-cut layouts get SizedCardViewHolder, whose constructor may set the card
        // width.
        if (RestrictManager.getInstance().isScrollCut()) {
            return new SizedCardViewHolder(view);
        }
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        // Reassigned on every bind; the root click handler and the palette callback read
        // holder.content later, so they see the item the holder shows at that moment.
        holder.content = items.get(position);
        String typeName = holder.content.getTypeName();
        holder.typeText.setText(typeName);
        holder.typeText.setVisibility(TextUtils.isEmpty(typeName) ? View.INVISIBLE : View.VISIBLE);
        holder.titleText.setText(holder.content.getPlayerTitle());
        // When the flag is on and a promote title exists, it replaces the player title set just
        // above.
        if (RestrictManager.getInstance().isPromoteTitle() && !TextUtils.isEmpty(holder.content.getPromoteTitle())) {
            holder.titleText.setText(holder.content.getPromoteTitle());
        }

        if (RestrictManager.getInstance().isVoiceBadgeEnabled()) {
            holder.voiceBadge.setVisibility(holder.content.isVoice() && !holder.content.isVip() ? View.VISIBLE : View.GONE);
        }
        if (RestrictManager.getInstance().isNotAlbumLayer()) {
            holder.albumBadge.setVisibility(holder.content.isAlbum() ? View.VISIBLE : View.GONE);
            // The badge shows ic_album unless the course-icon flag is on and the item is an album
            // course.
            int badgeIcon = R.drawable.ic_album;
            if (RestrictManager.getInstance().isCourseIcon() && holder.content.isAlbumCourse()) {
                badgeIcon = R.drawable.ic_course;
            }
            holder.albumBadge.setImageResource(badgeIcon);
        }

        // Runs after the voice and album blocks so that a new item hides those two badges even if
        // they were just made visible; newBadge is null-checked because the layout may lack it.
        if (RestrictManager.getInstance().isNewIconOrActive() && null != holder.newBadge) {
            holder.newBadge.setVisibility(holder.content.isNew() ? View.VISIBLE : View.GONE);
            if (holder.content.isNew()) {
                holder.voiceBadge.setVisibility(View.GONE);
                holder.albumBadge.setVisibility(View.GONE);
            }
        }

        if (RestrictManager.getInstance().isForecast()) {
            holder.forecastBadge.setVisibility(holder.content.isForecast() ? View.VISIBLE : View.GONE);
        }

        // Gradient of the item's cover colours from top-left to bottom-right; it is the
        // placeholder while the cover loads and becomes the highlight background in bind.
        GradientDrawable gradientDrawable = new GradientDrawable
                (GradientDrawable.Orientation.TL_BR, holder.content.getCoverColors());
        gradientDrawable.setCornerRadius(cornerRadius);
        // A colour already cached in IntCache under the cover URL paints the cover cards at once,
        // before any palette result; either card may be absent from the layout, hence the Optional
        // checks.
        Optional.ofNullable(IntCache.getInstance().get(holder.content.getCover()))
                .ifPresent(color -> {
                    Optional.ofNullable(holder.coverCardLeft).ifPresent(cardView -> cardView.setCardBackgroundColor(color));
                    Optional.ofNullable(holder.coverCardRight).ifPresent(cardView -> cardView.setCardBackgroundColor(color));
                });
        // Inside this anonymous listener, this.tag is the listener's own tag, not the adapter's
        // String tag field.
        ContentListAdapter.CoverColorListener coverColorListener = new ContentListAdapter.CoverColorListener() {
            @Override
            public void onPaletteReady(Palette palette) {
                // ignore results for a holder that has been rebound to other content
                if (this.tag != holder.content) {
                    return;
                }
                // The palette, the item's bar colour and its cover go to
                // ValueUtils.resolveAndSave, and the returned colour repaints both cover cards.
                int paletteColor = ValueUtils.resolveAndSave(palette,
                        holder.content.getBarColor(),
                        holder.content.getCover());
                Optional.ofNullable(holder.coverCardLeft).ifPresent(cardView -> cardView.setCardBackgroundColor(paletteColor));
                Optional.ofNullable(holder.coverCardRight).ifPresent(cardView -> cardView.setCardBackgroundColor(paletteColor));
            }
        };
        // Set before the load starts, so onPaletteReady compares against the item this bind
        // requested.
        coverColorListener.setTag(holder.content);
        Glide.with(holder.root)
                .load(holder.content.getCover())
                .placeholder(gradientDrawable)
                .transition(MyAppGlideModule.transition())
                .apply(requestOptions)
                .listener(coverColorListener)
                .into(holder.coverImage);
        // Reports with false, unlike the more and selected handlers in bind, which report true.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onContentClick(holder.content, false, tag);
                }
            }
        });

        // The duration goes into titleLabel first; if the type-in-label flag is also on, the next
        // block overwrites it. Example: both flags on with a duration and a type name, and the
        // label ends up showing the type name.
        if (RestrictManager.getInstance().isShowDurationAllowed()) {
            if (null != holder.titleLabel) {
                String duration = holder.content.getDurationCh();
                if (!TextUtils.isEmpty(duration)) {
                    holder.titleLabel.setText(duration);
                    holder.titleLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.titleLabel.setVisibility(View.GONE);
                }
            }
        }

        if (RestrictManager.getInstance().isTypeInLabel() && null != holder.titleLabel) {
            if (!TextUtils.isEmpty(typeName)) {
                holder.titleLabel.setText(typeName);
                holder.titleLabel.setVisibility(View.VISIBLE);
            } else {
                holder.titleLabel.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps typeText's space in the layout while the type name
            // shows in titleLabel.
            holder.typeText.setVisibility(View.INVISIBLE);
        }

        // Runs last, so its click wiring and highlight state come after everything set above.
        holder.bind(holder.content, gradientDrawable, tag, listener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CardViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Posting defers the layout request past the attach pass, so the title is measured again
        // once the view is in the window.
        holder.titleText.post(holder.titleText::requestLayout);
    }

    @Override
    public void onViewRecycled(@NonNull CardViewHolder holder) {
        // Cancels any pending cover request so a late image cannot land in a holder reused for
        // another item.
        Glide.with(holder.root).clear(holder.coverImage);
        super.onViewRecycled(holder);
    }

    /**
     * A null or empty argument leaves the adapter empty; notifyDataSetChanged then rebinds all
     * visible cards.
     */
    public void setItems(List<ContentBean> list) {
        items.clear();
        if (null != list && !list.isEmpty()) {
            items.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    public void setTag(String str) {
        this.tag = str;
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for album items while the album-layer flag is on; a position past the end
        // falls through to 0.
        if (RestrictManager.getInstance().isAlbumLayer()) {
            if (null != items && items.size() > position) {
                ContentBean bean = items.get(position);
                if (bean.isAlbum()) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder; an id the inflated layout lacks leaves its field
         * null, which the adapter checks for newBadge, titleLabel and both cover cards.
         */
        public final View root;          // 根布局
        public final TextView typeText;  // 类型标签
        public final TextView titleLabel;  // 时长或类型标签
        public final TextView titleText; // 播放标题
        public final ImageView coverImage; // 封面图片
        public final View voiceBadge;  // 语音标记
        public final ImageView albumBadge; // 专辑标记
        public final View newBadge; // NEW标记
        public final View forecastBadge; // 预告标记
        public final View highlightView;
        public final View selectedMark;
        public final TextView typeLabel;
        public final ImageView moreButton;
        public final TextView descriptionText;
        public final ImageView artistAvatar;
        public final ImageView voiceButton;
        public final ImageView playButton;
        public final ImageView albumButton;

        public ContentBean content;
        public final CardView coverCardLeft;
        public final CardView coverCardRight;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            typeText = root.findViewById(R.id.typeText);
            titleLabel = root.findViewById(R.id.titleLabel);
            titleText = root.findViewById(R.id.titleText);
            coverImage = root.findViewById(R.id.image);
            voiceBadge = root.findViewById(R.id.voiceBadge);
            albumBadge = root.findViewById(R.id.albumBadge);
            newBadge = root.findViewById(R.id.newBadge);
            forecastBadge = root.findViewById(R.id.forecastBadge);
            highlightView = root.findViewById(R.id.highlightView);
            selectedMark = root.findViewById(R.id.selectedMark);
            typeLabel = root.findViewById(R.id.typeLabel);
            moreButton = root.findViewById(R.id.moreButton);
            descriptionText = root.findViewById(R.id.descriptionText);
            artistAvatar = root.findViewById(R.id.artistAvatar);
            voiceButton = root.findViewById(R.id.voiceButton);
            playButton = root.findViewById(R.id.playButton);
            albumButton = root.findViewById(R.id.albumButton);
            coverCardLeft = root.findViewById(R.id.coverCard);
            coverCardRight = root.findViewById(R.id.coverCardR);
            // Applied once when the holder is created, not on each bind.
            if (RestrictManager.getInstance().isMoreAction()) {
                albumButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the reader for this voice content with the source string "flip".
         */
        private void playVoice(VoiceContent voiceContent) {
            Context context = artistAvatar.getContext();
            NewReaderActivity.startByContent(context, voiceContent, "flip");
        }

        private void onVoiceClicked(ContentBean content, View avatarView) {
            Optional.ofNullable(content.voiceContent).ifPresent(this::playVoice);
        }

        private void hideHighlight() {
            highlightView.setVisibility(View.GONE);
        }

        /**
         * Fills the parts shared by all card layouts and replaces the click handlers the holder
         * had for its previous item.
         */
        public void bind(ContentBean content, Drawable coverBackground, String fromTag, ContentClickListener listener) {
            highlightView.setBackground(coverBackground);

            String typeName = content.getTypeName();
            if (!TextUtils.isEmpty(typeName)) {
                typeLabel.setText(typeName);
                typeLabel.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the label's space, so cards with and without a type line up.
                typeLabel.setVisibility(View.INVISIBLE);
            }

            Glide.with(artistAvatar)
                    .load(content.getArtistAvatar())
                    .into(artistAvatar);

            // An empty description falls back to the player title.
            String description = content.getDescription();
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(content.getPlayerTitle());
            }

            // The more button and the selected mark report the same call with true.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onContentClick(content, true, fromTag);
                    }
                }
            });
            selectedMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onContentClick(content, true, fromTag);
                    }
                }
            });
            // Only under the flip flag do the highlight and play button get handlers: the
            // highlight reports true, play reports false like a root click.
            if (RestrictManager.getInstance().isFlipNess()) {
                highlightView.setOnClickListener(view -> {
                    if (null != listener) {
                        listener.onContentClick(content, true, fromTag);
                    }
                });

                playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(view -> {
                    if (null != listener) {
                        listener.onContentClick(content, false, fromTag);
                    }
                });
            }

            if (RestrictManager.getInstance().isFlipReader()) {
                artistAvatar.setOnClickListener(v -> this.onVoiceClicked(content, v));
                // setOnClickListener makes the view clickable, so this call must come after it to
                // leave the avatar unclickable when there is no avatar URL.
                artistAvatar.setClickable(!TextUtils.isEmpty(content.getArtistAvatar()));
            }

            // The else branch clears the handlers so a holder reused from an item with
            // voiceContent stops reporting for one without.
            if (null != content.voiceContent) {
                voiceButton.setOnClickListener(view -> {
                    if (null != listener) {
                        listener.onVoiceDetailClick(content.voiceContent, fromTag);
                    }
                });
                albumButton.setOnClickListener(view -> {
                    if (null != listener) {
                        listener.onVoiceClick(content.voiceContent, fromTag);
                    }
                });
            } else {
                voiceButton.setOnClickListener(null);
                albumButton.setOnClickListener(null);
            }

            this.updateState(content.getId(), fromTag);
        }

        /**
         * Takes the first CardManager state that holds: fade the highlight in over 200 ms from
         * alpha 0; show it fully after cancelling any running animation; fade it out over 200 ms
         * and then hide it; or hide it at once. selectedMark shows only in the first two cases.
         */
        public void updateState(long id, String fromTag) {
            if (CardManager.getInstance().isFreshFor(id, fromTag)) { // 展示封面动画
                highlightView.setAlpha(0.0f);
                highlightView.setVisibility(View.VISIBLE);
                highlightView.animate().setDuration(200).alpha(1.0f).start();
                selectedMark.setVisibility(View.VISIBLE);
            } else if (CardManager.getInstance().needsRefresh(id, fromTag)) {
                highlightView.animate().cancel();
                highlightView.setAlpha(1.0f);
                highlightView.setVisibility(View.VISIBLE);
                selectedMark.setVisibility(View.VISIBLE);
            } else if (CardManager.getInstance().isFreshMatch(id, fromTag)) {
                highlightView.setAlpha(1.0f);
                highlightView.setVisibility(View.VISIBLE);
                highlightView.animate().setDuration(200).alpha(0.0f).withEndAction(this::hideHighlight).start();
                selectedMark.setVisibility(View.GONE);
            } else {
                highlightView.setVisibility(View.GONE);
                selectedMark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the inflated width when the natural column fit already cuts the last card between 10%
     * and 90%; otherwise sets this card's width to itemWidth.
     */
    public static class SizedCardViewHolder extends CardViewHolder {

        public SizedCardViewHolder(@NonNull View itemView) {
            super(itemView);

            if (hasValidRatio()) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Static finals are computed once, when the class is first used, from the screen size at
         * that moment.
         */
        public static final int screenWidth = DensityUtils.getScreenSize(App.getInstance()).x;
        public static final int cardWidth = DensityUtils.dpToPx(App.getInstance(), 114.0f);
        public static final int margin = DensityUtils.dpToPx(App.getInstance(), 16f);
        public static final float columnRatio = screenWidth * 1.0f / (cardWidth + margin);
        public static final int columnCount = (int) columnRatio;
        /**
         * Example with screenWidth 1080, cardWidth 342 and margin 48: columnRatio 1080/390 ≈ 2.77,
         * columnCount 2, remainderRatio (1080 − 48 − 780)/342 ≈ 0.74, inside 0.1 to 0.9, so the
         * width is left alone.
         */
        public static final float remainderRatio = (screenWidth - margin - (columnCount * (cardWidth + margin))) * 1.0f / cardWidth;
        public static final int roundedColumnCount = Math.round(columnRatio);
        /**
         * Example with screenWidth 1200 and the same sizes: columnRatio ≈ 3.08, remainderRatio
         * (1200 − 48 − 1170)/342 ≈ −0.05, so cards are resized; roundedColumnCount 3 gives (1200 −
         * 192)/3.2 = 315, three cards and four margins take 1137, and the fourth card shows 63 px,
         * a fifth of its width.
         */
        public static final int itemWidth = (int) ((screenWidth - margin * (roundedColumnCount + 1)) / (roundedColumnCount + 0.2f));

        // true when the last visible card is cut off by between 10% and 90% of its width
        public static boolean hasValidRatio() {
            return remainderRatio >= 0.1f && remainderRatio <= 0.9f;
        }

    }

}
