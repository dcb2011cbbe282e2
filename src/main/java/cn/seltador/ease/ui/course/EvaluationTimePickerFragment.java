package cn.seltador.ease.ui.course;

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

/**
 * Asks a time-of-day question with two wheels and posts the answer as hour and minute joined by a
 * colon.
 */
public class EvaluationTimePickerFragment extends BaseEvaluationFragment {

    public WheelPicker hourPicker;
    public WheelPicker minutePicker;

    public BaseEvaluationViewModel viewModel;

    private void onSaveClick(View view) {
        showLoadingDelayed();
        // The answer is the current item of each wheel joined by a colon. With no question, id 0
        // is sent.
        viewModel.postEvaluation(evaluationViewModel.getEvaluationId(),
                Optional.ofNullable(question).map(q -> q.id).orElse(0L),
                String.format("%s:%s", hourPicker.getCurrentItem(), minutePicker.getCurrentItem()));
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Falls back to "00" when there is no question.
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
        View view = inflater.inflate(2131558641, container, false);
        DensityUtils.fitStatusBar(view.findViewById(2131362594));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(BaseEvaluationViewModel.class);

        View saveView = view.findViewById(2131362111);
        saveView.setOnClickListener(this::onSaveClick);

        viewModel.getResult().observe(getViewLifecycleOwner(), resultObserver);
        saveView.setEnabled(true);

        Toolbar toolbar = view.findViewById(2131362593);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setNavigationIcon(2131689680);

        if (question != null) {
            TextView titleView = view.findViewById(2131362866);
            titleView.setText(question.description);
        }

        hourPicker = view.findViewById(2131362556);
        minutePicker = view.findViewById(2131362722);

        // These run later through the view's queue, so the defaults are set only after both wheels
        // get their formatters further down in this method.
        hourPicker.post(this::setDefaultHour);
        minutePicker.post(this::setDefaultMinute);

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
                // Pads to two digits to match the "00" defaults, e.g. 7 becomes "07", which the
                // parse above turns back into 7.
                return formatTwoDigits(value);
            }
        }, false);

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

    public String formatTwoDigits(int value) {
        return String.format("%02d", value);
    }

}
