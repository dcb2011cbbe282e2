package app.ui.content;

import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.storage.dao.PlayTrace;

import app.state.PlayTraceManager;

import com.socks.library.KLog;

// background task that checks if voice content was previously played and clears the unread indicator
public class PlayTraceTask extends ContentListAdapter.ContentTask {
    public final ContentListAdapter.ContentViewHolder holder;
    public final ContentBean bean;

    public PlayTraceTask(ContentListAdapter.ContentViewHolder holder, ContentBean bean) {
        this.holder = holder;
        this.bean = bean;
    }

    @Override
    public void run() {
        // fetch play trace for this voice content
        PlayTrace playTrace = PlayTraceManager.getInstance().getByVoiceId(content.voiceContent.id);
        KLog.v(content.voiceContent.getTitle() + " played: " + playTrace + " id: " + content.voiceContent.id);
        if (playTrace != null) {
            // content was played before, mark as read and clear unread dot
            content.setListened();
            holder.unreadDot.post(new UnreadClearer(this));
        }
    }
}
