/*
 * Lets the user select completed downloads, one at a time or all at once, and delete the
 * selection. DownloadManager2's downloads LiveData is filtered to complete entries and handed to
 * both the adapter and DownloadSelectionViewModel. The view model's selected-ids LiveData drives
 * the adapter's checked state, the count text and the delete button. The screen closes itself when
 * no completed downloads remain, or when the selected-count LiveData receives a non-null value.
 * The ContentClickListener callbacks only forward to ContentActions with this activity as the
 * context.
 */
package cn.seltador.ease.ui.download;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.DownloadAndVoice;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.state.DownloadManager2;
import app.ui.download.DownloadSelectionViewModel;
import app.ui.content.FeedListener;
import app.ui.content.ContentListAdapter;
import app.ui.content.DownloadVoiceAdapter;
import app.ui.content.ContentActions;
import app.ui.content.ContentClickListener;
import app.util.DensityUtils;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;

public class DownloadEditActivity extends BaseActivity implements ContentClickListener,
        DownloadVoiceAdapter.OnItemClickListener {

    /**
     * This is the grid column count. 0 means unset, and onCreate then fills it from DensityUtils.
     * A value of 1 or less gives a single-column linear list.
     */
    public int spanCount;
    public CheckedTextView selectAllCheckBox;
    public DownloadSelectionViewModel viewModel;

    @Override
    public void onVoiceClick(VoiceContent root, String block) {
        ContentActions.playVoice(this, root, block);
    }

    @Override
    public void onVoiceViewClick(View v, VoiceContent data) {
        ContentActions.openVoiceView(this, v, data);
    }

    @Override
    public void onVoiceDetailClick(VoiceContent data, String block) {
        ContentActions.openVoice(this, data, block);
    }

    @Override
    public void onNodeClick(NodeBean data) {
        ContentActions.openNode(this, data);
    }

    @Override
    public void onVipAdClick(VipAdBean data, boolean selectable, String block) {
        ContentActions.openVipAd(this, data, selectable, block);
    }

    @Override
    public void onAdClick(AdBean data, boolean selectable, String block) {
        ContentActions.openAd(this, data, selectable, block);
    }

    @Override
    public void onContentClick(ContentBean data, boolean selectable, String block) {
        ContentActions.openContent(this, data, selectable, block);
    }

    @Override
    public void onVipAdShow(VipAdBean data, boolean selectable, String block) {
        ContentActions.showVipAd(this, data, selectable, block);
    }

    @Override
    public void onArticleClick(ArticleContent data) {
        ContentActions.openArticle(this, data);
    }

    @Override
    public void onVoiceSelected(VoiceContent data, boolean selectable, String block) {
        ContentActions.openVoiceItem(this, data, selectable, block);
    }

    @Override
    public void onMenuClick(TopMenu data, String block) {
        ContentActions.openTopMenu(this, data, block);
    }

    @Override
    public void onVoiceAtPosition(int position, VoiceContent data, boolean selectable, String block) {
        ContentActions.openVoiceInList(this, position, data, selectable, block);
    }

    @Override
    public void onVoiceAtIndex(int position, VoiceContent data) {
        ContentActions.openVoiceAt(this, position, data);
    }

    /**
     * Toggling any single item clears the select-all check, even when that toggle completes the
     * selection.
     */
    @Override
    public void onItemClick(int position) {
        viewModel.toggleSelect(position);
        selectAllCheckBox.setChecked(false);
    }

    private TextView countView;
    private TextView deleteView;

    /**
     * Fading on exit matches the fade applied on entry in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(DownloadSelectionViewModel.class);

        // Applies the fade enter transition for this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        toolbar.setNavigationIcon(R.mipmap.ic_close);

        if (spanCount == 0) {
            spanCount = DensityUtils.getColumnCount();
        }

        selectAllCheckBox = findViewById(R.id.select_all);
        countView = findViewById(R.id.count);
        deleteView = findViewById(R.id.delete);

        bindForDownload(viewModel);
    }


    /**
     * The count is reset to null first. The observer in bindForDownload closes the screen only on
     * a non-null value, so only a value set after this point can close it.
     */
    public void onDelete(View v) {
        viewModel.getSelectedCount().setValue(null);
        viewModel.deleteSelected();
    }


    /**
     * The view is the select-all CheckedTextView. The view model receives the opposite of the
     * current check before the mark is toggled to match. For example, an unchecked box calls
     * selectAll(true) and then becomes checked.
     */
    public void onSelectAll(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        viewModel.selectAll(!checkedTextView.isChecked());
        checkedTextView.toggle();
    }


    private void bindForDownload(DownloadSelectionViewModel viewModel) {
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 0 is replaced in onCreate before this runs, so only an explicit 1 or
        // less reaches the linear branch.
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            // When the adapter is a ContentListAdapter, view types 1, 2 and 5 take the full row,
            // for example all 3 columns when spanCount is 3. Any other type, or any other adapter,
            // takes one column.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof ContentListAdapter) {
                        int type = adapter.getItemViewType(position);
                        if (type == 5) {
                            return spanCount;
                        }
                        if (type == 1) {
                            return spanCount;
                        }
                        if (type == 2) {
                            return spanCount;
                        }
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
        }
        // The adapter starts with null items. Its content arrives only from the downloads observer
        // below.
        DownloadVoiceAdapter adapter = new DownloadVoiceAdapter(null, this,
                true, this);
        recyclerView.setAdapter(adapter);


        // Only entries whose download is complete are kept. The same filtered list goes to the
        // adapter, through its FeedListener interface, and to the view model, so both hold the
        // same list that toggleSelect and selectAll act on.
        DownloadManager2.getInstance().observeDownloads().observe(this, new Observer<List<DownloadAndVoice>>() {
            @Override
            public void onChanged(List<DownloadAndVoice> downloadAndVoices) {
                if (downloadAndVoices != null) {
                    downloadAndVoices =
                            downloadAndVoices.stream()
                                    .filter(DownloadAndVoice::isDownloadComplete)
                                    .collect(Collectors.toList());
                    com.socks.library.KLog.debug("getDownloadedVoice: " + downloadAndVoices.size());
                    FeedListener listener = adapter;
                    listener.setItems(downloadAndVoices);
                    viewModel.setDownloads(downloadAndVoices);
                }
                com.socks.library.KLog.debug("getDownloadedVoice: " + downloadAndVoices);
                // A null emission counts as empty as well, so the screen closes in either case.
                boolean isEmpty = downloadAndVoices == null || downloadAndVoices.size() == 0;
                if (isEmpty) {
                    // 删除没有任何下载项，则关闭此页面
                    finish();
                }
            }
        });
        viewModel.getSelectedIds().observe(this, new Observer<ArrayList<Integer>>() {
            @Override
            public void onChanged(ArrayList<Integer> integers) {
                adapter.setSelectedIds(integers);

                // A null selection counts as 0, which shows the hint text and disables delete.
                // Otherwise the plural string is built with the count, for example selected_items
                // for 3 items.
                int count = integers != null ? integers.size() : 0;
                countView.setText(count == 0 ? getResources().getString(R.string.download_select_hint) : getResources().getQuantityString(R.plurals.selected_items, count, count));
                deleteView.setEnabled(count > 0);
            }
        });
        // LiveData hands its current value to a new observer at once. Clearing the value first
        // keeps a count left in the view model, which survives configuration changes, from closing
        // the new instance immediately.
        viewModel.getSelectedCount().setValue(null);
        viewModel.getSelectedCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // Any non-null count, including 0, closes the screen.
                if (count != null) {
                    finish();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_edit;
    }

}
