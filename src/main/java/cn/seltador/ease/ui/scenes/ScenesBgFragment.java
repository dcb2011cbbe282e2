/*
 * Shows a swipeable pager of ambiance pages. Below it sits a horizontal strip of ambiance items
 * that fades out after ten seconds of inactivity, and there is also a one-time tip image. The
 * ambiance list and the stored setting both arrive through LiveData. A list change refills both
 * adapters and moves the pager to the stored ambiance, while a setting change moves it only when
 * the shown page differs. Once a swipe settles, or a page is chosen while the pager is idle,
 * selectPage writes the choice back to the shared view model and AmbianceSettingsStore and
 * restarts the strip's hide timer.
 */
package cn.seltador.ease.ui.scenes;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.Setting;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;

import ambiance.ui.AmbianceAdapter;
import ambiance.ui.AmbianceViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class ScenesBgFragment extends BaseFragment {
    public AmbianceViewModel viewModel;

    public ImageView backgroundImage;
    public RecyclerView recyclerView;
    /**
     * Length in milliseconds of the strip's fade in and fade out.
     */
    public int fadeDuration = 200;
    /**
     * Created with the fragment, so the delayed hide runs on the looper of the thread that built
     * it.
     */
    public final Handler handler = new Handler();
    /**
     * One Runnable instance, so that removeCallbacks in scheduleHide, showRecycler and
     * hideRecycler can cancel a pending hide.
     */
    public Runnable hideRunnable = this::hideRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        // Both lookups use the same owner and class, so viewModel and viewModelHost are one shared
        // instance, the same one ScenesWithPickerFragment sees.
        AmbianceViewModel viewModelHost = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        View view = inflater.inflate(R.layout.fragment_scenes, container, false);
        final ViewPager2 viewPager = view.findViewById(R.id.pager);
        final AmbiancePagerAdapter adapter = new AmbiancePagerAdapter(this);
        // getValue may still be null before the list first loads; getItemCount then reports 0
        // until the observer below supplies a list.
        adapter.setAmbiances(viewModelHost.getAmbiances().getValue());
        viewPager.setAdapter(adapter);

        final AmbianceAdapter ambianceAdapter = new AmbianceAdapter();
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ambianceAdapter);
        // The strip starts visible, so the first showRecycler only restores its alpha.
        recyclerView.setVisibility(View.VISIBLE);

        backgroundImage = view.findViewById(R.id.backgroundImage);
        backgroundImage.setImageResource(R.mipmap.scene_bg_tips);

        // The tip fades in only while the player tip is unseen and isSceneTips() is true; the
        // first drag below marks it seen.
        if (!RestrictManager.getInstance().isScenePlayerTipsShowed() && RestrictManager.getInstance().isSceneTips()) {
            fadeInImage();
        }

        viewModelHost.getAmbiances().observe(getViewLifecycleOwner(), new Observer<List<Ambiance>>() {
            @Override
            public void onChanged(final List<Ambiance> ambiances) {
                adapter.setAmbiances(ambiances);
                adapter.notifyDataSetChanged();
                ambianceAdapter.setAmbiances(ambiances);
                Setting s = AmbianceSettingsStore.getInstance().getSettingLiveData().getValue();
                // With no stored setting or an empty list, id 0 is looked up, and indexOfAmbiance
                // falls back to position 0 when no ambiance has that id. Example: ids [5, 7, 9]
                // with stored id 7 give position 1, and stored id 4 gives position 0.
                int index = s != null && !ambiances.isEmpty() ? s.getAmbianceId() : 0;
                // The jump is made without animation; a page change made here reaches
                // onPageSelected while the pager is idle, so it is treated as not coming from the
                // user.
                viewPager.setCurrentItem(adapter.indexOfAmbiance(index, viewPager.getCurrentItem()), false);
            }
        });
        AmbianceSettingsStore.getInstance().getSettingLiveData().observe(getViewLifecycleOwner(), new Observer<Setting>() {
            @Override
            public void onChanged(final Setting setting) {
                if (setting == null) return;
                // Moves the pager only when the shown page's id differs from the stored one, so a
                // setting that already matches the shown page leaves the pager alone.
                if (adapter.getItemCount() > 0 && !Long.valueOf(setting.getAmbianceId()).equals(adapter.getAmbiance(viewPager.getCurrentItem()).id)) {
                    com.socks.library.KLog.v("setCurrentItem Index: " + setting.getAmbianceId());
                    viewPager.setCurrentItem(adapter.indexOfAmbiance(setting.getAmbianceId(), viewPager.getCurrentItem()), false);
                }
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // State 0 is SCROLL_STATE_IDLE and 1 is SCROLL_STATE_DRAGGING; settling is
                // ignored. Every return to idle counts as a user selection and is logged, even a
                // drag that falls back onto the same page.
                if (state == 0) selectPage(viewPager.getCurrentItem(), true);
                else if (state == 1) {
                    // The first drag logs the tip once, marks it seen, and hides the tip image.
                    if (!RestrictManager.getInstance().isScenePlayerTipsShowed()) {
                        SendLogWorker.sendLog("sceneTipsStatus", "action=swipe, from=player");
                        RestrictManager.getInstance().markScenePlayerTipsShowed();
                    }
                    hideImage();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selections during a drag or settle are skipped here, because the later idle
                // state handles them with fromUser true.
                if (viewPager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) selectPage(position, false);
            }

            // Pushes the page's ambiance id to the view model, stores the ambiance, marks the
            // strip item by page position, and keeps the strip up for another ten seconds.
            public void selectPage(int index, boolean fromUser) {
                viewModel.setSeekPosition(adapter.getAmbianceId(index));
                selectAmbiance(adapter.getAmbiance(index), fromUser);
                ambianceAdapter.setSelectedId(index);
                showAndScheduleHide();
            }
        });

        // Swiping stays enabled here regardless of playback.
        viewPager.setUserInputEnabled(true);
        // Both handlers ignore the emitted value and read the view model's current state;
        // ScenesWithPickerFragment sets flagged false when its pager is back on page 0, which
        // brings this strip back.
        viewModel.getVisible().observe(getViewLifecycleOwner(), flag -> onShowChanged(flag));
        viewModel.getFlagged().observe(getViewLifecycleOwner(), flag -> onHideChanged(flag));

        return view;
    }

    private void onShowChanged(Boolean flag) {
        if (viewModel.isVisible()) showAndScheduleHide();
    }

    private void onHideChanged(Boolean flag) {
        if (!viewModel.isFlagged()) showAndScheduleHide();
    }

    /**
     * Pages are keyed by ambiance id. getItemId and containsItem agree, so after
     * notifyDataSetChanged FragmentStateAdapter can keep the page fragments whose ambiance remains
     * and drop the rest.
     */
    public static class AmbiancePagerAdapter extends FragmentStateAdapter {
        public List<Ambiance> ambiances = new ArrayList<>();

        public AmbiancePagerAdapter(Fragment fragment) {
            // Uses the child fragment manager and the view lifecycle, which is why it is built
            // inside onCreateView.
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public Fragment createFragment(int position) {
            return AmbianceFragmentSimpleWrapper.newInstance(ambiances.get(position));
        }

        @Override
        public int getItemCount() {
            return ambiances == null ? 0 :  ambiances.size();
        }

        @Override
        public long getItemId(int position) {
            return ambiances.get(position).id;
        }

        @Override
        public boolean containsItem(long itemId) {
            // A null list contains nothing, which matches getItemCount returning 0.
            if (ambiances == null) return false;
            return ambiances.stream().map(a -> { return a.id; }).collect(Collectors.toList()).contains(itemId);
        }

        public Ambiance getAmbiance(int position) {
            return ambiances.get(position);
        }

        public long getAmbianceId(int position) {
            return ambiances.get(position).id;
        }

        public void setAmbiances(List<Ambiance> ambiances) {
            // Keeps the given list itself, which may be null; the ambiance observer calls
            // notifyDataSetChanged after setting it.
            this.ambiances = ambiances;
        }

        // Position of the ambiance with the given id, or 0 when it is not in the list.
        public int indexOfAmbiance(int ambianceId, int index) {
            if (ambiances == null) return 0;
            for (int i = 0; i < ambiances.size(); i++) {
                if (ambiances.get(i).id == ambianceId) return i;
            }
            return 0;
        }
    }

    /**
     * Removing before posting keeps at most one hide pending, so each call restarts the countdown.
     */
    public void scheduleHide(int delay) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delay);
    }

    public void hideRecycler() {
        // Fades over fadeDuration milliseconds and sets GONE only when the fade finishes.
        if (recyclerView.getVisibility() != View.GONE) {
            recyclerView.animate()
                    .alpha(0f)
                    .setDuration(fadeDuration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
        // Also drops any pending hide when called directly rather than from hideRunnable.
        handler.removeCallbacks(hideRunnable);
    }

    public void hideImage() {
        backgroundImage.setVisibility(View.GONE);
    }

    public void showRecycler() {
        handler.removeCallbacks(hideRunnable);
        // A cancelled ViewPropertyAnimator skips its end action, so a fade-out in progress cannot
        // set GONE after the strip is shown again.
        recyclerView.animate().cancel();
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.animate()
                    .alpha(1f)
                    .setDuration(fadeDuration)
                    .start();
        } else {
            // The strip is already visible, possibly partway through a cancelled fade, so full
            // alpha is restored at once.
            recyclerView.setAlpha(1f);
        }
    }

    public void showAndScheduleHide() {
        showRecycler();
        // 10000 ms: the strip hides ten seconds after the last selection or show.
        scheduleHide(10000);
    }

    public void fadeInImage() {
        // Alpha is zeroed before the image becomes visible, so it starts transparent rather than
        // flashing at full opacity before the 500 ms fade.
        backgroundImage.setAlpha(0f);
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.animate()
                .alpha(1f)
                .setDuration(500)
                .start();
    }
    public void selectAmbiance(Ambiance ambiance, boolean fromUser) {
        // User swipes are logged even when the setting is not ready and nothing gets stored.
        if (fromUser) SendLogWorker.sendLog("sceneStatus", "action=swipe, title=" + ambiance.title);
        Setting setting = AmbianceSettingsStore.getInstance().getSettingLiveData().getValue();
        // Until the setting has loaded, the choice is neither stored nor submitted.
        if (setting == null) {
            com.socks.library.KLog.d("setting not inited");
            return;
        }
        AmbianceSettingsStore.getInstance().setCurrentAmbiance(ambiance);
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Runs on Schedulers.io(), off the main thread; nothing is emitted, so the
                // subscription receives no result. The id is narrowed to int here.
                AmbianceSettingsStore.getInstance().submitHomeCover((int) ambiance.id);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }
}
