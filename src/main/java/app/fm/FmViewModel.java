package app.fm;

import cn.seltador.ease.domain.model.FmBean;

import app.core.TreeViewModel;

import f.q.p_2;

import java.util.List;

public class FmViewModel extends TreeViewModel {
    public p_2<List<FmBean>> fmList = new p_2<>();
    public p_2<Integer> selectedIndex = new p_2<>();
    public p_2<Integer> seekEvent = new p_2<>();
    public p_2<Integer> pageEvent = new p_2<>();
    public boolean looping = false;

    public FmViewModel() {
        loadDefaults();
    }

    public p_2<Integer> getPageEvent() {
        return pageEvent;
    }

    public p_2<List<FmBean>> getFmList() {
        return fmList;
    }

    public p_2<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public p_2<Integer> getSeekEvent() {
        return seekEvent;
    }

    public boolean isLooping() {
        return looping;
    }

    public void loadDefaults() {
        fmList.m(FmBean.defaultFmList);
    }

    /**
     * Writes 0 and then null, so every trigger changes the value and the held value always ends as
     * null.
     */
    public void triggerPageEvent() {
        pageEvent.m(0);
        pageEvent.m(null);
    }

    public void triggerSeekEvent() {
        seekEvent.m(0);
        seekEvent.m(null);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Returns false when index is already selected, so callers can skip repeated work. A null
     * value means nothing is selected yet.
     */
    public boolean selectIndex(int index) {
        Integer selected = selectedIndex.d();
        if (null != selected && selected.intValue() == index) {
            return false;
        }
        selectedIndex.m(index);
        return true;
    }
}
