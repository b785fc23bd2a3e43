// Stand-in for the maker's effect command part: one kept range of the source video, in ms.
package com.immomo.moment.mediautils.cmds;

public final class VideoCut {
    private final long start;
    private final long end;

    public VideoCut(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
