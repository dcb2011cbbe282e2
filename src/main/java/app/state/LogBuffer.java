/*
 * Holds a shared list of log lines in LiveData and republishes the list after changes. post uses
 * setValue on the main thread and postValue on other threads, because setValue may only be called
 * from the main thread.
 */
package app.state;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

public class LogBuffer {

    public static LogBuffer getInstance() {
        if (instance == null) {
            instance = new LogBuffer();
        }
        return instance;
    }

    public static volatile LogBuffer instance;

    public MutableLiveData<List<String>> lines;

    public LogBuffer() {
        this.lines = new MutableLiveData<>();
        // Starts with an empty list, so clear finds a value unless a caller later posts null.
        lines.setValue(new ArrayList<>());
    }

    public void clear() {
        Optional.ofNullable(lines.getValue()).ifPresent(this::clearAndPost);
    }

    private void clearAndPost(List<String> it) {
        // Empties the same list instance in place and republishes it so observers are notified of
        // the change.
        it.clear();
        post(it);
    }

    public void post(List<String> pushold) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            lines.setValue(pushold);
        } else {
            lines.postValue(pushold);
        }
    }
}
