/*
 * Shows a scrollable mood calendar, one month per page, with a daily reminder switch. The view
 * model loads month data when a month scrolls into view or scrolling stops. Its moods map then
 * triggers a refresh of each listed date, whose cell DayBinder rebinds and fills in off the main
 * thread. The start intent's animation flag, kept in playEnterAnimation, lets today's newly
 * recorded mood appear once through AnimatedTipPopup. Tapping a cell opens the check-in screen for
 * today's unchecked day, or the note screen for a day that has a note.
 */
package cn.seltador.ease.ui.mood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mood.ui.MoodCalendarViewModel;
import app.state.AmbianceSettingsStore;
import app.state.MoodCalendar;
import app.util.DensityUtils;

import cn.seltador.ease.BaseActivity;

import com.kizitonwose.calendarview.CalendarView;
import cn.seltador.ease.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

public class MoodActivity extends BaseActivity {

    public MoodCalendarViewModel moodViewModel;
    public CalendarView calendarView;
    public SwitchCompat reminderSwitch;

    /**
     * The animation flag travels as the with_mood_animation extra and is read back by
     * handleIntent; the new-task flag lets a caller start this screen from a context that is not
     * an activity.
     */
    public static void start(Context context, boolean withAnimation) {
        Intent intent = new Intent(context, MoodActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("with_mood_animation", withAnimation);
        context.startActivity(intent);
    }

    /**
     * Month scroll callback from the calendar: it asks the view model to load the month that came
     * into view and returns null as the Kotlin Unit result.
     */
    private Unit loadMonth(CalendarMonth calendarMonth) {
        com.socks.library.KLog.d("calendar load for: " + calendarMonth.getYearMonth());
        if (calendarMonth != null) {
            moodViewModel.loadMonth(calendarMonth.getYearMonth());
        }
        return null;
    }

    private void scrollToDate(@NonNull LocalDate date) {
        calendarView.scrollToDate(date);
    }

    /**
     * The cell of every date in the map is refreshed in turn, without scrolling the calendar.
     * An empty map refreshes nothing.
     */
    private void scrollToDates(@NonNull HashMap<LocalDate, ?> moods) {
        com.socks.library.KLog.d("motion changed");
        // Each key of the moods map is a date; notifyDateChanged rebinds that cell through
        // DayBinder, which reloads its mood.
        moods.keySet().iterator().forEachRemaining(date -> {
            calendarView.notifyDateChanged(date);
        });
    }

    public final void openCheckIn() {
        CheckInActivity.start(this, false, true);
    }

    /**
     * Set from the start or new intent and cleared by ApplyMoodRunnable after the popup plays, so
     * the animation shows at most once per intent.
     */
    public boolean playEnterAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset before the intent is read, so a missing intent means no animation.
        playEnterAnimation = false;
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }
        // Must be computed before configureCalendar, which uses it for the month padding and the
        // cell size.
        horizontalPadding = DensityUtils.dpToPx(this, 19.0F);

        moodViewModel = new ViewModelProvider(this).get(MoodCalendarViewModel.class);

        reminderSwitch = findViewById(R.id.switch_note_reminder);
        calendarView = findViewById(R.id.calendar_view);
        // The view with id progress serves as the ScrollListener that receives the visible month
        // range on every scroll.
        scrollListener = findViewById(R.id.progress);
        configureCalendar(calendarView);

        calendarView.setMonthScrollListener(this::loadMonth);

        calendarView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, both the first and the last visible months are loaded,
                // so a position that leaves two months partly in view has data for both.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    CalendarMonth firstMonth = calendarView.findFirstVisibleMonth();
                    CalendarMonth lastMonth = calendarView.findLastVisibleMonth();

                    if (firstMonth != null) {
                        com.socks.library.KLog.d("calendar load for first: " + firstMonth.getYearMonth());
                        moodViewModel.loadMonth(firstMonth.getYearMonth());
                    }

                    if (lastMonth != null) {
                        com.socks.library.KLog.d("calendar load for last: " + lastMonth.getYearMonth());
                        moodViewModel.loadMonth(lastMonth.getYearMonth());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm == null) {
                    return;
                }

                // Adapter positions of the visible months; getViewX gives 0 for a position with no
                // laid-out view, e.g. -1 when nothing is visible.
                int first = lm.findFirstVisibleItemPosition();
                int last = lm.findLastVisibleItemPosition();

                int firstViewX = getViewX(lm, first);
                int lastViewX = getViewX(lm, last);

                com.socks.library.KLog.d("calendar scroll", firstViewX, lastViewX);

