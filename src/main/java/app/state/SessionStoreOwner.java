/*
 * Supplies one process-wide ViewModelStore through a lazily created singleton, so ViewModels kept
 * through this owner are not tied to one activity or fragment.
 */
package app.state;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class SessionStoreOwner implements ViewModelStoreOwner {
    public static volatile SessionStoreOwner instance;
    public final ViewModelStore store = new ViewModelStore();

    public static SessionStoreOwner getInstance() {
        if (instance == null) {
            instance = new SessionStoreOwner();
        }
        return instance;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return store;
    }
}
