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

import o.p.z;
import o.t.u.b;

import app.base.core.account.UserSession;
import app.base.core.ui.question.SubmitAnswerTask;
import app.base.core.ui.question.SubmitSkipTask;
import app.base.core.ui.gift.GiftViewModel;
import app.base.core.util.AnalyticsTracker;

/**
 * One question with two answers. Answering or skipping leads to the main screen, and a logged-out
 * answer goes through login first.
 */
public class QuestionFragment extends BaseFragment {

    public RadioGroup answersGroup;
    public GiftViewModel viewModel;

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    @Override
    public void D0(View view, Bundle savedInstanceState) {

        viewModel = new z(m()).a(GiftViewModel.class);

        answersGroup = view.findViewById(R.id.answers);

        View contentLayout = view.findViewById(R.id.content_layout);
        ConstraintLayout.a layoutParams =
                ((ConstraintLayout.a) contentLayout.getLayoutParams());
        KLog.d("fitsystemwindow: " + layoutParams.topMargin);
        // The top margin is replaced only when b0 returns a positive value. setMargins also sets
        // the start, end and bottom margins to 0.
        int topMarginValue = b.b0(m());
        if (topMarginValue > 0) {
            layoutParams.setMargins(0, topMarginValue, 0, 0);
        }
        contentLayout.setLayoutParams(layoutParams);

        viewModel.activity.e(T(), result -> {
            Activity activityData = (Activity) result;
            if (activityData != null) {
                d.e.a.c.e(t()).m(activityData.activityImg).P();
            }
        });
        answersGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        KLog.d("onCheckedChanged: " + checkedId);
                        // clearCheck, called from u0, reports NO_ID. Returning here keeps a
                        // cleared selection from submitting.
                        if (checkedId == View.NO_ID) {
                            return;
                        }
                        View checkedView = group.findViewById(checkedId);
                        // This guard skips the callback for the button losing its check, so a
                        // switch between answers submits once.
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
        // Submits the same way as picking an answer. With nothing checked, it only shows the
        // prompt.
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

        // Any profile update while logged in goes to main. This covers the return from the login
        // that submitAnswers opens.
        UserSession.getInstance().profile.e(T(), (result) -> {
            if (UserSession.getInstance().isLoggedIn()) {
                //登录成功后跳转到首页
                ((QuestionActivity) m()).navigateToMain();
            }
        });

        // Staggered fade-in. The heading, skip button and first answer start at 430 ms, the second
        // answer at 830 ms and the tips at 1230 ms, so each group starts 400 ms after the one
        // before.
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
     * The skip task is started without waiting for its outcome, and navigation follows at once.
     */
    public void skipQuestion() {
        AnalyticsTracker.track(t(), "question_skip");
        //提交问题skip
        new s.a.r.e.c.a<>(new SubmitSkipTask((QuestionActivity) m(), 0)).b(s.a.n.a.a.a()).g(s.a.s.a.a_4)
                .c();

        //直接跳转到首页
        ((QuestionActivity) m()).navigateToMain();
    }

    public void submitAnswers() {
        // -1 means nothing is checked. The user gets a prompt and nothing is sent.
        boolean checked = answersGroup.getCheckedRadioButtonId() != -1;
        if (!checked) {
            b.l0(t(), "请完成问卷再提交", 0).show();
            return;
        }

        // a_0 gives type 1, id -10001 and name 0. a_1 gives type 2, id -10000 and name 1. Any
        // other id keeps all three at 0.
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
        // question_id carries answerName, so it is "0" or "1".
        customTrackParas.put("question_id", answerName + "");
        AnalyticsTracker.trackWithParams(t(), "question_select", customTrackParas);

        //提交问题
        new s.a.r.e.c.a<>(new SubmitAnswerTask((QuestionActivity) m(), answerId, answerType)).b(s.a.n.a.a.a())
                .g(s.a.s.a.a_4).c();

        // The answer is sent before the login check, so logged-out users submit it too and then
        // see login instead of the main screen.
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.start(t(), null);
            return;
        }

        ((QuestionActivity) m()).navigateToMain();
    }

    @Override
    public void c0(Context context) {
        super.c0(context);
        // The callback runs skipQuestion, so this path also records a skip and goes to main.
        K0().f_3.a(this, new o.a.b(true) {
            @Override
            public void a() {
                skipQuestion();
            }
        });
    }

    @Override
    public void u0() {
        D = true;
        // The view may not have been created yet. Clearing reports NO_ID, which the listener
        // ignores.
        if (answersGroup != null) {
            answersGroup.clearCheck();
        }
    }
}
