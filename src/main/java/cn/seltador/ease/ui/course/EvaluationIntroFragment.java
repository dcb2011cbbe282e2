/*
 * Observes the evaluation LiveData in CourseDetailViewModel for the lifetime of the view and
 * copies its three texts into the view. Each heading is shown only when its body text is
 * non-empty.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseFragment;

import cn.seltador.ease.R;

import app.course.evaluation.CourseDetailViewModel;

import com.socks.library.KLog;

/**
 * Shows the introduction, gain and reference text of a course evaluation. The view model comes
 * from getActivity() rather than this fragment, so the data is not owned by this fragment.
 */
public class EvaluationIntroFragment extends BaseFragment {

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public EvaluationIntroFragment() {
        // Required empty public constructor
    }

    public static EvaluationIntroFragment newInstance() {
        return new EvaluationIntroFragment();
    }

    public CourseDetailViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluation_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getActivity is non-null here because onViewCreated runs while the fragment is attached.
        viewModel = new ViewModelProvider(getActivity()).get(CourseDetailViewModel.class);
        TextView introductionTitle = view.findViewById(R.id.introduction_title);
        TextView introduction = view.findViewById(R.id.introduction);
        TextView gainTitle = view.findViewById(R.id.gain_title);
        TextView gain = view.findViewById(R.id.gain);
        TextView referenceTitle = view.findViewById(R.id.reference_title);
        TextView reference = view.findViewById(R.id.reference);
        viewModel.getEvaluation().observe(getViewLifecycleOwner(), x-> {
            KLog.d("getEvaluation" + x);
            // On null only the headings are hidden; the body views keep whatever text they last
            // had.
            if (x == null) {
                introductionTitle.setVisibility(View.GONE);
                gainTitle.setVisibility(View.GONE);
                referenceTitle.setVisibility(View.GONE);
                return;
            }
            // Both null and empty text hide the heading, and setText still runs, so the body shows
            // empty.
            introductionTitle.setVisibility(TextUtils.isEmpty(x.introduction) ? View.GONE : View.VISIBLE);
            introduction.setText(x.introduction);
            gainTitle.setVisibility(TextUtils.isEmpty(x.gain) ? View.GONE : View.VISIBLE);
            gain.setText(x.gain);
            referenceTitle.setVisibility(TextUtils.isEmpty(x.reference) ? View.GONE : View.VISIBLE);
            reference.setText(x.reference);
        });
    }

}
