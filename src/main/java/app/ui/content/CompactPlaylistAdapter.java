package app.ui.content;

import cn.seltador.ease.domain.model.PlaylistContent;

import java.util.List;

/**
 * This keeps PlaylistAdapter2's header and row handling and changes only the two layouts it
 * inflates.
 */
public class CompactPlaylistAdapter extends PlaylistAdapter2 {
    public CompactPlaylistAdapter(List<PlaylistContent> items,
                                  Listener listener) {
        super(items, listener);
    }

    @Override
    public int getItemLayoutRes() {
        return 2131558669;
    }

    @Override
    public int getEmptyLayoutRes() {
        return 2131558674;
    }
}
