/*
 * Displays one master-class course. The course passed in the intent seeds a CourseViewModel, whose
 * course LiveData drives the cover image, title, header text and image list, and whose sub-course
 * LiveData feeds the lesson list. As the collapsing app bar folds, onOffsetChanged() turns the
 * scroll into an alpha that updateToolbarAlpha() applies to the title, back icon and status bar.
 * Tapping a lesson opens the VIP center when it is locked and the player otherwise, the "more"
 * view opens MasterClassListActivity, and other clicks go to ContentActions.
 */
package cn.seltador.ease.ui.masterclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import cn.seltador.ease.R;

import androidx.lifecycle.ViewModelProvider;

import app.course.evaluation.ImageListAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.SubCourseAdapter2;
import app.playback.CourseViewModel;
import app.util.DensityUtils;
import app.util.ValueUtils;

import java.util.Optional;

import com.bumptech.glide.Glide;

public class MasterClassActivity extends BaseActivity implements ContentClickListener {

    public CourseViewModel viewModel;

    public RecyclerView recyclerView;

    public CourseContent course;

    public View statusBarView;

    /**
     * The course travels as a Serializable extra under "course", the key onCreate reads back.
     */
    public static void start(Context context, CourseContent course) {
        Intent starter = new Intent(context, MasterClassActivity.class);
        starter.putExtra("course", course);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_master_class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this activity, so both course observers and the lesson
        // adapter read the same LiveData.
        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);

        if (getIntent() != null) {
            course = (CourseContent) getIntent().getSerializableExtra("course");

            // With no course extra, nothing is pushed into the view model, and course stays null
            // unless the course LiveData later delivers one.
            if (course != null) {
                viewModel.setCourseContent(course);
            }
        }

        statusBarView = this.findViewById(R.id.v_status_bar);

        DensityUtils.fitStatusBar(statusBarView);

        // 处理返回按钮的图片
        toolbar.setNavigationIcon(R.drawable.ic_white_left_arrow);

        View collapsableView = this.findViewById(R.id.collapable_cover);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) collapsableView.getLayoutParams();
        int statusHeight = DensityUtils.getStatusBarHeight(this);
        // The cover is pushed down by the status bar height so it starts below the status bar; a
        // height of 0 leaves the existing margins untouched.
        if (statusHeight > 0) {
            params.setMargins(0, statusHeight, 0, 0);
        }
        collapsableView.setLayoutParams(params);


        recyclerView = findViewById(R.id.recycler);

        ImageView cover = findViewById(R.id.img_cover);
        View more = findViewById(R.id.ll_more_master_class);
        AppBarLayout appBar = findViewById(R.id.app_bar_layout);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));

        // updateHeader keeps the course field in step with the LiveData, which openList and
        // onVoiceAtPosition rely on.
        viewModel.getCourseContent().observe(this, courseContent -> updateHeader(cover, courseContent));


        TextView headerText = this.findViewById(R.id.course_info_header);
        RecyclerView imageRecycler = findViewById(R.id.image_recycler_view);

        ImageListAdapter imageAdapter = new ImageListAdapter();
        imageRecycler.setAdapter(imageAdapter);

        viewModel.getCourseContent().observe(getLifecycleOwner(), courseContent -> {
            if (courseContent == null) {
                return;
            }

            headerText.setText(courseContent.title);

            imageAdapter.setImageUrls(courseContent.mainImgs);

        });


        // The adapter starts with whatever sub-course list the view model already holds, which may
        // be null before loading, and the observer below refreshes it.
        SubCourseAdapter2 voiceAdapter = new SubCourseAdapter2(viewModel.getSubCourses().getValue(), this);

        recyclerView.setAdapter(voiceAdapter);

        viewModel.getSubCourses().observe(this, courses -> voiceAdapter.setData(courses));

        more.setOnClickListener(this::openList);
    }


    /**
     * loadCourse is called each time the activity returns from being stopped, such as after the
     * VIP center or player screen closes.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        viewModel.loadCourse();
    }

    /**
     * offset is 0 with the bar expanded and -range when fully collapsed. With range 600, offset
     * -300 gives 0.5*3-2 = -0.5, floored to alpha 0; offset -500 gives 0.833*3-2 = 0.5, alpha 127;
     * offset -600 gives alpha 255. The range > 0 check avoids dividing by zero when the bar cannot
     * scroll.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

        float range = appBarLayout.getTotalScrollRange();

        com.socks.library.KLog.d("addOnOffsetChangedListener: " + offset + "range: " + range);

        if (range > 0) {

            // 在折叠的最后三分之一段内渐显工具栏
            int max = (int) (255 * Math.max(Math.min(-offset / range, 1) * 3 - 2, 0));

            updateToolbarAlpha(max);
        }


    }

    /**
     * Changes happen only while the toolbar is visible. The title and status bar get black and
     * white at alpha max, and the back icon is tinted with that black composited over white at
     * alpha 255 - max, so it shifts from white to black as the toolbar appears; with clamped
     * alphas of 0 and 255 the icon is opaque white, with 255 and 0 opaque black.
     */
    public void updateToolbarAlpha(int max) {

        if (toolbar.getVisibility() == View.VISIBLE) {

            int color = androidx.core.graphics.ColorUtils.setAlphaComponent(getResources().getColor(R.color.black), ValueUtils.clampInt(max));

            int navigationIconColor = androidx.core.graphics.ColorUtils.setAlphaComponent(getResources().getColor(R.color.white), ValueUtils.clampInt(255 - max));

            int mixed = androidx.core.graphics.ColorUtils.compositeColors(color, navigationIconColor);

            toolbar.setTitleTextColor(color);

            Optional.ofNullable(toolbar.getNavigationIcon())
                    .ifPresent(x -> x.setTint(mixed));

            statusBarView.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(getResources().getColor(R.color.white), ValueUtils.clampInt(max)));

        }

    }

    /**
     * Null content is ignored so an empty LiveData value neither clears the header nor the course
     * field.
     */
    private void updateHeader(ImageView imageView, CourseContent courseContent) {

        if (courseContent == null) {
            return;
        }

        this.course = courseContent;

        setTitle(courseContent.title);

        Glide.with(this)
                .load(courseContent.headImg)
                .into(imageView);


    }

    private void openList(View view) {

        MasterClassListActivity.start(this, this.course);
    }

    /**
     * Locked lessons go to the VIP center with a source such as "master_42" for id 42 and never
     * reach the player; unlocked ones start the player with the current course.
     */
    @Override
    public void onVoiceAtPosition(int index, VoiceContent content, boolean needBlockUI, String entrance) {

        if (content.showLock()) {

            VipCenterActivity.startFrom(this, true, "master_" + content.id);
            return;

        }


        MasterClassPlayer.start(this, this.course, content);
    }

    /**
     * The remaining callbacks delegate to ContentActions, but not name for name: onVoiceClick
     * calls onVoiceSelect, onVoiceSelected calls onVoiceClick, onVoiceDetailClick calls
     * onVoiceOpen and onVipAdShow calls onVipAdBannerClick.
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
