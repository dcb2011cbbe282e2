package app.state;

import cn.seltador.ease.app.App;
import cn.seltador.ease.upgrade.InstallJobService;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import app.util.FileNameUtil;
import app.util.ThreadPoolManager;

import androidx.lifecycle.MutableLiveData;

import j.p.a.c;
import j.p.a.d;
import j.p.a.e_2;
import j.p.a.k_2;
import j.p.a.n_2;
import j.p.a.o_2;
import j.p.a.r_2;
import j.p.c.a;
import j.p.c.b;

import java.io.File;
import java.util.List;

public class DownloadManager {

    public static volatile DownloadManager instance;
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public final d fetch;
    public final b fetchCore;
    public final File tmpDir;
    public final File voiceDir;

    /**
     * Downloads from enqueue land in voice_tmp; the completion handler moves them into voice, the
     * only directory isCached looks at.
     */
    public DownloadManager() {
        File baseDir = App.getInstance().getFilesDir();
        voiceDir = new File(baseDir, "voice");
        if (!voiceDir.exists()) {
            voiceDir.mkdir();
        }
        tmpDir = new File(baseDir, "voice_tmp");
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
        e_2.a fetchConfigBuilder = new e_2.a(App.getInstance());
        fetchConfigBuilder.b(9);
        e_2 fetchConfig = fetchConfigBuilder.a();
        fetch = d.a_4.a(fetchConfig);
        fetchCore = b.a_4.a(fetchConfig);
        // Called last, once fetchCore exists, since the listener is registered on it.
        registerListener();
    }

    public static String ambianceVideoTag = "ambiance_video";
    public static String ambianceAudioTag = "ambiance_audio";
    public static String ambianceImageTag = "ambiance_image";
    public static String apkTag = "apk";
    public static String voiceTag = "voice";
    public static String voiceFgTag = "voice_fg";
    public static String voiceBgTag = "voice_bg";

    public MutableLiveData<Long> removedIds = new MutableLiveData<>();

    public MutableLiveData<Download> progress = new MutableLiveData<Download>();

    /**
     * Removes only downloads whose tag equals tag, and sends each one's identifier to removedIds.
     * tag must not be null; a null list does nothing.
     */
    private void removeByTag(String tag, List<Download> downloads) {
        if (downloads == null) {
            return;
        }
        for (Download download : downloads) {
            if (tag.equals(download.getTag())) {
                fetch.remove(download.getId());
                removedIds.j(download.getIdentifier());
            }
        }
    }

    public void cancelGroup(long groupId, String removeTag) {
        // Removal runs in the callback, after the group lookup returns.
        fetch.B(groupId, downloads -> removeByTag(removeTag, downloads));
    }

    public a<Request> enqueue(String url, long groupId, String tag) {
        File file = getTmpFile(url);
        Request request = new Request(url, file.getAbsolutePath());
        request.k(o_2.HIGH);
        request.i(n_2.ALL);
        // The group id goes in as int here and as long to h; ids past the int range wrap, e.g.
        // 4294967297 becomes 1. getGroupDownloads casts the same way, so its lookup still matches
        // this value.
        request.g((int) groupId);
        request.h(groupId);
        // The tag decides what the completion handler does with the file.
        request.l(tag);
        return fetchCore.b(request);
    }

    public a<Request> enqueueFile(String url, File filePath, long groupId, String tag) {
        // Writes to the caller's path instead of voice_tmp, but completion handling by tag still
        // applies.
        Request request = new Request(url, filePath.getAbsolutePath());
        request.k(o_2.HIGH);
        request.i(n_2.ALL);
        request.g((int) groupId);
        request.h(groupId);
        request.l(tag);
        return fetchCore.b(request);
    }

    public MutableLiveData<Download> getProgress() {
        return this.progress;
    }

    public a<List<Download>> getGroupDownloads(long groupId) {
        return fetchCore.t((int) groupId);
    }

