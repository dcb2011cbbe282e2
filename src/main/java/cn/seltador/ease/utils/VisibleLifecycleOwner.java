package cn.seltador.ease.utils;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A hand-driven lifecycle that, once bound, follows another owner: every event of the bound
 * owner's lifecycle is passed on, so observers registered here live as long as that owner.
 */
public class VisibleLifecycleOwner extends ViewLifecycleOwner {

    public void bindTo(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> handleLifecycleEvent(event));
    }
}
