package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One slot of the report's favourite-label row: shows the label it is given.
 */
public class FavorTypeView extends AppCompatTextView {

    public FavorTypeView(Context context) {
        super(context);
    }

    public FavorTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(CharSequence label) {
        setText(label);
    }
}
