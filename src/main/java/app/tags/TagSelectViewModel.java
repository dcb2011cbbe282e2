package app.tags;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.network.ApiClient;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Selected tags are kept as a list in selectedTags; save outcomes are reported through result.
 */
public class TagSelectViewModel extends ViewModel {
    public MutableLiveData<List<String>> selectedTags;
    public MutableLiveData<Result<Integer>> result = new MutableLiveData<>();

    public TagSelectViewModel() {
        selectedTags = new MutableLiveData<>();
        selectedTags.setValue(new ArrayList<>());
    }

    public MutableLiveData<List<String>> getSelectedTags() {
        return selectedTags;
    }

    public LiveData<Result<Integer>> getResult() {
        return result;
    }

    public void toggleTag(String tag, boolean selected) {
        // The stored list is changed in place and handed back to setValue(...). If no list is held, a
        // fresh empty one is used.
        List<String> prev = Optional.ofNullable(selectedTags.getValue()).orElse(new ArrayList<>());
        if (selected) {
            // Selecting a tag that is already present does nothing, so toggling never adds a
            // duplicate.
            if (prev.contains(tag)) {
                return;
            }
            prev.add(tag);
        } else {
            prev.remove(tag);
        }
        selectedTags.setValue(prev);
    }

    public void loadTags(long reasonId) {
        ApiClient.getInstance(1)
                .submitLeaveReason(reasonId, selectedTags.getValue())
                .subscribe(this::onSaveResult, this::onSaveError);
    }

    /**
     * A non-empty server message is reported first. Otherwise, and on any thrown error, the fixed
     * code R.string.submit_failed is used.
     */
    private void onSaveResult(Response res) throws Exception {
        if (res.isSuccess()) {
            result.setValue(new Result.Success<>(0));
        } else if (!TextUtils.isEmpty(res.msg)) {
            result.setValue(new Result.Error(res.msg));
        } else {
            result.setValue(new Result.Error(R.string.submit_failed));
        }
    }

    private void onSaveError(Throwable throwable) throws Exception {
        result.setValue(new Result.Error(R.string.submit_failed));
    }
}
