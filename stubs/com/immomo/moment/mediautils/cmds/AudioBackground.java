// Stand-in for the maker's effect command part: a background track, its range (ms) and volume.
package com.immomo.moment.mediautils.cmds;

public final class AudioBackground {
    private final String path;
    private final long start;
    private final long end;
    private float ratio;

    public AudioBackground(String path, long start, long end, float ratio) {
        this.path = path;
        this.start = start;
        this.end = end;
        this.ratio = ratio;
    }

    public String getPath() {
        return path;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
