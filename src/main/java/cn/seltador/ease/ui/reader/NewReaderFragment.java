/*
 * Fills a reader page from its arguments and from MasterViewModel. The model is scoped to the host
 * activity, so it outlives this view. The name argument shows at once, and the model's master
 * later fills in name, introduction and avatar while its media list feeds the adapter. A master
 * passed in the arguments is given to the model directly; otherwise the model is asked to load one
 * by the masterId argument. Clicks are routed like the other content lists: quick-easy and album
 * items navigate, voices play, and items that block play pass a login gate first.
 */
package cn.seltador.ease.ui.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.quickeasy.QuickEasyFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import app.master.MasterViewModel;
import app.player.PlayerPanel;
import app.ui.content.ContentAdapter;
import app.ui.content.ContentClickListener;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;

/**
 * A reader's page: avatar, name and introduction of the master in the arguments ("master", or
 * "masterId" and "name"), and the voices the server lists for them.
 */
public class NewReaderFragment extends BaseFragment implements ContentClickListener {

    public MasterViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity scope means other fragments of the same host that ask for MasterViewModel
        // get this same instance.
        viewModel = new ViewModelProvider(getActivity()).get(MasterViewModel.class);
        View root = inflater.inflate(R.layout.fragment_reader, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        ImageView avatar = root.findViewById(R.id.avatar);
        TextView name = root.findViewById(R.id.name);
        TextView introduction = root.findViewById(R.id.introduction);
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Master master = (Master) args.getSerializable("master");
        // Shown right away so the header is not blank while the master loads; the master's name
        // replaces it later.
        name.setText(args.getString("name"));
        ContentAdapter adapter = new ContentAdapter(null, this);
        // The source is the platform tag followed by the master id; with no masterId argument it
        // ends in 0.
        adapter.setSource(DeviceInfo.platformTag(this, getContext()) + args.getLong("masterId"));
        list.setAdapter(adapter);

        // A null master leaves the header as it was set from the arguments.
        viewModel.getMasterLive().observe(getViewLifecycleOwner(), m -> {
            if (m == null) {
                return;
            }
            name.setText(m.name);
            // The description is used only when the introduction is null; an empty introduction is
            // still shown as is.
            introduction.setText(m.introduction != null ? m.introduction : m.description);
            Glide.with(this).load(m.avatar).into(avatar);
        });
        viewModel.getMediaList().observe(getViewLifecycleOwner(), adapter::setItems);
        // A master from the arguments is handed over as it is; without one, only the id is known,
        // so the model has to fetch the master.
        if (master != null) {
            viewModel.setMaster(master);
        } else {
            viewModel.loadMasterIfAbsent(args.getLong("masterId"));
        }
        return root;
    }

    @Override
    public void onContentClick(ContentBean content, boolean play, String source) {
        // The routing is the same as in the tips list, but quick-easy and album items go to their
        // reader-side destinations.
        if (content.isQuickEasy()) {
            QuickEasyFragment.navigateToReader(this, content, source);
        } else if (content.isAlbum()) {
            AlbumFragment.navigateToNewReader(this, content);
        } else if (content.voiceContent != null) {
            Runnable action = () -> {
                boolean played = MusicServiceUtils2.playAlbumContent(content.voiceContent, null, source);
                ((PlayerPanel) getActivity()).setVoiceContent(content.voiceContent, played);
            };
            // Blocked items run the play action through the panel's login check, with a callback
            // that opens the VIP center for this content id.
            if (content.blockPlay()) {
                ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), action,
                        () -> VipCenterActivity.startWithId(getContext(), true, content.getId()));
            } else {
                action.run();
            }
        }
    }
}
