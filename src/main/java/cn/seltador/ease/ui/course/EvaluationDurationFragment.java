/*
 * Asks for a duration in separate hour and minute fields and submits them as one "hour:minute"
 * answer. A shared watcher enables the confirm button only while both fields hold text. Confirming
 * hides the keyboard, shows the loading state and posts the answer, whose result goes to the
 * inherited resultObserver.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.ui.login.PhoneInputFragment;

import cn.seltador.ease.R;

import app.course.evaluation.BaseEvaluationViewModel;
import app.util.DensityUtils;

import java.util.Optional;

public class EvaluationDurationFragment extends BaseEvaluationFragment {
    public BaseEvaluationViewModel viewModel;
    public EditText hourInput;
    public EditText minuteInput;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_evaluation_duration, container, false);
        View toolbarContainer = root.findViewById(R.id.thisLinearLayout);
        DensityUtils.fitStatusBar(toolbarContainer);
        return root;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(BaseEvaluationViewModel.class);
        View confirm = view.findViewById(R.id.confirm_button);
        confirm.setOnClickListener(this::onConfirmClicked);
        viewModel.getResult().observe(getViewLifecycleOwner(), resultObserver);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back);
        // Without a question the description keeps its layout text.
        if (question != null) {
            TextView desc = view.findViewById(R.id.question_description);
            desc.setText(question.description);
        }
        hourInput = view.findViewById(R.id.hour);
        minuteInput = view.findViewById(R.id.minute);
        // The posted clears run after onViewCreated returns and after the watcher below is
        // attached. Clearing therefore also fires the watcher and disables confirm.
        hourInput.post(this::clearHourInput);
        minuteInput.post(this::clearMinuteInput);
        hourInput.requestFocus();
        // One watcher serves both fields, and it rechecks both on every change.
        TextWatcher watcher = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                confirm.setEnabled( !TextUtils.isEmpty(hourInput.getText()) && !TextUtils.isEmpty(minuteInput.getText()));
            }
        };
        hourInput.addTextChangedListener(watcher);
        minuteInput.addTextChangedListener(watcher);
    }

    private void onConfirmClicked(View view) {
        // Both fields are passed because either one may hold the keyboard focus.
        PhoneInputFragment.hideKeyboard(hourInput);
        PhoneInputFragment.hideKeyboard(minuteInput);
        showLoadingDelayed();
        // The raw text is sent unchanged, e.g. hours "1" and minutes "30" become "1:30". No range
        // check is made here, and a missing question gives id 0.
        viewModel.postEvaluation(evaluationViewModel.getEvaluationId(), Optional.ofNullable(question).map(x-> x.id).orElse(0L), String.format("%s:%s", hourInput.getText(), minuteInput.getText()));
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    private void clearHourInput() {
        hourInput.setText(null);
    }
    private void clearMinuteInput() {
        minuteInput.setText(null);
    }
}
