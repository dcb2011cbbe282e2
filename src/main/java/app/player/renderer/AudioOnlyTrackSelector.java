package app.player.renderer;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayDeque;
import java.util.Queue;

public class AudioOnlyTrackSelector extends TrackSelector {
    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) throws ExoPlaybackException {
        Queue<Integer> audioRendererIndices = new ArrayDeque<>();
        RendererConfiguration[] configurations = new RendererConfiguration[rendererCapabilities.length];
        ExoTrackSelection[] trackSelections = new ExoTrackSelection[rendererCapabilities.length];

        for (int i = 0; i < rendererCapabilities.length; i++) {
            // Audio renderers (track type 1) are queued in index order. A renderer left without a
            // track keeps a null configuration and a null selection, so it stays disabled.
            if (rendererCapabilities[i].getTrackType() == 1) {
                audioRendererIndices.add(i);
            }
        }

        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            if (MimeTypes.isAudio(trackGroups.get(groupIndex).getFormat(0).sampleMimeType)) {
                // Each audio group takes the next queued renderer and only its first track.
                // Example: with renderers 0 and 2 queued and three passing groups, group 0 goes to
                // renderer 0, group 1 to renderer 2, and group 2 to none.
                Integer index = audioRendererIndices.poll();

                if (index != null) {
                    configurations[index] = RendererConfiguration.DEFAULT;
                    trackSelections[index] = new FixedTrackSelection(trackGroups.get(groupIndex), 0);
                }
            }
        }

        return new TrackSelectorResult(configurations, trackSelections, new Object());
    }

    @Override
    public void onSelectionActivated(Object info) {

    }
}
