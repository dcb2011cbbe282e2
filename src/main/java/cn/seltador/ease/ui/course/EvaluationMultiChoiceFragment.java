/*
 * Shows a multi-choice question as a four-column grid of nested answers. Taps are recorded in
 * AnswerSelectionViewModel, whose selection LiveData is pushed back into the adapter to redraw the
 * choices. onDone posts the current selection's string form as the answer, with the result going
 * to the inherited resultObserver.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

import app.course.evaluation.AnswerSelectionViewModel;
import app.course.evaluation.NestedAnswerAdapter;
import app.util.DensityUtils;

import java.util.Optional;

public class EvaluationMultiChoiceFragment extends BaseEvaluationFragment implements NestedAnswerAdapter.NestedAnswerListener {
    public AnswerSelectionViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_evaluation_multi_choice, container, false);
        View toolbarContainer = root.findViewById(R.id.thisLinearLayout);

        DensityUtils.fitStatusBar(toolbarContainer);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(AnswerSelectionViewModel.class);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back);
        RecyclerView list = view.findViewById(R.id.list);
        final NestedAnswerAdapter adapter = new NestedAnswerAdapter(this);

        // Four columns, so ordinary answers sit four to a row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // item types 1 and 2 span the whole row
                return (type == 1 || type == 2) ? 4 : 1;
            }
        });

        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Without a question the adapter stays empty.
        if (question != null) {
            adapter.setNestedAnswers(question.nestedAnswers);
        }
        viewModel.getResult().observe(getViewLifecycleOwner(), resultObserver);
        // A tap goes to select, then to the selection LiveData, then to setSelectionState, so the
        // adapter always draws from the view model.
        viewModel.getSelection().observe(getViewLifecycleOwner(), adapter::setSelectionState);
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public void onDone() {
        // submit answer
        showLoadingDelayed();
        // The selection is sent via toString. An empty string is sent when there is no selection
        // value, and id 0 when there is no question.
        viewModel.postEvaluation(evaluationViewModel.getEvaluationId(), Optional.ofNullable(question).map(x-> x.id).orElse(0L),
                Optional.ofNullable(viewModel.getSelection().getValue()).map(x -> x.toString()).orElse(""));
    }

    @Override
    public void onAnswerSelected(int position, String answer) {
        // A tap only records the choice; nothing is posted until onDone.
        viewModel.select(position, answer);
    }
}
