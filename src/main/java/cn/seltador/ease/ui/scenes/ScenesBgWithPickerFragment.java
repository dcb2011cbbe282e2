/*
 * Variant of the picker screen whose first page is ScenesBgFragment instead of ScenesFragment,
 * with WallPaperPickFragment second. It supplies its own pager adapter through createPagerAdapter
 * and reports the picker as shown, which stops the parent's playing observer from toggling swipe
 * input.
 */
package cn.seltador.ease.ui.scenes;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.seltador.ease.ui.wallpaper.WallPaperPickFragment;

public class ScenesBgWithPickerFragment extends ScenesWithPickerFragment {

    @Override
    public RecyclerView.Adapter createPagerAdapter() {
        return new ScenePagerAdapter(this);
    }

    @Override
    public boolean isPickerShown() {
        // Returning true leaves outer swiping at its enabled default.
        return true;
    }

    public static class ScenePagerAdapter extends FragmentStateAdapter {
        public ScenePagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public Fragment createFragment(int position) {
            if(position == 0)
                return new ScenesBgFragment();
            else return new WallPaperPickFragment();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
