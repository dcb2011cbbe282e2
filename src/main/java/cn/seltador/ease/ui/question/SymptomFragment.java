/*
 * Shows an onboarding question page whose checkbox taps are written into a QuestionnaireViewModel
 * shared by the host activity, and redraws the page whenever the stored answers change. A click
 * goes from handleCheckboxClick to updateSymptom. The view model's answers LiveData then calls
 * refreshSymptomState, which hands off to updateSymptomState to pick the picture, option texts and
 * extra boxes from RestrictManager flags. The next button fades the views out and then
 * navigateNext submits the answers and moves to one of two later pages, while back press submits
 * and jumps straight to the last page.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import app.state.ActivationManager;
import app.state.RestrictManager;
import app.core.navigation.NavigationHelper;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;

import lib.log.core.Logger;

import java.util.Optional;

/**
 * Onboarding page whose checkbox answers go into the activity-scoped QuestionnaireViewModel.
 * RestrictManager flags decide the image, the option texts and which extra boxes show.
 */
public class SymptomFragment extends BaseFragment {
    /**
     * Set in onCreateView from the activity's ViewModelProvider, so fragments of the same activity
     * share one set of answers; it is null before onCreateView, and the observer, click handler
     * and back handler all read it.
     */
    public QuestionnaireViewModel symptomViewModel;

    /**
     * With animations muted it navigates at once. Otherwise the image, icon and list fade over 280
     * to 680 ms and the next button over 480 to 880 ms. Only the button's fade has an end action,
     * so navigation waits until the last fade has finished.
     */
    private void fadeOutThenNavigate(final ImageView iv, final View tvTitle, final View clList, final View viewBlackNextPage) {
        if (RestrictManager.getInstance().isMuteAnimation()) {
            this.navigateNext();
            return;
        }
        iv.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        tvTitle.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        clList.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        viewBlackNextPage.animate().setStartDelay(480).setDuration(400).alpha(0.0f).withEndAction(this::navigateNext).start();
    }

