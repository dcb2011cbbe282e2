/*
 * Builds one scene page: a Glide-loaded cover image over a child AmbianceFragment that plays the
 * video, with this page acting as the child's CoverListener. State comes from an AmbianceViewModel
 * shared through the SessionStoreOwner singleton. Three of its live values, seek position, visible
 * and flagged, are observed, and each change re-evaluates whether this page's back callback is
 * enabled. A back press, like a tap on the cover, hides ScenesBgWithPickerFragment with a fade and
 * sets visible to false.
 */
package cn.seltador.ease.ui.scenes;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.SessionStoreOwner;
import ambiance.ui.AmbianceViewModel;
import ambiance.ui.AudioControl;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

/**
 * scenes item layout. background, cover
 */
public class AmbianceFragmentSimpleWrapper extends BaseFragment implements AmbianceFragment.CoverListener  {
  public Ambiance ambiance;
  public ImageView coverImage;
  public AmbianceViewModel viewModel;
  public View coverView;
  /**
   * Set in onCreateView only when the parent fragment implements AudioControl, and otherwise null.
   */
  public AudioControl host;

  public static AmbianceFragmentSimpleWrapper newInstance(Ambiance ambiance) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("amb", ambiance);
    AmbianceFragmentSimpleWrapper fragment = new AmbianceFragmentSimpleWrapper();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Each of these handlers ignores its value and re-reads all three conditions through
   * isCoverActive.
   */
  private void onPlayingIdChanged(Long id) {
    backCallback.setEnabled(isCoverActive());
  }

  private void onPlayStateChanged(Boolean value) {
    backCallback.setEnabled(isCoverActive());
  }

  private void onReadyChanged(Boolean val) {
    backCallback.setEnabled(isCoverActive());
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Registered with this fragment as lifecycle owner, so the dispatcher uses it only while the
    // fragment is started and drops it on destroy. It starts disabled.
    requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Expects the arguments that newInstance always sets.
    ambiance = getArguments().getParcelable("amb");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {

    if (getParentFragment() instanceof AudioControl) {
      host = (AudioControl) getParentFragment();
    }
    AmbianceViewModel viewModelTmp;
    // Taken from the SessionStoreOwner singleton rather than this fragment, so every page shares
    // the same view model.
    viewModelTmp = new ViewModelProvider(SessionStoreOwner.getInstance())
            .get(AmbianceViewModel.class);
    viewModel = viewModelTmp;

    View view = inflater.inflate(R.layout.fragment_ambiance_simple_wrapper, null);
    coverImage = view.findViewById(R.id.background_img);

    FragmentContainerView usesFragmentView = view.findViewById(R.id.cover_fragment_view);
    coverView = view.findViewById(R.id.cover);
    // A top pivot makes any vertical scaling of the cover grow from its top edge.
    coverView.setPivotY(0.0f);
    coverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getParentFragment() != null) {
          if (getParentFragment().getParentFragment() != null) {
            // Looks up the picker fragment by its simple class name in the manager that holds the
            // grandparent. It is hidden only when both ancestors exist and the fragment is found.
            Fragment pre = getParentFragment().getParentFragment().getParentFragmentManager().findFragmentByTag(ScenesBgWithPickerFragment.class.getSimpleName());
            if (pre != null) {
              FragmentTransaction dummyTransaction = getParentFragment().getParentFragment().getParentFragmentManager().beginTransaction();

              dummyTransaction.setCustomAnimations(R.anim.scenes_fade_in, R.anim.scenes_fade_out, R.anim.scenes_fade_in, R.anim.scenes_fade_out);

              dummyTransaction.hide(pre);
              dummyTransaction.commit();
            }
          }
        }
        // Runs whether or not anything was hidden. The visible observer then disables the back
        // callback.
        viewModel.setVisible(false);
      }
    });
    // A negative elevation draws the video container beneath sibling views at the default
    // elevation, such as the cover.
    usesFragmentView.setElevation(-1.0f);

    Glide.with(this).load(ambiance.getImage()).into(coverImage);

    GradientDrawable gradientDrawable = new GradientDrawable();
    GradientDrawable tmp = new GradientDrawable();
    gradientDrawable.setColors(ambiance.getMidColors());

    tmp.setColors(ambiance.getFooterColors());

    AmbianceFragment amb = AmbianceFragment.newInstance(ambiance);

    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
    trans.setReorderingAllowed(true);
    // Replacing keeps a single child player in the container when the view is recreated. The
    // commit runs asynchronously.
    trans.replace(usesFragmentView.getId(), amb, "tag-test");
    trans.commit();

    // observe
    viewModel.getSeekPosition().observe(getViewLifecycleOwner(), new Observer<Long>() {
      @Override
      public void onChanged(Long aLong) {
        onPlayingIdChanged(aLong);
      }
    });

    viewModel.getVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean aBoolean) {
        onPlayStateChanged(aBoolean);
      }
    });
    viewModel.getFlagged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean aBoolean) {
        onReadyChanged(aBoolean);
      }
    });

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    KLog.v("onDetach cover: " + ambiance.id);
    backCallback.setEnabled(false);
  }

  public boolean isCoverActive() {
    // For example, with seek position 5, ambiance id 5, visible true and flagged false, back
    // presses go to this page.
    return isCurrentCover() && viewModel.isVisible() && !viewModel.isFlagged();
  }

  public final
  OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
    @Override
    public void handleOnBackPressed() {
      handleBackPressed();
    }
  };

  public void handleBackPressed() {
    KLog.v("handleBackPressed cover: " + ambiance.id);
    // Goes through the cover's click listener, so back and tap share one path.
    coverView.performClick();
  }

  public boolean isCurrentCover() {
    // A missing seek value counts as 0, so a page whose ambiance id is 0 counts as current before
    // any value is posted.
    Long idx = Optional.ofNullable(viewModel.getSeekPosition().getValue())
            .orElse(0L);
    return idx.longValue() == ambiance.id;
  }

  @Override
  public void showCover() {

    // coverImage is assigned in onCreateView. Calls that arrive before then do nothing.
    if (coverImage != null) {
      coverImage.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideCover() {

    if (coverImage != null) {
      coverImage.setVisibility(View.GONE);
    }
  }
}
