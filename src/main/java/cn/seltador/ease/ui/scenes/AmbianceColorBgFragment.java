/*
 * Fills an image view with a gradient made from the current ambiance's footer colours, read from
 * the AmbianceSettingsStore singleton's live data for as long as the view exists. Each non-null
 * ambiance replaces the background with a new drawable. A null value leaves the previous
 * background in place.
 */
package cn.seltador.ease.ui.scenes;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;

import androidx.lifecycle.Observer;

import app.state.AmbianceSettingsStore;

public class AmbianceColorBgFragment extends Fragment {
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ambiance_pure_bg, container, false);
    ImageView backgroundView = view.findViewById(R.id.background);
    // observe
    AmbianceSettingsStore.getInstance().getAmbianceLiveData().observe(getViewLifecycleOwner(), new Observer<Ambiance>() {
      @Override
      public void onChanged(Ambiance ambiance) {
        if (ambiance != null) {
          GradientDrawable gradientDrawable = new GradientDrawable();

          // Colours are applied in array order along the drawable's default top-to-bottom
          // orientation.
          gradientDrawable.setColors(ambiance.getFooterColors());
          backgroundView.setBackground(gradientDrawable);
        }
      }
    });
    return view;
  }
}
