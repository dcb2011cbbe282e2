package app.cache.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import cn.seltador.ease.app.App;

/**
 * Response bodies kept by request key (see CacheInterceptor.buildCacheKey), so that a POST made
 * offline can be answered from the last body the server gave for it. Kept in the app's private
 * preferences, so entries outlive the process.
 */
public class CacheStore {
    private static volatile CacheStore instance;
    private final SharedPreferences prefs;

    private CacheStore(Context context) {
        prefs = context.getSharedPreferences("http_cache", Context.MODE_PRIVATE);
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore(App.getInstance());
                }
            }
        }
        return instance;
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String json) {
        prefs.edit().putString(key, json).apply();
    }
}
