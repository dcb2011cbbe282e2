package app.state;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * ViewModels from this store live as long as this singleton, not as long as any Activity.
 */
public class ViewStoreOwner implements ViewModelStoreOwner {
    public static volatile ViewStoreOwner instance;
    public final ViewModelStore store = new ViewModelStore();

    public static ViewStoreOwner getInstance() {
        if (instance == null) {
            instance = new ViewStoreOwner();
        }
        return instance;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return store;
    }
}
