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
import app.player.PlayerView2;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.sleep.SleepMenuViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.ViewStyles;
import app.recycler.ToastUtils;

import j.h.a.b.z.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SleepFragment extends BaseFragment implements ContentClickListener, SectionFragment.SectionNodeListener {
    public MainViewModel sleepViewModel;
    public SleepMenuViewModel menuViewModel;

    @Override
    public View H1(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        com.socks.library.KLog.debug("onCreateView sleep");
        sleepViewModel = new ViewModelProvider(n0()).a(MainViewModel.class);
        menuViewModel = z.b(n0()).a(SleepMenuViewModel.class);
        View root = inflater.inflate(R.layout.fragment_sleep, container, false);
        ViewPager2 pager = root.findViewById(R.id.vp_content);
        NodeAdapter adapter = new NodeAdapter(this);
        adapter.setItems(menuViewModel.getSubMenus().d());
        pager.setAdapter(adapter);
        TabLayout layout = root.findViewById(R.id.slide_tab);
        final boolean[] firstSelected = {false};
        layout.c(new TabLayout.d() {

            @Override
            public void b(TabLayout.g_2 tab) {
                // A tab already scaled to 1.1 was selected before, so a repeated selection does
                // not count as a new one.
                boolean selected = tab.i.getScaleX() == 1.1f;
                tab.i.setScaleX(1.1f);
                tab.i.setScaleY(1.1f);
                ViewStyles.setTabTextBold(tab, true);

                Map<String, String> params = new HashMap<>();
                params.put("menu_id", (String) tab.h());
                AnalyticsHelper.onEventWithParams(E0(), "sleep_tab_click", params);

                if (!selected) {
                    // The first selection is skipped, so the tips are marked done only when the
                    // user comes back to tab 0 later.
                    if (firstSelected[0] && tab.f() == 0) {
                        TipsGate.getInstance().showTipsDone();
                    }
                    firstSelected[0] = true;
                }
            }

            @Override
            public void a(TabLayout.g_2 tab) {

            }

            @Override
            public void c(TabLayout.g_2 tab) {
                sleepViewModel.getSleepTab().m(true);
                tab.i.setScaleX(1.0f);
                tab.i.setScaleY(1.0f);
                ViewStyles.setTabTextBold(tab, false);
                // Leaving tab 0 hides its tips if they are showing.
                if (tab.f() == 0) {
                    TipsGate.getInstance().hideTipsIfShown();
                }
            }
        });

        menuViewModel.getSubMenus().f(h1(), new Observer<List<NodeBean>>() {
            @Override
            public void a(List<NodeBean> nodeBeans) {
                // The mediator is rebuilt and attached each time the sub-menu list changes. The
                // adapter gets the same list so that tab positions match pages.
                b mediator = new b(layout, pager,
                        (tab, position) -> {
                            // Only the first tab uses the custom home layout.
                            if (position == 0) {
                                tab.n(R.layout.custom_home_tab);
                            }
                            tab.s(nodeBeans.get(position).name);
                            // The three rename checks each match a different node name, so at most
                            // one applies. For the story tab: hypnosis guide off gives "催眠故事";
                            // guide on with lull gives "催眠哄睡"; guide on without lull gives "催眠引导".
                            if (RestrictManager.getInstance().isStoryTabRenamed()
                                    && "助眠故事".equals(nodeBeans.get(position).name)) {
                                tab.s((RestrictManager.getInstance().isHypnosisGuideEnabled())
                                        ? (RestrictManager.getInstance().isHypnosisLullEnabled() ? "催眠哄睡" : "催眠引导")
                                        : "催眠故事");
                            }
                            if (RestrictManager.getInstance().isMeditationTabRenamed()
                                    && "助眠冥想".equals(nodeBeans.get(position).name)) {
                                tab.s("催眠引导");
                            }
                            if (RestrictManager.getInstance().isMusicTabRenamed()
                                    && "音乐".equals(nodeBeans.get(position).name)) {
                                tab.s("轻音乐");
                            }

                            tab.r(nodeBeans.get(position).tagCode);
                        });
                mediator.a();
                adapter.setItems(nodeBeans);
                adapter.t();
            }
        });

        menuViewModel.getSelectedMenu().f(h1(), nodeBean -> {
            // A null selection leaves the pager where it is.
            if (nodeBean == null) {
                return;
            }
            pager.j(adapter.positionOf(nodeBean), false);
        });

        root.findViewById(R.id.top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(E0());
            }
        });

        return root;
    }

    @Override
    public void c2(View view, Bundle savedInstanceState) {
        super.c2(view, savedInstanceState);
        B2(800, TimeUnit.MILLISECONDS);
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so V2 runs once, on the first
                // draw after the view is attached.
                parent.getViewTreeObserver().removeOnPreDrawListener(this);
                V2();
                return true;
            }
        });
    }

    @Override
    public void x1(Bundle savedInstanceState) {
        super.x1(savedInstanceState);
        K2(true);
    }

    @Override
    public void onVoiceSelected(VoiceContent content, boolean user, String from) {
        ContentActions.openVoiceOptions(this, content, user, from);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent content, String from) {
        MusicServiceUtils2.enqueueContent(E0(), content);
    }

    @Override
    public void onVoiceClick(VoiceContent content, String from) {
        ActionSheetFragment.show2(T0(), content);
    }

    @Override
    public void onContentClick(ContentBean content, boolean user, String source) {
        // Text, course, pre-course and quick-easy items return here, before the analytics event,
        // so those clicks are not logged as album or song clicks.
        if (content.isTxt()) {
            NewConsultToastFragment.showNewToast(T0());
            return;
        }
        if (content.isPreCourse()) {
            MasterClassActivity.start(E0(), content.courseResp);
            return;
        }
        if (content.isCourse()) {
            CourseActivity.start(E0(), content.courseResp);
            return;
        }
        if (content.isQuickEasy()) {
            QuickEasyFragment.navigateToSleep(this, content, source);
            return;
        }

        com.socks.library.KLog.i("click at content" + content.isAlbum());
        Map<String, String> param = new HashMap<>();
        param.put("content_id", "" + content.getId());
        AnalyticsHelper.onEventWithParams(E0(), content.isAlbum() ? "sleep_album_click" : "sleep_song_click", param);
        // Content not yet released only shows its release hint and is never played or opened.
        if (content.isForecast()) {
            ToastUtils.makeToastWithText(E0(), UpcomingContent.getInstance().getReleaseHint(content.getId()),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.isAlbum()) {
            AlbumFragment.navigateToSleep(this, content, source);
            return;
        }

        // A click not made by the user, on content that is not blocked and that the music service
        // allows, only updates the card and does not start playback.
        if (!user && !content.blockPlay() && MusicServiceUtils2.canPlayOther(content.getId())) {
            CardManager.getInstance().updateCard(content.getId(), source);
            return;
        }

        Runnable go = () -> {
            playContent(content, source);
        };
        // Blocked voice content goes through the login requirement: playback runs as go, and the
        // alternative opens the VIP centre for this content id.
        if (content.voiceContent.blockPlay()) {
            ((PlayerView2) n0()).requireLogin(h1(), go, () -> openVipCenter(content));
            return;
        }
        go.run();
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    /**
     * Precondition: contentList is non-null and non-empty, because the player view is given its
     * first item. Playback of the whole list starts at index 0.
     */
    @Override
    public void onNodeOpen(NodeBean requester) {
        SendLogWorker.sendLog("playAllStatus", "action=click, page=sleep, code=" + requester.tagCode);
        VoiceContent[] contents = requester.contentList.stream()
                .map(node -> node.voiceContent)
                .toArray(VoiceContent[]::new);
        MusicServiceUtils2.playContents(E0(), contents, 0, -1, IdType.NA, false, true);
        ((PlayerView2) n0()).setVoiceContent(requester.contentList.get(0).voiceContent, true);
    }

    @Override
    public void onNodeUpdate(NodeBean requester) {
        com.socks.library.KLog.i("click at node" + (requester.contentList != null ? requester.contentList.size() : 0));
        Map<String, String> param = new HashMap<>();
        param.put("menu_id", requester.tagCode);
        AnalyticsHelper.onEventWithParams(E0(), "more_click", param);
        SendLogWorker.sendLog("clickMoreStatus", "action=click, menu_id=" + requester.tagCode);
        // The default type is written back onto requester itself, before it is copied.
        if (TextUtils.isEmpty(requester.type)) {
            requester.type = "sleepAid";
        }

        try {
            // The column is opened with a copy, so setRandom(false) is not applied to requester.
            // If cloning fails, the stack trace is printed and nothing opens.
            NodeBean clone = (NodeBean) requester.clone();
            clone.setRandom(false);
            ItemFragment.navigateToColumn(this, clone);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void playContent(ContentBean content, String source) {
        boolean available = MusicServiceUtils2.playAlbumContent(
                content.voiceContent, null, source);
        ((PlayerView2) n0()).setVoiceContent(content.voiceContent, available);
    }

    private void openVipCenter(ContentBean content) {
        VipCenterActivity.startWithId(E0(), true, content.getId());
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
        AnalyticsHelper.onEvent(E0(), "sleep_banner_click");
        if (content.isLink()) {
            ManualActivity.start(E0(), content.questionnaireUrl, null);
            menuViewModel.onLinkOpened(E0());
            return;
        }
        ContentBean contentBean = content.toContentBean();
        if (contentBean != null) {
            onContentClick(contentBean, user, from);
        }
    }

    @Override
    public void onVipAdClick(VipAdBean content, boolean user, String from) {
        AnalyticsHelper.onEvent(E0(), "sleep_weixin1");
        ConsultToastFragment.showToast(T0());
    }


    @Override
    public void onVipAdShow(VipAdBean content, boolean user, String from) {
        VipCenterActivity.startFrom(E0(), true, "adv_sleep");
    }

    public static class NodeAdapter extends FragmentStateAdapter {
        public List<NodeBean> items = new ArrayList<>();

        public NodeAdapter(Fragment fragment) {
            super(fragment.y0(), fragment.h1().h());
        }

        /**
         * Changes the node in place. The type is always "sleepAid", and the flow ad id is copied
         * over when useFlowAdId is on.
         */
        @Override
        public Fragment R(int position) {
            NodeBean node = items.get(position);
            node.type = "sleepAid";
            int type = q(position);
            if (RestrictManager.getInstance().useFlowAdId()) {
                node.flowAdCodeId = node.flowAdId;
            }
            // Grouped nodes (view type 1) get a SectionFragment and all others an ItemFragment. A
            // grouped node at position 0 also gets fixed ad types, and its flowAdCodeId replaces
            // any value copied above.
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
         * Returns 0 when there is no list, and -1 when the node is not in it (indexOf compares
         * with equals).
         */
        public int positionOf(NodeBean node) {
            if (items == null) {
                return 0;
            }
            return items.indexOf(node);
        }

        public void setItems(List<NodeBean> items) {
            this.items = items;
        }

        /**
         * A null list counts as zero pages, so R and q are not called before items arrive.
         */
        @Override
        public int o() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public int q(int position) {
            if (items.get(position).groupedTag) {
                return 1;
            }
            return 0;
        }
    }
}
