/*
 * Loads reminder dialog content as soon as it is created and exposes it as LiveData. A usable
 * response becomes the value, while a failed, empty or errored request sets null, so observers can
 * treat null as no reminder to show.
 */
package app.sleep;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.ReminderDialogBean;
import cn.seltador.ease.domain.model.Response;

import app.network.ApiClient;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ReminderViewModel extends ViewModel {

    public MutableLiveData<ReminderDialogBean> reminder = new MutableLiveData<>();

    public ReminderViewModel() {
        loadReminder();
    }

    private void handleReminder(Response<ReminderDialogBean> response) throws Exception {
        // Requires success, data present and a bean that reports it is not empty. Because this
        // uses setValue, the result must be delivered on the main thread.
        if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
            reminder.setValue(response.data);
        } else {
            reminder.setValue(null);
        }
    }

    private void handleError(Throwable throwable) throws Exception {
        reminder.setValue(null);
    }

    public LiveData<ReminderDialogBean> getReminder() {
        return reminder;
    }

    public void loadReminder() {
        ApiClient.getInstance(1)
                .fetchReminderDialog()
                .subscribe(response -> handleReminder(response), throwable -> handleError(throwable));
    }
}
