package app.ambiance.preload;

import android.graphics.drawable.Drawable;

import j.c.a.n.a;
import j.c.a.n.p.q_2;
import j.c.a.r.g_2;
import j.c.a.r.l.k_2;

/**
 * Attached to the adapter's image load so that a follow-up load can be posted.
 */
public class ImageLoadListener implements g_2<Drawable> {
    public final AmbianceAdapter.AmbianceViewHolder holder;

    public ImageLoadListener(AmbianceAdapter adapter, AmbianceAdapter.AmbianceViewHolder vh) {
        this.holder = vh;
    }

    @Override
    public boolean c(q_2 e, Object o, k_2<Drawable> target, boolean b) {
        // Posting runs the reload after this callback returns. The reload attaches no listener, so
        // it never chains further reloads.
        holder.imageView.post(new ReloadImageTask(this));
        return false;
    }

    @Override
    public boolean e(Drawable resource, Object o, k_2<Drawable> target, a dataSource, boolean b) {
        return false;
    }

}
