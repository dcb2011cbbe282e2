/*
 * Glide target that puts a loaded drawable into the observer's imageView and then calls
 * UiUtils.fitImage, so the fit step runs only after the image is set.
 */
package cn.seltador.ease.ui.aha;

import android.graphics.drawable.Drawable;

import app.util.UiUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ShareImageTarget extends SimpleTarget<Drawable> {
    public final AhaBeanObserver observer;

    public ShareImageTarget(AhaBeanObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        observer.imageView.setImageDrawable(drawable);
        UiUtils.fitImage(observer.imageView);
    }
}
