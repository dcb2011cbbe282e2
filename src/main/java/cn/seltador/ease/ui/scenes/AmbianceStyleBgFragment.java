/*
 * Draws the styled background of the current ambiance when RestrictManager reports the ambiance
 * theme, and hides the whole view otherwise. Each non-null value from AmbianceSettingsStore's
 * ambiance LiveData rebuilds the top, middle and footer gradients and loads the cover image into a
 * target that sets the drawable and redraws the BlurringView, whose blurred source is the
 * blurring_top view. If that load fails, the listener posts a second, blurred load straight into
 * the cover image. The observer is tied to the view lifecycle, so updates stop when the view is
 * destroyed.
 */
package cn.seltador.ease.ui.scenes;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.widget.BlurringView;
import cn.seltador.ease.widget.CoverTopLinearGradientView;

import androidx.lifecycle.Observer;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.socks.library.KLog;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class AmbianceStyleBgFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ambiance_style_bg, container, false);
        // Checked once per view creation; while the view is GONE the observer below still loads
        // images.
        view.setVisibility(RestrictManager.getInstance().isAmbianceTheme() ?  View.VISIBLE : View.GONE);

        BlurringView blurringView = view.findViewById(R.id.blur_view);
        // The BlurringView draws a blur of blurring_top, and is invalidated after each new cover
        // image so its blur follows the update.
        blurringView.setBlurredView(view.findViewById(R.id.blurring_top));
        View coverView = view.findViewById(R.id.cover);
        View footerView = view.findViewById(R.id.cover_footer);
        View midView = view.findViewById(R.id.cover_middle);
        CoverTopLinearGradientView top = view.findViewById(R.id.cover_gradient);
        ImageView coverImage = view.findViewById(R.id.cover_image);

        AmbianceSettingsStore.getInstance().getAmbianceLiveData().observe(getViewLifecycleOwner(), new Observer<Ambiance>() {
            @Override
            public void onChanged(Ambiance ambiance) {
                if (ambiance != null) {
                    GradientDrawable middle = new GradientDrawable();
                    GradientDrawable footer = new GradientDrawable();
                    GradientDrawable topC = new GradientDrawable();

                    middle.setColors(ambiance.getMidColors());
                    footer.setColors(ambiance.getFooterColors());
                    topC.setColors(ambiance.getTopColors());

                    midView.setBackground(middle);
                    footerView.setBackground(footer);
                    top.setAlphaAnchor(1);
                    top.setBackground(topC);
                    // The listener only logs or schedules a retry; the image itself reaches
                    // coverImage through the SimpleTarget, which requests the original image size.
                    Glide.with(AmbianceStyleBgFragment.this).load(ambiance.getImage())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    KLog.v("onResourceReady");
                                    // Returning false lets Glide go on to deliver the resource to
                                    // the target below.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    KLog.v("onLoadFailed");
                                    // Posted retry into coverImage with a different request and
                                    // blur transformation. Only this failure path applies the blur here.
                                    coverImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // override(400) requests a 400 by 400 size before the
                                            // blur transformation.
                                            Glide.with(AmbianceStyleBgFragment.this).load(ambiance.getImage()).override(400)
                                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                                                    .into(coverImage);
                                        }
                                    });
                                    // Returning false lets Glide also pass the failure on to the
                                    // target, which does not override its failure callback.
                                    return false;
                                }
                            })
                            .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The unblurred drawable is shown as is; the invalidate makes the
                            // BlurringView redraw from the changed content.
                            coverImage.setImageDrawable(resource);
                            blurringView.invalidate();
                        }
                    });
                }
            }

        });
        return view;
    }
}
