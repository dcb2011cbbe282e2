/*
 * Shows one ambiance as a cover image with gradient middle and footer bands above a child
 * AmbianceFragment, and enters or leaves edit mode by scaling that cover. A tap runs
 * coverClickListener, which flips expanded and the shared viewModel's playing value, animates the
 * cover scale and ramps volume through setVolume. Observers on the viewModel's seek position,
 * playing and flagged values resize the cover, collapse it when playing stops, and enable back
 * handling only while isInEditMode holds. onCreate needs the arguments set by newInstance, and
 * members that touch coverView or viewModel need onCreateView to have run.
 */
package cn.seltador.ease.ui.scenes;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentContainerView;

import cn.seltador.ease.R;
import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.SessionStoreOwner;
import ambiance.ui.AudioControl;
import ambiance.ui.AmbianceViewModel;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

/**
 * Wraps one AmbianceFragment under a cover view that expands on tap to enter edit mode and
 * collapses to leave it. Playback calls are forwarded to getParentFragment() when it implements AudioControl.
 */
public class AmbianceFragmentWrapper extends BaseFragment implements AudioControl, Animator.AnimatorListener, AmbianceFragment.CoverListener {

    /**
     * Read from the arguments in onCreate; its id is compared with the viewModel's seek position
     * to decide whether this wrapper is the current one.
     */
    public Ambiance ambiance;
    public ImageView imageView;
    public AudioControl callback;

    public View coverView;
    public View footerView;
    public View  midView;
    /**
     * True after a tap expands the cover and false after a tap collapses it; it belongs to the
     * fragment instance, so it outlives each inflated view.
     */
    public boolean expanded;

