/*
 * A KenBurnsView with a fixed transition generator whose animation follows visibility, pausing
 * when hidden and resuming when shown again.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;

public class MyKenBurnsView extends KenBurnsView {
    public MyKenBurnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyKenBurnsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each random pan or zoom lasts 20000 ms and follows a cubic curve with control points
        // (0,0) and (0.6,1), so motion slows toward the end of every transition.
        setTransitionGenerator(new RandomTransitionGenerator(
                20000,
                new PathInterpolator(0f, 0f, 0.6f, 1f)));
    }

    @Override
    public void setVisibility(int visibility) {
        // The visibility is applied first, then the animation state is changed to match it.
        super.setVisibility(visibility);
        // INVISIBLE and GONE both take the pause() branch; only VISIBLE calls resume().
        if (visibility != VISIBLE) {
            pause();
        } else {
            resume();
        }
    }
}
