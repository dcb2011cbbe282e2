/*
 * Shows the main images of the course held by the activity's CourseDetailViewModel in a
 * RecyclerView. The list is refilled whenever the view model's course LiveData emits a non-null
 * course, so it follows any reload done through that view model.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.course.evaluation.CourseDetailViewModel;
import app.course.evaluation.ImageListAdapter;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;

/**
 * 介绍就是课程的主图
 */
public class CourseIntroFragment extends BaseFragment {

    /**
     * Obtained from getActivity() rather than from this fragment.
     */
    public CourseDetailViewModel viewModel;

    public static CourseIntroFragment newInstance() {
        return new CourseIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_intro, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(getActivity())
                .get(CourseDetailViewModel.class);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ImageListAdapter imageListAdapter = new ImageListAdapter();
        // The adapter starts empty; images appear with the first non-null course.
        recyclerView.setAdapter(imageListAdapter);

        viewModel.getCourse().observe(getViewLifecycleOwner(), course -> {
            // Null emissions are skipped, so the images already shown stay in place.
            if (course == null) {
                return;
            }
            imageListAdapter.setImageUrls(course.mainImgs);
        });
    }
}
