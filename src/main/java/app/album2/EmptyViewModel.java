/*
 * A ViewModel with no state or behaviour of its own.
 */
package app.album2;

import androidx.lifecycle.ViewModel;

public class EmptyViewModel extends ViewModel {}
