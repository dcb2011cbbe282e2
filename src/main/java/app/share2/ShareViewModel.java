/*
 * Prepares share payloads for QQ, Qzone, WeChat, the system chooser and the clipboard, and loads
 * the share link data they use. Each share or fetch method reports through its own public
 * MutableLiveData field. A screen observes those fields and then hands the posted Bundle or
 * request to the matching SDK itself. The QQ, Qzone and WeChat paths first check that the app is
 * installed and post an error at once if it is not. Otherwise they build the payload on RxJava's
 * computation scheduler and post it on the main thread. The four network fetch methods share one
 * disposable field, so only one fetch runs at a time, and every fetch posts a pair of the caller's
 * view id and a Share.
 */
package app.share2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.IdRes;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Share;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.pay.WxPayActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.share.BitmapUtils;
import app.share.ShareInfo;
import app.network.ApiClient;
import app.state.AwardRepository;
import app.state.RestrictManager;
import app.state.UserSession;

import java.util.Optional;

import com.bumptech.glide.RequestBuilder;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

public class ShareViewModel extends ViewModel {

    /**
     * Holds the subscription of the latest fetch only; the share, reward and unlock calls never
     * store theirs, so they are not blocked by a running fetch and cannot be cancelled through
     * this field.
     */
    public Disposable disposable;

    /**
     * An error carries either a string resource id or an exception, and a success carries the
     * payload; each call posts at most one value.
     */
    public MutableLiveData<Result<Integer>> copyResult = new MutableLiveData<>();
    public MutableLiveData<Result<SendMessageToWX.Req>> wechatResult = new MutableLiveData<>();
    public MutableLiveData<Result<Bundle>> qqResult = new MutableLiveData<>();
    public MutableLiveData<Result<Bundle>> qzoneResult = new MutableLiveData<>();
    /**
     * Pairs the view id passed to a fetch method with the loaded Share, so the observer can tell
     * which view asked for the link.
     */
    public MutableLiveData<Result<Pair<Integer, Share>>> shareDataResult = new MutableLiveData<>();

    /**
     * Picks the share channel array: the _qq variant when RestrictManager.isShareQQ() is true,
     * otherwise the normal one.
     */
    public static int getShareLayout() {
        if (RestrictManager.getInstance().isShareQQ()) {
            return R.array.share_channels_normal_qq;
        } else {
            return R.array.share_channels_normal;
        }
    }

    public MutableLiveData<Result<Integer>> getCopyResult() {
        return copyResult;
    }

    public MutableLiveData<Result<Bundle>> getQqResult() {
        return qqResult;
    }

    public MutableLiveData<Result<Bundle>> getQzoneResult() {
        return qzoneResult;
    }

    public MutableLiveData<Result<Pair<Integer, Share>>> getShareDataResult() {
        return shareDataResult;
    }

    public MutableLiveData<Result<SendMessageToWX.Req>> getWechatResult() {
        return wechatResult;
    }

