package app.core;

import android.content.Context;

import j.d.a.f_2;

import java.io.File;

public class VoiceCacheProvider {

    public static volatile f_2 cache;

    public static f_2 getCache(Context context) {
        // Created on the first call; later calls return the stored instance.
        return cache == null ? cache = createCache(context) : cache;
    }

    public static f_2 createCache(Context context) {
        f_2.b builder = new f_2.b(context);
        builder.c(new File(context.getCacheDir(), "ease_voice_cache"));
        // 512 << 20 is 536,870,912, that is, 512 × 2^20.
        builder.d(512 << 20);
        return builder.a();
    }

}
