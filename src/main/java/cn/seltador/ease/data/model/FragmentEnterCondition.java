package cn.seltador.ease.data.model;

/**
 * The two things a screen waits for before its postponed enter transition runs: the cover image
 * and the first layout pass of its lists. Callers synchronize on the instance.
 */
public class FragmentEnterCondition {
    private boolean imageLoad;
    private boolean layoutLoad;

    public boolean isImageLoad() {
        return imageLoad;
    }

    public void setImageLoad(boolean imageLoad) {
        this.imageLoad = imageLoad;
    }

    public boolean isLayoutLoad() {
        return layoutLoad;
    }

    public void setLayoutLoad(boolean layoutLoad) {
        this.layoutLoad = layoutLoad;
    }
}
