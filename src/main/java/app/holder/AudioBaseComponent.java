/*
 * Requests a dashboard refresh from the shared DashboardStore, passing false, when constructed and
 * whenever onVipStateChanged runs after the superclass handling.
 */
package app.holder;

import app.core.VipStateViewModel;
import app.state.DashboardStore;

public class AudioBaseComponent extends VipStateViewModel {
    public AudioBaseComponent() {
        DashboardStore.getInstance().refreshDashboard(false);
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        DashboardStore.getInstance().refreshDashboard(false);
    }
}
