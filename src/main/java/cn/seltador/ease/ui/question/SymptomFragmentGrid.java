/*
 * Shows the symptom checklist step of the questionnaire. Five check cards write symptom flags into
 * the activity-scoped QuestionnaireViewModel. An observer of its answers sets the heading text,
 * the purpose icon and that icon's vertical offset, and logs an entry event. The icon is
 * registered as the shared element "selectedCard", so navigateNext can carry it into the next
 * destination's transition. The next button and the system back button both submit the answers
 * before navigating; back also logs an exit event and navigates without the shared-element extras.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.widget.SymptomCheckCard;

import app.core.navigation.NavigationHelper;
import app.state.RestrictManager;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;

import java.util.Optional;

public class SymptomFragmentGrid extends BaseFragment {

    /**
     * Fetched from the activity's ViewModelProvider in onCreateView, so every questionnaire step
     * hosted by that activity gets the same instance. It must be set before onViewCreated or
     * onExit use it.
     */
    public QuestionnaireViewModel viewModel;

    /**
     * Built in onViewCreated and passed by navigateNext so the icon named "selectedCard" animates
     * as a shared element. It is null until the view exists.
     */
    public FragmentNavigator.Extras navigatorExtras;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tied to this fragment's lifecycle, the callback only intercepts back while the fragment
        // is at least started, and it replaces the default pop with onExit.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onExit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Scoped to the activity rather than this fragment, so answers collected on earlier steps
        // are visible here.
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);

        View root = inflater.inflate(R.layout.fragment_third, container, false);
        View statusBarPadding = root.findViewById(R.id.statusBarPadding);
        DensityUtils.fitStatusBar(statusBarPadding);

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView selectedCard = view.findViewById(R.id.statusIcon);
        // This name must match the one given to addSharedElement below, or the extras pair the
        // view with a name it does not carry.
        ViewCompat.setTransitionName(selectedCard, "selectedCard");

        FragmentNavigator.Extras.Builder builder = new FragmentNavigator.Extras.Builder();
        builder.addSharedElement(selectedCard, "selectedCard");
        navigatorExtras = builder.build();


        TextView titleView = view.findViewById(R.id.titleText);
        View subtitleView = view.findViewById(R.id.subtitleText);
        View hintView = view.findViewById(R.id.hintText);
        View nextButton = view.findViewById(R.id.nextButton);

        SymptomCheckCard card1 = view.findViewById(R.id.sleepOne);
        SymptomCheckCard card2 = view.findViewById(R.id.sleepTwo);
        SymptomCheckCard card3 = view.findViewById(R.id.sleepThree);
        SymptomCheckCard card4 = view.findViewById(R.id.sleepFour);
        SymptomCheckCard card5 = view.findViewById(R.id.sleepFive);

        // Every card reports to onCardChecked, and the card's tag supplies the symptom key.
        bindCard(card1);
        bindCard(card2);
        bindCard(card3);
        bindCard(card4);
        bindCard(card5);


        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        // LiveData also delivers the current value when the observer becomes active, so the
        // heading and icon are set as soon as answers exist.
        viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> {
            bindStatus(titleView, selectedCard, answers);
        });

        nextButton.setOnClickListener(this::onNextClicked);
    }

    /**
     * A null answers value leaves the heading and icon untouched and sends no log.
     */
    private void bindStatus(TextView titleView, ImageView selectedCard, QuestionnaireViewModel.Answers answers) {
        if (answers != null) {
            // Relax picks one heading and anything else picks the sleep heading. The both-purpose
            // heading below overrides it only when the RestrictManager flag and the answer agree.
            titleView.setText(answers.isRelax() ? "我想缓解压力，因为我想要……" : "我想改善睡眠，因为我想要……");
            if (RestrictManager.getInstance().isBothPurpose() && answers.isBothPurpose()) {
                titleView.setText("我想助眠减压，因为我想要……");
            }


            // Both-purpose is tested first, so an answer that is both relax and both-purpose shows
            // the sprout icon.
            if (answers.isBothPurpose()) {
                selectedCard.setImageResource(R.drawable.ic_sprites_sprout_1);
            } else if (answers.isRelax()) {
                selectedCard.setImageResource(R.drawable.ic_sprites_flower_green_relax);
            } else {
                selectedCard.setImageResource(R.drawable.ic_sprites_moon_1);
            }

            // Vertical offset of the icon, scaled by the screen width
            float aspectRatio = DensityUtils.getScreenSize(App.getInstance()).x / 3f * 420f / 120f;
            // aspectRatio equals width*420/360, so the width cancels out. For a width of 1080,
            // aspectRatio = 360*3.5 = 1260 and rate = 1080*502/360/1260 = 1506/1260 ≈ 1.195, which
            // is 502/420 for any width.
            float rate = DensityUtils.getScreenSize(App.getInstance()).x * 502f / 360f / aspectRatio;

            float purposeOffsetY = App.getInstance().getResources().getDimension(R.dimen.purpose_card_two);
            // The both-purpose icon stays at 0 and relax uses the dimension unchanged. Sleep
            // doubles the dimension and multiplies it by rate, so a 40px dimension becomes
            // 40*2*1.195 ≈ 95.6px.
            if (answers.isBothPurpose()) {
                purposeOffsetY = 0f;
            } else if (!answers.isRelax()) {
                purposeOffsetY *= 2f;
                purposeOffsetY *= rate;
            }
            selectedCard.setTranslationY(purposeOffsetY);

            // The key is read afresh from the LiveData rather than from the answers argument, with
            // "unknown" when no value is set.
            SendLogWorker.sendLog("symptomStatus", "action=enter, item = " +
                    Optional.ofNullable(viewModel.getAnswers().getValue())
                            .map(QuestionnaireViewModel.Answers::key)
                            .orElse("unknown")
            );
        }

    }

    /**
     * Tags that are not Strings are ignored, so a card without a string tag changes no symptom.
     */
    public void onCardChecked(SymptomCheckCard card, boolean isChecked) {
        com.socks.library.KLog.d("onCheckboxClicked: " + isChecked + " tag: " + card.getTag());
        if (card.getTag() instanceof String) {
            String key = (String) card.getTag();
            viewModel.updateSymptom(key, isChecked);
        }
    }
    private void onNextClicked(View view) {
        navigateNext();
    }

    public void bindCard(SymptomCheckCard card) {
        card.setOnCheckedChangeListener(this::onCardChecked);
    }

    /**
     * Answers are submitted even when the fragment is no longer added. isAdded guards only the
     * navigation call, which needs this fragment attached to find its NavController.
     */
    public void navigateNext() {
        viewModel.submitAnswers();
        if (isAdded()) {
            NavigationHelper.navigateWithExtras(NavHostFragment.findNavController(this), R.id.action_secondFragment, R.id.action_to_onboardFragment, new Bundle(), navigatorExtras);

        }
    }

    /**
     * This path logs before submitting and navigates with the same pair of ids as navigateNext,
     * but with no extras, so no shared-element transition runs.
     */
    public void onExit() {
        SendLogWorker.sendLog("symptomStatus", "action=exit, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key)
                        .orElse("unknown")
        );
        viewModel.submitAnswers();
        NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.action_secondFragment, R.id.action_to_onboardFragment, new Bundle());
    }
}
