/*
 * Lists downloaded voices; each item pairs a download record with its VoiceContent. In selectable
 * mode each row shows a checkbox, and its checked state and background colour come from matching
 * the download id against selectedIds; the full VoiceHolder.bindVoice step is then skipped.
 * Otherwise bindVoice runs after the row's own binding. A row tap first reports the download id to
 * OnItemClickListener, then the voice and source title to onVoiceSelected. setItems and
 * setSelectedIds each redraw every row.
 */
package app.ui.content;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.DownloadAndVoice;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载音频列表Adapter
 */
public class DownloadVoiceAdapter extends RecyclerView.Adapter<DownloadVoiceAdapter.VoiceViewHolder> implements FeedListener<List<DownloadAndVoice>> {
    /**
     * The constructor turns null into an empty list, but setItems stores null as given, hence the
     * null guard in getItemCount.
     */
    public List<DownloadAndVoice> items;
    public final ContentClickListener listener;
    public String title;//入口来源的title
    public final BaseRequestOptions<?> requestOptions;
    /**
     * Holds download ids, not voice ids; null or empty means no row is selected.
     */
    public List<Integer> selectedIds;
    /**
     * Read when each holder is created, which sets checkbox visibility, and again at every bind.
     */
    public boolean selectable;
    public MusicPlaybackTrack playbackTrack;
    public OnItemClickListener itemClickListener;

    /**
     * Uses no per-item download click callback.
     */
    public DownloadVoiceAdapter(List<DownloadAndVoice> items, ContentClickListener listener, boolean selectable) {
        this(items, listener, selectable, null);
    }

    public DownloadVoiceAdapter(List<DownloadAndVoice> items, ContentClickListener listener, boolean selectable, OnItemClickListener itemClickListener) {
        if(items == null){
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }
        this.listener = listener;
        this.itemClickListener = itemClickListener;
        int cornerRadius = App.getInstance().getResources().getDimensionPixelSize(R.dimen.album_corner_radius);
        this.selectable = selectable;
        requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius));
    }

    @Override
    public void setSource(String title) {
        this.title = title;
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_list_item, parent, false);
        return new VoiceViewHolder(view);
    }

    public static String getSourceTitle(DownloadVoiceAdapter adapter) {
        return adapter.title;
    }

    /**
     * An inner class, so its constructor can read the adapter's selectable flag; the title,
     * subtitle, duration, bar and cover views come from VoiceHolder.
     */
    public class VoiceViewHolder extends VoiceListAdapter.VoiceHolder {
        public VoiceContent voiceContent;
        public final CheckBox checkBox;
        public final ViewGroup checkBoxContainer;

        public VoiceViewHolder(View view) {
            super(view);
            titleView.setVisibility(View.VISIBLE);
            checkBox = view.findViewById(cn.seltador.ease.R.id.checkbox);
            // The checkbox is made non-clickable so taps fall through to the row's handler; its
            // state changes only through binding.
            if(selectable){
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(false);
            }
            checkBoxContainer = view.findViewById(R.id.checkbox_container);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }

    /**
     * For example, with selectedIds [5, 9] a row whose download id is 9 returns true. The int is
     * boxed, so contains compares by equals.
     */
    public boolean isSelected(int position){
        if (selectedIds == null || selectedIds.isEmpty()) {
            return false;
        }
        int contentId = items.get(position).download.id;
        return selectedIds.contains(contentId);
    }

    @Override
    public void onBindViewHolder(final VoiceViewHolder holder, final int position) {
        // Both the checked state and the background are reset on every bind, so a recycled row
        // does not keep another row's selection.
        if (selectable) {
            boolean selected = isSelected(position);
            holder.checkBox.setChecked(selected);
            holder.checkBoxContainer.setBackgroundColor(holder.checkBoxContainer.getResources()
                    .getColor(selected ? R.color.download_row_selected : R.color.download_row_normal));
        }
        holder.voiceContent = items.get(position).voiceContent;
        holder.titleView.setText(holder.voiceContent.getTitle());
        String subTitle = holder.voiceContent.subTitle;
        holder.subtitleView.setText(holder.voiceContent.subTitle);
        // Hidden entirely when the subtitle is null or empty.
        holder.subtitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the duration's space in the layout, so the row width stays stable.
        holder.durationView.setVisibility(View.INVISIBLE);
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, holder.voiceContent.getCoverColors());
        holder.barView.setBackgroundColor(holder.voiceContent.getBarColor());
        Glide.with(holder.root).load(holder.voiceContent.getCover())
                .placeholder(backgroundDrawable)
                .transition(MyAppGlideModule.transition())
                .apply(requestOptions)
                .into(holder.coverView);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The download id is reported before the voice callback; either listener may be
                // null.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position).download.id);
                }

                if (listener != null) {
                    listener.onVoiceSelected(holder.voiceContent, false, getSourceTitle(DownloadVoiceAdapter.this));
                }

            }
        });


        // In selectable mode the row keeps only the binding done above.
        if (selectable) {
            return;
        }
        holder.bindVoice(holder.voiceContent, backgroundDrawable, title, listener);
    }

    @Override
    public void onViewRecycled(VoiceViewHolder holder) {
        // Cancels the pending cover request so a late load cannot fill a reused row.
        Glide.with(holder.root).clear(holder.coverView);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void setItems(List<DownloadAndVoice> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference and each row's selection is re-read when it next binds.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped row's download id, the same id space as selectedIds.
     */
    public interface OnItemClickListener {
        void onItemClick(int downloadId);
    }

    @Override
    public void onFlagChanged(Boolean flag) {
        FeedListeners.dispatchToggle(this, flag);
    }

    @Override
    public void onVipAd(VipAdBean bean) {

    }

    @Override
    public void onAd(AdBean bean) {

    }

    @Override
    public void onPlaybackTrack(MusicPlaybackTrack musicPlaybackTrack) {
        // Redraws every row only when the incoming track differs from the stored one.
        if (playbackTrack == null || !playbackTrack.equals(musicPlaybackTrack)) {
            this.playbackTrack = musicPlaybackTrack;
            notifyDataSetChanged();
        }
    }
}
