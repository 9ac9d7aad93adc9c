/*
 * Holds one file's URL, local path, MD5 digest and owning task. The URL constructor serves
 * downloads and the path-and-digest one serves check-lists; the path and digest can be set later.
 */
package org.zenlevik.tonargorn.launcher.utils;

/**
 * One file of a download or of a check-list
 */
public class UFileInfo {

    private String url;
    private String path;
    private byte[] md5;
    /** the task that downloads this file */
    private Object parent;

    public UFileInfo(String url) {
        this.url = url;
    }

    public UFileInfo(String path, byte[] md5) {
        this.path = path;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public byte[] getMd5() {
        return md5;
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public String getMd5Readable() {
        return getMd5Readable(md5);
    }

    /**
     * Formats through BaseUtils.ba2s; the instance form passes its own digest, which stays null
     * when only a URL was given.
     */
    public static String getMd5Readable(byte[] md5) {
        return BaseUtils.ba2s(md5);
    }
}
