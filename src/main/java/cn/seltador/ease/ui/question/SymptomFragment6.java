/*
 * Runs the sixth and final questionnaire page: an illustration, a prompt and a continue button,
 * with no options. The button runs a fade-out whose end action calls navigateNext, which goes to
 * fragment280 while the fragment is visible. Back goes through exitPage to the same destination.
 * The skip path is wired but its text is hidden, and entry, exit and skip each log a symptomStatus
 * event tagged page=6.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.core.navigation.NavigationHelper;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;

import java.util.Optional;

public class SymptomFragment6 extends BaseFragment {
    /**
     * Shared with the other pages through the activity scope; it is set in onCreateView.
     */
    public QuestionnaireViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        // While this fragment is started, back presses go to exitPage instead of popping the
        // stack.
        super.onAttach(context);

        // === 替换系统返回键的处理 ===
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 用户按下系统返回键后执行的逻辑
                exitPage();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局文件
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
        // Uses its own fragment_symptom_6 layout, which has no option boxes.
        View view = inflater.inflate(R.layout.fragment_symptom_6, container, false);
        DensityUtils.fitStatusBar(view.findViewById(R.id.top_space));

        return view; // 返回布局视图
    }

    public void exitPage() {
        // Falls back to "unknown" when there are no answers or their key() is null.
        SendLogWorker.sendLog("symptomStatus","action=exit, page=6, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        // Back leaves for fragment280 without submitting answers.
        NavigationHelper.navigate(
            NavHostFragment.findNavController(this),
            R.id.symptomFragment6,
            R.id.fragment280,
            new Bundle()
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView image1 = view.findViewById(R.id.top_image);
        // Fade-in: image1, image2 (320+680 ms) and the text (400+600 ms) all reach alpha 1 at 1000
        // ms, and the button at 1200 ms.
        image1.animate().setStartDelay(0L).setDuration(1000L).alpha(1f).start();

        View image2 = view.findViewById(R.id.second_image);
        image2.animate().setStartDelay(320L).setDuration(680L).alpha(1f).start();

        View text1 = view.findViewById(R.id.first_text);
        View btn = view.findViewById(R.id.continue_button);
        TextView skip = view.findViewById(R.id.skip_text);

        text1.animate().setStartDelay(400).alpha(1f).setDuration(600).start();
        btn.animate().setStartDelay(600).alpha(1f).setDuration(600).start();

        // Held only in a local variable, since the button listener is the only caller.
        Runnable nextAction = () -> fadeOutViews(image1, image2, text1, btn);

        // Logged once when the view is created.
        SendLogWorker.sendLog("symptomStatus","action=enter, page=6, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));

        // The button stays visible here, so a tap on it is the way forward.
        btn.setOnClickListener(v -> nextAction.run());


        // The skip text is set invisible, so it receives no taps and its listener is not reached
        // from the screen; the alpha and colour settings only matter if it is shown later.
        skip.setVisibility(View.INVISIBLE);
        skip.setAlpha(1f);
        skip.setOnClickListener(v -> this.onSkipTextClicked(v));

        if (RestrictManager.getInstance().isGreySkip()) {
            skip.setTextColor(getResources().getColor(R.color.color_222222));
        }

        
    }

    private void onSkipTextClicked(View v) {
        // A skip here logs the click, then the skip event, then leaves through goToMain.
        SendLogWorker.sendLog("symptomStatus","action=clickSkipText, page=6, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        this.skipQuestionnaire();
    }

    /**
     * Submits answers before logging and leaving. The cast requires getActivity() to return a
     * NewQuestionActivity.
     */
    public void skipQuestionnaire() {
        // The answers are submitted before the skip is logged and the activity switches to main.
        RestrictManager.getInstance().markOnboardSkipped();
        viewModel.submitAnswers();  // 提交数据
        SendLogWorker.sendLog("symptomStatus","action=skip, page=6, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity)getActivity()).goToMain();
    }

    // 页面跳转
    public void navigateNext() {
        // Targets the same destination as exitPage, fragment280. Nothing happens when isVisible() is
        // false.
        if (isVisible()) {
            NavigationHelper.navigate(
                NavHostFragment.findNavController(this),
                R.id.symptomFragment6,
                R.id.fragment280,
                new Bundle()
            );
        }

    }
    private void fadeOutViews(final ImageView image1, final View image2, final View text1, final View btn) {
        // Fade-out timing: the images and text go from 280 to 680 ms and the button from 480 to
        // 880 ms. The button's end action then calls navigateNext.
        final long duration = 400L;
        final long startDelayBase = 280L;

        image1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        image2.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        text1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        btn.animate().setStartDelay(startDelayBase + 200).setDuration(duration).alpha(0f).withEndAction(() -> navigateNext()).start();
    }


}