    /**
     * scene is passed through to ShareInfo to choose the title and description. buildQqBundle
     * never returns null, so a success is posted unless building throws; in that case the empty
     * error consumer drops the exception and nothing is posted.
     */
    public void shareToQq(Context context, final ShareInfo shareInfo, final boolean scene) {
        if (!Tencent.isQQInstalled(context)) {
            qqResult.setValue(new Result.Error(R.string.qq_not_installed));
            return;
        }

        Single
                .create((SingleOnSubscribe<Bundle>) emitter -> {
                    Bundle bundle = buildQqBundle(shareInfo, scene);
                    if (bundle != null) {
                        emitter.onSuccess(bundle);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bundle -> {
                    qqResult.setValue(new Result.Success<>(bundle));
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Same flow as shareToQq, but it uses the Qzone bundle and posts to qzoneResult.
     */
    public void shareToQzone(Context context, final ShareInfo shareInfo, final boolean scene) {
        if (!Tencent.isQQInstalled(context)) {
            qzoneResult.setValue(new Result.Error(R.string.qq_not_installed));
            return;
        }

        Single
                .create((SingleOnSubscribe<Bundle>) emitter -> {
                    Bundle bundle = buildQzoneBundle(shareInfo, scene);
                    if (bundle != null) {
                        emitter.onSuccess(bundle);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bundle -> {
                    qzoneResult.setValue(new Result.Success<>(bundle));
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Same flow for WeChat. Here the background thread matters most, because building the request
     * blocks while Glide loads the cover image.
     */
    public void shareToWechat(Context context, final ShareInfo shareInfo, final boolean scene) {
        if (!WxPayActivity.isWxInstalled(context)) {
            wechatResult.setValue(new Result.Error(R.string.wechat_not_installed));
            return;
        }

        Single
                .create((SingleOnSubscribe<SendMessageToWX.Req>) emitter -> {
                    SendMessageToWX.Req req = buildWechatRequest(context, shareInfo, scene);
                    if (req != null) {
                        emitter.onSuccess(req);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(req -> {
                    wechatResult.setValue(new Result.Success<>(req));
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Opens the system chooser with a plain-text send intent and always passes true as scene. Any
     * exception, for example when no activity can handle the intent, is swallowed and nothing is
     * posted to a LiveData.
     */
    public void shareBySystem(Context context, ShareInfo shareInfo) {
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // Puts the title and the URL on two lines: a title Hi and a URL u give Hi, then CRLF,
            // then u.
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareInfo.getShareTitle(true) + "\r\n" + shareInfo.getShareUrl());
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareInfo.getShareDescription(true));
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.putExtra("Kdescription", shareInfo.getShareDescription(true));


            Intent chooser = Intent.createChooser(sharingIntent, null);
            context.startActivity(chooser);
        } catch (Exception ignore) {
        }
    }

    /**
     * Loads a full Share by id, rewrites its h5Url, then posts it with the caller's view id.
     */
    public void fetchShareDetail(long shareId, @IdRes int id) {
        // All four fetch methods share this field. While an earlier subscription exists and isDisposed() is
        // false, the call returns without posting anything.
        if (disposable != null && !disposable.isDisposed()) {return;}
        disposable = ApiClient.getInstance(1).fetchShare(shareId).subscribe(response -> {
            // Success requires a successful response, a non-null Share and isEmpty() returning
            // false; every other response posts an Error with response.msg.
            if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                com.socks.library.KLog.i("get share success" + shareId);
                if (response.data.h5Url != null) {
                    try {
                        Uri uri = Uri.parse(response.data.h5Url);
                        // Example: an h5Url with path /a and query x=1 gets path /share and keeps
                        // x=1 when voice sharing is on. In both cases localTag=T is then appended,
                        // where T is the restrict tag. If parsing or building throws, h5Url keeps
                        // its original value.
                        if (RestrictManager.getInstance().isShareVoice()) {
                            uri = uri.buildUpon().path("share").build();
                        }
                        uri = uri.buildUpon().appendQueryParameter("localTag", RestrictManager.getInstance().getRestrictTag()).build();
                        response.data.h5Url = uri.toString();
                    } catch (Exception ignored) {
                    }
                }
                shareDataResult.setValue(new Result.Success<>(new Pair<>(id, response.data)));
            } else {
                shareDataResult.setValue(new Result.Error(new Exception(response.msg)));
            }
        }, throwable -> shareDataResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable))));
    }

    /**
     * Looks up a link by feature code. The response data is a string that becomes the h5Url of a
     * new, otherwise empty Share; a null or empty string counts as failure.
     */
    public void fetchShareByCode(String featureCode, @IdRes int id) {
        if (disposable != null && !disposable.isDisposed()) {return;}
        disposable = ApiClient.getInstance(1).fetchStringValue(featureCode).subscribe(response -> {
            if (response.isSuccess() && !TextUtils.isEmpty(response.data)) {
                com.socks.library.KLog.i("get share success" + featureCode);
                Share share = new Share();
                share.h5Url = response.data;
                shareDataResult.setValue(new Result.Success<>(new Pair<>(id, share)));
            } else {
                shareDataResult.setValue(new Result.Error(new Exception(response.msg)));
            }
        }, throwable -> shareDataResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable))));
    }

    /**
     * Same pattern as fetchShareByCode, but the link comes from fetchLink with a numeric id.
     */
    public void fetchShareById(long shareId, @IdRes int id) {
        if (disposable != null && !disposable.isDisposed()) {return;}
        disposable = ApiClient.getInstance(1).fetchLink(shareId).subscribe(response -> {
            if (response.isSuccess() && !TextUtils.isEmpty(response.data)) {
                com.socks.library.KLog.i("get share success" + shareId);
                Share share = new Share();
                share.h5Url = response.data;
                shareDataResult.setValue(new Result.Success<>(new Pair<>(id, share)));
            } else {
                shareDataResult.setValue(new Result.Error(new Exception(response.msg)));
            }
        }, throwable -> shareDataResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable))));
    }

    /**
     * Same pattern with no argument, reading the link from fetchTextContent.
     */
    public void fetchBirthdayShare(@IdRes int id) {
        if (disposable != null && !disposable.isDisposed()) {return;}
        disposable = ApiClient.getInstance(1).fetchTextContent().subscribe(response -> {
            if (response.isSuccess()&& !TextUtils.isEmpty(response.data)) {
                com.socks.library.KLog.i("get share success birthday");
                Share share = new Share();
                share.h5Url = response.data;
                shareDataResult.setValue(new Result.Success<>(new Pair<>(id, share)));
            } else {
                shareDataResult.setValue(new Result.Error(new Exception(response.msg)));
            }
        }, throwable -> shareDataResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable))));
    }

