/*
 * Shows the list of recommended content that follows a trial playback, over a blurred copy of the
 * playing voice's cover, and decides what each tap does. The item list and a countdown come from a
 * RecommendViewModel shared with the host activity; the fragment only observes them, and when the
 * countdown reaches zero it opens the first item itself. Unlock and card state from app-wide
 * managers trigger row refreshes. Taps go through onContentClick, which opens a screen for each
 * content kind or plays a voice through the host, which must be a PlayerPanel; most other listener
 * callbacks forward to ContentActions.
 */
package cn.seltador.ease.ui.trial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.CardManager;
import app.state.UnlockManager;
import app.player.PlayerPanel;
import app.ui.content.ContentAdapter4;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.home.recommend.RecommendViewModel;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;

import java.util.Optional;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

//试听结束推荐界面
public class RecommendFragment extends BaseFragment implements ContentClickListener {
    /**
     * Voice whose cover is blurred behind the list; read from the ARG_PLAY_VOICE argument and left
     * null when there are no arguments or no such entry.
     */
    public VoiceContent playingVoice;
    public RecommendViewModel trialViewModel;
    /**
     * Column count, where 0 means not yet chosen and is filled in onCreate; one or less gives a
     * vertical list, anything larger a grid with that many columns.
     */
    public int spanCount;

    /**
     * The host returned by getActivity() must be a PlayerPanel, or this cast throws. It is told whether
     * playback actually started, not just that it was asked for.
     */
    private void playVoice(ContentBean contentBean, String source){
        boolean playing = MusicServiceUtils2.playAlbumContent(contentBean.voiceContent, null, source);
        ((PlayerPanel) getActivity()).setVoiceContent(contentBean.voiceContent, playing);
    }

    /**
     * Passed to requireLogin as the alternative to playing a blocked item.
     */
    private void openVipCenter(ContentBean contentBean){
        VipCenterActivity.startWithId(getContext(), true, contentBean.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
              playingVoice = (VoiceContent) arguments.getSerializable(TrialActivity.ARG_PLAY_VOICE);
        }
        // Only filled while still 0, so a count set on the instance before onCreate is kept.
        if (spanCount == 0) {
            spanCount = DensityUtils.getColumnCount();
        }
    }

    /**
     * A voice tap here opens the action sheet for that voice instead of playing it.
     */
    @Override
    public void onVoiceClick(VoiceContent voiceContent, String source){
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to getActivity() rather than to this fragment, so this instance is shared with every other
        // holder of that owner and outlives this view.
        trialViewModel = new ViewModelProvider(getActivity()).get(RecommendViewModel.class);
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        DensityUtils.fitStatusBar(view.findViewById(R.id.toolbar_container));
        DensityUtils.fitStatusBar(view.findViewById(R.id.container));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        ImageView cover = view.findViewById(R.id.cover);
        if (playingVoice != null) {
            // The cover is loaded at an override size of 200 and blurred; without a playing voice
            // the cover view is left as inflated.
            com.bumptech.glide.Glide.with(cover).load(playingVoice.getPlayerCover()).override(200).apply(RequestOptions.bitmapTransform(new BlurTransformation())).into(cover);
        }

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        Context context = view.getContext();
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }

        // Seeded with the current list, which may still be null; the observer below replaces it
        // through setItems whenever the list changes.
        ContentAdapter4 adapter = new ContentAdapter4(trialViewModel.getRecommends().getValue(), this);

        // Computed once and captured by the adapter, the auto-open path and the card observer, so
        // all of them report the same source.
        String source = DeviceInfo.platformTag(this, getContext());
        adapter.setSource(source);

        recyclerView.setAdapter(adapter);

