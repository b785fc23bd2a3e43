// Stand-in for the maker's effect model: holds the effects; toEffectCmd writes it as JSON text.
package com.immomo.moment.mediautils.cmds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EffectModel {
    private VideoEffects videoEffects;
    private AudioEffects audioEffects;

    public VideoEffects getVideoEffects() {
        return videoEffects;
    }

    public void setVideoEffects(VideoEffects videoEffects) {
        this.videoEffects = videoEffects;
    }

    public AudioEffects getAudioEffects() {
        return audioEffects;
    }

    public void setAudioEffects(AudioEffects audioEffects) {
        this.audioEffects = audioEffects;
    }

    /**
     * {"videoEffects":{"videoPath","videoCuts":[{start,end}],"timeRangeScales":[{start,end,speed}]},
     * "audioEffects":{"audioSource":{path,ratio},"audioBackgrounds":[{path,start,end,ratio}]}};
     * times in ms, absent parts left out.
     */
    public static String toEffectCmd(EffectModel model) {
        try {
            JSONObject cmd = new JSONObject();
            VideoEffects video = model.videoEffects;
            if (video != null) {
                JSONObject v = new JSONObject().put("videoPath", video.getVideoPath());
                if (video.getVideoCuts() != null) {
                    JSONArray cuts = new JSONArray();
                    for (VideoCut cut : video.getVideoCuts()) {
                        cuts.put(new JSONObject().put("start", cut.getStart()).put("end", cut.getEnd()));
                    }
                    v.put("videoCuts", cuts);
                }
                if (video.getTimeRangeScales() != null) {
                    JSONArray scales = new JSONArray();
                    for (TimeRangeScale s : video.getTimeRangeScales()) {
                        scales.put(new JSONObject().put("start", s.getStart()).put("end", s.getEnd())
                                .put("speed", number(s.getSpeed())));
                    }
                    v.put("timeRangeScales", scales);
                }
                cmd.put("videoEffects", v);
            }
            AudioEffects audio = model.audioEffects;
            if (audio != null) {
                JSONObject a = new JSONObject();
                AudioEffects.AudioSource source = audio.getAudioSource();
                if (source != null) {
                    a.put("audioSource", new JSONObject().put("path", source.getPath())
                            .put("ratio", number(source.getRatio())));
                }
                if (audio.getAudioBackgrounds() != null) {
                    JSONArray tracks = new JSONArray();
                    for (AudioBackground b : audio.getAudioBackgrounds()) {
                        tracks.put(new JSONObject().put("path", b.getPath()).put("start", b.getStart())
                                .put("end", b.getEnd()).put("ratio", number(b.getRatio())));
                    }
                    a.put("audioBackgrounds", tracks);
                }
                cmd.put("audioEffects", a);
            }
            return cmd.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A float as the decimal it prints as (0.8f gives 0.8, not 0.800000011920929). */
    private static double number(float value) {
        return Double.parseDouble(Float.toString(value));
    }
}
