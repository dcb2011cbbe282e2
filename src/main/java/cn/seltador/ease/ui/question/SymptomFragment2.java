/*
 * Shows the second sleep question, five time ranges from under 30 minutes to over 2 hours, on the
 * same layout as the first page, and moves on as soon as any answer box is tapped. onViewCreated
 * fills in the picture and labels, stores a fade-and-navigate step in nextAction that each box
 * runs, and hides the next button. The skip link is visible and clickable at once; skipping marks
 * onboarding as skipped, submits the shared QuestionnaireViewModel answers and hands control to
 * the host NewQuestionActivity. Back press logs and jumps to symptom3_fragment, and every log line
 * carries page=2.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.core.navigation.NavigationHelper;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;

import lib.log.core.Logger;

import java.util.Optional;

public class SymptomFragment2 extends BaseFragment {
    /**
     * Fetched from the activity's ViewModelProvider in onCreateView, so it holds the same answers
     * as the first page; here it feeds the logs and is submitted only on skip.
     */
    public QuestionnaireViewModel symptomViewModel;
    /**
     * Null until onViewCreated assigns the fade step; handleOptionClick checks for null, and the
     * button gets runNextAction only after the assignment.
     */
    public Runnable nextAction;

    /**
     * Fades the images and list over 280 to 680 ms and the fourth view over 480 to 880 ms, with no
     * mute-animation branch; navigateToNextPage runs when that last fade ends.
     */
    private void fadeOutThenNavigate(ImageView iv, ImageView iv2, View tvTitle, View clList) {
        iv.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        iv2.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        tvTitle.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        clList.animate().setStartDelay(480).setDuration(400).alpha(0.0f).withEndAction(this::navigateToNextPage).start();
    }

    private void runNextAction(View btnNext) {
        this.nextAction.run();
    }

    /**
     * The click is logged here and the skip again inside skipQuestions, giving two lines per tap.
     */
    private void onSkipTextClicked(View view) {
        SendLogWorker.sendLog("symptomStatus", "action=clickSkipText, page=2, item = " + Optional.ofNullable(this.symptomViewModel.getAnswers().getValue()).map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        this.skipQuestions();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitSymptoms();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        symptomViewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
        // Inflates the same layout as the first page, so the ids found in onViewCreated are the
        // first page's; only the picture and texts set there differ.
        View view = inflater.inflate(R.layout.fragment_symptom_1, container, false);
        View title = view.findViewById(R.id.tv_title);
        DensityUtils.fitStatusBar(title);
        return view;
    }

    /**
     * Logs with page=2 and jumps to symptom3_fragment through to_start_app_new_2; no answers are
     * submitted on this path.
     */
    public void exitSymptoms() {
        SendLogWorker.sendLog("symptomStatus", "action=exit, page=2, item = " + Optional.ofNullable(this.symptomViewModel.getAnswers().getValue()).map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.to_start_app_new_2, R.id.symptom3_fragment, new Bundle());
    }

    public void bindCheckbox(View view) {
        view.setOnClickListener(this::handleOptionClick);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView iv = view.findViewById(R.id.iv);
        iv.animate().setStartDelay(0).setDuration(1000).alpha(1f).start();
        final ImageView iv2 = view.findViewById(R.id.iv_icon);
        iv2.animate().setStartDelay(320).setDuration(680).alpha(1).start();
        // The variable named title holds the checkbox list cl_cb_list rather than a title view.
        final View title = view.findViewById(R.id.cl_cb_list);
        final View btnNext = view.findViewById(R.id.viewBlackNextPage);
        final TextView skipText = view.findViewById(R.id.skipText);
        title.animate().setStartDelay(400).alpha(1f).setDuration(600).start();
        btnNext.animate().setStartDelay(600).alpha(1f).setDuration(600).start();

        final CheckBox cb1 = view.findViewById(R.id.cb1);
        final CheckBox cb2 = view.findViewById(R.id.cb2);
        final CheckBox cb3 = view.findViewById(R.id.cb3);
        final CheckBox cb4 = view.findViewById(R.id.cb4);
        final CheckBox cb5 = view.findViewById(R.id.cb5);
        final CheckBox cb6 = view.findViewById(R.id.cb6);

        bindCheckbox(cb1);
        bindCheckbox(cb2);
        bindCheckbox(cb3);
        bindCheckbox(cb4);
        bindCheckbox(cb5);
        bindCheckbox(cb6);

        // Every box and the next button share this one step, so the first tap on any box starts
        // the fade and navigation; the box chosen is not passed to the view model.
        this.nextAction = () -> fadeOutViews(iv, iv2, title, btnNext);

        iv.setImageResource(R.drawable.symptom_time);
        iv2.setImageResource(R.drawable.icon_stimulate);
        cb1.setText("<30 分钟");
        cb2.setText("30 - 60 分钟");
        cb3.setText("1 - 1.5 小时");
        cb4.setText("1.5 - 2.0 小时");
        cb5.setText(">2.0 小时");

        // Only cb1 to cb5 get labels and are made visible; cb6 is bound above but left as the
        // layout has it.
        cb1.setVisibility(View.VISIBLE);
        cb2.setVisibility(View.VISIBLE);
        cb3.setVisibility(View.VISIBLE);
        cb4.setVisibility(View.VISIBLE);
        cb5.setVisibility(View.VISIBLE);

        SendLogWorker.sendLog("symptomStatus", "action=enter, page=2, item = " + Optional.ofNullable(symptomViewModel.getAnswers().getValue()).map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        btnNext.setOnClickListener(this::runNextAction);
        // Hiding the button stops it taking touches, so a box tap is the way forward even though
        // its fade-in still runs.
        btnNext.setVisibility(View.INVISIBLE);
        // The link is shown at full opacity and gets its listener straight away, with no fade and
        // no delay before it can be tapped, unlike the first page.
        skipText.setVisibility(View.VISIBLE);
        skipText.setAlpha(1f);
        skipText.setOnClickListener(this::onSkipTextClicked);

        if (RestrictManager.getInstance().isGreySkip()) {
            skipText.setTextColor(getResources().getColor(R.color.slate_600));
        }
    }

    /**
     * Navigation is skipped if the fragment was removed before the fade ended, since the end
     * action can still fire after that.
     */
    public void navigateToNextPage() {
        if (this.isAdded()) {
            NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.to_start_app_new_2, R.id.symptom2Fragment, new Bundle());
        }
    }

    /**
     * Advances on any CheckBox tap regardless of whether the box ended checked or unchecked; the
     * state is only logged.
     */
    public void handleOptionClick(View view) {
        // Is the view now checked?
        if (view instanceof CheckBox) {
            boolean checked = ((CheckBox) view).isChecked();

            Logger.log("onCheckboxClicked: " + checked + " tag: " + view.getTag());
            if (this.nextAction != null) {
                this.nextAction.run();
            }
        }
    }

    /**
     * The answers are submitted before the skip log is written, and the home cover is set up
     * before leaving. The cast requires NewQuestionActivity as the host; another host throws
     * ClassCastException.
     */
    public void skipQuestions() {
        RestrictManager.getInstance().markOnboardSkipped();
        this.symptomViewModel.submitAnswers();
        SendLogWorker.sendLog("symptomStatus", "action=skip, page=2, item = " + Optional.ofNullable(this.symptomViewModel.getAnswers().getValue()).map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity) this.getActivity()).goToMain();
    }

    public void fadeOutViews(ImageView iv, ImageView iv2, View tvTitle, View clList) {
        this.fadeOutThenNavigate(iv, iv2, tvTitle, clList);
    }
}
