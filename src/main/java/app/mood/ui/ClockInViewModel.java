/*
 * Handles the mood clock-in screen: it records today's mood, saves its text, loads a
 * server-configured image for the chosen mood, and builds and sends an image share to WeChat.
 * clockIn and saveMoodContent each send their work either to the server or to local storage
 * through MoodCalendar. Each of their branches ends by posting a Result to clockInResult or
 * saveResult from its callback. The share path starts in shareMoodToWeChat, which calls
 * buildShareRequest on a computation thread. buildShareRequest loads the image with Glide, writes
 * it through saveBitmapToFile and wraps it in a request posted to shareResult, which the screen
 * can then hand to sendToWeChatTimeline.
 */
package app.mood.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.Mood;
import cn.seltador.ease.ui.pay.WxPayActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.share.BitmapUtils;
import app.state.RestrictManager;
import app.state.MoodCalendar;
import app.state.UserSession;
import app.network.ApiClient;
import app.util.SingleEventLiveData;

import java.time.LocalDate;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class ClockInViewModel extends ViewModel {
    /**
     * Carries the mood id after a successful clock-in, or an error whose message is either the
     * server's text or the mood_save_failed string; only the four clock-in callbacks below write
     * it.
     */
    public MutableLiveData<Result<Integer>> clockInResult = new MutableLiveData<>();
    /**
     * Outcome of saveMoodContent, set only by the onLocalSave and onRemoteSave callbacks.
     */
    public MutableLiveData<Result<Boolean>> saveResult = new SingleEventLiveData<>();
    /**
     * Set only when the server list has an entry for the requested mood; otherwise it keeps its
     * previous value.
     */
    public MutableLiveData<String> imageUrl = new MutableLiveData<>();
    /**
     * Receives a built share request for sendToWeChatTimeline, or an error when WeChat is not
     * installed.
     */
    public MutableLiveData<Result<SendMessageToWX.Req>> shareResult = new MutableLiveData<>();

    /**
     * A null or false result from MoodCalendar.saveMood counts as failure and reports the
     * mood_save_failed string.
     */
    private void onLocalSaved(Boolean res) throws Exception {

        if (res != null && res) {
            saveResult.setValue(new Result.Success<>(Boolean.TRUE));
        } else {
            saveResult.setValue(new Result.Error(new Result.ResException(R.string.mood_save_failed)));
        }
    }

    /**
     * Wraps the throwable so observers see its message while the original cause stays attached.
     */
    private void onLocalSaveError(Throwable throwable) throws Exception {
        saveResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }


    /**
     * Server failures use the response's own msg text; only when that is empty does the generic
     * mood_save_failed string take its place.
     */
    private void onRemoteSaved(Response<Boolean> response) throws Exception {
        if (response.isSuccess()) {
            saveResult.setValue(new Result.Success<>(Boolean.TRUE));
        } else {
            if (!TextUtils.isEmpty(response.msg)) {
                saveResult.setValue(new Result.Error(new Exception(response.msg)));
            } else {
                saveResult.setValue(new Result.Error(new Result.ResException(R.string.mood_save_failed)));
            }
        }
    }

    /**
     * Same wrapping as onLocalSaveError, reached when the request itself fails rather than
     * returning an unsuccessful response.
     */
    private void onRemoteSaveError(Throwable throwable) throws Exception {
        saveResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }


    /**
     * Mood ids start at 1 while the url list starts at 0, so mood 3 reads urls.get(2). A list of
     * only two urls leaves imageUrl untouched for mood 3, as does an unsuccessful response or null
     * data.
     */
    private void onImageUrlsLoaded(Integer moodId, Response<List<String>> response) throws Exception {

        int index = moodId - 1;
        if (response.isSuccess() && response.data != null) {
            List<String> urls = response.data;
            if (urls.size() > index) {
                imageUrl.setValue(urls.get(index));
            }
        }
    }

    /**
     * Mirrors onLocalSaved but reports the mood id as the success value, so observers know which
     * mood was recorded.
     */
    private void onLocalClockInSaved(Integer moodId, Boolean res) throws Exception {

        if (res != null && res) {
            clockInResult.setValue(new Result.Success<>(moodId));
        } else {
            clockInResult.setValue(new Result.Error(new Result.ResException(R.string.mood_save_failed)));
        }
    }

    private void onLocalClockInError(Throwable throwable) throws Exception {
        clockInResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }

    /**
     * Like onRemoteSaved, with the mood id as the success value.
     */
    private void onRemoteClockInSaved(Integer moodId, Response<Boolean> response) throws Exception {
        if (response.isSuccess()) {
            clockInResult.setValue(new Result.Success<>(moodId));
        } else {
            if (!TextUtils.isEmpty(response.msg)) {
                clockInResult.setValue(new Result.Error(new Exception(response.msg)));
            } else {
                clockInResult.setValue(new Result.Error(new Result.ResException(R.string.mood_save_failed)));
            }
        }
    }

    private void onRemoteClockInError(Throwable throwable) throws Exception {
        clockInResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }

    /**
     * Errors from the list request go to the empty consumer, so a failed fetch leaves imageUrl as
     * it was.
     */
    public void loadMoodImages(Integer moodId) {

        // 获取后端配置的图片列表
        ApiClient.getInstance(1).fetchStringListByName("mood.images.url.list").subscribe(
                new Consumer<Response<List<String>>>() {
                    @Override
                    public void accept(Response<List<String>> response) throws Exception {
                        onImageUrlsLoaded(moodId, response);
                    }
                }, Functions.emptyConsumer()
        );
    }


    /**
     * Stops early with an error if WeChat is not installed. Otherwise it builds the request on a
     * computation thread, because buildShareRequest blocks on image downloads, and posts it to
     * shareResult on the main thread. When buildShareRequest returns null, nothing is emitted and
     * shareResult keeps its old value.
     */
    public void shareMoodToWeChat(final Context context, final String city,
                                  final String imageUrl) {

        if (!WxPayActivity.isWxInstalled(context)) {
            shareResult.setValue(new Result.Error(R.string.wechat_not_installed));
            return;
        }

        Single.create(new SingleOnSubscribe<SendMessageToWX.Req>() {
            @Override
            public void subscribe(SingleEmitter<SendMessageToWX.Req> emitter) throws Exception {
                SendMessageToWX.Req req = buildShareRequest(context, city, imageUrl);
                if (req != null) {
                    emitter.onSuccess(req);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new Consumer<SendMessageToWX.Req>() {
                    @Override
                    public void accept(SendMessageToWX.Req res) throws Exception {
                        shareResult.setValue(new Result.Success<>(res));
                    }
                }, Functions.emptyConsumer());
    }


    /**
     * Opens WeChat's timeline share screen directly, with the request's description as text and
     * its image as EXTRA_STREAM. It expects the mediaObject built by buildShareRequest; a wrong
     * type, a missing activity or any other failure ends in the empty catch.
     */
    public void sendToWeChatTimeline(Context context, SendMessageToWX.Req req) {

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.tencent.mm");
            intent.setComponent(new ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            // NEW_TASK allows starting the activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Kdescription", req.message.description); //分享的文本
            String imagePath = ((WXImageObject) req.message.mediaObject).imagePath;
            // saveBitmapToFile returns either an absolute path or a content URI string, and a
            // leading slash marks the path case. A path such as /storage/.../x.jpg becomes a file
            // URI, while a content URI string is parsed as it is.
            Uri imgUri = imagePath.startsWith("/") ? Uri.fromFile(new File(imagePath))
                    : Uri.parse(imagePath);
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            intent.setType("image/*");
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Blocks the calling thread until Glide finishes, so it must run off the main thread, as it
     * does under shareMoodToWeChat. It asks for ARGB_8888 decoding and returns null when the load
     * fails or the wait is interrupted.
     */
    public Bitmap loadBitmap(Context context, String url) {
        try {
            return (Bitmap) com.bumptech.glide.Glide.with(context).applyDefaultRequestOptions(new RequestOptions().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888))
                    .asBitmap().load(url).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same blocking load as loadBitmap, but override(100) asks Glide for a 100 by 100 target size
     * so the thumbnail stays small; returns null on failure.
     */
    public Bitmap loadThumbnail(Context context, String url) {

        Bitmap thumb = null;
        try {
            thumb = (Bitmap) ((RequestBuilder) com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .override(100)).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return thumb;
    }

    /**
     * Loads the full image, saves it and points a WXImageObject at the saved location, then
     * attaches a thumbnail and the city as the description. Returns null if the file could not be
     * written, and this includes a failed image load: a null bitmap makes compress throw inside
     * saveBitmapToFile's try block.
     */
    public SendMessageToWX.Req buildShareRequest(Context context, String city, String url) {

        Bitmap imageBitmap = loadBitmap(context, url);

        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = saveBitmapToFile(context, imageBitmap);
        if (imgObj.imagePath == null) return null;

        WXMediaMessage msg = new WXMediaMessage(imgObj);

        Bitmap thumb = loadThumbnail(context, url);
        // Falls back to the launcher icon so thumbData is never built from a null bitmap.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
        }

        msg.description = city;
        msg.thumbData = BitmapUtils.toPngBytes(thumb, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the tag followed by the current milliseconds, for example
        // wxImageObject1234.
        req.transaction = newTransactionId("wxImageObject");
        req.message = msg;
        // The SDK request carries the session scene; sendToWeChatTimeline reads only the message's
        // description and image path from it.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under the app's external Pictures/share folder and
     * returns where it went. Returns null if the folder cannot be created or the write fails. The
     * result is a content URI string when both version checks below pass, and otherwise the
     * absolute path.
     */
    public String saveBitmapToFile(Context context, Bitmap bmp) {

        // Names come from the current second, so two saves within the same second write to the
        // same file.
        String fileName = createImageFileName();

        // get output file
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share");
        // Starts as true so an existing folder counts as ready; only a failed mkdirs leads to
        // null.
        boolean isMake = true;
        if (!dir.exists()) {
            isMake = dir.mkdirs();
        }

        if (!isMake) return null;
        File destFile = new File(dir, fileName);
        // Must match a FileProvider authority declared for this package, or getUriForFile throws.
        String authority = context.getPackageName() + ".storeFileProvider";
        // save image to file
        String filePath = destFile.getAbsolutePath();
        OutputStream os = null;
        try {
            os = new FileOutputStream(destFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Closes the stream on failure so the file handle is not left open before returning
            // null.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignore) {
                }
            }
            return null;
        }

        // share a content uri to WeChat when the platform and WeChat support it
        if (isNougatOrLater() && isWeChatTimelineSupported(context)) {
            Uri uri = androidx.core.content.FileProvider.getUriForFile(context, authority, destFile);
            if (uri != null) {
                // WeChat runs as a separate app, so it needs an explicit read grant for the
                // content URI.
                context.grantUriPermission("com.tencent.mm",
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                filePath = uri.toString();
            }
        }

        return filePath;
    }

    /**
     * Appends the current milliseconds to the tag; a null tag gives just the digits.
     */
    public final String newTransactionId(String str) {
        return str == null ? String.valueOf(System.currentTimeMillis())
                : str + System.currentTimeMillis();
    }

    /**
     * True on API level 24 and above.
     */
    public boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Compares the support level reported by the installed WeChat against a fixed threshold,
     * creating a new IWXAPI with the app id shown on each call.
     */
    public boolean isWeChatTimelineSupported(Context context) {

        IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
        int wXAppSupportAPI = api.getWXAppSupportAPI();
        return wXAppSupportAPI >= 654314752;
    }

    /**
     * Logs the attempt, then records the mood for today either on the server or locally. It uses
     * the same routing as saveMoodContent and MoodEditorViewModel.deleteMood.
     */
    public void clockIn(Integer moodId) {
        SendLogWorker.
                sendLog("clockInStatus",
                        "type=" + moodId + " " +
                                "login=" + UserSession.getInstance().hasProfile());
        // Local storage is used only for a user without a profile while RestrictManager reports
        // isMoodAll; every other user goes to the server.
        if (UserSession.getInstance().hasProfile() || !RestrictManager.getInstance().isMoodAll()) {

            ApiClient.getInstance(1).
                    submitClockInType(moodId).subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {
                            onRemoteClockInSaved(moodId, response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onRemoteClockInError(throwable);
                        }
                    });

        } else {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {

                    // The local record uses today's date and the session uid, with the current
                    // time as its timestamp.
                    Mood mood = new Mood(moodId, LocalDate.now(),
                            UserSession.getInstance().getUid());
                    mood.time = new Date();

                    // saveMood's Boolean goes straight to onLocalClockInSaved, where null counts
                    // as failure.
                    Boolean res = MoodCalendar.getInstance().saveMood(mood);
                    emitter.onSuccess(res);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                    observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean res) throws Exception {
                            onLocalClockInSaved(moodId, res);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onLocalClockInError(throwable);
                        }
                    });
        }
    }

    /**
     * Saves the text of today's mood using the same server-or-local routing as clockIn and reports
     * to saveResult; isWxLogin only appears in the log line.
     */
    public void saveMoodContent(String content, boolean isClockIn, boolean isWxLogin) {

        SendLogWorker.
                sendLog("clockInStatus",
                        "content=" + content + " login=" + UserSession.getInstance().hasProfile()
                                + " timeline=" + isWxLogin);

        if (UserSession.getInstance().hasProfile() || !RestrictManager.getInstance().isMoodAll()) {

            // With isClockIn true, the request starts two seconds after subscription, so a
            // clock-in sent by clockIn just before gets a two-second head start; otherwise it
            // starts at once.
            ApiClient.getInstance(1).submitClockInContent(content).
                    delaySubscription(isClockIn ? 2 : 0, TimeUnit.SECONDS).
                    subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {
                            onRemoteSaved(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onRemoteSaveError(throwable);
                        }
                    });

        } else {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {

                    Boolean res = false;
                    // The local branch only edits an existing record for today. If clockIn has not
                    // stored one, nothing is saved and false arrives as mood_save_failed.
                    Mood mood = MoodCalendar.getInstance().getMood(LocalDate.now());
                    if (mood != null) {
                        mood.content = content;
                        // Keeps the original clock-in time when the record already has one.
                        if (mood.time == null) {
                            mood.time = new Date();
                        }
                        // saveMood's own result is not checked here; success only means a record
                        // was found.
                        MoodCalendar.getInstance().saveMood(mood);
                        res = true;
                    }
                    emitter.onSuccess(res);
                }
            }).delaySubscription(isClockIn ? 2 : 0, TimeUnit.SECONDS).
                    subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                            new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean res) throws Exception {
                                    onLocalSaved(res);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable t) throws Exception {
                                    onLocalSaveError(t);
                                }
                            });
        }
    }

    /**
     * The yyyyMMdd-HHmmss pattern gives names of the form Ease_<date>-<time>.jpg in the default
     * time zone, to one-second resolution.
     */
    public final String createImageFileName() {

        long timestamp = System.currentTimeMillis();
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").
                format(new Date(timestamp));
        return String.format("Ease_%s.jpg", timeStamp);
    }

    /**
     * The getters return the same public fields, so observers may use either form.
     */
    public MutableLiveData<Result<Integer>> getClockInResult() {
        return clockInResult;
    }

    public MutableLiveData<Result<Boolean>> getSaveResult() {
        return saveResult;
    }

    public MutableLiveData<String> getImageUrl() {
        return imageUrl;
    }

    public MutableLiveData<Result<SendMessageToWX.Req>> getShareResult() {
        return shareResult;
    }
}
