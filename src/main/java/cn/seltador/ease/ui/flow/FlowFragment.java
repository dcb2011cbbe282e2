/*
 * Shows the detail screen for the flow held by FlowManager: a collapsing header with an image, a
 * gradient background, goal progress and a join button, above a tabbed pager of intro and progress
 * pages. A single observer on the current flow drives most of the screen. It feeds the pager
 * adapter, swaps the join button for the progress block, and styles the button from the flow's
 * colors. The pager has one page until the flow is joined and two afterward, and the first change
 * to joined jumps to the progress page. AppBar offset changes feed setToolbarAlpha, so the toolbar
 * title fades in as the header collapses.
 */
package cn.seltador.ease.ui.flow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.ui.alarm.AlarmReceiver;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import cn.seltador.ease.R;

import app.state.FlowManager;
import app.util.AnalyticsHelper;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.ViewStyles;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.lifecycle.Observer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FlowFragment extends BaseFragment {
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    /**
     * Renders the task end date as a four-digit year, two-digit month and two-digit day separated
     * by dots.
     */
    public DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    /**
     * Kept as a field so the flow observer can push each new flow into the pager.
     */
    public FlowPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Holds the enter transition back for at most 150 ms so the freshly inflated views can
        // settle before it runs.
        postponeEnterTransition(150, TimeUnit.MILLISECONDS);
        View view = inflater.inflate(R.layout.fragment_flow, container, false);


        // Instantiate a ViewPager2 and a PagerAdapter.
        viewPager = view.findViewById(R.id.pager);
        // Seeded with whatever flow FlowManager holds now, possibly null, which gives zero pages
        // until the observer below calls updateFlow.
        adapter = new FlowPagerAdapter(FlowManager.getInstance().getCurrentFlow().getValue(), this);
        viewPager.setAdapter(adapter);
        // Built here but only installed once the pager jumps to the progress page; no transformers
        // are added to it, so it takes the place of the cross-fade.
        CompositePageTransformer transformer = new CompositePageTransformer();
        // Pages stay in place and cross-fade while swiping
        viewPager.setPageTransformer((page, position) -> {
            // Cancels the pager's own scroll offset so the page stays put; at position 0.3 the
            // page shifts left by 0.3 widths and its alpha is 0.7.
            page.setTranslationX(page.getWidth() * -position);
            // Pages a full width or more away are hidden outright.
            if (position <= -1.0f || position >= 1.0f) {
                page.setAlpha(0.0f);
            } else if (position == 0.0f) {
                page.setAlpha(1.0f);
            } else {
                page.setAlpha(1.0f - Math.abs(position));
            }
        });

        tabLayout = view.findViewById(R.id.tabs);
        // onTabSelected enlarges the tab view by 10% and bolds its text, and onTabUnselected undoes
        // both. Any styling added in one must be reset in the other.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.view.setScaleX(1.1f);
                tab.view.setScaleY(1.1f);
                ViewStyles.setTabTextBold(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.view.setScaleX(1.0f);
                tab.view.setScaleY(1.0f);

                ViewStyles.setTabTextBold(tab, false);
            }
        });

        // The array needs at least as many titles as the adapter has pages, up to two, or the
        // lookup below fails for the missing position.
        String[] tabs = getResources().getStringArray(R.array.flow_titles);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, //返回 TabConfigurationStrategy 接口，通过实现这个接口完成 Tab 和 页面滑动的关联
                (tab, position) -> { //通过 onConfigureTab 方法来设置 tab 上的文字
                    tab.setText(tabs[position]);
                });
        tabLayoutMediator.attach(); //将TabLayout和ViewPager2关联在一起


        // 设置Toolbar
        toolbar = view.findViewById(R.id.toolbar);

        // 添加点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();  // 返回到上一个Activity
            }
        });
        // Starts the toolbar title fully transparent, to match the expanded header.
        setToolbarAlpha(0);


        view.findViewById(R.id.titlebar);
        View space = view.findViewById(R.id.spacer);
        // The cast requires the spacer to sit in a CollapsingToolbarLayout; its params extend
        // FrameLayout's, so the assignment holds.
        FrameLayout.LayoutParams spaceParams = (CollapsingToolbarLayout.LayoutParams) space.getLayoutParams();
        int statusHeight = DensityUtils.getStatusBarHeight(getContext());
        // Pushes the spacer below the status bar; when the reported height is 0 or less, the
        // layout's own margins are left unchanged.
        if (statusHeight > 0) {
            spaceParams.setMargins(0, statusHeight, 0, 0);
        }
        space.setLayoutParams(spaceParams);


        // 随 AppBar 折叠程度调整标题透明度
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Total scroll range in pixels; it is 0 while nothing can collapse, and the check
                // below keeps it out of the division.
                float height = appBarLayout.getTotalScrollRange();
                com.socks.library.KLog.d("offset", ":" + offset + ", height" + height);
                if (height > 0) {
                    // Title only fades in over the last third of the collapse
                    float fraction = Math.min(-offset / height, 1.0f) * 3.0f - 2.0f;
                    // With a 300 px range, offset -200 gives fraction 0 and alpha 0, offset -250
                    // gives 0.5 and alpha 127.5, and offset -300 gives 1 and alpha 255.
                    float newAlpha = fraction * 255;
                    newAlpha = Math.max(newAlpha, 0);  // 透明度不能为负数
                    setToolbarAlpha((int) newAlpha);
                }
            }
        });
        DensityUtils.fitStatusBar(view.findViewById(R.id.titlebar));


        ImageView bgImage = view.findViewById(R.id.background_image);
        ImageView title = view.findViewById(R.id.title);
        Button join_button = view.findViewById(R.id.join_button);
        View progressLayout = view.findViewById(R.id.progress_layout);
        TextView goal_title = view.findViewById(R.id.goal_title);
        TextView goal_date = view.findViewById(R.id.goal_date);
        View goal_date_divider = view.findViewById(R.id.date_divider);
        TextView goal_progress = view.findViewById(R.id.goal_progress);
        ProgressBar progressBar = view.findViewById(R.id.progress);
        TextView goal_label = view.findViewById(R.id.goal_label);
        join_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics fire only while a flow is loaded, but join() runs either way.
                if (FlowManager.getInstance().getCurrentFlow().getValue() != null) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("device_id", DeviceInfo.getDeviceId(getContext()));// 获取device_id
                    properties.put("flow_id", FlowManager.getInstance().getCurrentFlow().getValue().id + "");
                    properties.put("from", "detail");
                    AnalyticsHelper.onEventWithParams(getContext(), "flow_click", properties);
                }
                FlowManager.getInstance().join();
            }
        });
        FlowManager.getInstance().getCurrentFlow().observe(getViewLifecycleOwner(), new Observer<Flow>() {
            @Override

            public void onChanged(Flow flow) {
                // Alarms are rescheduled on every flow change, including the first delivery when
                // observing starts.
                AlarmReceiver.scheduleAll(getContext());

                adapter.updateFlow(flow);
                // A null flow counts as not joined.
                boolean join = flow != null && flow.joined;
                // A resource id of 0 removes the tab indicator, so the indicator only shows once
                // the flow is joined.
                tabLayout.setSelectedTabIndicator(join ? R.drawable.tab_indicator : 0);
                boolean slide = false;
                // True only on the change from not joined to joined, detected by the join button
                // still being visible; later deliveries find it GONE and leave the page as it is.
                if (join && join_button.getVisibility() != View.GONE) {
                    slide = true;
                }
                join_button.setVisibility(join ? View.GONE : View.VISIBLE);
                // INVISIBLE rather than GONE keeps the progress block's space reserved while the
                // flow is not joined.
                progressLayout.setVisibility(join ? View.VISIBLE : View.INVISIBLE);

                if (flow != null && flow.flowContent != null) {
                    toolbar.setTitle(flow.flowContent.title);// 设置Toolbar的标题
                    goal_title.setText(flow.flowContent.title);
                    // Task type 1 is the only type that shows an end date.
                    boolean isTask = flow.flowContent.getTaskType() == 1;

                    goal_date.setVisibility(isTask ? View.VISIBLE : View.GONE);
                    // The divider follows the date's visibility.
                    goal_date_divider.setVisibility(goal_date.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                    // With no join date, the date text keeps whatever it showed before.
                    if (isTask && flow.joinDate != null) {
                        // The end date is the join date plus the safe days; a join date plus 21
                        // safe days gives the date three weeks later.
                        LocalDate endDate = DateUtils.toLocalDate(flow.joinDate).plusDays(flow.flowContent.getSafeDays());
                        goal_date.setText(String.format("任务有效期至%s", endDate.format(dateFormatter)));
                    }

                    com.bumptech.glide.Glide.with(FlowFragment.this).load(flow.flowContent.detailHeadImg).into(title);

                    // Top-to-bottom gradient over the flow's detail background colors.
                    bgImage.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, flow.flowContent.getDetailBgColors()));

                    // The button is only restyled while it is shown, that is, before joining.
                    if (!join) {
                        float r = DensityUtils.dpToPx(getContext(), 25f);
                        // Eight values give an x and a y radius for each of the four corners, all
                        // 25 dp.
                        final float[] roundRadius = new float[]{r, r, r, r, r, r, r, r};
                        RoundRectShape roundRectShape = new RoundRectShape(roundRadius, null, null);
                        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

                        Paint paintShader = shapeDrawable.getPaint();

                        // The gradient runs vertically over the button's measured height and
                        // repeats beyond it; null positions spread the colors evenly.
                        LinearGradient gr = new LinearGradient(0.0f, 0.0f, 0.0f, join_button.getMeasuredHeight(),
                                flow.flowContent.getDetailButtonColors(),
                                null,
                                Shader.TileMode.REPEAT);

                        paintShader.setShader(gr);

                        // The noise bitmap is layered above the gradient shape in the
                        // LayerDrawable.
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.noise_high);
                        Drawable[] ds = new Drawable[]{shapeDrawable, RoundedBitmapDrawableFactory.create(getResources(), bmp)};
                        LayerDrawable layerBackground = new LayerDrawable(ds);
                        join_button.setBackground(layerBackground);


                        join_button.setTextColor(flow.flowContent.getDetailButtonTextColor());
                    }

                    // getItemCount() reports two pages only for a joined flow, so page 1 exists only then.
                    if (slide && adapter.getItemCount() > 1) {
                        // Jumps without animation to the progress page.
                        viewPager.setCurrentItem(1, false);
                        viewPager.setPageTransformer(transformer);
                    }
                }
            }
        });

        FlowManager.getInstance().getProgress().observe(getViewLifecycleOwner(), new Observer<Flow.Progress>() {
            @Override
            public void onChanged(Flow.Progress progress) {
                // Null progress is ignored, and the previous texts and bar values stay.
                if (progress == null) {
                    return;
                }
                goal_progress.setText(progress.getProgressLabelAlias());

                // The max is set before the progress so the bar clamps the day against the new
                // max, not the old one.
                progressBar.setMax(progress.getMaxProgress());
                progressBar.setProgress(progress.getProgressDay());
                goal_label.setText(progress.getGoalLabel());
            }
        });

        return view;
    }

    public void setToolbarAlpha(int alpha) {
        // Only a visible toolbar is recolored; otherwise the call does nothing.
        if (toolbar.getVisibility() == View.VISIBLE) {
            if (alpha > 255) {
                alpha = 255;
            } else if (alpha < 0) {
                alpha = 0;
            }
            int color1 = getResources().getColor(R.color.white);
            // Keeps white's RGB and swaps in the alpha, so 127 gives roughly half-transparent
            // white.
            int color = ColorUtils.setAlphaComponent(color1, alpha);
            toolbar.setTitleTextColor(color);
        }
    }

    /**
     * Supplies one page for a flow not yet joined and two once joined; the count only changes when
     * updateFlow is called with a new flow.
     */
    public static class FlowPagerAdapter extends FragmentStateAdapter {
        public Flow flow;

        public FlowPagerAdapter(Flow flow, Fragment fragment) {
            // Child pages live in the host's child fragment manager and follow the host's view
            // lifecycle.
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
            this.flow = flow;
        }

        @Override
        public int getItemCount() {
            // No flow means no pages.
            if (flow == null)
                return 0;
            return flow.joined ? 2 : 1;
        }

        @Override
        public Fragment createFragment(int position) {
            // Every position other than 0 gets the progress page; getItemCount limits that to
            // position 1.
            if (position == 0) {
                return FlowIntroFragment.newInstance();
            } else {
                return ProgressFragment.newInstance();
            }
        }

        public void updateFlow(Flow flow) {
            this.flow = flow;
            // A full refresh, so the pager picks up a page count change between one and two.
            notifyDataSetChanged();
        }
    }

}
