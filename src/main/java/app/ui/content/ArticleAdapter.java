/*
 * Shows a list of ArticleContent rows. Each row has the author's name and avatar, a title,
 * HTML-rendered content, and a nested RecyclerView of images driven by ImageListAdapter. A tap
 * anywhere on the row, including on the image list, reaches listener.onArticleClick. Feed events
 * (track, VIP ad, flag, ad) are forwarded to FeedListeners static helpers with the adapter itself.
 * setItems swaps in the caller's list reference and refreshes everything.
 */
package app.ui.content;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

import cn.seltador.ease.R;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedListener<List<ArticleContent>> {

    /**
     * May become null through setItems; getItemCount treats null as zero rows.
     */
    public List<ArticleContent> articles;
    public final ContentClickListener listener;

    public ArticleAdapter(List<ArticleContent> articles, ContentClickListener listener) {
        if (articles == null) {
            this.articles = new ArrayList<>();
        } else {
            this.articles = articles;
        }
        this.listener = listener;
        int cornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.cover_corner_radius);


        new RequestOptions().transform(new CenterCrop(), new RoundedCorners(cornerRadius));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_article_item, parent, false);
        return new ArticleHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ArticleHolder, so this check always passes for
        // holders from this adapter.
        if (holder instanceof ArticleHolder) {

            ArticleHolder articleHolder = (ArticleHolder) holder;
            articleHolder.article = this.articles.get(position);

            // A missing author leaves the name text null instead of failing.
            articleHolder.nameView.setText(Optional.ofNullable(articleHolder.article.master).map(master -> master.name).orElse(null));

            Glide.with(articleHolder.avatarView)
                    .load(Optional.ofNullable(articleHolder.article.master).map(master -> master.avatar).orElse(null))
                    .into(articleHolder.avatarView);

            articleHolder.titleView.setText(articleHolder.article.title);
            // Content is parsed as HTML markup, so tags are rendered rather than shown literally.
            articleHolder.contentView.setText(Html.fromHtml(articleHolder.article.content));

            articleHolder.rootView.setOnClickListener(v -> handleArticleClick(articleHolder, v));

            // 图片列表的触摸交给整项处理，点击图片也能打开文章
            articleHolder.imagesView.setOnTouchListener((v, event) -> articleHolder.rootView.onTouchEvent(event));
            ((ImageListAdapter)articleHolder.imagesView.getAdapter()).setItems(articleHolder.article.images);
            // Shown only for a non-null, non-empty image list; a null list is treated as empty.
            articleHolder.imagesView.setVisibility(Optional.ofNullable(articleHolder.article.images).map(list -> !list.isEmpty()).orElse(false) ? View.VISIBLE : View.GONE);
        }
    }

    private void handleArticleClick(ArticleHolder articleHolder, View view) {
        // Without a listener the click does nothing.
        if (listener != null) {
            listener.onArticleClick(articleHolder.article);
        }
    }

    @Override
    public int getItemCount() {
        if (articles == null) {
            return 0;
        }
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public synchronized void setItems(List<ArticleContent> items) {
        articles = items;
        notifyDataSetChanged();
    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack track) {
        // The adapter passes itself so FeedListeners can react to the track on this adapter.
        FeedListeners.dispatchTrack(this, track);
    }

    @Override
    public void onVipAd(VipAdBean vipAdBean) {
        FeedListeners.dispatchVip(this, vipAdBean);
    }

    @Override
    public void setSource(String source) {

    }

    @Override
    public void onFlagChanged(Boolean displayFlag) {
        FeedListeners.dispatchToggle(this, displayFlag);
    }

    @Override
    public void onAd(AdBean adBean) {
        FeedListeners.dispatchAd(this, adBean);
    }

    public static class ArticleHolder extends RecyclerView.ViewHolder {
        public ArticleContent article;
        public final View rootView;
        public final TextView titleView;
        public final TextView contentView;
        public final RecyclerView imagesView;
        public final ImageView avatarView;
        public final TextView nameView;

        /**
         * Views are looked up once per holder, and each holder owns one ImageListAdapter that is
         * reused across binds.
         */
        public ArticleHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.contentView = itemView.findViewById(R.id.content);
            this.imagesView = itemView.findViewById(R.id.images);
            this.avatarView = itemView.findViewById(R.id.avatar);
            this.nameView = itemView.findViewById(R.id.nickname);

            imagesView.setAdapter(new ImageListAdapter());
        }
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image);
            // Making the image non-clickable keeps it from claiming clicks itself, so taps on the
            // image list reach the row.
            imageView.setClickable(false);
        }
    }

    public static class ImageListAdapter extends RecyclerView.Adapter<ImageHolder> implements FeedListener<List<String>> {
        public List<String> images;


        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_article_image_item, parent, false);
            return new ImageHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            // Only called for positions below getItemCount, so images is non-null here.
            Glide.with(holder.imageView)
                    .load(images.get(position))
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero images.
            return Optional.ofNullable(this.images).map(List::size).orElse(0);
        }

        @Override
        public void setItems(List<String> items) {
            images = items;
            notifyDataSetChanged();
        }

        @Override
        public void setSource(String source) {

        }

        @Override
        public void onPlaybackTrack(MusicPlaybackTrack track) {
            FeedListeners.dispatchTrack(this, track);
        }

        @Override
        public void onVipAd(VipAdBean vipAdBean) {
            FeedListeners.dispatchVip(this, vipAdBean);
        }

        @Override
        public void onFlagChanged(Boolean displayFlag) {
            FeedListeners.dispatchToggle(this, displayFlag);
        }

        @Override
        public void onAd(AdBean adBean) {
            FeedListeners.dispatchAd(this, adBean);
        }
    }
}
