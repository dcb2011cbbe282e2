/*
 * Card keyed by mediaId and tag that records when it was last marked fresh, using
 * SystemClock.elapsedRealtime. isFresh reports whether that happened within the last 200 ms; the
 * constructor marks new cards fresh.
 */
package cn.seltador.ease.domain.model;

import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class CardBean {
    public long mediaId;
    public String tag;
    public long createTime;

    public void fresh() {
        this.createTime = SystemClock.elapsedRealtime();
    }

    /**
     * elapsedRealtime is monotonic and ignores wall-clock changes. For example, fresh at 10000 ms
     * and checked at 10150 gives true, while a check at 10201 gives false.
     */
    public boolean isFresh() {
        return SystemClock.elapsedRealtime() - createTime <= 200;
    }

    /**
     * Calls holder.notifyDataSetChanged() only when the tags match. Two null tags count as a match.
     */
    public void notifyItemChanged(String tag, RecyclerView.Adapter holder) {
        if (Objects.equals(tag, this.tag)) {
            holder.notifyDataSetChanged();
        }
    }

    public CardBean(long mediaId, String tag) {
        this.mediaId = mediaId;
        this.tag = tag;
        fresh();
    }
}
