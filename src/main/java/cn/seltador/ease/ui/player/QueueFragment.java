/*
 * Bottom sheet showing the playback queue from MusicServiceUtils2 in a VoiceListAdapter2, with a
 * title holding the item count, a repeat label and a search button. A QueueUpdateListener,
 * registered in onViewCreated and unregistered in onDestroyView, reacts to local player
 * broadcasts. Depending on the action, it moves the selection, redraws rows, reloads the whole
 * queue or refreshes the repeat label. Any unlock change from UnlockManager redraws the rows. Most
 * content clicks go straight to ContentActions. onVoiceAtPosition removes an item from the queue,
 * and onVoiceAtIndex either opens the VIP center or calls setSpeedLevel.
 */
package cn.seltador.ease.ui.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.ui.search.picker.SearchPickerActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.RepeatLabel;

import cn.seltador.ease.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.state.UnlockManager;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.ui.content.VoiceListAdapter2;
import app.util.MusicServiceUtils2;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class QueueFragment extends BaseBottomSheetDialogFragment implements ContentClickListener {
    /**
     * Created in onCreateView and read by updateTitle, reloadQueue, the unlock observer and the
     * receiver, so all of them need the view to exist first.
     */
    public VoiceListAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BottomSheetDialogTheme);
    }

    public TextView titleView;
    public RepeatLabel repeatLabel;
    public View searchButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_queue, null);
        RecyclerView recyclerView = view.findViewById(cn.seltador.ease.R.id.options);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        VoiceContent[] queue = MusicServiceUtils2.getQueue();
        List<VoiceContent> items = null;
        if (queue != null) {
            // Arrays.asList is backed by the array it wraps, so cloning keeps the adapter's list
            // off the array that getQueue returned. A null queue passes null to the adapter.
            items = Arrays.asList(queue.clone());
        }

        adapter = new VoiceListAdapter2(items, this);
        recyclerView.setAdapter(adapter);
        // The highlighted row is set from MusicServiceUtils2.getQueueCount.
        adapter.setSelectedId(MusicServiceUtils2.getQueueCount());

        titleView = view.findViewById(R.id.title);
        repeatLabel = view.findViewById(cn.seltador.ease.R.id.repeat_label);
        // Shows the current play mode at creation; the repeat and shuffle broadcasts refresh it
        // later.
        repeatLabel.refreshPlayMode();

        searchButton = view.findViewById(cn.seltador.ease.R.id.search);
        searchButton.setOnClickListener(this::openSearch);

        // The unlock values themselves are not read; any change just redraws the rows.
        UnlockManager.getInstance().getUnlocks().observe(getViewLifecycleOwner(), unlocks -> onPlayStateChanged(unlocks));
        // Needs both adapter and titleView, so it runs after both are assigned.
        updateTitle();
        return view;
    }

    private void openSearch(View button) {
        SearchPickerActivity.start(getContext());
    }

    private void onPlayStateChanged(LongSparseArray unlocks) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Kept in a field so the same instance can be unregistered; it holds only a weak reference
     * back to this fragment.
     */
    public QueueUpdateListener updateReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Any exception from unregistering is swallowed so view teardown still completes.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One receiver is kept across view recreations. Registration in onViewCreated pairs with
        // unregistration in onDestroyView.
        if (updateReceiver == null) {
            updateReceiver = new QueueUpdateListener(this);
        }
        // Five actions are listened for, and each one is dispatched in
        // QueueUpdateListener.onReceive.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cn.seltador.ease.playstatechanged");
        filter.addAction("cn.seltador.ease.queuechanged");
        filter.addAction("cn.seltador.ease.metachanged");
        filter.addAction("cn.seltador.ease.repeatmodechanged");
        filter.addAction("cn.seltador.ease.shufflemodechanged");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
    }


    @Override
    public void onVoiceAtPosition(int position, VoiceContent item, boolean playNow, String from) {
        // Removal passes both the item id and its row position.
        MusicServiceUtils2.removeFromQueue(item.id, position);
    }

    @Override
    public void onVoiceAtIndex(int index, VoiceContent item) {
        // Items whose play is blocked open the VIP center with their id instead of calling
        // setSpeedLevel.
        if (item.blockPlay()) {
            VipCenterActivity.startWithId(getContext(), true, item.id);
        } else {
            MusicServiceUtils2.setSpeedLevel(index);
        }
    }

    @Override
    public void onVipAdClick(VipAdBean item, boolean playNow, String from) {
        ContentActions.openVipAd(this, item, playNow, from);
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent item) {
        ContentActions.openVoiceView(this, view, item);
    }

    @Override
    public void onAdClick(AdBean item, boolean playNow, String from) {
        ContentActions.openAd(this, item, playNow, from);
    }

    @Override
    public void onVoiceClick(VoiceContent item, String from) {
        ContentActions.playVoice(this, item, from);
    }

    @Override
    public void onArticleClick(ArticleContent item) {
        ContentActions.openArticle(this, item);
    }

    @Override
    public void onVoiceSelected(VoiceContent item, boolean playNow, String from) {
        ContentActions.openVoiceOptions(this, item, playNow, from);
    }

    @Override
    public void onMenuClick(TopMenu item, String from) {
        ContentActions.openMenu(this, item, from);
    }

    @Override
    public void onContentClick(ContentBean item, boolean playNow, String from) {
        ContentActions.openContent(this, item, playNow, from);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent item, String from) {
        ContentActions.openVoice(this, item, from);
    }

    @Override
    public void onVipAdShow(VipAdBean item, boolean playNow, String from) {
        ContentActions.showVipAd(this, item, playNow, from);
    }

    @Override
    public void onNodeClick(NodeBean node) {
        ContentActions.openNode(this, node);
    }

    public void updateTitle() {
        // If adapter.getItemCount() returns 7, the title reads 当前播放列表（7）.
        String title = String.format("当前播放列表（%d）", adapter.getItemCount());
        titleView.setText(title);
    }

    /**
     * Rebuilds the list from the service queue with the same clone-and-wrap step. An empty or null
     * queue selects -1, and the title is refreshed so the count matches the new list.
     */
    public void reloadQueue() {
        VoiceContent[] queue = MusicServiceUtils2.getQueue();
        List<VoiceContent> list = null;
        if (queue != null) {
            list = Arrays.asList(queue.clone());
        }
        adapter.setItems(list);
        if (list != null && !list.isEmpty()) {
            adapter.setSelectedId(MusicServiceUtils2.getQueueCount());
        } else {
            adapter.setSelectedId(-1);
        }
        updateTitle();
    }

    /**
     * Static accessor the receiver uses to reach the label.
     */
    public static RepeatLabel getRepeatLabel(QueueFragment queueFragment) {
        return queueFragment.repeatLabel;
    }

    /**
     * A static nested class holds no implicit reference to the fragment, so the weak reference is
     * its only link and the fragment can be collected while the receiver is registered.
     */
    public static final class QueueUpdateListener extends BroadcastReceiver {
        public final WeakReference<QueueFragment> fragmentRef;

        public QueueUpdateListener(QueueFragment fragment) {
            fragmentRef = new WeakReference<QueueFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final QueueFragment fragment = fragmentRef.get();
            // If the fragment has been collected, the message is logged and dropped.
            if (fragment == null) {
                com.socks.library.KLog.debug("received queue update message " + action + ", but fragment is released already");
                return;
            }

            // metachanged only moves the selection, playstatechanged redraws rows, queuechanged
            // reloads the list and title, and the repeat and shuffle actions refresh the label.
            if (action.equals("cn.seltador.ease.metachanged")) {
                fragment.adapter.setSelectedId(MusicServiceUtils2.getQueueCount());
            } else if (action.equals("cn.seltador.ease.playstatechanged")) {
                fragment.adapter.notifyDataSetChanged();
            } else if (action.equals("cn.seltador.ease.queuechanged")) {
                fragment.reloadQueue();
            } else if (action.equals("cn.seltador.ease.repeatmodechanged")
                    || action.equals("cn.seltador.ease.shufflemodechanged")) {
                QueueFragment.getRepeatLabel(fragment).refreshPlayMode();
            }
        }
    }
}
