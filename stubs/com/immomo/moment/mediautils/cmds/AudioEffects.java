// Stand-in for the maker's effect command part: the source track and the background tracks.
package com.immomo.moment.mediautils.cmds;

import java.util.List;

public final class AudioEffects {
    private AudioSource audioSource;
    private List<AudioBackground> audioBackgrounds;

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(AudioSource audioSource) {
        this.audioSource = audioSource;
    }

    public List<AudioBackground> getAudioBackgrounds() {
        return audioBackgrounds;
    }

    public void setAudioBackgrounds(List<AudioBackground> audioBackgrounds) {
        this.audioBackgrounds = audioBackgrounds;
    }

    /** The source video's own audio track and its volume. */
    public static final class AudioSource {
        private final String path;
        private float ratio;

        public AudioSource(String path, float ratio) {
            this.path = path;
            this.ratio = ratio;
        }

        public String getPath() {
            return path;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }
    }
}
