/*
 * Shows a report screen with two pages in a ViewPager2, the report detail first and the awards
 * second. A TabLayoutMediator links the pages to tabs titled from the report_titles string array.
 * Swiping is turned off, so only tab selection changes the page. A page transformer replaces the
 * sliding motion with an in-place cross-fade. When the hosting activity's intent carries is_award,
 * the screen opens on the awards page, and the toolbar title starts fully transparent until
 * setToolbarAlpha raises it.
 */
package cn.seltador.ease.ui.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.ui.award.AwardsFragment;

import com.google.android.material.tabs.TabLayout;

import app.util.DensityUtils;
import app.util.ViewStyles;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.concurrent.TimeUnit;

public class ReportFragment extends BaseFragment {

  public ViewPager2 viewPager;
  public TabLayout tabLayout;
  public PagerAdapter pagerAdapter;
  public Toolbar toolbar;
  public boolean isAward;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      getArguments().getString("title");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState) {

    // Read from the activity's intent, so this fragment has to be attached to an activity when
    // onCreateView runs.
    isAward = getActivity().getIntent().getBooleanExtra("is_award", false);
    // The enter transition is held back for at most 150 ms, after which it starts even if
    // startPostponedEnterTransition is never called.
    postponeEnterTransition(150L, TimeUnit.MILLISECONDS);
    View root = inflater.inflate(R.layout.fragment_report, container, false);

    viewPager = root.findViewById(R.id.viewpager);
    // The adapter's pages live in this fragment's child fragment manager and are bound to its view
    // lifecycle.
    pagerAdapter = new PagerAdapter(this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setUserInputEnabled(false);

    viewPager.setPageTransformer(new ViewPager2.PageTransformer() {
      @Override
      public void transformPage(@NonNull View page, float position) {
        // Cancels the pager's own horizontal shift so every page stays in place. For example, at
        // position 0.5 the page is moved back by half its width and drawn with alpha 0.5 and
        // elevation 0.5.
        page.setTranslationX(-position * page.getWidth());

        // Pages one full width or more away are made invisible and given elevation 0, so the page
        // being shown is drawn above them.
        if (position <= -1.0f || position >= 1.0f) {
          page.setAlpha(0.0f);
          page.setElevation(0);

        } else if (position == 0.0f) {
          page.setAlpha(1.0f);
          page.setElevation(1);
        } else {
          page.setAlpha(1.0f - Math.abs(position));
          page.setElevation(1 - Math.abs(position));
        }
      }
    });

    tabLayout = root.findViewById(R.id.tabs);

    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // The selected tab is scaled to 110 percent and made bold, and onTabUnselected undoes
        // both.
        tab.view.setScaleX(1.1f);
        tab.view.setScaleY(1.1f);
        ViewStyles.setTabTextBold(tab, true);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        tab.view.setScaleX(1.0f);
        tab.view.setScaleY(1.0f);
        ViewStyles.setTabTextBold(tab, false);
      }
    });
    String[] titles = getResources().getStringArray(R.array.report_titles);

    TabLayoutMediator tabLayoutMediator =
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position]));
    tabLayoutMediator.attach();

    //toolbar
    toolbar = root.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

    // Alpha 0 leaves the title fully transparent when the screen opens.
    setToolbarAlpha(0);

    DensityUtils.fitStatusBar(root.findViewById(R.id.layout_root));

    if (isAward) {
      if (pagerAdapter.getItemCount() > 1) {
        // Passing false jumps straight to the awards page with no scroll animation.
        viewPager.setCurrentItem(1, false);
      }
      // set current page
    }
    return root;
  }

  // alpha : 0 - 255
  public void setToolbarAlpha(int alpha) {
    // Nothing changes while the toolbar is not visible, so it keeps its previous title colour.
    if (toolbar.getVisibility() == View.VISIBLE) {
      // Values are clamped to 0–255, so 300 becomes 255 and -5 becomes 0.
      if (alpha > 255) {
        alpha = 255;
      } else if (alpha < 0) {
        alpha = 0;
      }

      // Keeps the RGB of the white colour resource and replaces only its alpha.
      int whiteTextColor = androidx.core.graphics.ColorUtils.setAlphaComponent(getResources().getColor(cn.seltador.ease.R.color.white), alpha);

      toolbar.setTitleTextColor(whiteTextColor);
    }
  }

  // pager

  public static class PagerAdapter extends FragmentStateAdapter {


    public PagerAdapter(@NonNull Fragment fragment) {
      super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
      // Position 0 gives the detail page and every other position gives the awards page.
      if (position == 0) {
        return ReportDetailFragment.newInstance();
      } else {
        return AwardsFragment.newInstance();
      }
    }

    @Override
    public int getItemCount() {
      return 2;
    }
  }
}
