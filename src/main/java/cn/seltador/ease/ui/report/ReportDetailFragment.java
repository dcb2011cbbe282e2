/*
 * Shows a weekly report header above a list of recommended content, and routes content clicks to
 * playback, courses, albums or VIP screens. onCreateView obtains a fragment-scoped
 * ReportViewModel. onViewCreated then builds a list or grid and creates one ContentReportAdapter
 * from the model's current report and recommendations. It keeps that adapter up to date by
 * observing both LiveData values and the CardManager's active and fresh cards. The report observer
 * hides every section and then shows either the report sections or a new-user or empty-day
 * placeholder.
 */
package cn.seltador.ease.ui.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.PlayerPanel;
import app.state.CardManager;
import app.state.UserSession;
import app.state.UpcomingContent;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.ContentReportAdapter;
import report.viewmodel.ReportViewModel;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Report;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import com.socks.library.KLog;

import java.util.List;

public class ReportDetailFragment extends BaseFragment implements ContentClickListener {

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the report state is not shared
     * with the activity.
     */
    public ReportViewModel viewModel;

    /**
     * Takes no arguments; the column count is filled in later by onCreate.
     */
    public static ReportDetailFragment newInstance() {
        return new ReportDetailFragment();
    }

    /**
     * 0 means not yet set. onCreate fills it only while it is still 0, so a value assigned earlier
     * is kept; values of 1 or less give a single-column linear list.
     */
    public int columnCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (columnCount == 0) {
            columnCount = DensityUtils.getColumnCount();
        }
    }

    /**
     * Formats the start of the title range with the year; monthDayFormatter formats the end
     * without it, giving for example "yyyy.MM.dd-MM.dd".
     */
    public DateTimeFormatter fullDateFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    public DateTimeFormatter monthDayFormatter = DateTimeFormatter.ofPattern("MM.dd");

    @Override
    public void onVoiceAtIndex(int index, VoiceContent voiceContent) {
        ContentActions.openVoiceAt(this, index, voiceContent);
    }


    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    @Override
    public void onVipAdClick(VipAdBean vipAd, boolean feedsAd, String funcId) {
        ContentActions.openVipAd(this, vipAd, feedsAd, funcId);
    }

    @Override
    public void onAdClick(AdBean ad, boolean feedsAd, String funcId) {
        ContentActions.openAd(this, ad, feedsAd, funcId);
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String funcId) {
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String funcId) {
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent voiceContent) {
        ContentActions.openVoiceView(this, view, voiceContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        View view = inflater.inflate(R.layout.fragment_report_detail, container, false);
        View cl_weekly_report = view.findViewById(R.id.inner_container);
        DensityUtils.fitStatusBar(cl_weekly_report);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View toolbar = view.findViewById(R.id.toolbar);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        int statusBarHeight = DensityUtils.getStatusBarHeight(getContext());
        // The toolbar top margin becomes the status bar height plus 34 dp only when a positive
        // height is known; otherwise the layout's own margins stay.
        if (statusBarHeight > 0) {

            params.setMargins(0, statusBarHeight + DensityUtils.dpToPx(getContext(), 34.0f), 0, 0);
        }
        toolbar.setLayoutParams(params);

        View cl_weekly_report = view.findViewById(R.id.cl_weekly_report);
        View center_container = view.findViewById(R.id.center_container);
        View bottom_container = view.findViewById(R.id.bottom_container);
        TextView title = view.findViewById(R.id.title);
        View empty_day = view.findViewById(R.id.empty_day);
        View new_user = view.findViewById(R.id.new_user);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Context context = view.getContext();
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
            // Ad rows span the whole grid width.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // The adapter is read at lookup time because it is attached after this layout
                    // manager. View types 1 (ad) and 2 (VIP ad) take the full row, so with
                    // columnCount 3 an ad spans 3 cells while content takes 1.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof ContentReportAdapter) {
                        if (adapter.getItemViewType(position) == 1) {
                            KLog.d("this is ad: " + position);
                            return columnCount;
                        } else if (adapter.getItemViewType(position) == 2) {
                            KLog.d("this is vip ad: " + position);
                            return columnCount;
                        }
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
        }
        // Starts from the current LiveData values, which may still be null; the observers below
        // push later updates through setItems and setReport.
        final ContentReportAdapter adapter = new ContentReportAdapter(viewModel.getReport().getValue(), viewModel.getRecommendedMedias().getValue(), this);
        // The same platform tag is later passed to CardBean.notifyItemChanged by the card
        // observer.
        final String platform = DeviceInfo.platformTag(this, getContext());
        adapter.setSource(platform);
        recyclerView.setAdapter(adapter);
        viewModel.getRecommendedMedias().observe(getViewLifecycleOwner(), new Observer<List<ContentBean>>() {
            @Override
            public void onChanged(List<ContentBean> contentBeans) {
                adapter.setItems(contentBeans);
            }
        });


        viewModel.getReport().observe(getViewLifecycleOwner(), new Observer<Report>() {
            @Override
            public void onChanged(Report report) {
                adapter.setReport(report);
                // Every section is hidden first, so each update starts from a blank state. A null
                // report then shows only the new-user view or the empty-day view, depending on the
                // session.
                cl_weekly_report.setVisibility(View.GONE);
                empty_day.setVisibility(View.GONE);
                new_user.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                center_container.setVisibility(View.GONE);
                bottom_container.setVisibility(View.GONE);
                if (report == null) {
                    if (UserSession.getInstance().isNewUser()) {
                        new_user.setVisibility(View.VISIBLE);
                    } else {
                        empty_day.setVisibility(View.VISIBLE);
                    }

                } else {
                    cl_weekly_report.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    center_container.setVisibility(View.VISIBLE);
                    bottom_container.setVisibility(View.VISIBLE);
                    // Title covers last week, Monday through Sunday.
                    LocalDate date = LocalDate.now();
                    // For example, on a Wednesday this is the Monday two days earlier, and the
                    // title starts one week before it; on a Sunday it is the Monday six days
                    // earlier. The end date uses a second LocalDate.now() call, the Sunday on or
                    // after today minus one week.
                    LocalDate monday = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));

                    title.setText(String.format("%s-%s Ease周报", monday.minusWeeks(1).format(fullDateFormatter),
                        LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).minusWeeks(1).format(monthDayFormatter)));
                }
            }
        });
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the scroll range, so alpha goes from 1
                // to 0; a range of 200 with offset -100 gives 0.5. The check skips the division
                // when the range is 0.
                float rate = appBarLayout.getTotalScrollRange();
                if (rate > 0) {
                    appBarLayout.setAlpha(verticalOffset / rate + 1);
                }
            }
        });
        // One observer serves both card LiveData values; null cards are ignored, and the others
        // refresh their item in this adapter using the platform tag.
        Observer<CardBean> observer = (bean) -> {
            if (bean == null) {
                return;
            }
            bean.notifyItemChanged(platform, adapter);
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), observer);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), observer);
    }

    @Override
    public void onContentClick(ContentBean content, boolean feedsAd, String funcId) {
        // Logs before any type check, so every click is logged, including ones that return early.
        KLog.i("click at content" + content.isAlbum());
        if (content.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        }
        if (content.isPreCourse()) {
            MasterClassActivity.start(getContext(), content.courseResp);
            return;
        }
        if (content.isCourse()) {
            CourseActivity.start(getContext(), content.courseResp);
            return;
        }
        if (content.isQuickEasy()) {
            // Requires getParentFragment() to be a ReportFragment; any other type throws ClassCastException. The
            // album branch below has the same requirement.
            QuickEasyFragment.navigateToReport((ReportFragment) getParentFragment(), content, funcId);
            return;
        }

        // Forecast items never play; they only show the release hint for their id.
        if (content.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(content.getId()), Toast.LENGTH_SHORT).show();
            return;
        }

        if (content.isAlbum()) {
            AlbumFragment.navigateToReport((ReportFragment) getParentFragment(), content);
        } else {
            // Only unblocked, non-feed-ad content that canPlayOther allows goes through
            // updateCard; every other item plays directly or after the VIP check below.
            if (!feedsAd && !content.blockPlay() && MusicServiceUtils2.canPlayOther(content.getId())) {
                CardManager.getInstance().updateCard(content.getId(), funcId);
            } else {
                Runnable playRunnable = () -> playContent(content, funcId);
                // Blocked content asks first and may lead to the VIP center instead of playing.
                if (content.blockPlay()) {
                    ((PlayerPanel) getActivity()).requireVip(getViewLifecycleOwner(), playRunnable, () -> openVipFromBlocked(content));
                } else {
                    playRunnable.run();
                }
            }
        }
    }

    @Override
    public void onMenuClick(TopMenu menu, String funcId) {
        ContentActions.openMenu(this, menu, funcId);
    }

    @Override
    public void onVoiceSelected(VoiceContent voiceContent, boolean feedsAd, String funcId) {
        ContentActions.openVoiceOptions(this, voiceContent, feedsAd, funcId);
    }

    @Override
    public void onArticleClick(ArticleContent xinli) {
        ContentActions.openArticle(this, xinli);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent voiceContent, boolean feedsAd, String funcId) {
        ContentActions.openVoiceAtWithOptions(this, position, voiceContent, feedsAd, funcId);
    }

    @Override
    public void onVipAdShow(VipAdBean vipAd, boolean feedsAd, String funcId) {
        ContentActions.showVipAd(this, vipAd, feedsAd, funcId);
    }

    /**
     * Starts playback through playAlbumContent with a null second argument, then passes its
     * boolean result and the item to the activity, which must be a PlayerPanel.
     */
    private void playContent(ContentBean content, String funcId) {
        boolean play = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, funcId);
        PlayerPanel mainActivity = (PlayerPanel) getActivity();
        mainActivity.setVoiceContent(content.voiceContent, play);
    }

    /**
     * Fallback given to requireVip for blocked content; opens the VIP center with this content's
     * id.
     */
    private void openVipFromBlocked(ContentBean content) {
        VipCenterActivity.startWithId(getContext(), true, content.getId());
    }

    /**
     * Returns 0 if called before the fragment's onCreate has filled in the count.
     */
    public static int getColumnCount(ReportDetailFragment fragment) {
        return fragment.columnCount;
    }
}
