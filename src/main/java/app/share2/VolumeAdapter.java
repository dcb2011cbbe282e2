/*
 * Shows a list of Volume items in a RecyclerView and reports taps through an optional listener. A
 * row shows an icon for each of the three system volumes the adapter recognises by name, and the
 * name text for any other volume. The adapter holds the selected volume and marks it through the
 * icon's selected state. setSelectedVolume and setVolumes both redraw every row.
 */
package app.share2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.storage.dao.Volume;

import cn.seltador.ease.R;

import java.util.List;

public class VolumeAdapter extends RecyclerView.Adapter<VolumeAdapter.VolumeHolder> {
    public List<Volume> volumes;

    @Nullable
    public OnVolumeSelectedListener listener;
    /**
     * Compared with each row's volume through Volume.isEqual while binding.
     */
    public Volume selectedVolume;

    public VolumeAdapter(List<Volume> volumes, @Nullable OnVolumeSelectedListener listener) {
        this.volumes = volumes;
        this.listener = listener;
    }

    @Override
    public VolumeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.volume_item, parent, false);
        return new VolumeHolder(view);
    }

    @Override
    public void onBindViewHolder(VolumeHolder holder, int position) {
        final VolumeHolder viewHolder = holder;
        // The holder keeps its bound volume, and the click listener reads it when the tap happens.
        // After the holder is rebound to another position, a tap reports the new volume.
        holder.volume = volumes.get(position);
        holder.title.setText(holder.volume.name);
        int resId = getVolumeIcon(holder.volume);
        // Zero means no matching icon, so the name text is shown instead; both branches set both
        // views, so the icon and the title are never visible together.
        if (resId != 0) {
            holder.icon.setImageResource(resId);
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
        }
        holder.icon.setSelected(holder.volume.isEqual(selectedVolume));
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVolumeSelected(viewHolder.volume);
                }
            }
        });
    }

    /**
     * Returns 0 for non-system volumes and for system volumes whose name matches none of the three
     * cases.
     */
    public final @DrawableRes int getVolumeIcon(Volume volume) {
        int result = 0;
        if (volume.system) {
            switch (volume.name) {
                case "睡觉":
                    result = R.drawable.ic_volume_sleep;
                    break;
                case "室内":
                    result = R.drawable.ic_volume_room;
                    break;
                case "室外":
                    result = R.drawable.ic_volume_outdoor;
                    break;
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return volumes == null ? 0 : volumes.size();
    }

    /**
     * Both setters call notifyDataSetChanged, so every visible row is rebound and its selected
     * state recomputed.
     */
    public void setSelectedVolume(Volume volume) {
        selectedVolume = volume;
        notifyDataSetChanged();
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
        notifyDataSetChanged();
    }

    public static class VolumeHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final View root;
        public Volume volume;

        public VolumeHolder(View itemView) {
            super(itemView);
            root = itemView;
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }

    public interface OnVolumeSelectedListener {
        void onVolumeSelected(Volume volume);
    }
}
