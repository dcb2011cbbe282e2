/*
 * Provides a single HttpProxyCacheServer, created on first use, that caches streamed files in the
 * app's cache directory.
 */
package app.core;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class VoiceCacheProvider {

    public static volatile HttpProxyCacheServer cache;

    public static HttpProxyCacheServer getCache(Context context) {
        return cache == null ? cache = createCache(context) : cache;
    }

    public static HttpProxyCacheServer createCache(Context context) {
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
        builder.cacheDirectory(new File(context.getCacheDir(), "ease_voice_cache"));
        // 512 << 20 is 512 x 1,048,576 = 536,870,912 bytes, a 512 MiB cap.
        builder.maxCacheSize(512 << 20);
        return builder.build();
    }

}
