/*
 * Mirrors the activity's lifecycle into its own ViewLifecycleOwner, exposed through
 * getLifecycleOwner. Each callback forwards its matching event after the superclass call.
 */
package cn.seltador.ease.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import cn.seltador.ease.utils.ViewLifecycleOwner;

public class ViewActivity extends AppCompatActivity {

  public ViewLifecycleOwner lifecycleOwner = new ViewLifecycleOwner();

  public ViewLifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // init is called before the first event is handed to the owner.
    lifecycleOwner.init();
    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
  }

  @Override
  public void onPause() {
    super.onPause();
    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    // ON_STOP is forwarded right after ON_PAUSE, so the owner receives stop at pause time and
    // again from onStop.
    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
  }

  @Override
  public void onResume() {
    super.onResume();
    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
  }

  @Override public void onStart() {
    super.onStart();
    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_START);
  }

  @Override
  public void onStop() {
    super.onStop();
    lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
  }
}
