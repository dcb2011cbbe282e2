package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import core.listener.TaskListener;

/**
 * Text that fades in each time it is shown. The listener hears onStart when the fade begins and
 * onFinish once the text is fully visible.
 */
public class FadeInTextView extends AppCompatTextView {
    public static final long FADE_DURATION = 1500L;

    public TaskListener listener;

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        boolean appearing = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (appearing) {
            fadeIn();
        }
    }

    public void fadeIn() {
        animate().cancel();
        setAlpha(0f);
        if (listener != null) {
            listener.onStart();
        }
        animate().alpha(1f).setDuration(FADE_DURATION).withEndAction(() -> {
            if (listener != null) {
                listener.onFinish();
            }
        }).start();
    }
}
