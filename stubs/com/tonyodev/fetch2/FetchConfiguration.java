/*
 * Keeps only a context and a limit of at least 1, of Fetch2's many settings.
 */
package com.tonyodev.fetch2;

import android.content.Context;

/**
 * Stand-in for Fetch2's configuration (Fetch2 is not served by any registry): how many downloads
 * run at once.
 */
public class FetchConfiguration {

    public final Context context;
    public final int concurrentLimit;

    FetchConfiguration(Context context, int concurrentLimit) {
        this.context = context;
        this.concurrentLimit = concurrentLimit;
    }

    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = Math.max(1, limit);
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(context, concurrentLimit);
        }
    }
}
