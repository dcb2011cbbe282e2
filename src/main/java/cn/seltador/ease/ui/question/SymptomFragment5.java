/*
 * Runs the fifth questionnaire page, a multi-select list whose checkbox taps record answers in the
 * shared view model and do not advance the page. An observer on the answers LiveData, built from
 * SymptomFragment5Binder, leads to onAnswersChanged and applyOptions, which pick the illustration,
 * may hide or relabel options and log the enter event. The continue button runs a fade-out whose
 * end action calls navigateNext; that method submits the answers and, if the fragment is visible,
 * goes to fragment310. Unlike pages 3 and 4, this page also submits answers when leaving through
 * back or skip.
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
import app.ui.symptom.SymptomFragment5Binder;
import app.util.DensityUtils;

import java.util.Optional;

public class SymptomFragment5 extends BaseFragment {
    /**
     * Activity-scoped, so updateSymptom calls here change the same answers the other pages submit
     * and log.
     */
    public QuestionnaireViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        // Back presses are routed to exitPage while this fragment is started; the callback goes
        // away when the fragment is destroyed.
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
        // The fragment_symptom_5 layout uses symptom_option_n ids rather than the
        // symptom_checkbox_n ids of the shared page layout.
        View view = inflater.inflate(R.layout.fragment_symptom_5, container, false);
        DensityUtils.fitStatusBar(view.findViewById(R.id.top_space));

        return view; // 返回布局视图
    }

    public void exitPage() {
        // "unknown" is logged when there are no answers yet or their key() is null.
        SendLogWorker.sendLog("symptomStatus","action=exit, page=5, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        // Answers are submitted before navigating to fragment280, so leaving by back still saves
        // the selections made so far.
        viewModel.submitAnswers();  // 提交数据
        NavigationHelper.navigate(
            NavHostFragment.findNavController(this),
            R.id.symptomFragment5,
            R.id.fragment280,
            new Bundle()
        );
    }

    public void setCheckboxListener(View checkbox) {
        // Replaces any click listener already set on the view.
        checkbox.setOnClickListener(this::onCheckboxClicked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image1 = view.findViewById(R.id.top_image);
        // Fade-in: image1 finishes at 1000 ms, image2 at 320+680 = 1000 ms and the text at 400+600
        // = 1000 ms; the button ends at 600+600 = 1200 ms.
        image1.animate().setStartDelay(0L).setDuration(1000L).alpha(1f).start();

        View image2 = view.findViewById(R.id.second_image);
        image2.animate().setStartDelay(320L).setDuration(680L).alpha(1f).start();

        View text1 = view.findViewById(R.id.first_text);
        View btn = view.findViewById(R.id.continue_button);
        TextView skip = view.findViewById(R.id.skip_text);

        text1.animate().setStartDelay(400).alpha(1f).setDuration(600).start();
        btn.animate().setStartDelay(600).alpha(1f).setDuration(600).start();

        view.findViewById(R.id.symptoms);

        CheckBox symptomCheckBox1 = view.findViewById(R.id.symptom_option_1);
        CheckBox symptomCheckBox2 = view.findViewById(R.id.symptom_option_2);
        CheckBox symptomCheckBox3 = view.findViewById(R.id.symptom_option_3);
        CheckBox symptomCheckBox4 = view.findViewById(R.id.symptom_option_4);
        CheckBox symptomCheckBox5 = view.findViewById(R.id.symptom_option_5);
        CheckBox symptomCheckBox6 = view.findViewById(R.id.symptom_option_6);

        setCheckboxListener(symptomCheckBox1);
        setCheckboxListener(symptomCheckBox2);
        setCheckboxListener(symptomCheckBox3);
        setCheckboxListener(symptomCheckBox4);
        setCheckboxListener(symptomCheckBox5);
        setCheckboxListener(symptomCheckBox6);

        // 初始化动画
        Runnable nextAction = () -> startFadeOut(image1, image2, text1, btn);

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        // LiveData also delivers any value already set once the view is started, which is when the
        // image and labels get applied. The boxes are passed in the order 1, 2, 4, 5, 3, 6.
        viewModel.getAnswers().observe(getViewLifecycleOwner(), new SymptomFragment5Binder(this, image1, symptomCheckBox1, symptomCheckBox2,symptomCheckBox4,symptomCheckBox5,symptomCheckBox3,symptomCheckBox6));


        // The button stays visible on this page and is the only way forward, because checkbox taps
        // only record answers.
        btn.setOnClickListener(v -> nextAction.run());

        skip.setVisibility(View.VISIBLE);
        skip.setAlpha(1f);
        // The skip text is forced visible and opaque regardless of the layout.
        skip.setOnClickListener(v -> this.skipText(v));

        if (RestrictManager.getInstance().isGreySkip()) {
            // Grey-skip mode only recolours the text.
            skip.setTextColor(getResources().getColor(R.color.color_222222));
        }
    }

    private void skipText(View v) {
        // A skip tap logs this click and then the skip event inside skipQuestionnaire.
        SendLogWorker.sendLog("symptomStatus","action=clickSkipText, page=5, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        skipQuestionnaire();
    }



    public void startFadeOut(ImageView image1, View image2, View text1, View btn) {
        // Passes the widgets through unchanged to fadeOutViews.
        fadeOutViews(image1, image2, text1, btn);
    }

    /**
     * Submits before logging and leaving. The cast requires getActivity() to return a NewQuestionActivity.
     */
    public void skipQuestionnaire() {
        RestrictManager.getInstance().markOnboardSkipped();
        viewModel.submitAnswers();
        SendLogWorker.sendLog("symptomStatus","action=skip, page=5, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity)getActivity()).goToMain();
    }

    // 页面跳转
    public void navigateNext() {
        // Submits even when isVisible() is false and no navigation follows.
        viewModel.submitAnswers();  // 提交数据
        if (isVisible()) {
            NavigationHelper.navigate(
                NavHostFragment.findNavController(this),
                R.id.symptomFragment5,
                R.id.fragment310,
                new Bundle()
            );
        }

    }

    public void onCheckboxClicked(View view) {
        if (view instanceof CheckBox) {
            boolean checked = ((CheckBox) view).isChecked();
            com.socks.library.KLog.d("onCheckboxClicked: " + checked + " tag: " + view.getTag());
            // Only boxes whose tag is a String update the view model, keyed by that tag and their
            // new checked state; other boxes are only logged.
            if(view.getTag() instanceof String) {
                viewModel.updateSymptom((String)view.getTag(), checked);
            }
        }
    }

    public void onAnswersChanged(ImageView image, CheckBox cb1, CheckBox cb2, CheckBox cb5, CheckBox cb6, CheckBox cb4, CheckBox cb3, QuestionnaireViewModel.Answers answers) {
        // The checkbox parameter names are positional labels. Which option box each one holds
        // depends on the order in which the caller passes them.
        applyOptions(image, cb1, cb2, cb5, cb6, cb4, cb3, answers);
    }

    private void applyOptions(ImageView image, CheckBox cb1, CheckBox cb2, CheckBox cb5, CheckBox cb6, CheckBox cb4, CheckBox cb3, QuestionnaireViewModel.Answers answers) {
        // Null answers leave the image and labels as the layout set them and log no enter event.
        if(answers != null) {
            // isRelax picks between two illustrations. The symptom branch below can override this
            // choice with its onboarding variants.
            image.setImageResource(answers.isRelax() ? R.drawable.illus_page_5 : R.drawable.illus_page_5_fall_back);

            if(RestrictManager.getInstance().isSymptom()) {
                // In symptom mode the first two positional boxes are hidden and the remaining four
                // are relabelled.
                image.setImageResource(answers.isRelax() ? R.drawable.illus_page_5_onboard : R.drawable.illus_page_5_fallback_onboard);
                cb1.setVisibility(View.GONE);
                cb2.setVisibility(View.GONE);
                cb5.setText("身体亚健康：体能差，免疫力弱，头疼，掉头发");
                cb6.setText("精力不足：缺乏活力，没有精神，容易累，状态差");
                cb4.setText("认知力降低：记忆力下降，专注力下降，工作/学习效率低");
                cb3.setText("情绪不好：焦虑，压力，抑郁，情绪化");
            }

            // This runs on every call with non-null answers, so the enter event is logged again
            // each time this is invoked, not only on entry.
            SendLogWorker.sendLog("symptomStatus","action=enter, page=5, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));

        }
    }

    private void fadeOutViews(final ImageView image1, final View image2, final View text1, final View btn) {
        // Fade-out timing: the images and text go from 280 to 680 ms and the button from 480 to
        // 880 ms. The button's end action calls navigateNext about 880 ms after the press.
        final long duration = 400L;
        final long startDelayBase = 280L;

        image1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        image2.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        text1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        btn.animate().setStartDelay(startDelayBase + 200).setDuration(duration).alpha(0f).withEndAction(() -> navigateNext()).start();
    }

}
