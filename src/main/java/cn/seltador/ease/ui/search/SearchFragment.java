/*
 * Runs the search screen: a search field, hot-word labels, an optional history list, type tabs and
 * a result list, all driven by LiveData from a SearchViewModel scoped to the host activity.
 * Submitted or cleared queries go to the view model. Its media, type-name, selected-type,
 * search-state, loading and keyword streams flow back into one ContentAdapter, the tabs, the
 * loading overlay and the hint views. Result clicks are routed by content kind to other screens,
 * to the player, or to ContentActions helpers. onCreate must settle columnCount before
 * onCreateView picks the layout manager.
 */
package cn.seltador.ease.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.HotWord;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.MyLoadingLayout;

import com.donkingliang.labels.LabelsView;
import com.google.android.material.tabs.TabLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.state.PlayedManager;
import app.state.RestrictManager;
import app.state.CardManager;
import app.state.UnlockManager;
import app.state.UserSession;
import app.state.UpcomingContent;
import app.player.PlayerPanel;
import app.search.SearchViewModel;
import app.ui.content.ContentAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.TextListAdapter;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.DeviceInfo;
import app.recycler.ToastUtils;
import app.recycler.LastItemSpacingDecoration;

import java.util.Optional;
import java.util.stream.Collectors;

import lib.log.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as four listeners at once. It is the SearchView's query listener and the result list's
 * touch listener. It receives item callbacks from the ContentAdapter and row taps from the history
 * TextListAdapter.
 */
public class SearchFragment extends BaseFragment implements View.OnTouchListener, SearchView.OnQueryTextListener, ContentClickListener, TextListAdapter.OnTextSelectedListener {

    /**
     * Assigned in onCreateView from the activity's scope, so any other fragment of the same
     * activity that asks for SearchViewModel gets this same instance.
     */
    public SearchViewModel searchViewModel;
    public SearchView searchView;
    /**
     * Number of grid columns for results; a value of 1 or less selects a plain vertical list in
     * onCreateView.
     */
    public int columnCount;

