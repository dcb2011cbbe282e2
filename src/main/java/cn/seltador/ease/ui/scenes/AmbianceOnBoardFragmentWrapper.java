/*
 * Shows one ambiance's cover image and gradient bands over a child AmbianceFragment, with the
 * cover scaled once to fill the view and no tap handling or view model. onCreateView takes the
 * parent as AudioControl when it implements it, loads the image and gradients, commits the child
 * fragment and posts the one-time scale. stop and setVolume forward to that parent when present,
 * and setVolume also sets the gradient alpha. From onAttach to onDetach the back callback is
 * enabled, so it takes back presses and only logs them.
 */
package cn.seltador.ease.ui.scenes;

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

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;

import ambiance.ui.AudioControl;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

public class AmbianceOnBoardFragmentWrapper extends BaseFragment implements AudioControl, AmbianceFragment.CoverListener {

    public Ambiance ambiance;
    public ImageView imageView;
    public AudioControl callback;

    public View coverView;
    public View footerView;
    public View  midView;

    /**
     * Constructed with true. It is set to true again in onAttach, and handleBackPressed only logs.
     */
    public final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            handleBackPressed();
        }
    };

    public static AmbianceOnBoardFragmentWrapper newInstance(Ambiance ambiance) {
        Bundle args = new Bundle();
        args.putParcelable("amb", ambiance);
        AmbianceOnBoardFragmentWrapper temp = new AmbianceOnBoardFragmentWrapper();
        temp.setArguments(args);
        return temp;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        backPressCallback.setEnabled(true);
        // Bound to this fragment's lifecycle, so the dispatcher removes it when the fragment is
        // destroyed; while enabled, back presses reach handleBackPressed instead of later
        // callbacks or the activity's default.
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
        // Without an AudioControl parent, callback stays null and stop and setVolume only change
        // the gradient alphas.
        if (getParentFragment() instanceof AudioControl) {
            callback = (AudioControl) getParentFragment();
        }
        View view = inflater.inflate(R.layout.fragment_ambiance_wrapper, null);
        imageView = view.findViewById(R.id.cover_image);
        FragmentContainerView container1 =   view.findViewById(R.id.scene_container);
        coverView = view.findViewById(R.id.cover);
        footerView = view.findViewById(R.id.cover_footer);
        midView = view.findViewById(R.id.cover_middle);
        // Top pivot so the scale-up below grows downward from the cover's top edge.
        coverView.setPivotY(0);
        container1.setElevation(-1);
        Glide.with(this).load(ambiance.getImage()).into(imageView);
        GradientDrawable middle = new GradientDrawable();
        GradientDrawable footer = new GradientDrawable();
        middle.setColors(ambiance.getMidColors());
        footer.setColors(ambiance.getFooterColors());
        midView.setBackground(middle);
        footerView.setBackground(footer);
        AmbianceFragment fragment = AmbianceFragment.newInstance(ambiance);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(container1.getId(), fragment, "tag-test");
        transaction.commit();
        // Posted so the cover has been laid out before its size is read.
        coverView.post(new Runnable() {
            @Override
            public void run() {
                // A zero width or height skips the scale, leaving the cover at scale 1 rather than
                // dividing by zero.
                if (coverView.getWidth() * coverView.getHeight() == 0) {
                    return;
                }
                coverView.setPivotX(coverView.getWidth() / 2f);
                // Scales until the cover covers the fragment's view both ways: a 1080x1920 view
                // over a 1080x960 cover gives max(2.0, 1.0) = 2.0.
                float ratio = Math.max(1f * getView().getHeight() / coverView.getHeight(), 1f * getView().getWidth() / coverView.getWidth());
                coverView.setScaleY(ratio);
                coverView.setScaleX(ratio);
            }
        });
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        KLog.v("onDetach cover: " + ambiance.id);
        // Disabled here so the detached wrapper no longer takes back presses.
        backPressCallback.setEnabled(false);
    }

    public void handleBackPressed() {
        KLog.v("handleBackPressed cover: " + ambiance.id);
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
        // Gradient alpha is the inverse of volume, so volume 0.75 leaves the bands at alpha 0.25.
        midView.setAlpha(1 - volume);
        footerView.setAlpha(1 - volume);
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
            imageView.setVisibility(View.GONE);
        }
    }
}
