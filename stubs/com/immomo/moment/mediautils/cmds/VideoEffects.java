// Stand-in for the maker's effect command part: the source video, its cuts and time scales.
package com.immomo.moment.mediautils.cmds;

import java.util.List;

public final class VideoEffects {
    private String videoPath;
    private List<VideoCut> videoCuts;
    private List<TimeRangeScale> timeRangeScales;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public List<VideoCut> getVideoCuts() {
        return videoCuts;
    }

    public void setVideoCuts(List<VideoCut> videoCuts) {
        this.videoCuts = videoCuts;
    }

    public List<TimeRangeScale> getTimeRangeScales() {
        return timeRangeScales;
    }

    public void setTimeRangeScales(List<TimeRangeScale> timeRangeScales) {
        this.timeRangeScales = timeRangeScales;
    }
}
