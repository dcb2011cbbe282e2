/*
 * Bottom sheet that lists sleep timer choices from a string array and drives SleepTimer when one
 * is tapped. Two SleepTimer LiveData values feed the adapter: the sleep state picks the
 * highlighted row, and the remaining countdown becomes a subtitle. While the sheet is resumed, a
 * Handler loop redraws the whole list each second. The handler is created in onCreateView, so that
 * must run before onResume. A tap records and logs the choice, sets the remaining time, starts or
 * stops the timer, then closes the sheet.
 */
package cn.seltador.ease.ui.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.http.worker.SendLogWorker;

import cn.seltador.ease.R;

import androidx.lifecycle.Observer;

import app.state.RestrictManager;
import app.state.SleepTimer;
import app.share2.OptionListAdapter;
import app.util.MusicServiceUtils2;

public class CountDownSheetFragment extends BaseBottomSheetDialogFragment implements OptionListAdapter.OnOptionClickListener {
    public OptionListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // RestrictManager picks the layout; both layouts are expected to hold views with the ids
        // title and options, since both are looked up below.
        int layoutId = RestrictManager.getInstance().useNewCountDownLayout() ?
                R.layout.dialog_count_down_new : R.layout.dialog_count_down;
        View view = getLayoutInflater().inflate(layoutId, null);
        View titleView = view.findViewById(R.id.title);
        RecyclerView recyclerView = view.findViewById(cn.seltador.ease.R.id.options);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        String[] options = getResources().getStringArray(R.array.count_down_items);
        adapter = new OptionListAdapter(options, this);
        recyclerView.setAdapter(adapter);
        SleepTimer.getInstance().getSleepState().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                // A null state is treated as 0, the first row, and the long is cast to an int row
                // index.
                long mode = aLong == null ? 0L : aLong.longValue();
                adapter.setSelectedIndex((int) mode);

            }
        });
        SleepTimer.getInstance().getCountdown().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                if (aLong != null) {
                    // The subtitle is the prefix 倒计时 followed by the countdown value as formatted
                    // by MusicServiceUtils2.formatDurationCompact.
                    String title = "倒计时" + MusicServiceUtils2.formatDurationCompact(getActivity(), aLong);
                    adapter.setSubtitle(title);
                } else {
                    // With no countdown value, the subtitle is cleared to an empty string rather
                    // than left stale.
                    adapter.setSubtitle("");
                }
            }
        });

        if (RestrictManager.getInstance().isCountDownTitle()) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // tickRunnable reposts itself every 1000 ms. removeCallbacks in onPause is the only thing here
        // that stops it. Posting in onResume again without that removal would run two loops at once.
        handler = new Handler();
        return view;
    }

    /**
     * Created in onCreateView, so onResume, onPause and tickRunnable all depend on the view having
     * been built.
     */
    public Handler handler;

    @Override
    public void onPause() {
        handler.removeCallbacks(tickRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(tickRunnable, 1000);
    }

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebinds every row so the countdown subtitle keeps pace with the timer.
            adapter.notifyDataSetChanged();
            handler.postDelayed(tickRunnable, 1000);
        }
    };

    @Override
    public void onOptionClick(int index) {
        // Index 0 is neither recorded nor logged; every higher index is.
        if (index > 0) {
            RestrictManager.getInstance().recordCountDown();
            SendLogWorker.sendLog("countDownStatus", "action=click, index=" + index);
        }

        // Receives the raw row index on every tap, including 0, before the timer is started or
        // stopped.
        SleepTimer.getInstance().setRemainingTime(index);
        // With the auto flag on, the index equal to adapter.getItemCount() - 1 stops the timer instead of
        // starting a countdown.
        if (RestrictManager.getInstance().isCountDownAuto() && index == adapter.getItemCount() - 1) {
            SleepTimer.getInstance().stopTimer();
        } else {
            // Indices 0 and 1 stop the timer; a higher index passes (index - 1) * 10 * 60, so
            // index 3 gives 2 * 600 = 1200 and each further row adds 600.
            if (index <= 1) {
                SleepTimer.getInstance().stopTimer();
            } else {
                SleepTimer.getInstance().startCountdown((index - 1) * 10 * 60);
            }
        }
        // The sheet closes after any choice, including a stop.
        dismiss();
    }
}