    /**
     * Applies the RestrictManager flags for the given answers; a null value, which LiveData holds
     * before anything is set, leaves the page untouched. The image may be set three times and the
     * last write wins: with the symptom and both-purpose flags on and answers reporting both
     * purposes, the relax or male picture is replaced by the symptom one and then by
     * symptom_both_purpose.
     */
    private void updateSymptomState(ImageView iv, CheckBox cbLuxRelax, CheckBox cbLuxSurprised, CheckBox cbOptionHealth, CheckBox cbOptionEnergized, CheckBox cbOptionFocused, CheckBox cbOptionMoodBetter, CheckBox cbLuxHappy1, CheckBox cbLuxHappy2, QuestionnaireViewModel.Answers it) {
        if (it == null) {
            return;
        }
        iv.setImageResource(it.isRelax() ? R.drawable.symptom_relax_female : R.drawable.symptom_relax_male);

        // Under the symptom flag the two lux boxes are hidden and the four option boxes get the
        // labels below, applied to whichever boxes arrived in those parameter slots.
        if (RestrictManager.getInstance().isSymptom()) {
            iv.setImageResource(it.isRelax() ? R.drawable.symptom_female : R.drawable.symptom_male);

            cbLuxRelax.setVisibility(View.GONE);
            cbLuxSurprised.setVisibility(View.GONE);

            cbOptionHealth.setText("身体健康：体能好，免疫力强，头不疼，拯救发际线");
            cbOptionEnergized.setText("精力充沛：有活力，有精神，不会累，状态好");
            cbOptionFocused.setText("认知力提升：改善记忆力，更专注，工作/学习效率高");
            cbOptionMoodBetter.setText("情绪积极：缓解焦虑，释放压力，较少内耗，控制情绪");
        }

        // The two extra boxes are only ever made visible here; nothing in this method hides them
        // again, so a box already shown stays shown on later updates.
        if (RestrictManager.getInstance().isIdleness()) {
            cbLuxHappy1.setVisibility(View.VISIBLE);
        }

        if (RestrictManager.getInstance().isGoodMood()) {
            cbLuxHappy2.setVisibility(View.VISIBLE);
        }

        if (RestrictManager.getInstance().isBothPurpose() && it.isBothPurpose()) {
            iv.setImageResource(R.drawable.symptom_both_purpose);
        }

        // Both logs run on every answers change, not once per visit. The second reads the LiveData
        // value again rather than the it parameter, and writes unknown only when that value is
        // null.
        SendLogWorker.sendLog("luxStatus", "action=onboard, luxDark=" + ActivationManager.getInstance().isRatioInRange() + ", lux=" + ActivationManager.getInstance().getRatio());
        SendLogWorker.sendLog("symptomStatus", "action=enter, item = " + Optional.ofNullable(symptomViewModel.getAnswers().getValue()).map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered with the fragment as lifecycle owner, so the callback is removed with the
        // fragment; while enabled it replaces the default back behaviour with exitSymptoms.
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
        this.symptomViewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
        View view = inflater.inflate(R.layout.fragment_symptom, container, false);
        View title = view.findViewById(R.id.tv_title);
        DensityUtils.fitStatusBar(title);
        return view;
    }

    /**
     * Exit always lands on the last page, symptom3_fragment, after submitting whatever answers are
     * held so far; the exit log is written before the submit.
     */
    public void exitSymptoms() {
        SendLogWorker.sendLog("symptomStatus", "action=exit, item = " + Optional.ofNullable(this.symptomViewModel.getAnswers().getValue()).map(QuestionnaireViewModel.Answers::key).orElse("unknown"));
        this.symptomViewModel.submitAnswers();
        final NavController navController = NavHostFragment.findNavController(this);
        NavigationHelper.navigate(navController, R.id.to_start_app, R.id.symptom3_fragment, new Bundle());
    }

    public void bindCheckbox(View view) {
        view.setOnClickListener(this::handleCheckboxClick);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView iv = view.findViewById(R.id.iv);
        // The variable named title holds the icon view iv_icon, the second view in both the
        // fade-in and the fade-out.
        final View title = view.findViewById(R.id.iv_icon);
        final View cbList = view.findViewById(R.id.cl_cb_list);
        final View btnNext = view.findViewById(R.id.viewBlackNextPage);
        view.findViewById(R.id.linearGroupTap);

        // With animations muted, the four views go to full opacity at once. Otherwise they fade in
        // staggered: the image over 0 to 1000 ms, the icon 320 to 1000 ms, the list 400 to 1000 ms
        // and the next button 600 to 1200 ms.
        if (RestrictManager.getInstance().isMuteAnimation()) {
            iv.setAlpha(1f);
            title.setAlpha(1f);
            cbList.setAlpha(1f);
            btnNext.setAlpha(1f);
        } else {
            iv.animate().setStartDelay(0).setDuration(1000).alpha(1f).start();
            title.animate().setStartDelay(320).setDuration(680).alpha(1f).start();
            cbList.animate().setStartDelay(400).alpha(1f).setDuration(600).start();
            btnNext.animate().setStartDelay(600).alpha(1f).setDuration(600).start();
        }

        final CheckBox cbLuxRelax = view.findViewById(R.id.cbLuxRelax);
        final CheckBox cbLuxSurprised = view.findViewById(R.id.cbLuxSurprised);
        final CheckBox cbOptionFocused = view.findViewById(R.id.cbLuxFocused);
        final CheckBox cbOptionHealth = view.findViewById(R.id.cbLuxHealth);
        final CheckBox cbOptionEnergized = view.findViewById(R.id.cbLuxEnergized);
        final CheckBox cbOptionMoodBetter = view.findViewById(R.id.cbLuxMoodBetter);
        final CheckBox cbLuxHappy1 = view.findViewById(R.id.cbLuxHappy1);
        final CheckBox cbLuxHappy2 = view.findViewById(R.id.cbLuxHappy2);

        bindCheckbox(cbLuxRelax);
        bindCheckbox(cbLuxSurprised);
        bindCheckbox(cbOptionFocused);
        bindCheckbox(cbOptionHealth);
        bindCheckbox(cbOptionEnergized);
        bindCheckbox(cbOptionMoodBetter);
        bindCheckbox(cbLuxHappy1);
        bindCheckbox(cbLuxHappy2);

        // Bound to the view lifecycle, so updates stop when the view is destroyed. LiveData
        // delivers its current value on observe, so answers left from an earlier visit redraw the
        // page right away. The health box is passed third here, which is the slot
        // updateSymptomState labels as health.
        this.symptomViewModel.getAnswers().observe(getViewLifecycleOwner(),
                it -> refreshSymptomState(iv, cbLuxRelax, cbLuxSurprised, cbOptionHealth, cbOptionEnergized, cbOptionFocused, cbOptionMoodBetter, cbLuxHappy1, cbLuxHappy2, it));

        btnNext.setOnClickListener(v -> this.fadeOutViews(iv, title, cbList, btnNext));
    }

    /**
     * Submits first and checks isAdded afterwards, so the answers are saved even when the fade
     * ends after the fragment has left; only the navigation is skipped then. The times-per-week
     * flag sends the user to symptom2_fragment, otherwise straight to symptom3_fragment.
     */
    public void navigateNext() {
        symptomViewModel.submitAnswers();
        if (this.isAdded()) {
            if (RestrictManager.getInstance().isTimesPerWeek()) {
                NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.to_start_app, R.id.symptom2_fragment, new Bundle());
            } else {
                NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.to_start_app, R.id.symptom3_fragment, new Bundle());
            }
        }
    }

    /**
     * A CheckBox has already toggled by the time its click listener runs, so isChecked gives the
     * new state. The box's tag is the key passed to updateSymptom; a view without a String tag is
     * only logged.
     */
    public void handleCheckboxClick(View view) {
        // Is the view now checked?
        if (view instanceof CheckBox) {
            boolean checked = ((CheckBox) view).isChecked();

            Logger.log("onCheckboxClicked: " + checked + " tag: " + view.getTag());
            Object tag = view.getTag();
            if (tag instanceof String) {
                this.symptomViewModel.updateSymptom((String) tag, checked);
            }
        }
    }

    public void fadeOutViews(ImageView iv, View tvTitle, View clList, View viewBlackNextPage) {
        this.fadeOutThenNavigate(iv, tvTitle, clList, viewBlackNextPage);
    }

    /**
     * Forwards its arguments unchanged and by position, so the box a caller passes in each slot is
     * the one updateSymptomState treats as that slot's option.
     */
    public void refreshSymptomState(ImageView iv, CheckBox cbLuxRelax, CheckBox cbLuxSurprised, CheckBox cbOptionFocused, CheckBox cbOptionHealth, CheckBox cbOptionEnergized, CheckBox cbOptionMoodBetter, CheckBox cbLuxHappy1, CheckBox cbLuxHappy2, QuestionnaireViewModel.Answers it) {
        this.updateSymptomState(iv, cbLuxRelax, cbLuxSurprised, cbOptionFocused, cbOptionHealth, cbOptionEnergized, cbOptionMoodBetter, cbLuxHappy1, cbLuxHappy2, it);
    }
}
