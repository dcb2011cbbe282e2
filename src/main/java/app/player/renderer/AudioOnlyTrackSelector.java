package app.player.renderer;

import com.google.android.exoplayer2.source.TrackGroupArray;

import j.h.a.a.j2.e0;
import j.h.a.a.l2.g_2;
import j.h.a.a.l2.h_2;
import j.h.a.a.l2.l_2;
import j.h.a.a.l2.m_2;
import j.h.a.a.o0;
import j.h.a.a.o2.w;
import j.h.a.a.r1;
import j.h.a.a.s1;
import j.h.a.a.w1;

import java.util.ArrayDeque;
import java.util.Queue;

public class AudioOnlyTrackSelector extends l_2 {
    @Override
    public m_2 e(r1[] rendererCapabilities, TrackGroupArray trackGroups, e0.a mediaPeriodId, w1 timeline) throws o0 {
        Queue<Integer> audioRendererIndices = new ArrayDeque<>();
        s1[] configurations = new s1[rendererCapabilities.length];
        g_2[] trackSelections = new g_2[rendererCapabilities.length];

        for (int i = 0; i < rendererCapabilities.length; i++) {
            // Renderers whose i() is 1 are queued in index order and get s1.b. All others keep a
            // null configuration and a null selection.
            if (rendererCapabilities[i].i() == 1) {
                audioRendererIndices.add(i);
                configurations[i] = s1.b;
            }
        }

        for (int groupIndex = 0; groupIndex < trackGroups.a; groupIndex++) {
            if (w.n(trackGroups.a(groupIndex).a(0).l)) {
                // Each group passing w.n takes the next queued renderer and only its first track.
                // Example: with renderers 0 and 2 queued and three passing groups, group 0 goes to
                // renderer 0, group 1 to renderer 2, and group 2 to none.
                Integer index = audioRendererIndices.poll();

                if (index != null) {
                    trackSelections[index] = new h_2(trackGroups.a(groupIndex), 0);
                }
            }
        }

        return new m_2(configurations, trackSelections, new Object());
    }

    @Override
    public void d(Object info) {

    }
}
