/*
 * Lets the user search voice content and pick items, either adding them to a playlist passed in
 * the activity intent or, when none is passed, enqueueing them for playback. Query text goes to
 * the activity-scoped VoiceSearchViewModel, whose LiveData streams then drive two PlaylistAdapter
 * lists, a loading layout and a hint view. Picking a voice in add mode calls
 * PlaylistActionViewModel, whose result comes back as a toast and a reload of the playlist
 * library. Touching either list, submitting a query, and building or tearing down the view all go
 * through clearSearchFocus to take focus off the search box.
 */
package cn.seltador.ease.ui.search.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.MyLoadingLayout;

import app.state.SessionStoreOwner;
import app.ui.content.FeedListener;
import app.ui.content.PlaylistAdapter;
import app.ui.content.ContentClickListener;
import app.ui.content.ContentActions;
import app.ui.playlist.PlaylistListViewModel;
import app.ui.playlist.PlaylistActionViewModel;
import app.search.voice.VoiceSearchViewModel;
import app.util.MusicServiceUtils2;
import app.util.DeviceInfo;
import app.util.DensityUtils;
import app.recycler.ToastUtils;

import java.util.List;

/**
 * Acts as the touch listener for both lists, the query listener for the search box and the click
 * listener given to both adapters, so every item callback below lands here.
 */
