/*
 * Runs the third questionnaire page: it fades in an illustration, a prompt and six labelled
 * checkboxes, and any tap on a checkbox moves the user on. onViewCreated stores a fade-out closure
 * in nextAction, a checkbox tap runs it, and the button animation's end action calls navigateNext,
 * which goes to fragment290 only while the fragment is still visible. The skip text goes through
 * skipQuestionnaire, which marks onboarding skipped, submits answers and calls the host activity's
 * goToMain. The system back key goes through exitPage to fragment280. Every path logs a
 * symptomStatus event tagged page=3 with the key of the current answers.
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
import app.util.DensityUtils;

import java.util.Optional;

public class SymptomFragment3 extends BaseFragment {
    /**
     * Comes from a ViewModelProvider scoped to the activity, so every questionnaire page in that
     * activity reads and submits the same instance; it stays null until onCreateView runs.
     */
    public QuestionnaireViewModel viewModel;
    /**
     * Set in onViewCreated to a closure that holds this view's widgets; onCheckboxClicked checks
     * it for null, but runNextAction does not.
     */
    public Runnable nextAction;

    @Override
    public void onAttach(Context context) {
        // The callback uses this fragment as its lifecycle owner, so it only intercepts back
        // presses while the fragment is started and is dropped when the fragment is destroyed;
        // back never pops the stack directly but always goes through exitPage.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_symptom, container, false);
        DensityUtils.fitStatusBar(view.findViewById(R.id.top_space));

        return view;
    }

    public void exitPage() {
        // The Optional chain yields "unknown" when the answers LiveData has no value yet or when
        // key() returns null, so the log line never dereferences missing answers.
        SendLogWorker.sendLog("symptomStatus","action=exit, page=3, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        // Back always lands on fragment280 with an empty bundle, and this path submits no answers.
        NavigationHelper.navigate(
            NavHostFragment.findNavController(this),
            R.id.symptomFragment3,
            R.id.fragment280,
            new Bundle()
        );
    }

    public void setCheckboxListener(final View checkbox) {
        // setOnClickListener replaces any listener the box already had, so calling this twice on
        // the same box leaves a single handler.
        checkbox.setOnClickListener(this::onCheckboxClicked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image1 = view.findViewById(R.id.top_image);
        // Entrance timing: image1 runs from 0 to 1000 ms, image2 320+680 = 1000 ms and the text
        // 400+600 = 1000 ms, so these three reach alpha 1 together; the button's 600+600 ends at
        // 1200 ms.
        image1.animate().setStartDelay(0L).setDuration(1000L).alpha(1f).start();

        ImageView image2 = view.findViewById(R.id.second_image);
        image2.animate().setStartDelay(320L).setDuration(680L).alpha(1f).start();

        View text1 = view.findViewById(R.id.first_text);
        View btn = view.findViewById(R.id.continue_button);
        TextView skip = view.findViewById(R.id.skip_text);

        text1.animate().setStartDelay(400).alpha(1f).setDuration(600).start();
        btn.animate().setStartDelay(600).alpha(1f).setDuration(600).start();

        // 初始化选项
        CheckBox symptomCheckBox1 = view.findViewById(R.id.symptom_checkbox_1);
        CheckBox symptomCheckBox2 = view.findViewById(R.id.symptom_checkbox_2);
        CheckBox symptomCheckBox3 = view.findViewById(R.id.symptom_checkbox_3);
        CheckBox symptomCheckBox4 = view.findViewById(R.id.symptom_checkbox_4);
        CheckBox symptomCheckBox5 = view.findViewById(R.id.symptom_checkbox_5);
        CheckBox symptomCheckBox6 = view.findViewById(R.id.symptom_checkbox_6);

        // 初始化监听器
        setCheckboxListener(symptomCheckBox1);
        setCheckboxListener(symptomCheckBox2);
        setCheckboxListener(symptomCheckBox3);
        setCheckboxListener(symptomCheckBox4);
        setCheckboxListener(symptomCheckBox5);
        setCheckboxListener(symptomCheckBox6);

        // 初始化动画
        Runnable nextAction = () -> startFadeOut(image1, image2, text1, btn);
        // The field copy lets onCheckboxClicked and runNextAction start the same transition later.
        this.nextAction = nextAction;

        image1.setImageResource(R.drawable.illus_page_3); // 设置图像资源
        image2.setImageResource(R.drawable.arrow_down); // 设置图像资源

        // 设置选项文字
        symptomCheckBox1.setText("服用褪黑素，安眠药");
        // Labels are set in code because the fragment_symptom layout is shared with other pages;
        // all six boxes are then made visible for this page.
        symptomCheckBox2.setText("吃保健品");
        symptomCheckBox3.setText("看中医，吃中药");
        symptomCheckBox4.setText("看医生，心理咨询师");
        symptomCheckBox5.setText("冥想/瑜伽/打坐，呼吸练习/练气，调理");
        symptomCheckBox6.setText("推拿，按摩");

        // 显示选项
        symptomCheckBox1.setVisibility(View.VISIBLE);
        symptomCheckBox2.setVisibility(View.VISIBLE);
        symptomCheckBox3.setVisibility(View.VISIBLE);
        symptomCheckBox4.setVisibility(View.VISIBLE);
        symptomCheckBox5.setVisibility(View.VISIBLE);
        symptomCheckBox6.setVisibility(View.VISIBLE);

        // The enter event reads the shared answers as they stand when the view is created.
        SendLogWorker.sendLog("symptomStatus","action=enter, page=3, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));


        // 设置按钮点击监听器
        btn.setOnClickListener(v->this.runNextAction(v));

        // 默认隐藏按钮
        btn.setVisibility(View.INVISIBLE);
        // The continue button is set invisible, so it takes no touches and its listener does not
        // fire from taps; a checkbox tap is what advances the page. The skip text is shown at full
        // opacity.
        skip.setVisibility(View.VISIBLE);
        skip.setAlpha(1f);
        skip.setOnClickListener(v -> this.onSkipTextClicked(v));

        // Grey-skip mode only recolours the skip text; its click behaviour is unchanged.
        if (RestrictManager.getInstance().isGreySkip()) {
            skip.setTextColor(getResources().getColor(R.color.color_222222));
        }

    }

    private void runNextAction(View v) {
        // Relies on onViewCreated having already assigned nextAction.
        nextAction.run();
    }

    private void onSkipTextClicked(View v) {
        // The click is logged here and skipQuestionnaire logs a separate skip event, so one tap
        // writes two entries.
        SendLogWorker.sendLog("symptomStatus","action=clickSkipText, page=3, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        this.skipQuestionnaire();
    }

    public void startFadeOut(final ImageView image1, final ImageView image2, final View text1, final View btn) {
        this.fadeOutViews(image1, image2, text1, btn);
    }

    /**
     * Order: mark skipped, submit answers, log, set up the home cover, then leave. The cast
     * requires getActivity() to return a NewQuestionActivity, otherwise it throws ClassCastException.
     */
    public void skipQuestionnaire() {
        RestrictManager.getInstance().markOnboardSkipped();
        viewModel.submitAnswers();
        SendLogWorker.sendLog("symptomStatus","action=skip, page=3, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity)getActivity()).goToMain();
    }

    public void navigateNext() {
        // Navigation happens only when isVisible() returns true. Otherwise the faded page stays on
        // screen.
        if (isVisible()) {
            // Forward navigation from page 3 targets fragment290 with an empty bundle.
            NavigationHelper.navigate(
                NavHostFragment.findNavController(this),
                R.id.symptomFragment3,
                R.id.fragment290,
                new Bundle()
            );
        }
    }

    public void onCheckboxClicked(View view) {
        // Any tap on any box, whether it checks or unchecks it, starts the fade-out. The checked
        // state and tag are only logged and are not written to the view model here.
        if (view instanceof CheckBox) {
            boolean checked = ((CheckBox) view).isChecked();
            com.socks.library.KLog.d("onCheckboxClicked: " + checked + " tag: " + view.getTag());
            if(nextAction != null) nextAction.run();
        }
    }
    
    private void fadeOutViews(final ImageView image1, final ImageView image2, final View text1, final View btn) {
        // Fade-out timing: the images and text animate from 280 to 680 ms after the call and the
        // button from 480 to 880 ms. The button carries the end action because it finishes last,
        // so navigateNext runs about 880 ms after the tap.
        final long duration = 400L;
        final long startDelayBase = 280L;

        image1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        image2.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        text1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        btn.animate().setStartDelay(startDelayBase + 200).setDuration(duration).alpha(0f).withEndAction(() -> navigateNext()).start();
    }


}
