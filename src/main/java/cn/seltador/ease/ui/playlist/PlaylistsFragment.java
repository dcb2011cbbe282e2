/*
 * Shows the shared playlist list as a vertical list, wrapped in a load-more footer that shows its
 * no-more view instead of fetching further pages. Playlists come from the session-scoped view
 * model, which is reloaded on each view creation and observed to refresh the adapter. Header taps
 * are logged and then checked for VIP, the unpaid-VIP limit and a profile before the create dialog
 * opens. Item taps skip these checks and open the playlist in the parent fragment. A newly created
 * playlist is always opened through a FavorFragment parent.
 */
package cn.seltador.ease.ui.playlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.BasePlayerActivity;
import cn.seltador.ease.ui.explore.ExploreFragment;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import app.state.UserSession;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.ui.content.PlaylistAdapter2;
import app.ui.playlist.PlaylistActionViewModel;
import app.ui.playlist.PlaylistListViewModel;
import app.util.DeviceInfo;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;
import com.socks.library.KLog;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class PlaylistsFragment extends BaseFragment implements PlaylistAdapter2.Listener, CreatePlaylistFragment.PlaylistSaveListener{

    public PlaylistListViewModel playlistViewModel;
    /**
     * Created in onCreateView and attached to the list last, so it wraps the adapter that the
     * observer fills.
     */
    public LoadMoreWrapper loadMoreWrapper;

    public PlaylistsFragment() {
    }

    @SuppressWarnings("unused")
    public static PlaylistsFragment newInstance() {
        PlaylistsFragment fragment = new PlaylistsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same session-scoped instance as the grid and sheet screens, so a reload here updates
        // them too.
        playlistViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class);
        playlistViewModel.loadPlaylists();
        PlaylistActionViewModel viewModel = new ViewModelProvider(this).get(PlaylistActionViewModel.class);

        View view = inflater.inflate(R.layout.playlists_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<PlaylistContent> playlists = playlistViewModel.getPlaylists().getValue();
        PlaylistAdapter2 adapter = new PlaylistAdapter2(playlists, PlaylistsFragment.this);
        adapter.setSource(DeviceInfo.platformTag(this, getContext()));
        recyclerView.setAdapter(adapter);

        // Tied to the view lifecycle; each emission replaces the adapter's items, which start as a
        // possibly null initial value.
        playlistViewModel.getPlaylists().observe(getViewLifecycleOwner(), new Observer<List<PlaylistContent>>() {
            @Override
            public void onChanged(List<PlaylistContent> items) {
                adapter.setItems(items);
                boolean empty = items == null || items.isEmpty();
            }
        });

        // The footer, no-more and failure views are configured before into(recyclerView) attaches
        // the wrapper to the list.
        loadMoreWrapper = LoadMoreWrapper.with(adapter);
        loadMoreWrapper.setFooterView(R.layout.custom_footer);
        loadMoreWrapper.setNoMoreView(R.layout.custom_no_more);
        // The failure view reuses the no-more layout, so a failed load looks the same as reaching
        // the end.
        loadMoreWrapper.setLoadFailedView(R.layout.custom_no_more);
        loadMoreWrapper.setShowNoMoreEnabled(true);
        loadMoreWrapper.setHasStableIds(true);
        loadMoreWrapper.setListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreAdapter.Enabled state) {
                KLog.d("load more");
                // Every load-more request is marked failed at once, so no further page is fetched;
                // the whole list comes from the view model.
                loadMoreWrapper.setLoadFailed(true);
            }
        });
        loadMoreWrapper.into(recyclerView);
        return view;
    }

    @Override
    public void onHeaderClick() {
        // "from=list" distinguishes this log from the grid screen's; it is sent before any check,
        // so blocked taps are logged as well.
        SendLogWorker.sendLog("favorStatus", "from=list"
                + ", action=createPlaylist"
                + ", vip=" + UserSession.getInstance().isPayVip()
                + ", type=single"
        );
        // Non-VIP users go to requireVip with promptVip as callback; unpaid VIPs under the spend
        // restriction go to the VIP center; users without a profile go to login; only the rest
        // reach the create dialog.
        if(!UserSession.getInstance().isVip()) {
            ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, this::promptVip);
            return;
        }

        if(UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().canUseSpendFeature()) {
            VipCenterActivity.startFrom(getContext(), true, "playlist_limit");
            return;
        }

        if(!UserSession.getInstance().hasProfile()) {
            LoginActivity.start(getContext());
            return;
        }
        CreatePlaylistFragment.showCreateDialog(getChildFragmentManager());
    }

    private void promptVip() {
        VipCenterActivity.startFrom(getContext(), true, "playlist");
        KLog.d("not vip");
    }

    @Override
    public void onItemClick(PlaylistContent item, boolean selected) {
        // No VIP or login checks on item taps. A parent that is not an ExploreFragment must be a
        // FavorFragment, or the cast fails.
        if(getParentFragment() instanceof ExploreFragment) {
            PlaylistFragment.openFromExplore((ExploreFragment) getParentFragment(), item, selected);
        }else {
            PlaylistFragment.openFromFavor((FavorFragment) getParentFragment(), item, selected);
        }
    }

    @Override
    public void onPlaylistCreated(PlaylistContent items) {
        // Requires a FavorFragment parent; the new playlist opens unselected.
        PlaylistFragment.openFromFavor((FavorFragment) getParentFragment(), items, false);
    }

    /**
     * Edits need no action here.
     */
    @Override
    public void onPlaylistEdited(PlaylistContent items) {

    }
}
