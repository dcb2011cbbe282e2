/*
 * Shows the purpose choice step of the questionnaire. The heading, subtitle and three cards fade
 * in on a stagger, and tapping a card records sleep, relax or both on the activity-scoped
 * QuestionnaireViewModel. Once the observed answers hold a purpose, the matching card is named as
 * the "selectedCard" shared element. Everything then fades out, and navigation runs with those
 * extras when the fade ends. Back cancels the pending fade, logs an exit, submits and navigates
 * without extras.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import app.core.navigation.NavigationHelper;
import app.state.RestrictManager;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;

import java.util.Optional;

public class UIPurposeFragment extends BaseFragment {

    public QuestionnaireViewModel viewModel;

    /**
     * Set in bindChoice once a purpose exists; navigateNext passes it so the chosen card carries
     * into the next destination.
     */
    public FragmentNavigator.Extras navigatorExtras;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Active only while this fragment is at least started. Back is routed to onExit instead of
        // a plain pop.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onExit();
            }
        });
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Activity scope lets the purpose chosen here reach the later steps.
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);

        View root = inflater.inflate(R.layout.fragment_second, container, false);

        View statusBarPadding = root.findViewById(R.id.statusBarPadding);
        DensityUtils.fitStatusBar(statusBarPadding);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        View titleView = view.findViewById(R.id.titleText);
        View subtitleView = view.findViewById(R.id.subtitleText);
        View betterSleep = view.findViewById(R.id.sleepCard);
        View relaxCard = view.findViewById(R.id.relaxCard);
        View bothCard = view.findViewById(R.id.bothCard);

        // Entrance timing: the title starts at 0 ms, the subtitle at 600 ms, and the sleep, relax
        // and both cards at 1400, 1800 and 2200 ms. Each ends at alpha 1 and translationY 0, so
        // their starting values come from the layout.
        titleView.animate().setStartDelay(0).setDuration(1000).alpha(1.0f).start();
        subtitleView.animate().setStartDelay(600).setDuration(840).alpha(1.0f).start();
        betterSleep.animate().setStartDelay(1400).alpha(1.0f).translationY(0f).setDuration(600).start();
        relaxCard.animate().setStartDelay(1800).alpha(1.0f).translationY(0f).setDuration(600).start();
        bothCard.animate().setStartDelay(2200).alpha(1.0f).translationY(0f).setDuration(600).start();

        // Wrapped in a Runnable so bindChoice can start the exit with all five views.
        Runnable cardAnimation = () -> {
            animateOut(titleView, subtitleView, betterSleep, relaxCard, bothCard);
        };

        // Clicks only record a choice; the exit and navigation follow from the answers update
        // reaching bindChoice.
        betterSleep.setOnClickListener(this::onBetterSleepClicked);
        relaxCard.setOnClickListener(this::onRelaxClicked);
        bothCard.setOnClickListener(this::onBothClicked);


        // The observer also fires with the current value when the view starts, so an answer that
        // already holds a purpose triggers the exit sequence right away.
        viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> {
            bindChoice(betterSleep, relaxCard, bothCard, cardAnimation, answers);
        });

    }

    private void bindChoice(View betterSleep, View relaxCard, View bothCard, Runnable cardAnimation, QuestionnaireViewModel.Answers answer) {
        // The sleep card is the default. Relax is tested before both, so an answer reporting both
        // isRelax and isBothPurpose picks the relax card.
        if (answer != null && answer.hasPurpose()) {
            View selectedCard = betterSleep;
            if (answer.isRelax()) {
                selectedCard = relaxCard;
            } else if (answer.isBothPurpose()) {
                selectedCard = bothCard;
            }
            // The transition name and the addSharedElement name must match, or the card is not
            // paired with "selectedCard".
            ViewCompat.setTransitionName(selectedCard, "selectedCard");

            FragmentNavigator.Extras.Builder builder = new FragmentNavigator.Extras.Builder();
            builder.addSharedElement(selectedCard, "selectedCard");
            navigatorExtras = builder.build();
            cardAnimation.run();
        }
    }

    private void animateOut(View titleView, View subtitleView, View betterSleep, View relaxCard, View bothCard) {
        // With the mute-animation flag set, navigation happens at once without any fade.
        if (RestrictManager.getInstance().isMuteAnimation()) {
            navigateNext();
            return;
        }

        titleView.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        subtitleView.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();

        betterSleep.animate().setStartDelay(280).setDuration(400).alpha(0.0f).start();
        // Navigation is tied to the relax card's fade, which ends at 480+400 = 880 ms, while the
        // both card keeps fading until 1080 ms.
        relaxCard.animate().setStartDelay(480).setDuration(400).alpha(0.0f).withEndAction(this::navigateNext).start();
        bothCard.animate().setStartDelay(680).setDuration(400).alpha(0.0f).start();
    }

    /**
     * The string passed to selectPurpose is the purpose key that the later steps read back through
     * the answers.
     */
    private void onRelaxClicked(View v) {
        viewModel.selectPurpose("relax");
    }

    private void onBothClicked(View v) {
        viewModel.selectPurpose("bothPurpose");
    }

    private void onBetterSleepClicked(View v) {
        viewModel.selectPurpose("betterSleep");
    }

    public void navigateNext() {
        viewModel.submitAnswers();
        // The extras are null if no purpose was bound, in which case no shared element is passed.
        NavigationHelper.navigateWithExtras(NavHostFragment.findNavController(this), R.id.action_questionFragment, R.id.action_questionFragment_to_girlFragment, new Bundle(), navigatorExtras);
    }

    public void onExit() {
        View view = getView();
        if (view != null) {
            // Cancelling the relax card's animation keeps its end action from running, so
            // navigateNext does not also fire after back. The view is null once destroyed.
            view.findViewById(R.id.relaxCard).animate().cancel();
        }
        SendLogWorker.sendLog("purposeStatus", "action=exit, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                .map(QuestionnaireViewModel.Answers::key)
                .orElse("unknown"));

        viewModel.submitAnswers();
        // Leaves without extras through the exit destination, not the next question step.
        NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.action_questionFragment, R.id.action_to_onboardFragment, new Bundle());
    }
}
