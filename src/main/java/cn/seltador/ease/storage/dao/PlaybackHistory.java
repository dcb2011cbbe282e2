package cn.seltador.ease.storage.dao;

/**
 * A saved position of the playback queue history (table `PlaybackHistory`).
 */
public class PlaybackHistory {
    public int id;
    public int position;

    public PlaybackHistory() {
    }

    public PlaybackHistory(int position) {
        this.position = position;
    }
}
