/*
 * Shows the onboarding result screen at the end of the questionnaire. Layered images fade and
 * slide in over about four seconds while one layer spins without stopping, and the title image
 * follows the relax-or-sleep choice held in the activity-scoped questionnaire view model. The
 * login, skip and buy controls get click handlers only as they appear. Each click, and the back
 * gesture, logs an "ahaStatus" event tagged with the chosen answer key. It then opens the login or
 * membership screen, or asks the host NewQuestionActivity to move on to the main screen.
 */
package cn.seltador.ease.ui.question;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import app.sdk.auth.ActivityHelper;
import app.state.AmbianceSettingsStore;
import app.state.UserSession;
import app.state.RestrictManager;
import app.ui.symptom.QuestionnaireViewModel;
import app.vip2.VipViewModel;
import app.util.DensityUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.Optional;

public class AhaFragment extends BaseFragment {
    public QuestionnaireViewModel viewModel;
    /**
     * Infinite rotation of the first layer, kept in a field so onDestroyView can cancel it.
     */
    private ObjectAnimator animator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered with this fragment as lifecycle owner, so back presses are intercepted only
        // while the fragment is started. They go to onExit instead of popping the screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onExit();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, not the fragment, so answers chosen on earlier questionnaire
        // screens are visible here.
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
        View rootView = inflater.inflate(R.layout.fragment_aha, container, false);
        DensityUtils.fitStatusBar(rootView.findViewById(R.id.question_desc_container));
        return rootView;
    }

    /**
     * The answer key falls back to "unknown" when no answers are set. Exit then leaves the same
     * way the skip text does.
     */
    public void onExit() {
        SendLogWorker.sendLog("ahaStatus", "action=exit, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        finishQuestion();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VipViewModel vip2ViewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);

        View mLayer1 = view.findViewById(R.id.layer1);
        ImageView mTitleImageView = (ImageView) view.findViewById(R.id.title_image);
        View mBottomTitleView = view.findViewById(R.id.bottom_title_image);
        ImageView mBoxImageView1 = (ImageView) view.findViewById(R.id.box1);
        ImageView mBoxImageView2 = (ImageView) view.findViewById(R.id.box2);
        View mGraImage5Element = view.findViewById(R.id.image5);
        View mLayer2 = view.findViewById(R.id.title_pic);
        View mOffStamp = view.findViewById(R.id.offStamp);
        View bottomLayer = view.findViewById(R.id.todayHot);
        ImageView mBtnImageView = view.findViewById(R.id.btnLogin);
        View mTextView7 = view.findViewById(R.id.textView7);
        // Only one of two buy buttons is used, picked by the discount flag. The chosen one is
        // forced visible and later gets the fade-in and click handler.
        View mBtnBuy = view.findViewById(RestrictManager.getInstance().hasDiscount() ? R.id.btnBuyAnnual : R.id.btnBuy);
        ImageView mLoginToImage = (ImageView) view.findViewById(R.id.loginToImage);
        TextView mTextView5 = (TextView) view.findViewById(R.id.textView5);

        if (RestrictManager.getInstance().isStartTrialText()) {
            mLoginToImage.setImageResource(R.mipmap.aha_login_start_trial);
        }
        if (RestrictManager.getInstance().isHalfYearPrice()) {
            mBtnImageView.setImageResource(R.mipmap.aha_btn_half_year);
        }
        mBtnBuy.setVisibility(View.VISIBLE);

        // Timeline in ms: background layer and title start at 240 and the bottom title at 320. The
        // bottom strip slides at 2150, and the picture, stamp and image5 move at 2480. The boxes
        // follow at 2720, the main button and textView7 at 2920, and the three clickable controls
        // at 3160. The last fade ends at 4040 (3160 + 880).
        mLayer1.animate().setStartDelay(240).alpha(1).setDuration(920).start();

        mTitleImageView.animate().setStartDelay(240).alpha(1).setDuration(920).start();

        mBottomTitleView.animate().setStartDelay(320).alpha(1).setDuration(840).start();

        mBoxImageView1.animate().setStartDelay(2720).alpha(1).setDuration(960).start();

        mBoxImageView2.animate().setStartDelay(2720).alpha(1).setDuration(960).start();

        mGraImage5Element.animate().setStartDelay(2480).alpha(1).setDuration(1200).start();

        mBtnImageView.animate().setStartDelay(2920).alpha(1).setDuration(760).start();

        mTextView7.animate().setStartDelay(2920).alpha(1).setDuration(760).start();

        // Click handlers are attached only once the buttons start fading in
        mLoginToImage.animate().setStartDelay(3160).alpha(1).setDuration(880).withStartAction(() -> bindLoginButton(mLoginToImage)).start();
        mTextView5.animate().setStartDelay(3160).alpha(1).setDuration(880).withStartAction(() -> bindSkipButton(mTextView5)).start();
        mBtnBuy.animate().setStartDelay(3160).alpha(1).setDuration(880).withStartAction(() -> bindBuyButton(mBtnBuy)).start();

        // Posted so it runs after layout, when getY returns the real position. Translating by -y
        // puts the picture's top at the parent's top, and from there it slides down to its
        // laid-out place. For example, y = 420 starts it at translation -420.
        view.post(() -> {
            float y = mLayer2.getY();
            mLayer2.setTranslationY(-y);
            mLayer2.animate().setStartDelay(2480).translationY(0).setDuration(1200).start();
        });

        // Also deferred until layout. The stamp starts shifted so its top sits at box1's height,
        // then slides back. With a box height of 300 and a stamp y of 500, the start translation
        // is -200.
        view.post(() -> {
            float y = mBoxImageView1.getHeight();
            float y2 = mOffStamp.getY();
            mOffStamp.setTranslationY(y - y2);
            mOffStamp.animate().setStartDelay(2480).translationY(0).setDuration(1200).start();
        });

        // Slides the bottom strip up by the bottom title's top plus its height, both measured
        // after layout. A title at y 200 with height 80 gives translationY -280.
        bottomLayer.post(() -> bottomLayer.animate().setStartDelay(2150).translationY(-mBottomTitleView.getY() - mBottomTitleView.getHeight())
                .setDuration(1000).start());

        // One full turn every 6000 ms, linear and restarting, so the layer spins at a steady 60
        // degrees per second. It starts after the same 240 ms delay as its fade-in.
        animator = ObjectAnimator.ofFloat(mLayer1, "rotation", 360f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setDuration(6000);
        animator.setStartDelay(240);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

        viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> {
            if (answers != null) {
                mTitleImageView.setImageResource(answers.isRelax() ? R.mipmap.aha_title_relax : R.mipmap.aha_title_sleep);
            }
        });

        if (!UserSession.getInstance().hasProfile()) {
            ActivityHelper.prepare(getActivity());
        }

        if (RestrictManager.getInstance().isGreySkip()) {
            mTextView5.setTextColor(getResources().getColor(R.color.slate_600));
        }
    }

    @Override
    public void onDestroyView() {
        // The rotation repeats forever, so it has to be cancelled here or it would keep animating
        // the destroyed view.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDestroyView();
    }

    private void bindLoginButton(ImageView loginButton) {
        loginButton.setOnClickListener(this::onLoginClick);
    }

    private void bindSkipButton(TextView skipButton) {
        skipButton.setOnClickListener(this::onSkipClick);
    }

    private void bindBuyButton(View buyButton) {
        buyButton.setOnClickListener(this::onBuyClick);
    }

    /**
     * Used when the skip-login flag bypasses login. It resets the home cover, then goes to main
     * through the card variant.
     */
    public void onLoggedIn() {
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity) getActivity()).goToMainWithCard();
    }

    /**
     * Three outcomes. A user with a profile goes straight to main, and the skip-login flag treats
     * the click as a login. Otherwise the login screen is started for MainActivity with source
     * "onboard" and the host activity is finished.
     */
    private void onLoginClick(View v) {
        SendLogWorker.sendLog("ahaStatus", "action=clickLoginBtn, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        if (UserSession.getInstance().hasProfile()) {
            navigateAfterLogin();
            return;
        }
        if (RestrictManager.getInstance().isSkipLogin()) {
            onLoggedIn();
            return;
        }
        LoginActivity.startLogin(getContext(), MainActivity.class, "onboard");
        getActivity().finish();
    }

    private void onSkipClick(View v) {
        SendLogWorker.sendLog("ahaStatus", "action=clickSkipText, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        finishQuestion();
    }

    /**
     * Opens the membership screen without finishing anything, so the user comes back here
     * afterwards.
     */
    private void onBuyClick(View v) {
        SendLogWorker.sendLog("ahaStatus", "action=clickBuyBtn, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        VipCenterActivity.startFrom(getContext(), false, "onboard");
    }

    /**
     * Unlike finishQuestion, this does not reset the home cover. The cast requires the host to be
     * NewQuestionActivity.
     */
    public void navigateAfterLogin() {
        ((NewQuestionActivity) getActivity()).goToMain();
    }

    /**
     * Shared by back press and the skip text. It resets the home cover before asking the host to
     * show the main screen.
     */
    public void finishQuestion() {
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity) getActivity()).goToMain();
    }
}
