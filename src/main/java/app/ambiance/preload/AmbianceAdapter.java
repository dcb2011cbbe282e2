/*
 * Shows a list of Ambiance items in a RecyclerView, marking the one whose id equals selectedId,
 * setting badges from RestrictManager flags and reporting clicks by item id to the listener.
 * setItems and setSelectedId both redraw every row and then rescan for selectedPosition, and
 * binding also updates that position. Images load through Glide with an ImageLoadListener that
 * retries a failed load once. onViewRecycled clears the pending request.
 */
package app.ambiance.preload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.Ambiance;

import cn.seltador.ease.R;

import app.state.RestrictManager;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

public class AmbianceAdapter extends RecyclerView.Adapter<AmbianceAdapter.AmbianceViewHolder> {

    public interface OnAmbianceClickListener {
        void onAmbianceClick(int id);
    }

    public static class AmbianceViewHolder extends RecyclerView.ViewHolder {

        public final View root, selectedMark, nightModeBadge;
        public final TextView title;
        public final ImageView imageView;
        public Ambiance ambiance;
        public final View vipBadge;
        public final ImageView rewardBadge;

        public AmbianceViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.title = itemView.findViewById(R.id.title);
            this.imageView = itemView.findViewById(R.id.image_view);
            this.selectedMark = itemView.findViewById(R.id.selected_mark);
            this.rewardBadge = itemView.findViewById(R.id.reward_badge);
            this.vipBadge = itemView.findViewById(R.id.vip_badge);
            this.nightModeBadge = itemView.findViewById(R.id.night_mode_badge);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }

    /**
     * setItems replaces this list by reference; getItemCount reports 0 for null.
     */
    public List<Ambiance> items = new ArrayList<>();
    public int selectedId;
    /**
     * Keeps its last value, starting at 0, whenever no item's id matches selectedId.
     */
    public int selectedPosition = 0;
    public OnAmbianceClickListener listener;

    public void setItems(List<Ambiance> items) {
        this.items = items;
        notifyDataSetChanged();
        // The rescan runs against the new list so getSelectedPosition matches it; if the id is
        // absent, the previous position stays.
        updateSelectedPosition();
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
        updateSelectedPosition();
    }

    /**
     * Linear scan that stops at the first match, e.g. ids [5, 9, 9] with selectedId 9 give
     * position 1; no match leaves the field unchanged.
     */
    public final void updateSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == selectedId) {
                this.selectedPosition = i;
                break;
            }
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public AmbianceAdapter(OnAmbianceClickListener listener) {
        super();

        this.listener = listener;
    }

    @NonNull
    @Override
    public AmbianceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ambiance_choice, parent, false);
        return new AmbianceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AmbianceViewHolder holder, int position) {
        Ambiance ambiance = items.get(position);
        holder.ambiance = ambiance;

        // Binding the selected row also records its position, so selectedPosition follows the row
        // even without a rescan.
        if (ambiance.id == selectedId) {
            selectedPosition = position;
        }

        holder.title.setText(ambiance.getSceneTitle());

        // night mode badge
        Optional.ofNullable(
            holder.nightModeBadge)
                .ifPresent(view -> view.setVisibility(
                    RestrictManager.getInstance().isSceneNested() && holder.ambiance.hasNighMode() ?
                        View.VISIBLE :
                        View.GONE));

        // On failure the listener posts a ReloadImageTask, which loads the holder's image again
        // without a listener, so each bind gets at most one retry.
        com.bumptech.glide.Glide.with(holder.imageView)
            .load(holder.ambiance.image)
            .addListener(new ImageLoadListener(this, holder))
            .into(holder.imageView);

        holder.selectedMark.setVisibility(holder.ambiance.id == selectedId ? View.VISIBLE : View.INVISIBLE);
        holder.title.setSelected(holder.ambiance.id == selectedId);

        // The click handler reads holder.ambiance when clicked, so it reports the item bound at
        // that moment; the id is narrowed to int.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAmbianceClick((int) holder.ambiance.id);
                }
            }
        });

        // With voice allowed, reward and VIP each get their own badge. Otherwise only rewardBadge
        // is used: its icon is the reward icon if isReward, else the VIP icon, and vipBadge
        // visibility is left as it was.
        if (RestrictManager.getInstance().isVoiceAllowed()) {
            holder.rewardBadge.setVisibility(holder.ambiance.isReward() ? View.VISIBLE : View.GONE);
            holder.vipBadge.setVisibility(holder.ambiance.isVip() ? View.VISIBLE : View.GONE);
        } else {
            boolean anyFlag = holder.ambiance.isReward() || holder.ambiance.isVip();
            holder.rewardBadge.setVisibility(anyFlag ? View.VISIBLE : View.GONE);
            holder.rewardBadge.setImageResource(holder.ambiance.isReward() ? R.mipmap.ic_scene_reward : R.mipmap.ic_scene_vip);
        }
    }

    @Override
    public void onViewRecycled(@NonNull AmbianceViewHolder holder) {
        // Clearing the request keeps a late image from the previous item landing in a reused
        // holder.
        com.bumptech.glide.Glide.with(holder.root).clear(holder.imageView);

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


}
