/*
 * Callbacks a task calls when it starts and when it finishes.
 */
package core.listener;

public interface TaskListener {

    void onStart();

    void onFinish();

}
