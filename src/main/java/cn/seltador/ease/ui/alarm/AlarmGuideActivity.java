/*
 * Runs the sleep-type quiz: a ViewPager2 shows one QuestionFragment per string in
 * R.array.alarm_questions, with swiping turned off, so pages only change when the SleepViewModel's
 * count LiveData changes. The answer buttons and the sleepy shortcuts go to the view model, and
 * its two LiveData observers drive the screen. The count observer moves the pager. The observers
 * leave through finishWithSleepType, which stores the sleep type, turns the reminder on and opens
 * the time picker. A horizontal RecyclerView adapter, held only as a PageControl, draws the page
 * indicator and is advanced from the page change callback.
 */
package cn.seltador.ease.ui.alarm;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.sleep.AlarmGuideAdapter;
import app.sleep.SleepViewModel;
import app.state.AmbianceSettingsStore;
import app.util.UiUtils;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

/**
 * Sleep-type quiz. It has one page per entry of R.array.alarm_questions and advances only through the
 * view model's count, then hands off to the alarm time picker.
 */
public class AlarmGuideActivity extends BaseActivity {
    public ViewPager2 pager;
    /**
     * Indicator adapter seen through the PageControl interface; the page change callback checks it
     * for null before use.
     */
    public PageControl pageListener;

    /**
     * Activity-scoped view model that holds the answers, the count and the sleepy flag read by the
     * observers below.
     */
    public SleepViewModel guideViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade in on entry; the exit animation is set in finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        guideViewModel = new ViewModelProvider(this).get(SleepViewModel.class);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitleTextColor(Color.TRANSPARENT);
        String[] questions = getResources().getStringArray(R.array.alarm_questions);
        pager = findViewById(R.id.pager);
        UiUtils.coverImage((ImageView) findViewById(R.id.bg));
        RecyclerView pageIndicator = findViewById(R.id.page_indicator);
        pageIndicator.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        AlarmGuideAdapter adapter = new AlarmGuideAdapter();
        pageIndicator.setAdapter(adapter);
        pageListener = adapter;
        // The page count must be set before the current page; indicator pages are 1-based,
        // matching the position + 1 used by the page change callback.
        adapter.setPageCount(questions.length);
        pageListener.setCurrentPage(1);
        QuestionPagerAdapter pagerAdapter = new QuestionPagerAdapter(this, questions);
        pager.setAdapter(pagerAdapter);
        pager.registerOnPageChangeCallback(pageChangeCallback);
        // With user input off, the learner cannot swipe ahead; the count observer's setCurrentItem
        // is the only way to change page.
        pager.setUserInputEnabled(false);
        // The negative translation cancels the pager's own slide, so pages stay in place and
        // cross-fade: at position 0.25 a page has alpha 0.75, and at ±1 or beyond it is hidden.
        pager.setPageTransformer((page, position) -> {
            page.setTranslationX(page.getWidth() * -position);
            if (position <= -1.0F || position >= 1.0F) {
                page.setAlpha(0.0F);
            } else if (position == 0.0F) {
                page.setAlpha(1.0F);
            } else {
                page.setAlpha(1.0F - Math.abs(position));
            }
        });
        guideViewModel.getCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // A count of 5 or more ends the quiz whatever the array length; below that the
                // count is the zero-based page index, so count 2 shows the third question.
                if (count != null && count >= 5) {
                    finishWithSleepType();
                    return;
                }
                pager.setCurrentItem(count);
            }
        });

        // The sleepy flag is the early exit, reached from the menu item or from the discard choice
        // in the back dialog.
        guideViewModel.getSleepy().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sleepy) {
                if (sleepy != null && sleepy) {
                    finishWithSleepType();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_guide, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sleepy) {
            guideViewModel.markSleepy();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Discarding is handled exactly like the sleepy shortcut, so the user still passes through
     * finishWithSleepType with whatever type the view model holds.
     */
    private void discardSleepTest(DialogInterface dialog, int which) {
        guideViewModel.markSleepy();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super here; "继续" only dismisses, and "放弃" exits through the sleepy
        // observer.
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Ambiance_AlertDialog)
                .setMessage("放弃本次睡眠类型测试吗？")
                .setNegativeButton("放弃", (dialog, which) -> {
                    discardSleepTest(dialog, which);
                })
                .setPositiveButton("继续", null)
                .show();
    }

    /**
     * Converts the pager's zero-based position to the indicator's 1-based page.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (pageListener != null) {
                pageListener.setCurrentPage(position + 1);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        pager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    public void onClickYes(View view) {
        guideViewModel.recordSnooze(true);
    }

    public void onClickNo(View view) {
        guideViewModel.recordSnooze(false);
    }

    /**
     * The sleep type is stored before the picker starts, because AlarmTimePickerActivity reads it
     * from the store in its onCreate; the picker is started with its entry animation.
     */
    public void finishWithSleepType() {
        com.socks.library.KLog.d("sleep type: " + guideViewModel.getSleepType());
        AmbianceSettingsStore.getInstance().setSleepType(guideViewModel.getSleepType());
        AmbianceSettingsStore.getInstance().setReminderEnabled(true);
        AlarmTimePickerActivity.start(this, true);
        finish();
    }

    @Override
    public void finish() {
        // Every exit path, including the one after finishWithSleepType, gets the slide-out
        // animation.
        super.finish();
        overridePendingTransition(R.anim.activity_bottom_silence, R.anim.activity_bottom_out);
    }

    /**
     * Creates one fragment per question string; pager positions index the array directly.
     */
    public static class QuestionPagerAdapter extends FragmentStateAdapter {

        public String[] questions = null;

        public QuestionPagerAdapter(FragmentActivity fragmentActivity, String[] questions) {
            super(fragmentActivity);
            this.questions = questions;
        }

        @Override
        public Fragment createFragment(int position) {
            return QuestionFragment.newInstance(questions[position]);
        }

        @Override
        public int getItemCount() {
            return questions == null ? 0 : questions.length;
        }
    }

    /**
     * Lets the activity drive the indicator without knowing its adapter type; page numbers passed
     * in are 1-based.
     */
    public interface PageControl {
        void setPageCount(int pages);

        void setCurrentPage(int current);
    }
}
