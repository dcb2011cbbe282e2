package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch2's download block type (Fetch2 is not served by any registry). This
 * replacement downloads each file in one piece, so no block is ever reported.
 */
public interface DownloadBlock {
}
