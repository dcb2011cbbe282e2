package app.album2;

import f.q.x;

/**
 * Declares no members; all behaviour comes from x.
 */
public class EmptyViewModel extends x {}
