/*
 * Shows a web page in a full-screen dialog fragment. showDialog() stores the url and an optional
 * title as arguments, and onCreate() reads them and sets the dialog style. onCreateView() then
 * builds a title bar, a close button and an AdvancedWebView that loads the url with JavaScript on
 * and mixed content off. After each page finishes, injected scripts clear inline span colours and
 * set a white body with dark translucent text. The page's own title is shown when none was passed,
 * and activity results plus pause, resume and destroy events are forwarded to the web view.
 */
package cn.seltador.ease.ui.manual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.seltador.ease.R;

import androidx.fragment.app.FragmentManager;

import app.recycler.ToastUtils;

import im.delight.android.webview.AdvancedWebView;

import com.socks.library.KLog;

public class ManualDialog extends DialogFragment implements AdvancedWebView.Listener {

    public String title;

    public String url;

    public TextView titleView;

    public AdvancedWebView webView;

    /**
     * The "title" and "url" keys must match those read in onCreate. The string "manuel-dialog" is passed
     * as the tag.
     */
    public static void showDialog(FragmentManager fragmentManager, String url, String title) {
        ManualDialog gift = new ManualDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        gift.setArguments(bundle);

        gift.show(fragmentManager, "manuel-dialog");

    }

    /**
     * Results are forwarded so the web view can receive the outcome of requests it started;
     * webView is only set once onCreateView has run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        webView.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        Bundle param = getArguments();

        title = param.getString("title");

        url = param.getString("url");

        // A missing or empty url is reported as a load failure and dismiss() is called.
        if (TextUtils.isEmpty(url)) {

            ToastUtils.makeToast(getContext(), R.string.load_failed, Toast.LENGTH_LONG).show();

            dismiss();

        }

        // setStyle has to be called before the dialog is created, which is why it happens in
        // onCreate; 0 is DialogFragment.STYLE_NORMAL, and the look comes from the
        // FullScreenDialogStyle theme.
        setStyle(0, R.style.FullScreenDialogStyle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflating with no parent means the layout root's own layout parameters are not resolved
        // against a container.
        View root = inflater.inflate(R.layout.dialog_manual, null);


        titleView = root.findViewById(R.id.title);
        // An empty title argument leaves this text for onReceivedTitle below to fill with the page
        // title.
        titleView.setText(title);

        this.webView = root.findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(R.color.white));

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String pageTitle) {
                super.onReceivedTitle(webView, pageTitle);

                KLog.d("ANDROID_LAB", "TITLE=" + pageTitle);

                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }

            }
        };

        webView.setWebChromeClient(webChromeClient);


        // The hosting activity is handed to the web view as its activity, while this fragment
        // receives the listener callbacks.
        webView.setListener(getActivity(), this);

        webView.setMixedContentAllowed(false);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);


        webView.loadUrl(url);


        webView.setWebViewClient(new WebViewClient() {
            // The first script strips the inline colour from every span so spans take the body's
            // rgba(25, 27, 28, 0.8) text colour set by the second; the white page background
            // matches the white view background set above.
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                webView.loadUrl("javascript:function styleSpan(){var list = [].slice.call(document.querySelectorAll('span'));list.forEach(function(item){\n" +
                        "        item.style.color=null;\n" +
                        "    })};styleSpan();");


                webView.loadUrl("javascript:function styleBody(){" +
                        "document.body.style.background='#ffffff';" +
                        "document.body.style.color ='rgba(25, 27, 28, 0.8)'" +
                        "};styleBody();");

            }

            // URLs starting with "http", https included, are loaded into this view and marked
            // handled; for other schemes, returning false lets the WebView deal with them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url == null || url.startsWith("http")) {

                    view.loadUrl(url);

                    return true;
                }

                return false;

            }
        });


        // The close button dismisses through the same dismiss() call used for an empty url.
        root.findViewById(R.id.button_close).setOnClickListener(this::onCloseClicked);

        return root;
    }

    private void onCloseClicked(View view) {

        this.dismiss();
    }

    /**
     * The web view follows the fragment's destroy, pause and resume events.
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

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    /**
     * The listener callbacks take no action.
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
