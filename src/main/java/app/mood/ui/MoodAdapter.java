/*
 * Shows a fixed set of six mood choices, turning each row position into a mood id starting at 1
 * and drawing its icon and label through MoodCalendarViewModel's static mappings. A click reports
 * the mood id and the icon's on-screen bounds to the listener given at construction.
 */
package app.mood.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;

public class MoodAdapter extends RecyclerView.Adapter<MoodAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onIconClick(int moodId, int[] locationInfo);
    }

    /**
     * May be null, in which case clicks do nothing.
     */
    public ItemClickListener listener;

    public MoodAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    // 将位置（0-5）转换为 mood_type（1-6）
    public int toMoodId(int position) {
        return position + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int moodId = toMoodId(position);
        int iconRes = MoodCalendarViewModel.moodToIconRes(moodId);
        holder.icon.setImageResource(iconRes);
        holder.label.setText(MoodCalendarViewModel.moodToLabel(moodId));
        // Bounds are read at click time, not bind time, so they reflect where the icon is after
        // scrolling or layout.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // x, y on screen, then width and height of the icon
                int[] loc = new int[4];
                // getLocationOnScreen fills only the first two slots; the next two lines add the
                // icon's size.
                holder.icon.getLocationOnScreen(loc);
                loc[2] = holder.icon.getWidth();
                loc[3] = holder.icon.getHeight();
                listener.onIconClick(moodId, loc);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mood, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the six ids that moodToIconRes and moodToLabel handle; a seventh
        // row would get icon 0 and an empty label.
        return 6;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            label = itemView.findViewById(R.id.label);
        }
    }
}
