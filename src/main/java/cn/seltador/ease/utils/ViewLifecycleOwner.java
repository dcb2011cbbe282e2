package cn.seltador.ease.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * A lifecycle that its host drives by hand, apart from the host's own: views and observers bound
 * to it see only the events the host forwards. init or reset starts a fresh lifecycle, so an owner
 * kept across view recreations begins again from INITIALIZED.
 */
public class ViewLifecycleOwner implements LifecycleOwner {

  public LifecycleRegistry registry = new LifecycleRegistry(this);

  public void init() {
    registry = new LifecycleRegistry(this);
  }

  public void reset() {
    init();
  }

  public void handleLifecycleEvent(Lifecycle.Event event) {
    registry.handleLifecycleEvent(event);
  }

  public void dispatchEvent(Lifecycle.Event event) {
    handleLifecycleEvent(event);
  }

  @NonNull
  @Override
  public Lifecycle getLifecycle() {
    return registry;
  }
}
