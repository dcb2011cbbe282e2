/*
 * Glide callback created for each bind. When a load fails it posts a ReloadImageTask to the
 * holder's image view, so the retry runs later on the main thread. Both callbacks return false,
 * letting Glide continue its normal handling.
 */
package app.ambiance.preload;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener<Drawable> {
    public final AmbianceAdapter.AmbianceViewHolder holder;

    public ImageLoadListener(AmbianceAdapter adapter, AmbianceAdapter.AmbianceViewHolder vh) {
        this.holder = vh;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
        // The task reads holder.ambiance when it runs, so it loads whichever item is bound at that
        // time.
        holder.imageView.post(new ReloadImageTask(this));
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
        return false;
    }

}
