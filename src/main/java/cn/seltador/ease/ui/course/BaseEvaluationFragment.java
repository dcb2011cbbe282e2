/*
 * Base for the screens of a multi-question evaluation. It reads its question and zero-based index
 * from the arguments, renders the title, tips and progress, and moves on to the next question when
 * an answer result succeeds. EvaluationViewModel is taken from the activity, so every question
 * screen shares the question list and the final submission. A Handler delays the loading indicator
 * by one second and is cleared as soon as a result arrives, so quick answers never flash it.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import app.course.evaluation.EvaluationViewModel;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.domain.repository.Result;

import java.util.Optional;

import java.util.List;

public class BaseEvaluationFragment extends BaseFragment {

    public EvaluationViewModel evaluationViewModel;

    public EvaluationContent.Question question;
    public int currentIndex;
    public Handler handler = new Handler();
    public View loadingView;

    /**
     * Exposed so an answer-result LiveData can be observed with it; every emission goes to
     * handleAnswerResult.
     */
    public Observer<? super Result<Integer>> resultObserver = this::handleAnswerResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These keys match the ones navigateToQuestion puts into the arguments for the next
            // destination.
            currentIndex = getArguments().getInt("index");
            question = (EvaluationContent.Question) getArguments().getSerializable("question");
        }
    }

    /**
     * Walks forward from the given question. A question with a positive resource id is opened with
     * its own arguments, one without is skipped, and running past the end (null) submits the
     * evaluation. For example, if index 3 has resId 0 and getQuestion(4) returns null, the call
     * recurses to index 4 and submits.
     */
    public void navigateToQuestion(EvaluationContent.Question currentQuestion, int index) {
        if (currentQuestion != null) {
            if (currentQuestion.getResId() > 0) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("question", currentQuestion);
                // Stored as a Serializable Integer, which getInt in onCreate still reads back as
                // an int.
                arguments.putSerializable("index", index);
                NavHostFragment.findNavController(this)
                        .navigate(currentQuestion.getResId(), arguments);
            } else {
                // 没有对应页面的题目直接跳到下一题
                EvaluationContent.Question next = evaluationViewModel.getQuestion(index + 1);
                navigateToQuestion(next, index + 1);
            }
        } else {
            evaluationViewModel.submitEvaluation();
        }
    }

    private void handleAnswerResult(Result result) {
        if (result == null) {
            return;
        }

        if (loadingView != null) {
            // Clearing the handler drops a showLoading call that is still waiting, so a result in
            // under a second never shows the indicator; an indicator already shown is then hidden.
            handler.removeCallbacksAndMessages(null);
            loadingView.setVisibility(View.GONE);
        }

        if (result.isSuccess()) {
            // On success the next index is currentIndex + 1, so index 2 leads to getQuestion(3).
            EvaluationContent.Question nextQuestion = evaluationViewModel.getQuestion(currentIndex + 1);
            navigateToQuestion(nextQuestion, currentIndex + 1);
        } else {
            result.showErrorToast(getContext());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        evaluationViewModel = new ViewModelProvider(getActivity())
                .get(EvaluationViewModel.class);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        TextView questionTitle = view.findViewById(R.id.question_title);
        TextView questionTips = view.findViewById(R.id.question_tips);
        loadingView = view.findViewById(R.id.loading_view);
        if (question != null) {
            // Progress is one-based: the first question (index 0) fills one step.
            progressBar.setProgress(currentIndex + 1);

            questionTitle.setText(question.getTitle());
            questionTitle.setText(Optional.ofNullable(question)
                    .map(EvaluationContent.Question::getTitle)
                    .orElse(null));

            String tips = question.getTips();
            questionTips.setText(tips);
            questionTips.setVisibility((!TextUtils.isEmpty(tips)) ? View.VISIBLE : View.GONE);
        }

        // The maximum is the question count, or 1 when the evaluation or its list is null. With 5
        // questions, index 2 reads as 3 of 5.
        evaluationViewModel.getEvaluation().observe(getViewLifecycleOwner(), evaluation ->
                progressBar.setMax(Optional.ofNullable(evaluation).map(e -> e.questions)
                        .map(List::size)
                        .orElse(1)));
    }

    public void showLoadingDelayed() {
        if (loadingView != null) {
            // Does nothing when the layout has no loading_view, which is also why showLoading can
            // rely on it being set.
            handler.postDelayed(this::showLoading, 1000L);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

}
