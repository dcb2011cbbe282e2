/*
 * Fills a home dashboard card from the shared DashboardStore. It observes the store's LiveData for
 * the view's lifetime and writes time and practice counts into text views. When no dashboard is
 * available, the counts and the minute field are reset to "0".
 */
package cn.seltador.ease.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Dashboard;

import app.state.DashboardStore;
import app.holder.AudioBaseComponent;

public class HomeDashBoardFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AudioBaseComponent audioBaseComponent = new ViewModelProvider(this).get(AudioBaseComponent.class);
        View view = inflater.inflate(R.layout.layout_home_dashboard, container, false);
        TextView hourTextView = view.findViewById(R.id.timeHour);
        View hourTextSeparator = view.findViewById(R.id.timeHourSeparator);
        TextView minuteTextView = view.findViewById(R.id.timeMinute);
        view.findViewById(R.id.timeSecond);
        TextView betterSleepCountTv = view.findViewById(R.id.tv_better_sleep_count);
        TextView relaxCountTv = view.findViewById(R.id.tv_relax_count);
        TextView continueDayTv = view.findViewById(R.id.tv_clock_count_up);
        DashboardStore.getInstance().getDashboard().observe(getViewLifecycleOwner(), new Observer<Dashboard>() {
            @Override
            public void onChanged(Dashboard dashboard) {
                // A null dashboard zeroes the counts and minutes but leaves the hour text and its
                // visibility from the previous emission.
                if (dashboard == null) {
                    betterSleepCountTv.setText("0");
                    relaxCountTv.setText("0");
                    continueDayTv.setText("0");
                    minuteTextView.setText("0");
                    return;
                }
                minuteTextView.setText(dashboard.getMinuteText());
                hourTextView.setText(dashboard.getHourText());
                // The hour field and its separator are shown only when the hour text is non-empty.
                // For example, an empty hour string hides both, leaving only the minutes.
                hourTextView.setVisibility(TextUtils.isEmpty(hourTextView.getText()) ? View.GONE : View.VISIBLE);
                hourTextSeparator.setVisibility(hourTextView.getVisibility());
                // Concatenating with an empty string sets the count as text, so a numeric value is
                // never read as a string resource id.
                betterSleepCountTv.setText("" + dashboard.getSafeBetterSleepPracticeCount());
                relaxCountTv.setText("" + dashboard.getSafeRelaxPracticeCount());
                continueDayTv.setText("" + dashboard.getSafeContinuePracticeDay());
            }
        });
        return view;
    }
}
