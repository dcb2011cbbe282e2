/*
 * Runs file downloads through a Fetch and an RxFetch built from one configuration with a limit of
 * nine concurrent downloads, and routes finished files by their tag. enqueue writes into voice_tmp
 * under a name derived from the URL. When a download completes, a pool thread moves the file to
 * the same name in voice and marks it in DownloadManager2 or AmbianceManager, while apk downloads
 * go to InstallJobService instead. Progress updates and the identifiers of removed or failed
 * downloads are published through two LiveData fields.
 */
package app.state;

import cn.seltador.ease.app.App;
import cn.seltador.ease.upgrade.InstallJobService;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import app.util.FileNameUtil;
import app.util.ThreadPoolManager;

import androidx.lifecycle.MutableLiveData;

import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2rx.Convertible;
import com.tonyodev.fetch2rx.RxFetch;

import java.io.File;
import java.util.List;

public class DownloadManager {

    public static volatile DownloadManager instance;
    /**
     * Created lazily, so the first call creates the directories, builds the Fetch instances and
     * registers the listener.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public final Fetch fetch;
    public final RxFetch fetchCore;
    public final File tmpDir;
    public final File voiceDir;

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
        FetchConfiguration.Builder fetchConfigBuilder = new FetchConfiguration.Builder(App.getInstance());
        fetchConfigBuilder.setDownloadConcurrentLimit(9);
        FetchConfiguration fetchConfig = fetchConfigBuilder.build();
        fetch = Fetch.Impl.getInstance(fetchConfig);
        fetchCore = RxFetch.Impl.getInstance(fetchConfig);
        // Registered once here, so downloads of every tag enqueued through fetchCore reach the
        // same listener.
        registerListener();
    }

    public static String ambianceVideoTag = "ambiance_video";
    public static String ambianceAudioTag = "ambiance_audio";
    public static String ambianceImageTag = "ambiance_image";
    public static String apkTag = "apk";
    public static String voiceTag = "voice";
    public static String voiceFgTag = "voice_fg";
    public static String voiceBgTag = "voice_bg";

    /**
     * Receives identifiers, which are the groupId given at enqueue time, of downloads removed by
     * tag or dropped after an error. postValue keeps only the latest pending value, so several
     * quick posts may reach observers as one.
     */
    public MutableLiveData<Long> removedIds = new MutableLiveData<>();

    public MutableLiveData<Download> progress = new MutableLiveData<Download>();

    /**
     * Removes each download whose tag equals tag exactly and posts its identifier; a null list
     * means there is nothing to do.
     */
    private void removeByTag(String tag, List<Download> downloads) {
        if (downloads == null) {
            return;
        }
        for (Download download : downloads) {
            if (tag.equals(download.getTag())) {
                fetch.remove(download.getId());
                removedIds.postValue(download.getIdentifier());
            }
        }
    }

    public void cancelGroup(long groupId, String removeTag) {
        // Looks downloads up by identifier, which enqueue sets to groupId, and removes only those
        // tagged removeTag in the callback, so other tags under the same id remain.
        fetch.getDownloadsByRequestIdentifier(groupId, downloads -> removeByTag(removeTag, downloads));
    }

    public Convertible<Request> enqueue(String url, long groupId, String tag) {
        File file = getTmpFile(url);
        Request request = new Request(url, file.getAbsolutePath());
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // The group id is the int cast of groupId, while the identifier keeps the full long. They
        // agree only while groupId fits in an int; for example, 5000000000 gives group 705032704.
        request.setGroupId((int) groupId);
        request.setIdentifier(groupId);
        request.setTag(tag);
        return fetchCore.enqueue(request);
    }

    /**
     * Builds the same request as enqueue but writes to filePath. On completion, unless tagged apk,
     * the file is still moved to getVoiceFile(url) in voice.
     */
    public Convertible<Request> enqueueFile(String url, File filePath, long groupId, String tag) {
        Request request = new Request(url, filePath.getAbsolutePath());
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        request.setGroupId((int) groupId);
        request.setIdentifier(groupId);
        request.setTag(tag);
        return fetchCore.enqueue(request);
    }

