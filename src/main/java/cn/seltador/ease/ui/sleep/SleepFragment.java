/*
 * Hosts the sleep section as a ViewPager2 of pages with a TabLayout, one tab per sub-menu node
 * from an activity-scoped SleepMenuViewModel. Each time the sub-menu list changes, the adapter is
 * refilled and a fresh TabLayoutMediator rebuilds the tabs. Tabs get display names adjusted by
 * RestrictManager flags and are tagged with node codes for analytics. The fragment also implements
 * the content and section click callbacks, sending each click to playback, detail screens, VIP or
 * consult prompts, or navigation. Grouped nodes become section pages and others become item pages.
 */
package cn.seltador.ease.ui.sleep;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.ConsultToastFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.item.ItemFragment;
import cn.seltador.ease.ui.manual.ManualActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.search.SearchActivity;
import cn.seltador.ease.ui.section.SectionFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import com.google.android.material.tabs.TabLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.core.MainViewModel;
import app.state.CardManager;
import app.state.RestrictManager;
import app.state.TipsGate;
import app.state.UpcomingContent;
import app.player.PlayerPanel;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.sleep.SleepMenuViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.ViewStyles;
import app.recycler.ToastUtils;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SleepFragment extends BaseFragment implements ContentClickListener, SectionFragment.SectionNodeListener {
    public MainViewModel sleepViewModel;
    public SleepMenuViewModel menuViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        com.socks.library.KLog.debug("onCreateView sleep");
        // Both view models come from the activity's provider, so their state is shared with other
        // fragments of the same activity and survives this fragment's view being recreated.
        sleepViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        menuViewModel = ViewModelProviders.of(getActivity()).get(SleepMenuViewModel.class);
        View root = inflater.inflate(R.layout.fragment_sleep, container, false);
        ViewPager2 pager = root.findViewById(R.id.vp_content);
        NodeAdapter adapter = new NodeAdapter(this);
        // The initial list may be null until the menus load; the adapter treats null as zero
        // pages. No notify is needed here because the adapter is not yet attached to the pager.
        adapter.setItems(menuViewModel.getSubMenus().getValue());
        pager.setAdapter(adapter);
        TabLayout layout = root.findViewById(R.id.slide_tab);
        // One-element arrays let the anonymous listeners and the observer update these flags,
        // which Java lambdas could not do with plain locals.
        final boolean[] firstSelected = {false};
        final TabLayoutMediator[] mediatorHolder = {null};
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab already scaled to 1.1 counts as selected, so the tips logic below runs
                // only on a real change of tab, not on a repeated callback for the same tab.
                boolean selected = tab.view.getScaleX() == 1.1f;
                tab.view.setScaleX(1.1f);
                tab.view.setScaleY(1.1f);
                ViewStyles.setTabTextBold(tab, true);

                Map<String, String> params = new HashMap<>();
                // The tag holds the node's tagCode, set by the mediator's tab configuration below.
                params.put("menu_id", (String) tab.getTag());
                AnalyticsHelper.onEventWithParams(getContext(), "sleep_tab_click", params);

                if (!selected) {
                    // The first selection, made automatically when tabs are built, only sets the
                    // flag. A later return to the first tab marks the tips as done.
                    if (firstSelected[0] && tab.getPosition() == 0) {
                        TipsGate.getInstance().showTipsDone();
                    }
                    firstSelected[0] = true;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Any tab switch flags the shared sleep-tab state. Leaving the first tab hides its
                // tips if they are showing.
                sleepViewModel.getSleepTab().setValue(true);
                tab.view.setScaleX(1.0f);
                tab.view.setScaleY(1.0f);
                ViewStyles.setTabTextBold(tab, false);
                if (tab.getPosition() == 0) {
                    TipsGate.getInstance().hideTipsIfShown();
                }
            }
        });

        menuViewModel.getSubMenus().observe(getViewLifecycleOwner(), new Observer<List<NodeBean>>() {
            @Override
            public void onChanged(List<NodeBean> nodeBeans) {
                // The previous mediator is detached so that only the new one listens to the pager
                // and rebuilds the tabs from the new list.
                if (mediatorHolder[0] != null) {
                    mediatorHolder[0].detach();
                }
                TabLayoutMediator mediator = new TabLayoutMediator(layout, pager,
                        (tab, position) -> {
                            // Only the first tab gets the custom home layout; the rest use the
                            // default tab view.
                            if (position == 0) {
                                tab.setCustomView(R.layout.custom_home_tab);
                            }
                            tab.setText(nodeBeans.get(position).name);
                            // Under RestrictManager flags the story, meditation and music tabs
                            // show alternative labels. The original node name is still used for
                            // matching, and the tag still carries the tagCode.
                            if (RestrictManager.getInstance().isStoryTabRenamed()
                                    && "助眠故事".equals(nodeBeans.get(position).name)) {
                                tab.setText((RestrictManager.getInstance().isHypnosisGuideEnabled())
                                        ? (RestrictManager.getInstance().isHypnosisLullEnabled() ? "催眠哄睡" : "催眠引导")
                                        : "催眠故事");
                            }
                            if (RestrictManager.getInstance().isMeditationTabRenamed()
                                    && "助眠冥想".equals(nodeBeans.get(position).name)) {
                                tab.setText("催眠引导");
                            }
                            if (RestrictManager.getInstance().isMusicTabRenamed()
                                    && "音乐".equals(nodeBeans.get(position).name)) {
                                tab.setText("轻音乐");
                            }

                            tab.setTag(nodeBeans.get(position).tagCode);
                        });
                // The adapter is filled and notified before attach, so the mediator builds its
                // tabs from the new list's item count.
                adapter.setItems(nodeBeans);
                adapter.notifyDataSetChanged();
                mediator.attach();
                mediatorHolder[0] = mediator;
            }
        });

        menuViewModel.getSelectedMenu().observe(getViewLifecycleOwner(), nodeBean -> {
            if (nodeBean == null) {
                return;
            }
            // The position comes from List.indexOf, so it relies on NodeBean equality with the
            // list entries. No smooth scroll is used.
            pager.setCurrentItem(adapter.positionOf(nodeBean), false);
        });

        root.findViewById(R.id.top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getContext());
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The enter transition waits until the parent's first pre-draw, or at most 800 ms.
        postponeEnterTransition(800, TimeUnit.MILLISECONDS);
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so startPostponedEnterTransition runs once, on the first
                // draw after the view is attached.
                parent.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onVoiceSelected(VoiceContent content, boolean user, String from) {
        ContentActions.openVoiceOptions(this, content, user, from);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent content, String from) {
        MusicServiceUtils2.enqueueContent(getContext(), content);
    }

    @Override
    public void onVoiceClick(VoiceContent content, String from) {
        ActionSheetFragment.show(getParentFragmentManager(), content);
    }

    @Override
    public void onContentClick(ContentBean content, boolean user, String source) {
        // The checks run in a fixed order: text, pre-course, course and quick-easy content each
        // branch off before any analytics. Only the remaining kinds are logged as an album or song
        // click.
        if (content.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        }
        if (content.isPreCourse()) {
            MasterClassActivity.start(getContext(), content.courseResp);
            return;
        }
        if (content.isCourse()) {
            CourseActivity.start(getContext(), content.courseResp);
            return;
        }
        if (content.isQuickEasy()) {
            QuickEasyFragment.navigateToSleep(this, content, source);
            return;
        }

        com.socks.library.KLog.i("click at content" + content.isAlbum());
        Map<String, String> param = new HashMap<>();
        param.put("content_id", "" + content.getId());
        AnalyticsHelper.onEventWithParams(getContext(), content.isAlbum() ? "sleep_album_click" : "sleep_song_click", param);
        // Forecast content only shows its release hint. This check comes after the analytics call,
        // so such clicks are still counted.
        if (content.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(content.getId()),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.isAlbum()) {
            AlbumFragment.navigateToSleep(this, content, source);
            return;
        }

        // A click not made by the user, on content that is not blocked and that the music service
        // reports it can play, only updates the card for that id and starts nothing.
        if (!user && !content.blockPlay() && MusicServiceUtils2.canPlayOther(content.getId())) {
            CardManager.getInstance().updateCard(content.getId(), source);
            return;
        }

        // Playback is wrapped so it can run either now or after the login requirement is met.
        // Blocked voice content gets the VIP center as the alternative path.
        Runnable go = () -> {
            playContent(content, source);
        };
        if (content.voiceContent.blockPlay()) {
            ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), go, () -> openVipCenter(content));
            return;
        }
        go.run();
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onNodeOpen(NodeBean requester) {
        SendLogWorker.sendLog("playAllStatus", "action=click, page=sleep, code=" + requester.tagCode);
        // Every node in the list is mapped to its voice content and played from index 0. The
        // player panel is then set to the first entry.
        VoiceContent[] contents = requester.contentList.stream()
                .map(node -> node.voiceContent)
                .toArray(VoiceContent[]::new);
        MusicServiceUtils2.playContents(getContext(), contents, 0, -1, IdType.NA, false, true);
        ((PlayerPanel) getActivity()).setVoiceContent(requester.contentList.get(0).voiceContent, true);
    }

    @Override
    public void onNodeUpdate(NodeBean requester) {
        com.socks.library.KLog.i("click at node" + (requester.contentList != null ? requester.contentList.size() : 0));
        Map<String, String> param = new HashMap<>();
        param.put("menu_id", requester.tagCode);
        AnalyticsHelper.onEventWithParams(getContext(), "more_click", param);
        SendLogWorker.sendLog("clickMoreStatus", "action=click, menu_id=" + requester.tagCode);
        // An empty type defaults to the sleep-aid type before the node is handed on.
        if (TextUtils.isEmpty(requester.type)) {
            requester.type = "sleepAid";
        }

        try {
            // The clone is changed so that turning off random order does not alter the node shared
            // with the section list. If cloning fails, the trace is printed and nothing opens.
            NodeBean clone = (NodeBean) requester.clone();
            clone.setRandom(false);
            ItemFragment.navigateToColumn(this, clone);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void playContent(ContentBean content, String source) {
        // The player panel gets the voice content plus the flag returned by playAlbumContent,
        // which it uses as availability.
        boolean available = MusicServiceUtils2.playAlbumContent(
                content.voiceContent, null, source);
        ((PlayerPanel) getActivity()).setVoiceContent(content.voiceContent, available);
    }

    private void openVipCenter(ContentBean content) {
        VipCenterActivity.startWithId(getContext(), true, content.getId());
    }

    @Override
    public void onArticleClick(ArticleContent content) {
        ContentActions.openArticle(this, content);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent requester, boolean user, String sourceIds) {
        ContentActions.openVoiceAtWithOptions(this, position, requester, user, sourceIds);
    }

    @Override
    public void onVoiceAtIndex(int position, VoiceContent requester) {
        ContentActions.openVoiceAt(this, position, requester);
    }

    @Override
    public void onMenuClick(TopMenu menu, String source) {
        ContentActions.openMenu(this, menu, source);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent content) {
        ContentActions.openVoiceView(this, view, content);
    }

    @Override
    public void onAdClick(AdBean content, boolean user, String from) {
        AnalyticsHelper.onEvent(getContext(), "sleep_banner_click");
        // Link ads open their questionnaire URL and record the click. Other ads are turned into a
        // ContentBean and handled as content clicks; a null conversion is ignored.
        if (content.isLink()) {
            ManualActivity.start(getContext(), content.questionnaireUrl, null);
            menuViewModel.trackQuestionnaireClick(getContext());
            return;
        }
        ContentBean contentBean = content.toContentBean();
        if (contentBean != null) {
            onContentClick(contentBean, user, from);
        }
    }

    @Override
    public void onVipAdClick(VipAdBean content, boolean user, String from) {
        AnalyticsHelper.onEvent(getContext(), "sleep_weixin1");
        ConsultToastFragment.showToast(getParentFragmentManager());
    }


    @Override
    public void onVipAdShow(VipAdBean content, boolean user, String from) {
        // Showing a VIP ad opens the VIP center with the sleep ad source.
        VipCenterActivity.startFrom(getContext(), true, "adv_sleep");
    }

    /**
     * Pages are created through the host fragment's child FragmentManager and view lifecycle, so
     * they are removed along with the host's view.
     */
    public static class NodeAdapter extends FragmentStateAdapter {
        public List<NodeBean> items = new ArrayList<>();

        public NodeAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @Override
        public Fragment createFragment(int position) {
            // createFragment changes the NodeBean held in the list: it sets the sleep-aid type
            // and, when flow ad ids are in use, copies flowAdId into flowAdCodeId.
            NodeBean node = items.get(position);
            node.type = "sleepAid";
            int type = getItemViewType(position);
            if (RestrictManager.getInstance().useFlowAdId()) {
                node.flowAdCodeId = node.flowAdId;
            }
            // Grouped nodes, with view type 1, become section pages. The first position also gets
            // the banner and VIP ad type fields, which replace any flow ad code set above.
            // Ungrouped nodes become item pages with the density-based column count.
            if (type == 1) {
                if (position == 0) {
                    node.advType = "betterSleepPageBanner";
                    node.vipAdvType = "betterSleep";
                    node.vipAdvDiscountType = "betterSleep99Test";
                    node.flowAdCodeId = "YOUR_FLOW_AD_CODE_ID";
                    node.monthlyVipAdvType = "monthPopBetterSleep";

                }
                return SectionFragment.newInstance(node);
            } else {
                return ItemFragment.newInstance(node, DensityUtils.getColumnCount());
            }
        }

        /**
         * Returns 0 when no list is set, and -1 when the node is not in the list.
         */
        public int positionOf(NodeBean node) {
            if (items == null) {
                return 0;
            }
            return items.indexOf(node);
        }

        /**
         * Stores the given list itself, not a copy. Callers must call notifyDataSetChanged
         * afterwards once the adapter is attached, as the menu observer does.
         */
        public void setItems(List<NodeBean> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        /**
         * The groupedTag flag alone picks the page kind: 1 for a section page, 0 for an item page.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position).groupedTag) {
                return 1;
            }
            return 0;
        }
    }
}
