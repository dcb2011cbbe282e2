/*
 * Hosts a course detail screen: a collapsing header with the course image, tabs over a ViewPager2
 * with two or three pages, and a button that starts the course evaluation or opens its result. The
 * course arrives as an intent extra and is handed to CourseDetailViewModel. Later updates flow
 * back through the view model's course LiveData into the title, the header image and the pager
 * adapter. The page set depends on whether the course has a test, and item ids equal page types so
 * fragments survive a change in page count. The evaluation button shows only on the evaluation
 * page and checks VIP, quota and login state before navigating.
 */
package cn.seltador.ease.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.state.RestrictManager;
import app.state.UserSession;
import app.course.evaluation.CourseDetailViewModel;
import app.util.DensityUtils;
import app.util.ValueUtils;
import app.util.ViewStyles;
import app.recycler.StackPageTransformer;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.socks.library.KLog;

import java.util.Optional;

public class CourseActivity extends BaseActivity {

    public CourseContent course;
    public CourseDetailViewModel viewModel;

    public CoursePagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public Button evaluationButton;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows this to be started from a context that is not an activity.
     */
    public static void start(Context context, CourseContent course) {
        Intent intent = new Intent(context, CourseActivity.class);
        intent.putExtra("course", course);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this)
                .get(CourseDetailViewModel.class);
        if (getIntent() != null) {
            // A missing extra leaves course null, so the adapter below shows two pages until a
            // course arrives through the view model.
            course = (CourseContent) getIntent().getSerializableExtra("course");
            if (course != null) {
                viewModel.initCourse(course);
            }
        }

