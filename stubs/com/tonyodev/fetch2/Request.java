package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download request (Fetch2 is not served by any registry): the url, the
 * file it is saved to, and the caller's group, identifier and tag.
 */
public class Request {

    private final String url;
    private final String file;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;
    private int groupId;
    private long identifier;
    private String tag;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    /** One id for one url and file, so enqueuing the same pair again names the same download. */
    public int getId() {
        return url.hashCode() * 31 + file.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
