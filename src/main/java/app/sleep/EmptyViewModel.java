package app.sleep;

import f.q.x;

/**
 * Declares no state or behavior of its own beyond what it inherits.
 */
public class EmptyViewModel extends x {
}
