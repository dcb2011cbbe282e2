/*
 * Shows the home ambiance pager, a horizontal strip of ambiances that fades out after ten seconds,
 * and a one-time swipe tip, all gated on playback. The ambiance list and the stored setting arrive
 * through LiveData and keep the pager on the stored ambiance. A settled swipe, or a selection made
 * while idle, writes the choice back to the shared view model and AmbianceSettingsStore. While
 * nothing plays, swiping is off and the strip and tip are hidden. stop and setVolume are passed up
 * to the parent fragment; inside ScenesWithPickerFragment, that parent forwards them further.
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
import cn.seltador.ease.widget.NestedScrollableHost;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;

import ambiance.ui.AmbianceAdapter;
import ambiance.ui.AmbianceViewModel;
import ambiance.ui.AudioControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class ScenesFragment extends BaseFragment implements AudioControl {
    public AmbianceViewModel viewModel;

    public ImageView backgroundImage;
    public RecyclerView recyclerView;
    public int fadeDuration = 200;
    public final Handler handler = new Handler();
    public Runnable hideRunnable = this::hideRecycler;
    /**
     * Parent that receives stop and setVolume; it is set in onCreateView.
     */
    public AudioControl parentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parentListener stays null unless getParentFragment() is an AudioControl. stop and setVolume then do
        // nothing.
        if(getParentFragment() instanceof AudioControl){
            parentListener = (AudioControl) getParentFragment();
        }
        viewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        // Same owner and class as above, so this is the same shared instance as viewModel.
        AmbianceViewModel viewModelHost = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        View view = inflater.inflate(R.layout.fragment_scenes, container, false);
        final ViewPager2 viewPager = view.findViewById(R.id.pager);
        // Wraps the pager; its child scrolling is switched with playback in the playing observer.
        final NestedScrollableHost host = view.findViewById(R.id.host);
        final AmbiancePagerAdapter adapter = new AmbiancePagerAdapter(this);
        // getValue may be null before the list first loads, giving a count of 0 until the observer
        // fills it.
        adapter.setAmbiances(viewModelHost.getAmbiances().getValue());
        viewPager.setAdapter(adapter);

        final AmbianceAdapter ambianceAdapter = new AmbianceAdapter();
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ambianceAdapter);

        backgroundImage = view.findViewById(R.id.backgroundImage);
        backgroundImage.setImageResource(R.mipmap.scene_swipe_tips);

        viewModelHost.getAmbiances().observe(getViewLifecycleOwner(), new Observer<List<Ambiance>>() {
            @Override
            public void onChanged(final List<Ambiance> ambiances) {
                adapter.setAmbiances(ambiances);
                adapter.notifyDataSetChanged();
                ambianceAdapter.setAmbiances(ambiances);
                Setting s = AmbianceSettingsStore.getInstance().getSettingLiveData().getValue();
                // With no setting or an empty list, id 0 is looked up, which falls back to
                // position 0 unless an ambiance has id 0. Example: ids [5, 7, 9] with stored id 9
                // give position 2.
                int index = s != null && !ambiances.isEmpty() ? s.getAmbianceId() : 0;
                // A page change made here arrives at onPageSelected while the pager is idle, so it
                // is handled as not from the user.
                viewPager.setCurrentItem(adapter.indexOfAmbiance(index, viewPager.getCurrentItem()), false);
            }
        });
        AmbianceSettingsStore.getInstance().getSettingLiveData().observe(getViewLifecycleOwner(), new Observer<Setting>() {
            @Override
            public void onChanged(final Setting setting) {
                if (setting == null) return;
                // Moves only when the shown page's id differs from the stored one, so a matching
                // setting leaves the pager alone.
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
                // ignored. Every return to idle is logged as a user swipe, even when the drag
                // falls back onto the same page.
                if (state == 0) selectPage(viewPager.getCurrentItem(), true);
                else if (state == 1) {
                    // The first drag logs the home tip once, marks it seen, and hides the tip
                    // image.
                    if (!RestrictManager.getInstance().isSceneHomeTipsShowed()) {
                        SendLogWorker.sendLog("sceneTipsStatus", "action=swipe, from=home");
                        RestrictManager.getInstance().markSceneHomeTipsShowed();
                    }
                    hideImage();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selections during a drag or settle are left to the following idle state, which
                // passes fromUser true.
                if (viewPager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) selectPage(position, false);
            }

            // Sends the page's ambiance id to the view model, stores the ambiance, marks the strip
            // item by page position, and keeps the strip up ten more seconds.
            public void selectPage(int index, boolean fromUser) {
                viewModel.setSeekPosition(adapter.getAmbianceId(index));
                selectAmbiance(adapter.getAmbiance(index), fromUser);
                ambianceAdapter.setSelectedId(index);
                showAndScheduleHide();
            }
        });

        viewModel.getPlaying().observe(getViewLifecycleOwner(), isPlaying -> {
            // Swiping between ambiances works only while playing.
            viewPager.setUserInputEnabled(isPlaying);
            // A null value counts as not playing.
            if(Optional.ofNullable(isPlaying).orElse(false)) {
                showAndScheduleHide();
                // While the home tip is unseen, each start of playback logs a show event, but the
                // image fades in only when isSceneTips() is true.
                if (!RestrictManager.getInstance().isSceneHomeTipsShowed()) {
                    SendLogWorker.sendLog("sceneTipsStatus", "action=show, from=home");
                    if (RestrictManager.getInstance().isSceneTips())  fadeInImage();
                }
            }else{
                // Stopping hides the strip and the tip together.
                hideRecycler();
                hideImage();
            }
            // Child scrolling follows isPlaying as read from the view model, not the emitted
            // value.
            host.setChildScrollable(viewModel.isPlaying());
        });
        // Flagged turns false once ScenesWithPickerFragment settles back on its first page, which
        // re-shows the strip here.
        viewModel.getFlagged().observe(getViewLifecycleOwner(), flag -> onPickerStateChanged(flag));

        return view;
    }

    /**
     * Ignores the emitted value and reads isFlagged() instead.
     */
    private void onPickerStateChanged(Boolean flag) {
        if (!viewModel.isFlagged()) showAndScheduleHide();
    }

    /**
     * Pages are keyed by ambiance id. getItemId and containsItem agree, so FragmentStateAdapter
     * keeps a page fragment whose ambiance remains after notifyDataSetChanged.
     */
    public static class AmbiancePagerAdapter extends FragmentStateAdapter {
        public List<Ambiance> ambiances = new ArrayList<>();

        public AmbiancePagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public Fragment createFragment(int position) {
            return AmbianceFragmentWrapper.newInstance(ambiances.get(position));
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
     * Removing before posting keeps one hide pending at most, so each call restarts the countdown.
     */
    public void scheduleHide(int delay) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delay);
    }

    public void hideRecycler() {
        // Fades over fadeDuration milliseconds and sets GONE only when the fade completes.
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
        // Also clears a pending hide when called directly, as the playing observer does.
        handler.removeCallbacks(hideRunnable);
    }

    public void hideImage() {
        backgroundImage.setVisibility(View.GONE);
    }

    public void showRecycler() {
        // While not playing the strip is never shown, so showAndScheduleHide then only restarts
        // the hide timer.
        if(!viewModel.isPlaying())
            return;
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
            // The strip is already visible, possibly mid-fade, so full alpha is restored at once.
            recyclerView.setAlpha(1f);
        }
    }

    public void showAndScheduleHide() {
        showRecycler();
        // 10000 ms: the strip hides ten seconds after the last selection or show.
        scheduleHide(10000);
    }

    public void fadeInImage() {
        // The tip never appears while nothing is playing.
        if(!viewModel.isPlaying())
            return;
        // Starting from zero alpha keeps the image from flashing fully opaque before its 500 ms
        // fade.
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
        if (setting == null) {
            com.socks.library.KLog.d("setting not inited");
            return;
        }
        AmbianceSettingsStore.getInstance().setCurrentAmbiance(ambiance);
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Runs on Schedulers.io(), off the main thread; nothing is emitted back. The id is
                // narrowed to int.
                AmbianceSettingsStore.getInstance().submitHomeCover((int) ambiance.id);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Inside PickerPagerAdapter the parent is ScenesWithPickerFragment, which forwards the call
     * again.
     */
    @Override
    public void stop() {
        if(parentListener != null)
            parentListener.stop();
    }

    @Override
    public void setVolume(float volume) {
        if(parentListener != null)
            parentListener.setVolume(volume);
    }
}