        DensityUtils.fitStatusBar(findViewById(R.id.parent_layout));
        // toolbar is inherited from BaseActivity.
        toolbar.setNavigationIcon(R.mipmap.ic_toolbar_back_white);
        View toolbarInner = findViewById(R.id.toolbar_inner);
        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams)
                toolbarInner.getLayoutParams();
        // The inner toolbar gets a top margin equal to the status-bar height; a height of zero
        // leaves its margins as they are.
        int actionBarHeight = DensityUtils.getStatusBarHeight(this);
        if (actionBarHeight > 0) {
            lp.setMargins(0, actionBarHeight, 0, 0);
        }
        toolbarInner.setLayoutParams(lp);

        evaluationButton = findViewById(R.id.button_evaluation);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new CoursePagerAdapter(course, this);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab is enlarged by 10% and made bold; onTabUnselected undoes both.
                tab.view.setScaleX(1.1f);
                tab.view.setScaleY(1.1f);
                ViewStyles.setTabTextBold(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.view.setScaleX(1.f);
                tab.view.setScaleY(1.f);
                ViewStyles.setTabTextBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tab titles come from the adapter's getTitle, so they follow the page type rather than
        // the raw position.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                this::configureTab);
        tabLayoutMediator.attach();

        ImageView headImage = findViewById(R.id.head_image);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, offset) ->
                onAppBarOffsetChanged(headImage, appBarLayout1, offset));

        viewPager.setPageTransformer(new StackPageTransformer());
        // With swiping disabled below, page changes come from tab clicks through the mediator, and
        // each one updates the evaluation button via this callback.
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // 禁止滑动切换页面
        viewPager.setUserInputEnabled(false);

        // Course updates rebind the header and the pager. The finish result decides the evaluation
        // button's label and where it leads.
        viewModel.getCourse().observe(this, course -> bindCourse(headImage, course));
        viewModel.getFinishResult().observe(this, result -> updateEvaluationButton(result));
    }

    /**
     * Initialized as a field, so it already exists when onCreate registers it. evaluationButton is
     * only read when a page is selected.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Only the evaluation intro page shows the button, and that page exists only when the
            // course has a test.
            evaluationButton.setVisibility(pagerAdapter.getItemViewType(position)
                    == CoursePagerAdapter.FRAGMENT_EVALUATION_INTRO ? View.VISIBLE : View.GONE);
        }
    };

    private void configureTab(TabLayout.Tab tab, int i) {
        tab.setText(pagerAdapter.getTitle(i));
    }

    // 随折叠进度渐变标题栏颜色和头图透明度
    private void onAppBarOffsetChanged(ImageView headImage, AppBarLayout appBarLayout1, int i) {
        // The offset i runs from 0 when expanded down to -range when fully collapsed.
        float range = appBarLayout1.getTotalScrollRange();
        KLog.d("addOnOffsetChangedListener: " + i + "range: " + range);
        // A range of zero (nothing to collapse) skips the update instead of dividing by it.
        if (range > 0) {
            // The toolbar only fades in over the last third of the collapse. With range 300: i =
            // -200 gives 0, i = -250 gives (0.833 × 3 − 2) × 255 ≈ 127, and i = -300 gives 255.
            int alph = (int) (Math.max(Math.min((-i) / range, 1f) * 3 - 2, 0) * 255);
            updateToolbarAlpha(alph);
            // The header fades linearly: with range 300, i = -150 gives 0.5, and full collapse
            // gives 0.
            headImage.setAlpha(ValueUtils.clampFloat((i / range) + 1));
        }
    }

    @Override
    public void onDestroy() {
        // The callback is an inner object referring to this activity, so it is detached from the
        // pager here.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the course each time the activity comes back from being stopped, so changes made
        // on other screens reach the bound views.
        viewModel.loadCourse();
    }

    private void bindCourse(ImageView headImage, CourseContent newCourse) {
        // Null emissions are ignored, so the last bound course stays on screen.
        if (newCourse == null) {
            return;
        }
        course = newCourse;
        // setCourse may change the page count, for example from 2 to 3 when the new course has a
        // test.
        pagerAdapter.setCourse(newCourse);
        setTitle(newCourse.title);
        Glide.with(this)
                .load(newCourse.headImg)
                .into(headImage);
    }

    private void updateEvaluationButton(EvaluationContent.FinishResult result) {
        // Any finish result that is not null counts as evaluated and switches both the label and
        // the click target to the result screen.
        boolean evaluated = result != null;
        evaluationButton.setText(evaluated ? "测评结果" : "立即测评");
        // The listener is replaced on every emission, so each click acts on the latest result.
        evaluationButton.setOnClickListener(v -> onEvaluationClick(evaluated, result, v));
    }

    /**
     * In free-course mode the user needs VIP access, must not be a limited user who has spent out
     * while the feature is closed, and must be logged in, checked in that order. Otherwise plain
     * VIP is required. Each failed check opens the VIP center with a source tag carrying the
     * course id, or opens the login screen, and stops.
     */
    private void onEvaluationClick(boolean evaluated, EvaluationContent.FinishResult result, View v) {
        if (RestrictManager.getInstance().isFreeCourse()) {
            if (!UserSession.getInstance().hasVipAccess()) {
                VipCenterActivity.startFrom(this, true, "course_" + course.id);
                return;
            }
            if (!RestrictManager.getInstance().isFeatureOpen()
                    && UserSession.getInstance().isLimitedUser()
                    && RestrictManager.getInstance().isTotalSpendOut()) {
                VipCenterActivity.startFrom(this, true, "limit_course_" + course.id);
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                LoginActivity.start(this);
                return;
            }
        } else if (!UserSession.getInstance().isVip()) {
            VipCenterActivity.startFrom(this, true, "course_" + course.id);
            return;
        }
        if (evaluated) {
            EvaluationResultActivity.start(this, course, result);
        } else {
            EvaluationActivity.start(this, course);
        }
    }

    public void updateToolbarAlpha(int alpha) {
        // A hidden toolbar is left untouched.
        if (toolbar.getVisibility() != View.VISIBLE) {
            return;
        }
        // The title color is black with the given alpha: alpha 0 makes it transparent and 255
        // makes it fully black.
        int fgColor = androidx.core.graphics.ColorUtils.setAlphaComponent(getResources().getColor(cn.seltador.ease.R.color.black),
                ValueUtils.clampInt(alpha));
        // The icon tint composites that black over white of the opposite alpha, so alpha 0 yields
        // opaque white and 255 yields opaque black.
        int navIconTint = androidx.core.graphics.ColorUtils.compositeColors(fgColor,
                androidx.core.graphics.ColorUtils.setAlphaComponent(getResources().getColor(cn.seltador.ease.R.color.white),
                        ValueUtils.clampInt(255 - alpha)));
        toolbar.setTitleTextColor(fgColor);
        Optional.ofNullable(toolbar.getNavigationIcon())
                .ifPresent(drawable -> drawable.setTint(navIconTint));
    }

    /**
     * Builds the course pages: the introduction, optionally the evaluation intro, and the course
     * list. Page types double as stable item ids, so FragmentStateAdapter keeps each fragment tied
     * to its type even when the evaluation page appears or disappears.
     */
    public static class CoursePagerAdapter extends FragmentStateAdapter {

        public CourseContent course;

        public static final int FRAGMENT_COURSE_INTRO = 0;
        public static final int FRAGMENT_EVALUATION_INTRO = 1;
        public static final int FRAGMENT_COURSE_LIST = 2;

        public CoursePagerAdapter(CourseContent course, @NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            this.course = course;
        }

        @Override
        public int getItemCount() {
            // A null course, or one without a test, gives two pages: intro and list.
            return course == null || !course.hasTest() ? 2 : 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return FRAGMENT_COURSE_INTRO;
            }

            // Position 1 is the evaluation intro only when there are three pages; with two,
            // position 1 falls through to the list.
            if (position == 1 && getItemCount() == 3) {
                return FRAGMENT_EVALUATION_INTRO;
            }

            return FRAGMENT_COURSE_LIST;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (getItemViewType(position)) {
                case FRAGMENT_EVALUATION_INTRO:
                    return EvaluationIntroFragment.newInstance();
                case FRAGMENT_COURSE_INTRO:
                    return CourseIntroFragment.newInstance();
                case FRAGMENT_COURSE_LIST:
                default:
                    return CourseListFragment.newInstance();
            }
        }

        public String getTitle(int position) {
            switch (getItemViewType(position)) {
                case FRAGMENT_EVALUATION_INTRO:
                    return "测评";
                case FRAGMENT_COURSE_INTRO:
                    return "介绍";
                case FRAGMENT_COURSE_LIST:
                default:
                    return "课程";
            }
        }

        public void setCourse(CourseContent newCourse) {
            course = newCourse;
            // Makes the pager query count, types and ids again. When a test appears, the list
            // moves from position 1 to 2 but keeps id 2, so its fragment is reused.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The ids are 0, 1 and 2, one for each page type, and containsItem below checks
            // against them.
            return getItemViewType(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            // Reports the evaluation id as gone once the count drops to two, so its fragment is
            // removed.
            return itemId == FRAGMENT_COURSE_INTRO || itemId == FRAGMENT_COURSE_LIST
                    || (itemId == FRAGMENT_EVALUATION_INTRO && getItemCount() == 3);
        }

    }

}