public class SearchPickerFragment extends BaseFragment
        implements View.OnTouchListener, SearchView.OnQueryTextListener, ContentClickListener {
    /**
     * Taken from SessionStoreOwner instead of this fragment, so the reload after an add updates
     * the library state kept there rather than a fragment-local copy.
     */
    public PlaylistListViewModel libraryViewModel;
    public VoiceSearchViewModel searchViewModel;
    public PlaylistActionViewModel playlistViewModel;
    public SearchView searchView;
    /**
     * Column count for the recommendation list; after onCreate it is never below 1.
     */
    public int columnCount;
    /**
     * Target playlist from the activity intent; when it is null, item picks enqueue content
     * instead of adding it.
     */
    public PlaylistContent playlist;

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * On success, shows a toast with the name of the returned playlist and reloads the library;
     * otherwise the Result shows its own error toast.
     */
    private void onAddToPlaylistResult(Result<PlaylistContent> result) {
        if (result.isSuccess()) {
            PlaylistContent playlist =result.getData();
            ToastUtils.makeToastWithText(getContext(), String.format("已添加到%s",
                    playlist.name), Toast.LENGTH_SHORT).show();
            libraryViewModel.loadPlaylists();
        } else {
            result.showErrorToast(getContext());
        }

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Runs the search for the submitted text, then takes focus off the box; returning true
        // marks the submit as handled.
        searchViewModel.selectType(s);
        clearSearchFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Only an emptied box resets the search; other typed text starts nothing until it is
        // submitted.
        if (TextUtils.isEmpty(s)) {
            searchViewModel.reset();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            getArguments().getString("title");
        }
        // Missing arguments or a missing "column-count" key leave 0, which becomes 1 and gives a
        // single-column linear list; a value of 3 gives a three-column grid.
        if (columnCount == 0) {
            columnCount = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The target playlist is read from the activity intent, not from fragment arguments, each
        // time the view is built.
        playlist = (PlaylistContent) getActivity().getIntent()
                .getSerializableExtra("playlist");
        libraryViewModel = new ViewModelProvider(SessionStoreOwner.getInstance())
                .get(PlaylistListViewModel.class);
        // The action model belongs to this fragment alone; the search model is scoped to the
        // activity, so its query and results outlive a rebuild of this view.
        playlistViewModel = new ViewModelProvider(this)
                .get(PlaylistActionViewModel.class);
        searchViewModel = ViewModelProviders.of(getActivity())
                .get(VoiceSearchViewModel.class);
        View view = inflater.inflate(R.layout.fragment_search_picker_list, container, false);
        view.findViewById(R.id.back).setOnClickListener(this::onBackClick);
        searchView = view.findViewById(R.id.query);
        searchView.setOnQueryTextListener(this);
        // The box is shown expanded, with its edit field open, instead of as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        View hintLayout = view.findViewById(R.id.create_playlist_hint);
        View resultLayout = view.findViewById(R.id.result_layout);
        RecyclerView resultRecyclerView = view.findViewById(R.id.result_list);
        Context context = view.getContext();
        View retry = view.findViewById(R.id.retry);
        DensityUtils.fitStatusBar(retry);

        MyLoadingLayout loadingLayout =
                view.findViewById(R.id.loading_layout);
        // The overlay starts hidden; only the loading stream turns it on, and only a successful
        // search state or an empty keyword turns it off.
        loadingLayout.setLoading(false);
        loadingLayout.setOnReloadListener(new MyLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View view) {
                searchViewModel.doSearch(true);
            }
        });
        // Touching a list clears search focus; onTouch returns false, so scrolling and clicks
        // still reach the list.
        resultRecyclerView.setOnTouchListener(this);
        resultRecyclerView.setItemAnimator(new DefaultItemAnimator());
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built from the current snapshot of voice results; later changes arrive through the
        // getVoiceMedias observer.
        PlaylistAdapter resultAdapter = new PlaylistAdapter(searchViewModel.getVoiceMedias()
                .getValue(), playlist, this);
        resultRecyclerView.setAdapter(resultAdapter);
        RecyclerView recommendRecycler = view.findViewById(R.id.list);
        recommendRecycler.setOnTouchListener(this);
        recommendRecycler.setItemAnimator(new DefaultItemAnimator());
        if (columnCount <= 1) {
            recommendRecycler.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
            // Ad and vip ad items take the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter is looked up on every call. Only a PlaylistAdapter gets
                    // full-width rows; any other adapter gets 1 span per item.
                    RecyclerView.Adapter adapter = recommendRecycler.getAdapter();
                    if (adapter instanceof PlaylistAdapter) {
                        // With 3 columns, an item of view type 1 or 2 returns 3 and fills its row
                        // alone, while content items return 1 and three of them share a row.
                        if (adapter.getItemViewType(position) == 1) {
                            com.socks.library.KLog.d("this is ad: " + position);
                            return columnCount;
                        }
                        if (adapter.getItemViewType(position) == 2) {
                            com.socks.library.KLog.d("this is vip ad: " + position);
                            return columnCount;
                        }
                    }
                    return 1;
                }
            });
            recommendRecycler.setLayoutManager(layoutManager);
        }
        PlaylistAdapter recommendAdapter = new PlaylistAdapter(searchViewModel
                .getMedias().getValue(), playlist, this);
        // Same object as recommendAdapter. The casts to PlaylistAdapter below hold only because
        // it is created as one.
        FeedListener<List<ContentBean>> feedListener = recommendAdapter;
        // The source tag is set only on the recommendation adapter; the voice result adapter keeps
        // its default.
        recommendAdapter.setSource(DeviceInfo.platformTag(this, getContext()));
        recommendRecycler.setAdapter(recommendAdapter);
        // Search hits replace the adapter's primary items, and recommendations arrive separately
        // as its secondary items.
        searchViewModel.getMedias()
                .observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
                            @Override
                            public void onChanged(List<ContentBean> contentBeans) {
                                feedListener.setItems(contentBeans);
                            }
                        }
                );
        searchViewModel.getRecommendedMedias()
                .observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
                    @Override
                    public void onChanged(
                            List<ContentBean> contentBeans) {
                        ((PlaylistAdapter) feedListener).setSecondaryItems(contentBeans);
                    }
                });
        // The header shows only after a successful search. Any non-success is cast to
        // Result.Error: a ResException shows its string resource, other errors show the exception
        // message, and the overlay is not hidden.
        searchViewModel.getSearchState()
                .observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
                    @Override
                    public void onChanged(Result<Integer> searchResult) {
                        ((PlaylistAdapter) feedListener).setShowHeader(searchResult.isSuccess());
                        if (searchResult.isSuccess()) {
                            loadingLayout.setLoading(false);
                        } else {
                            Result.Error error = (Result.Error) searchResult;
                            if (error.getError() instanceof Result.ResException) {
                                loadingLayout
                                        .showMessageResource(
                                                searchResult.getErrResString());
                            } else {
                                loadingLayout
                                        .showMessage(((Result.Error) searchResult)
                                                .getError().getMessage());
                            }
                        }
                    }
                });
        searchViewModel.getLoading().observe(getViewLifecycleOwner(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean loading) {
                        // Null counts as not loading. While loading, the recommendation list is
                        // hidden; the false branch only shows it again and leaves the overlay to
                        // the search state observer.
                        if (loading!=null && loading) {
                            loadingLayout.setLoading(true);
                            recommendRecycler.setVisibility(View.GONE);
                        } else {
                            recommendRecycler.setVisibility(View.VISIBLE);
                        }
                    }
                });
        searchViewModel.getKeyword().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // An empty keyword returns the screen to its idle state: no header, list visible,
                // overlay hidden and create-playlist hint shown. Any other keyword hides the hint.
                if (TextUtils.isEmpty(s)) {
                    ((PlaylistAdapter) feedListener).setShowHeader(false);
                    recommendRecycler.setVisibility(View.VISIBLE);
                    loadingLayout.setLoading(false);
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.GONE);
                }
            }
        });
        searchViewModel.getFeedbackSelected().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean selected) {
                // clearSearchFocus sets this flag on the activity-scoped model; null or false does
                // nothing.
                if (selected!=null && selected) {
                    SearchPickerFragment.this.searchView.clearFocus();
                }
            }
        });
        searchViewModel.getVoiceMedias()
                .observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
                            @Override
                            public void onChanged(List<ContentBean> contentBeans) {
                                // The result section is shown only for a non-empty list, but the
                                // adapter receives the value even when it is null or empty.
                                resultLayout.setVisibility(contentBeans!=null &&
                                        !contentBeans.isEmpty() ? View.VISIBLE : View.GONE);
                                resultAdapter.setItems(contentBeans);
                            }
                        }
                );
        // Results of the addToPlaylist calls made in onVoiceDetailClick come back here.
        playlistViewModel.getIdResult().observe(getViewLifecycleOwner(), this::onAddToPlaylistResult);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The searchView field is not cleared when the view is destroyed, so focus is still
        // cleared here and the flag is set on the activity-scoped model.
        clearSearchFocus();
    }

    /**
     * Sets the feedback flag, then clears focus directly. The null check covers calls made before
     * onCreateView assigns searchView, but searchViewModel must already be set.
     */
    public void clearSearchFocus() {
        searchViewModel.setFeedbackSelected(true);
        if (searchView!=null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The box is opened with setIconified(false) during view creation, so focus is cleared as
        // soon as the view exists.
        clearSearchFocus();
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voice, String source) {
        // Each detail click first records positive feedback for the voice id. It then adds the
        // voice to the target playlist if one was passed, or enqueues it for playback if not.
        searchViewModel.submitPositiveFeedback(voice.id);
        if (playlist!=null) {
            playlistViewModel.addToPlaylist(playlist, voice.id);
        } else {
            MusicServiceUtils2.enqueueContent(getContext(), voice);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        clearSearchFocus();
        return false;
    }

    @Override
    public void onVipAdShow(final VipAdBean ad, boolean isMoreAd, final String source) {
        VipCenterActivity.start(getContext(), true);
    }

    @Override
    public void onVipAdClick(final VipAdBean profile, boolean isMoreImage, final String source) {
        // The remaining callbacks pass their arguments unchanged to ContentActions, with this
        // fragment as the host.
        ContentActions.openVipAd(this, profile, isMoreImage, source);
    }

    @Override
    public void onVoiceViewClick(View uiView, final VoiceContent voice) {
        ContentActions.openVoiceView(this, uiView, voice);
    }

    @Override
    public void onAdClick(final AdBean ad, boolean isImage, final String source) {
        ContentActions.openAd(this, ad, isImage, source);
    }

    @Override
    public void onVoiceClick(VoiceContent voice, String source) {
        ContentActions.playVoice(this, voice, source);
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        ContentActions.openArticle(this, article);
    }

    @Override
    public void onVoiceSelected(VoiceContent voiceContent, boolean showMoreOptions,
            final String source) {
        ContentActions.openVoiceOptions(this, voiceContent, showMoreOptions, source);
    }

    @Override
    public void onMenuClick(TopMenu menu, String source) {
        ContentActions.openMenu(this, menu, source);
    }

    @Override
    public void onContentClick(ContentBean content,
            boolean showSystemUi, final String source) {
        ContentActions.openContent(this, content, showSystemUi, source);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voiceContent,
            final boolean showSystemUi, final String source) {
        ContentActions.openVoiceAtWithOptions(this, position, voiceContent, showSystemUi, source);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent voiceContent) {
        ContentActions.openVoiceAt(this, index, voiceContent);
    }
}
