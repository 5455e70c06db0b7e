/*
 * Carries release information: a version string, a download path and size, a validity time,
 * release notes, and two flags, forced and toStore. It only stores these values. It compares no
 * versions and does not act on either flag itself.
 */
package com.zalmeren.eClass.bean;

public class Version {
    private String introduce;
    private String path;
    private long size;
    private long validtime;
    /**
     * Kept as a String, so putting versions in order needs parsing by the caller; this class never
     * compares them.
     */
    private String ver;
    private boolean forced;
    private boolean toStore;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getValidtime() {
        return validtime;
    }

    public void setValidtime(long validtime) {
        this.validtime = validtime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isToStore() {
        return toStore;
    }

    public void setToStore(boolean toStore) {
        this.toStore = toStore;
    }
}
