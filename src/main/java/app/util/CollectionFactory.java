package app.util;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Each call returns a new, empty, mutable list.
 */
public final class CollectionFactory {
    public static <E> LinkedList<E> newLinkedList() {
        return new LinkedList<>();
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    /**
     * Called once from BackgroundMusicPlaybackService's static initialiser. The factory keeps no
     * state, so there is nothing to set up.
     */
    public static void init() {
    }
}
