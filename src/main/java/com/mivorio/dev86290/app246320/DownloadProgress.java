/*
 * Throttles the progress reports of one download. The transfer loop calls onProgress, which
 * forwards to the owning FileDownloader only when enough bytes have passed since the last report
 * or the download is complete.
 */
package com.mivorio.dev86290.app246320;

/**
 * Progress of one FileDownloader transfer. Setting finished stops the transfer and any further
 * PROGRESS broadcasts.
 */
final class DownloadProgress {
    /**
     * Bytes between two PROGRESS broadcasts, so a large file does not flood the receivers.
     */
    private static final long STEP = 64 * 1024;

    final FileDownloader downloader;
    final String fromUri;
    /**
     * Volatile so that a write from another thread is seen by the thread calling onProgress.
     */
    volatile boolean finished;
    private long reported;

    DownloadProgress(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    /**
     * Called after each block read. A total of 0 means the size is unknown.
     */
    void onProgress(long progress, long total) {
        // With 8192-byte blocks of a 100000-byte file, reports go out at 65536 and then at 100000,
        // which equals the total.
        if (!finished && (progress - reported >= STEP || progress == total)) {
            reported = progress;
            downloader.sendProgress(fromUri, progress, total);
        }
    }
}
