/*
 * Shows the relax screen as a tabbed pager of content nodes and routes every content click from
 * its child pages to playback, courses, albums, VIP flows and analytics. onCreateView takes the
 * node list and the selected node from activity-scoped view models and feeds them to
 * NodePagerAdapter. It also rebuilds a TabLayoutMediator each time the list changes. Child
 * SectionFragment and ItemFragment pages report clicks back through the ContentClickListener and
 * SectionNodeListener callbacks implemented here. NodePagerAdapter writes ad and type settings
 * onto each NodeBean as it creates pages, and encodes a generation counter into item ids so that
 * replacing the list discards the old pages.
 */
package cn.seltador.ease.ui.relax;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.core.MainViewModel;
import app.player.PlayerPanel;
import app.state.CardManager;
import app.state.RestrictManager;
import app.state.UpcomingContent;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import lib.ease.base.ui.relax.RelaxNodeViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.ViewStyles;
import app.recycler.ToastUtils;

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
import com.google.android.material.tabs.TabLayoutMediator;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RelaxFragment extends BaseFragment implements ContentClickListener, SectionFragment.SectionNodeListener {
    public RelaxNodeViewModel viewModel;
    /**
     * Activity-scoped; its relax-tab LiveData is set to true every time a tab loses selection.
     */
    public MainViewModel tabViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        // RelaxNodeViewModel comes from the same owner as MainViewModel, not from this fragment, so
        // its nodes and selected node outlive this view and are shared with anything else using
        // that owner.
        viewModel = ViewModelProviders.of(getActivity()).get(RelaxNodeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_relax, container, false);
        final TextView appBar = view.findViewById(R.id.tv_title);

        ViewPager2 vpQuizResultDetail = view.findViewById(R.id.vpQuizResultDetail);
        final NodePagerAdapter adapter = new NodePagerAdapter(this);
        // Seeds the adapter with the list already cached in the view model, so pages can exist
        // before the observer first fires; a null value leaves the adapter at zero pages.
        adapter.setNodes(viewModel.getNodes().getValue());
        vpQuizResultDetail.setAdapter(adapter);

        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.view.setScaleX(1.1f);
                tab.view.setScaleY(1.1f);
                ViewStyles.setTabTextBold(tab, true);

                Map<String, String> params = new HashMap<>();
                // The tag is the node's tagCode, which the mediator's tab configurator sets, so
                // the cast always sees a String or null.
                params.put("menu_id", (String) tab.getTag());
                AnalyticsHelper.onEventWithParams(getContext(), "pressure_tab_click", params);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Runs on every tab switch, before the old tab's scale and bold text are reset.
                tabViewModel.getRelaxTab().setValue(true);
                tab.view.setScaleX(1.0f);
                tab.view.setScaleY(1.0f);
                ViewStyles.setTabTextBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // A one-element array lets the anonymous observer replace the mediator, because a captured
        // local variable must be effectively final.
        final TabLayoutMediator[] mediator = new TabLayoutMediator[1];
        viewModel.getNodes().observe(getViewLifecycleOwner(), new Observer<List<NodeBean>>() {
            @Override
            public void onChanged(List<NodeBean> nodes) {
                // A new mediator replaces the previous one on every list change so labels follow
                // the new nodes; each tab's tag carries the node's tagCode.
                if (mediator[0] != null) {
                    mediator[0].detach();
                }
                // When the list object differs from the current one, setNodes bumps the adapter
                // generation, so after notifyDataSetChanged the old page ids fail containsItem and
                // those fragments are dropped.
                adapter.setNodes(nodes);
                adapter.notifyDataSetChanged();
                mediator[0] = new TabLayoutMediator(tabs, vpQuizResultDetail,
                    (tab, position) -> {
                        tab.setText(nodes.get(position).getName());
                        // Under the light-music restriction, a node whose name field equals the
                        // first literal is shown with the second literal instead; note the check
                        // reads the name field while the default label uses getName().
                        if (RestrictManager.getInstance().isLightMusic() && "音乐".equals(nodes.get(position).name)) {
                            tab.setText("轻音乐");
                        }
                        tab.setTag(nodes.get(position).tagCode);
                    });
                mediator[0].attach();
            }
        });
        viewModel.getSelectedNode().observe(getViewLifecycleOwner(), nodeBean -> {
            if (nodeBean == null) {
                return;
            }
            // indexOfNode returns -1 when the node is not in the current list; false switches
            // pages without the smooth-scroll animation.
            vpQuizResultDetail.setCurrentItem(adapter.indexOfNode(nodeBean), false);
        });

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getContext());
            }

        });
        return view;
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent voiceContent) {
        ContentActions.openVoiceAt(this, index, voiceContent);
    }


    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVipAdClick(VipAdBean vipAd, boolean feedsAd, String funcId) {
        // A VIP ad click here logs its own event and shows the consult toast rather than opening
        // the VIP center.
        AnalyticsHelper.onEvent(getContext(), "relex_weixin1");
        ConsultToastFragment.showToast(getParentFragmentManager());
    }

    @Override
    public void onAdClick(AdBean ad, boolean feedsAd, String funcId) {
        AnalyticsHelper.onEvent(getContext(), "pressure_banner_click");
        // Link ads open the questionnaire URL and record the click; any other ad is turned into a
        // ContentBean and routed through onContentClick, and a null conversion does nothing.
        if (ad.isLink()) {
            ManualActivity.start(getContext(), ad.questionnaireUrl, null);
            viewModel.trackQuestionnaireClick(getContext());
        } else {
            ContentBean content = ad.toContentBean();
            if (content != null) {
                onContentClick(content, feedsAd, funcId);
            }
        }
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String funcId) {
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String funcId) {
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent voiceContent) {
        ContentActions.openVoiceView(this, view, voiceContent);
    }

    @Override
    public void onContentClick(ContentBean content, boolean feedsAd, String funcId) {
        // The order matters: text, pre-course, course and quick-ease items return before any
        // analytics event. Forecast items are logged but only show their release hint.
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
            QuickEasyFragment.navigateToRelax(this, content, funcId);
            return;
        }
        KLog.i("click at content" + content.isAlbum());
        Map<String, String> params = new HashMap<>();
        params.put("content_id", content.getId() + "");
        AnalyticsHelper.onEventWithParams(getContext(), content.isAlbum() ? "pressure_album_click" : "pressure_song_click", params);
        if (content.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(content.getId()), Toast.LENGTH_SHORT).show();
            return;
        }

        if (content.isAlbum()) {
            AlbumFragment.navigateToRelax(this, content, funcId);
        } else {
            // Only content that is not from a feed ad, not blocked and allowed by canPlayOther
            // goes through updateCard; for example, an unblocked item with feedsAd true skips this
            // branch and runs playRunnable immediately.
            if (!feedsAd && !content.blockPlay() && MusicServiceUtils2.canPlayOther(content.getId())) {
                CardManager.getInstance().updateCard(content.getId(), funcId);
            } else {
                Runnable playRunnable = () -> playContent(content, funcId);
                // Blocked content asks first and may lead to the VIP center instead of playing.
                if (content.blockPlay()) {
                    ((PlayerPanel) getActivity()).requireVip(getViewLifecycleOwner(), playRunnable, () -> openVipFromBlocked(content));
                } else {
                    playRunnable.run();
                }
            }
        }
    }

    @Override
    public void onMenuClick(TopMenu menu, String funcId) {
        ContentActions.openMenu(this, menu, funcId);
    }

    @Override
    public void onVoiceSelected(VoiceContent voiceContent, boolean feedsAd, String funcId) {
        ContentActions.openVoiceOptions(this, voiceContent, feedsAd, funcId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waits at most 800 ms; the pre-draw listener below can start the transition sooner.
        postponeEnterTransition(800L, TimeUnit.MILLISECONDS);
        final ViewGroup viewGroup = (ViewGroup) view.getParent();
        // Resume the postponed transition once the parent is about to draw.
        viewGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it fire only once; returning true lets the
                // current frame draw.
                viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    @Override
    public void onVipAdShow(VipAdBean vipAd, boolean feedsAd, String funcId) {
        // Merely showing the VIP ad starts the VIP center, tagged with the source "adv_relax".
        VipCenterActivity.startFrom(getContext(), true, "adv_relax");
    }

    @Override
    public void onArticleClick(ArticleContent xinli) {
        ContentActions.openArticle(this, xinli);
    }

    @Override
    public void onNodeUpdate(NodeBean node) {
        KLog.i("click at node" + (node.contentList != null ? node.contentList.size() : 0));
        Map<String, String> params = new HashMap<>();
        params.put("menu_id", node.tagCode);
        AnalyticsHelper.onEventWithParams(getContext(), "more_click", params);

        SendLogWorker.sendLog("clickMoreStatus", "action=click, menu_id=" + node.tagCode);
        // Nodes with no type default to "relax" before being passed on.
        if (TextUtils.isEmpty(node.type)) {
            node.type = "relax";
        }
        try {
            // setRandom(false) is applied to the clone rather than to the node passed in. A
            // CloneNotSupportedException is only printed, so no navigation happens in that case.
            NodeBean another = (NodeBean) node.clone();
            another.setRandom(false);
            ItemFragment.navigateToColumnTo(this, another, R.id.action_relax_to_list2);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voiceContent, boolean feedsAd, String funcId) {
        ContentActions.openVoiceAtWithOptions(this, position, voiceContent, feedsAd, funcId);
    }

    @Override
    public void onNodeOpen(NodeBean node) {
        SendLogWorker.sendLog("playAllStatus", "action=click, page=relax, code=" + node.tagCode);
        // Queues every item's voiceContent starting at index 0; contentList must be non-null and
        // non-empty, because get(0) is read right after.
        MusicServiceUtils2.playContents(getContext(), node.contentList.stream().map(bean -> bean.voiceContent).toArray(size -> new VoiceContent[size]), 0, -1L, IdType.NA, false, true);
        PlayerPanel mainActivity = (PlayerPanel) getActivity();
        mainActivity.setVoiceContent(node.contentList.get(0).voiceContent, true);
    }

    /**
     * Pages live in the host's child fragment manager and follow the host's view lifecycle; nodes
     * starts as an empty list until setNodes replaces it.
     */
    public static class NodePagerAdapter extends FragmentStateAdapter {
        public NodePagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
            nodes = new ArrayList<>();
        }

        @Override
        public Fragment createFragment(int position) {
            NodeBean nodeBean = nodes.get(position);
            // Writes into the shared NodeBean itself, so these settings stay on the objects held
            // in the view model's list, and they are written again each time a page is recreated.
            nodeBean.type = "relax";
            // A view type of 1 (groupedTag) produces a SectionFragment; anything else produces an
            // ItemFragment sized by the current column count.
            int i = getItemViewType(position);
            // Copies the node's own flow ad id; for position 0 the branch below overwrites
            // flowAdCodeId with its fixed value.
            if (RestrictManager.getInstance().isFlowAdEnabled()) {
                nodeBean.flowAdCodeId = nodeBean.flowAdId;
            }
            // The first tab carries the page banner and VIP ad settings.
            if (position == 0 && !RestrictManager.getInstance().isRelaxPage()) {
                nodeBean.advType = RestrictManager.getInstance().isRelaxDE() ? "forYouPageBanner1" : "relaxPageBanner";
                nodeBean.vipAdvType = "relax";
                nodeBean.vipAdvDiscountType = "relax99Test";
                nodeBean.flowAdCodeId = "YOUR_FLOW_AD_CODE_ID";
                nodeBean.monthlyVipAdvType = "monthPopRelax";
            }
            return i == 1 ? SectionFragment.newInstance(nodeBean) : ItemFragment.newInstance(nodeBean, DensityUtils.getColumnCount());
        }

        public int indexOfNode(NodeBean nodeBean) {
            if (nodes == null) {
                return 0;
            }
            // Relies on NodeBean equality; gives -1 for an absent node and 0 when the list is
            // null.
            return nodes.indexOf(nodeBean);
        }

        /**
         * Incremented whenever setNodes receives a different list object; it forms the upper 32
         * bits of every item id.
         */
        private long generation;

        public void setNodes(List<NodeBean> nodes) {
            // Compares references only. When the observer delivers the same instance that was
            // seeded from getValue(), the generation is unchanged and existing pages survive.
            if (nodes != this.nodes) {
                generation++;
            }
            this.nodes = nodes;
        }

        @Override
        public long getItemId(int position) {
            // The position fills the low 32 bits; for example, generation 2 and position 3 give (2
            // << 32) | 3 = 8589934595.
            return (generation << 32) | position;
        }

        @Override
        public boolean containsItem(long itemId) {
            // An id is valid only if its high bits match the current generation and its low bits
            // are below the page count; once the generation becomes 3, id 8589934595 decodes to
            // generation 2 and is rejected.
            return (itemId >>> 32) == generation && (itemId & 0xFFFFFFFFL) < getItemCount();
        }

        public List<NodeBean> nodes;

        @Override
        public int getItemCount() {
            if (nodes == null) {
                return 0;
            }
            return nodes.size();
        }

        @Override
        public int getItemViewType(int position) {
            NodeBean node = nodes.get(position);
            // Grouped nodes map to view type 1, which createFragment turns into a SectionFragment.
            if (node.groupedTag) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Hands PlayerPanel the item together with the result of playAlbumContent.
     */
    private void playContent(ContentBean content, String funcId) {
        boolean play = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, funcId);
        PlayerPanel mainActivity = (PlayerPanel) getActivity();
        mainActivity.setVoiceContent(content.voiceContent, play);
    }

    /**
     * Second callback given to requireVip; opens the VIP center for this content's id.
     */
    private void openVipFromBlocked(ContentBean content) {
        VipCenterActivity.startWithId(getContext(), true, content.getId());
    }
}
