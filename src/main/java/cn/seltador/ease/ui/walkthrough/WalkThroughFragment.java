/*
 * Shows one article: a header with the author's avatar and name and the title, plus a body list,
 * all from an activity-scoped ArticleViewModel. onCreateView reads the article or its id from the
 * activity intent and either gives the article to the view model or asks it to load by id.
 * onViewCreated then observes the article, body and media map to bind the header and an
 * ArticleListAdapter. Content clicks are logged and dispatched like the VIP-only list but with no
 * VIP check, and any item that is not a special type is played.
 */
package cn.seltador.ease.ui.walkthrough;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.state.UpcomingContent;
import app.player.PlayerPanel;
import app.ui.content.ArticleListAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.article.ArticleViewModel;
import app.util.DeviceInfo;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

import com.bumptech.glide.Glide;

import com.socks.library.KLog;

import java.util.Optional;

public class WalkThroughFragment extends BaseFragment implements ContentClickListener {
    public ArticleViewModel viewModel;
    public int spanCount;
    /**
     * Set in onCreateView from the intent's "node" extra; null when the intent has none.
     */
    public ArticleContent article;
    /**
     * Set in onCreateView from the "id" extra, and used by getArticleId when no article is
     * present.
     */
    public long articleId;

    /**
     * Starts the content's voice through MusicServiceUtils2 with no album argument, then gives the
     * voice and the auto-play flag to the host's player panel.
     */
    private void playContent(ContentBean content, String from) {
        boolean autoPlayed = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, from);
        // The cast assumes getActivity() returns a PlayerPanel. Any other host throws ClassCastException.
        PlayerPanel playerView = (PlayerPanel) getActivity();
        playerView.setVoiceContent(content.voiceContent, autoPlayed);
    }

    /**
     * Opens the VIP center for the content's id; passed as requireLogin's second callback for
     * blocked items.
     */
    private void openVipPage(ContentBean bean) {
        VipCenterActivity.startWithId(getContext(), true, bean.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (spanCount == 0) {
            spanCount = DensityUtils.getColumnCount();
        }
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String from) {
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(getActivity()).get(ArticleViewModel.class);
        // Both values come from getActivity()'s intent. With no host, they default to null and -1.
        article = (ArticleContent) Optional.ofNullable(getActivity()).map(Activity::getIntent).map(intent -> intent.getSerializableExtra("node")).orElse(null);
        articleId = (Long) Optional.ofNullable(getActivity()).map(Activity::getIntent).map(intent -> intent.getLongExtra("id", -1)).orElse(-1L);
        // The article takes priority. The id is used only when no article is present and the id is
        // 0 or more, so with neither the view model is left as it is.
        if (article != null) {
            viewModel.setArticleContent(article);
        } else if (articleId > -1) {
            viewModel.loadArticleIfAbsent(articleId);
        }

        View view = inflater.inflate(R.layout.fragment_walk_through, container, false);
        View appBar = view.findViewById(R.id.toolbar_container);
        DensityUtils.fitStatusBar(appBar);
        return view;
    }

    /**
     * Prefers the id of the "node" article in the current intent and falls back to the articleId
     * field. For example, an article with id 42 gives 42, and no article and no "id" extra gives
     * -1.
     */
    public long getArticleId(){
        return  (Long) Optional.ofNullable(getActivity())
                .map(Activity::getIntent)
                .map(intent -> intent.getSerializableExtra("node"))
                .map(data -> (ArticleContent) data)
                .map(a->a.id).orElse(articleId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });

        final ImageView avatarView = view.findViewById(R.id.img_avatar);
        final TextView nameView = view.findViewById(R.id.tv_name);

        final TextView titleView = view.findViewById(R.id.tv_title);

        // The header is rebound whenever the article changes, so an article loaded by id fills it
        // in once it arrives.
        viewModel.getArticleContent().observe(getViewLifecycleOwner(), (ArticleContent article)->{
            bindArticle(avatarView, nameView, titleView, article);
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        view.getContext();

        // The adapter is seeded with the current body, which can be null before loading; the body
        // observer below replaces the items.
        ArticleListAdapter adapter = new ArticleListAdapter(viewModel.getArticleBody().getValue(), this);

        final String from = DeviceInfo.platformTag(this, getContext());
        // The article id is appended directly to the platform tag, so a tag T and article 42 give
        // the source T42.
        final String source = from + getArticleId();
        adapter.setSource(source);
        recyclerView.setAdapter(adapter);
        viewModel.getArticleBody().observe(getViewLifecycleOwner(), contents->{
            adapter.setItems(contents);
        });
        // Each new media map is given to the adapter through setContentMap.
        viewModel.getMediaMap().observe(getViewLifecycleOwner(), adapter::setContentMap);
    }

    private void bindArticle(ImageView avatarView,
                             TextView nameView,
                             TextView titleView,
                             ArticleContent article) {
        // A null article leaves all three views unchanged; an article without a master still sets
        // the title but leaves the avatar and name as they were.
        if (article != null) {
            Optional.ofNullable(article.master).ifPresent(master -> bindMaster(avatarView, nameView, master));
            titleView.setText(article.title);
        }
    }

    private void bindMaster(ImageView avatarView, TextView nameView, Master master) {
        // Glide.with(this fragment) ties the image request to the fragment's lifecycle.
        Glide.with(WalkThroughFragment.this).load(master.avatar).into(avatarView);
        nameView.setText(master.name);

    }


    /**
     * Every click is logged first, and there is no VIP check here. Text, pre-course, course and
     * quick-easy items return early, forecasts show a release hint and albums navigate. Any other
     * item is played: through requireLogin when it blocks play, otherwise directly.
     */
    @Override
    public void onContentClick(ContentBean bean, boolean childImp, String from) {
        SendLogWorker.sendLog("articleStatus",  "action=media, from=" + from);
        KLog.i("click at content" + bean.isAlbum());
        if (bean.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        }
        if (bean.isPreCourse()) {
            MasterClassActivity.start(getContext(), bean.courseResp);
            return;
        }
        if (bean.isCourse()) {
            CourseActivity.start(getContext(), bean.courseResp);
            return;
        }
        if (bean.isQuickEasy()) {
            QuickEasyFragment.navigateToWalkThrough(this, bean, from);
            return;
        }
        if (bean.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(bean.getId()), Toast.LENGTH_SHORT).show();
        } else if (bean.isAlbum()) {
            AlbumFragment.navigateToWalkThrough(this, bean);
        } else {
            // Unlike the VIP-only list, childImp and canPlayOther are not checked, so every
            // remaining item is played.
            Runnable fn = () -> {
                playContent(bean, from);
            };
            if (bean.blockPlay()) {
                PlayerPanel playerView = (PlayerPanel) getActivity();
                playerView.requireLogin(getViewLifecycleOwner(), fn, () -> {
                    openVipPage(bean);
                });
            } else {
                fn.run();
            }
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voice, String from) {
        // Queues the voice in the music service; the from tag is not used.
        MusicServiceUtils2.enqueueContent(getContext(), voice);
    }

    @Override
    public void onVipAdClick(VipAdBean bean, boolean fromVoice, String from) {
        // This and the callbacks below pass their arguments unchanged to ContentActions, with this
        // fragment as the host.
        ContentActions.openVipAd(this, bean, fromVoice, from);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent voice) {
        ContentActions.openVoiceView(this, view, voice);
    }

    @Override
    public void onAdClick(AdBean adBean, boolean fromVoice, String from) {
        ContentActions.openAd(this, adBean, fromVoice, from);
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        // A linked article is opened through the same shared handler, with this fragment as the
        // host.
        ContentActions.openArticle(this, article);
    }

    @Override
    public void onVoiceSelected(VoiceContent voice, boolean childImp, String prefix) {
        ContentActions.openVoiceOptions(this, voice, childImp, prefix);
    }

    @Override
    public void onMenuClick(TopMenu topMenu, String from) {
        ContentActions.openMenu(this, topMenu, from);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voice, boolean fromVoice, String prefix) {
        // The position and prefix are forwarded as given, with no range check here.
        ContentActions.openVoiceAtWithOptions(this, position, voice, fromVoice, prefix);
    }

    @Override
    public void onVipAdShow(VipAdBean vipAd, boolean fromVoice, String from) {
        ContentActions.showVipAd(this, vipAd, fromVoice, from);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVoiceAtIndex(int pos, VoiceContent voice) {
        // Forwards the tapped index and voice to ContentActions without checking them.
        ContentActions.openVoiceAt(this, pos, voice);
    }
}
