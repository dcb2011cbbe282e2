package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's network type (Fetch2 is not served by any registry). Requests run on
 * any network.
 */
public enum NetworkType {
    ALL
}
