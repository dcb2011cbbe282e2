/*
 * Shows the evaluation's must-know tips before its first question. The content comes from the
 * inherited evaluationViewModel's evaluation LiveData. Each emission rewrites the tips text and
 * rebinds the start button, which is enabled only when the evaluation has questions and which
 * navigates to question 0.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.EvaluationContent;

import app.util.DensityUtils;

public class EvaluationTipsFragment extends BaseEvaluationFragment {

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    private void onStartClick(EvaluationContent data, View v) {
        // hasQuestions is checked again at click time, not only through setEnabled in bindContent.
        if (data.hasQuestions()) {
            navigateToQuestion(data.questions.get(0), 0);
        }
    }

    private void bindContent(TextView mustKnow, TextView nextView, EvaluationContent data) {
        // A null emission leaves the previous text, enabled state and listener in place.
        if (data == null) return;
        mustKnow.setText(data.mustKnow);
        nextView.setEnabled(data.hasQuestions());
        // Each emission replaces the listener, so a click always starts from the latest
        // evaluation.
        nextView.setOnClickListener(v -> onStartClick(data, v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation_tips, container, false);
        DensityUtils.fitStatusBar(view.findViewById(R.id.toolbar_container));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView nextView = view.findViewById(R.id.next_button);
        // The label reads "enter the first question".
        nextView.setText("进入第一题");
        Toolbar toolbar = view.findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        TextView mustKnow = view.findViewById(R.id.tips_content);
        evaluationViewModel.getEvaluation().observe(getViewLifecycleOwner(), data -> bindContent(mustKnow, nextView, data));
    }

}
