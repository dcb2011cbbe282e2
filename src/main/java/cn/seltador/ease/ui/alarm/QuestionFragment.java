package cn.seltador.ease.ui.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;

/**
 * One page of the sleep-type quiz: the question and its yes and no answers. The answer buttons
 * call AlarmGuideActivity's onClickYes and onClickNo (android:onClick in the layout).
 */
public class QuestionFragment extends BaseFragment {

    public static QuestionFragment newInstance(String question) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putString("question", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_question, container, false);
        TextView questionView = view.findViewById(R.id.question);
        if (getArguments() != null) {
            questionView.setText(getArguments().getString("question"));
        }
        return view;
    }
}
