package app.base.core.ui.question;

import android.content.Context;

/**
 * A skipped question: stores the given answer type (0, none) with no answer id.
 */
public class SubmitSkipTask extends SubmitAnswerTask {
    public SubmitSkipTask(Context context, int answerType) {
        super(context, 0, answerType);
    }
}
