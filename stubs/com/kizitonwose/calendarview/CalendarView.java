/*
 * Stand-in for kizitonwose CalendarView 1.x (not served by Maven Central): a RecyclerView with one
 * item per month between the months given to setup(). Each month shows its header, its weeks and
 * its footer, inflated from the layouts named by the cv_dayViewResource, cv_monthHeaderResource
 * and cv_monthFooterResource attributes; days of the neighbouring months fill the first and last
 * rows (each month keeps its boundaries, the only mode the app uses). cv_orientation
 * (0 horizontal, 1 vertical) and cv_scrollMode (0 continuous, 1 paged) choose the scrolling. The
 * month scroll listener hears the first visible month each time scrolling settles on another one.
 */
package com.kizitonwose.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;
import com.kizitonwose.calendarview.utils.Size;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CalendarView extends RecyclerView {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final int MAX_WEEKS = 6;

    private final int dayViewResource;
    private final int monthHeaderResource;
    private final int monthFooterResource;
    private final List<CalendarMonth> months = new ArrayList<>();
    private DayBinder<?> dayBinder;
    private MonthHeaderFooterBinder<?> monthHeaderBinder;
    private MonthHeaderFooterBinder<?> monthFooterBinder;
    private Function1<? super CalendarMonth, Unit> monthScrollListener;
    private boolean hasBoundaries = true;
    private Size daySize;
    private int monthPaddingStart, monthPaddingTop, monthPaddingEnd, monthPaddingBottom;
    private CalendarMonth lastNotifiedMonth;

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dayViewResource = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "cv_dayViewResource", 0);
        monthHeaderResource = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "cv_monthHeaderResource", 0);
        monthFooterResource = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "cv_monthFooterResource", 0);
        int orientation = attrs == null ? 1 : attrs.getAttributeIntValue(APP_NS, "cv_orientation", 1);
        boolean paged = attrs != null && attrs.getAttributeIntValue(APP_NS, "cv_scrollMode", 0) == 1;
        setLayoutManager(new LinearLayoutManager(context,
                orientation == 0 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        if (paged) {
            new PagerSnapHelper().attachToRecyclerView(this);
        }
        setAdapter(new MonthAdapter());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    notifyMonthScrollListener();
                }
            }
        });
    }

    public void setDayBinder(DayBinder<?> dayBinder) {
        this.dayBinder = dayBinder;
        refresh();
    }

    public void setMonthHeaderBinder(MonthHeaderFooterBinder<?> binder) {
        this.monthHeaderBinder = binder;
        refresh();
    }

    public void setMonthFooterBinder(MonthHeaderFooterBinder<?> binder) {
        this.monthFooterBinder = binder;
        refresh();
    }

    public void setMonthScrollListener(Function1<? super CalendarMonth, Unit> listener) {
        this.monthScrollListener = listener;
    }

    public void setHasBoundaries(boolean hasBoundaries) {
        // The flag is only stored and returned; CalendarMonth always builds each month with its
        // own boundaries. In the library, false lays the weeks out continuously across months
        // instead.
        this.hasBoundaries = hasBoundaries;
        refresh();
    }

    public boolean getHasBoundaries() {
        return hasBoundaries;
    }

    public void setDaySize(Size daySize) {
        this.daySize = daySize;
        refresh();
    }

    public void setMonthPadding(int start, int top, int end, int bottom) {
        monthPaddingStart = start;
        monthPaddingTop = top;
        monthPaddingEnd = end;
        monthPaddingBottom = bottom;
        refresh();
    }

    /** Shows every month from startMonth to endMonth, weeks starting on firstDayOfWeek. */
    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        months.clear();
        for (YearMonth m = startMonth; !m.isAfter(endMonth); m = m.plusMonths(1)) {
            months.add(new CalendarMonth(m, firstDayOfWeek));
        }
        lastNotifiedMonth = null;
        refresh();
        post(this::notifyMonthScrollListener);
    }

    public void scrollToMonth(YearMonth month) {
        int index = indexOf(month);
        if (index >= 0) {
            scrollToPosition(index);
            post(this::notifyMonthScrollListener);
        }
    }

    public void scrollToDate(LocalDate date) {
        scrollToMonth(YearMonth.from(date));
    }

    /** Binds the month that holds date again, so that its day cells show the binder's state. */
    public void notifyDateChanged(LocalDate date) {
        int index = indexOf(YearMonth.from(date));
        // This rebinds the whole month item, its header and footer included, where the library
        // rebinds just the cell of that day.
        if (index >= 0 && getAdapter() != null) getAdapter().notifyItemChanged(index);
    }

    public CalendarMonth findFirstVisibleMonth() {
        return monthAt(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
    }

    public CalendarMonth findLastVisibleMonth() {
        return monthAt(((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition());
    }

    private int indexOf(YearMonth month) {
        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).getYearMonth().equals(month)) return i;
        }
        return -1;
    }

    private CalendarMonth monthAt(int position) {
        return position >= 0 && position < months.size() ? months.get(position) : null;
    }

    private void refresh() {
        Adapter<?> adapter = getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void notifyMonthScrollListener() {
        CalendarMonth month = findFirstVisibleMonth();
        if (month != null && !month.equals(lastNotifiedMonth)) {
            lastNotifiedMonth = month;
            if (monthScrollListener != null) monthScrollListener.invoke(month);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private final class MonthAdapter extends Adapter<MonthHolder> {
        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout monthView = new LinearLayout(parent.getContext());
            monthView.setOrientation(LinearLayout.VERTICAL);
            monthView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new MonthHolder(monthView);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            CalendarMonth month = months.get(position);
            holder.monthView.setPaddingRelative(monthPaddingStart, monthPaddingTop, monthPaddingEnd, monthPaddingBottom);
            if (holder.header == null && monthHeaderResource != 0 && monthHeaderBinder != null) {
                View view = inflate(holder.monthView, monthHeaderResource);
                holder.monthView.addView(view, 0);
                holder.header = monthHeaderBinder.create(view);
            }
            if (holder.header != null) ((MonthHeaderFooterBinder) monthHeaderBinder).bind(holder.header, month);

            if (holder.weeks.isEmpty() && dayViewResource != 0 && dayBinder != null) {
                for (int w = 0; w < MAX_WEEKS; w++) {
                    LinearLayout row = new LinearLayout(holder.monthView.getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    List<ViewContainer> days = new ArrayList<>(7);
                    for (int d = 0; d < 7; d++) {
                        View view = inflate(row, dayViewResource);
                        row.addView(view);
                        days.add(dayBinder.create(view));
                    }
                    holder.monthView.addView(row, holder.header == null ? w : w + 1);
                    holder.rows.add(row);
                    holder.weeks.add(days);
                }
            }
            List<List<CalendarDay>> weeks = month.getWeekDays();
            for (int w = 0; w < holder.weeks.size(); w++) {
                holder.rows.get(w).setVisibility(w < weeks.size() ? View.VISIBLE : View.GONE);
                if (w >= weeks.size()) continue;
                for (int d = 0; d < 7; d++) {
                    ViewContainer container = holder.weeks.get(w).get(d);
                    View view = container.getView();
                    // With no day size set, the cells share the row width equally and take their
                    // own height. The library's default instead makes each cell square, one
                    // seventh of the calendar's width on each side.
                    LinearLayout.LayoutParams lp = daySize != null
                            ? new LinearLayout.LayoutParams(daySize.getWidth(), daySize.getHeight())
                            : new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                    view.setLayoutParams(lp);
                    ((DayBinder) dayBinder).bind(container, weeks.get(w).get(d));
                }
            }

            if (holder.footer == null && monthFooterResource != 0 && monthFooterBinder != null) {
                View view = inflate(holder.monthView, monthFooterResource);
                holder.monthView.addView(view);
                holder.footer = monthFooterBinder.create(view);
            }
            if (holder.footer != null) ((MonthHeaderFooterBinder) monthFooterBinder).bind(holder.footer, month);
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        private View inflate(ViewGroup parent, int layout) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
    }

    private static final class MonthHolder extends ViewHolder {
        final LinearLayout monthView;
        final List<LinearLayout> rows = new ArrayList<>();
        final List<List<ViewContainer>> weeks = new ArrayList<>();
        ViewContainer header;
        ViewContainer footer;

        MonthHolder(LinearLayout monthView) {
            super(monthView);
            this.monthView = monthView;
        }
    }
}
