package app.placeholder;

import f.q.x;

/**
 * Declares no members; all behaviour comes from x.
 */
public class PlaceholderViewModel extends x {}
