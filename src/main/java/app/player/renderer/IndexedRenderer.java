/*
 * Wraps the MediaCodec audio renderer with a fixed index chosen at construction. When several
 * instances play at once, the index decides which one answers as the player's media clock;
 * MultiRendererFactory numbers them from 0 upward.
 */
package app.player.renderer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MediaClock;

public class IndexedRenderer extends MediaCodecAudioRenderer {
    /**
     * Only getMediaClock reads this field.
     */
    public int rendererIndex;

    public IndexedRenderer(int rendererIndex, Context context, MediaCodecSelector drmSessionManager, Handler eventHandler, AudioRendererEventListener eventListener, AudioSink audioSink) {
        super(context, drmSessionManager, eventHandler, eventListener, audioSink);
        this.rendererIndex = rendererIndex;
    }

    /**
     * Only the renderer built with index 0 runs super.getMediaClock() and returns itself. Every other index
     * returns null.
     */
    @Override
    public MediaClock getMediaClock() {
        if (rendererIndex == 0) {
            super.getMediaClock();
            return this;
        } else {
            return null;
        }
    }
}
