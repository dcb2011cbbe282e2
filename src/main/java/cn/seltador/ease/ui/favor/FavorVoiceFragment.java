/*
 * Shows the user's favorite voices and plays one when it is tapped. Lists from
 * favorViewModel.voices go straight into a VoiceListAdapter, and an empty layout shows whenever
 * the list is null or empty. The adapter is wrapped by b.c, which gets footer layouts and a
 * callback that requests further pages of 20 from VoiceContentRepository. Successful add or remove
 * results on the FavorViewModel refresh the list. Tapping a locked voice as a non-VIP user opens
 * the VIP sheet instead of playing it.
 */
package cn.seltador.ease.ui.favor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.vip.VipSheetFragment;

import d.i.a.a.b;
import com.socks.library.KLog;

import java.util.List;

import o.p.z;

import app.base.core.data.remote.VoiceContentRepository;
import app.base.core.ui.favor.FavorVoiceViewModel;
import app.base.core.ui.favor.VoiceLoadError;
import app.base.core.ui.favor.VoiceLoadSuccess;
import app.base.core.ui.favor.VoiceLoadTransform;
import app.base.core.ui.adapter.BaseListAdapter;
import app.base.core.ui.adapter.VoiceClickListener;
import app.base.core.ui.adapter.VoiceListAdapter;
import app.base.core.ui.adapter.HeaderFooterAdapter;
import app.base.core.ui.shared.FavorViewModel;
import app.base.core.util.ContentPlayer;

public class FavorVoiceFragment extends BaseFragment implements VoiceClickListener {

    /**
     * A value of 1 or less gives a single-column linear list, and a larger value gives a grid with
     * that many columns. 0 counts as not yet set.
     */
    public int spanCount;
    public FavorViewModel voiceViewModel;
    public FavorVoiceViewModel favorViewModel;
    public b loadMoreWrapper;

    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
        // W() is only consulted while spanCount is still 0, so a value assigned before this call
        // is kept.
        if (spanCount == 0) {
            spanCount = o.t.u.b.W();
        }
    }

    @Override
    public View j0(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // This field holds a FavorViewModel and favorViewModel holds a FavorVoiceViewModel, so the
        // names are crossed. The two are also obtained with different z arguments: m() here and
        // this on the next line.
        voiceViewModel = new z(m()).a(FavorViewModel.class);
        favorViewModel = new z(this).a(FavorVoiceViewModel.class);

        View view = inflater.inflate(R.layout.favor_voice_fragment, container, false);
        View emptyLayout = view.findViewById(R.id.empty_layout);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setItemAnimator(new o.u.b.c());

        Context context = view.getContext();
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            // The lookup calls recyclerView.getAdapter() on each call rather than capturing
            // voiceListAdapter, so it checks whichever adapter is attached at layout time. With
            // spanCount 3, a type-1 item returns 3 and fills a row, while other items return 1 and
            // share a row three at a time.
            layoutManager.M = new GridLayoutManager.c() {
                @Override
                public int c(int position) {
                    RecyclerView.e adapter = recyclerView.getAdapter();
                    // items of view type 1 span the whole row
                    if (adapter instanceof HeaderFooterAdapter
                            && adapter.i(position) == 1) {
                        return spanCount;
                    }
                    return 1;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
        }
        // The adapter starts with whatever voices holds right now. Later values reach it only
        // through the observer below.
        VoiceListAdapter voiceListAdapter = new VoiceListAdapter(
                favorViewModel.voices.d(),
                this
        );
        BaseListAdapter base = voiceListAdapter;
        recyclerView.setAdapter(voiceListAdapter);

        // Each emission replaces the adapter's whole data set, and the empty layout's visibility
        // is recomputed from the same list every time.
        favorViewModel.voices.e(
                T(), voices -> {
                    List list = (List) voices;
                    base.setData(list);
                    boolean isEmpty = list == null || list.isEmpty();
                    emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
        );

        // The repository request in the callback below is the only paging path here, and it sends
        // a fixed page size of 20.
        b loadMoreAdapter = b.c(voiceListAdapter);
        d.i.a.a.a config = loadMoreAdapter.a;
        config.e = R.layout.custom_footer;
        config.g = R.layout.custom_no_more;
        config.i = R.layout.custom_no_more;
        config.q = true;
        config.o_3 = true;
        config.k = new d.i.a.a.a.l_2() {
            @Override
            public void a(d.i.a.a.a.g layout) {
                KLog.d("load more");
                FavorVoiceViewModel viewModel = favorViewModel;
                // The page test, the loadMoreResult test and the request decision all run while
                // holding the view model's monitor. Nothing is requested while page is 1. If
                // loadMoreResult already holds a value, a no_more error is posted instead of a
                // request.
                synchronized (viewModel) {
                    if (viewModel.page != 1) {
                        if (viewModel.loadMoreResult.d() != null) {
                            viewModel.loadMoreResult.k(new Result.Error(R.string.no_more));
                        } else {
                            VoiceContentRepository.getInstance(1).getFavorVoices(viewModel.page, 20)
                                    .c(new VoiceLoadTransform(viewModel))
                                    .g(new VoiceLoadSuccess(viewModel), new VoiceLoadError(viewModel));
                        }
                    }
                }
            }
        };
        // The field is kept so the loadMoreResult observer below can reach the same object.
        loadMoreWrapper = loadMoreAdapter;
        loadMoreAdapter.a(recyclerView);

        // Any non-null event calls b(true) on the wrapper, whether it is a success or an error.
        // Null values are ignored.
        favorViewModel.loadMoreResult.e(
                T(), event -> {
                    if (event != null) {
                        loadMoreWrapper.b(true);
                    }
                }
        );

        // Only successful favorite changes reload the list. A failed add or remove leaves the
        // shown list as it is.
        voiceViewModel.favorAddResult.e(T(), result -> {
            if (((Result) result).isSuccess()) {
                favorViewModel.refresh();
            }
        });
        voiceViewModel.favorRemoveResult.e(T(), result -> {
            if (((Result) result).isSuccess()) {
                favorViewModel.refresh();
            }
        });

        return view;
    }

    @Override
    public void onVoiceClick(VoiceContent voice, boolean isAuto, String position) {
        // The VIP check comes before playback, so a locked voice never reaches ContentPlayer for a
        // non-VIP user.
        if (voice.showLock() && !((MainActivity) m()).isVip) {
            KLog.h("click vip voice");
            VipSheetFragment.showSheet(L());
            return;
        }
        ContentPlayer.play(voice, voice.albumId, null);
        ((MainActivity) m()).showPlayer();
    }

    /**
     * Ad and content taps are accepted from the listener interface but do nothing in this screen.
     */
    @Override
    public void onAdClick(AdBean ad, boolean isAuto, String position) {
    }

    @Override
    public void onContentClick(ContentBean content, boolean isAuto, String position) {
    }

}
