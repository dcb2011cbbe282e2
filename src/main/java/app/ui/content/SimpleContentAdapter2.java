/*
 * Binds ContentBean items to a single simple card layout in a RecyclerView. onBindViewHolder sets
 * the type and title text, starts a Glide cover load with a rounded gradient placeholder and wires
 * the root click. It then calls SimpleViewHolder.bind, which fills label, avatar and description,
 * attaches button handlers according to RestrictManager flags, and finishes in updateState, which
 * shows, fades or hides the highlight from CardManager state. onViewRecycled cancels the cover
 * load before a holder is reused.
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

import app.state.RestrictManager;
import app.state.CardManager;

import java.util.Optional;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

public class SimpleContentAdapter2 extends RecyclerView.Adapter<SimpleContentAdapter2.SimpleViewHolder> {

    public final ContentClickListener listener;
    /**
     * Keeps the caller's list itself when one is given; setItems clears and refills this same
     * object.
     */
    public final List<ContentBean> items;
    public final int cornerRadius;
    public final BaseRequestOptions<?> requestOptions;

    /**
     * Read by the root click when it fires; bind instead captures the value in effect at bind
     * time.
     */
    public String tag;

    public SimpleContentAdapter2(List<ContentBean> list, ContentClickListener contentClickListener) {
        if (null == list) {
            items = new ArrayList<>();
        } else {
            items = list;
        }
        listener = contentClickListener;
        // One radius for both the Glide corner rounding and the placeholder gradient, so the two
        // match.
        cornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.cardCornerSize) + 0;
        requestOptions = new RequestOptions().transform(new CenterCrop(),
                new RoundedCorners(cornerRadius));
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one layout, so no view types are needed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_content_simple_2, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        // The root click reads holder.content when clicked, so it reports whatever item the holder
        // shows at that moment.
        holder.content = items.get(position);
        String typeName = holder.content.getTypeName();
        holder.typeText.setText(typeName);
        holder.typeText.setVisibility(TextUtils.isEmpty(typeName) ? View.INVISIBLE : View.VISIBLE);
        holder.titleText.setText(holder.content.getPlayerTitle());
        // A non-empty promote title overrides the player title only while its flag is on.
        if (RestrictManager.getInstance().isPromoteTitle() && !TextUtils.isEmpty(holder.content.getPromoteTitle())) {
            holder.titleText.setText(holder.content.getPromoteTitle());
        }
        // Top-left to bottom-right gradient of the cover colours, shown until the cover loads and
        // reused as the highlight background in bind.
        GradientDrawable gradientDrawable = new GradientDrawable
                (GradientDrawable.Orientation.TL_BR, holder.content.getCoverColors());
        gradientDrawable.setCornerRadius(cornerRadius);
        Glide.with(holder.root)
                .load(holder.content.getCover())
                .placeholder(gradientDrawable)
                .transition(MyAppGlideModule.transition())
                .apply(requestOptions)
                .into(holder.coverImage);
        // Reports with false; the more and selected handlers in bind report true.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onContentClick(holder.content, false, tag);
                }
            }
        });
        // Called after the adapter-level fields so its handlers and highlight state take effect
        // last.
        holder.bind(holder.content, gradientDrawable, tag, listener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SimpleViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Defers a layout request until after attach so the title is measured again in its window.
        holder.titleText.post(holder.titleText::requestLayout);
    }

    @Override
    public void onViewRecycled(@NonNull SimpleViewHolder holder) {
        // Stops any cover load still running so its image cannot reach a holder now showing
        // another item.
        Glide.with(holder.root).clear(holder.coverImage);
        super.onViewRecycled(holder);
    }

    /**
     * A null or empty argument empties the adapter; every visible card is then rebound.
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

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * All subviews are found once per holder and reused across binds.
         */
        public final View root;          // 根布局
        public final TextView typeText;  // 标签
        public final TextView titleText; // 播放标题
        public final ImageView coverImage; // 封面图片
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

        public SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            typeText = root.findViewById(R.id.typeText);
            titleText = root.findViewById(R.id.titleText);
            coverImage = root.findViewById(R.id.image);
            highlightView = root.findViewById(R.id.highlightView);
            selectedMark = root.findViewById(R.id.selectedMark);
            typeLabel = root.findViewById(R.id.typeLabel);
            moreButton = root.findViewById(R.id.moreButton);
            descriptionText = root.findViewById(R.id.descriptionText);
            artistAvatar = root.findViewById(R.id.artistAvatar);
            voiceButton = root.findViewById(R.id.voiceButton);
            playButton = root.findViewById(R.id.playButton);
            albumButton = root.findViewById(R.id.albumButton);
            // Runs once per holder at creation, not on each bind.
            if (RestrictManager.getInstance().isMoreAction()) {
                albumButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
            }
        }

        private void playVoice(VoiceContent voiceContent) {
            Context context = artistAvatar.getContext();
            NewReaderActivity.startByContent(context, voiceContent, "flip");
        }

        /**
         * Opens the reader only when the item carries voiceContent.
         */
        private void onVoiceClicked(ContentBean content, View avatarView) {
            Optional.ofNullable(content.voiceContent).ifPresent(this::playVoice);
        }

        private void hideHighlight() {
            highlightView.setVisibility(View.GONE);
        }

        /**
         * Replaces every handler the holder had for its previous item, then refreshes the
         * highlight.
         */
        public void bind(ContentBean content, Drawable coverBackground, String fromTag, ContentClickListener listener) {
            highlightView.setBackground(coverBackground);

            String typeName = content.getTypeName();
            if (!TextUtils.isEmpty(typeName)) {
                typeLabel.setText(typeName);
                typeLabel.setVisibility(View.VISIBLE);
            } else {
                typeLabel.setVisibility(View.INVISIBLE);
            }

            Glide.with(artistAvatar)
                    .load(content.getArtistAvatar())
                    .into(artistAvatar);

            // Falls back to the player title when the description is empty.
            String description = content.getDescription();
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(content.getPlayerTitle());
            }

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
            // With the flip flag off, the highlight and play button keep whatever handler and
            // visibility they had before.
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
                // Must follow setOnClickListener, which makes the view clickable; with an empty
                // avatar URL the avatar ends up unclickable.
                artistAvatar.setClickable(!TextUtils.isEmpty(content.getArtistAvatar()));
            }

            // Clearing both handlers in the else branch stops a recycled holder reporting voice
            // content of an earlier item.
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
         * The first matching CardManager state wins: fade in over 200 ms, show fully after
         * cancelling animation, fade out then hide, or hide at once; selectedMark is visible only
         * in the first two.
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

}
