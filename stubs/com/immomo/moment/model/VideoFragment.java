// Stand-in for the maker's recorded fragment: a file and its length in ms.
package com.immomo.moment.model;

public final class VideoFragment {
    private final String path;
    private final long length;

    public VideoFragment(String path, long length) {
        this.path = path;
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    /** Length in ms. */
    public long getLength() {
        return length;
    }
}
