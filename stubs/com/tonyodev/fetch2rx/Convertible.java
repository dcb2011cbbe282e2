package com.tonyodev.fetch2rx;

import io.reactivex.Observable;

/**
 * Stand-in for Fetch2-Rx's result holder (Fetch2 is not served by any registry): the result of
 * one RxFetch call, read as an Observable.
 */
public class Convertible<T> {

    private final Observable<T> observable;

    Convertible(Observable<T> observable) {
        this.observable = observable;
    }

    public Observable<T> getObservable() {
        return observable;
    }
}
