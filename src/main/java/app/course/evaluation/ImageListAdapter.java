/*
 * Shows a vertical list of images given by URL. Each bind starts a Glide preload with a listener.
 * When the image is ready, the container and the image view get a dimension ratio from its
 * intrinsic size. A posted second request then loads it into the view at screen width with a
 * scaled height. The first row can also get rounded top corners.
 */
package app.course.evaluation;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

import cn.seltador.ease.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.Locale;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced whole by setImageUrls; null counts as an empty list.
     */
    public List<String> imageUrls;
    public final int cornerRadius;
    /**
     * Set only when cornerRadius is positive and stays null otherwise.
     */
    public com.bumptech.glide.request.BaseRequestOptions<?> transformation;

    public ImageListAdapter() {
        this(0);
    }

    public ImageListAdapter(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        if(cornerRadius > 0) {
            // Center-crops, then rounds only the top-left and top-right corners;
            // GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left.
            this.transformation = new RequestOptions().transform(
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new GranularRoundedCorners(cornerRadius, cornerRadius, 0.0F, 0.0F)
            );
        }
    }

    public void setImageUrls(List<String> urls) {
        this.imageUrls = urls;
        // Any change rebinds every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every holder is an ImageViewHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.course_image_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // This request only fetches the image and fires the listener; the image that is shown
            // comes from the second request built in applySize.
            Glide.with(imageHolder.imageView)
                    .load(imageUrls.get(position))
                    .addListener(new RequestListener<Drawable>() {

                        private void applySize(ImageViewHolder holder, int position, Drawable resource) {
                            // The holder may have been recycled for another row while the post was
                            // pending; a changed adapter position means the result is stale and is
                            // dropped.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            RequestBuilder<Drawable> req = Glide.with(holder.imageView)
                                    .load(imageUrls.get(position));
                            int iw = resource.getIntrinsicWidth();
                            int ih = resource.getIntrinsicHeight();
                            // The product is positive only when both sides are positive, so
                            // drawables without an intrinsic size keep Glide's default sizing.
                            if (iw * ih > 0) {
                                Point screenSize = DensityUtils.getScreenSize(holder.imageView.getContext());
                                int w = screenSize.x;
                                // The float factor keeps the ratio from truncating: for a 1080x720
                                // image on a 1440-wide screen, h = 1440 * 720 / 1080 = 960, so the
                                // override is 1440x960.
                                int h = (int) (w * 1f * ih / iw);
                                req.override(w, h);
                            }
                            // Only the first row gets the rounded top corners.
                            if (position == 0 && cornerRadius > 0 && transformation != null) {
                                req.apply(transformation);
                            }

                            req.into(holder.imageView);
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            com.socks.library.KLog.d("onResourceReady", resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            // The same stale-row check as in applySize, applied before the layout
                            // is touched.
                            if (imageHolder.getAdapterPosition() != position) {
                                return false;
                            }
                            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageHolder.container.getLayoutParams();
                            // Gives a ratio such as "1080:720"; Locale.ROOT keeps the digits ASCII
                            // on any device locale.
                            lp.dimensionRatio = String.format(Locale.ROOT, "%d:%d", resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            imageHolder.container.setLayoutParams(lp);
                            lp = (ConstraintLayout.LayoutParams) imageHolder.imageView.getLayoutParams();
                            lp.dimensionRatio = String.format(Locale.ROOT, "%d:%d", resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                            imageHolder.imageView.setLayoutParams(lp);

                            // Deferred to a later main-thread pass, after the new layout params
                            // have been requested.
                            imageHolder.imageView.post(() -> applySize(imageHolder, position, resource));

                            // Returning false lets Glide finish the request normally.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Failures are ignored, so the row keeps whatever it showed before.
                            return false;
                        }
                    })
                    .preload(100, 100);

        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public final View container;
        public final ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
