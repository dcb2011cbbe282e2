/*
 * Builds an explore screen made of a horizontal tab strip and an endless ViewPager2 whose pages
 * come from the FmViewModel list. Page swipes, tab clicks and tab scrolls all go through
 * FmViewModel.selectIndex. The selected-index LiveData then moves both the pager and the tab
 * strip, toggles the more button, the player panel and looping, and logs the choice.
 * FmPagerAdapter maps virtual positions around a large start value back to list indices, and shows
 * the last two entries as the recent and playlist pages. Content callbacks route clicks to
 * activities, fragments, the player or ContentActions, and MoreWindow sends seek or page events
 * through the same view model.
 */
package cn.seltador.ease.ui.explore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.FmBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.PlayTrace;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.fm.FmFragment;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.playlist.PlaylistGridFragment;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.recent.RecentFragment;
import cn.seltador.ease.ui.search.SearchActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.TabIndicatorLayoutManager;

import androidx.core.widget.PopupWindowCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import app.core.MainViewModel;
import app.player.PlayerPanel;
import app.state.CardManager;
import app.state.PlayTraceManager;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.ViewStoreOwner;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.fm.FmListAdapter;
import app.fm.FmViewModel;
import app.holder.HomeViewModel;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the pager and the tab strip, and acts as the listener for tab clicks, tab scroll selection
 * and every content click coming from the pages.
 */
