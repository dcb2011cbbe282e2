/*
 * Lists the user's completed downloads in a linear or grid list and keeps the empty view, the edit
 * menu item and the enter transition in step with the download data. onCreate fixes the column
 * count, and onViewCreated builds the toolbar, layout manager, adapter and load-more wrapper
 * before subscribing to the downloads LiveData and two card LiveData sources. Each download update
 * rewrites hasDownloads and calls invalidateOptionsMenu, so onPrepareOptionsMenu shows the edit
 * item only while at least one completed download is listed. Most click callbacks hand off to
 * ContentActions, while voice selection, the action sheet and enqueueing are handled here.
 */
package cn.seltador.ease.ui.download;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.DownloadAndVoice;
import cn.seltador.ease.ui.action.ActionSheetFragment;

import cn.seltador.ease.R;

import app.state.CardManager;
import app.state.DownloadManager2;
import app.state.UpcomingContent;
import app.core.navigation.NavigationHelper;
import app.ui.content.ContentListAdapter;
import app.ui.content.DownloadVoiceAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.util.DeviceInfo;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;
import app.player.PlayerPanel;
import app.ui.download.DownloadSelectionViewModel;

import java.util.stream.Collectors;

import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadFragment extends BaseFragment implements ContentClickListener {
    /**
     * Comes from the "column-count" argument, with 0 replaced in onCreate; 1 or less gives a
     * linear list, and larger values give a grid with that many spans.
     */
    public int columnCount;
    /**
     * Wraps the download adapter to add footer views; it is created and attached in onViewCreated.
     */
    public LoadMoreWrapper loadMoreHelper;
    /**
     * Written by the downloads observer and read by onPrepareOptionsMenu; it stays false until the
     * first update arrives, so the edit item is hidden at first.
     */
    public boolean hasDownloads;

    /**
     * No "column-count" is passed, so the opened page falls back to the device column count in
     * onCreate.
     */
    public static void openDownloadPage(Fragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putString("title", "我的下载");
        NavigationHelper.navigate(NavHostFragment.findNavController(fragment),
                R.id.mobile_navigation, R.id.action_download_list_fragment_to_action_fragment, arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            String title = getArguments().getString("title");
        }
        // Bundle.getInt returns 0 for a missing key, so both a missing argument and an explicit 0
        // fall back to DensityUtils.getColumnCount().
        if (columnCount == 0) columnCount = DensityUtils.getColumnCount();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_download, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Returning true marks the edit item as handled, so no other handler receives it.
            BaseActivity.launchNewTask(getContext(), DownloadEditActivity.class);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The edit action is only offered when there is something to edit
        if (!hasDownloads) menu.removeItem(R.id.action_edit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        DensityUtils.fitStatusBar(root.findViewById(R.id.content_layout));
        return root;
    }

    @Override
    public void onVipAdClick(VipAdBean vipAd, boolean preview, String tagValue) {
        ContentActions.openVipAd(this, vipAd, preview, tagValue);
    }

    @Override
    public void onVipAdShow(VipAdBean vipAd, boolean preview, String tagValue) {
        ContentActions.showVipAd(this, vipAd, preview, tagValue);
    }

    @Override
    public void onAdClick(AdBean ad, boolean preview, String tagValue) {
        ContentActions.openAd(this, ad, preview, tagValue);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onContentClick(ContentBean content, boolean preview, String tagValue) {
        ContentActions.openContent(this, content, preview, tagValue);
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        ContentActions.openArticle(this, article);
    }

    @Override
    public void onMenuClick(TopMenu menu, String tagValue) {
        ContentActions.openTopMenu(this, menu, tagValue);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent voiceContent) {
        ContentActions.openVoiceView(this, view, voiceContent);
    }

    @Override
    public void onVoiceAtIndex(int itemIndex, VoiceContent voiceContent) {
        ContentActions.openVoiceAt(this, itemIndex, voiceContent);
    }

    /**
     * A plain tap on a voice opens the action sheet for it rather than playing it.
     */
    @Override
    public void onVoiceClick(VoiceContent voiceContent, String tagValue) {
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public void onVoiceSelected(VoiceContent voiceContent, boolean preview, String trackingTag) {
        // A voice that is only announced plays nothing; the user gets the release hint from
        // UpcomingContent as a short toast.
        if (voiceContent.isForecast()) {
            UpcomingContent upcomingContent = UpcomingContent.getInstance();
            String toast = upcomingContent.getReleaseHint(voiceContent.id);
            ToastUtils.makeToastWithText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } else if (preview || voiceContent.blockPlay() || !MusicServiceUtils2.canPlayOther(voiceContent.id)) {
            boolean playing = MusicServiceUtils2.playAlbumContent(voiceContent, null, null);
            ((PlayerPanel) getActivity()).setVoiceContent(voiceContent, playing);
        } else {
            // Any other voice is routed through CardManager with the tracking tag instead of
            // playing here.
            CardManager.getInstance().updateCard(voiceContent.id, trackingTag);
        }
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent media, boolean preview, String tagValue) {
        ContentActions.openVoiceAtWithOptions(this, position, media, preview, tagValue);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SendLogWorker.sendLog("ambianceThemeStatus", "action=show, from=download");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view1 -> getActivity().onBackPressed());

        // The app bar toolbar becomes the support action bar only when the host is an
        // AppCompatActivity; this is where menu_download is shown.
        Toolbar appBarToolbar = view.findViewById(R.id.app_bar_toolbar);
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(appBarToolbar);
        }
        // The enter transition waits at most 150 ms; the pre-draw listener added by the downloads
        // observer can start it sooner, once the first list is laid out.
        postponeEnterTransition(150L, TimeUnit.MILLISECONDS);

        // The parent is captured so the observer below can hook its pre-draw pass.
        final ViewGroup parentGroup = (ViewGroup) view.getParent();
        final DownloadSelectionViewModel viewModel = new ViewModelProvider(this)
                .get(DownloadSelectionViewModel.class);

        final View emptyView = view.findViewById(R.id.empty_layout);
        TextView descriptionView = emptyView.findViewById(R.id.description_view);
        descriptionView.setText(R.string.description_download_empty);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Context context = view.getContext();
        // For example, a column count of 1 gives a vertical list, and 3 gives a three-span grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
            // In the grid, view types 5, 1 and 2 of a ContentListAdapter fill the whole row; with
            // 3 columns a type-1 item spans 3 and any other item spans 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // These view types take the whole row
                    if (adapter instanceof ContentListAdapter) {
                        if (adapter.getItemViewType(position) == 5) {
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 1) {
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 2) {
                            return columnCount;
                        }
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        // The adapter starts with no items; the downloads observer fills it.
        DownloadVoiceAdapter feedListener = new DownloadVoiceAdapter(null, this, false);
        // The platform tag is given to the adapter and reused by the card observer to locate items
        // to refresh.
        String source = DeviceInfo.platformTag(this, getContext());
        feedListener.setSource(source);
        recyclerView.setAdapter(feedListener);

        // Bound to the view lifecycle, so updates stop when the view is destroyed and resume for a
        // new view.
        DownloadManager2.getInstance().observeDownloads().observe(getViewLifecycleOwner(), new Observer<List<DownloadAndVoice>>() {
            @Override
            public void onChanged(List<DownloadAndVoice> voiceList) {
                hasDownloads = false;
                if (voiceList != null) {
                    // Only completed downloads are listed
                    voiceList = voiceList.stream()
                            .filter(DownloadAndVoice::isDownloadComplete)
                            .collect(Collectors.toList());
                    com.socks.library.KLog.debug("getDownloadedVoice: " + voiceList.size());
                    // A null list leaves the adapter's previous items in place, but the empty view
                    // is still shown below.
                    feedListener.setItems(voiceList);
                }

                // Emptiness is judged after filtering, so a list holding only unfinished downloads
                // counts as empty and hides the edit item.
                final boolean isEmpty = ((voiceList == null) || voiceList.isEmpty());
                hasDownloads = !isEmpty;
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                com.socks.library.KLog.debug("getDownloadedVoice: " + voiceList);

                // Makes the menu be rebuilt so onPrepareOptionsMenu applies the new hasDownloads
                // value.
                DownloadFragment.this.getActivity().invalidateOptionsMenu();
                // Every update adds a fresh one-shot listener; each removes itself on its first
                // pre-draw and starts the postponed transition.
                parentGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        parentGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                        startPostponedEnterTransition();
                        return true;
                    }
                });
            }
        });

        // The no-more and load-failed states share the custom_no_more layout, so both show the
        // same footer.
        loadMoreHelper = LoadMoreWrapper.with(feedListener);
        loadMoreHelper.setFooterView(R.layout.custom_footer);
        loadMoreHelper.setNoMoreView(R.layout.custom_no_more);
        loadMoreHelper.setLoadFailedView(R.layout.custom_no_more);
        loadMoreHelper.setShowNoMoreEnabled(true);
        loadMoreHelper.setHasStableIds(true);
        // All downloads are already in the list, so a load-more request is answered at once by
        // marking loading as failed, which shows the end footer.
        loadMoreHelper.setListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreAdapter.Enabled adapter) {
                com.socks.library.KLog.d("load more");
                loadMoreHelper.setLoadFailed(true);
            }
        });
        loadMoreHelper.into(recyclerView);

        // The same observer serves the active and the fresh card; a null card is ignored, and any
        // other card refreshes its own item in the download adapter.
        Observer<CardBean> cardObserver = card -> {
            if (card == null) return;
            card.notifyItemChanged(source, feedListener);
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardObserver);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String tagValue) {
        // The detail callback adds the voice to the playback queue rather than opening a detail
        // page.
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }
}
