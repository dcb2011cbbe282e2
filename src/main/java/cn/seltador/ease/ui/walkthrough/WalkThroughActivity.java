/*
 * Opens an article screen in the player container. start puts the article's title, the article
 * itself under "node" and a source tag into the intent, and setupNavigation passes those extras to
 * the nav_walk_through graph. onCreate reads them back into fields and sends an open log. Both
 * onCreate and finish apply a fade transition.
 */
package cn.seltador.ease.ui.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.PlayerContainerActivity;

import java.util.Optional;

public class WalkThroughActivity extends PlayerContainerActivity {
    public String title;
    /**
     * Read from an "id" extra that start never sets, so it stays -1 unless another launcher
     * supplies it.
     */
    public long articleId;
    public ArticleContent article;

    public static void start(Context ctx, ArticleContent article, String from) {
        Intent i = new Intent(ctx, WalkThroughActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // start reads article.title directly, so a null article throws NullPointerException here.
        i.putExtra("title", article.title);
        i.putExtra("node", article);
        i.putExtra("from", from);
        ctx.startActivity(i);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_walk_through, getIntent().getExtras());
    }

    @Override
    public void finish() {
        // The fade is applied after super.finish() so that it replaces the closing animation.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Intent i = getIntent();
        title = i.getStringExtra("title");
        articleId = i.getLongExtra("id", -1);

        this.article = (ArticleContent) i.getSerializableExtra("node");
        String from = i.getStringExtra("from");
        // The local variable shadows the field: the article's id is used when an article is
        // present, otherwise the field. With neither extra the id is -1.
        long articleId = Optional.ofNullable(article).map(a->a.id).orElse(this.articleId);
        String name = Optional.ofNullable(article).map(a->a.title).orElse(this.title);
        // The log reads, for example, "action=open, from=home, articleId=42, name=Title", with
        // null for a missing from or title.
        SendLogWorker.sendLog("articleStatus",  "action=open, from=" + from + ", articleId=" + articleId + ", name=" + name);
    }

}
