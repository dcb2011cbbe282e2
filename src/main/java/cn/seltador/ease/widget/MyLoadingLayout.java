/*
 * A container with three states: hidden, a loading indicator, or a message with an icon and a
 * reload button. Child views are looked up by id in onFinishInflate, so the inflated layout must
 * contain them. The show and setLoading methods must not run before inflation ends. A reload click
 * is dropped when ClickThrottle reports throttling; otherwise it switches to loading and then
 * notifies the listener if one is set.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ClickThrottle;

import cn.seltador.ease.R;

public class MyLoadingLayout extends ConstraintLayout {
    public View loadingView;
    public View messageContainer;
    public TextView messageText;
    /**
     * May stay null; a reload click still switches to the loading state without it.
     */
    public ReloadListener reloadListener;
    public ImageView iconView;

    public void setOnReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    public interface ReloadListener {
        void onReload(View view);
    }

    public MyLoadingLayout(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLoadingLayout(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyLoadingLayout(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        loadingView = findViewById(R.id.loading_content);
        messageText = findViewById(R.id.message_text);
        messageContainer = findViewById(R.id.message_container);
        iconView = findViewById(R.id.iv_icon);

        findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isThrottled()) {
                    return;
                }
                setLoading(true);
                com.socks.library.KLog.debug("re-load click");

                // Read once into a local, so the null check and the call use the same reference.
                ReloadListener listener = reloadListener;
                if (listener != null) {
                    listener.onReload(view);
                }
            }
        });
    }

    public void showMessageResource(int resourceId) {
        // Only these two string resources count as errors; any other id is shown with isError
        // false.
        boolean isError = resourceId == R.string.loading_failed_simple ||
                resourceId == R.string.loading_failed_simple_1;
        String message = getContext().getString(resourceId);
        showMessageWithIcon(message, isError);
    }

    public void showMessage(String message) {
        showMessageWithIcon(message, false);
    }

    public void showMessageWithIcon(String message, boolean isError) {
        // Also makes the whole layout visible, because setLoading(false) may have hidden it.
        loadingView.setVisibility(GONE);
        setVisibility(VISIBLE);
        messageContainer.setVisibility(VISIBLE);

        messageText.setText(message);

        iconView.setImageResource(isError ? R.drawable.ic_no_data : R.drawable.ic_loading_failed);
    }

    /**
     * false hides the whole layout, message included; true shows the loading view and hides any
     * message.
     */
    public void setLoading(boolean isLoading) {
        setVisibility(!isLoading ? GONE : VISIBLE);
        messageContainer.setVisibility(GONE);
        loadingView.setVisibility(isLoading ? VISIBLE : GONE);
    }
}
