/*
 * Reuses PlaylistAdapter2's header-plus-rows list and changes only the two layouts it inflates: a
 * compact create layout for the header at position 0 and a compact row layout for playlists.
 */
package app.ui.content;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;

import java.util.List;

public class CompactPlaylistAdapter extends PlaylistAdapter2 {
    public CompactPlaylistAdapter(List<PlaylistContent> items,
                                  Listener listener) {
        super(items, listener);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.item_playlist_create_compact;
    }

    @Override
    public int getEmptyLayoutRes() {
        return R.layout.item_playlist_compact;
    }
}
