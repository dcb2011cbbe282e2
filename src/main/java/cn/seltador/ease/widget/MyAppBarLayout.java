/*
 * An AppBarLayout whose alpha can never exceed 0.99: every setAlpha call is capped, including one
 * made in the constructor so the inflated value is clamped too.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;

public class MyAppBarLayout extends AppBarLayout {
    public MyAppBarLayout(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAppBarLayout(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 对初始 alpha 应用上限
        setAlpha(getAlpha());
    }

    @Override
    public void setAlpha(float alpha) {// alpha 最大取 0.99
        super.setAlpha(Math.min(0.99f, alpha));
    }

}