    /**
     * Posts a fixed download link at once, with no network call and no check of the disposable
     * field, so it can post even while a fetch is running.
     */
    public void postDefaultShare(@IdRes int id) {
        Share share = new Share();
        share.h5Url = "https://h5.share-app.example/download?from=app";
        shareDataResult.setValue(new Result.Success<>(new Pair<>(id, share)));
    }

    /**
     * Does nothing for a user without a profile. For other users it reports the task as played
     * and, on a successful response, asks AwardRepository to sync awards. Errors are dropped and
     * nothing is posted.
     */
    public void claimReward(long taskId) {
        if (!UserSession.getInstance().hasProfile()) {
            return;
        }
        ApiClient.getInstance(1).markPlayed(taskId).subscribe(response -> {
            if (response.isSuccess()) {
                AwardRepository.getInstance().syncAwards();
            }
        }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Fills the QQ share keys: req_type 1, title, summary, target URL, image URL and app name. A
     * null cover URL falls back to a fixed default image.
     */
    public Bundle buildQqBundle(ShareInfo shareInfo, boolean scene) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareInfo.getShareTitle(scene));
        bundle.putString("summary", shareInfo.getShareDescription(scene));
        bundle.putString("targetUrl", shareInfo.getShareUrl());
        bundle.putString("imageUrl", Optional.ofNullable(shareInfo.getShareCoverUrl()).orElse("https://cdn.share-app.example/1676000943_o1p9k6.png"));
        bundle.putString("appName", "Ease");
        return bundle;
    }

    /**
     * Uses the same keys as the QQ bundle without appName, but Qzone takes imageUrl as a string
     * list, here with a single entry.
     */
    public Bundle buildQzoneBundle(ShareInfo shareInfo, boolean scene) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareInfo.getShareTitle(scene));
        bundle.putString("summary", shareInfo.getShareDescription(scene));
        bundle.putString("targetUrl", shareInfo.getShareUrl());
        ArrayList<String> imageUrlList = new ArrayList<>();
        imageUrlList.add(Optional.ofNullable(shareInfo.getShareCoverUrl()).orElse("https://cdn.share-app.example/1676000943_o1p9k6.png"));
        bundle.putStringArrayList("imageUrl", imageUrlList);
        return bundle;
    }

    /**
     * Blocks until Glide has loaded imageUrl as a bitmap sized by override(100), so it must run
     * off the main thread, where Glide's get() refuses to run. Load failures and interruption are
     * printed and turned into null, which buildWechatRequest treats as a missing cover.
     */
    public Bitmap loadBitmap(Context context, String imageUrl) {
        try {
            return (Bitmap) ((RequestBuilder) com.bumptech.glide.Glide.with(context).asBitmap().load(imageUrl).override(100)).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the share URL in a WeChat webpage message with a title, a description and a PNG
     * thumbnail.
     */
    public SendMessageToWX.Req buildWechatRequest(Context context, ShareInfo shareInfo, boolean scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareInfo.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = shareInfo.getShareTitle(scene);
        msg.description = shareInfo.getShareDescription(scene);

        Bitmap thumb = loadBitmap(context, shareInfo.getShareCoverUrl());
        // Falls back to the launcher icon when the cover could not be loaded, so a bitmap is
        // always available for thumbData.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        msg.thumbData = BitmapUtils.toPngBytes(thumb, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        // A true scene sends to the timeline; false sends to a chat session.
        req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        return req;
    }

    /**
     * Appends the current time in milliseconds to type, so webpage at 12345 ms gives webpage12345,
     * and a null type gives only the digits. Two calls in the same millisecond return the same id.
     */
    public final String buildTransactionId(String type) {
        String id = type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        return id;
    }

    /**
     * Copies url as plain text under the label ease share. A missing clipboard service posts
     * copy_failed.
     */
    public void copyToClipboard(Context context, String url) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            copyResult.setValue(new Result.Error(R.string.copy_failed));
            return;
        }
        String uri = url;
        ClipData cd = ClipData.newPlainText("ease share", uri);
        cm.setPrimaryClip(cd);
        // A success always carries 0; only the result type matters to the observer.
        copyResult.setValue(new Result.Success<>(0));
    }

    /**
     * Maps a share button's view id to a channel name string; any id other than the six share
     * buttons gives unknown.
     */
    public static String getShareChannelName(@IdRes int id) {
        switch (id) {
            case R.id.share_wx:
                return "share_wechat";
            case R.id.share_friends:
                return "share_quan";
            case R.id.share_qq:
                return "share_qq";
            case R.id.share_qzone:
                return "share_qzone";
            case R.id.share_weibo:
                return "share_weibo";
            case R.id.share_link:
                return "share_link";
            default:
                return "unknown";
        }
    }
}
