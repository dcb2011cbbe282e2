package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's request priority (Fetch2 is not served by any registry). A HIGH request
 * starts before waiting NORMAL ones.
 */
public enum Priority {
    NORMAL, HIGH
}