    public MutableLiveData<Download> getProgress() {
        return this.progress;
    }

    public Convertible<List<Download>> getGroupDownloads(long groupId) {
        return fetchCore.getDownloadsInGroup((int) groupId);
    }

    public MutableLiveData<Long> getRemovedIds() {
        return removedIds;
    }

    public void registerListener() {
        FetchListener fetchListener = new FetchListener() {

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> list, int i) {

            }

            @Override
            public void onError(Download download, Error error, Throwable throwable) {
                long vid = download.getIdentifier();
                com.socks.library.KLog.d("download error vid: " + download, error, throwable);
                // The failed download is deleted and its identifier posted, the same signal
                // removeByTag gives, so observers of removedIds see both cases alike.
                fetch.delete(download.getId());
                removedIds.postValue(download.getIdentifier());
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                com.socks.library.KLog.d("progress", download.getProgress(), download.getTag(), download.getGroup());
                // Posted on every progress callback; an observer may see only the newest of rapid
                // updates.
                progress.postValue(download);
            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {

            }

            @Override
            public void onAdded(Download download) {

            }

            @Override
            public void onCancelled(Download download) {

            }

            @Override
            public void onDeleted(Download download) {

            }

            @Override
            public void onPaused(Download download) {

            }

            @Override
            public void onRemoved(Download download) {

            }

            @Override
            public void onResumed(Download download) {

            }

            @Override
            public void onWaitingNetwork(Download download) {

            }

            @Override
            public void onCompleted(Download download) {
                com.socks.library.KLog.d("download result vid: " + download.getIdentifier() + "status: " + download.getStatus());
                // Only Status.COMPLETED proceeds, and moving and marking the file run on the
                // thread pool rather than in Fetch's callback.
                if (download.getStatus() == Status.COMPLETED) {
                    long vid = download.getIdentifier();
                    final String tag = download.getTag();
                    com.socks.library.KLog.d("download result vid: " + vid);
                    com.socks.library.KLog.d("download result tag: " + tag, download.getGroup(), download.getIdentifier());
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // apk files are installed from their download path and are never
                            // moved.
                            if (apkTag.equals(tag)) {
                                InstallJobService.startInstall(App.getInstance(), download.getFile());
                                return;
                            }
                            // If the rename fails, nothing is marked and the file stays at its
                            // download path.
                            if (!new File(download.getFile()).renameTo(getVoiceFile(download.getUrl()))) {
                                return;
                            }
                            // Tags other than the six listed are moved into voice but not marked
                            // anywhere.
                            if (voiceTag.equals(tag)) {
                                DownloadManager2.getInstance().markVoice(vid);
                            } else if (voiceFgTag.equals(tag)) {
                                com.socks.library.KLog.d("mark voice fg downloaded", vid);
                                DownloadManager2.getInstance().markFgVoice(vid, true);
                            } else if (voiceBgTag.equals(tag)) {
                                com.socks.library.KLog.d("mark voice fg downloaded", vid);
                                DownloadManager2.getInstance().markBgVoice(vid, true);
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
            public void onQueued(Download download, boolean b) {
            }
        };
        fetchCore.addListener(fetchListener);
    }

    /**
     * Only the final voice directory is checked, so a file still in voice_tmp does not count.
     */
    public boolean isCached(String url) {
        return getVoiceFile(url).exists();
    }

    public File getVoiceFile(String url) {
        // getVoiceFile and getTmpFile use the same FileNameUtil name, so a file downloaded through
        // enqueue keeps its name when it moves between the two directories.
        return new File(voiceDir, FileNameUtil.toFileName(url));
    }

    public File getTmpFile(String url) {
        return new File(tmpDir, FileNameUtil.toFileName(url));
    }

}
