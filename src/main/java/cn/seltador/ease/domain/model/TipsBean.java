/*
 * Holds a tips payload of one advertisement and a list of recommended media, read from JSON while
 * skipping unknown keys. The nested signal pairs a finished track with whether it played to the
 * end, and offers null-guarded accessors for its voice content and parent id.
 */
package cn.seltador.ease.domain.model;

import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipsBean implements Serializable {
    public VipAdBean advertisement;
    public ArrayList<ContentBean> recommendedMedias;


    /**
     * 一首结束后的信号，附带曲目及是否播放完成
     */
    public static class TipsSignal{
        public MusicPlaybackTrack track;
        public boolean playCompleted;//是否播放完成

        public TipsSignal(MusicPlaybackTrack track, boolean playCompleted) {
            this.track = track;
            this.playCompleted = playCompleted;
        }

        /**
         * 仅当曲目类型为 QuickEasy 时返回其 id
         */
        public Long getQuickEasyId(){
            // Returns the track's parentId, not an id of its own, and only when idType is
            // QuickEasy; a null track or any other type gives null.
            if(track== null) return null;
            MusicPlaybackTrack t = track;
            if(t.idType != IdType.QuickEasy) return null;
            return t.parentId;
        }

        public VoiceContent getVoice(){
            if(track== null) return null;
            return track.voiceContent;
        }

    }


}
