/*
 * Shows a blurred ambiance background under a gradient strip in the top view. For each non-null
 * ambiance from AmbianceSettingsStore, observed for the view's lifetime, it rebuilds the strip's
 * gradient and reloads the image at a 200 by 200 size with a blur transformation.
 */
package cn.seltador.ease.ui.scenes;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.seltador.ease.domain.model.Ambiance;

import cn.seltador.ease.R;

import androidx.lifecycle.Observer;

import app.state.AmbianceSettingsStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class AmbianceWithTopColorBgFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ambiance_top_color_bg, container, false);
        ImageView imageView = view.findViewById(R.id.background);
        ImageView topView = view.findViewById(R.id.top);
        AmbianceSettingsStore.getInstance().getAmbianceLiveData().observe(getViewLifecycleOwner(), new Observer<Ambiance>() {
            @Override
            public void onChanged(Ambiance ambiance) {
                if (ambiance != null) {
                    GradientDrawable top = new GradientDrawable();
                    // The strip takes the ambiance's footer colors, not a separate top color set.
                    top.setColors(ambiance.getFooterColors());
                    topView.setBackground(top);

                    // Each update starts a new request into imageView, which replaces any request
                    // still pending for that view.
                    Glide.with(imageView).load(ambiance.getImage()).override(200)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                            .into(imageView);
                }
            }
        });
        return view;
    }
}
