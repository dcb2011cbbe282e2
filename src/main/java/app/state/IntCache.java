/*
 * Holds string-keyed Integer values in memory through one lazily created shared instance; nothing
 * is persisted, and get returns null for a key never put.
 */
package app.state;

import java.util.HashMap;

public class IntCache {

    public HashMap<String, Integer> values = new HashMap<>();

    public static volatile IntCache instance;
    public static IntCache getInstance() {
        if (instance == null) {
            instance = new IntCache();
        }
        return instance;
    }

    public Integer get(String key) {
        return values.get(key);
    }

    public void put(String key, Integer value) {
        values.put(key, value);
    }

}