public class ExploreFragment extends BaseFragment implements
        FmListAdapter.OnFmClickListener, TabIndicatorLayoutManager.OnTabSelectedListener, ContentClickListener {

    public ViewPager2 viewPager;
    public FmPagerAdapter pagerAdapter;
    /**
     * Comes from SessionStoreOwner rather than the activity, and MoreWindow fetches it from the
     * same owner, so both work on one instance.
     */
    public FmViewModel exploreViewModel;
    public HomeViewModel playerViewModel;

    public View moreButton;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // This instance is not used further in this class.
        MainViewModel mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        // HomeViewModel comes from ViewStoreOwner when the global store is enabled, otherwise from
        // getActivity().
        playerViewModel = new ViewModelProvider(RestrictManager.getInstance().isGlobalStoreEnabled() ? ViewStoreOwner.getInstance(): getActivity()).get(HomeViewModel.class);
        exploreViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(FmViewModel.class);
        View view = inflater.inflate(R.layout.fragment_voice_explore, container, false);
        moreButton = view.findViewById(R.id.more);
        viewPager = view.findViewById(R.id.cl_Root);
        view.findViewById(R.id.frg_main_btn_search).setOnClickListener(this::onSearchClick);
        // The adapter reads the fragment's view lifecycle in its constructor, so it has to be
        // built here, once the view lifecycle exists.
        pagerAdapter = new FmPagerAdapter(this);
        // Seeds the list before the adapter is attached so the first getItemCount call sees it;
        // with a null value the count is 0 until the observer fills it.
        pagerAdapter.setItems(exploreViewModel.getFmList().getValue());
        viewPager.setAdapter(pagerAdapter);
        FmListAdapter adapter = new FmListAdapter(this);
        TabIndicatorLayoutManager layoutManager = new TabIndicatorLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        SnapHelper snapHelper = new LinearSnapHelper();
        RecyclerView recyclerView = view.findViewById(R.id.fm_list);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setRecyclerView(recyclerView);
        layoutManager.setOnTabSelectedListener(this);
        recyclerView.setAdapter(adapter);
        // Each scroller is built once for this callback and reused for every list update; the
        // selected-index observer builds a fresh one on each change.
        RecyclerView.SmoothScroller linearSmoothScroller = new CenterSmoothScroller(getContext());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                KLog.d("ExploreStatus: pageSelected", viewPager.getScrollState());
                // The pager's current item is a virtual position, so selectIndex stores virtual
                // positions; nothing is logged unless selectIndex returns true.
                if(exploreViewModel.selectIndex(viewPager.getCurrentItem()) && pagerAdapter != null){
                    SendLogWorker.sendLog("exploreStatus", "action=scrollPage, tabIndex="+pagerAdapter.toRealPosition(position));
                }
            }
        });
        exploreViewModel.getFmList().observe(getViewLifecycleOwner(), new Observer<List<FmBean>>() {
            @Override
            public void onChanged(List<FmBean> fmBeans) {
                // Both adapters get the new list before the pager is notified, so pages created
                // during the refresh index into the new list.
                pagerAdapter.setItems(fmBeans);
                adapter.setItems(fmBeans);
                pagerAdapter.notifyDataSetChanged();
                // With no stored selection the pager jumps to the aligned start position, which
                // maps to real index 0. Otherwise the stored index is restored without animation,
                // and the same index is used for the tab strip.
                if(exploreViewModel.getSelectedIndex().getValue() == null){
                    viewPager.setCurrentItem(pagerAdapter.getStartPosition(), false);
                    recyclerView.scrollToPosition(adapter.getCenterOffset());
                    linearSmoothScroller.setTargetPosition(adapter.getCenterOffset());
                    layoutManager.startSmoothScroll(linearSmoothScroller);
                }else{
                    viewPager.setCurrentItem(exploreViewModel.getSelectedIndex().getValue(), false);
                    recyclerView.scrollToPosition(exploreViewModel.getSelectedIndex().getValue());
                    linearSmoothScroller.setTargetPosition(exploreViewModel.getSelectedIndex().getValue());
                    layoutManager.startSmoothScroll(linearSmoothScroller);
                }
            }
        });
        // Every route that changes the selection ends here, so the pager, tab strip and more
        // button are updated in one place.
        exploreViewModel.getSelectedIndex().observe(getViewLifecycleOwner(), it -> {
            onSelectedIndexChanged(new CenterSmoothScroller(getContext()), layoutManager, it);
        });
        // Each emission of the delayed play trace reloads the recent lists in HomeViewModel.
        PlayTraceManager.getInstance().getDelayedTrace().observe(getViewLifecycleOwner(), this::onPlayTraceChanged);
        moreButton.setOnClickListener(this::onMoreClick);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Holds the enter transition for at most 800 ms, or until the parent is about to draw its
        // first frame, whichever comes first.
        postponeEnterTransition(800L, TimeUnit.MILLISECONDS);

        final ViewGroup parent = (ViewGroup) view.getParent();
        parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the transition is started only once even
                // though the parent redraws many times.
                parent.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    @Override
    public void onVoiceSelected(VoiceContent content, boolean shouldToast, String adv) {
        KLog.i("click at content"+content.id);
    }

    private void onSearchClick(View view) {
         SearchActivity.start(getContext());
    }
    @Override
    public void onFmClick(int index) {
        // Logged only when selectIndex returns true; the index here comes from the tab adapter.
        if(exploreViewModel.selectIndex(index) && pagerAdapter != null){
            SendLogWorker.sendLog("exploreStatus", "action=clickTab, tabIndex="+pagerAdapter.toRealPosition(index));
        }
    }

    private void onMoreClick(View view){
         // The popup is anchored to the more button itself, whichever view was clicked.
         showMorePopup(moreButton);
        SendLogWorker.sendLog("exploreStatus", "action=more");
    }

    /**
     * A null index does nothing, so the screen keeps its state until a selection exists.
     */
    private void onSelectedIndexChanged(RecyclerView.SmoothScroller smoothScroller, TabIndicatorLayoutManager layoutManager, Integer index){
        if(index != null){
            // Unlike the restore path in the list observer, this move is animated, and the tab
            // strip is smooth-scrolled to centre the same index.
            viewPager.setCurrentItem(index, true);
            smoothScroller.setTargetPosition(index);
            layoutManager.startSmoothScroll(smoothScroller);
            // The last two tabs are the recent and playlist pages
            boolean showMoreButton = pagerAdapter.toRealPosition(index) < pagerAdapter.getRealCount() - 2;
            // With 6 real items, real indices 0 to 3 show the button (unless RestrictManager's
            // isPreviousButton is set), enable looping and hide the panel; indices 4 and 5 hide
            // the button and show the panel.
            moreButton.setVisibility(showMoreButton && !RestrictManager.getInstance().isPreviousButton()  ? View.VISIBLE : View.GONE);
            ((PlayerPanel)getActivity()).setPanelVisible(!showMoreButton, false);
            exploreViewModel.setLooping(showMoreButton);
            SendLogWorker.sendLog("exploreStatus", "action=selected, tabIndex="+pagerAdapter.toRealPosition(index));
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Same gate as a tab click, but logged as a scroll so the two routes can be told apart.
        if(exploreViewModel.selectIndex(index) && pagerAdapter != null){
            SendLogWorker.sendLog("exploreStatus", "action=scrollTab, tabIndex="+pagerAdapter.toRealPosition(index));
        }
    }

    private void onPlayTraceChanged(PlayTrace trace){
            playerViewModel.loadRecentLists();
    }

    @Override
    public void onContentClick(ContentBean dto, boolean hasAd, String adv) {
        // The type checks run before any play check, so text, course, quick-easy and album items
        // never reach the player branch, even when blocked.
        if(dto.isTxt()){
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
        }else if(dto.isPreCourse()){
            MasterClassActivity.start(getContext(), dto.courseResp);
        }else if(dto.isCourse()){
            CourseActivity.start(getContext(), dto.courseResp);
        }else if(dto.isQuickEasy()){
            QuickEasyFragment.navigateToExplore(this, dto, adv);
        }else if(dto.isAlbum()){
            AlbumFragment.navigateToExplore(this, dto, adv);
        }else if(!hasAd && !dto.blockPlay() && MusicServiceUtils2.canPlayOther(dto.getId())){
            CardManager.getInstance().updateCard(dto.getId(), adv);
        }else{
            Runnable runnable = () -> playContent(dto, adv);
            // Blocked content is played only after the login flow runs the play runnable. Its
            // second callback opens the VIP center for this content's id instead.
            if(dto.blockPlay()){
                ((PlayerPanel)getActivity()).requireLogin(getViewLifecycleOwner(), runnable, () -> openVipCenter(dto));
            }else{
                runnable.run();
            }
        }
    }

    private void playContent(ContentBean dto, String adv){
        // The result of starting playback is passed on to the player panel, which receives the
        // content either way.
        boolean shouldPlay = MusicServiceUtils2.playAlbumContent(dto.voiceContent, null, adv);
        ((PlayerPanel)getActivity()).setVoiceContent(dto.voiceContent, shouldPlay);
    }

    private void openVipCenter(ContentBean dto){
        VipCenterActivity.startWithId(getContext(), true, dto.getId());
    }

    @Override
    public void onVoiceDetailClick(VoiceContent detail, String adv) {
        MusicServiceUtils2.enqueueContent(getContext(), detail);
    }

    @Override
    public void onVoiceClick(VoiceContent voice, String currentAdv) {
        ActionSheetFragment.show(getParentFragmentManager(), voice);
    }

    public void showMorePopup(View anchor) {
        PopupWindow popup = new MoreWindow(getContext());
        // Shifts the popup 80 dp to the left of the anchor's left edge; on a 3.0 density screen
        // that is -240 px.
        int powX = -DensityUtils.dpToPx(anchor.getContext(), 80.0F);
        PopupWindowCompat.showAsDropDown(popup, anchor, powX, 0, 0);
    }

    /**
     * Presents the list as nearly endless pages: getItemCount is Integer.MAX_VALUE, and every
     * position is folded back onto a real index with toRealPosition.
     */
    public static class FmPagerAdapter extends FragmentStateAdapter {
        public List<FmBean> fmList = new ArrayList<>();

        public FmPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public int getItemViewType(int position) {
            FmBean item = fmList.get(toRealPosition(position));
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Pages with the same real index share one id, so the state adapter treats them as the
            // same item.
            return toRealPosition(position);
        }

        public void setItems(List<FmBean> fmList) {
            // The list reference is kept as given, so later changes to that list show up here.
            this.fmList = fmList;
        }

        public int getRealCount(){
            return fmList == null ? 0 : fmList.size();
        }

        // Start near the middle of the virtual range, aligned to the first real item
        public int getStartPosition(){
            // With 5 items, 1073741823 leaves remainder 3, so the loop stops at 1073741825, the
            // first multiple of 5. That position then maps to real index 0.
            int value = 0x3fffffff;
            if(getRealCount() == 0){
                return value;
            }else{
                while(value % getRealCount() != 0){
                    value++;
                }
            }
           return value;
        }

        // Maps a virtual (endless) page position onto an index of the real list
        public int toRealPosition(int position) {
            int realCount = getRealCount();
            // With 5 items and start 1073741825, position 1073741824 gives a remainder of -1, and
            // the line below turns it into 4, the last item.
            int pos = (position - getStartPosition()) % realCount;
            return pos < 0 ? pos + realCount : pos;
        }

        @Override
        public int getItemCount() {
            return fmList == null ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Fragment createFragment(int position){
            FmBean item = fmList.get(toRealPosition(position));

            // The last two real indices become the recent and playlist pages; the item fetched
            // above is only used for the other pages.
            if(toRealPosition(position) == getRealCount() - 2){
                return RecentFragment.newInstance();
            }else if(toRealPosition(position) == getRealCount() - 1){
                return PlaylistGridFragment.newInstance();
            }else{
                // The first argument combines the real index and "tag", for example "3tag" for
                // index 3, together with the item's tag code.
                return FmFragment.newInstance(toRealPosition(position) + ("tag"), item.tagCode);
            }
        }

    }

    /**
     * Popup opened by the more button, with two entries that each fire one FmViewModel event and
     * then close the popup.
     */
    public static class MoreWindow extends PopupWindow {
        public FmViewModel controller;
        public MoreWindow(Context context) {
            super(context);
            controller = new ViewModelProvider(SessionStoreOwner.getInstance()).get(FmViewModel.class);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Outside touch, focus and a transparent background together let a touch outside the
            // popup or the back key dismiss it.
            setOutsideTouchable(true);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = LayoutInflater.from(context);
            final View popupView = inflater.inflate(R.layout.popup_explore_more, null, false);
            // Passing 0 for both specs measures unconstrained, so the view has a measured size
            // before it is shown.
            popupView.measure(0, 0);
            setContentView(popupView);
            final View gridButton = popupView.findViewById(R.id.cl_player);
            final View seekButton = popupView.findViewById(R.id.cl_page);
            // The view with id cl_player fires the seek event, and the one with id cl_page fires
            // the page event.
            gridButton.setOnClickListener(this::onPlayClick);
            seekButton.setOnClickListener(this::onQueueClick);
        }

        private void onPlayClick(View view){
            controller.triggerSeekEvent();
            dismiss();
        }

        private void onQueueClick(View view){
            controller.triggerPageEvent();
            dismiss();
        }
    }

    @Override
    public void onVipAdShow(VipAdBean vipAdSrc, boolean hasAdv, String adv) {
        // Opens the VIP center as soon as the ad is shown, with "adv_relax" as the source and no
        // further use of the ad data.
        VipCenterActivity.startFrom(getContext(), true, "adv_relax");
    }

    @Override
    public void onVipAdClick(VipAdBean vipAdSrc, boolean hasAdv, String adv) {
        // This and the callbacks below pass the fragment and the clicked item straight to
        // ContentActions, so their handling lives there.
        ContentActions.openVipAd(this, vipAdSrc, hasAdv, adv);
    }

    @Override
    public void onVoiceViewClick(View iv, VoiceContent voice) {
        ContentActions.openVoiceView(this, iv, voice);
    }

    @Override
    public void onAdClick(AdBean ad, boolean hasAdv, String adv) {
        ContentActions.openAd(this, ad, hasAdv, adv);
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        ContentActions.openArticle(this, article);
    }

    @Override
    public void onMenuClick(TopMenu menu, String adv) {
        ContentActions.openMenu(this, menu, adv);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent dto, boolean hasAd, String adv) {
        ContentActions.openVoiceAtWithOptions(this, position, dto, hasAd, adv);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent voice) {
        ContentActions.openVoiceAt(this, index, voice);
    }

    /**
     * Scroller used by the tab strip so the selected tab comes to rest in the middle, at a fixed
     * speed per pixel.
     */
    public static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        // Scrolls so that the target view ends up centred in the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference){
            // With the box from 0 to 1000 and the view from 100 to 300, this gives 500 - 200 = 300
            // px, which puts the view's centre on the box's centre whatever the snap preference.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 400 dpi this is 0.5 ms per pixel, so a 300 px move takes about 150 ms.
            return 200F / displayMetrics.densityDpi;
        }
    }
}
