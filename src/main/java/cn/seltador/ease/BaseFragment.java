/*
 * Plain fragment base that reports page start in onStart and page end in onStop to analytics,
 * keyed by the runtime subclass's simple name.
 */
package cn.seltador.ease;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsHelper;

public class BaseFragment extends Fragment {
    @Override
    public void onStart() {
        super.onStart();
        logPageStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        logPageEnd();
    }

    public void logPageStart() {
        AnalyticsHelper.onPageStart(this.getClass().getSimpleName());
    }

    public void logPageEnd() {
        AnalyticsHelper.onPageEnd(this.getClass().getSimpleName());
    }
}
