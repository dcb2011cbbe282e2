/*
 * Ends a request that has run too long: if nothing has finished it yet, records a timeout
 * statistic once, cancels the running task and reports a -202 finish event to the request's
 * callback.
 */
package network.unified;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

import anetwork.channel.aidl.DefaultFinishEvent;

public class RequestTimeoutTask implements Runnable {

    public final RequestTask task;

    public RequestTimeoutTask(RequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Only the first party to flip finished acts, so a request that completed normally is not
        // also reported as timed out.
        if (task.context.finished.compareAndSet(false, true)) {
            RequestStatistic rs = task.context.config.statistic;
            // isDone guards the statistic separately, so it is recorded only once even if another
            // path already marked it done.
            if (rs.isDone.compareAndSet(false, true)) {
                // -202 is the timeout error code
                rs.statusCode = -202;
                rs.msg = ErrorConstant.getErrMsg(-202);
                rs.rspEnd = System.currentTimeMillis();
                ALog.e("anet.UnifiedRequestTask", "task time out", task.context.seqNo, "rs", rs);
                AppMonitor.getInstance().commitStat(new ExceptionStatistic(-202, null, rs, null));
            }

            // Cancel the running request.
            task.context.cancelRunningTask();

            // dispatch error to listener;
            task.context.callback.onFinish(new DefaultFinishEvent(-202, null, task.context.config.getRequest()));
        }
    }
}
