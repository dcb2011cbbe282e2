/*
 * Shows a header row followed by remote images, each sized to the screen width with its own aspect
 * ratio. onBindViewHolder first preloads the image with Glide at a square screen-width size; when
 * that resolves, the listener copies the image's width:height into the ConstraintLayout
 * dimensionRatio of the container and image view, then after a layout pass reloads the image into
 * the view with an override size. Row 0 is always the header, so an image row reads imageUrls at
 * its position minus one.
 */
package app.vip2;

import cn.seltador.ease.R;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.state.RestrictManager;
import app.util.DensityUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.Locale;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout resource inflated for the header row at position 0.
     */
    public int headerLayoutId;
    /**
     * May be null; getItemCount then reports just the header.
     */
    public List<String> imageUrls;

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public final View container;
        public final ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            // Both views are looked up in whichever image layout onCreateViewHolder inflated, so
            // each of those layouts needs these ids.
            container = view.findViewById(R.id.image_container);
            imageView = view.findViewById(R.id.image_cover);
        }
    }

    public ImageListAdapter(int headerLayoutId) {
        super();
        this.headerLayoutId = headerLayoutId;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header, type 0 an image row.
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(headerLayoutId, parent, false);
                // The header needs no binding, so a plain anonymous holder is enough.
                return new RecyclerView.ViewHolder(view) { };
            }
            case 0:
            default: {
                // The image row layout is chosen by the RestrictManager flag when the holder is
                // created.
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(RestrictManager.getInstance().isThreeFourImage() ?
                                R.layout.vip_image_item_three_four : R.layout.vip_image_item, parent, false);
                return new ImageViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        // The header row gets no binding.
        if (getItemViewType(position) == 0) {
            ImageViewHolder viewHolder = (ImageViewHolder)genericHolder;
            // Screen width in pixels is used for both sides of the preload, so the first decode is
            // square.
            int width = DensityUtils.getScreenSize(viewHolder.imageView.getContext()).x;
            com.bumptech.glide.Glide.with(viewHolder.imageView)
                    .load(imageUrls.get(position - 1))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its default handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            com.socks.library.KLog.d("onResourceReady",resource.getIntrinsicWidth(),resource.getIntrinsicHeight());
                            // The holder may have been rebound to another row by the time the
                            // image loads; the result is then left alone so it does not overwrite
                            // the newer row's ratio.
                            if (viewHolder.getAdapterPosition() != position) {
                                return false;
                            }
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.container.getLayoutParams();
                            // Example: a 600x800 drawable gives the ratio 600:800; Locale.ROOT
                            // keeps ASCII digits whatever the device locale.
                            layoutParams.dimensionRatio = String.format(Locale.ROOT, "%d:%d",resource.getIntrinsicWidth(),resource.getIntrinsicHeight());
                            viewHolder.container.setLayoutParams(layoutParams);

                            ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                            imageParams.dimensionRatio = String.format(Locale.ROOT, "%d:%d",resource.getIntrinsicWidth(),resource.getIntrinsicHeight());
                            viewHolder.imageView.setLayoutParams(imageParams);
                            // Posted so the resize runs after the new layout params have been
                            // applied.
                            viewHolder.imageView.post(() -> {
                                resizeImage(viewHolder, position, resource);
                            });
                            return false;
                        }

                        // reloads the image sized to the screen width with the drawable's aspect ratio
                        private void resizeImage(ImageViewHolder holder, int position, Drawable resource) {
                            // Repeats the position check because the holder can be rebound between
                            // the post and this run.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(holder.imageView)
                                    .load((String) getImageUrls(ImageListAdapter.this).get(position - 1));
                            int area = resource.getIntrinsicWidth() * resource.getIntrinsicHeight();
                            // An override size is set only when width times height is positive;
                            // otherwise Glide loads at its default size. Example: screen width
                            // 1080 and a 600x800 drawable give 1080 x 1440.
                            if (area > 0) {
                                int width = DensityUtils.getScreenSize(holder.imageView.getContext()).x;
                                int height = (int) (width * 1.0f * resource.getIntrinsicHeight() / resource.getIntrinsicWidth());
                                builder.override(width, height);
                            }
                            builder.into(holder.imageView);
                        }
                    })
                    .preload(width, width);
        }
    }

    /**
     * Static accessor used from the anonymous listener to read the current list, which
     * setImageUrls may have replaced since binding.
     */
    public static List getImageUrls(ImageListAdapter adapter) {
        return adapter.imageUrls;
    }

    @Override
    public int getItemCount() {
        // Always at least one, for the header.
        return (imageUrls != null ? imageUrls.size() : 0) + 1;
    }
}
