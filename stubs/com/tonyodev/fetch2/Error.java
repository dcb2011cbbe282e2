package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download error (Fetch2 is not served by any registry).
 */
public enum Error {
    REQUEST_NOT_SUCCESSFUL, CONNECTION_FAILED
}
