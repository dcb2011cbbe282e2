package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download status (Fetch2 is not served by any registry).
 */
public enum Status {
    QUEUED, DOWNLOADING, COMPLETED, FAILED
}
