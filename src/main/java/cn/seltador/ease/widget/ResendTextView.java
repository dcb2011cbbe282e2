package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that is only enabled while both its own and the extra enabled flag are set.
 */
public class ResendTextView extends AppCompatTextView {

    public boolean extraEnabled = true;
    public boolean requestedEnabled = true;

    public ResendTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResendTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The requested state is kept so it returns once the extra flag allows it; the effective
        // state is requested AND extra.
        this.requestedEnabled = enabled;
        super.setEnabled(enabled && extraEnabled);
    }

    public void setExtraEnabled(boolean extraEnabled) {
        this.extraEnabled = extraEnabled;
        // Either flag false disables the view: requested true with extra false gives disabled.
        super.setEnabled(requestedEnabled && extraEnabled);
    }
}
