/*
 * Replaces the default audio renderers with rendererCount IndexedRenderer instances, each writing
 * to its own DefaultAudioSink. The DefaultRenderersFactory base calls buildAudioRenderers when it
 * creates renderers. The method appends them to the output list in index order and keeps them,
 * with their sinks, in lists that getAudioSinks exposes.
 */
package app.player.renderer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.SilenceSkippingAudioProcessor;
import com.google.android.exoplayer2.audio.SonicAudioProcessor;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

public class MultiRendererFactory extends DefaultRenderersFactory {
    public List<IndexedRenderer> renderers = new ArrayList<>();
    public List<AudioSink> audioSinks = new ArrayList<>();
    public int rendererCount;

    public MultiRendererFactory(int rendererCount, Context context) {
        super(context);
        this.rendererCount = rendererCount;
    }

    @Override
    public void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        // Cleared first, so a repeated build leaves only the renderers of the latest call.
        renderers.clear();
        audioSinks.clear();
        SonicAudioProcessor audioProcessorChain = new SonicAudioProcessor();
        // One parameter object, and so one Sonic processor, is shared by every sink created in the loop.
        DefaultAudioSink.DefaultAudioProcessorChain audioSinkParams = new DefaultAudioSink.DefaultAudioProcessorChain(new AudioProcessor[0], new SilenceSkippingAudioProcessor(), audioProcessorChain);

        for (int i = 0; i < rendererCount; i++) {
            // Each sink gets the device's current audio capabilities; float output and AudioTrack
            // playback params are off, and offload is disabled.
            DefaultAudioSink audioSinkI = new DefaultAudioSink(AudioCapabilities.getCapabilities(context), audioSinkParams, false, false, DefaultAudioSink.OFFLOAD_MODE_DISABLED);
            // The loop index becomes the renderer index, so the renderer built at i = 0 is the
            // clock source.
            IndexedRenderer rendererI = new IndexedRenderer(i, context, MediaCodecSelector.DEFAULT, eventHandler, eventListener, audioSinkI);

            // With rendererCount 2, out gains renderer 0 and then renderer 1.
            out.add(rendererI);

            renderers.add(rendererI);
            audioSinks.add(audioSinkI);
        }
    }

    /**
     * Returns the live list, refilled on each build; the sink at position i belongs to the
     * renderer with index i.
     */
    public List<AudioSink> getAudioSinks() {
        return audioSinks;
    }
}