    /**
     * Fetched from SessionStoreOwner's store, so every wrapper gets the same instance and sees the
     * same seek position, playing and flagged values.
     */
    public AmbianceViewModel viewModel;
    /**
     * Constructed with false. Each observer in onCreateView and onPickModeChanged re-evaluates
     * isInEditMode() and passes the result to this callback.
     */
    public final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            handleBackPressed();
        }
    };

    /**
     * The direction depends on the cover scale: exactly 1 means collapsed, so the tap expands; any
     * other scale, including one left mid-animation, collapses it back to 1.
     */
    public View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Forwarded to the parent AudioControl on every tap, before either animation starts.
            stop();
            KLog.v("click cover: " + view.getScaleX() + "menuId: " + ambiance.id);
            // The edit log is sent only for a tap that starts expanding.
            if (view.getScaleX() == 1.0f) {
                SendLogWorker.sendLog("sceneStatus", "action=edit, title=" + ambiance.title);
            }
            // Centre pivot on X plus pivot 0 on Y (set in onCreateView) makes the cover grow
            // downward from its top edge and evenly to both sides.
            view.setPivotX(view.getWidth() / 2.0f);
            if (view.getScaleX() == 1.0f) {
                expanded = true;
                viewModel.setPlaying(true);
                // Scales until the cover covers the fragment's view both ways: a 1080x1920 view
                // over a 1080x960 cover gives max(2.0, 1.0) = 2.0.
                float ratio = Math.max(1f * getView().getHeight() / view.getHeight(), 1f * getView().getWidth() / view.getWidth());
                view.animate().scaleX(ratio).scaleY(ratio).setDuration(500).setUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                               // Volume and gradient alpha follow the animation only while the
                               // fragment is resumed; otherwise the scale still animates but
                               // neither changes.
                               if (isResumed()) {
                                   // The fraction runs 0 to 1, so volume rises as the gradients
                                   // fade: at 0.25, volume is 0.25 and gradient alpha 0.75.
                                   AmbianceFragmentWrapper.this.setVolume(valueAnimator.getAnimatedFraction());
                               }
                            }
                        }
                ).start();
            } else {
                // expanded is cleared before setPlaying(false), so if the playing observer runs
                // for this change, its expanded check fails and it does not call closeEditMode
                // again.
                expanded = false;
                viewModel.setPlaying(false);
                view.animate().scaleX(1f).scaleY(1f).setDuration(500).setUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                KLog.v("animation at: " + AmbianceFragmentWrapper.this);
                                if (isResumed()) {
                                    // Reverse ramp: fraction 0.25 gives volume 0.75 and gradient
                                    // alpha 0.25, ending silent with opaque gradients.
                                    AmbianceFragmentWrapper.this.setVolume(1 - valueAnimator.getAnimatedFraction());
                                }
                            }
                        }
                ).start();
            }
        }
    };


    /**
     * The ambiance travels under the key "amb". onCreate reads it back with the same key.
     */
    public static AmbianceFragmentWrapper newInstance(Ambiance ambiance) {
        Bundle args = new Bundle();
        args.putParcelable("amb", ambiance);
        AmbianceFragmentWrapper temp = new AmbianceFragmentWrapper();
        temp.setArguments(args);
        return temp;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Bound to this fragment's lifecycle, so the dispatcher removes it when the fragment is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException when the fragment was created without the arguments bundle
        // from newInstance.
        ambiance = getArguments().getParcelable("amb");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When getParentFragment() is not an AudioControl, callback stays null and stop/setVolume only change
        // local view alphas.
        if (getParentFragment() instanceof AudioControl) {
            callback = (AudioControl) getParentFragment();
        }
        viewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        View view = inflater.inflate(R.layout.fragment_ambiance_wrapper, null);
        imageView = view.findViewById(R.id.cover_image);
        FragmentContainerView container1 =   view.findViewById(R.id.scene_container);
        coverView = view.findViewById(R.id.cover);
        footerView = view.findViewById(R.id.cover_footer);
        midView = view.findViewById(R.id.cover_middle);
        coverView.setPivotY(0);
        container1.setElevation(-1);
        Glide.with(this).load(ambiance.getImage()).into(imageView);
        GradientDrawable middle = new GradientDrawable();
        GradientDrawable footer = new GradientDrawable();
        middle.setColors(ambiance.getMidColors());
        footer.setColors(ambiance.getFooterColors());
        midView.setBackground(middle);
        footerView.setBackground(footer);
        // Gradient bands start opaque only while the cover is collapsed; the seek observer below
        // may still change both their alpha and the cover scale.
        if (!isCoverExpanded()) {
            midView.setAlpha(1f);
            footerView.setAlpha(1f);
        }
        AmbianceFragment fragment = AmbianceFragment.newInstance(ambiance);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        // Each new view replaces the scene container's content with a fresh AmbianceFragment for
        // the same ambiance.
        transaction.replace(container1.getId(), fragment, "tag-test");
        transaction.commit();
        coverView.setOnClickListener(coverClickListener);
        viewModel.getSeekPosition().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(final Long aLong) {
                // A null seek position counts as not current; otherwise the Long is unboxed and
                // compared with this ambiance's id.
                boolean isCurrent = aLong != null && aLong == ambiance.id;
                KLog.v("menuId: " + ambiance.id + " isCurrent: " + isCurrent + " current: " + aLong);
                backPressCallback.setEnabled(isInEditMode());
                boolean finalIsCurrent = isCurrent;
                // Posted so the measured sizes read below have been set by layout.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        coverView.setPivotX(coverView.getMeasuredWidth() / 2f);
                        float ratio;
                        float alpha = 1f;
                        // Only the current ambiance outside edit mode shows the cover at its normal size
                        if (!viewModel.isPlaying() && finalIsCurrent) {
                            ratio = 1f;
                        } else {
                            // Uses only the height ratio, unlike the tap's max of both ratios: a
                            // 1920-high view over a 960-high cover gives 2.0, with gradients
                            // hidden.
                            ratio = 1f * view.getMeasuredHeight() / coverView.getMeasuredHeight();
                            alpha = 0f;
                        }
                        midView.setAlpha(alpha);
                        footerView.setAlpha(alpha);
                        KLog.v("AmbianceFragmentWrapper ratio: " + ratio);
                        coverView.setScaleY(ratio);
                        coverView.setScaleX(ratio);
                    }
                });
            }
        });
        viewModel.getPlaying().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    // Collapses only when playing turns false while this wrapper is expanded;
                    // wrappers never expanded ignore the change.
                    if (!aBoolean && expanded) {
                        KLog.v("edit mode changed: " + aBoolean);
                        closeEditMode();
                    }
                }
                // Recomputed for every playing value, including null.
                backPressCallback.setEnabled(isInEditMode());
            }
        });
        // A flagged change never collapses the cover; it only enables or disables back handling.
        viewModel.getFlagged().observe(getViewLifecycleOwner(), aBoolean -> onPickModeChanged(aBoolean));
        return view;
    }

    private void onPickModeChanged(Boolean aBoolean) {
        KLog.v("pik mode changed: " + aBoolean);
        backPressCallback.setEnabled(isInEditMode());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.v("onDetach cover: " + ambiance.id);
        backPressCallback.setEnabled(false);
    }

    public boolean isInEditMode() {
        // All three must hold: this ambiance is the seek position, playing is on and flagged is
        // off.
        return isCurrentAmbiance() && viewModel.isPlaying() && !viewModel.isFlagged();
    }

    public void closeEditMode() {
        KLog.v("closeEditMode in: " + this);
        if (isCoverExpanded()) {
            // Reuses the tap handler, so collapsing also stops audio, clears expanded, sets
            // playing false and ramps the volume down.
            coverClickListener.onClick(coverView);
        }
    }

    public void handleBackPressed() {
        KLog.v("handleBackPressed cover: " + ambiance.id);
        closeEditMode();
    }

    public boolean isCoverExpanded() {
        // Also true while a collapse animation is still running, since expanded is already false
        // but the scale has not returned to 1.
        return expanded || coverView.getScaleX() != 1.0f;
    }

    public boolean isCurrentAmbiance() {
        // A null seek position becomes 0, so an ambiance whose id is 0 counts as current when
        // nothing is selected.
        long currentID = Optional.ofNullable(viewModel.getSeekPosition().getValue()).orElse(0L);
        return currentID == ambiance.id;
    }

    @Override
    public void stop() {
        if (callback != null) {
            callback.stop();
        }
    }

    @Override
    public void setVolume(float volume) {
        if (callback != null) {
            callback.setVolume(volume);
        }
        // Gradient alpha is the inverse of volume: volume 1 leaves them transparent, volume 0
        // fully opaque.
        footerView.setAlpha(1 - volume);
        midView.setAlpha(1 - volume);
    }


    @Override
    public void showCover() {
        // Null before onCreateView has run.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCover() {
        if (imageView != null) {
            // GONE rather than INVISIBLE, so the image also gives up its layout space.
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
