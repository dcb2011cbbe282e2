/*
 * Impl keeps one Fetch per FetchConfiguration instance, since that class does not override equals;
 * each Fetch keys its downloads by request id, runs Jobs on a pool whose priority queue takes HIGH
 * before NORMAL and then enqueue order, and posts every listener call to the main looper.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Fetch2's download manager (Fetch2 is not served by any registry). Downloads each
 * request's url over HTTP into its file on worker threads, at most the configured number at once,
 * keeps the records in memory for this process, and reports to the listeners on the main thread.
 * Fetch and RxFetch built from one configuration share the same downloads.
 */
public class Fetch {

    public static class Impl {
        private static final Map<FetchConfiguration, Fetch> instances = new LinkedHashMap<>();

        public static synchronized Fetch getInstance(FetchConfiguration configuration) {
            Fetch fetch = instances.get(configuration);
            if (fetch == null) {
                fetch = new Fetch(configuration);
                instances.put(configuration, fetch);
            }
            return fetch;
        }
    }

    private final Map<Integer, Download> downloads = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong order = new AtomicLong();
    private final ExecutorService executor;

    private Fetch(FetchConfiguration configuration) {
        int n = configuration.concurrentLimit;
        executor = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    /** Queues the request; a download of the same url and file still queued or running is kept. */
    public Download enqueue(Request request) {
        Download download;
        synchronized (downloads) {
            Download old = downloads.get(request.getId());
            if (old != null && (old.status == Status.QUEUED || old.status == Status.DOWNLOADING)) {
                return old;
            }
            if (old != null) {
                old.cancelled = true;
            }
            download = new Download(request);
            downloads.put(request.getId(), download);
        }
        notify(l -> l.onAdded(download));
        notify(l -> l.onQueued(download, false));
        executor.execute(new Job(download, order.incrementAndGet()));
        return download;
    }

    /**
     * Returns the matches directly on the calling thread, where Fetch2's getDownloadsInGroup hands
     * them to a Func callback.
     */
    public List<Download> getDownloadsInGroup(int group) {
        List<Download> result = new ArrayList<>();
        synchronized (downloads) {
            for (Download d : downloads.values()) {
                if (d.getGroup() == group) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    public void getDownloadsByRequestIdentifier(long identifier, Func<List<Download>> func) {
        List<Download> result = new ArrayList<>();
        synchronized (downloads) {
            for (Download d : downloads.values()) {
                if (d.getIdentifier() == identifier) {
                    result.add(d);
                }
            }
        }
        mainHandler.post(() -> func.call(result));
    }

    /** Forgets the download and stops it if it runs; the file stays. */
    public void remove(int id) {
        Download d = downloads.remove(id);
        if (d != null) {
            d.cancelled = true;
            notify(l -> l.onRemoved(d));
        }
    }

    /** Forgets the download, stops it if it runs, and deletes its file. */
    public void delete(int id) {
        Download d = downloads.remove(id);
        if (d != null) {
            d.cancelled = true;
            new File(d.getFile()).delete();
            notify(l -> l.onDeleted(d));
        }
    }

    private interface Call {
        void to(FetchListener listener);
    }

    private void notify(Call call) {
        mainHandler.post(() -> {
            for (FetchListener l : listeners) {
                call.to(l);
            }
        });
    }

    private class Job implements Runnable, Comparable<Job> {
        final Download download;
        final long seq;

        Job(Download download, long seq) {
            this.download = download;
            this.seq = seq;
        }

        @Override
        public int compareTo(Job o) {
            int p = o.download.request.getPriority().compareTo(download.request.getPriority());
            return p != 0 ? p : Long.compare(seq, o.seq);
        }

        @Override
        public void run() {
            Download d = download;
            if (d.cancelled) {
                return;
            }
            d.status = Status.DOWNLOADING;
            Fetch.this.notify(l -> l.onStarted(d, Collections.<DownloadBlock>emptyList(), 1));
            HttpURLConnection conn = null;
            File file = new File(d.getFile());
            try {
                conn = (HttpURLConnection) new URL(d.getUrl()).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    fail(d, Error.REQUEST_NOT_SUCCESSFUL, new java.io.IOException("HTTP " + code));
                    return;
                }
                d.total = conn.getContentLengthLong();
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long start = System.currentTimeMillis();
                long lastReport = 0;
                // Each run writes the file from its first byte and sends no Range header, so a
                // download that stopped partway starts over; Fetch2 resumes from the bytes already
                // on disk.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (d.cancelled) {
                            return;
                        }
                        out.write(buf, 0, n);
                        d.downloaded += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 500) {
                            lastReport = now;
                            long speed = d.downloaded * 1000 / Math.max(1, now - start);
                            long eta = d.total > 0 && speed > 0 ? (d.total - d.downloaded) * 1000 / speed : -1;
                            Fetch.this.notify(l -> l.onProgress(d, eta, speed));
                        }
                    }
                }
                if (d.cancelled) {
                    return;
                }
                d.total = d.downloaded;
                d.status = Status.COMPLETED;
                Fetch.this.notify(l -> l.onProgress(d, 0, 0));
                Fetch.this.notify(l -> l.onCompleted(d));
            } catch (Exception e) {
                fail(d, Error.CONNECTION_FAILED, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void fail(Download d, Error error, Throwable t) {
            if (d.cancelled) {
                return;
            }
            d.status = Status.FAILED;
            Fetch.this.notify(l -> l.onError(d, error, t));
        }
    }
}
