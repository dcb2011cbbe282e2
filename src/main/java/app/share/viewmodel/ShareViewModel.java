/*
 * Turns a mood record into a shareable "aha" image and then sends it to WeChat or saves it to the
 * device gallery, exposing every outcome through LiveData fields that the UI observes.
 * `initRecord` sets the record id and time, which `requestAha` needs before it will call the API,
 * and a successful fetch stores the `AhaBean` and then refreshes the flag. `share` and
 * `shareImage` both read the image URL from that stored bean, download it with Glide on a worker
 * thread, and post results back on the main thread. The constructor separately loads today's
 * record from the local database into `moodRecord`. `fetchCount` polls an unread count after a
 * delay and chains into the same flag refresh.
 */
package app.share.viewmodel;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.MoodAhaRecord;
import cn.seltador.ease.ui.pay.WxPayActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper;
import app.state.UserSession;
import app.share.BitmapUtils;

import java.time.LocalDate;
import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShareViewModel extends VipStateViewModel {

    /**
     * Stays null until the first `initRecord`; `requestAha` does nothing while it is null.
     */
    public Long recordId;
    public long recordTime;
    public MutableLiveData<AhaBean> aha = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> ahaState = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<Boolean> ready = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> shareResult = new MutableLiveData<>();
    public MutableLiveData<Result<SendMessageToWX.Req>> shareRequest = new MutableLiveData<>();
    /**
     * Holds the last boolean returned by `fetchBoolFlag`; it keeps its old value when a fetch
     * fails or returns no data.
     */
    public MutableLiveData<Boolean> ahaFlag = new MutableLiveData<>();
    public MutableLiveData<MoodAhaRecord> moodRecord = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> countResult = new MutableLiveData<>();
    /**
     * Handle of the `fetchAha` call in flight; while it is non-null and not disposed, `requestAha`
     * returns at once, so only one fetch runs at a time. `doFinally` resets it to null.
     */
    public Disposable loadDisposable;

    public LiveData<AhaBean> getAha() {
        return aha;
    }

    public MutableLiveData<Boolean> getReady() {
        return ready;
    }

    public MutableLiveData<Result<Integer>> getShareResult() {
        return shareResult;
    }

    public MutableLiveData<Result<Integer>> getCountResult() {
        return countResult;
    }

    public MutableLiveData<Boolean> getAhaFlag() {
        return ahaFlag;
    }

    public MutableLiveData<MoodAhaRecord> getMoodRecord() {
        return moodRecord;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<Result<SendMessageToWX.Req>> getShareRequest() {
        return shareRequest;
    }

    /**
     * An unset (null) flag reads as false.
     */
    public boolean isAhaFlagSet() {
        return Optional.ofNullable(ahaFlag.getValue()).orElse(false);
    }

    /**
     * Today's record lookup starts as soon as the view model is built, before any record id is
     * known.
     */
    public ShareViewModel() {
        loadTodayRecord();
    }

    public void resetLoading() {
        loading.setValue(false);
    }

    /**
     * Only the first call takes effect; later calls are ignored even if they pass a different
     * `moodId`, so the record cannot be switched after it is set. The first call also triggers
     * `loadAha`, which fetches with `fetch=true`.
     */
    public void initRecord(Long moodId, long moodTime) {
        if (recordId == null) {
            recordId = moodId;
            recordTime = moodTime;
            loadAha();
        }
    }

    private void onRecordLoaded(MoodAhaRecord moodAhaRecord) throws Exception {
        moodRecord.setValue(moodAhaRecord);
    }

    public boolean hasAha() {
        return aha.getValue() != null;
    }

    public boolean isLoading() {
        // Null (never set) counts as not loading.
        return loading.getValue() != null && loading.getValue();
    }

    /**
     * A missing WeChat install is reported on `shareRequest`, but a missing `AhaBean` is reported
     * on `shareResult`, so observers must watch both. The request is built on the computation
     * scheduler because `buildShareRequest` blocks on Glide downloads.
     */
    public void share(Context context, boolean moment) {
        if (!WxPayActivity.isWxInstalled(context)) {
            shareRequest.setValue(new Result.Error(R.string.wx_not_install));
            return;
        }
        if (getAha().getValue() == null) {
            shareResult.setValue(new Result.Error(R.string.share_error));
            return;
        }

        // The URL is read here on the calling thread, before the work moves to another thread.
        String shareImgWithLogo = getAha().getValue().shareImgWithLogo;
        Single.create(new SingleOnSubscribe<SendMessageToWX.Req>() {
            @Override
            public void subscribe(SingleEmitter<SendMessageToWX.Req> emitter) throws Exception {
                SendMessageToWX.Req request = buildShareRequest(context, shareImgWithLogo, moment);
                // When the image could not be saved, `buildShareRequest` returns null and nothing
                // is emitted, so `shareRequest` is left unchanged. Errors from the chain go to an
                // empty consumer and are dropped as well.
                if (request != null) {
                    emitter.onSuccess(request);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SendMessageToWX.Req>() {
                    @Override
                    public void accept(SendMessageToWX.Req req) throws Exception {
                        shareRequest.setValue(new Result.Success<>(req));
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void startLoading() {
        loading.setValue(true);
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();

        // After a VIP change the aha is fetched again with `fetch=false`; this is skipped if no
        // record is set or a fetch is already running.
        requestAha(false);
    }

    /**
     * Blocks the calling thread through `submit().get()` until the full-size bitmap is decoded in
     * ARGB_8888, so it must run off the main thread. It returns null when the download fails or is
     * interrupted.
     */
    public Bitmap loadBitmap(Context context, String shareImgWithLogo) {
        try {
            return Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .asBitmap()
                    .load(shareImgWithLogo)
                    .submit()
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * `override(100)` asks Glide for a bitmap sized to a 100-pixel target, which keeps `thumbData`
     * small. Like `loadBitmap`, it blocks and returns null on failure.
     */
    public Bitmap loadThumbnail(Context context, String shareImgWithLogo) {
        try {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .load(shareImgWithLogo)
                    .override(100);
            return requestBuilder.submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The full image goes through the share cache and is passed as a path or content URI, while
     * the thumbnail is embedded as PNG bytes. If the download fails, `loadBitmap` returns null;
     * `saveToShareCache` then throws inside its try block and returns null, and this method
     * returns null too.
     */
    public SendMessageToWX.Req buildShareRequest(Context context, String shareImgWithLogo, boolean moment) {
        // 发送图片
        Bitmap bitmap = null;
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = saveToShareCache(context, loadBitmap(context, shareImgWithLogo));
        if (imageObject.imagePath == null) return null;

        WXMediaMessage msg = new WXMediaMessage(imageObject);
        // Fall back to a bundled image when the thumbnail can't be loaded
        bitmap = loadThumbnail(context, shareImgWithLogo);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        }
        // If the thumbnail download fails, the bundled `R.drawable.icon` is encoded instead, so
        // `thumbData` is always filled.
        msg.thumbData = BitmapUtils.toPngBytes(bitmap, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "wxImageObject" followed by the current milliseconds, so requests
        // made in different milliseconds get different ids.
        req.transaction = buildTransaction("wxImageObject");
        req.message = msg;
        // `moment` true posts to the timeline; false sends to a chat session.
        req.scene = (moment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        return req;
    }

    /**
     * Saves the image to the public Pictures/ease folder and asks the media scanner to index it.
     */
    public boolean saveToPictures(Context context, Bitmap bitmap) {
        // Writes into the shared public Pictures directory, which is the legacy path that
        // `shareImage` uses up to API 28. If the folder already exists, `create` stays true;
        // otherwise the result of `mkdirs` decides whether any write is attempted.
        String fileName = createFileName();
        boolean create = true;
        File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ease");
        if (!parent.exists()) create = parent.mkdirs();
        if (create) {
            File file = new File(parent, fileName);
            String absolutePath = file.getAbsolutePath();
            try {
                OutputStream fOut = new FileOutputStream(file);
                // JPEG at quality 100. Any exception while writing returns false, and the scan is
                // then skipped.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The broadcast makes the new file show up in gallery apps without waiting for a full
            // media rescan.
            scanMediaFile(context, absolutePath);
            return true;
        }
        return false;
    }

    /**
     * Writes the image into the app's own Pictures/share folder.
     * Returns a FileProvider uri readable by WeChat when supported, otherwise the file path.
     */
    public String saveToShareCache(Context context, Bitmap bitmap) {
        String fileName = createFileName();

        // Uses the app-specific external files directory, so this write does not depend on the
        // storage permission.
        File parent = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share");
        boolean create = true;
        if (!parent.exists()) create = parent.mkdirs();
        if (create) {
            File file = new File(parent, fileName);
            String absolutePath = file.getAbsolutePath();
            try {
                OutputStream fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // On API 24+ (`supportsFileProvider`), and when the installed WeChat reports a
            // supported API level at or above the threshold, a content URI is returned; otherwise
            // the raw absolute path is returned.
            if (supportsFileProvider() && isWeChatApiSupported(context)) {
                // The authority is the package name plus ".storeFileProvider" and must match a
                // provider declared for this app, or `getUriForFile` throws.
                Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".storeFileProvider", file);
                if (imageUri != null) {
                    // Grants WeChat read access to this one URI so it can open the file across the
                    // app boundary.
                    context.grantUriPermission("com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    return imageUri.toString();
                }
            }
            return absolutePath;
        }

        return null;
    }

    /**
     * Saves the image to Pictures/ease through the MediaStore.
     */
    public boolean saveToMediaStore(Context context, Bitmap bitmap) {
        // Used from API 29 up. The row is inserted with `IS_PENDING=1` so other apps don't see it
        // until the bytes are written. `DATE_EXPIRES` is set one day ahead so the system can
        // remove an abandoned pending entry.
        long currentTime = System.currentTimeMillis(); // ms
        ContentValues values = new ContentValues();
        String fileName = createFileName();
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "ease");
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // MediaStore date columns are in seconds; for example 5,500 ms becomes 5 s through integer
        // division.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTime / 1000); // s
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTime / 1000); // s
        values.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000); // s
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Any IOException from opening, compressing or closing the stream deletes the pending row
        // and returns false, so a failed write leaves no gallery entry.
        try {
            try (OutputStream os = resolver.openOutputStream(uri)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                    throw new IOException("Failed to compress");
                }
            }

            // `values` is cleared so that the update changes only the pending flag and the expiry,
            // publishing the image and keeping it from expiring.
            values.clear();
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } catch (IOException e) {
            // 异常时删除文件
            resolver.delete(uri, null, null);
            KLog.d("Exception", e.toString());
            return false;
        }

        return true;
    }

    public final String buildTransaction(final String type) {
        // A null `type` yields only the millisecond timestamp; otherwise the timestamp is appended
        // to `type`.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public boolean supportsFileProvider() {
        // N is API 24, the level from which content URIs are used here instead of file paths.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Creates a new API handle on each call and compares the installed WeChat's reported API level
     * against a fixed hexadecimal threshold.
     */
    public boolean isWeChatApiSupported(Context context) {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        return wxAPI.getWXAppSupportAPI() >= 0x27000D00;
    }

    /**
     * Subscription waits 2 seconds before the request starts. Only a successful response with a
     * count above zero counts as success; it also refreshes the VIP state. For example, a count of
     * 0 becomes an error that carries the server message, or `msg_fetch_failure` when the message
     * is empty. `doFinally` runs `fetchAhaFlag` after either outcome.
     */
    public void fetchCount() {
        ApiClient.getInstance(1).fetchUnreadCount()
                .delaySubscription(2, TimeUnit.SECONDS)
                .doFinally(this::fetchAhaFlag)
                .subscribe(new Consumer<Response<Integer>>() {
                    @Override
                    public void accept(Response<Integer> response) throws Exception {
                        if (response.isSuccess() && response.data != null && response.data > 0) {
                            countResult.setValue(new Result.Success<>(response.data));
                            UserSession.getInstance().refreshVip();
                        } else {
                            if (!TextUtils.isEmpty(response.msg)) {
                                countResult.setValue(new Result.Error(new Exception(response.msg)));
                            } else {
                                countResult.setValue(new Result.Error(new Result.ResException(R.string.msg_fetch_failure)));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        countResult.setValue(new Result.Error(new Exception(e.getMessage(), e)));
                    }
                });
    }

    /**
     * Sets `ready` to true on the main thread about 3 seconds after subscription; it is called
     * only after a successful gallery save.
     */
    public void scheduleReady() {
        Single.just(Boolean.TRUE)
                .subscribeOn(Schedulers.io())
                .delaySubscription(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ready.setValue(Boolean.TRUE);
                    }
                });
    }

    /**
     * Saves the share image to the gallery, asking for the storage permission first on API 23-28.
     */
    public void shareImage(Activity activity) {
        // Storage permission is checked only on API 23–28. If it is missing, the permission is
        // requested with request code 100 and the method returns without saving, so the caller
        // must call it again once permission is granted. From API 29 the MediaStore path needs no
        // permission.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
        }

        if (getAha().getValue() == null) {
            shareResult.setValue(new Result.Error(R.string.error_download));
            return;
        }

        // The URL is captured before switching to the IO scheduler, which performs the blocking
        // download and the file write.
        String shareImgWithLogo = getAha().getValue().shareImgWithLogo;
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                Bitmap bitmap = loadBitmap(activity, shareImgWithLogo);
                if (bitmap == null) {
                    emitter.onSuccess(false);
                } else {

                    // Selects the save path by API level: direct file write plus a media scan up
                    // to API 28, MediaStore insert from API 29.
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        // P:28 及以下版本
                        emitter.onSuccess(saveToPictures(activity, bitmap));
                    } else {
                        emitter.onSuccess(saveToMediaStore(activity, bitmap));
                    }

                }
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A null or false result, including a failed download, is reported as
                        // `error_download`.
                        if (success != null && success) {
                            shareResult.setValue(new Result.Success<>(0));

                            scheduleReady();
                        } else {
                            shareResult.setValue(new Result.Error(R.string.error_download));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        shareResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    public void loadAha() {
        requestAha(true);
    }

    /**
     * `fetch` is passed straight to `fetchAha`. `ahaState` reflects only whether the response
     * succeeded, while `aha` changes only when data is present too, so a success with null data
     * updates the state but leaves the bean and the flag as they were.
     */
    public void requestAha(boolean fetch) {
        if (recordId == null) return;

        if (loadDisposable != null && !loadDisposable.isDisposed()) return;
        loadDisposable = ApiClient.getInstance(1).fetchAha(recordId, recordTime, fetch)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadDisposable = null;
                    }
                })
                .subscribe(new Consumer<Response<AhaBean>>() {
                    @Override
                    public void accept(Response<AhaBean> response) throws Exception {
                        if (response.isSuccess()) {
                            ahaState.setValue(new Result.Success<>(0));
                        } else {
                            ahaState.setValue(new Result.Error(R.string.error_fetch));
                        }

                        if (response.isSuccess() && response.data != null) {
                            aha.setValue(response.data);

                            fetchAhaFlag();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A retryable `ApiException` is shown as `error_limited`; any other
                        // throwable becomes `error_fetch`.
                        if (throwable instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException) throwable).isRetryable()) {
                            ahaState.setValue(new Result.Error(R.string.error_limited));
                            return;
                        }

                        ahaState.setValue(new Result.Error(R.string.error_fetch));
                    }
                });
    }

    /**
     * Queries the database on the IO scheduler for a record matching `LocalDate.now()`. When none
     * exists nothing is emitted and `moodRecord` keeps its value. Errors go to an empty consumer.
     */
    public void loadTodayRecord() {
        Single.<MoodAhaRecord>create(emitter -> {
            MoodAhaRecord moodAhaRecord = AppDatabase.getInstance().moodAhaRecordDao().findByDate(LocalDate.now());
            if (moodAhaRecord != null) {
                emitter.onSuccess(moodAhaRecord);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moodAhaRecord -> onRecordLoaded(moodAhaRecord), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Only a successful response with non-null data updates `ahaFlag`; failures and errors are
     * dropped silently.
     */
    public void fetchAhaFlag() {
        ApiClient.getInstance(1).fetchBoolFlag()
                .subscribe(new Consumer<Response<Boolean>>() {
                    @Override
                    public void accept(Response<Boolean> response) throws Exception {
                        if (response.isSuccess() && response.data != null) {
                            ahaFlag.setValue(response.data);
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * 通知媒体库更新
     *
     * @param path    文件保存路径
     */
    public final void scanMediaFile(Context context, String path) {
        // 发送广播，通知刷新图库的显示
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * The name comes from the local time formatted as yyyyMMdd-HHmmss, so it changes at most once
     * per second.
     */
    public final String createFileName() {
        long currentTime = System.currentTimeMillis(); // ms
        return String.format("Ease_%s.jpg", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(currentTime)));
    }
}
