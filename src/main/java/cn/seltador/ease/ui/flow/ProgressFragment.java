/*
 * Shows a flow's content as a grid in a RecyclerView and routes content clicks by kind. The
 * FlowAdapter is fed from several LiveData sources tied to the view lifecycle: the current flow
 * and its progress from FlowManager, the active and fresh cards from CardManager, and unlocks from
 * UnlockManager. Clicks arrive through ContentClickListener and open text, course, quick-easy,
 * forecast or album screens, or start audio, which may first go through the host PlayerPanel's
 * login flow.
 */
package cn.seltador.ease.ui.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.CardBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.ui.action.ActionSheetFragment;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.consult.NewConsultToastFragment;
import cn.seltador.ease.ui.course.CourseActivity;
import cn.seltador.ease.ui.masterclass.MasterClassActivity;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import cn.seltador.ease.R;

import androidx.lifecycle.Observer;

import app.state.CardManager;
import app.state.FlowManager;
import app.state.UnlockManager;
import app.state.UpcomingContent;
import app.player.PlayerPanel;
import app.ui.content.ContentClickListener;
import app.ui.content.FlowAdapter;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

public class ProgressFragment extends Fragment implements ContentClickListener {
    /**
     * Grid column count; 0 means not yet chosen.
     */
    public int spanCount;

    public static ProgressFragment newInstance() {
        ProgressFragment fragment = new ProgressFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled from DensityUtils only while still 0, so a value set before onCreate is kept.
        if (spanCount == 0) {
            spanCount = DensityUtils.getColumnCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        FlowAdapter flowAdapter = new FlowAdapter(FlowManager.getInstance().getCurrentFlow().getValue(), this);
        // The source tag is computed once and shared by the adapter and the card updates.
        String source = DeviceInfo.platformTag(this, getContext());
        flowAdapter.setSource(source);
        recyclerView.setAdapter(flowAdapter);
        // spanCount is the full row width; getSpanSize returns either 1 or this value.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        // If the adapter is wrapped in a LoadMoreAdapter, it is unwrapped first so view types are read from
        // FlowAdapter. The position is passed through unchanged.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof com.github.nukc.LoadMoreWrapper.LoadMoreAdapter) {
                    adapter = ((com.github.nukc.LoadMoreWrapper.LoadMoreAdapter) adapter).getOriginalAdapter();
                }
                // Ad items take a single span, everything else fills the row
                if (adapter instanceof FlowAdapter) {
                    // View types 0 and 7 take one column each; with spanCount 2, two of them share
                    // a row, while any other type takes a whole row.
                    if (((FlowAdapter) adapter).getItemViewType(position) == 0 || ((FlowAdapter) adapter).getItemViewType(position) == 7) {
                        com.socks.library.KLog.debug("this is ad: " + position);
                        return 1;
                    }
                }
                return ProgressFragment.this.spanCount;
            }
        });


        recyclerView.setLayoutManager(gridLayoutManager);

        // One observer serves both card sources; null cards are ignored, and other cards refresh
        // their own item in the adapter.
        Observer<CardBean> cardBeanObserver = new Observer<CardBean>() {
            @Override
            public void onChanged(CardBean content) {
                if (content == null) {
                    return;
                }
                content.notifyItemChanged(source, flowAdapter);
            }
        };
        CardManager.getInstance().getActiveCard().observe(getViewLifecycleOwner(), cardBeanObserver);
        CardManager.getInstance().getFreshCard().observe(getViewLifecycleOwner(), cardBeanObserver);

        FlowManager.getInstance().getCurrentFlow().observe(getViewLifecycleOwner(), new Observer<Flow>() {
            @Override
            public void onChanged(Flow flow) {
                flowAdapter.setFlow(flow);
            }
        });

        FlowManager.getInstance().getProgress().observe(getViewLifecycleOwner(), new Observer<Flow.Progress>() {
            @Override
            public void onChanged(Flow.Progress progress) {
                flowAdapter.setProgress(progress);
            }
        });

        // Any unlock change redraws every item.
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), value -> {
            flowAdapter.notifyDataSetChanged();
        });
    }

    /**
     * The checks run in a fixed order and the first match returns, so content flagged as several
     * kinds is handled by the earliest check.
     */
    @Override
    public void onContentClick(ContentBean contentBean, boolean playNow, String source) {
        // 文章类型
        if (contentBean.isTxt()) {
            NewConsultToastFragment.showNewToast(getParentFragmentManager());
            return;
        }

        if (contentBean.isPreCourse()) {
            MasterClassActivity.start(getContext(), contentBean.courseResp);
            return;
        }

        if (contentBean.isCourse()) {
            CourseActivity.start(getContext(), contentBean.courseResp);
            return;
        }


        if (contentBean.isQuickEasy()) {
            // The cast requires getParentFragment() to return a FlowFragment, otherwise it throws
            // ClassCastException.
            QuickEasyFragment.navigateToFlow((FlowFragment) getParentFragment(), contentBean, source);
            return;
        }
        com.socks.library.KLog.i("click at content" + contentBean.isAlbum());
        // Upcoming content only shows its release hint as a short toast.
        if (contentBean.isForecast()) {
            String hint = UpcomingContent.getInstance().getReleaseHint(contentBean.getId());
            ToastUtils.makeToastWithText(getContext(), hint, Toast.LENGTH_SHORT).show();
            return;
        }


        if (contentBean.isAlbum()) {
            AlbumFragment.navigateToFlow((FlowFragment) getParentFragment(), contentBean);
            return;
        }


        // 音频内容
        if (!playNow && !contentBean.blockPlay() && MusicServiceUtils2.canPlayOther(contentBean.getId())) {
            CardManager.getInstance().updateCard(contentBean.getId(), source);
        } else {
            Runnable runnable = () -> playContent(contentBean, source);
            // Blocked content goes through the host's login flow, which requires the activity to
            // implement PlayerPanel; playback and the VIP screen are passed to it as its two
            // callbacks.
            if (contentBean.blockPlay()) {
                ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), runnable, () -> openVip(contentBean));
            } else {
                // Unblocked content plays right away.
                runnable.run();
            }
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String source) {
        // Queues the voice content in the music service rather than playing it at once.
        MusicServiceUtils2.enqueueContent(getContext(), voiceContent);
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String source) {
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    private void openVip(ContentBean contentBean) {
        // Opens the VIP center for this content's id.
        VipCenterActivity.startWithId(getContext(), true, contentBean.getId());
    }

    private void playContent(ContentBean contentBean, String source) {
        // The result of playAlbumContent tells the player panel whether playback started; the host
        // activity must implement PlayerPanel for the cast below.
        boolean isPlaying = MusicServiceUtils2.playAlbumContent(contentBean.voiceContent, null, source);
        ((PlayerPanel) getActivity()).setVoiceContent(contentBean.voiceContent, isPlaying);
    }
}
