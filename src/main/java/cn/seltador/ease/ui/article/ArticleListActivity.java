/*
 * Lists articles from ArticleListViewModel in a RecyclerView. It also answers every
 * ContentClickListener callback by handing the click to ContentActions, except article taps, which
 * open WalkThroughActivity with the source "list". The adapter is first built from the LiveData's
 * current value and is then kept in step by an observer. The list is reloaded each time the
 * activity comes back to the foreground after being stopped.
 */
package cn.seltador.ease.ui.article;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.walkthrough.WalkThroughActivity;

import androidx.lifecycle.ViewModelProvider;

import app.ui.article.ArticleListViewModel;
import app.ui.content.ArticleAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.util.DensityUtils;

/**
 * Acts as the click listener passed to its own ArticleAdapter, so every item callback arrives here
 * with this activity as the launch context.
 */
public class ArticleListActivity extends BaseActivity implements ContentClickListener {

    public ArticleListViewModel viewModel;
    public View headerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged once per onCreate, so a recreated activity logs the list action again.
        SendLogWorker.sendLog("articleStatus", "action=list");

        viewModel = new ViewModelProvider(this).get(ArticleListViewModel.class);
        
        headerView = findViewById(R.id.header);
        // Pads the header so it clears the status bar.
        DensityUtils.fitStatusBar(headerView);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The adapter is seeded with whatever the LiveData holds right now. Later values arrive
        // through the observer on the next line.
        ArticleAdapter adapter = new ArticleAdapter(viewModel.getArticles().getValue(), this);
        recyclerView.setAdapter(adapter);
        // Observing with the activity as owner delivers updates only while it is at least started,
        // and the observer is removed on destroy.
        viewModel.getArticles().observe(this, adapter::setItems);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_list;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart fires only after the activity was stopped, never on first launch, so returning
        // from a content screen refreshes the list without doubling the initial load.
        viewModel.loadArticles();
    }

    @Override
    public void onContentClick(ContentBean bean, boolean fromOperatingPosition, String firstPage) {
        // The remaining callbacks forward their arguments unchanged, with this activity as
        // context.
        ContentActions.openContent(this, bean, fromOperatingPosition, firstPage);
    }

    @Override
    public void onArticleClick(ArticleContent bean) {
        // Article taps skip ContentActions and open the walkthrough directly, tagged with the
        // source "list".
        WalkThroughActivity.start(this, bean, "list");
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent bean) {
        ContentActions.openVoiceAt(this, index, bean);
    }

    @Override
    public void onVoiceAtPosition(int index, VoiceContent bean, boolean fromOperatingPosition, String firstToken) {
        ContentActions.openVoiceAtWithOptions(this, index, bean, fromOperatingPosition, firstToken);
    }

    @Override
    public void onVoiceSelected(VoiceContent bean, boolean fromOperatingPosition, String firstPage) {
        ContentActions.openVoiceOptions(this, bean, fromOperatingPosition, firstPage);
    }

    @Override
    public void onAdClick(AdBean bean, boolean fromOperatingPosition, String firstToken) {
        ContentActions.openAd(this, bean, fromOperatingPosition, firstToken);
    }

    @Override
    public void onMenuClick(TopMenu bean, String firstToken) {
        ContentActions.openMenu(this, bean, firstToken);
    }

    @Override
    public void onNodeClick(NodeBean bean) {
        ContentActions.openNode(this, bean);
    }

    @Override
    public void onVipAdClick(VipAdBean bean, boolean fromOperatingPosition, String firstToken) {
        ContentActions.openVipAd(this, bean, fromOperatingPosition, firstToken);
    }

    @Override
    public void onVipAdShow(VipAdBean bean, boolean fromOperatingPosition, String firstToken) {
        ContentActions.showVipAd(this, bean, fromOperatingPosition, firstToken);
    }

    @Override
    public void onVoiceViewClick(View pictures, VoiceContent bean) {
        ContentActions.openVoiceView(this, pictures, bean);
    }

    @Override
    public void onVoiceClick(VoiceContent bean, String pageName) {
        ContentActions.playVoice(this, bean, pageName);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent bean, String pageName) {
        ContentActions.openVoiceDetail(this, bean, pageName);
    }
}
