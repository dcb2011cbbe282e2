/*
 * Lists the sub-courses of the course in the activity-scoped CourseDetailViewModel and handles
 * every click from that list. Most ContentClickListener callbacks forward straight to
 * ContentActions with this fragment as host. A voice picked at a position first passes the same
 * VIP, quota and login checks as the course evaluation button, and then opens the course player.
 * Every dashboard emission from DashboardStore reloads the course.
 */
package cn.seltador.ease.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.state.DashboardStore;
import app.state.RestrictManager;
import app.state.UserSession;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.SubCourseAdapter;
import app.course.evaluation.CourseDetailViewModel;
import app.recycler.ToastUtils;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.Dashboard;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import java.util.Optional;

import java.util.ArrayList;

public class CourseListFragment extends BaseFragment implements ContentClickListener {

    public CourseDetailViewModel viewModel;

    public static CourseListFragment newInstance() {
        return new CourseListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_course_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the activity, so this list reads the same course and sub-courses as the other
        // fragments of that activity.
        viewModel = new ViewModelProvider(getActivity()).get(CourseDetailViewModel.class);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter is seeded with the current sub-course list, or an empty list when none is
        // loaded yet; later emissions replace its data through setData.
        SubCourseAdapter subCourseAdapter = new SubCourseAdapter(
                Optional.ofNullable(viewModel.getSubCourses().getValue()).orElse(new ArrayList<>()),
                this);

        recyclerView.setAdapter(subCourseAdapter);
        viewModel.getSubCourses().observe(getViewLifecycleOwner(), courses -> subCourseAdapter.setData(courses));
        // LiveData also delivers any value it already holds, so attaching the view can trigger a
        // reload straight away.
        DashboardStore.getInstance().getDashboard().observe(getViewLifecycleOwner(),
                this::onDashboardChanged);
    }

    private void onDashboardChanged(Dashboard dashboard) {
        // The dashboard contents are not used; any emission just reloads the course.
        viewModel.loadCourse();
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        // This callback and those below pass this fragment as the host for ContentActions.
        ContentActions.openArticle(this, article);
    }

    @Override
    public void onContentClick(ContentBean content, boolean isFree, String from) {
        ContentActions.openContent(this, content, isFree, from);
    }

    @Override
    public void onVipAdClick(VipAdBean vipAdBean, boolean needRefresh, String from) {
        ContentActions.openVipAd(this, vipAdBean, needRefresh, from);
    }

    @Override
    public void onAdClick(AdBean adBean, boolean isFree, String from) {
        ContentActions.openAd(this, adBean, isFree, from);
    }

    @Override
    public void onMenuClick(TopMenu menu, String from) {
        ContentActions.openMenu(this, menu, from);
    }

    @Override
    public void onVoiceSelected(VoiceContent voice, boolean needRefresh, String from) {
        ContentActions.openVoiceOptions(this, voice, needRefresh, from);
    }

    @Override
    public void onVipAdShow(VipAdBean vipAdBean, boolean needRefresh, String from) {
        ContentActions.showVipAd(this, vipAdBean, needRefresh, from);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent playingVoice, String from) {
        ContentActions.openVoice(this, playingVoice, from);
    }

    @Override
    public void onVoiceClick(VoiceContent voice, String from) {
        ContentActions.playVoice(this, voice, from);
    }

    @Override
    public void onVoiceViewClick(View lastViewHolder, VoiceContent voice) {
        ContentActions.openVoiceView(this, lastViewHolder, voice);
    }

    @Override
    public void onVoiceAtIndex(int playingIndex, VoiceContent voice) {
        ContentActions.openVoiceAt(this, playingIndex, voice);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVoiceAtPosition(int adapterPosition, VoiceContent childVoice, boolean isNeedRefresh, String from) {
        // The course may not be loaded yet; the id then falls back to 0 in the source tags.
        CourseContent course = (CourseContent) viewModel.getCourse().getValue();
        long courseId = Optional.ofNullable(course)
                .map(o -> o.id)
                .orElse(0L);
        // The checks follow the same order as CourseActivity.onEvaluationClick: in free-course
        // mode VIP access, then the limited-user quota, then login; otherwise plain VIP. Each
        // failure opens the VIP center, with "course_" or "limit_course_" plus the id as source,
        // or opens the login screen, and stops.
        if (RestrictManager.getInstance().isFreeCourse()) {
            if (!UserSession.getInstance().hasVipAccess()) {
                VipCenterActivity.startFrom(getContext(), true, "course_" + courseId);
                return;
            }

            if (!RestrictManager.getInstance().isFeatureOpen()
                    && UserSession.getInstance().isLimitedUser()
                    && RestrictManager.getInstance().isTotalSpendOut()) {
                VipCenterActivity.startFrom(getContext(), true, "limit_course_" + courseId);
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                LoginActivity.start(getContext());
                return;
            }
        } else if (!UserSession.getInstance().isVip()) {
            VipCenterActivity.startFrom(getContext(), true, "course_" + courseId);
            return;
        }
        // When the list asks for a refresh, the player is not opened; instead a toast asks the
        // user to practise one course a day.
        if (isNeedRefresh) {
            ToastUtils.makeToastWithText(getContext(), "重质不重量，每日练习一个课程", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The player gets the view model's current course, which can still be null if it has not
        // loaded.
        CoursePlayerActivity.start(getContext(), childVoice,
                (CourseContent) viewModel.getCourse().getValue());
    }
}
