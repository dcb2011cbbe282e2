/*
 * Holds FM screen state as LiveData: the channel list, starting with the defaults from FmBean, the
 * selected index, a looping flag and two one-shot event signals.
 */
package app.fm;

import cn.seltador.ease.domain.model.FmBean;

import app.core.TreeViewModel;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class FmViewModel extends TreeViewModel {
    public MutableLiveData<List<FmBean>> fmList = new MutableLiveData<>();
    public MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
    public MutableLiveData<Integer> seekEvent = new MutableLiveData<>();
    public MutableLiveData<Integer> pageEvent = new MutableLiveData<>();
    public boolean looping = false;

    public FmViewModel() {
        loadDefaults();
    }

    public MutableLiveData<Integer> getPageEvent() {
        return pageEvent;
    }

    public MutableLiveData<List<FmBean>> getFmList() {
        return fmList;
    }

    public MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public MutableLiveData<Integer> getSeekEvent() {
        return seekEvent;
    }

    public boolean isLooping() {
        return looping;
    }

    public void loadDefaults() {
        fmList.setValue(FmBean.defaultFmList);
    }

    public void triggerPageEvent() {
        // Setting 0 then null notifies active observers twice and leaves null held, so a later
        // observer doesn't replay the event; observers must ignore the null.
        pageEvent.setValue(0);
        pageEvent.setValue(null);
    }

    public void triggerSeekEvent() {
        seekEvent.setValue(0);
        seekEvent.setValue(null);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean selectIndex(int index) {
        Integer selected = selectedIndex.getValue();
        // Returns false and leaves observers untouched when the index is already selected, true
        // after storing a new one.
        if (null != selected && selected.intValue() == index) {
            return false;
        }
        selectedIndex.setValue(index);
        return true;
    }
}
