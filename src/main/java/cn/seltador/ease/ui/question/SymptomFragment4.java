/*
 * Runs the fourth questionnaire page. It reuses the fragment_symptom layout but labels and shows
 * only four checkboxes, and any checkbox tap advances the page. onViewCreated sets up the fade-in
 * and stores a fade-out closure in nextAction. A checkbox tap runs that closure, and the button
 * animation's end action calls navigateNext, which goes to fragment300 only while the fragment is
 * visible. Skip, back and entry each log a symptomStatus event tagged page=4. Skip submits answers
 * and hands over to the host activity's goToMain, while back goes to fragment280 without
 * submitting.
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

public class SymptomFragment4 extends BaseFragment {
    /**
     * Scoped to the activity in onCreateView, so it is the same instance the other questionnaire
     * pages use; it is null before that call.
     */
    public QuestionnaireViewModel viewModel;
    /**
     * Null until onViewCreated builds the fade-out transition, so checkbox clicks must check it.
     */
    public Runnable nextAction;

    @Override
    public void onAttach(Context context) {
        // Registering with this fragment as lifecycle owner limits the interception to while the
        // fragment is started and removes it on destroy; every back press goes through exitPage
        // rather than popping the stack.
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
        // Logs "unknown" when the answers have no value yet or their key() is null, instead of
        // failing.
        SendLogWorker.sendLog("symptomStatus","action=exit, page=4, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        // Back leads to fragment280 with an empty bundle and leaves the answers unsubmitted.
        NavigationHelper.navigate(
            NavHostFragment.findNavController(this),
            R.id.symptomFragment4,
            R.id.fragment280,
            new Bundle()
        );
    }

    public void setCheckboxListener(final View checkbox) {
        // setOnClickListener replaces any earlier listener on the view.
        checkbox.setOnClickListener(this::onCheckboxClicked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image1 = view.findViewById(R.id.top_image);
        // Fade-in: image1 spans 0 to 1000 ms, image2 320+680 = 1000 ms and the text 400+600 = 1000
        // ms; the button's 600+600 finishes at 1200 ms.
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
        // All six boxes get the listener, including five and six, which this page neither labels
        // nor shows; they keep whatever text and visibility the shared layout gives them.
        setCheckboxListener(symptomCheckBox2);
        setCheckboxListener(symptomCheckBox3);
        setCheckboxListener(symptomCheckBox4);
        setCheckboxListener(symptomCheckBox5);
        setCheckboxListener(symptomCheckBox6);

        // 初始化动画
        Runnable nextAction = () -> startFadeOut(image1, image2, text1, btn);
        // Until this assignment, checkbox taps find nextAction null and do nothing beyond logging.
        this.nextAction = nextAction;

        image1.setImageResource(R.drawable.illus_page_4); // 设置图像资源
        image2.setImageResource(R.drawable.arrow_down); // 设置图像资源

        // 选项文字
        symptomCheckBox1.setText("无");
        // The four labels are count choices, from none up to more than three.
        symptomCheckBox2.setText("1 次");
        symptomCheckBox3.setText("1-2 次");
        symptomCheckBox4.setText(">3 次");

        // 显示选项
        symptomCheckBox1.setVisibility(View.VISIBLE);
        symptomCheckBox2.setVisibility(View.VISIBLE);
        symptomCheckBox3.setVisibility(View.VISIBLE);
        symptomCheckBox4.setVisibility(View.VISIBLE);

        // Logged once per view creation with the answers' key at that moment.
        SendLogWorker.sendLog("symptomStatus","action=enter, page=4, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));


        // 设置按钮点击监听器
        btn.setOnClickListener(v->this.runNextAction(v));

        // 默认隐藏按钮
        btn.setVisibility(View.INVISIBLE);
        // The button was just made invisible, so it receives no taps; moving forward depends on a
        // checkbox tap. The skip text is forced visible at full opacity.
        skip.setVisibility(View.VISIBLE);
        skip.setAlpha(1f);
        skip.setOnClickListener(v -> this.onSkipTextClicked(v));

        if (RestrictManager.getInstance().isGreySkip()) {
            // Grey-skip mode only changes the skip text colour.
            skip.setTextColor(getResources().getColor(R.color.color_222222));
        }
    }

    private void runNextAction(View v) {
        // No null check, so this depends on onViewCreated having run first.
        nextAction.run();
    }

    private void onSkipTextClicked(View v) {
        // skipQuestionnaire writes its own skip entry, so a skip tap produces a click entry
        // followed by a skip entry.
        SendLogWorker.sendLog("symptomStatus","action=clickSkipText, page=4, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        this.skipQuestionnaire();
    }

    public void startFadeOut(final ImageView image1, final ImageView image2, final View text1, final View btn) {
        this.fadeOutViews(image1, image2, text1, btn);
    }

    /**
     * Skipping submits whatever answers exist before going to main. The cast fails unless getActivity()
     * returns a NewQuestionActivity.
     */
    public void skipQuestionnaire() {
        RestrictManager.getInstance().markOnboardSkipped();
        viewModel.submitAnswers();
        SendLogWorker.sendLog("symptomStatus","action=skip, page=4, item = "+(String) Optional.ofNullable(viewModel.getAnswers().getValue()).map(t -> t.key()).orElse("unknown"));
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity)getActivity()).goToMain();
    }

    public void navigateNext() {
        // When isVisible() is false the page stays faded out and nothing else happens.
        if (isVisible()) {
            // Page 4 moves on to fragment300.
            NavigationHelper.navigate(
                NavHostFragment.findNavController(this),
                R.id.symptomFragment4, // 起始 Fragment ID
                R.id.fragment300,  // 目标 Fragment ID
                new Bundle()      // 参数
            );
        }
    }

    public void onCheckboxClicked(View view) {
        // Ignores views that are not CheckBoxes. For a CheckBox, any tap, checking or unchecking,
        // starts the transition, and the selection itself is only logged here.
        if (view instanceof CheckBox) {
            boolean checked = ((CheckBox) view).isChecked();
            com.socks.library.KLog.d("onCheckboxClicked: " + checked + " tag: " + view.getTag());
            if(nextAction != null) nextAction.run();
        }
    }

    private void fadeOutViews(final ImageView image1, final ImageView image2, final View text1, final View btn) {
        // Fade-out timing: the images and text go from 280 to 680 ms and the button from 480 to
        // 880 ms. The button's end action triggers navigateNext, about 880 ms after the tap.
        final long duration = 400L;
        final long startDelayBase = 280L;

        image1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        image2.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        text1.animate().setStartDelay(startDelayBase).setDuration(duration).alpha(0f).start();
        btn.animate().setStartDelay(startDelayBase + 200).setDuration(duration).alpha(0f).withEndAction(() -> navigateNext()).start();
    }

}
