/*
 * A variant of the loading layout with light icons: the parent does the visibility and text work,
 * then this class replaces the icon the parent just set.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import cn.seltador.ease.R;

public class MyLoadingLayoutLight extends MyLoadingLayout {

    public MyLoadingLayoutLight(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLoadingLayoutLight(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyLoadingLayoutLight(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showMessageWithIcon(String message, boolean isError) {
        super.showMessageWithIcon(message, isError);

        // Must come after the super call, because super sets its own icon, which this line
        // overwrites.
        iconView.setImageResource(isError ? R.drawable.ic_no_data_light : R.drawable.ic_loading_failed_light);
    }

}