    public MutableLiveData<Long> getRemovedIds() {
        return removedIds;
    }

    public void registerListener() {
        k_2 fetchListener = new k_2() {

            @Override
            public void a(Download download, List<? extends DownloadBlock> list, int i) {

            }

            @Override
            public void b(Download download, c error, Throwable throwable) {
                // Failed downloads are also sent to removedIds, the same stream cancelGroup feeds,
                // so observers see failures and cancels alike.
                long vid = download.getIdentifier();
                com.socks.library.KLog.d("download error vid: " + download, error, throwable);
                fetch.y(download.getId());
                removedIds.j(download.getIdentifier());
            }

            @Override
            public void c(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                com.socks.library.KLog.d("progress", download.getProgress(), download.getTag(), download.x0());
                progress.j(download);
            }

            @Override
            public void d(Download download, DownloadBlock downloadBlock, int totalBlocks) {

            }

            @Override
            public void h(Download download) {

            }

            @Override
            public void k(Download download) {

            }

            @Override
            public void n(Download download) {

            }

            @Override
            public void o(Download download) {

            }

            @Override
            public void q(Download download) {

            }

            @Override
            public void s(Download download) {

            }

            @Override
            public void u(Download download) {

            }

            @Override
            public void x(Download download) {
                com.socks.library.KLog.d("download result vid: " + download.getIdentifier() + "status: " + download.o1());
                // Only COMPLETED results are handled; every other status is logged and dropped.
                if (download.o1() == r_2.COMPLETED) {
                    long vid = download.getIdentifier();
                    final String tag = download.getTag();
                    com.socks.library.KLog.d("download result vid: " + vid);
                    com.socks.library.KLog.d("download result tag: " + tag, download.x0(), download.getIdentifier());
                    // File moves and store updates run on the pool, not inside the listener
                    // callback.
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The apk returns before the move, so it is installed from where it
                            // was downloaded.
                            if (apkTag.equals(tag)) {
                                InstallJobService.startInstall(App.getInstance(), download.E0());
                                return;
                            }
                            // Runs for every other tag, including unknown ones, which are moved
                            // but never marked; the move always comes before any mark call.
                            new File(download.E0()).renameTo(getVoiceFile(download.o0()));
                            if (voiceTag.equals(tag)) {
                                VoiceStore.getInstance().markVoice(vid);
                            } else if (voiceFgTag.equals(tag)) {
                                com.socks.library.KLog.d("mark voice fg downloaded", vid);
                                VoiceStore.getInstance().markFgVoice(vid, true);
                            } else if (voiceBgTag.equals(tag)) {
                                com.socks.library.KLog.d("mark voice fg downloaded", vid);
                                VoiceStore.getInstance().markBgVoice(vid, true);
                            } else if (ambianceVideoTag.equals(tag)) {
                                com.socks.library.KLog.d("mark scenes video downloaded", vid);
                                AmbianceManager.getInstance().markVideoDownloaded(vid, true);
                            } else if (ambianceAudioTag.equals(tag)) {
                                com.socks.library.KLog.d("mark scenes audio downloaded", vid);
                                AmbianceManager.getInstance().markAudioDownloaded(vid, true);
                            } else if (ambianceImageTag.equals(tag)) {
                                com.socks.library.KLog.d("mark scenes image downloaded", vid);
                                AmbianceManager.getInstance().markImageDownloaded(vid, true);
                            }

                        }
                    });
                }
            }

            @Override
            public void y(Download download, boolean b) {
            }
        };
        fetchCore.a(fetchListener);
    }

    public boolean isCached(String url) {
        return getVoiceFile(url).exists();
    }

    public File getVoiceFile(String url) {
        return new File(voiceDir, FileNameUtil.toFileName(url));
    }

    public File getTmpFile(String url) {
        return new File(tmpDir, FileNameUtil.toFileName(url));
    }

}
