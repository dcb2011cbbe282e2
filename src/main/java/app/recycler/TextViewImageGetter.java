/*
 * Supplies drawables for image tags while HTML is turned into spans for a TextView. getDrawable
 * returns an empty placeholder at once and posts a Glide bitmap load for it onto the TextView. As
 * Glide reports a placeholder, bitmap, error or cleared drawable, the placeholder adopts it,
 * resizes itself, and resets the TextView's text so the spans are measured again. The TextView is
 * held through a weak reference that each step dereferences.
 */
package app.recycler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

public class TextViewImageGetter implements Html.ImageGetter {
    public WeakReference<TextView> textViewRef;
    public boolean fitToWidth;
    /**
     * Multiplier for the intrinsic image size. It stays 1 unless density adjustment is requested,
     * in which case it is the display density.
     */
    public float density = 1f;
    public ImageRequestListener callback;

    public TextViewImageGetter(TextView target, boolean fitWidth, ImageRequestListener callback) {
        this(target, fitWidth, false, callback);
    }

    public TextViewImageGetter(TextView target, boolean fitWidth, boolean
            densityAdjust, ImageRequestListener callback) {
        this.textViewRef = new WeakReference<>(target);
        this.fitToWidth = fitWidth;
        this.callback = callback;
        // The TextView must still be reachable here, since the weak reference is dereferenced
        // without a check.
        if (densityAdjust)
            this.density = textViewRef.get().getResources().getDisplayMetrics().density;
    }

    @Override
    public Drawable getDrawable(String source) {
        if (null != callback) {
            // The listener hears about each source before its load is posted.
            callback.onImageRequested(source);
        }

        final ImageTarget t = new ImageTarget();
        // Glide's into must run on the main thread; posting also keeps the load out of the HTML
        // conversion call, which receives the target right away.
        textViewRef.get().post(() -> {
            loadImage(source, t);
        });
        return t;
    }

    private void loadImage(String source, final ImageTarget t) {
        Glide.with(textViewRef.get().getContext())
                .asBitmap()
                .load(source)
                .into(t);
    }

    public class ImageTarget extends BitmapDrawable implements Target<Bitmap> {
        public Drawable drawable;

        public ImageTarget() {
            // Starts as a 1x1 bitmap drawable with empty bounds, so the span takes no space until
            // applyDrawable sets a size.
            super(
                    textViewRef.get().getResources(), Bitmap.createBitmap(
                            1, 1, Bitmap.Config.ARGB_8888
                    )
            );
        }

        @Override
        public void onResourceReady(final Bitmap bitmap, final Transition<? super Bitmap> transition) {
            applyDrawable(new BitmapDrawable(textViewRef.get().getResources(), bitmap));
        }


        @Override
        public void onLoadStarted(Drawable placeholder) {
            if (null != placeholder) {
                applyDrawable(placeholder);
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (null != errorDrawable) {
                applyDrawable(errorDrawable);
            }
        }

        @Override
        public void onLoadCleared(Drawable fallbackDrawable) {
            if (null != fallbackDrawable) {
                applyDrawable(fallbackDrawable);
            }
        }

        @Override
        public void setRequest(Request request) {
            // not interested.
        }

        @Override
        public Request getRequest() {
            // not interested.
            return null;
        }

        @Override
        public void onDestroy() {
            // not interested.
        }

        @Override
        public void getSize(SizeReadyCallback cb) {
            // Asks Glide for the original size, so any scaling happens only in applyDrawable.
            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }

        @Override
        public void onStart() {
            // not interested
        }

        @Override
        public void onStop() {
            // not interested
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {
            // not interested.
        }

        @Override
        public void draw(Canvas canvas) {
            // Paints only the adopted drawable; the 1x1 bitmap from the constructor is never
            // drawn.
            if (null != drawable) {
                drawable.draw(canvas);
            }
        }

        public final void applyDrawable(Drawable d) {
            drawable = d;
            // Example: with density 2, a 200x100 image becomes 400x200; in a 300-wide TextView it
            // is scaled to 300x150, keeping its aspect ratio. With fitToWidth, narrower images are
            // widened the same way.
            int width = (int) (drawable.getIntrinsicWidth() * density);
            int realHeight = (int) (drawable.getIntrinsicHeight() * density);
            int height = realHeight;

            final int textViewWidth = textViewRef.get().getMeasuredWidth();
            if (width > textViewWidth || fitToWidth) {
                height = realHeight * textViewWidth / width;
                width = textViewWidth;
            }

            drawable.setBounds(0, 0, width, height);
            // Both get the same bounds: the image span measures this wrapper, while draw delegates
            // to the adopted drawable.
            this.setBounds(0, 0, width, height);

            // force textView to invalidate itself so it adjusts to new size of image span.
            textViewRef.get().setText(textViewRef.get().getText());
        }
    }

    public interface ImageRequestListener {
        void onImageRequested(String url);
    }
}
