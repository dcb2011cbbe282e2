/*
 * Runnable posted after a failed image load; it loads the holder's getImage into the same view
 * with no listener, so no further retry follows.
 */
package app.ambiance.preload;

public class ReloadImageTask implements Runnable {
    public final ImageLoadListener listener;

    public ReloadImageTask(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        com.bumptech.glide.Glide.with(listener.holder.imageView).load(listener.holder.ambiance.getImage()).into(listener.holder.imageView);
    }
}
