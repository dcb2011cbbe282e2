package cn.seltador.ease.ui.aha;

import android.graphics.drawable.Drawable;

import app.util.UiUtils;

import j.c.a.r.l.i_2;
import j.c.a.r.m.d;

/**
 * Glide target for the share image. It sets the drawable on the observer's imageView and then fits
 * it with UiUtils.fitImage.
 */
public class ShareImageTarget extends i_2<Drawable> {
    public final AhaBeanObserver observer;

    public ShareImageTarget(AhaBeanObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onResourceReady(Drawable drawable, d<? super Drawable> transition) {
        observer.imageView.setImageDrawable(drawable);
        UiUtils.fitImage(observer.imageView);
    }
}
