package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import j.c.a.k_2;
import j.c.a.n.n_2;
import j.c.a.n.r.d.l_2;
import com.bumptech.glide.request.BaseRequestOptions;
import j.c.a.r.g_2;

/**
 * Typed builder that narrows every chained method to AppRequestBuilder, so app-specific calls stay
 * available through a whole chain. Any new override must keep returning this type.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * All arguments go straight to the superclass; this class keeps no state of its own.
     */
    public AppRequestBuilder(c glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(g_2<TranscodeType> targetListener) {
        // Returns this rather than casting the superclass result, so the result is always this
        // same builder.
        super.m0(targetListener);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(BaseRequestOptions<?> requestOptions) {
        // Casting methods rely on the superclass returning an AppRequestBuilder; any other class
        // throws ClassCastException at this cast.
        return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> e(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(j.c.a.n.p.j_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(l_2 downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> z0(g_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.z0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> A0(Uri resourceUri) {
        // Like m0, returns this whatever the superclass call returns.
        super.A0(resourceUri);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> B0(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.B0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> C0(Object model) {
        // Returns this, so the model is set on this builder and not on a copy.
        super.C0(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> E0(String string) {
        super.E0(string);
        return this;
    }


    @Override
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    public AppRequestBuilder<TranscodeType> N() {
        return (AppRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Q(int timeoutMs) {
        return (AppRequestBuilder<TranscodeType>) super.Q(timeoutMs);
    }

    @Override
    public AppRequestBuilder<TranscodeType> R(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.R(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestBuilder<TranscodeType> V(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.V(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> W(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.W(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> X(j.c.a.g_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.X(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> c0(j.c.a.n.i_2<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.c0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0(j.c.a.n.g_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.d0(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.e0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.f0(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0(n_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.g0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> K0(k_2<?, ? super TranscodeType> transitionOptions) {
        // Returns this after applying the transition options to this builder.
        super.K0(transitionOptions);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(boolean isAppIconEnabled) {
        return (AppRequestBuilder<TranscodeType>) super.l0(isAppIconEnabled);
    }
}
