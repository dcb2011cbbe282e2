/*
 * Provides a ViewModel with no state or behavior of its own.
 */
package app.sleep;

import androidx.lifecycle.ViewModel;

public class EmptyViewModel extends ViewModel {
}
