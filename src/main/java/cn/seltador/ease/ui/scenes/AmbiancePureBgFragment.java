/*
 * Shows a blurred background image of whichever ambiance AmbianceSettingsStore currently holds.
 * onCreateView observes the store's ambiance LiveData for the view's lifetime; each non-null value
 * reloads the image with a blur transformation, and a null value leaves the last image in place.
 */
package cn.seltador.ease.ui.scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;

import androidx.lifecycle.Observer;

import app.state.AmbianceSettingsStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class AmbiancePureBgFragment extends Fragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ambiance_pure_bg, container, false);
        ImageView imageView = view.findViewById(R.id.background);
        AmbianceSettingsStore.getInstance().getAmbianceLiveData().observe(getViewLifecycleOwner(), new Observer<Ambiance>() {
            @Override
            public void onChanged(Ambiance ambiance) {
                if (ambiance != null) {
                    // override(200) requests a 200 by 200 size before the blur, so the blur runs
                    // on a small bitmap.
                    Glide.with(imageView).load(ambiance.getImage()).override(200)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                            .into(imageView);
                }
            }
        });
        return view;
    }
}
