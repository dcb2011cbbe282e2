package app.ambiance.preload;

public class ReloadImageTask implements Runnable {
    public final ImageLoadListener listener;

    public ReloadImageTask(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // holder.ambiance is read when this runs, so a holder rebound in the meantime loads its
        // new item's image.
        com.bumptech.glide.Glide.u(listener.holder.imageView).l(listener.holder.ambiance.getImage()).x0(listener.holder.imageView);
    }
}