                if (scrollListener != null) {
                    scrollListener.onMonthCountChanged(calendarView.getAdapter().getItemCount());
                    // X positions are reported relative to the month padding, e.g. a first month
                    // at x 57 with 57 px padding reports 0.
                    scrollListener.onVisibleRangeChanged(first, last, firstViewX - horizontalPadding, lastViewX - horizontalPadding);
                }
                super.onScrolled(recyclerView, dx, dy);
            }

            public int getViewX(LinearLayoutManager lm, int position) {
                View view = lm.findViewByPosition(position);
                if (view != null) {
                    return (int) view.getX();
                }
                return 0;
            }
        });

        moodViewModel.getMoodsLiveData().observe(this, this::scrollToDates);

        // Rebuilding the menu reruns onPrepareOptionsMenu, which hides the menu once today's mood
        // is checked.
        moodViewModel.getMoodChecked().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                MoodActivity.this.invalidateOptionsMenu();
            }
        });

        AmbianceSettingsStore.getInstance().getClockInNotificationLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean clockInNotification) {
                if (clockInNotification == null) {
                    return;
                }
                // The switch follows the stored setting; a null value leaves it as it is, and a
                // matching value is not set again.
                if (reminderSwitch.isChecked() != clockInNotification) {
                    reminderSwitch.setChecked(clockInNotification);
                }
            }
        });

        // Turning the reminder off asks for confirmation once; the dialog's own choices are applied directly
        final boolean[] dialogShown = {false};
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Turning the switch on, or any change while the dialog is open, is written
                // straight to the store.
                if (dialogShown[0] || checked) {
                    AmbianceSettingsStore.getInstance().setClockInNotification(checked);
                    return;
                }

                // Before asking, the store is set back to on, so the reminder stays enabled unless
                // the negative button is chosen; cancelling or choosing the positive button also
                // writes on.
                AmbianceSettingsStore.getInstance().setClockInNotification(true);

                new com.google.android.material.dialog.MaterialAlertDialogBuilder(MoodActivity.this, R.style.Ease_AlertDialog_Confirm)
                        .setMessage("确认关闭每日心情打卡提醒吗？")
                        .setNegativeButton("关闭提醒", (dialogInterface, i) -> {
                            AmbianceSettingsStore.getInstance().setClockInNotification(false);
                        })
                        .setPositiveButton("继续提醒", (dialogInterface, i) -> {
                            AmbianceSettingsStore.getInstance().setClockInNotification(true);
                        })
                        .setOnCancelListener(dialogInterface -> {
                            AmbianceSettingsStore.getInstance().setClockInNotification(true);
                        }).setOnDismissListener(dialogInterface -> {
                            // Cleared on dismiss so the next attempt to turn the reminder off asks
                            // again.
                            dialogShown[0] = false;
                        }).show();

                // Set after show() so the dialog counts as open for any later switch change until
                // it is dismissed.
                dialogShown[0] = true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mood, menu);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_diary) {
            openCheckIn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from showing once today's mood exists, which hides the
        // check-in action.
        if (moodViewModel.isMoodChecked()) {
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moods and today's check-in state are reloaded on every return to the screen; the results
        // arrive through the observers set up in onCreate.
        moodViewModel.refreshMoods();
        moodViewModel.checkMoodExists(false);
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            playEnterAnimation = intent.getBooleanExtra("with_mood_animation", false);
        }
    }

    public static class DayViewHolder extends com.kizitonwose.calendarview.ui.ViewContainer {

        public View dayContainer;
        public TextView dayText;
        public ImageView moodIcon;
        /**
         * Set on each bind and read by the click handler; while it is null before the first bind,
         * clicks are ignored.
         */
        public CalendarDay day;
        /**
         * Icon resource last applied to this cell; the click handler compares it with the check-in
         * icon.
         */
        public int moodType;
        public View noteIndicator;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.dayContainer = itemView;
            dayText = itemView.findViewById(R.id.text_day);
            moodIcon = itemView.findViewById(R.id.icon);
            noteIndicator = itemView.findViewById(R.id.has_note_indicator);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (day != null) {
                        com.socks.library.KLog.d("click: " + day.toString());
                        boolean today = day.getDate().isEqual(LocalDate.now());
                        // A visible note indicator marks a day that has a mood and a non-empty
                        // note.
                        boolean available = !(noteIndicator.getVisibility() != View.VISIBLE);

                        // today's cell with the check-in icon opens the check-in screen
                        if (today && moodType == R.mipmap.ic_mood_check_in) {
                            CheckInActivity.start(itemView.getContext(), true, false);
                        } else if (available) {
                            com.socks.library.KLog.d("click to note viewer: " + day.toString());
                            NoteActivity.start(itemView.getContext(), day.getDate());
                        }
                    }
                }
            });
        }

    }

    public static class MonthHeaderHolder extends com.kizitonwose.calendarview.ui.ViewContainer {
        public TextView monthTitle;
        public MonthHeaderHolder(View view) {
            super(view);
            this.monthTitle = view.findViewById(R.id.month_title);
        }
    }

    public static class MonthFooterHolder extends com.kizitonwose.calendarview.ui.ViewContainer {
        public MonthFooterHolder(View calendarDayText) {
            super(calendarDayText);
        }
    }

    /**
     * Field initializers run at construction, so these binders exist before onCreate calls
     * configureCalendar.
     */
    public com.kizitonwose.calendarview.ui.DayBinder<DayViewHolder> dayBinder = new DayBinder(this);
    public final MonthHeaderFooterBinder<MonthHeaderHolder> monthHeaderBinder = new MonthHeaderFooterBinder<MonthHeaderHolder>() {
        // Formats the title as the short month name and four-digit year in the default locale.
        final DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MMM yyyy");

        @Override
        public void bind(@NonNull MonthHeaderHolder container, CalendarMonth month) {
            container.monthTitle.setText(monthFormatter.format(month.getYearMonth()));
        }

        @Override
        public MonthHeaderHolder create(@NonNull View view) {
            return new MonthHeaderHolder(view);
        }
    };

    /**
     * Footer views are created but given no content for any month.
     */
    public final MonthHeaderFooterBinder<MonthFooterHolder> monthFooterBinder = new MonthHeaderFooterBinder<MonthFooterHolder>() {
        @Override
        public void bind(@NonNull MonthFooterHolder container, CalendarMonth month) {

        }

        @Override
        public MonthFooterHolder create(@NonNull View view) {
            return new MonthFooterHolder(view);
        }

    };

    public int horizontalPadding;

    public void configureCalendar(CalendarView calendarView) {
        calendarView.setDayBinder(dayBinder);
        calendarView.setMonthHeaderBinder(monthHeaderBinder);
        calendarView.setMonthFooterBinder(monthFooterBinder);

        calendarView.setHasBoundaries(true);
        calendarView.setMonthPadding(horizontalPadding, 0, horizontalPadding, 0);

        // Seven equal columns share the width left after both paddings, and the height is the
        // smaller of 67 dp and a 46:67 width-to-height ratio. E.g. a 1080 px screen at density 3
        // with 57 px padding gives (1080 - 114) / 7 = 138 px wide and min(201, 67 * 138 / 46 =
        // 201) = 201 px tall.
        int size = (int) ((DensityUtils.getScreenSize(this).x - horizontalPadding * 2) / 7.0F);
        int height = (int) Math.min(DensityUtils.dpToPx(this, 67.0F), 67 * size / 46.0F);
        calendarView.setDaySize(new com.kizitonwose.calendarview.utils.Size(size, height));

        YearMonth currentYearMonth = YearMonth.now();

        // Months run from MoodCalendar's default month to the current month, and weeks start on
        // the locale's first day.
        calendarView.setup(
                MoodCalendar.getInstance().defaultMonth,
                currentYearMonth,
                WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()
        );

        // Opens on the current month, the last one in the range.
        calendarView.scrollToMonth(currentYearMonth);
    }

    public void showAnimatedTip(View anchor, View target, int iconRes, Runnable endAction) {
        PopupWindow tip = new AnimatedTipPopup(this, iconRes, endAction);

        // Centres the popup over the anchor cell; e.g. a 120 px wide popup over a 138 px cell
        // gives xOff = -60 + 69 = 9. showAsDropDown places the popup below the anchor, so yOff
        // lifts it by half the popup height, half the icon height and a further 10 dp.
        int xOff = - tip.getContentView().getMeasuredWidth() / 2 + anchor.getWidth() / 2;
        int yOff = - tip.getContentView().getMeasuredHeight() / 2 - target.getHeight() / 2 - DensityUtils.dpToPx(this, 10.0F);
        androidx.core.widget.PopupWindowCompat.showAsDropDown(tip, anchor, xOff, yOff, 0);
    }

    public static class AnimatedTipPopup extends PopupWindow {

        public AnimatedTipPopup(@NonNull Context context, int iconRes, @NonNull Runnable endAction) {
            super(context);

            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable and closed by an outside touch, so the popup does not take focus from
            // the calendar.
            setOutsideTouchable(true);
            setFocusable(false);

            setAnimationStyle(R.style.Mood_TipPopup);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View content = LayoutInflater.from(context).inflate(R.layout.popup_mood_tip, null, false);
            // Measuring with unspecified size before the popup is shown gives the content its
            // natural width and height, which showAnimatedTip needs for its offsets.
            content.measure(0, 0);

            setContentView(content);

            ImageView icon = content.findViewById(R.id.icon);
            icon.setImageResource(iconRes);
            // After a 100 ms delay the icon animates to full scale and opacity over 300 ms; at the
            // end the caller's action runs before the popup is dismissed.
            icon.animate().scaleY(1.0F).scaleX(1.0F).setDuration(300).alpha(1.0F).withEndAction(new Runnable() {
                @Override
                public void run() {
                    endAction.run();
                    dismiss();
                }
            }).setStartDelay(100).start();
        }
    }

    /**
     * Lets a runnable carry the object it was created for; DayBinder tags each LoadMoodRunnable
     * with its day.
     */
    public abstract static class TaggedRunnable implements Runnable {
        public Object tag;
        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * Receives the visible month range and the total month count on every calendar scroll.
     */
    public interface ScrollListener {
        void onVisibleRangeChanged(int first, int last, int firstX, int lastX);
        void onMonthCountChanged(int count);
    }

    public ScrollListener scrollListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mood;
    }

}
