/*
 * Holds an aha record's id, continuous day count and share images, plus AhaSignal, which bundles a
 * playback track with a position and a ratio.
 */
package cn.seltador.ease.domain.model;

import cn.seltador.ease.service.MusicPlaybackTrack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AhaBean implements Serializable{

    public long id;
    public int continueDays;
    public String shareImg;
    public String shareImgWithLogo;

	public static class AhaSignal {
    	public MusicPlaybackTrack track;
    	public long position;
    	public float ratio;

		public AhaSignal(MusicPlaybackTrack track, long position, float ratio) {
			this.track = track;
			this.position = position;
			this.ratio = ratio;
		}

		public VoiceContent getVoice() {
			if (track == null) {
				return null;
			}
			return track.voiceContent;
		}

		/**
		 * Returns the voice id only when the track has a voice marked as an aha source; a null
		 * track, a null voice or a voice that is not a source all give null.
		 */
		public Long getAhaSourceId() {
			VoiceContent voiceContent = getVoice();
			if (voiceContent != null && voiceContent.isAhaSource()) {
				return Long.valueOf(voiceContent.id);
			}
			return null;
		}
	}

}
