/*
 * Shows one award's detail page: a toolbar title, a picture, a description, a share button and a
 * list or grid of recommended content. onCreate reads the code, title and Award arguments that
 * openAwardDetail bundles, and fixes the span count. onCreateView gets a fragment-scoped
 * AwardDetailViewModel. onViewCreated hands it the award and code, then fills the views each time
 * its award LiveData emits a non-null value. Item clicks come back through the
 * ContentClickListener callbacks: onContentClick routes by content kind, and the rest forward to
 * ContentActions.
 */
package cn.seltador.ease.ui.award;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.Award;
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
import cn.seltador.ease.ui.report.ReportFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.CardManager;
import app.state.RestrictManager;
import app.state.UnlockManager;
import app.state.UpcomingContent;
import app.core.navigation.NavigationHelper;
import app.player.PlayerPanel;
import app.ui.award.AwardDetailViewModel;
import app.ui.content.ContentActions;
import app.ui.content.ContentAdapter3;
import app.ui.content.ContentClickListener;
import app.ui.content.SimpleContentAdapter;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.DeviceInfo;
import app.recycler.ToastUtils;

public class AwardDetailFragment extends BaseFragment implements ContentClickListener {

    /**
     * Read from the "code" argument; it is appended to the platform tag to build the adapter
     * source, and it is passed to the view model.
     */
    public String code;
    public String title;
    /**
     * Read from the "award" argument; it stays null when the fragment has no arguments.
     */
    public Award awardBeen;
    public AwardDetailViewModel viewModel;
    public Toolbar toolbar;
    /**
     * Zero means not yet set. A value of 1 or less selects a linear list, and anything larger
     * selects a grid with that many columns.
     */
    public int spanCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code = getArguments().getString("code");
            title = getArguments().getString("title");
            awardBeen = (Award) getArguments().getSerializable("award");
        }
        // Only computed while still 0, so a value set before onCreate is kept.
        if (spanCount == 0) {
            spanCount = DensityUtils.getColumnCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the same view model is returned when the view is recreated
        // while the fragment lives.
        viewModel = new ViewModelProvider(this).get(AwardDetailViewModel.class);
        View root = inflater.inflate(R.layout.cl_fragment_awards_hours, container, false);
        DensityUtils.fitStatusBar(root.findViewById(R.id.toolbar_layout));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        // Back navigation goes through the hosting activity, which must be attached while the view
        // exists.
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        // The argument title shows until the first emitted award replaces it.
        toolbar.setTitle(title);

        View shareBtn = view.findViewById(R.id.share_btn);
        ImageView picture = view.findViewById(R.id.iv_image);
        TextView description = view.findViewById(R.id.tv_description);
        View recommendLabel = view.findViewById(R.id.tv_recommend);
        RecyclerView recyclerView = view.findViewById(R.id.cl_recycler_view);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
            // With spanCount 3, positions whose view type is 1 or 2 return 3 and fill a row; every
            // other position returns 1, so three regular items share a row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // When the adapter is a com.github.nukc.LoadMoreWrapper.LoadMoreAdapter, the view-type checks below run on the
                    // adapter returned by its getOriginalAdapter(), not on the outer one.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof com.github.nukc.LoadMoreWrapper.LoadMoreAdapter) {
                        adapter = ((com.github.nukc.LoadMoreWrapper.LoadMoreAdapter) adapter).getOriginalAdapter();
                    }
                    // Ad items take the whole row
                    if (adapter instanceof ContentAdapter3) {
                        if (adapter.getItemViewType(position) == 1) {
                            com.socks.library.KLog.debug("this is ad: " + position);
                            return spanCount;
                        }
                        if (adapter.getItemViewType(position) == 2) {
                            com.socks.library.KLog.debug("this is vip ad: " + position);
                            return spanCount;
                        }
                    }
                    // Any adapter that is not a ContentAdapter3 gets one span for every position.
                    return 1;
                }
            });
            recyclerView.setLayoutManager(manager);
        }

        // Starts with no items; the award observer fills it later. This fragment receives every
        // item click.
        SimpleContentAdapter adapter = new SimpleContentAdapter(null, this);
        // The tag and code are joined with no separator. The same string goes to the adapter and
        // to each card observer call, so both refer to this page by one value.
        String source = DeviceInfo.platformTag(this, getContext()) + code;
        adapter.setSource(source);
        recyclerView.setAdapter(adapter);

        // Must run before getAward() is observed below, so the view model knows which award and
        // code this page shows.
        viewModel.setAward(awardBeen, code);
        // Hidden until the first non-null award. The visibility checks in the observer then make
        // each fade-in run only once per view.
        picture.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);
        shareBtn.setVisibility(View.INVISIBLE);

        viewModel.getAward().observe(getViewLifecycleOwner(), new Observer<Award>() {
            @Override
            public void onChanged(Award award) {
                // A null award is ignored and leaves the hidden views as they are.
                if (award == null) {
                    return;
                }
                // Each emission posts its own update, which runs 300 ms later. The recommend label
                // shows only when the adapter ends up with at least one item.
                recyclerView.postDelayed(() -> {
                    adapter.setItems(award.recommendedMedias);
                    recommendLabel.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                }, 300);

                // Runs only while the description is not yet visible and the award has text. Once
                // it is shown, later emissions do not change its text.
                if (description.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(award.description)) {
                    description.setAlpha(0f);
                    description.setVisibility(View.VISIBLE);
                    description.setText(award.description);
                    description.animate()
                            .setDuration(300L)
                            .alpha(1f)
                            .start();
                }

                // The image loads through Glide only the first time. A later award with a
                // different img does not reload it.
                if (picture.getVisibility() != View.VISIBLE) {
                    picture.setAlpha(0f);
                    picture.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(AwardDetailFragment.this).load(award.img).into(picture);
                    picture.animate()
                            .setDuration(300L)
                            .alpha(1f)
                            .start();
                }

                // The title and share target are updated on every emission, so the share sheet
                // always gets the latest award.
                toolbar.setTitle(award.title);
                shareBtn.setOnClickListener(v -> ShareLinkSheetFragment.show(getParentFragmentManager(), award));
                // When RestrictManager hides sharing, the button is faded to alpha 0 but stays
                // INVISIBLE. Every later emission repeats this branch, because the button never
                // becomes visible.
                if (shareBtn.getVisibility() != View.VISIBLE) {
                    shareBtn.setAlpha(0f);
                    if (!RestrictManager.getInstance().isHideShareAward()) {
                        shareBtn.setVisibility(View.VISIBLE);
                    }
                    shareBtn.animate()
                            .setDuration(300L)
                            .alpha(1f)
                            .start();
                }
            }
        });

        // Any change to the unlock list redraws every item, whatever changed.
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), items -> adapter.notifyDataSetChanged());
        // One observer serves both the active-card and fresh-card LiveData. It hands each non-null
        // card this page's source and adapter.
        Observer<CardBean> cardObserver = new Observer<CardBean>() {
            @Override
            public void onChanged(CardBean card) {
                if (card == null) {
                    return;
                }
                card.notifyItemChanged(source, adapter);
            }
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardObserver);
    }

    @Override
    public void onContentClick(ContentBean contentBean, boolean by_albumItem, String source) {
        // The checks run in order and the first match wins. Text, pre-course, course, quick-easy,
        // forecast and album kinds are tested before any playback case.
        com.socks.library.KLog.i("click at content" + contentBean.isAlbum());
        if (contentBean.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
        } else if (contentBean.isPreCourse()) {
            MasterClassActivity.start(getContext(), contentBean.courseResp);
        } else if (contentBean.isCourse()) {
            CourseActivity.start(getContext(), contentBean.courseResp);
        } else if (contentBean.isQuickEasy()) {
            QuickEasyFragment.navigateToAwardDetail(this, contentBean, source);
        } else if (contentBean.isForecast()) {
            // Forecast content cannot open; it only shows a release hint for its id, with duration
            // argument 0.
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(contentBean.getId()), 0)
                    .show();
        } else if (contentBean.isAlbum()) {
            AlbumFragment.navigateToAward(this, contentBean);
        } else if (by_albumItem || contentBean.blockPlay() || !MusicServiceUtils2.canPlayOther(contentBean.getId())) {
            Runnable runnable = () -> playContent(contentBean, source);
            // Blocked content goes through requireLogin. The runnable plays it, and the other
            // callback opens the VIP center for this id. getActivity() must be a PlayerPanel, or the cast
            // throws.
            if (contentBean.blockPlay()) {
                ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), runnable, () -> openVipCenter(contentBean));
            } else {
                runnable.run();
            }
        } else {
            // Content that reaches this branch is not played; CardManager records its id with this
            // page's source.
            CardManager.getInstance().updateCard(contentBean.getId(), source);
        }
    }

    /**
     * The boolean returned by playAlbumContent is handed to the player panel together with the
     * same voice content.
     */
    private void playContent(ContentBean contentBean, String source) {
        boolean flag = MusicServiceUtils2.playAlbumContent(contentBean.voiceContent, null, source);
        ((PlayerPanel) getActivity()).setVoiceContent(contentBean.voiceContent, flag);
    }

    private void openVipCenter(ContentBean contentBean) {
        VipCenterActivity.startWithId(getContext(), true, contentBean.getId());
    }

    /**
     * The remaining callbacks forward to ContentActions, with this fragment as the host.
     */
    @Override
    public void onVipAdClick(VipAdBean ad, boolean by_albumItem, String source) {
        ContentActions.openVipAd(this, ad, by_albumItem, source);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voice, String source) {
        // Adds the voice to the music service queue; the source argument is not used.
        MusicServiceUtils2.enqueueContent(getContext(), voice);
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String source) {
        // Opens the action sheet for the voice; the source argument is not used.
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public void onVoiceViewClick(View v, VoiceContent voice) {
        ContentActions.openVoiceView(this, v, voice);
    }

    @Override
    public void onAdClick(AdBean ad, boolean by_albumItem, String source) {
        ContentActions.openAd(this, ad, by_albumItem, source);
    }

    @Override
    public void onArticleClick(ArticleContent articleContent) {
        ContentActions.openArticle(this, articleContent);
    }

    @Override
    public void onVoiceSelected(VoiceContent voice, boolean by_albumItem, String source) {
        ContentActions.openVoiceOptions(this, voice, by_albumItem, source);
    }

    @Override
    public void onMenuClick(TopMenu topMenu, String source) {
        ContentActions.openMenu(this, topMenu, source);
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent voice) {
        ContentActions.openVoiceAt(this, index, voice);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voice, boolean by_albumItem, String source) {
        ContentActions.openVoiceAtWithOptions(this, position, voice, by_albumItem, source);
    }

    @Override
    public void onVipAdShow(VipAdBean ad, boolean by_albumItem, String source) {
        ContentActions.showVipAd(this, ad, by_albumItem, source);
    }

    @Override
    public void onNodeClick(NodeBean nodeBean) {
        ContentActions.openNode(this, nodeBean);
    }

    /**
     * The bundle keys match the ones onCreate reads. awardBean must not be null, because
     * getSafeTitle is called on it. from must sit under a NavHostFragment so its nav controller
     * can be found.
     */
    public static void openAwardDetail(ReportFragment from, String code, Award awardBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("award", awardBean);
        bundle.putString("code", code);
        bundle.putString("title", awardBean.getSafeTitle());
        NavigationHelper.navigate(NavHostFragment.findNavController(from), R.id.award_detail_dest, R.id.action_report_to_award_content, bundle);
    }
}
