/*
 * Runs the voice-choice step of a questionnaire held in a QuestionnaireViewModel shared with the
 * activity. The title, subtitle and three choice views fade in one after another, and each tap
 * records a voice in the view model. When the observed answers report a voice, every view fades
 * out, and the last fade's end action submits the answers and navigates on. Back press skips the
 * fade: it logs the exit, submits and navigates at once.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import app.core.navigation.NavigationHelper;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;

import java.util.Optional;

public class VoiceFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, so it is null before the view exists.
     */
    public QuestionnaireViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Back pressed
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                VoiceFragment.this.exitVoiceSelection();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so other fragments in the same activity get this same instance
        // and its answers.
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
        View root = inflater.inflate(R.layout.fragment_question_voice, container, false);

        DensityUtils.fitStatusBar(root.findViewById(R.id.main));

        return root;
    }

    public void navigateNext() {
        viewModel.submitAnswers();
        NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.action_global_testResultFragmentFragment, R.id.emotionalReliefFragment, new Bundle());
    }

    private void onFemaleVoiceClick(View v) {
        // Taps only record the choice; the observer in onViewCreated reacts to it and starts
        // leaving.
        viewModel.selectVoice("femaleVoice");
    }

    private void onMaleVoiceClick(View v) {
        viewModel.selectVoice("maleVoice");
    }

    private void onBothVoiceClick(View v) {
        viewModel.selectVoice("bothVoice");
    }

    public void exitVoiceSelection() {
        View view = getView();
        if (view != null) {
            // Cancelling the "both" fade stops its end action, which would otherwise call
            // navigateNext and submit and navigate a second time.
            view.findViewById(R.id.voice_both).animate().cancel();
        }
        // Logs the answers' key, or "unknown" when no answers are set yet.
        SendLogWorker.sendLog("purposeStatus",
                "action=exit, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        viewModel.submitAnswers();
        NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.action_global_testResultFragmentFragment, R.id.emotionalReliefFragment, new Bundle());
    }

    private void fadeOutViews(View title, View subtitle, View female, View male, View both) {
        // Title, subtitle and female start fading at 280 ms, male at 480 ms and both at 680 ms,
        // each over 400 ms, so "both" finishes last at 1080 ms.
        title.animate().setStartDelay(280).setDuration(400).alpha(0).start();
        subtitle.animate().setStartDelay(280).setDuration(400).alpha(0).start();
        female.animate().setStartDelay(280).setDuration(400).alpha(0).start();
        male.animate().setStartDelay(480).setDuration(400).alpha(0).start();
        // The end action is attached to the last view to finish, so navigation waits until every
        // view is hidden.
        both.animate().setStartDelay(680).setDuration(400).alpha(0).withEndAction(this::navigateNext).start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View title = view.findViewById(R.id.question_voice_title);
        title.animate().setStartDelay(0).setDuration(1000).alpha(1).start();

        View subtitle = view.findViewById(R.id.question_voice_subtitle);
        subtitle.animate().setStartDelay(320).setDuration(680).alpha(1).start();

        View female = view.findViewById(R.id.voice_female);
        View male = view.findViewById(R.id.voice_male);
        View both = view.findViewById(R.id.voice_both);

        // Fade-ins are staggered: female runs 400–1000 ms, male 600–1200 ms and both 800–1400 ms.
        female.animate().setStartDelay(400).alpha(1).setDuration(600).start();
        male.animate().setStartDelay(600).alpha(1).setDuration(600).start();
        both.animate().setStartDelay(800).alpha(1).setDuration(600).start();

        female.setOnClickListener(this::onFemaleVoiceClick);
        male.setOnClickListener(this::onMaleVoiceClick);
        both.setOnClickListener(this::onBothVoiceClick);

        Runnable next = () -> fadeOutViews(title, subtitle, female, male, both);
        // Bound to the view's lifecycle, so the callback stops once the view is destroyed.
        viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> {
            if (answers != null && answers.hasVoice()) {
                next.run();
            }
        });
    }
}
