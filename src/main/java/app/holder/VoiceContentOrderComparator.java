/*
 * Comparator over VoiceContent items ranked by order against a reference list given at
 * construction; both arguments are cast to VoiceContent, so other element types throw
 * ClassCastException.
 */
package app.holder;

import cn.seltador.ease.domain.model.VoiceContent;

import java.util.Comparator;
import java.util.List;

/**
 * Orders VoiceContent items through HomeViewModel.compareVoiceContentsByOrder, passing the stored
 * list along.
 */
public final class VoiceContentOrderComparator implements Comparator {
    /**
     * Held by reference, so later edits to this list change the ordering.
     */
    public final List voiceContents;

    public VoiceContentOrderComparator(List list) {
        this.voiceContents = list;
    }

    @Override
    public final int compare(Object first, Object second) {
        return HomeViewModel.compareVoiceContentsByOrder(voiceContents, (VoiceContent) first, (VoiceContent) second);
    }
}
