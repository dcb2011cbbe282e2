/*
 * Remembers pending actions on a stack and replays the most recent one through a LiveData.
 * pushAction adds an action, or clears the stack when given null or empty. recoverAction pops the
 * top, clears the rest and publishes it. A pool thread then resets the value to null one second
 * later, so the delivered action does not stay as the current value.
 */
package cn.seltador.ease.data.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.ThreadPoolManager;

import java.util.Stack;

public class RecoverAction {
    public static final String ACTION_BUY = "buy";
    public static final String ACTION_BUY_FREE = "buyFree";
    public static final String ACTION_RECEIVE = "receive";
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_FAVOR = "favor";
    public static final String ACTION_ONBOARD = "onboard";
    public static final String ACTION_PLAY = "play";

    public MutableLiveData<String> recoverAction = new MutableLiveData<>();
    private final Stack<String> actions = new Stack<>();

    public LiveData<String> getRecoverAction() {
        return recoverAction;
    }

    public String peekAction() {
        if (!actions.isEmpty()) {
            return actions.peek();
        }
        return null;
    }

    /**
     * A null or empty action acts as a reset, e.g. pushing "buy", then "play", then "" leaves the
     * stack empty.
     */
    public void pushAction(String action) {
        if (TextUtils.isEmpty(action)) {
            actions.clear();
            return;
        }

        actions.push(action);
    }

    public void recoverAction() {
        if (!actions.isEmpty()) {
            // Only the top action is delivered: after pushes of "buy" then "favor", observers get
            // "favor" and "buy" is dropped. setValue needs the main thread.
            recoverAction.setValue(actions.pop());
            actions.clear();

            //收到之后需要重置
            ThreadPoolManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					recoverAction.postValue(null);
				}
			});
        }
    }

}
