/*
 * Shows a single-choice question's options through QuestionOptionAdapter and submits the chosen
 * answer as soon as it is tapped. The question, evaluationViewModel, showLoadingDelayed and
 * resultObserver come from BaseEvaluationFragment. The post result goes to the inherited
 * resultObserver.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

import app.course.evaluation.BaseEvaluationViewModel;
import app.course.evaluation.QuestionOptionAdapter;
import app.util.DensityUtils;

import java.util.Optional;

public class EvaluationChoiceFragment extends BaseEvaluationFragment implements QuestionOptionAdapter.AnswerSelectListener {
    public BaseEvaluationViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_evaluation_choice, container, false);
        View toolbarContainer = root.findViewById(R.id.thisLinearLayout);
        DensityUtils.fitStatusBar(toolbarContainer);
        return root;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so each question screen posts through its own view model
        // instance.
        viewModel = new ViewModelProvider(this).get(BaseEvaluationViewModel.class);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back);

        RecyclerView list = view.findViewById(R.id.list);
        final QuestionOptionAdapter adapter = new QuestionOptionAdapter(this);
        list.setAdapter(adapter);
        adapter.setQuestion(question);
        viewModel.getResult().observe(getViewLifecycleOwner(), resultObserver);

    }
    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    /**
     * The position is not used. A missing question is sent as id 0, and the evaluation id comes
     * from the shared evaluationViewModel.
     */
    @Override
    public void onAnswerSelected(int position, String answer) {
        showLoadingDelayed();
        viewModel.postEvaluation(evaluationViewModel.getEvaluationId(), Optional.ofNullable(question).map(x -> x.id).orElse(0L), answer);
    }
}
