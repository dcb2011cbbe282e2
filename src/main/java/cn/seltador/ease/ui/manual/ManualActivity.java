/*
 * Shows a web page in a full activity: start() packs a url and an optional title into the intent,
 * and onCreate() reads them back. When the url is empty, onCreate() shows a load-failed toast and
 * finishes. Otherwise it loads the page into an AdvancedWebView with JavaScript on and mixed
 * content off. After each page finishes, injected scripts clear inline span colours and set the
 * body colours. The toolbar shows the passed title from onPostCreate(), or the page's own title
 * when none was passed, and back presses, activity results and lifecycle events are forwarded to
 * the web view.
 */
package cn.seltador.ease.ui.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import app.recycler.ToastUtils;

import im.delight.android.webview.AdvancedWebView;

public class ManualActivity extends BaseActivity implements AdvancedWebView.Listener {


    public Toolbar toolbar2;

    public AdvancedWebView webView;

    public String title;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity; the
     * "title" and "url" keys must match those read in onCreate.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, ManualActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("url", url);


        context.startActivity(intent);
    }

    /**
     * Every result is passed on to the web view so it can receive the outcome of requests it
     * started itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        webView.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when webView.onBackPressed() returns true; otherwise the press is
        // consumed here.
        if (webView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        this.toolbar2 = findViewById(getToolbarId());
        this.webView = findViewById(R.id.webview);

        // Returning right after finish() keeps the web view from being configured or asked to load
        // with no url.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.makeToast(this, R.string.load_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        webView.setBackgroundColor(getResources().getColor(R.color.bg_color));

        // The page's title reaches the toolbar only when no title extra was given; a non-empty
        // extra is applied in onPostCreate instead.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String pageTitle) {
                super.onReceivedTitle(webView, pageTitle);

                com.socks.library.KLog.d("ANDROID_LAB", "TITLE=" + pageTitle);

                if (TextUtils.isEmpty(title)) {
                    toolbar2.setTitle(pageTitle);
                }

            }
        };

        webView.setWebChromeClient(webChromeClient);


        webView.setListener(this, this);

        webView.setMixedContentAllowed(false);

        WebSettings settings = webView.getSettings();

        // JavaScript must be on for the javascript: URLs loaded in onPageFinished to run.
        settings.setJavaScriptEnabled(true);


        webView.loadUrl(url);


        webView.setWebViewClient(new WebViewClient() {
            // The first script removes the inline colour of every span so the text inherits the
            // body colour the second script sets; a span styled red, for example, then shows in
            // #333333 unless a stylesheet rule colours it.
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                webView.loadUrl("javascript:function styleSpan(){var list = [].slice.call(document.querySelectorAll('span'));list.forEach(function(item){\n" +
                        "        item.style.color=null;\n" +
                        "    })};styleSpan();");


                webView.loadUrl("javascript:function styleBody(){" +
                        "document.body.style.background='#F2F2F3';" +
                        "document.body.style.color ='#333333'" +
                        "};styleBody();");

            }

            // Any URL starting with "http", which covers https, is loaded into this same view and
            // reported as handled; other schemes return false and are left to the WebView to
            // handle itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url == null || url.startsWith("http")) {

                    view.loadUrl(url);

                    return true;
                }

                return false;

            }
        });


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual;
    }

    /**
     * Destroy, pause and resume are passed to the web view so it follows this activity's
     * lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        this.webView.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

        this.webView.onPause();

    }

    /**
     * This runs after onCreate, so a non-empty title is what the toolbar ends up showing; an empty
     * one leaves the toolbar to the page title.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!TextUtils.isEmpty(title)) {
            toolbar2.setTitle(title);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }


    /**
     * The AdvancedWebView listener callbacks take no action here.
     */
    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onDownloadRequested(String url, String fileName, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }
}
