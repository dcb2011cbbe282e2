package app.holder;

import cn.seltador.ease.domain.model.VoiceContent;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;
import java.util.List;

/**
 * Orders VoiceContent items through HomeViewModel.compareVoiceContentsByList, passing the stored
 * list along. It implements both the platform and the j$ Comparator interfaces so either type
 * accepts it. The chaining methods hand off to the j$ default helpers.
 */
public final class VoiceContentIndexComparator implements Comparator, java.util.Comparator {
    public final List voiceContents;

    /**
     * The list is kept as given, not copied, so changing it while a sort runs changes the ordering
     * partway through.
     */
    public VoiceContentIndexComparator(List list) {
        this.voiceContents = list;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be VoiceContent; any other type throws ClassCastException.
        return HomeViewModel.compareVoiceContentsByList(voiceContents, (VoiceContent) first, (VoiceContent) second);
    }

    @Override
    public Comparator reversed() {
        return Comparator.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator.$default$thenComparingLong(this, function);
    }
}
