/*
 * Displays an article as a RecyclerView list mixing two row kinds: plain strings shown as rich
 * text, and ArticleContent.ArticleMedia entries shown as a rounded cover image with a title.
 * getItemViewType picks the kind from each item's runtime class, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Media rows look up their ContentBean in
 * contentMap by targetId only while binding, so the items and the map can arrive in either order;
 * each setter rebinds every row. Tapping a cover hands that ContentBean and the current source to
 * the ContentClickListener.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.widget.HostFixedRichText;

import app.util.DensityUtils;

import java.time.format.DateTimeFormatter;
import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<Object>> {
    public final int itemMargin;
    public List<Object> items;
    /**
     * Keyed by media targetId; until setContentMap is called it is null, and media rows bind with
     * no title and a null image model.
     */
    public HashMap<Long, ContentBean> contentMap;
    public final int lastItemMargin;
    public final ContentClickListener listener;
    /**
     * Passed unchanged as the third argument of onContentClick; null until setSource is called.
     */
    public String source;
    private final RequestOptions requestOptions;

    public ArticleListAdapter(List<Object> items, ContentClickListener listener) {
        DateTimeFormatter.ofPattern("M月d日");
        this.items = items;
        this.listener = listener;

        // CenterCrop runs before RoundedCorners, so the radius is cut on the already cropped
        // image.
        int rect_radius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.rect_radius);
        this.lastItemMargin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.last_item_margin);
        // 8dp converted with the device density, for example 16 pixels at density 2.
        this.itemMargin = DensityUtils.dpToPx(App.getInstance(), 8.0F);

        this.requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(rect_radius));
    }


    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Everything that is not an ArticleMedia becomes type 0 and is cast to String when bound,
        // so items should hold only Strings and ArticleMedia.
        if (item instanceof ArticleContent.ArticleMedia) return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            RichTextHolder vh = (RichTextHolder) holder;
            vh.text = (String) items.get(position);
            vh.richText.setRichText(vh.text);
        } else if (viewType == 1) {
            CoverHolder vh = (CoverHolder) holder;
            ArticleContent.ArticleMedia media = (ArticleContent.ArticleMedia) items.get(position);
            // Each Optional step yields null when the map is missing or has no entry for targetId,
            // so a recycled holder has its content, title and image model reset instead of keeping
            // the previous row's.
            vh.content = Optional.ofNullable(contentMap)
                    .map(it -> it.get(media.targetId))
                    .orElse(null);

            vh.title.setText(Optional.ofNullable(vh.content)
                    .map(ContentBean::getTitle)
                    .orElse(null));

            Glide.with(vh.cover)
                    .load(Optional.ofNullable(vh.content)
                            .map(ContentBean::getCover)
                            .orElse(null))
                    .apply(requestOptions)
                    .into(vh.cover);

            // The listener is set again on every bind and reads vh.content at click time, so it
            // acts on whatever was bound last.
            vh.itemView.setOnClickListener((v) -> this.onCoverClick(vh, v));
        }

        // The margin is rewritten on every bind because holders move between positions; with 5
        // items, position 4 gets lastItemMargin and positions 0 to 3 get itemMargin.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // 设置 margin
        int bottomMargin = (position == getItemCount() - 1) ? lastItemMargin : itemMargin;

        // 应用新的 margin 设置
        layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                bottomMargin // 最后一个位置使用 lastItemMargin，其它位置使用 itemMargin
        );
        // 重新设置 layoutParams
        holder.itemView.setLayoutParams(layoutParams);
    }

    private void onCoverClick(CoverHolder holder, View v) {
        // Does nothing without a listener or when no ContentBean was found for the media; passes
        // true as the second argument, where FlowAdapter's rows pass false.
        if (listener != null && holder.content != null) {
            listener.onContentClick(holder.content, true, source);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the cover layout; any other type, which getItemViewType limits to 0, gets
        // the rich-text layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_cover_item, parent, false);
            return new CoverHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_text_item, parent, false);
        return new RichTextHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void setItems(List<Object> items) {
        this.items = items;
        // A full refresh is needed because both row types and the last-row margin depend on the
        // whole list.
        notifyDataSetChanged();
    }

    public void setContentMap(HashMap<Long, ContentBean> contentMap) {
        // When the map arrives after the items, covers and titles appear only after this rebind.
        this.contentMap = contentMap;
        notifyDataSetChanged();
    }

    public static class RichTextHolder extends RecyclerView.ViewHolder {
        public final HostFixedRichText richText;
        public String text;

        public RichTextHolder(@NonNull View itemView) {
            super(itemView);
            richText = itemView.findViewById(R.id.rich_text);
        }
    }

    public static class CoverHolder extends RecyclerView.ViewHolder {

        public final ImageView cover;
        public final TextView title;
        public ContentBean content;

        public CoverHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.media_title);

        }
    }

    @Override
    public void setSource(String src) {
        this.source = src;
    }

    /**
     * These four callbacks forward to FeedListeners, whose matching methods have empty bodies, so
     * the events leave this adapter unchanged.
     */
    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        FeedListeners.dispatchTrack(this, track);
    }

    @Override
    public void onVipAd(VipAdBean res) {
        FeedListeners.dispatchVip(this, res);
    }

    @Override
    public void onFlagChanged(Boolean isShow) {
        FeedListeners.dispatchToggle(this, isShow);
    }

    @Override
    public void onAd(AdBean res) {
        FeedListeners.dispatchAd(this, res);
    }
}
