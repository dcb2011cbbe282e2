/*
 * Shows one radio row per int in values, titled with MusicServiceUtils2.formatDuration of that
 * value. A row shows the selected icon when its value equals the current value of the BGM delay
 * live data in AmbianceSettingsStore. Tapping a row passes its value to setRemoteSleepType,
 * redraws every row and then calls the optional SelectionListener with true.
 */
package app.ambiance.preload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.state.AmbianceSettingsStore;
import app.util.MusicServiceUtils2;

import cn.seltador.ease.app.App;

import cn.seltador.ease.R;

import java.util.Optional;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> {
    /**
     * Values shown, one per row; a null array gives an empty list (see getItemCount).
     */
    public final int[] values;
    public SelectionListener listener;

    public ChoiceAdapter(int[] values, SelectionListener listener) {
        this.values = values;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ChoiceHolder holder, int i) {
        // Boxing the int into Integer lets the equals test below compare by value.
        holder.selected = values[i];
        holder.title.setText(MusicServiceUtils2.formatDuration(App.getInstance(), holder.selected.intValue()));
        // A null live data value counts as 0, so with nothing set the row whose value is 0 shows
        // as selected.
        Integer id = Optional.ofNullable((Integer) AmbianceSettingsStore.getInstance().getBgmDelayLiveData().getValue()).orElse(0);

        boolean selected = id.equals(holder.selected);
        holder.image.setImageResource(selected ? R.drawable.icon_radio_selected : R.drawable.icon_radio_unselected);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads holder.selected when the tap happens, so a recycled holder uses the value
                // it was bound to last.
                AmbianceSettingsStore.getInstance().setRemoteSleepType(holder.selected);
                // Rebinding every row turns the old row's radio off and the tapped row's radio on
                // in one pass.
                notifyDataSetChanged();
                SelectionListener listener = ChoiceAdapter.this.listener;
                if (listener != null) {
                    listener.onSelected(true);
                }
            }
        });
    }

    public static class ChoiceHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView title;
        public final ImageView image;
        /**
         * Value bound to this row; the click handler reads it.
         */
        public Integer selected;

        public ChoiceHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.image = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }

    @NonNull
    @Override
    public ChoiceHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_choice, viewGroup, false);
        return new ChoiceHolder(view);
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.length;
    }

    public interface SelectionListener {
        void onSelected(boolean selected);
    }
}
