package app.state;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * ViewModels from this store live as long as this singleton, not as long as any Activity.
 */
public class ViewStoreOwner implements ViewModelStoreOwner {
    public static volatile ViewStoreOwner instance;
    /**
     * The same store as SessionStoreOwner's: the two owners are one store under two names.
     */
    public final ViewModelStore store = SessionStoreOwner.getInstance().store;

    public static ViewStoreOwner getInstance() {
        if (instance == null) {
            instance = new ViewStoreOwner();
        }
        return instance;
    }

    public ViewModelStore getStore() {
        return store;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return store;
    }
}
