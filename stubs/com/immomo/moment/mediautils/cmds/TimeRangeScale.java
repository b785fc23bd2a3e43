// Stand-in for the maker's effect command part: a time range (ms) played at a speed.
package com.immomo.moment.mediautils.cmds;

public final class TimeRangeScale {
    private final long start;
    private final long end;
    private final float speed;

    public TimeRangeScale(long start, long end, float speed) {
        this.start = start;
        this.end = end;
        this.speed = speed;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public float getSpeed() {
        return speed;
    }
}
