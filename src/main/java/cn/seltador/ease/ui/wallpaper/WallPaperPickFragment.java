/*
 * Shows the ambiances of a fragment-scoped WallPaperViewModel in a horizontal list and keeps the
 * marked item in step with the stored ambiance setting. Each setting change writes its id into the
 * model. Each new selected id then marks that item in the adapter and smooth-scrolls it to the
 * middle. A pick is logged and looked up, then either sends the user to the VIP center or opens
 * its endless preview. Night state is refreshed on every resume.
 */
package cn.seltador.ease.ui.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.ambiance.preload.AmbianceAdapter;
import app.ambiance.preload.PreloadAmbianceAdapter;
import app.ambiance.preload.WallPaperViewModel;
import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.state.UserSession;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.preview.PreviewActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

/**
 * The wallpaper picker: the ambiances of WallPaperViewModel in a horizontal strip, the stored one
 * marked. A pick opens its endless preview, where it can be applied; VIP scenes go through the
 * same VIP gates as the player's scene sheet.
 */
public class WallPaperPickFragment extends BaseFragment implements AmbianceAdapter.OnAmbianceClickListener {
    public WallPaperViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wall_paper_pick, container, false);
        viewModel = new ViewModelProvider(this).get(WallPaperViewModel.class);
        RecyclerView recyclerView = view.findViewById(R.id.options);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        AmbianceAdapter adapter = new PreloadAmbianceAdapter(this);
        recyclerView.setAdapter(adapter);

        viewModel.getAmbiances().observe(getViewLifecycleOwner(), adapter::setItems);
        // A null id keeps the current mark. Otherwise the adapter marks the new id, and the list
        // scrolls to the position the adapter reports for it.
        viewModel.getSelectedAmbianceId().observe(getViewLifecycleOwner(), id -> {
            if (id == null) return;
            adapter.setSelectedId(id);
            RecyclerView.SmoothScroller scroller = new CenteringScroller(recyclerView.getContext());
            scroller.setTargetPosition(adapter.getSelectedPosition());
            manager.startSmoothScroll(scroller);
        });
        // The stored setting drives the selection: its ambiance id is written into the model,
        // which fires the observer above.
        AmbianceSettingsStore.getInstance().getSettingLiveData().observe(getViewLifecycleOwner(), setting -> {
            if (setting != null) viewModel.getSelectedAmbianceId().setValue(setting.getAmbianceId());
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.refreshNightState();
    }

    @Override
    public void onAmbianceClick(int id) {
        SendLogWorker.sendLog("sceneStatus", "action=pick, id=" + id);
        Ambiance item = viewModel.findAmbiance(id);
        // An id the model does not know ends the pick after the log line.
        if (item == null) return;
        // This gate runs first. When isVipNotPay and canUseSpendFeature both hold for a VIP scene,
        // the VIP center opens with source "scene_limit_" plus the id; otherwise the next check
        // runs.
        if (item.isVip() && UserSession.getInstance().isVipNotPay()
                && RestrictManager.getInstance().canUseSpendFeature()) {
            VipCenterActivity.startFrom(getContext(), true, "scene_limit_" + item.id);
            return;
        }
        // A VIP scene for a user who is not VIP opens the VIP center with source "scene_" plus the
        // id, for example scene_12. Only scenes that pass both checks reach the preview.
        if (item.isVip() && !UserSession.getInstance().isVip()) {
            VipCenterActivity.startFrom(getContext(), true, "scene_" + item.id);
            return;
        }
        PreviewActivity.startEndless(getContext(), item);
    }

    /**
     * Scrolls its target to the middle of the list instead of just into view.
     */
    public static class CenteringScroller extends LinearSmoothScroller {
        public CenteringScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The result moves the view's centre onto the box's centre; snapPreference is ignored.
            // For example, a box of 0–1000 and a view at 100–300 give 500 − 200 = 300, so the view
            // shifts 300 pixels forward.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel: 100 / densityDpi, for example about 0.23 at 440 dpi. That is
            // four times slower than LinearSmoothScroller's default of 25 per inch.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
