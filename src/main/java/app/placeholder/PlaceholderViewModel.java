/*
 * Declares an empty ViewModel with no fields or methods.
 */
package app.placeholder;

import androidx.lifecycle.ViewModel;

public class PlaceholderViewModel extends ViewModel {}
