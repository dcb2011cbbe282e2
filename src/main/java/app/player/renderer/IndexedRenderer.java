package app.player.renderer;

import android.content.Context;
import android.os.Handler;

import j.h.a.a.a2.b0;
import j.h.a.a.a2.r_2;
import j.h.a.a.a2.s_2;
import j.h.a.a.f2.u;
import j.h.a.a.o2.v;

public class IndexedRenderer extends b0 {
    /**
     * Position given by MultiRendererFactory's loop, starting at 0.
     */
    public int rendererIndex;

    public IndexedRenderer(int rendererIndex, Context context, u drmSessionManager, Handler eventHandler, r_2 eventListener, s_2 audioSink) {
        super(context, drmSessionManager, eventHandler, eventListener, audioSink);
        this.rendererIndex = rendererIndex;
    }

    /**
     * Only the renderer built with index 0 runs super.y() and returns itself. Every other index
     * returns null.
     */
    @Override
    public v y() {
        if (rendererIndex == 0) {
            super.y();
            return this;
        } else {
            return null;
        }
    }
}
