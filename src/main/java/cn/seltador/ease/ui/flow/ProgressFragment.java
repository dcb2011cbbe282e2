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
import app.player.PlayerView2;
import app.ui.content.ContentClickListener;
import app.ui.content.FlowAdapter;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

import j.g.a.a.a;

/**
 * Progress page of a joined flow. It shows a grid of the flow's content and routes content clicks
 * by type.
 */
public class ProgressFragment extends Fragment implements ContentClickListener {
    public int spanCount;

    public static ProgressFragment newInstance() {
        ProgressFragment fragment = new ProgressFragment();
        return fragment;
    }

    @Override
    public void D1(Bundle savedInstanceState) {
        super.D1(savedInstanceState);
        // The span count is computed once. Zero means it has not been set yet.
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

        FlowAdapter flowAdapter = new FlowAdapter(FlowManager.getInstance().getCurrentFlow().d(), this);
        String source = DeviceInfo.platformTag(this, E0());
        flowAdapter.setSource(source);
        recyclerView.setAdapter(flowAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(E0(), spanCount);
        // If the adapter is wrapped in a, it is unwrapped first so view types are read from
        // FlowAdapter. The position is passed through unchanged.
        gridLayoutManager.g3(new GridLayoutManager.c() {
            @Override
            public int f(int position) {
                RecyclerView.h_2 adapter = recyclerView.getAdapter();
                if (adapter instanceof a) {
                    adapter = ((a) adapter).d0();
                }
                // Ad items take a single span, everything else fills the row
                if (adapter instanceof FlowAdapter) {
                    if (((FlowAdapter) adapter).q(position) == 0 || ((FlowAdapter) adapter).q(position) == 7) {
                        com.socks.library.KLog.debug("this is ad: " + position);
                        return 1;
                    }
                }
                return ProgressFragment.this.spanCount;
            }
        });


        recyclerView.setLayoutManager(gridLayoutManager);

        // One observer serves both the active and the fresh card. Null values are ignored.
        Observer<CardBean> cardBeanObserver = new Observer<CardBean>() {
            @Override
            public void a(CardBean content) {
                if (content == null) {
                    return;
                }
                content.notifyItemChanged(source, flowAdapter);
            }
        };
        CardManager.getInstance().getActiveCard().f(h1(), cardBeanObserver);
        CardManager.getInstance().getFreshCard().f(h1(), cardBeanObserver);

        FlowManager.getInstance().getCurrentFlow().f(h1(), new Observer<Flow>() {
            @Override
            public void a(Flow flow) {
                flowAdapter.setFlow(flow);
            }
        });

        FlowManager.getInstance().getProgress().f(h1(), new Observer<Flow.Progress>() {
            @Override
            public void a(Flow.Progress progress) {
                flowAdapter.setProgress(progress);
            }
        });

        // Any change in unlocks redraws every item, whatever the value.
        UnlockManager.getInstance().getUnlocks().f(h1(), value -> {
            flowAdapter.t();
        });
    }

    /**
     * Checks run in order and the first match returns. Text, courses, quick ease, forecasts and
     * albums never reach audio playback, and forecasts are checked before albums.
     */
    @Override
    public void onContentClick(ContentBean contentBean, boolean playNow, String source) {
        // 文章类型
        if (contentBean.isTxt()) {
            NewConsultToastFragment.showNewToast(T0());
            return;
        }

        if (contentBean.isPreCourse()) {
            MasterClassActivity.start(E0(), contentBean.courseResp);
            return;
        }

        if (contentBean.isCourse()) {
            CourseActivity.start(E0(), contentBean.courseResp);
            return;
        }


        if (contentBean.isQuickEasy()) {
            // The cast requires S0() to return a FlowFragment, otherwise it throws
            // ClassCastException.
            QuickEasyFragment.navigateToFlow((FlowFragment) S0(), contentBean, source);
            return;
        }
        com.socks.library.KLog.i("click at content" + contentBean.isAlbum());
        if (contentBean.isForecast()) {
            String hint = UpcomingContent.getInstance().getReleaseHint(contentBean.getId());
            ToastUtils.makeToastWithText(E0(), hint, Toast.LENGTH_SHORT).show();
            return;
        }


        if (contentBean.isAlbum()) {
            AlbumFragment.navigateToFlow((FlowFragment) S0(), contentBean);
            return;
        }


        // 音频内容
        if (!playNow && !contentBean.blockPlay() && MusicServiceUtils2.canPlayOther(contentBean.getId())) {
            CardManager.getInstance().updateCard(contentBean.getId(), source);
        } else {
            Runnable runnable = () -> playContent(contentBean, source);
            if (contentBean.blockPlay()) {
                ((PlayerView2) n0()).requireLogin(h1(), runnable, () -> openVip(contentBean));
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public void onVoiceDetailClick(VoiceContent voiceContent, String source) {
        MusicServiceUtils2.enqueueContent(E0(), voiceContent);
    }

    @Override
    public void onVoiceClick(VoiceContent voiceContent, String source) {
        ActionSheetFragment.show2(T0(), voiceContent);
    }

    private void openVip(ContentBean contentBean) {
        VipCenterActivity.startWithId(E0(), true, contentBean.getId());
    }

    private void playContent(ContentBean contentBean, String source) {
        // The returned flag is passed on, so the player view reflects whether playback actually
        // started.
        boolean isPlaying = MusicServiceUtils2.playAlbumContent(contentBean.voiceContent, null, source);
        ((PlayerView2) n0()).setVoiceContent(contentBean.voiceContent, isPlaying);
    }
}
