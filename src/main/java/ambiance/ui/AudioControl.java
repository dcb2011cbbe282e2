/*
 * Declares stopping an audio source and setting its volume.
 */
package ambiance.ui;

public interface AudioControl {
    void stop();

    void setVolume(float volume);
}
