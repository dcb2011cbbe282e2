package com.tonyodev.fetch2rx;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;

import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for Fetch2-Rx (Fetch2 is not served by any registry): the calls of the Fetch built
 * from the same configuration, with results as Observables. Each call runs when it is
 * subscribed to.
 */
public class RxFetch {

    public static class Impl {
        public static RxFetch getInstance(FetchConfiguration configuration) {
            return new RxFetch(Fetch.Impl.getInstance(configuration));
        }
    }

    private final Fetch fetch;

    private RxFetch(Fetch fetch) {
        this.fetch = fetch;
    }

    public void addListener(FetchListener listener) {
        fetch.addListener(listener);
    }

    public Convertible<Request> enqueue(Request request) {
        return new Convertible<>(Observable.fromCallable(() -> {
            fetch.enqueue(request);
            return request;
        }));
    }

    public Convertible<List<Download>> getDownloadsInGroup(int group) {
        return new Convertible<>(Observable.fromCallable(() -> fetch.getDownloadsInGroup(group)));
    }
}
