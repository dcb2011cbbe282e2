package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import j.c.a.o.g_2;
import j.c.a.o.l_2;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager whose builder methods return AppRequestBuilder, so loads started here chain with
 * the app's typed builder.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(c glide, g_2 lifecycle, l_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }


    @Override
    public AppRequestBuilder<Drawable> e() {
        return (AppRequestBuilder<Drawable>) super.e();
    }

    @Override
    public AppRequestBuilder<j.c.a.n.r.h.c> f() {
        return (AppRequestBuilder<j.c.a.n.r.h.c>) super.f();
    }

    @Override
    public AppRequestBuilder<Drawable> l(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.l(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> m(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.m(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> n(Object model) {
        return (AppRequestBuilder<Drawable>) super.n(model);
    }

    @Override
    public AppRequestBuilder<Drawable> o(String string) {
        return (AppRequestBuilder<Drawable>) super.o(string);
    }

    @Override
    public synchronized AppRequestManager t(RequestOptions toAdd) {
        super.t(toAdd);
        return this;
    }


    @Override
    public void u(RequestOptions toAdd) {
        // Options of any other class are applied to a fresh AppRequestOptions first, so the
        // options passed to the superclass are always AppRequestOptions.
        if (toAdd instanceof AppRequestOptions) {
            super.u(toAdd);
        } else {
            super.u(new AppRequestOptions().a(toAdd));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        // Builds the subclass directly. The casts in the other methods here hold only if the
        // superclass results come from this method.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public AppRequestBuilder<Bitmap> c() {
        return (AppRequestBuilder<Bitmap>) super.c();
    }

}
