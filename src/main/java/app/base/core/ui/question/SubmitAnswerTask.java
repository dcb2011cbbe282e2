package app.base.core.ui.question;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.Callable;

import app.state.UserSession;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Setting;

/**
 * Stores the onboarding question's answer as the user's pending question (Setting.menuId: 1
 * better sleep, 2 relax, 0 none). LoginViewModel submits a pending question after the next login.
 * Runs on a worker thread.
 */
public class SubmitAnswerTask implements Callable<Long> {
    public final Context context;
    public final long answerId;
    public final int answerType;

    public SubmitAnswerTask(Context context, long answerId, int answerType) {
        this.context = context;
        this.answerId = answerId;
        this.answerType = answerType;
    }

    @Override
    public Long call() {
        long uid = UserSession.getInstance().getUid();
        Setting setting = AppDatabase.getInstance().settingDao().findDataByUserId(uid);
        if (setting == null) {
            setting = new Setting(0, uid);
            setting.menuId = answerType;
            setting.updateDate = new Date();
            AppDatabase.getInstance().settingDao().insertAll(setting);
        } else {
            setting.menuId = answerType;
            setting.updateDate = new Date();
            AppDatabase.getInstance().settingDao().update(setting);
        }
        return (long) answerType;
    }
}
