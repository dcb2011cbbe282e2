/*
 * Asks the user to choose a purpose (better sleep, relax, or optionally both) and stores the
 * choice in the shared QuestionnaireViewModel. The layout and entrance timings depend on the
 * both-purpose flag, and the third option is present only in the layout that has it. A tap only
 * records the purpose; the answers observer sees a purpose set and runs the fade-out, which ends
 * by submitting and navigating to one of two symptom screens. Back submits, logs an exit and
 * leaves through the exit action.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;

import app.core.navigation.NavigationHelper;

import app.state.RestrictManager;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;

import java.util.Optional;

public class PurposeFragment extends BaseFragment {
	public QuestionnaireViewModel viewModel;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
		// The both-purpose layout is the one expected to hold option_c; the other may lack it,
		// which is why optionC is always wrapped in Optional below.
		View view = inflater.inflate(RestrictManager.getInstance().isBothPurpose() ? R.layout.off_fragment_r5 : R.layout.off_fragment_r4, container, false);
		DensityUtils.fitStatusBar(view.findViewById(R.id.main));
		return view;
	}
	
	/**
	 * Stops any animation on option_b, the view whose fade-out end action calls navigateNext,
	 * before leaving through the exit action.
	 */
	public void exitPage() {
		View view = getView();
		if (view != null) {
			view.findViewById(R.id.option_b).animate().cancel();
		}
		SendLogWorker.sendLog("purposeStatus",
			"action=exit, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
			.map(item -> item.key()).orElse("unknown"));
		viewModel.submitAnswers();
		NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.purpose_fragment, R.id.purpose_exit, new Bundle());
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Bound to the fragment's lifecycle, so back on this screen always goes through exitPage.
		requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					exitPage();
				}
			});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ImageView appBG = view.findViewById(R.id.app_bg);
		View headerLabel = view.findViewById(R.id.header_label);
		ImageView optionA = view.findViewById(R.id.option_a);
		ImageView optionB = view.findViewById(R.id.option_b);
		ImageView optionC = view.findViewById(R.id.option_c);
		appBG.animate().setStartDelay(0L).setDuration(1000L).alpha(1f).start();
		headerLabel.animate().setStartDelay(600L).setDuration(840L).alpha(1f).start();
		if (RestrictManager.getInstance().isBothPurpose()) {
			// Entrance is staggered, 400 ms apart with both options and 600 or 400 ms apart
			// otherwise, so the options appear one after another.
			optionA.animate().setStartDelay(1400L).alpha(1f).translationY(0f).setDuration(600L).start();
			optionB.animate().setStartDelay(1800L).alpha(1f).translationY(0f).setDuration(600L).start();
			Optional.ofNullable(optionC).ifPresent(c -> c.animate().setStartDelay(2200L).alpha(1f).translationY(0f).setDuration(600L).start());
		} else {
			optionA.animate().setStartDelay(1600L).alpha(1f).translationY(0f).setDuration(600L).start();
			optionB.animate().setStartDelay(2200L).alpha(1f).translationY(0f).setDuration(600L).start();
			Optional.ofNullable(optionC).ifPresent(c -> c.animate().setStartDelay(2600L).alpha(1f).translationY(0f).setDuration(600L).start());
		}
		Runnable fadeRunnable = () -> fadeOutOptions(appBG, headerLabel, optionA, optionB, optionC);
		
		optionA.setOnClickListener(v -> onBetterSleepClick(v));
		optionB.setOnClickListener(v -> onRelaxClick(v));
		
		Optional.ofNullable(optionC).ifPresent(c -> bindBothClick(c));
		
		// A current value that already has a purpose is delivered as soon as the view observes, so
		// returning to this screen with a chosen purpose fades out and moves on at once.
		viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> {
				if (answers != null && answers.hasPurpose()) {
					fadeRunnable.run();
				}
			});
	}

	private void bindBothClick(ImageView optionC) {
		optionC.setOnClickListener(v -> onBothClick(v));
	}

	/**
	 * With animations muted it navigates immediately; otherwise navigation waits for option_b's
	 * fade, which ends at 480 + 400 = 880 ms.
	 */
	private void fadeOutOptions(ImageView appBG, View headerLabel, ImageView optionA, ImageView optionB, ImageView optionC) {
		if (RestrictManager.getInstance().isMuteAnimation()) {
			navigateNext();
			return;
		}
		appBG.animate().setStartDelay(280L).setDuration(400L).alpha(0f).start();
		headerLabel.animate().setStartDelay(280L).setDuration(400L).alpha(0f).start();
		optionA.animate().setStartDelay(280L).setDuration(400L).alpha(0f).start();
		optionB.animate().setStartDelay(480L).setDuration(400L).alpha(0f).withEndAction(this::navigateNext).start();
		Optional.ofNullable(optionC).ifPresent(c -> c.animate().setStartDelay(680L).setDuration(400L).alpha(0f).start());
	}

	/**
	 * Only records the choice; the move onward comes from the answers observer.
	 */
	private void onBetterSleepClick(View view) {
		viewModel.selectPurpose("betterSleep");
	}

	private void onRelaxClick(View view) {
		viewModel.selectPurpose("relax");
	}

	private void onBothClick(View view) {
		viewModel.selectPurpose("bothPurpose");
	}

	/**
	 * The symptom-style flag picks between the grid and the list symptom screens.
	 */
	public void navigateNext() {
		viewModel.submitAnswers();
		if (RestrictManager.getInstance().isSymptomStyle()) {
			NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.purpose_fragment, R.id.purpose_to_symptom_grid, new Bundle());
		} else {
			NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.purpose_fragment, R.id.purpose_to_symptoms, new Bundle());
		}
	}
}
