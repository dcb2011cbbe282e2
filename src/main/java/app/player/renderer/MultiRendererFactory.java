package app.player.renderer;

import android.content.Context;
import android.os.Handler;

import j.h.a.a.a2.f0;
import j.h.a.a.a2.h0;
import j.h.a.a.a2.o_2;
import j.h.a.a.a2.q_2;
import j.h.a.a.a2.r_2;
import j.h.a.a.a2.s_2;
import j.h.a.a.a2.y;
import j.h.a.a.f2.u;
import j.h.a.a.n0;
import j.h.a.a.p1;

import java.util.ArrayList;
import java.util.List;

public class MultiRendererFactory extends n0 {
    public List<IndexedRenderer> renderers = new ArrayList<>();
    public List<s_2> audioSinks = new ArrayList<>();
    public int rendererCount;

    public MultiRendererFactory(int rendererCount, Context context) {
        super(context);
        this.rendererCount = rendererCount;
    }

    @Override
    public void b(Context context, int extensionRendererMode, u mediaCodecSelector, boolean enableDecoderFallback, s_2 audioSink, Handler eventHandler, r_2 eventListener, ArrayList<p1> out) {
        // renderers is rebuilt on every call. Each pass adds rendererCount renderers to out,
        // indexed 0 to rendererCount - 1.
        renderers.clear();
        h0 audioProcessorChain = new h0();
        // One parameter object, and so one h0 chain, is shared by every sink created in the loop.
        y.d audioSinkParams = new y.d(new q_2[0], new f0(), audioProcessorChain);

        for (int i = 0; i < rendererCount; i++) {
            // Each renderer gets its own sink. The audioSink and mediaCodecSelector arguments are
            // not used.
            y audioSinkI = new y(o_2.b(context), audioSinkParams, false, false, false);
            IndexedRenderer rendererI = new IndexedRenderer(i, context, u.a, eventHandler, eventListener, audioSinkI);

            out.add(rendererI);

            renderers.add(rendererI);
            audioSinks.add(audioSinkI);
        }
    }

    public List<s_2> getAudioSinks() {
        return audioSinks;
    }
}
