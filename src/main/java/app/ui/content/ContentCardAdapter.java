/*
 * Shows ContentBean items as cards: each row has a type line, title, subtitle and rounded cover,
 * plus an overlay card in cardContainer with a type label, artist avatar, description and buttons.
 * onBindViewHolder fills the row, then bind wires the card's buttons to the ContentClickListener.
 * updateStatus then asks CardManager whether this item's card for the current source should fade
 * in, stay shown, fade out or stay hidden. Which buttons act depends on RestrictManager flags,
 * read when the holder is built and on each bind. setItems copies into the list held since
 * construction and redraws all rows.
 */
package app.ui.content;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.reader.NewReaderActivity;

import app.state.RestrictManager;
import app.state.CardManager;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ContentCardAdapter extends RecyclerView.Adapter<ContentCardAdapter.ContentCardHolder> {
    /**
     * The list given to the constructor, kept for the adapter's whole life; setItems empties and
     * refills it, which also changes the caller's list.
     */
    public final List<ContentBean> items;
    public String source;
    public final ContentClickListener listener;
    public final BaseRequestOptions<?> requestOptions;
    /**
     * Two pixels larger than the dimension used for the image and used only for the placeholder
     * gradient: with a 12 px dimension the placeholder gets 14 px corners and the loaded image 12
     * px.
     */
    public final int cornerRadius;

    public ContentCardAdapter(List<ContentBean> items, ContentClickListener listener) {
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
        this.listener = listener;
        final Resources r = App.getInstance().getResources();
        final int cornerRadius = r.getDimensionPixelSize(R.dimen.rounded_corner_radius);
        this.cornerRadius = cornerRadius+2;
        this.requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius));

    }

    @Override
    public ContentCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_content_card, parent, false);
        return new ContentCardHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContentCardHolder holder, int position) {
        holder.content = items.get(position);
        String top = holder.content.getTypeName();
        int topColor = holder.content.getTypeColor();
        // && binds tighter than ||, so the fixed label applies when the first row has the
        // newest-title flag off, or when any row has no type name; a row at position 3 with a type
        // name keeps its own.
        if (position == 0 && !RestrictManager.getInstance().isNewestTitle() || TextUtils.isEmpty(top)) {
            top = "每日更新";
            // Black at alpha 0xDE, used with the fixed label in place of the item's type color.
            topColor = 0xde000000;
        }
        holder.typeView.setText(top);
        holder.typeView.setTextColor(topColor);
        holder.titleView.setText(holder.content.getTitle());
        holder.subtitleView.setText(holder.content.getSubTitle());
        holder.subtitleView.setVisibility(TextUtils.isEmpty(holder.content.getSubTitle()) ? View.INVISIBLE : View.VISIBLE);
        // One drawable serves as the cover placeholder and, through bind, as the card's
        // background.
        final GradientDrawable coverBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.content.getCoverColors());
        coverBg.setCornerRadius(cornerRadius);
        RequestBuilder<Drawable> item = Glide.with(holder.itemView).load(holder.content.getCover())
                .placeholder(coverBg)
                .transition(MyAppGlideModule.transition());
        item.apply(requestOptions).into(holder.coverView);

        // A row tap reports the item with false; the card's more button reports it with true.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onContentClick(holder.content, false, source);
            }
        });
        holder.bind(holder.content, coverBg, source, listener);
    }

    @Override
    public void onViewRecycled(ContentCardHolder holder) {
        // Cancels the pending cover request so a late load cannot land in a view reused for
        // another row.
        Glide.with(holder.itemView).clear(holder.coverView);
        super.onViewRecycled(holder);
    }

    public void setItems(List<ContentBean> items) {
        // Clears before adding, so passing the very list this adapter holds leaves it empty; null
        // or empty input also leaves zero rows.
        this.items.clear();
        if (items != null && !items.isEmpty())
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSource(String key) {
        this.source = key;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds both the row's views and the overlay card's views; content is the item bound last.
     */
    public static class ContentCardHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView typeView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView coverView;

        public final View cardContainer;
        public final TextView typeLabel;
        public final ImageView moreButton;
        public final TextView descriptionView;
        public final ImageView avatarView;

        public final ImageView playButton;
        public final ImageView voiceButton;
        public final ImageView detailButton;
        public ContentBean content;

        public ContentCardHolder(final View view) {
            super(view);
            this.itemView = view;
            this.typeView = view.findViewById(R.id.type);
            this.titleView = view.findViewById(R.id.title);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.coverView = view.findViewById(R.id.cover);

            this.cardContainer = view.findViewById(R.id.card_container);
            this.typeLabel = view.findViewById(R.id.type_label);
            this.moreButton = view.findViewById(R.id.more_button);
            this.descriptionView = view.findViewById(R.id.description);
            this.avatarView = view.findViewById(R.id.avatar);
            this.playButton = view.findViewById(R.id.play_button);
            this.detailButton = view.findViewById(R.id.detail_button);
            this.voiceButton = view.findViewById(R.id.voice_button);

            // Read once per holder: with more-action on, the voice button replaces the play button
            // for this holder's whole life; otherwise the layout's defaults stay.
            if (RestrictManager.getInstance().isMoreAction()) {
                voiceButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }

        }

        private void openReader(VoiceContent voice) {
            // Starts the reader from the avatar's context, passing "flip" as the third argument.
            NewReaderActivity.startByContent(avatarView.getContext(), voice, "flip");
        }

        //打开闪读
        private void onVoiceClick(ContentBean bean, View ignored) {
            // Does nothing when the item has no voiceContent.
            Optional.ofNullable(bean.voiceContent).ifPresent((voice) -> openReader(voice));
        }

        private void hideCard() {
            cardContainer.setVisibility(View.GONE);
        }

        public void bind(final ContentBean content, Drawable bg, final String source, final ContentClickListener listener) {
            // bg is the same placeholder drawable the row's cover uses.
            this.cardContainer.setBackground(bg);
            String text = content.getTypeName();
            if (!TextUtils.isEmpty(text)) {
                this.typeLabel.setText(text);
                this.typeLabel.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the label's space so the card's layout does not shift.
                this.typeLabel.setVisibility(View.INVISIBLE);
            }
            Glide.with(avatarView).load(content.getArtistAvatar()).into(avatarView);
            text = content.getDescription();
            if (!TextUtils.isEmpty(text)) {
                this.descriptionView.setText(text);
            } else {
                // Falls back to the player title when the description is empty.
                this.descriptionView.setText(content.getPlayerTitle());
            }
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onContentClick(content, true, source);
                    }
                }
            });
            // These listeners and the detail button are only set while the flag is on; with it off
            // they keep the layout's defaults or whatever an earlier bind set.
            if (RestrictManager.getInstance().isFlipNess()) {
                this.cardContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onContentClick(content, true, source);
                        }
                    }
                });
                detailButton.setVisibility(View.VISIBLE);
                detailButton.setOnClickListener((view) -> {
                    if (listener != null) {
                        listener.onContentClick(content, false, source);
                    }
                });
            }
            if (RestrictManager.getInstance().isFlipReader()) {
                this.avatarView.setOnClickListener((view) -> onVoiceClick(content, view));
                // Must come after setOnClickListener, because setting a listener makes the view
                // clickable; this order makes an item without an avatar URL ignore taps.
                this.avatarView.setClickable(!TextUtils.isEmpty(content.getArtistAvatar()));
            }
            // Without voiceContent, both button listeners are cleared.
            if (content.voiceContent != null) {
                this.playButton.setOnClickListener((view) -> {
                    if (listener != null) {
                        listener.onVoiceDetailClick(content.voiceContent, source);
                    }
                });
                this.voiceButton.setOnClickListener((view) -> {
                    if (listener != null) {
                        listener.onVoiceClick(content.voiceContent, source);
                    }
                });
            } else {
                this.playButton.setOnClickListener(null);
                this.voiceButton.setOnClickListener(null);
            }
            // Runs after every listener is set, deciding visibility from the item id and source.
            this.updateStatus(content.getId(), source);

        }

        public void updateStatus(long id, String source) {
            // Cancels a running fade first, so a fade-out started for a previous item cannot hide
            // the card after this bind.
            cardContainer.animate().cancel();
            // Checks run in this order and the first match wins: fresh fades the card in from 0
            // over 200 ms, needs-refresh shows it fully at once, fresh-match fades it out over 200
            // ms and then hides it, and any other state hides it at once.
            if (CardManager.getInstance().isFreshFor(id, source)) {
                cardContainer.setAlpha(0);
                cardContainer.setVisibility(View.VISIBLE);
                cardContainer.animate().setDuration(200).alpha(1).start();
            } else if (CardManager.getInstance().needsRefresh(id, source)) {
                cardContainer.setAlpha(1);
                cardContainer.setVisibility(View.VISIBLE);
            } else if (CardManager.getInstance().isFreshMatch(id, source)) {
                cardContainer.setAlpha(1f);
                cardContainer.setVisibility(View.VISIBLE);
                cardContainer.animate()
                        .setDuration(200).alpha(0).withEndAction(() -> hideCard()).start();
            } else {
                cardContainer.setVisibility(View.GONE);
            }
        }
    }
}
