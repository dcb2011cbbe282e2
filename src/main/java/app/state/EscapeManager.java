/*
 * Counts escape attempts outside daytime and posts content on every interval-th attempt. Each
 * setEscaped(true) doubles interval up to 24 and rounds counter down to a multiple of it. Interval
 * therefore runs 3, 6, 12, 24, and once it exceeds 12, all attempts are ignored.
 */
package app.state;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.Restrict;

import androidx.lifecycle.MutableLiveData;

import com.socks.library.KLog;

/**
 * 逃离时管理弹窗显示
 */
public class EscapeManager {

    public volatile static EscapeManager instance;

    public static EscapeManager getInstance() {
        if (instance == null) {
            instance = new EscapeManager();
        }
        return instance;
    }

    public MutableLiveData<VoiceContent> contentLive = new MutableLiveData<>();
    public boolean escaped = false;
    public int counter;
    public int interval = 3;

    public MutableLiveData<VoiceContent> getContentLive() {
        return contentLive;
    }

    public boolean isEscaped() {
        return escaped;
    }

    public void alignCounter() {
        // Example: counter 7 with interval 3 becomes 6, so the next popup needs another 3 counted
        // attempts.
        counter -= (counter % interval);
        escaped = true;
    }

    public void setEscaped(boolean escaped) {
        if (escaped) {
            interval = Math.min(24, interval * 2);
            alignCounter();
        }
        this.escaped = escaped;
    }

    public void onEscapeAttempt(VoiceContent content, boolean force) {
        if (interval > 12) {
            return;
        }
        if (force) {
            alignCounter();
            return;
        }
        KLog.d("escape: " + counter);
        // Daytime attempts return before counting, so they never move the counter.
        if ( Restrict.isDayTime()) {
            return;
        }
        counter++;

        if (counter % interval == 0) {
            escaped = false;
            contentLive.postValue(content);
        }
    }

}
