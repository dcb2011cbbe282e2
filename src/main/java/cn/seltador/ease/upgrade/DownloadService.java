package cn.seltador.ease.upgrade;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.state.DownloadManager;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads an upgrade apk offered by the upgrade check. The download runs in DownloadManager
 * under the "apk" tag, whose completion hands the file to InstallJobService.
 */
public class DownloadService {

    public static void start(Context context, String url, int versionCode) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File apk = new File(dir != null ? dir : context.getCacheDir(), "ease-" + versionCode + ".apk");
        DownloadManager.getInstance().enqueueFile(url, apk, versionCode, DownloadManager.apkTag)
                .getObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace);
    }
}
