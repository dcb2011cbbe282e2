/*
 * Builds the favourites screen: a collapsing app bar with two toolbars and a tab strip above a
 * two-page ViewPager2, where page 0 holds playlists and page 1 holds albums. Static openers
 * navigate to the playlists or favourites destination with a title argument. onCreateView connects
 * the pager adapter, a TabLayoutMediator that names the tabs from a string array, tab selection
 * styling, and an offset listener that fades the title toolbar, shows a back icon on the second
 * toolbar and narrows the tabs as the bar collapses. Flags from RestrictManager choose the tab
 * colours, the tab titles and the toolbar title.
 */
package cn.seltador.ease.ui.favor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.home.HomeFragment;
import cn.seltador.ease.ui.playlist.PlaylistsFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import androidx.lifecycle.ViewModelProvider;

import app.core.navigation.NavigationHelper;
import app.state.RestrictManager;
import app.album2.EmptyViewModel;
import app.util.DensityUtils;
import app.util.ViewStyles;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.concurrent.TimeUnit;

public class FavorFragment extends BaseFragment {
    public FavorFragment() {
        // Required empty public constructor
    }


    /**
     * Uses the caller's NavController, so the fragment passed must sit inside a NavHostFragment;
     * the bundle carries a "title" string.
     */
    public static void openPlaylists(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "听单");
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment),
                R.id.playlistFragment,
                R.id.playlistsFragment,
                bundle);
    }

    /**
     * Accepts only a HomeFragment as the starting point and passes a "title" string in the bundle
     * in the same way.
     */
    public static void openFavorites(HomeFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "收藏");
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment),
                R.id.favorFragment,
                R.id.action_navigate_favor,
                bundle);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String title = getArguments().getString("title");
        }
    }

    public TabLayout tabLayout;
    public ViewPager2 pager;
    public FavorPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {


        // Logged on every view creation, so returning to this screen logs the event again.
        SendLogWorker.sendLog("ambianceThemeStatus", "action=show, from=favor");

        // Postpone the enter transition briefly
        postponeEnterTransition(150, TimeUnit.MILLISECONDS);

        EmptyViewModel viewModel = new ViewModelProvider(this).get(EmptyViewModel.class);
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.favor_fragment, container, false);
        pager = root.findViewById(R.id.pager);
        // Must be built inside onCreateView or later, because the adapter reads this fragment's
        // view lifecycle.
        pagerAdapter = new FavorPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        tabLayout = root.findViewById(R.id.tab_layout);
        // Under the ambiance theme the first argument sets the colour of unselected tab text and
        // white is used for the selected tab.
        if (RestrictManager.getInstance().isAmbianceTheme()) {
            tabLayout.setTabTextColors(-1275923725, getResources().getColor(android.R.color.white));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab grows by 10% and turns bold. onTabUnselected undoes both, so the pair must
                // change together.
                scaleTabLayout(tab, 1.1f);
                ViewStyles.setTabTextBold(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                scaleTabLayout(tab, 1.0f);
                ViewStyles.setTabTextBold(tab, false);
            }

            private void scaleTabLayout(TabLayout.Tab tab, float scale){
                View tabView = tab.view;
                tabView.setScaleX(scale);
                tabView.setScaleY(scale);
            }

        });


        // The same flag picks the title array and, further down, the toolbar title. Titles are
        // looked up by page position, so the array needs at least getItemCount() = 2 entries.
        final String[] tabTitles =
                getResources().getStringArray(
                        RestrictManager.getInstance().isAlternateFavorLayout() ?
                                R.array.collect_titles
                                :
                                R.array.favor_titles
                );
        // The lambda runs once for each page position, 0 and 1, and attach() keeps the tabs and
        // the pages selected together.
        TabLayoutMediator mediator =
                new TabLayoutMediator(tabLayout, pager,
                        (tab, position) -> tab.setText(tabTitles[position]));
        mediator.attach();

        /*toolbar*/
        Toolbar titleToolbar = root.findViewById(R.id.toolbar);
        Toolbar toolbar = root.findViewById(R.id.toolbar2);
        titleToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        // The same flag that chose collect_titles also swaps the toolbar title, so the tabs and
        // the title stay consistent.
        if (RestrictManager.getInstance().isAlternateFavorLayout()) {
            titleToolbar.setTitle(R.string.favor_collect_title);
        }
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        // The second toolbar starts with no back icon; the offset listener adds one once the bar
        // has collapsed past 10%.
        toolbar.setNavigationIcon(null);

        AppBarLayout appBarLayout = root.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // rate is the collapsed fraction: an offset of 0 gives 0 and an offset of minus
                // the scroll range gives 1. With a range of 300 and an offset of -150, rate is
                // 0.5, so the title toolbar alpha becomes 0.5 and the back icon alpha becomes 127.
                float rate = Math.abs(verticalOffset/(float)appBarLayout.getTotalScrollRange());
                float rate2 = Math.abs(verticalOffset/(float)appBarLayout.getTotalScrollRange());
                titleToolbar.setAlpha(1 - rate2);
                // Above 10% collapse the back icon fades in with rate. Below that it is removed,
                // and the title toolbar's own icon is set fully opaque.
                if (rate > 0.1f){
                    toolbar.setNavigationIcon(R.mipmap.ic_back);
                    toolbar.getNavigationIcon().setAlpha((int)(rate*255));
                }else {
                    toolbar.setNavigationIcon(null);
                    titleToolbar.getNavigationIcon().setAlpha(255);
                }

                // Both tab margins grow with the collapse. For a width of 1080 and a rate of 1,
                // 1.18*1080/8 = 159.3, so each margin is 159 px; at a rate of 0 the margin is 0.
                int margin = (int)(1.18*rate*appBarLayout.getMeasuredWidth()/8);
                final FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
                // Every layout reports the offset again and new params ask for another layout, so
                // only a changed margin is applied.
                if (layoutParams.getMarginStart() == margin) {
                    return;
                }
                layoutParams.setMarginEnd(margin);
                layoutParams.setMarginStart(margin);
                // Posted so the new params are applied after the current callback returns, outside
                // the layout pass that reported the offset.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.setLayoutParams(layoutParams);
                    }
                });


            }
        });

        // Runs after the view is attached: it raises the app bar above the pager in drawing order
        // and pads its top by the status bar height.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                final View view  = appBarLayout;
                view.bringToFront();
                view.requestLayout();
                view.postInvalidate();

                int statusBarHeight = DensityUtils.getStatusBarHeight(getContext());
                appBarLayout.setPadding(0, statusBarHeight, 0, 0);
            }
        });

        return root;
    }

    /**
     * Has exactly two pages; ViewPager2 calls createFragment for each position when it needs it,
     * and any position other than 0 gives an album page.
     */
    public static class FavorPagerAdapter extends FragmentStateAdapter {

        public FavorPagerAdapter(Fragment fragment) {
            // Using the child fragment manager makes each page a child of FavorFragment, which
            // FavorAlbumFragment relies on when it checks getParentFragment().
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return PlaylistsFragment.newInstance();
            }

            return FavorAlbumFragment.newInstance();
        }

        @Override
        public int getItemCount() {
            // The tab title array is indexed by position, so it needs at least this many entries.
            return 2;
        }
    }
}
