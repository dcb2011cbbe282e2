/*
 * Lottie view that remembers its last animation resource id and skips repeated requests for that
 * same id.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class MyLottieAnimationView extends LottieAnimationView {

    /**
     * Starts at 0, so a first setAnimation(0) returns without loading anything.
     */
    public int animationResId;

    public MyLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAnimation(int resId) {
        // Skip reloading when the same animation resource is already set
        if (animationResId == resId){
            return;
        }
        // Stored before the superclass load, so the id counts as current even if that load throws.
        animationResId = resId;
        super.setAnimation(resId);
    }
}