    /**
     * Changes the shown text of three specific hot-word names according to RestrictManager flags;
     * any other name is shown as data.name. Clicked labels search by their shown text, so a
     * replaced label searches for the replacement.
     */
    public final LabelsView.LabelTextProvider<HotWord> hotWordLabelFormatter = new LabelsView.LabelTextProvider<HotWord>() {
        @Override
        public CharSequence getLabelText(TextView label, int index, HotWord data) {
            // Example: when the hot-word flag is on, the shown text depends on the next two flags.
            // Deep hypnosis with sleep-put gives "催眠哄睡", deep hypnosis alone gives "催眠引导", and
            // neither gives "催眠故事". With the hot-word flag off, the name falls through unchanged.
            if ("助眠故事".equals(data.name)) {
                if (RestrictManager.getInstance().isHypnosisHotWord()) {
                    if (RestrictManager.getInstance().isDeepHypnosis()) {
                        if (RestrictManager.getInstance().isSleepPut()) {
                            return "催眠哄睡";
                        }
                        return "催眠引导";
                    }
                    return "催眠故事";
                }
            } else if ("助眠冥想".equals(data.name)) {
                if (RestrictManager.getInstance().isMeditationLabel()) {
                    return "催眠引导";
                }
            } else if ("音乐".equals(data.name)) {
                if (RestrictManager.getInstance().isLightMusic()) {
                    return "轻音乐";
                }
            }
            return data.name;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments columnCount keeps its default of 0, which is replaced below.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            getArguments().getString("title");
        }
        // Bundle.getInt returns 0 for a missing key, so 0 here means no column count was supplied.
        if (columnCount == 0) {
            // 获取屏幕列数
            columnCount = DensityUtils.getColumnCount();
        }
        // The list restriction overrides every earlier choice, forcing the linear layout and
        // enabling the spacing decoration in onCreateView.
        if (RestrictManager.getInstance().isSearchList()) {
            columnCount = 1;
        }
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String from) {
        // Opens the action sheet for the voice item instead of playing it.
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the model lives with the activity, keyword, results and hot words outlive this
        // fragment's view.
        searchViewModel = ViewModelProviders.of(getActivity()).get(SearchViewModel.class);

        final View view = inflater.inflate(R.layout.fragment_search2_layout, container, false);

        view.findViewById(R.id.top_back).setOnClickListener(v -> onBackClicked(v));

        searchView = view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        // The first call keeps the field expanded by default; the second expands it now, so the
        // text box is shown without tapping the icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        final View noResultHint = view.findViewById(R.id.no_result);

        final View hotWordContainer = view.findViewById(R.id.hot_word_container);
        final LabelsView hotWords = view.findViewById(R.id.hot_word_lables);

        final View swipeLayout = view.findViewById(R.id.swipe_container);
        DensityUtils.fitStatusBar(swipeLayout);
        final MyLoadingLayout loadingLayout = view.findViewById(R.id.loading_layout);
        // Starts hidden; the search-state and loading observers below toggle it.
        loadingLayout.setLoading(false);
        loadingLayout.setOnReloadListener(new MyLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View v) {
                // The retry button reruns the current search through the view model.
                searchViewModel.doSearch(true);
            }
        });

        final View historyContainer = view.findViewById(R.id.history_container);
        final RecyclerView historyView = view.findViewById(R.id.history_flow);
        final View clearHistory = view.findViewById(R.id.clear);
        clearHistory.setOnClickListener(v -> onClearHistoryClicked(v));
        // Starts empty and is filled by the history observer below only when history is enabled;
        // passing this makes onItemSelected receive row taps.
        final TextListAdapter historyAdapter = new TextListAdapter(new ArrayList<>(), this);
        historyView.setAdapter(historyAdapter);

        TabLayout tabLayout = view.findViewById(R.id.content_tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text becomes the selected type; the selected-type observer below filters
                // the adapter by it.
                searchViewModel.setSelectedType((String) tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

        });

        final RecyclerView resultList = view.findViewById(R.id.result_list);
        // Spacing is added only in the restricted list mode. That mode already forced one column
        // in onCreate. The spacing takes 16dp converted to pixels plus the spacing dimension.
        if (RestrictManager.getInstance().isSearchList()) {
            final int decoSpacing = DensityUtils.dpToPx(App.getInstance(), 16.0F);
            final int lastMargin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.spacing);
            resultList.addItemDecoration(new LastItemSpacingDecoration(decoSpacing, lastMargin));
        }
        // Touching the results calls onTouch, which resets search focus while the list still
        // scrolls.
        resultList.setOnTouchListener(this);
        resultList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        final Context context = view.getContext();
        if (columnCount <= 1) {
            resultList.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layout = new GridLayoutManager(context, columnCount);
            // A span of columnCount fills the whole row. For example, with 3 columns an ad item
            // takes a full row, while content items sit three per row.
            layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter is read at lookup time because it is attached later; any adapter
                    // that is not a ContentAdapter gets span 1 for every item.
                    RecyclerView.Adapter<?> adapter = resultList.getAdapter();
                    if (adapter instanceof ContentAdapter) {
                        // ad items (view type 1) and vip ad items (view type 2) span the full row
                        if (adapter.getItemViewType(position) == 1) {
                            Logger.debug("this is ad: " + position);
                        } else if (adapter.getItemViewType(position) == 2) {
                            Logger.debug("this is vip ad: " + position);
                        } else {
                            return 1;
                        }
                        return columnCount;
                    }
                    return 1;
                }
            });
            resultList.setLayoutManager(layout);
        }

        // Seeded with whatever results the shared model already holds, which may be empty before
        // the first search.
        final ContentAdapter feedListener = new ContentAdapter(searchViewModel.getMedias().getValue(), this);
        // The same page tag is given to the adapter and later to card notifications, so both
        // report the same source.
        final String fromPage = DeviceInfo.platformTag(this, getContext());
        feedListener.setSource(fromPage);
        resultList.setAdapter(feedListener);

        searchViewModel.getMedias().observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
            @Override
            public void onChanged(List<ContentBean> contentBeans) {
                // Each new result list replaces the adapter contents with the full, unfiltered
                // list.
                feedListener.setItems(contentBeans);
            }
        });
        searchViewModel.getSelectedType().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                List<ContentBean> items;
                // A known, non-empty type keeps only items whose getTypeName matches, and missing
                // results give an empty list. For example, results [A of type X, B of type Y]
                // filtered by X give [A]. The value "全部" restores the full list, and any other
                // value leaves the adapter as it is.
                if (!TextUtils.isEmpty(s) && searchViewModel.isKnownType(s)) {
                    items = Optional.ofNullable(searchViewModel.getMedias().getValue()).map(contentBeans ->
                            contentBeans.stream()
                                    .filter(it -> s.equals(it.getTypeName()))
                                    .collect(Collectors.toList())).orElse(new ArrayList<>());
                    feedListener.setItems(items);
                }
                else if (s.equals("全部")) {
                    feedListener.setItems(searchViewModel.getMedias().getValue());
                }
            }
        });
        searchViewModel.getTypeNames().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                // Tabs appear only for three or more type names; two or fewer hide the bar. The
                // bar is rebuilt on every update, and the tab equal to the current selected type
                // is added in the selected state.
                if (strings != null && strings.size() > 2) {
                    tabLayout.removeAllTabs();
                    tabLayout.setVisibility(View.VISIBLE);
                    for (String name : strings) {
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setText(name);
                        tabLayout.addTab(tab, Optional.ofNullable(searchViewModel.selectedType.getValue())
                                .map(selectedName -> selectedName.equals(name)).orElse(Boolean.FALSE));
                    }
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        });
        searchViewModel.getRecommendedMedias().observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
            @Override
            public void onChanged(List<ContentBean> recommendeds) {
                // Recommended items go to the adapter separately from the main results.
                feedListener.setExtraItems(recommendeds);
            }
        });
        searchViewModel.getSearchState().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                // On success the overlay is hidden. On failure, a ResException is shown through
                // its string resource, and any other error shows its exception message.
                feedListener.setLoading(result.isSuccess());
                if (result.isSuccess()) {
                    loadingLayout.setLoading(false);
                } else if (((Result.Error) result).getError() instanceof Result.ResException) {
                    loadingLayout.showMessageResource(result.getErrResString());
                } else {
                    loadingLayout.showMessage(((Result.Error) result).getError().getMessage());
                }
            }
        });
        searchViewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A null value counts as not loading. Finishing only brings the results back; tabs
                // come back only when the type-name observer shows them again.
                if (aBoolean != null && aBoolean) {
                    loadingLayout.setLoading(true);
                    resultList.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                } else {
                    resultList.setVisibility(View.VISIBLE);
                }
            }
        });
        searchViewModel.getKeyword().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // An empty keyword shows the no-result hint, hides the tabs and ends loading on
                // both the adapter and the overlay; a non-empty keyword only hides the hint.
                if (TextUtils.isEmpty(s)) {
                    feedListener.setLoading(false);
                    resultList.setVisibility(View.VISIBLE);
                    loadingLayout.setLoading(false);
                    noResultHint.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                } else {
                    noResultHint.setVisibility(View.GONE);
                }
            }
        });
        searchViewModel.getFeedbackSelected().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a true value clears focus; resetSearch is what sets it.
                if (aBoolean != null && aBoolean) {
                    searchView.clearFocus();
                }
            }
        });
        searchViewModel.getHotWords().observe(getViewLifecycleOwner(), new Observer<List<HotWord>>() {
            @Override
            public void onChanged(List<HotWord> hotwords) {
                // The labels are still set when the container is hidden for a null or empty list.
                hotWordContainer.setVisibility(hotwords == null || hotwords.isEmpty() ? View.GONE : View.VISIBLE);
                hotWords.setLabels(hotwords, hotWordLabelFormatter);
            }
        });
        hotWords.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Submitting through setQuery with true routes the label text into
                // onQueryTextSubmit.
                CharSequence keyword = label.getText();
                if (!TextUtils.isEmpty(keyword)) {
                    searchView.setQuery(keyword, true);
                }
            }
        });
        // With history disabled, no observer is added and the container keeps its layout
        // visibility.
        if (RestrictManager.getInstance().isSearchHistory()) {
            AppDatabase.getInstance().searchTraceDao().findLogs().observe(getViewLifecycleOwner(), search -> {
                if (search != null) {
                    // distinct keeps the first occurrence of each word in order, so logs with
                    // words [a, b, a] show [a, b].
                    historyAdapter.setItems(search.stream()
                            .map(it -> it.word).distinct().collect(Collectors.toList()));
                }
                // The container is hidden for a null log list or when no words remain.
                historyContainer.setVisibility(search == null || historyAdapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
            });
        }

        // Changes to the profile, the played total and the unlocks each call feedListener.notifyDataSetChanged(). The
        // emitted values are ignored.
        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile userProfile) {
                feedListener.notifyDataSetChanged();
            }
        });
        PlayedManager.getInstance().getTotalSize().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long total) {
                feedListener.notifyDataSetChanged();
            }
        });
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), unlocks -> feedListener.notifyDataSetChanged());
        // One observer serves both card streams. Null cards are ignored, and a card refreshes its
        // own adapter rows using the page tag.
        Observer<CardBean> cardObserver = cardBean -> {
            if (cardBean == null) {
                return;
            }
            cardBean.notifyItemChanged(fromPage, feedListener);
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardObserver);
        return view;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Only clearing the text reaches the model; other edits start nothing, because searching
        // happens on submit. Returning true marks the change handled.
        if (TextUtils.isEmpty(query)) {
            searchViewModel.reset();
        }
        return true;
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void onClearHistoryClicked(View view) {
        // The delete is logged before the model clears the stored history.
        SendLogWorker.sendLog("searchStatus", "action=delete, from=history");
        searchViewModel.clearSearchHistory();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The submitted text is handed to the model's selectType, and then focus is cleared.
        searchViewModel.selectType(query);
        resetSearch();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears focus on the field of the view being destroyed and sets the feedback flag on the
        // activity-scoped model.
        resetSearch();
    }

    @Override
    public void onItemSelected(String item) {
        // Empty history entries are ignored. Others are logged as history clicks and submitted
        // through setQuery, which calls onQueryTextSubmit.
        if (!TextUtils.isEmpty(item)) {
            SendLogWorker.sendLog("searchStatus", "action=click, from=history");
            searchView.setQuery(item, true);
        }
    }

    /**
     * Public, so a holder of this fragment can also drop search focus.
     */
    public void resetSearch() {
        // Setting feedback selected also fires the observer above, which clears focus again.
        // searchView is null until onCreateView has run.
        searchViewModel.setFeedbackSelected(true);
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    // 开启VIP
    private void openVipCenter(ContentBean content) {
        // Opens the VIP centre for the blocked content's id; used as the fallback action when play
        // needs login.
        VipCenterActivity.startWithId(getContext(), true, content.getId());
    }

    private void playVoiceContent(ContentBean content, String from) {
        // The host activity must implement PlayerPanel. The panel is told whether playAlbumContent
        // reported that playback started.
        final boolean played = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, from);
        ((PlayerPanel) getActivity()).setVoiceContent(content.voiceContent, played);
    }

    @Override
    public void onContentClick(ContentBean content, boolean immediately, String from) {
        Logger.info("click at content" + content.isAlbum());
        searchViewModel.submitPositiveFeedback(content.getId());
        if (content.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
        } else if (content.isPreCourse()) {
            MasterClassActivity.start(getContext(), content.courseResp);
        } else if (content.isCourse()) {
            CourseActivity.start(getContext(), content.courseResp);
        } else if (content.isQuickEasy()) {
            QuickEasyFragment.navigateToSearch(this, content, from);
        } else if (content.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(content.getId()), Toast.LENGTH_SHORT).show();
        } else if (content.isAlbum()) {
            AlbumFragment.navigateToSearch(this, content);
        } else if (!immediately && !content.blockPlay() && MusicServiceUtils2.canPlayOther(content.getId())) {
            CardManager.getInstance().updateCard(content.getId(), from);
            // 不播放啊
        } else {
            final Runnable action = () -> playVoiceContent(content, from);
            // Blocked content goes through requireLogin, which receives the play action and the
            // VIP-centre action; unblocked content plays at once.
            if (content.blockPlay()) {
                ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), action, () -> openVipCenter(content));
            } else {
                action.run();
            }
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String from) {
        // The detail action adds the voice to the queue rather than playing it.
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event on the result list resets focus; returning false leaves the event to
        // the list so scrolling still works.
        resetSearch();
        return false;
    }

    @Override
    public void onVipAdShow(VipAdBean ad, boolean immediately, String from) {
        // Opens the VIP centre whenever the adapter reports a VIP ad shown, without using the ad
        // itself.
        VipCenterActivity.start(getContext(), true);
    }

    @Override
    public void onVipAdClick(VipAdBean ad, boolean immediately, String from) {
        // This and the remaining adapter callbacks forward to ContentActions with this fragment as
        // the host, passing the arguments on unchanged.
        ContentActions.openVipAd(this, ad, immediately, from);
    }

    @Override
    public void onVoiceViewClick(View cover, VoiceContent voiceContent) {
        ContentActions.openVoiceView(this, cover, voiceContent);
    }

    @Override
    public void onAdClick(AdBean ad, boolean immediately, String from) {
        ContentActions.openAd(this, ad, immediately, from);
    }

    @Override
    public void onArticleClick(ArticleContent article) {
        ContentActions.openArticle(this, article);
    }

    @Override
    public void onVoiceSelected(VoiceContent voiceContent, boolean immediately, String from) {
        ContentActions.openVoiceOptions(this, voiceContent, immediately, from);
    }

    @Override
    public void onMenuClick(TopMenu topMenu, String from) {
        ContentActions.openMenu(this, topMenu, from);
    }

    /**
     * This callback carries the immediately flag and source; the index callback at the end does
     * not.
     */
    @Override
    public void onVoiceAtPosition(int index, VoiceContent voiceContent, boolean immediately, String from) {
        ContentActions.openVoiceAtWithOptions(this, index, voiceContent, immediately, from);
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
