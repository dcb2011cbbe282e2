/*
 * Lists the lessons of a master-class course in a compact layout. The course from the intent seeds
 * a CourseViewModel, whose course LiveData keeps the course field current, while its sub-course
 * LiveData feeds a CompactSubCourseAdapter. Picking an unlocked lesson starts the player and
 * closes this list, while a locked one opens the VIP center, and other clicks go to
 * ContentActions. Returning to the screen reloads the course.
 */
package cn.seltador.ease.ui.masterclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import androidx.lifecycle.ViewModelProvider;

import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.SubCourseAdapter2;
import app.playback.CourseViewModel;
import app.util.DensityUtils;

public class MasterClassListActivity extends BaseActivity implements ContentClickListener {

    public CourseViewModel viewModel;

    public CourseContent course;

    public View statusBarView;

    /**
     * Null values are ignored so a course already taken from the intent is not cleared.
     */
    private void setCourse(CourseContent courseContent) {
        if (courseContent == null) {
            return;
        }

        this.course = courseContent;


    }

    /**
     * The course is passed as a Serializable extra under "course", matching the read in onCreate;
     * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
     */
    public static void start(Context context, CourseContent course) {
        Intent starter = new Intent(context, MasterClassListActivity.class);
        starter.putExtra("course", course);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_master_class_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);

        if (getIntent() != null) {
            // If the extra is missing, nothing is pushed into the view model and course stays null
            // until the course LiveData delivers a value.
            course = (CourseContent) getIntent().getSerializableExtra("course");

            if (course != null) {
                viewModel.setCourseContent(course);
            }
        }


        statusBarView = this.findViewById(R.id.v_status_bar);
        DensityUtils.fitStatusBar(statusBarView);


        viewModel.getCourseContent().observe(this, this::setCourse);

        RecyclerView recyclerView = findViewById(R.id.image_recycler_view);

        // The adapter is seeded with the sub-course list already in the view model, which may be
        // null, and the observer below replaces its data on each change.
        SubCourseAdapter2 adapter = new SubCourseAdapter2.CompactSubCourseAdapter(viewModel.getSubCourses().getValue(), this);

        recyclerView.setAdapter(adapter);

        viewModel.getSubCourses().observe(this, courses -> adapter.setData(courses));


    }


    /**
     * loadCourse runs each time the activity returns from being stopped, for example after the VIP
     * center closes.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        viewModel.loadCourse();

    }


    /**
     * A locked lesson opens the VIP center with source "master_" plus the lesson id and keeps this
     * list open. An unlocked one starts the player with the current course and then finishes, so
     * this list is not left in the back stack behind the player.
     */
    @Override
    public void onVoiceAtPosition(int index, VoiceContent content, boolean needBlockUI, String entrance) {


        if (content.showLock()) {

            VipCenterActivity.startFrom(this, true, "master_" + content.id);
            return;

        }

        MasterClassPlayer.start(this, this.course, content);

        finish();
    }

    /**
     * The other callbacks delegate to ContentActions with crossed names: onVoiceClick to
     * onVoiceSelect, onVoiceSelected to onVoiceClick, onVoiceDetailClick to onVoiceOpen, and
     * onVipAdShow to onVipAdBannerClick.
     */
    @Override
    public void onVipAdClick(VipAdBean bean, boolean needBlockUI, String entrance) {
        ContentActions.onVipAdClick(this, bean, needBlockUI, entrance);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent content) {
        ContentActions.onVoiceViewClick(this, view, content);
    }

    @Override
    public void onAdClick(AdBean bean, boolean needBlockUI, String entrance) {
        ContentActions.onAdClick(this, bean, needBlockUI, entrance);
    }

    @Override
    public void onVoiceClick(VoiceContent content, String entrance) {
        ContentActions.onVoiceSelect(this, content, entrance);
    }

    @Override
    public void onArticleClick(ArticleContent content) {
        ContentActions.onArticleClick(this, content);
    }

    @Override
    public void onVoiceSelected(VoiceContent content, boolean needBlockUI, String entrance) {
        ContentActions.onVoiceClick(this, content, needBlockUI, entrance);
    }

    @Override
    public void onMenuClick(TopMenu menu, String entrance) {
        ContentActions.onTopMenuClick(this, menu, entrance);
    }

    @Override
    public void onContentClick(ContentBean bean, boolean needBlockUI, String entrance) {
        ContentActions.onContentClick(this, bean, needBlockUI, entrance);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent content, String entrance) {
        ContentActions.onVoiceOpen(this, content, entrance);
    }

    @Override
    public void onVipAdShow(VipAdBean bean, boolean needBlockUI, String entrance) {
        ContentActions.onVipAdBannerClick(this, bean, needBlockUI, entrance);
    }

    @Override
    public void onNodeClick(NodeBean bean) {
        ContentActions.onNodeClick(this, bean);
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent content) {
        ContentActions.onVoiceIndexClick(this, index, content);
    }


}
