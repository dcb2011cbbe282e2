/*
 * Builds the tips screen for one quick-easy exercise. It works out the exercise id from the
 * arguments, fills in the header, and connects a list adapter to the recommendations, VIP ad and
 * load state of TipsViewModel. Setting the id is left for last, so loading starts only once all of
 * this is in place. Item clicks are routed by kind: quick-easy and album items navigate onward,
 * and single voices play and are shown in the host's player panel, with a login gate first for
 * items that block play.
 */
package cn.seltador.ease.ui.quickeasy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.MyLoadingLayout;

import app.player.PlayerPanel;
import app.ui.content.ContentClickListener;
import app.ui.content.SimpleContentAdapter;
import app.ui.tips.TipsViewModel;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;

/**
 * Tips after a quick-easy exercise: the recommendations and the VIP offer the server gives for
 * that exercise ("quickEasyId", or the quick-easy item in "column-node"). Items open from here as
 * from any content list.
 */
public class TipsFragment extends BaseFragment implements ContentClickListener {

    public TipsViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(TipsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_tips, container, false);
        // When there are no arguments an empty bundle is used, so every lookup below gets its
        // default: null for the objects, 0 for the id and false for the completion flag.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        VoiceContent voice = (VoiceContent) args.getSerializable("voice");
        ContentBean node = (ContentBean) args.getSerializable("column-node");
        long quickEasyId = args.getLong("quickEasyId", 0L);
        // An explicit id wins, and the node is read only when that id is 0. For example, with no
        // extra and a node whose quickEasyResp.id is 7, the id becomes 7; with neither, 0 stays
        // and is still passed to the model.
        if (quickEasyId == 0L && node != null && node.quickEasyResp != null) {
            quickEasyId = node.quickEasyResp.id;
        }

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        TextView title = root.findViewById(R.id.title);
        // The voice's title comes first, then the "title" argument; a null or empty result shows
        // an empty header.
        String text = voice != null ? voice.getTitle() : args.getString("title");
        title.setText(TextUtils.isEmpty(text) ? "" : text);
        root.findViewById(R.id.completed).setVisibility(args.getBoolean("playCompleted") ? View.VISIBLE : View.GONE);

        MyLoadingLayout loadingLayout = root.findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadListener(v -> viewModel.reload());
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        SimpleContentAdapter adapter = new SimpleContentAdapter(null, this);
        // The adapter's source is the platform tag with the exercise id appended, for example the
        // tag followed by 7.
        adapter.setSource(DeviceInfo.platformTag(this, getContext()) + quickEasyId);
        list.setAdapter(adapter);

        viewModel.getRecommendedMedias().observe(getViewLifecycleOwner(), adapter::setItems);
        viewModel.getAdvertisement().observe(getViewLifecycleOwner(), adapter::onVipAd);
        // Success ends the loading state. Failure shows the error text, and from there the reload
        // listener above asks the model to load again.
        viewModel.loadResult.observe(getViewLifecycleOwner(), result -> {
            if (result.isSuccess()) {
                loadingLayout.setLoading(false);
            } else {
                loadingLayout.showMessageResource(result.getErrResString());
            }
        });
        viewModel.setContentId(quickEasyId);
        return root;
    }

    @Override
    public void onContentClick(ContentBean content, boolean play, String source) {
        // Checks run in this order: quick-easy, album, then plain voice. An item that is none of
        // these does nothing.
        if (content.isQuickEasy()) {
            QuickEasyFragment.navigateToTips(this, content, source);
        } else if (content.isAlbum()) {
            AlbumFragment.navigateToTips(this, content, source);
        } else if (content.voiceContent != null) {
            // Playing and updating the panel are wrapped in one action, so the same steps run
            // either at once or after the login gate.
            Runnable action = () -> {
                boolean played = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, source);
                ((PlayerPanel) getActivity()).setVoiceContent(content.voiceContent, played);
            };
            // Blocked items go through the panel's login check, which gets the play action and a
            // second callback that opens the VIP center for this item's id.
            if (content.blockPlay()) {
                ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), action,
                        () -> VipCenterActivity.startWithId(getContext(), true, content.getId()));
            } else {
                action.run();
            }
        }
    }

    @Override
    public void onVipAdClick(VipAdBean vipAdBean, boolean playFirst, String title) {
        VipCenterActivity.startFrom(getContext(), true, "tips");
    }

    @Override
    public void onVipAdShow(VipAdBean vipAdBean, boolean playFirst, String title) {
        // Merely showing the ad opens the VIP center, exactly as a tap does and with the same
        // "tips" source.
        VipCenterActivity.startFrom(getContext(), true, "tips");
    }
}
