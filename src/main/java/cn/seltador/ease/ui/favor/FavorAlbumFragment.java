/*
 * Shows the favourite albums page inside FavorFragment's pager. An AlbumViewModel scoped to the
 * activity supplies albums through LiveData, and an AlbumAdapter draws them in a RecyclerView that
 * shows an empty message when there are none. A LoadMoreWrapper around the adapter asks the view
 * model for more items at the end of the list, and each non-null error result puts the footer into
 * its failed state. Adapter clicks go to ContentActions helpers, while album clicks navigate
 * through the parent FavorFragment.
 */
package cn.seltador.ease.ui.favor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.album.AlbumFragment;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.album2.AlbumViewModel;
import app.ui.content.AlbumAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.FeedListener;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;

import java.util.List;

public class FavorAlbumFragment extends BaseFragment implements ContentClickListener {
    /**
     * Scoped to the hosting activity, so the loaded albums outlive this fragment's view and
     * survive its recreation.
     */
    public AlbumViewModel viewModel;

    public FavorAlbumFragment() {
        // Required empty public constructor
    }

    public static FavorAlbumFragment newInstance() {
        return new FavorAlbumFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Assigned in onCreateView before the error observer that reads it is registered.
     */
    public LoadMoreWrapper loadMoreHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        // Only the first view creation of this instance gets the model and calls refresh(); a
        // recreated view reuses the data already loaded.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(getActivity()).get(AlbumViewModel.class);
            viewModel.refresh();
        }


        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.favor_album_fragment, container, false);
        View emptyView = root.findViewById(R.id.empty);
        TextView emptyMsg = emptyView.findViewById(R.id.message);
        emptyMsg.setText(R.string.favor_album_empty);

        RecyclerView recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        Context context = root.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts with whatever the LiveData already holds, which may be null before
        // the first load; the observer below replaces the items on each change.
        AlbumAdapter adapter = new AlbumAdapter((List<AlbumContent>) viewModel.getAlbums().getValue(), this);
        FeedListener listener = adapter;
        recyclerView.setAdapter(adapter);

        // Tied to the view lifecycle, so the observer goes away with the view and each recreated
        // view adds exactly one new observer.
        viewModel.getAlbums().observe(getViewLifecycleOwner(), new Observer<List<AlbumContent>>() {
            @Override
            public void onChanged(List<AlbumContent> albums) {
                listener.setItems(albums);
                // A null list counts as empty too, so the empty message shows until albums arrive.
                boolean empty = albums == null || albums.isEmpty();
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });

        // Load-more wrapper: loading view, then the same view for failed and end states
        LoadMoreWrapper helper =
                LoadMoreWrapper.with(adapter);
        helper.setFooterView(R.layout.custom_footer);
        helper.setNoMoreView(R.layout.custom_no_more);
        helper.setLoadFailedView(R.layout.custom_no_more);
        helper.setShowNoMoreEnabled(true);
        helper.setHasStableIds(true);
        // The wrapper calls this when it wants more rows; the new items reach the list only
        // through the albums observer above.
        helper.setListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreAdapter.Enabled helper) {
                com.socks.library.KLog.d("load more");
                viewModel.loadMore();
            }
        });
        loadMoreHelper = helper;
        // Installs the wrapper on the RecyclerView only after all its footer options and the
        // listener are set.
        helper.into(recyclerView);

        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                // Any non-null result reaches setLoadFailed(true), whatever its outcome. Null results leave
                // the helper as it is.
                if (result != null) {
                    loadMoreHelper.setLoadFailed(true);
                }
            }
        });

        return root;
    }

    @Override
    public void onContentClick(ContentBean contentBean, boolean auto, String anchor) {
        // Only album entries navigate, and only while getParentFragment() is a FavorFragment. Any other click is
        // ignored.
        if (contentBean.albumContent != null && getParentFragment() instanceof FavorFragment) {
            // The parent is passed because navigation runs from the pager's host screen rather
            // than from this child page.
            AlbumFragment.navigateToFavor(((FavorFragment)getParentFragment()), contentBean);
        }
    }

    /**
     * This and the remaining callbacks pass straight to a ContentActions helper with this fragment
     * as host; none of them filter their input.
     */
    @Override
    public void onAdClick(AdBean ad, boolean auto, String anchor) {
        ContentActions.openAd(this,ad,auto,anchor);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVoiceSelected(VoiceContent voice, boolean auto, String anchor) {
        ContentActions.openVoiceOptions(this,voice,auto,anchor);
    }

    @Override
    public void onVipAdClick(VipAdBean ad, boolean auto, String anchor) {
        ContentActions.openVipAd(this,ad,auto,anchor);
    }

    @Override
    public void onVipAdShow(VipAdBean ad, boolean auto, String anchor) {
        ContentActions.showVipAd(this,ad,auto,anchor);
    }

    @Override
    public void onVoiceClick(VoiceContent voice, String anchor) {
        ContentActions.playVoice(this,voice,anchor);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voice, String anchor) {
        ContentActions.openVoice(this,voice,anchor);
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        ContentActions.openArticle(this,article);
    }

    @Override
    public void onVoiceViewClick(View anchor, VoiceContent voice) {
        ContentActions.openVoiceView(this,anchor,voice);
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent voice) {
        ContentActions.openVoiceAt(this, index, voice);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voice, boolean auto, String anchor) {
        ContentActions.openVoiceAtWithOptions(this,position,voice, auto, anchor);
    }



    @Override
    public void onMenuClick(TopMenu menu, String anchor) {
        ContentActions.openMenu(this,menu,anchor);
    }
}
