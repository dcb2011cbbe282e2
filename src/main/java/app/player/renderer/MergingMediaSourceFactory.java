package app.player.renderer;

import java.util.Optional;

import j.h.a.a.j2.e0;
import j.h.a.a.j2.g0;
import j.h.a.a.j2.i0;
import j.h.a.a.j2.o_2;
import j.h.a.a.j2.t_2;
import j.h.a.a.z0;
import com.socks.library.KLog;

public class MergingMediaSourceFactory implements g0 {
    public t_2 wrappedSourceFactory;

    public MergingMediaSourceFactory(t_2 wrappedSourceFactory) {
        this.wrappedSourceFactory = wrappedSourceFactory;
    }

    @Override
    public e0 a(z0 mediaItem) {
        e0 result = wrappedSourceFactory.a(mediaItem);

        //检查有无multiMedia
        Object multi = Optional.ofNullable(mediaItem.b)
                .map(p -> p.h)
                .orElse(null);

        // When mediaItem.b.h holds a z0, a second source is built from it with the same wrapped
        // factory and combined with the first. result stays first in the array.
        if (multi != null && multi instanceof z0) {
            e0 mergedMediaSource = wrappedSourceFactory.a((z0) multi);
            boolean isProgressive = result instanceof o_2;
            KLog.d("merge media source: " + isProgressive);

            result = new i0(
                    false,
                    isProgressive,
                    new e0[]{result, mergedMediaSource}
            );
        }

        // g() is called on the returned source in both cases, merged or not.
        result.g();

        return result;
    }

    @Override
    public int[] b() {
        return wrappedSourceFactory.b();
    }
}
