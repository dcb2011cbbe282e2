/*
 * Cancels ViewPager2's horizontal page shift by translating each page back by its own offset, so
 * pages stack in place and cross-fade. Opacity and elevation fall linearly from 1 on the current
 * page to 0 one page away; for example, position 0.25 gives 0.75.
 */
package app.recycler;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class StackPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(view.getWidth() * -position);

        if (position <= -1.0f || position >= 1.0f) {
            view.setAlpha(0.0f);
            view.setElevation(0.0f);
        } else if (position == 0.0f) {
            view.setAlpha(1.0f);
            view.setElevation(1.0f);
        } else {
            // position is between -1.0F & 0.0F OR 0.0F & 1.0F
            view.setAlpha(1.0f - Math.abs(position));
            view.setElevation(1.0f - Math.abs(position));
        }
    }
}
