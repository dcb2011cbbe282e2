package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import j.c.a.g_2;
import j.c.a.n.b;
import j.c.a.n.i_2;
import j.c.a.n.n_2;
import j.c.a.n.p.j_2;
import j.c.a.n.r.d.l_2;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides each chained option method only to narrow the return type, so a chain that starts with
 * AppRequestOptions keeps that type. Each cast throws ClassCastException if the superclass returns
 * an object of another class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions K() {
        // Returns this rather than the superclass result, so the call always yields this same
        // instance.
        super.K();
        return this;
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    public AppRequestOptions R(int width, int height) {
        return (AppRequestOptions) super.R(width, height);
    }

    @Override
    public AppRequestOptions V(int resourceId) {
        return (AppRequestOptions) super.V(resourceId);
    }

    @Override
    public AppRequestOptions W(Drawable placeholderDrawable) {
        return (AppRequestOptions) super.W(placeholderDrawable);
    }

    @Override
    public AppRequestOptions X(g_2 priority) {
        return (AppRequestOptions) super.X(priority);
    }

    @Override
    public <Y> AppRequestOptions c0(i_2<Y> option, Y value) {
        return (AppRequestOptions) super.c0(option, value);
    }

    @Override
    public AppRequestOptions d0(j.c.a.n.g_2 key) {
        return (AppRequestOptions) super.d0(key);
    }

    @Override
    public AppRequestOptions e0(float sizeMultiplier) {
        return (AppRequestOptions) super.e0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions f0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.f0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions g0(n_2<Bitmap> transformation) {
        return (AppRequestOptions) super.g0(transformation);
    }

    @Override
    public AppRequestOptions l0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.l0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions a(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions e(Class<?> resourceClass) {
        return (AppRequestOptions) super.e(resourceClass);
    }

    @Override
    public AppRequestOptions f(j_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public AppRequestOptions g(l_2 downsampleStrategy) {
        return (AppRequestOptions) super.g(downsampleStrategy);
    }

    @Override
    public AppRequestOptions h(b format) {
        return (AppRequestOptions) super.h(format);
    }

    @Override
    @SafeVarargs
    public final AppRequestOptions k0(n_2<Bitmap>... transformations) {
        return (AppRequestOptions) super.k0(transformations);
    }

}