        trialViewModel.getRecommends().observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
            @Override
            public void onChanged(List<ContentBean> contentBeans) {
                adapter.setItems(contentBeans);
            }
        });

        trialViewModel.getCountdown().observe(getViewLifecycleOwner(), new Observer<Long>(){
            @Override
            public void onChanged(Long aLong) {
                // A null countdown reaches the adapter as -1.
                adapter.setCountdownSeconds(Optional.ofNullable(aLong).orElse(-1L));
                // At zero or below the first recommendation is opened as an automatic click; for
                // example, values 3, 2, 1, 0 lead to onContentClick(first item, true, source) on
                // 0, and onContentClick stops the countdown first. A null or empty list opens
                // nothing.
                if (aLong != null && aLong <= 0) {
                    if (trialViewModel.getRecommends().getValue() != null && !trialViewModel.getRecommends().getValue().isEmpty()) {
                        onContentClick(trialViewModel.getRecommends().getValue().get(0), true, source);
                    }
                }
            }
        });

        // Any change in unlock state redraws every row, since which items changed is not known
        // here.
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), array -> adapter.notifyDataSetChanged());

        // One observer serves both card streams; null cards are ignored and the card itself tells
        // the adapter which row to refresh.
        Observer<CardBean> cardObserver = cardBean -> {
            if (cardBean == null) return;
            cardBean.notifyItemChanged(source, adapter);
        };

        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardObserver);

        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardObserver);
    }

    @Override
    public void onContentClick(ContentBean contentBean, boolean auto, String source){
        // Stopped on every click, manual or automatic, so the countdown cannot trigger an
        // auto-open after the user has chosen.
        trialViewModel.stopCountdown();

        com.socks.library.KLog.i("click at content" + contentBean.isAlbum());
        // Checked in this order and the first match wins: text, pre-course, course, quick-easy,
        // album; anything else is handled as a playable voice.
        if (contentBean.isTxt()){
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
        } else if (contentBean.isPreCourse()){
            MasterClassActivity.start(getContext(), contentBean.courseResp);
        } else if (contentBean.isCourse()) {
            CourseActivity.start(getContext(), contentBean.courseResp);
        } else if (contentBean.isQuickEasy()) {
            QuickEasyFragment.navigateToRecommend(RecommendFragment.this, contentBean, source);
        } else if (contentBean.isAlbum()) {
            AlbumFragment.navigateToRecommend(RecommendFragment.this, contentBean);
        } else {
            // A manual tap on an unblocked item that canPlayOther accepts only updates the card
            // state and returns without starting playback; automatic opens skip this branch and
            // play directly.
            if (!auto && !contentBean.blockPlay() && MusicServiceUtils2.canPlayOther(contentBean.getId())){
                CardManager.getInstance().updateCard(contentBean.getId(), source);
                return;
            }

            Runnable runnable = () -> playVoice(contentBean, source);
            // Blocked items hand both the play action and a VIP-center opener to the host's
            // requireLogin instead of playing now.
            if (contentBean.blockPlay()){
                ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), runnable, ()->openVipCenter(contentBean));
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String source){
        // A detail tap queues the voice instead of playing it.
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }

    /**
     * This and the remaining callbacks pass straight to ContentActions with this fragment as host.
     */
    @Override
    public void onVipAdClick(VipAdBean vipAdBean, boolean withImg, String source) {
        ContentActions.openVipAd(this, vipAdBean, withImg, source);
    }

    @Override
    public void onVoiceViewClick(View v, VoiceContent voiceContent) {
        ContentActions.openVoiceView(this, v, voiceContent);
    }

    @Override
    public void onAdClick(AdBean adBean, boolean withImg, String source) {
        ContentActions.openAd(this, adBean, withImg, source);
    }

    @Override
    public void onArticleClick(ArticleContent articleContent) {
        ContentActions.openArticle(this, articleContent);
    }

    @Override
    public void onVoiceSelected(VoiceContent voiceContent, boolean isClick, String source) {
        ContentActions.openVoiceOptions(this, voiceContent, isClick, source);
    }

    @Override
    public void onMenuClick(TopMenu topMenu, String source) {
        ContentActions.openMenu(this, topMenu, source);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voiceContent, boolean checked, String source){
        ContentActions.openVoiceAtWithOptions(this, position, voiceContent, checked, source);
    }

    @Override
    public void onVipAdShow(VipAdBean vipAdBean, boolean withImg, String source)
    {
        ContentActions.showVipAd(this, vipAdBean, withImg, source);
    }

    @Override
    public void onNodeClick(NodeBean nodeBean) {
        ContentActions.openNode(this, nodeBean);
    }

    @Override
    public void onVoiceAtIndex(int i, VoiceContent voiceContent) {
        ContentActions.openVoiceAt(this, i, voiceContent);
    }
}
