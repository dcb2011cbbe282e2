package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download record (Fetch2 is not served by any registry): one request and
 * how far its transfer has got.
 */
public class Download {

    final Request request;
    volatile Status status = Status.QUEUED;
    volatile long downloaded;
    volatile long total = -1;
    volatile boolean cancelled;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public int getGroup() {
        return request.getGroupId();
    }

    public long getIdentifier() {
        return request.getIdentifier();
    }

    public String getTag() {
        return request.getTag();
    }

    public Status getStatus() {
        return status;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    @Override
    public String toString() {
        return "Download(id=" + getId() + ", url=" + getUrl() + ", status=" + status + ", progress=" + getProgress() + ")";
    }
}
