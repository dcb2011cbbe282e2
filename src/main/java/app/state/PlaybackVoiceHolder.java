package app.state;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;

import f.q.p_2;

import j$.util.Collection$_EL;
import j$.util.stream.Collectors;

import java.util.List;

public class PlaybackVoiceHolder {

    public static PlaybackVoiceHolder getInstance() {
        if (instance == null) {
            instance = new PlaybackVoiceHolder();
        }
        return instance;
    }

    public static volatile PlaybackVoiceHolder instance;

    public p_2<List<VoiceContent>> voiceContents;

    public PlaybackVoiceHolder() {
        voiceContents = new p_2<>();
    }

    public void setTracks(List<MusicPlaybackTrack> tracks) {
        // Keeps track order and maps each track to its voiceContent; a track without one gives a
        // null entry. tracks must not be null.
        List<VoiceContent> collect = Collection$_EL.stream(tracks)
                .map(track -> track.voiceContent).collect(Collectors.toList());
        voiceContents.j(collect);
    }
}
