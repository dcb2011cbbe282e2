/*
 * Holds a two-page pager with scenes first and the wallpaper picker second; a subclass can replace
 * both pages through createPagerAdapter. Settling on a page records whether the picker is open as
 * the shared view model's flagged state. When flagged is false, that state scrolls the pager back
 * to page 0 and makes the scene fragment re-show its strip. Swiping to the picker follows playback
 * unless isPickerShown returns true, and stop and setVolume go to the parent fragment when it
 * implements AudioControl.
 */
package cn.seltador.ease.ui.scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.wallpaper.WallPaperPickFragment;

import app.state.SessionStoreOwner;

import ambiance.ui.AmbianceAdapter;
import ambiance.ui.AmbianceViewModel;
import ambiance.ui.AudioControl;

public class ScenesWithPickerFragment extends BaseFragment implements AudioControl {
    public AmbianceViewModel viewModel;
    public RecyclerView recyclerView;
    public AudioControl parentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getParentFragment() instanceof AudioControl){
            parentListener = (AudioControl) getParentFragment();
        }
        viewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        View view = inflater.inflate(R.layout.fragment_scenes, container, false);
        final ViewPager2 pager = view.findViewById(R.id.pager);
        pager.setAdapter(createPagerAdapter());

        final AmbianceAdapter ambianceAdapter = new AmbianceAdapter();
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ambianceAdapter);

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // An idle state after a drag selects the current page; selectPage treats user and
                // non-user selections the same.
                if (state == 0) selectPage(pager.getCurrentItem(), true);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) selectPage(position, false);
            }

            // Any page other than 0 counts as the picker: every selection of it sets flagged and
            // logs a pick.
            public void selectPage(int index, boolean fromUser) {
                ambianceAdapter.setSelectedId(index);
                viewModel.setFlagged(index != 0);
                if(index != 0) SendLogWorker.sendLog("sceneStatus", "action=pick");
            }
        });

        // With the default isPickerShown, swiping to the picker works only while playing;
        // subclasses that return true leave input at its enabled default.
        viewModel.getPlaying().observe(getViewLifecycleOwner(), isPlaying -> { if(! isPickerShown())pager.setUserInputEnabled(isPlaying);});

        viewModel.getFlagged().observe(getViewLifecycleOwner(), flag -> updatePagerInput(pager, flag));
        return view;
    }

    // Returns to the scenes page once picking has ended.
    private void updatePagerInput(ViewPager2 pager, Boolean flag) {
        if(!viewModel.isFlagged())
            pager.setCurrentItem(0, flag == null ? false : true);
    }

    /**
     * ScenesBgWithPickerFragment overrides this to put ScenesBgFragment on the first page.
     */
    public RecyclerView.Adapter createPagerAdapter() {
        return new PickerPagerAdapter(this);
    }

    /**
     * Page 0 is ScenesFragment, whose parentListener then resolves to this fragment.
     */
    public static class PickerPagerAdapter extends FragmentStateAdapter {
        public PickerPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0)
                return new ScenesFragment();
            else return new WallPaperPickFragment();
        }

        @Override
        public int getItemCount() { return 2; }
    }

    /**
     * Forwarded upward, or dropped when onCreateView found no parent AudioControl.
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

    /**
     * Hook for subclasses; false makes swiping follow playback.
     */
    public boolean isPickerShown() { return false; }
}
