/*
 * Asks a single question with two radio answers, staggers a fade-in of its views, and leaves for
 * the main screen through NewQuestionActivity. Choosing an answer, or tapping button_first with
 * one chosen, records an analytics event and runs SubmitAnswerTask on an IO thread without waiting
 * for it. It then opens LoginActivity for logged-out users and goes to main for logged-in users.
 * Skip and back both run SubmitSkipTask the same way and go to main at once. A VipViewModel keyed
 * on the activity is observed only to preload the activity image. A profile update while logged in
 * also sends the user to main.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.ui.login.LoginActivity;

import com.socks.library.KLog;

import java.util.HashMap;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.state.UserSession;
import app.base.core.ui.question.SubmitAnswerTask;
import app.base.core.ui.question.SubmitSkipTask;
import app.recycler.ToastUtils;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.vip2.VipViewModel;

public class QuestionFragment extends BaseFragment {

    /**
     * Null until onViewCreated assigns it, which is why onResume checks it before clearing.
     */
    public RadioGroup answersGroup;
    public VipViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keyed on the host activity, so GiftFragment's VipViewModel lookup on the same activity
        // returns this instance.
        viewModel = new ViewModelProvider(getActivity()).get(VipViewModel.class);

        answersGroup = view.findViewById(R.id.answers);

        View contentLayout = view.findViewById(R.id.content_layout);
        // The cast requires content_layout's parent to be a ConstraintLayout, or it throws
        // ClassCastException.
        ConstraintLayout.LayoutParams layoutParams =
                ((ConstraintLayout.LayoutParams) contentLayout.getLayoutParams());
        KLog.d("fitsystemwindow: " + layoutParams.topMargin);
        // The top margin is replaced only when the status bar height is positive. setMargins also sets
        // the start, end and bottom margins to 0.
        int topMarginValue = DensityUtils.getStatusBarHeight(getActivity());
        if (topMarginValue > 0) {
            layoutParams.setMargins(0, topMarginValue, 0, 0);
        }
        contentLayout.setLayoutParams(layoutParams);

        // preload() only fetches the image into Glide's cache without a target view, so a later
        // load of the same URL can be served from that cache.
        viewModel.activity.observe(getViewLifecycleOwner(), activityData -> {
            if (activityData != null) {
                com.bumptech.glide.Glide.with(getContext()).load(activityData.activityImg).preload();
            }
        });
        answersGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        KLog.d("onCheckedChanged: " + checkedId);
                        // clearCheck, called from onResume, reports NO_ID. Returning here keeps a
                        // cleared selection from submitting.
                        if (checkedId == View.NO_ID) {
                            return;
                        }
                        // When the view is a RadioButton that reports unchecked, the listener
                        // returns early. If the lookup finds no view, or the view is not a
                        // RadioButton, the code falls through and submits.
                        View checkedView = group.findViewById(checkedId);
                        if (checkedView != null && checkedView instanceof RadioButton) {
                            if (!((RadioButton) checkedView).isChecked()) {
                                //取消选中时触发的
                                KLog.d("onCheckedChanged unchecked:");
                                return;
                            }
                        }
                        //选中时触发
                        submitAnswers();
                    }
                }
        );
        // This path also goes through submitAnswers, so tapping it with nothing chosen only shows
        // the reminder toast.
        view.findViewById(R.id.button_first).setOnClickListener(
                v -> {
                    submitAnswers();
                }
        );
        view.findViewById(R.id.button_skip).setOnClickListener(
                v -> {
                    skipQuestion();
                }
        );

        // Each profile emission while logged in leaves for the main screen. This is how a user
        // sent to LoginActivity by submitAnswers gets there after logging in.
        UserSession.getInstance().profile.observe(getViewLifecycleOwner(), (result) -> {
            if (UserSession.getInstance().isLoggedIn()) {
                //登录成功后跳转到首页
                ((NewQuestionActivity) getActivity()).goToMain();
            }
        });

        // Fade-in timeline: the first text runs 430 to 630 ms and the skip button 430 to 930 ms.
        // The first answer and its background run 430 to 1430 ms, the second pair 830 to 1830 ms,
        // and the three tip views 1230 to 2230 ms. Each animates alpha up to 1 from whatever the
        // layout set.
        view.findViewById(R.id.textview_first)
                .animate().setDuration(200).setStartDelay(430).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        view.findViewById(R.id.button_skip)
                .animate().setDuration(500).setStartDelay(430).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        View firstAnswer = view.findViewById(R.id.a_0);
        View firstAnswerBg = view.findViewById(R.id.a_0_bg);

        firstAnswer.animate().setDuration(1000).setStartDelay(430).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        firstAnswerBg.animate().setDuration(1000).setStartDelay(430).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        View secondAnswer = view.findViewById(R.id.a_1);
        View secondAnswerBg = view.findViewById(R.id.a_1_bg);

        secondAnswer.animate().setDuration(1000).setStartDelay(830).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        secondAnswerBg.animate().setDuration(1000).setStartDelay(830).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        View tips = view.findViewById(R.id.tips);
        View tips_side_end = view.findViewById(R.id.tips_side_end);
        View tips_side_start = view.findViewById(R.id.tips_side_start);

        tips.animate().setDuration(1000).setStartDelay(1230).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        tips_side_end.animate().setDuration(1000).setStartDelay(1230).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();

        tips_side_start.animate().setDuration(1000).setStartDelay(1230).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Navigation does not wait for the skip task, and the subscription passes no handlers, so its
     * result is not used here.
     */
    public void skipQuestion() {
        AnalyticsHelper.onEvent(getContext(), "question_skip");
        //提交问题skip
        Single.fromCallable(new SubmitSkipTask(getActivity(), 0)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe();

        //直接跳转到首页
        ((NewQuestionActivity) getActivity()).goToMain();
    }

    public void submitAnswers() {
        // -1 is the RadioGroup value for no selection, the same as View.NO_ID.
        boolean checked = answersGroup.getCheckedRadioButtonId() != -1;
        if (!checked) {
            // A duration of 0 equals Toast.LENGTH_SHORT.
            ToastUtils.makeToastWithText(getContext(), "请完成问卷再提交", 0).show();
            return;
        }

        // The three switches map the selection as follows: a_0 gives answerType 1, answerId -10001
        // and answerName 0, while a_1 gives answerType 2, answerId -10000 and answerName 1. Any
        // other checked id leaves all three at 0.
        int answerType = 0;

        switch (answersGroup.getCheckedRadioButtonId()) {
            case R.id.a_0: {
                answerType = 1;
                break;
            }
            case R.id.a_1: {
                answerType = 2;
                break;
            }
        }
        int answerId = 0;
        switch (answersGroup.getCheckedRadioButtonId()) {
            case R.id.a_0: {
                answerId = -10001;
                break;
            }
            case R.id.a_1: {
                answerId = -10000;
                break;
            }
        }
        int answerName = 0;
        switch (answersGroup.getCheckedRadioButtonId()) {
            case R.id.a_1: {
                answerName = 1;
                break;
            }
        }

        HashMap<String, String> customTrackParas = new HashMap<>();
        // The analytics value is answerName as text, so choosing a_0 sends "0" and choosing a_1
        // sends "1".
        customTrackParas.put("question_id", answerName + "");
        AnalyticsHelper.onEventWithParams(getContext(), "question_select", customTrackParas);

        //提交问题
        Single.fromCallable(new SubmitAnswerTask(getActivity(), answerId, answerType)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe();

        // The answer has already been submitted before this check, so a user who is sent to log in
        // has still recorded their choice. The fragment stays in place and the profile observer
        // leaves for the main screen after login.
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.start(getContext());
            return;
        }

        ((NewQuestionActivity) getActivity()).goToMain();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered with this fragment as the lifecycle owner, so the callback only handles back
        // presses while the fragment is at least started and is removed when the fragment is
        // destroyed. Back therefore counts as a skip rather than ordinary navigation.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                skipQuestion();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing on every resume means that returning from LoginActivity shows no preselected
        // answer, so a new choice is needed to submit again.
        if (answersGroup != null) {
            answersGroup.clearCheck();
        }
    }
}
