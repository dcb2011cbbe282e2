/*
 * Asks an evaluation question whose answer is a time of day, picked on two wheels for hours and
 * minutes. Saving shows a delayed loading indicator and posts the answer with the evaluation id
 * and question id through this fragment's own BaseEvaluationViewModel. That view model's result
 * LiveData feeds the inherited resultObserver. The wheels get their adapters in onViewCreated. The
 * question's default hour and minute are applied in posted runnables, which run only after that
 * method has returned.
 */
package cn.seltador.ease.ui.course;

import cn.seltador.ease.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.super_rabbit.wheel_picker.WheelPicker;

import androidx.lifecycle.ViewModelProvider;

import app.course.evaluation.BaseEvaluationViewModel;
import app.util.DensityUtils;

import java.util.Optional;

import com.super_rabbit.wheel_picker.WheelAdapter;

public class EvaluationTimePickerFragment extends BaseEvaluationFragment {

    public WheelPicker hourPicker;
    public WheelPicker minutePicker;

    public BaseEvaluationViewModel viewModel;

    /**
     * The question id falls back to 0L when there is no question. The answer joins the two wheels'
     * current items with a colon.
     */
    private void onSaveClick(View view) {
        showLoadingDelayed();
        viewModel.postEvaluation(evaluationViewModel.getEvaluationId(),
                Optional.ofNullable(question).map(q -> q.id).orElse(0L),
                String.format("%s:%s", hourPicker.getCurrentItem(), minutePicker.getCurrentItem()));
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Falls back to "00" when there is no question, matching the two-digit text the adapters
     * produce.
     */
    private void setDefaultHour() {
        hourPicker.setValue(Optional.ofNullable(question)
                .map(q -> q.getDefaultHour()).orElse("00"));
    }

    private void setDefaultMinute() {
        minutePicker.setValue(Optional.ofNullable(question)
                .map(q -> q.getDefaultMinute()).orElse("00"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation_time_picker, container, false);
        DensityUtils.fitStatusBar(view.findViewById(R.id.toolbar_container));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This view model is scoped to the fragment and is separate from the inherited
        // evaluationViewModel, which supplies the evaluation id.
        viewModel = new ViewModelProvider(this).get(BaseEvaluationViewModel.class);

        View saveView = view.findViewById(R.id.next_button);
        saveView.setOnClickListener(this::onSaveClick);

        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // even if the fragment itself lives on.
        viewModel.getResult().observe(getViewLifecycleOwner(), resultObserver);
        saveView.setEnabled(true);

        Toolbar toolbar = view.findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setNavigationIcon(R.mipmap.ic_back);

        if (question != null) {
            TextView titleView = view.findViewById(R.id.question_text);
            titleView.setText(question.description);
        }

        hourPicker = view.findViewById(R.id.hour_picker);
        minutePicker = view.findViewById(R.id.minute_picker);

        // post queues these calls behind the current one, so the adapters set below are already in
        // place when the defaults are applied.
        hourPicker.post(this::setDefaultHour);
        minutePicker.post(this::setDefaultMinute);

        // getPosition parses the shown text back to a number, so "07" becomes 7. getValue pads it
        // again, so 7 becomes "07". The two must stay inverse for setValue's text to land on the
        // right row.
        hourPicker.setAdapter(new WheelAdapter() {
            @Override
            public String getTextWithMaximumLength() {
                return "023";
            }

            @Override
            public int getPosition(String str) {
                return Integer.parseInt(str);
            }

            @Override
            public String getValue(int value) {
                return formatTwoDigits(value);
            }
        }, false);

        // Same scheme as the hour wheel, with its own three-character sample text.
        minutePicker.setAdapter(new WheelAdapter() {
            @Override
            public String getTextWithMaximumLength() {
                return "059";
            }

            @Override
            public int getPosition(String str) {
                return Integer.parseInt(str);
            }

            @Override
            public String getValue(int value) {
                return formatTwoDigits(value);
            }
        }, false);

    }

    /**
     * Zero-pads to at least two digits: 5 becomes "05" and 23 stays "23". Values of 100 or more
     * keep all their digits.
     */
    public String formatTwoDigits(int value) {
        return String.format("%02d", value);
    }

}
