package cn.seltador.ease.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiConfig;

/**
 * Shows an HTML snippet. Links that name only a path ("/api/manual/...") get the API host in
 * front, and link and image taps go to the listeners.
 */
public class HostFixedRichText extends AppCompatTextView {

    public interface OnURLClickListener {
        /** Returns true when the click is handled; otherwise the link opens in the browser. */
        boolean onUrlClick(String url);
    }

    public interface OnUrlClickListener extends OnURLClickListener {
    }

    public interface ImageClickListener {
        void onImageClick(List<String> urlList, int position);
    }

    private OnURLClickListener urlClickListener;
    private ImageClickListener imageClickListener;

    public HostFixedRichText(Context context) {
        super(context);
    }

    public HostFixedRichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HostFixedRichText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnURLClickListener(OnURLClickListener listener) {
        urlClickListener = listener;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }

    public static String fixHost(String url) {
        if (url != null && url.startsWith("/")) {
            return ApiConfig.getBaseUrl(1) + url;
        }
        return url;
    }

    public void setRichText(String html) {
        if (html == null) {
            setText(null);
            return;
        }
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, source -> {
            Drawable placeholder = new ColorDrawable(0x11000000);
            placeholder.setBounds(0, 0, 1, 1);
            return placeholder;
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            String url = fixHost(span.getURL());
            replace(text, span, new URLSpan(url) {
                @Override
                public void onClick(View widget) {
                    if (urlClickListener == null || !urlClickListener.onUrlClick(url)) {
                        super.onClick(widget);
                    }
                }
            });
        }
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        List<String> imageUrls = new ArrayList<>();
        for (ImageSpan image : images) {
            imageUrls.add(fixHost(image.getSource()));
        }
        for (int i = 0; i < images.length; i++) {
            final int position = i;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(imageUrls, position);
                    }
                }
            }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void replace(SpannableStringBuilder text, Object old, Object span) {
        int start = text.getSpanStart(old);
        int end = text.getSpanEnd(old);
        int flags = text.getSpanFlags(old);
        text.removeSpan(old);
        text.setSpan(span, start, end, flags);
    }
}
