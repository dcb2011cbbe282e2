/*
 * Holds state for the main screen: which bottom tab is current, one LiveData flag per tab, and
 * upgrade info from a check started when the ViewModel is created. onTabSelected turns each
 * navigation change into tab flags, and checkUpgrade publishes upgrade info only when the response
 * reports success.
 */
package app.core;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.UpgradeInfo;
import cn.seltador.ease.ui.home.HomeFragment;
import cn.seltador.ease.ui.relax.RelaxFragment;
import cn.seltador.ease.ui.sleep.SleepFragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator;

import app.network.ApiClient;
import app.util.SingleEventLiveData;

import io.reactivex.internal.functions.Functions;

public class MainViewModel extends ViewModel {

    /**
     * Starts at 0, which no generated resource id equals, so the first fragment destination
     * selected publishes tab flags.
     */
    public int currentTab = 0;
    public MutableLiveData<Boolean> homeTab = new SingleEventLiveData<>();
    public MutableLiveData<Boolean> sleepTab = new SingleEventLiveData<>();
    public MutableLiveData<Boolean> relaxTab = new SingleEventLiveData<>();
    public MutableLiveData<UpgradeInfo> upgradeInfo = new SingleEventLiveData<>();

    public MainViewModel() {
        checkUpgrade();
    }

    /**
     * Failed responses leave upgradeInfo untouched; LiveData.setValue must run on the main thread.
     */
    private void handleUpgrade(Response response) throws Exception {
        if (response.isSuccess()) {
            upgradeInfo.setValue((UpgradeInfo) response.data);
        }
    }

    public void checkUpgrade() {
        // The empty error consumer discards failures, so RxJava does not pass them on as an
        // unhandled error.
        ApiClient.getInstance(1).checkUpgrade()
                .subscribe(response -> handleUpgrade(response), Functions.emptyConsumer());
    }

    public MutableLiveData<Boolean> getHomeTab() {
        return homeTab;
    }

    public MutableLiveData<Boolean> getRelaxTab() {
        return relaxTab;
    }

    public MutableLiveData<Boolean> getSleepTab() {
        return sleepTab;
    }

    public MutableLiveData<UpgradeInfo> getUpgradeInfo() {
        return upgradeInfo;
    }

    public void onTabSelected(int id, NavDestination destination) throws ClassNotFoundException {
        if (destination instanceof FragmentNavigator.Destination) {
            Class<?> cls = Class.forName(((FragmentNavigator.Destination) destination).getClassName());
            // On a change of tab all three flags are first set false, then the selected tab's flag
            // is set true only if the destination's class is the expected fragment; moving from
            // home to sleep with SleepFragment posts false to all three, then true to sleepTab.
            if (currentTab != id) {
                homeTab.setValue(false);
                sleepTab.setValue(false);
                relaxTab.setValue(false);
                switch (id) {
                    case R.id.navigation_home:
                        homeTab.setValue(HomeFragment.class.equals(cls));
                        break;
                    case R.id.navigation_sleep:
                        sleepTab.setValue(SleepFragment.class.equals(cls));
                        break;
                    case R.id.navigation_relax:
                        relaxTab.setValue(RelaxFragment.class.equals(cls));
                        break;
                }
            }
            currentTab = id;
        }
    }

}
