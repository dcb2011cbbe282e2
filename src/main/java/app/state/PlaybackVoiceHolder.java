/*
 * Publishes the voice content of a track list. setTracks maps each track to its voiceContent,
 * keeping order and any null entries, and posts the result with postValue so it can be called from
 * any thread.
 */
package app.state;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;

import androidx.lifecycle.MutableLiveData;

import java.util.stream.Collectors;

import java.util.List;

public class PlaybackVoiceHolder {

    public static PlaybackVoiceHolder getInstance() {
        if (instance == null) {
            instance = new PlaybackVoiceHolder();
        }
        return instance;
    }

    public static volatile PlaybackVoiceHolder instance;

    public MutableLiveData<List<VoiceContent>> voiceContents;

    public PlaybackVoiceHolder() {
        voiceContents = new MutableLiveData<>();
    }

    public void setTracks(List<MusicPlaybackTrack> tracks) {
        List<VoiceContent> collect = tracks.stream()
                .map(track -> track.voiceContent).collect(Collectors.toList());
        voiceContents.postValue(collect);
    }
}
